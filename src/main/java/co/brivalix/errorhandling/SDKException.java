package co.brivalix.errorhandling;

/**
 * Base of the SDK's own exceptions. The error context is the message with its cause, if any.
 */
public class SDKException extends Exception
{
    private static final long serialVersionUID = 3528735611702215513L;

    public SDKException(String message)
    {
        super(message);
    }

    public SDKException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public String getErrorContext()
    {
        Throwable cause = getCause();
        // A message "load failed" with cause IOException("timeout") gives "load failed:
        // java.io.IOException: timeout".
        return cause == null ? getMessage() : getMessage() + ": " + cause;
    }
}
