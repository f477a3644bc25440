package co.brivalix.vast;

public class MissingVastException extends VASTException
{
    private static final long serialVersionUID = -2050063322639354892L;

    /**
     * The code goes to VASTException unchanged, with a null cause.
     */
    public MissingVastException(String message, int code) {
        super(message, null, code);
    }


}
