package co.brivalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import backend.BackendServer;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.ISDKInitCallbacks;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        if (backend == null)
        {
            try
            {
                dataDir = Files.createTempDirectory("backend").toFile();
                Path source = Paths.get("src/test/resources/backend");
                try (Stream<Path> paths = Files.walk(source))
                {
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
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return UnityPlayer.currentActivity;
    }

    /** Init as Unity calls it, waiting for its callback; returns "OnSuccess" or "OnFailure: reason". */
    public static String init(String appId) throws Exception
    {
        backend();
        final List<String> result = Collections.synchronizedList(new ArrayList<String>());
        BrivalixSDK.Init(appId, new ISDKInitCallbacks()
        {
            public void OnSuccess() { result.add("OnSuccess"); }
            public void OnFailure(String reason) { result.add("OnFailure: " + reason); }
        });
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
