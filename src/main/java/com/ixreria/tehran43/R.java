package com.ixreria.tehran43;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int generic=0x7f020002;
    }
    public static final class id {
        public static final int cardboard_view=0x7f050001;
        public static final int ui_layout=0x7f050000;
    }
    public static final class layout {
        public static final int common_ui=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
