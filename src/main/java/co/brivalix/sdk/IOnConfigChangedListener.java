package co.brivalix.sdk;

/**
 * Called by BrivalixSDK.OnNewConfig after the configuration is replaced.
 */
public interface IOnConfigChangedListener
{
    /**
     * Runs with the new configuration already in place.
     */
    public void onConfigChanged();
}
