/*
 * Manages one ad at a time: loading it in the background, reporting readiness, showing it and
 * resetting afterwards. The constructor starts a thread that fills trackingInfo with
 * advertising-ID data. LoadAd starts a BackgroundAdRequest with this as listener. That thread
 * later calls OnPreloadAdFinished, or OnAdFailedToLoad through the SDK's Ads component. ShowAd
 * needs adReady, and OnAdFinished clears both flags so another load can begin.
 */
package co.brivalix.ads;

import android.content.Context;

import co.brivalix.analytics.AdvertisingIdClient;
import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;
import co.brivalix.vast.VASTException;

import com.unity3d.player.UnityPlayer;

public class AdComponent implements PreloadListener {
    private boolean adLoading = false;
    private boolean adReady = false;
    public BackgroundAdRequest Preload;
    private String placementId;
    AdvertisingIdClient.AdInfo trackingInfo;

    /**
     * An ID needs exactly three dash-separated parts, each at least four characters long with its
     * first four characters digits. For example "1234-5678-9012xy" passes and "1234-5678-90ab"
     * fails.
     */
    private boolean isValidPlacementId(String placementId)
    {
        String[] parts = placementId.split("-");

        if(parts.length != 3)
            return false;

        for (String part : parts)
        {
            if(part.length() < 4)
                return false;

            for (int n = 0; n <4; n++) {
                if (!Character.isDigit(part.charAt(n))) {
                    return false;
                }
            }
        }
        return true;
    }

    public AdComponent()
    {
        Thread thread = new Thread(new AdIdFetcher(this));
        thread.start();
    }

    public String GetCurrentPlacementID() { return placementId; }

    public boolean GetIsAdLoading() { return adLoading; }
    public boolean GetIsAdReady() { return adReady; }

    public AdvertisingIdClient.AdInfo GetTrackingInfo() { return trackingInfo; }

    public void LoadAd(String placementId)
    {
        if (!isValidPlacementId(placementId)) {
            System.out.println("Invalid placement ID");
            return;
        }

        if (!BrivalixSDK.GetIsInit()) {
            BrivalixSDK.Log.error("SDK not initialized");
            return;
        }

        // Only an in-flight request blocks a new load, so loading after the ad is ready replaces
        // Preload with a fresh request.
        if (adLoading) {
            BrivalixSDK.Log.warn("Ad already loading");
            return;
        }

        this.placementId = placementId;

        SDKConfig config = BrivalixSDK.GetCurrentConfiguration();

        Preload = new BackgroundAdRequest(
                config.getAdUrl(),
                config.getSceneUrl(),
                this.placementId,
                UnityPlayer.currentActivity, this);
        Preload.setPriority(Thread.MIN_PRIORITY);
        // This is set before start(), so a very quick callback on the request thread clears it
        // after it is set.
        adLoading = true;
        Preload.start();
    }

    /**
     * Runs on the request thread, and clearing Preload and both flags lets a later LoadAd start
     * afresh.
     */
    public void OnAdFailedToLoad(BackgroundAdRequest request, VASTException ex)
    {
        BrivalixSDK.Log.error("Ad failed to load");
        adReady = false;
        adLoading = false;
        Preload = null;
        BrivalixSDK.GetUnityInterface().OnAdError("Ad failed to load");
    }

    /**
     * Called by AdPlayback after its teardown, and clearing adReady stops a second ShowAd of the
     * same ad.
     */
    public void OnAdFinished()
    {
        adReady = false;
        adLoading = false;
        Preload = null;

        AnalyticsEvent evt = new AnalyticsEvent();
        evt.eventType = "AdViewFinished";
        BrivalixSDK.Analytics.track(evt);
        BrivalixSDK.GetUnityInterface().OnAdFinished();
    }

    @Override
    public void OnPreloadAdFinished(BackgroundAdRequest request) {
        // Runs on the request thread, and both flags are set before the host is told, so the host
        // sees the ad as ready.
        adReady = true;
        adLoading = false;

        BrivalixSDK.GetUnityInterface().OnAdReady();
    }

    public void ShowAd(Object context)
    {
        if (!BrivalixSDK.GetIsInit()) {
            BrivalixSDK.Log.error("SDK not initialized");
            return;
        }

        if (!adReady) {
            BrivalixSDK.Log.warn("Ad not ready");
            return;
        }

        // Any argument that is not an Android Context throws ClassCastException here.
        Context unityContext = (Context)context;

        // adReady stays true after showing until OnAdFinished or a failure resets it.
        BrivalixSDK.GetSessionData().incrementAdViews();

        AnalyticsEvent evt = new AnalyticsEvent();
        evt.eventType = "AdView";
        BrivalixSDK.Analytics.track(evt);

        BrivalixSDK.GetVRPlatform().launchAd(unityContext);
    }
}
