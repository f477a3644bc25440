/*
 * Bridges calls from the Unity side into the SDK. Static methods forward game state, comfort
 * ratings, headset-removal and quit events to analytics and start ads, while an instance relays ad
 * lifecycle callbacks through a registered IUnityCallbacks. Constructing an instance records it
 * statically, and SetUnityCallbacks then attaches callbacks to that instance and creates the
 * performance reporter. The constructor must therefore run first.
 */
package co.brivalix.sdk;

import android.app.Activity;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.ComfortRatingEvent;
import co.brivalix.analytics.HmdRemovalEvent;
import co.brivalix.analytics.PerformanceReporter;

import com.unity3d.player.UnityPlayer;

public class UnityInterface {

    /**
     * Null until SetUnityCallbacks runs, so frames submitted before then are dropped.
     */
    private static PerformanceReporter performanceReporter;
    /**
     * Holds the most recently constructed instance, which SetUnityCallbacks writes to.
     */
    private static UnityInterface instance;

    private IUnityCallbacks callbacks;

    /**
     * With no callbacks registered, the notification is dropped without effect; the same holds for
     * the other two ad relays.
     */
    public void OnAdReady() {
        if (callbacks != null)
            callbacks.OnAdReady();
    }

    public void OnAdFinished() {
        if (callbacks != null)
            callbacks.OnAdFinished();
    }

    public void OnAdError(final String error) {
        if (callbacks != null)
            callbacks.OnAdError(error);
    }

    public static void SubmitPerformanceData(final float[] data, final int samples) {
        if (performanceReporter != null)
            performanceReporter.recordFrames(data, samples);
    }

    public static void SubmitComfortRating(final int rating, final String comment) {
        final ComfortRatingEvent evt = new ComfortRatingEvent(rating, comment);
        BrivalixSDK.Analytics.track(evt);
    }

    /**
     * GameState is the blob name that the embedded configs list for the ComfortWidget and Error
     * events.
     */
    public static void SubmitGameState(final String id, final float value) {
        BrivalixSDK.Analytics.setValue("GameState", id, value);
    }

    public static void SubmitGameState(final String id, final String value) {
        BrivalixSDK.Analytics.setValue("GameState", id, value);
    }

    public static void SubmitGameState(final String id, final boolean value) {
        BrivalixSDK.Analytics.setValue("GameState", id, value);
    }

    public static void SubmitGameState(final String id, final int value) {
        BrivalixSDK.Analytics.setValue("GameState", id, value);
    }

    // The double is passed on as a float
    public static void SubmitGameState(final String id, final double value) {
        // A double outside the float range becomes infinity, and any precision beyond a float is
        // lost.
        BrivalixSDK.Analytics.setValue("GameState", id, (float)value);
    }

    public static void OnQuit() {
        // The session data is ended before SessionEnd is tracked; the embedded configs list
        // SessionData as that event's blob.
        BrivalixSDK.GetSessionData().endSession();

        // Post the session end event
        final AnalyticsEvent sdkQuitEvt = new AnalyticsEvent();
        sdkQuitEvt.eventType = "SessionEnd";
        BrivalixSDK.Analytics.track(sdkQuitEvt);
    }

    public static void OnHMDRemoval() {
        final HmdRemovalEvent event = new HmdRemovalEvent();
        BrivalixSDK.Analytics.track(event);
    }

    public static void OnHMDRemoval(float x, float y, float z)
    {
        final HmdRemovalEvent event = new HmdRemovalEvent(x,y,z);
        BrivalixSDK.Analytics.track(event);
    }

    public static void ShowAd() {
        final Activity activity = UnityPlayer.currentActivity;
        BrivalixSDK.Ads.ShowAd(activity);
    }

    public UnityInterface() {
        instance = this;
    }

    public static void SetUnityCallbacks(final IUnityCallbacks callbacks) {
        instance.callbacks = callbacks;
        // Each call replaces the reporter with a new one, so frames recorded earlier are no longer
        // reached from here.
        performanceReporter = new PerformanceReporter();
    }
}
