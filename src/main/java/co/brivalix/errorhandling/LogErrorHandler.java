/*
 * Writes each exception that passes the filters to the Android error log under the ErrorHandler
 * tag, then prints its stack trace.
 */
package co.brivalix.errorhandling;

import android.util.Log;

import co.brivalix.sdk.SDKConfig;

public class LogErrorHandler extends ErrorHandler
{
    public LogErrorHandler(SDKConfig configuration) {
        super(configuration);
    }

    @Override
    protected void report(SDKException e) {
        Log.e("ErrorHandler", e.getMessage());
        e.printStackTrace();
    }
}
