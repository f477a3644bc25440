package co.brivalix.sdk;

import android.content.Context;

import java.util.List;

/**
 * The instance is created by reflection during SDK init; see BrivalixSDK.createVRPlatform.
 */
public interface IVRPlatform
{
    public String getVersion();
    public List getDevices();
    public void initialize(Context context);
    public String getName();
    public void launchAd(Context context);
}
