package co.brivalix.sdkthread;

/**
 * Told the outcome of an HttpPostCommand.
 */
public interface ThreadResultCallback {
    /**
     * Gets the url and postData that were sent, together with the result.
     */
    public void onResult(String url, String postData, String result);
}
