package co.brivalix.vast;

public class MissingVastException extends VASTException
{
    private static final long serialVersionUID = -2050063322639354892L;

    /**
     * The int goes to VASTException unchanged, with a null cause.
     */
    public MissingVastException(String string, int i) {
        super(string, null, i);
    }


}
