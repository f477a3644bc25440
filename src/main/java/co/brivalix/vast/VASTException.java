package co.brivalix.vast;

import co.brivalix.errorhandling.SDKException;

/**
 * An ad failure. The code is a VAST error code (100 XML parse error, 101 schema, 102 version,
 * 301 wrapper URI...); 900, undefined error, when none is given.
 */
public class VASTException extends SDKException {
    /**
     * Kept fixed so that serialized instances stay readable when fields change.
     */
    private static final long serialVersionUID = -6188314466452416427L;
    private final int code;

    public VASTException(String message, Throwable cause) {
        // A failure with no code is reported as 900.
        this(message, cause, 900);
    }

    public VASTException(String message, Throwable cause, int code) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
