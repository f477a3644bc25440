/*
 * Sends SDK exceptions to analytics as ErrorEvents, gated by per-exception settings that are
 * looked up by the exception's simple class name.
 */
package co.brivalix.errorhandling;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;

import java.util.Map;

public class AnalyticsErrorHandler extends ErrorHandler
{
    /**
     * Holds the error settings map returned by the configuration given at construction;
     * OnNewConfig in BrivalixSDK does not reassign it.
     */
    Map configs;
    public AnalyticsErrorHandler(SDKConfig configuration) {
        super(configuration);
        configs = configuration.getErrorConfigs();
    }
    private void sendToAnalytics(final SDKException e)
    {
        ErrorEvent errorEvent = new ErrorEvent(e);
        // Nothing is tracked while BrivalixSDK has no analytics component.
        if(BrivalixSDK.Analytics != null) {
            BrivalixSDK.Analytics.track(errorEvent);
        }
    }
    @Override
    protected void report(SDKException e)
    {
        ErrorConfig errorConfig = (ErrorConfig)configs.get(e.getClass().getSimpleName());
        // An exception type with no settings entry is still sent; a type with an entry is sent
        // only when its Log Remote flag is set.
        if(errorConfig == null) {
            sendToAnalytics(e);
        } else {
            if(errorConfig.logRemote) {
                sendToAnalytics(e);
            }
        }
    }
}
