/*
 * Base handler: handle passes an exception to report only when every filter allows it. The base
 * report does nothing, and subclasses override it.
 */
package co.brivalix.errorhandling;

import co.brivalix.sdk.SDKConfig;

import java.util.ArrayList;

public class ErrorHandler
{
    protected ArrayList filters = new ArrayList();
    public ErrorHandler(SDKConfig configuration) {

    }
    protected void report(SDKException e)
    {

    }
    public void handle(SDKException e)
    {
        if(passesFilters(e))
        {
            report(e);
        }
    }
    protected boolean passesFilters(SDKException e)
    {
        // An empty filter list lets every exception through; the first filter that refuses ends
        // the check.
        for(ErrorFilter filter : (ArrayList<ErrorFilter>)filters)
        {
            if(!filter.allows(e))
            {
                return false;
            }
        }
        return true;
    }
}
