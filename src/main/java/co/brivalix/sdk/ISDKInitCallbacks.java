package co.brivalix.sdk;

/**
 * Handed to BrivalixSDK.Init by the host; told how init ended.
 */
public interface ISDKInitCallbacks
{
    /**
     * The example host ends its Init wait on either call and prints reason as given.
     */
    public void OnSuccess();
    public void OnFailure(String reason);
}
