/*
 * Wraps an SDKException as an analytics event of type Error. toEventData turns it into a value map
 * holding the exception's simple class name, its message and its full printed stack trace.
 */
package co.brivalix.errorhandling;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.EventData;
import co.brivalix.analytics.EventDataProvider;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorEvent extends AnalyticsEvent implements EventDataProvider
{
    private static final String EVENT_TYPE = "Error";
    private SDKException error;

    public ErrorEvent(SDKException error) {
        this.error = error;
        eventType = EVENT_TYPE;
    }

    @Override
    public EventData toEventData()
    {
        EventData ed = new EventData();
        ed.dataType = "ErrorEventData";
        ed.values.put("Exception", error.getClass().getSimpleName());
        ed.values.put("Message", error.getMessage());
        // The stack trace is captured as text by printing it into an in-memory writer.
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        ed.values.put("Stack trace", sw.toString());

        return ed;
    }
}
