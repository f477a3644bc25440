package co.brivalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;


import backend.BackendServer;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.ISDKInitCallbacks;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Does what Unity and the device do around the SDK in a test: the backend stand-in with a copy of
 * the data of src/test/resources/backend, the Unity activity, Play services' advertising-ID service, and
 * Init. Each test class runs in a JVM of its own (surefire reuseForks=false), and the SDK's static
 * state lasts across the methods of one class.
 */
public final class TestHost
{
    public static final String APP_ID = "test-app";
    private static BackendServer backend;
    /** The backend's data folder: a copy of src/test/resources/backend that a test may add to. */
    public static File dataDir;

    /** Starts the backend stand-in once per JVM and points the proxy setting at it. */
    public static BackendServer backend()
    {
        // The server is created once per JVM. Later calls reuse it and dataDir, so files a test
        // adds stay for the later tests of the class.
        if (backend == null)
        {
            try
            {
                dataDir = Files.createTempDirectory("backend").toFile();
                Path source = Paths.get("src/test/resources/backend");
                try (Stream<Path> paths = Files.walk(source))
                {
                    // walk visits each folder before its contents, so directories exist before
                    // files are copied into them. The root maps onto dataDir itself, which already
                    // exists and needs REPLACE_EXISTING.
                    for (Path path : (Iterable<Path>) paths::iterator)
                    {
                        Files.copy(path, dataDir.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                backend = new BackendServer(dataDir, System.out);
                backend.start();
            }
            catch (IOException e)
            {
                // Unchecked so that callers need no throws clause.
                throw new UncheckedIOException(e);
            }
        }
        return backend;
    }

    /** A plain activity as Unity's, with the advertising-ID service bound for its application. */
    public static Activity unityActivity()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService());
        // Kept where Unity keeps its activity. ShowAdTest reads the activity that ShowAd starts
        // from it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return UnityPlayer.currentActivity;
    }

    /** Init as Unity calls it, waiting for its callback; returns "OnSuccess" or "OnFailure: reason". */
    public static String init(String appId) throws Exception
    {
        backend();
        // Synchronized because the callback may come from another thread while waitFor polls.
        final List<String> result = Collections.synchronizedList(new ArrayList<String>());
        BrivalixSDK.Init(appId, new ISDKInitCallbacks()
        {
            public void OnSuccess() { result.add("OnSuccess"); }
            public void OnFailure(String reason) { result.add("OnFailure: " + reason); }
        });
        // Only the first callback counts.
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * The video that the VAST data files name (20 s); loadAd declares it to the media player, with
     * the first frame at 1 ms (the shadow player runs only events after the start position).
     */
    public static final String MEDIA_URL = "http://media.vrads.example/ad.mp4";

    /**
     * LoadAd as Unity calls it, after Init the first time (external storage mounted for the scene
     * cache): declares MEDIA_URL, writes the scenes that the VAST data name when missing
     * (files/lobby.isf v1, files/theater.isf v2 compressed), and waits for OnAdReady or
     * OnAdError("Ad failed to load"). Returns this load's Unity callbacks ("OnAdReady",
     * "OnAdError: message", "OnAdFinished"), a list that keeps filling after the return.
     */
    public static List<String> loadAd(String placementId) throws Exception
    {
        // Repeated on every call because Robolectric resets shadow state, including this and the
        // media info, between tests, while the SDK's static state stays.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (!BrivalixSDK.GetIsInit())
        {
            unityActivity();
            init(APP_ID);
        }
        // Waits for the advertising-ID lookup that Init starts. LoadAdTest expects that ID in the
        // ad request's cookie.
        waitFor(() -> BrivalixSDK.Ads.GetTrackingInfo() != null);
        // 20000 ms long, prepared with no delay.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(20000, 0);
        media.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA_URL), media);
        for (int version = 1; version <= 2; version++)
        {
            // Written into dataDir, which the backend serves. Existing files are kept, so a test
            // can put its own scene there first.
            File scene = new File(dataDir, version == 1 ? "files/lobby.isf" : "files/theater.isf");
            if (!scene.exists())
            {
                Files.write(scene.toPath(), SceneFiles.theater(version, version == 2));
            }
        }
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // Set anew for each load so that calls holds only this load's callbacks.
        UnityInterface.SetUnityCallbacks(new IUnityCallbacks()
        {
            public void OnAdReady() { calls.add("OnAdReady"); }
            public void OnAdError(String message) { calls.add("OnAdError: " + message); }
            public void OnAdFinished() { calls.add("OnAdFinished"); }
        });
        BrivalixSDK.Ads.LoadAd(placementId);
        // Other errors, such as "Invalid media file", can come before the final one, so waiting
        // for any OnAdError would return too early.
        waitFor(() -> calls.contains("OnAdReady") || calls.contains("OnAdError: Ad failed to load"));
        return calls;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Wall-clock limit, independent of the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting");
            }
            // Each round moves looper time 10 ms so that posted delays run, and the sleep lets
            // background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
