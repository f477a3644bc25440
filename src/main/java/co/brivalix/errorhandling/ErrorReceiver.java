/*
 * Fans each reported exception out to two handlers, logging first and analytics second, and each
 * handler applies its own filters.
 */
package co.brivalix.errorhandling;

import co.brivalix.sdk.SDKConfig;

import java.util.ArrayList;

public class ErrorReceiver
{
    private ArrayList handlers;

    public ErrorReceiver(SDKConfig configuration) {
        initialize(configuration);
    }

    public void reportError(SDKException e)
    {
        for(ErrorHandler handler : (ArrayList<ErrorHandler>)handlers)
        {
            handler.handle(e);
        }
    }
    /**
     * Builds a new handler list, so calling this again rebuilds both handlers from the given
     * configuration.
     */
    public void initialize(SDKConfig configuration)
    {
        handlers = new ArrayList();
        LogErrorHandler logHandler = new LogErrorHandler(configuration);
        AnalyticsErrorHandler analyticsHandler = new AnalyticsErrorHandler(configuration);

        handlers.add( logHandler);
        handlers.add( analyticsHandler);
    }

}
