/*
 * Ad lifecycle notifications toward Unity: an ad finished, failed with a message, or became ready.
 */
package co.brivalix.sdk;

public interface IUnityCallbacks
{
    public void OnAdFinished();
    public void OnAdError (String message);
    public void OnAdReady ();
}
