package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Looper;

import backend.BackendServer;

import co.brivalix.sdk.AppInstaller;
import co.brivalix.sdk.BrivalixActivity;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.ISDKInitCallbacks;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.OverlayWebView;
import co.brivalix.sdk.UnityInterface;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does Unity's part around the SDK, since Unity cannot run here. Under Robolectric (the Android
 * host) it starts the backend and Play services stand-ins of stubs/ with the data of example/data
 * (the config of "demo-app", a Wrapper for placement 2000-0001-0001 that leads to an InLine ad, the
 * theater scene) and declares the ad's video to the media player; then it calls the SDK as a Unity
 * game does and prints each callback. The backend prints what it receives as it comes.
 * Run: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    /**
     * Set by whichever callback ends the current step and cleared after each wait, so one flag
     * serves every step in turn.
     */
    private boolean done;

    @Test
    public void run() throws Exception
    {
        BackendServer backend = new BackendServer(new File("example/data"), System.out);
        backend.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent adIdIntent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(adIdIntent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService());
        // The shadow player plays 10000 ms of media and prepares with no delay.
        ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // Reports rendering start 1 ms into playback.
        video.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The shadow looks media up by data source, so this URL must be the one the player is
        // handed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.vrads.example/demo.mp4"), video);
        Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unityActivity;

        BrivalixSDK.Init("demo-app", new ISDKInitCallbacks()
        {
            public void OnSuccess() { print("Init: OnSuccess"); done = true; }
            public void OnFailure(String reason) { print("Init: OnFailure " + reason); done = true; }
        });
        // waitFor idles the main looper, which is where the SDK's callbacks are posted.
        waitFor(() -> done);
        done = false;
        UnityInterface.SetUnityCallbacks(new IUnityCallbacks()
        {
            public void OnAdReady() { print("OnAdReady"); done = true; }
            public void OnAdError(String message) { print("OnAdError " + message); done = true; }
            public void OnAdFinished() { print("OnAdFinished"); done = true; }
        });
        UnityInterface.SubmitGameState("level", 3);
        UnityInterface.SubmitPerformanceData(new float[] { 0.011f, 0.012f, 0.035f, 0.011f }, 4);

        // The SDK sends the advertising ID with each ad request; it asks Play services at Init.
        waitFor(() -> BrivalixSDK.Ads.GetTrackingInfo() != null);
        BrivalixSDK.Ads.LoadAd("2000-0001-0001");
        waitFor(() -> done);
        done = false;

        UnityInterface.ShowAd();
        // Robolectric only records started activities, so the intent that ShowAd started is built
        // and set up here by hand.
        BrivalixActivity ad = Robolectric.buildActivity(BrivalixActivity.class,
                shadowOf(unityActivity).getNextStartedActivity()).setup().get();
        print("BrivalixActivity started");
        // Returns once OnAdFinished or OnAdError sets done, or after 2000 frames.
        drawFrames(ad);
        print("BrivalixActivity finishing: " + ad.isFinishing());

        UnityInterface.SubmitComfortRating(4, "smooth");
        UnityInterface.OnHMDRemoval(0.1f, 9.8f, 0.2f);
        new AppInstaller().openMarketPage("com.example.game");
        print("store page opened: " + shadowOf(unityActivity).getNextStartedActivity().getData());
        OverlayWebView.attachOverlay();
        // Runs the work that attaching posted to the main looper before a page is loaded into it.
        idle(10);
        OverlayWebView.getInstance().loadPage("http://pages.vrads.example/offer.html");
        idle(10);
        print("overlay page: " + shadowOf(OverlayWebView.getInstance()).getLastLoadedUrl());
        UnityInterface.OnQuit();
        // Session end reaches the backend asynchronously, so the count below is only printed once
        // it has arrived.
        waitFor(() -> backend.messages.stream().anyMatch(m -> m.contains("\"SessionEnd\"")));
        print(backend.messages.size() + " analytics messages received");
        backend.stop();
    }

    /** What Cardboard's GL thread does: the surface, then a frame per eye pair until the ad ends. */
    private void drawFrames(BrivalixActivity ad) throws InterruptedException
    {
        // One eye's half of a 1920 x 1080 screen.
        Viewport viewport = new Viewport();
        viewport.width = 960;
        viewport.height = 1080;
        // An identity eye matrix looks straight ahead.
        float[] ahead = new float[16];
        Matrix.setIdentityM(ahead, 0);
        ad.onSurfaceCreated(null);
        // Each frame advances the looper clock by 40 ms, so 2000 frames give 80 s of player time.
        // That is enough for the 10 s video to end.
        for (int frame = 0; frame < 2000 && !done; frame++)
        {
            // The same eye is passed for both sides; both eyes get one view.
            Eye eye = new Eye(viewport, ahead, 90);
            ad.onDrawFrame(new HeadTransform(), eye, eye);
            ad.onFinishFrame(viewport);
            idle(40);
            // Gives the SDK's background threads real time, which idling the looper does not.
            Thread.sleep(10);
        }
    }

    private static void print(String line)
    {
        System.out.println("unity: " + line);
    }

    private static void idle(int ms)
    {
        // Advances the paused main looper's clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Has no time limit and never returns if the condition never holds.
        while (!condition.getAsBoolean())
        {
            idle(10);
            Thread.sleep(10);
        }
    }
}
