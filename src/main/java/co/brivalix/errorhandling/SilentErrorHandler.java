/*
 * Handler whose report does nothing, so exceptions that pass its filters produce no output.
 */
package co.brivalix.errorhandling;

import co.brivalix.sdk.SDKConfig;

public class SilentErrorHandler extends ErrorHandler
{
    public SilentErrorHandler(SDKConfig configuration) {
        super(configuration);
    }
    @Override
    public void report(SDKException e)
    {

    }
}
