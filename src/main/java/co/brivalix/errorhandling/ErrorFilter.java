/*
 * Predicate that ErrorHandler.handle uses to decide whether an exception is reported.
 */
package co.brivalix.errorhandling;

public interface ErrorFilter
{
    public boolean allows(SDKException e);
}
