package co.brivalix.errorhandling;

import android.util.Log;

import co.brivalix.sdk.SDKConfig;

/**
 * Writes to the Android log under the "BrivalixSDK" tag. A message shows only when the level is at
 * least its severity, so LEVEL_NONE silences everything.
 */
public class MessageLog
{
    public static int LEVEL_NONE = 0;
    public static int LEVEL_ERROR = 1;
    public static int LEVEL_WARN = 2;
    public static int LEVEL_INFO = 3;
    /**
     * Defaults to info, the most verbose level.
     */
    private int level = LEVEL_INFO;
    public MessageLog(SDKConfig configuration)
    {

    }
    public void setLevel(int newLevel)
    {
        level = newLevel;
    }
    public void info(String message)
    {
        if(level >= LEVEL_INFO) {
            Log.i("BrivalixSDK", message);
        }
    }
    public void warn(String message)
    {
        if(level >= LEVEL_WARN) {
            Log.w("BrivalixSDK", message);
        }
    }
    public void error(String message)
    {
        if(level >= LEVEL_ERROR) {
            Log.e("BrivalixSDK", message);
        }
    }
}
