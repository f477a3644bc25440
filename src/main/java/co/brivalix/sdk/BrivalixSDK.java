/*
 * Static entry point and shared state of the SDK. The static initializer builds a default
 * configuration, the message log and the error receiver, so logging and HandleError work before
 * Init. Init starts the command thread once, creates the VR platform on the calling thread and
 * queues Init_Background. Init_Background downloads the configuration and, on other download
 * failures, falls back to a locally loaded test configuration. It then builds the session, ad and
 * analytics components and sets initialized last. HandleError sends every error through the
 * ErrorReceiver and also forwards exact VASTExceptions to Unity.
 */
package co.brivalix.sdk;

import android.app.Activity;
import android.content.Context;

import co.brivalix.ads.AdComponent;
import co.brivalix.ads.LocalSceneCache;
import co.brivalix.analytics.AnalyticsComponent;
import co.brivalix.analytics.SessionData;
import co.brivalix.analytics.SessionStartEvent;
import co.brivalix.errorhandling.ErrorReceiver;
import co.brivalix.errorhandling.MessageLog;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdkthread.CommandThread;
import co.brivalix.sdkthread.InitBackgroundCommand;
import co.brivalix.sdkthread.SDKThreadCommand;
import co.brivalix.vast.VASTException;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public final class BrivalixSDK {
    private static List configListeners;
    public static AdComponent Ads;
    public static AnalyticsComponent Analytics;
    private static String appId;
    private static boolean initialized;
    public static LocalSceneCache SceneCache;
    private static UnityInterface unityInterface;
    private static CommandThread sdkThread;
    public static MessageLog Log;
    public static ErrorReceiver ErrorReciver;
    private static String sessionId;
    private static SessionData sessionData;
    private static Context adContext;
    private static SDKConfig configuration;
    private static IVRPlatform vrPlatform;

    public static void AddOnConfigChangedListener(IOnConfigChangedListener listener) {
        // An equal listener is not added twice, so each listener is notified once per
        // configuration change.
        if (!configListeners.contains(listener)) {
            configListeners.add(listener);
        }
    }

    public static void ExecuteSDKThreadCommand(SDKThreadCommand command) {
        sdkThread.enqueue(command);
    }

    public static Context GetAdContext() {
        return adContext;
    }

    public static Context GetAppContext() {
        return UnityPlayer.currentActivity;
    }

    public static String GetAppID() {
        return appId;
    }

    public static SDKConfig GetCurrentConfiguration() {
        return configuration;
    }

    public static boolean GetIsInit() {
        return initialized;
    }

    public static SessionData GetSessionData() {
        return sessionData;
    }

    public static String GetSessionID() {
        return sessionId;
    }

    public static int GetSessionTime() {
        // Returns 0 before initialization, while sessionData is still unset.
        if (!initialized) {
            return 0;
        }
        return sessionData.getElapsedSeconds();
    }

    public static UnityInterface GetUnityInterface() {
        return unityInterface;
    }

    public static IVRPlatform GetVRPlatform() {
        return vrPlatform;
    }

    public static void HandleError(SDKException e) {
        HandleError(e, true);
    }

    public static void HandleError(SDKException e, boolean propogate) {
        // Every error reaches the receiver first, whatever the propagation flag is.
        ErrorReciver.reportError(e);
        // Only an exact VASTException, not a subclass, goes to Unity, and only when propagation is
        // requested and Init_Background has set unityInterface.
        if (e.getClass() == VASTException.class && propogate == true && unityInterface != null) {
            unityInterface.OnAdError(e.getMessage());
        }
    }

    public static void Init(String applicationId, ISDKInitCallbacks callbacks) {
        // Only completed initialization is caught here; initialized is set at the end of
        // Init_Background on the command thread.
        if (initialized) {
            Log.warn("SDK already initialized");
            return;
        }
        // The command thread is created and started on the first call, then reused.
        if (sdkThread == null) {
            sdkThread = new CommandThread();
            sdkThread.start();
        }
        try {
            // If the VR platform cannot be created, the error is reported and no background
            // command is queued.
            createVRPlatform();
        } catch (VASTException e) {
            HandleError(e);
            return;
        }
        ExecuteSDKThreadCommand(new InitBackgroundCommand(applicationId, callbacks));
    }
    public static void InitShaders(Activity unityActivity)
    {
        ShaderProgram.setContext(unityActivity);
    }
    /**
     * Runs on the command thread, queued by Init. An empty ID only logs a warning. Callbacks get
     * OnFailure when the ID is rejected or no configuration loads, and OnSuccess after the session
     * is set up.
     */
    public static void Init_Background(String applicationId, ISDKInitCallbacks callbacks) {
        SDKException exception = null;

        if (applicationId.length() <= 0) {
            Log.warn("Invalid App ID");
            return;
        }
        appId = applicationId;
        try {
            configuration = SDKConfig.download(appId);
        } catch (SdkInitException e) {
            // After a rejected ID, the test configuration is loaded only so the error can be
            // reported. Analytics is created briefly because the analytics handler skips tracking
            // while it is null. Both are then cleared, leaving the SDK uninitialized.
            if (callbacks != null) {
                callbacks.OnFailure("Invalid application ID");
            }
            try {
                configuration = SDKConfig.loadTestConfig();
            } catch (SdkStateException e2) {
                return;
            }
            Analytics = new AnalyticsComponent();
            HandleError(e);
            Analytics = null;
            configuration = null;
            return;
        } catch (SDKException e3) {
            // Other failures are kept and reported once Analytics exists, so the analytics handler
            // can track them too.
            exception = e3;
            try {
                configuration = SDKConfig.loadTestConfig();
            } catch (SdkStateException e4) {
                Log.error("Unable to load configuration from local store");
                e3.printStackTrace();
                if (callbacks != null) {
                    callbacks.OnFailure("Unable to load configuration");
                }
                return;
            }
            Log.warn("Unable to load configuration from server");
        }
        // Covers a download that returned null without throwing.
        if (configuration == null) {
            Log.warn("Unable to load configuration");
            if (callbacks != null) {
                callbacks.OnFailure("Unable to load configuration");
                return;
            }
            return;
        }
        // Each successful init gets a new random session ID and a start time of now.
        unityInterface = new UnityInterface();
        sessionId = UUID.randomUUID().toString();
        sessionData = new SessionData(sessionId, new Date());
        SceneCache = new LocalSceneCache();
        Ads = new AdComponent();
        Analytics = new AnalyticsComponent();
        if (exception != null) {
            HandleError(exception);
        }
        // Set after all components above are assigned and before the session start event is
        // tracked.
        initialized = true;
        Log.info("Brivalix SDK Initialized");
        Analytics.track(new SessionStartEvent());
        if (callbacks != null) {
            callbacks.OnSuccess();
        }
    }

    /**
     * Listeners get no argument, so the new value is available to them through
     * GetCurrentConfiguration. They are called in registration order.
     */
    public static void OnNewConfig(SDKConfig newConfig) {
        configuration = newConfig;
        Iterator it = configListeners.iterator();
        while (it.hasNext()) {
            ((IOnConfigChangedListener) it.next()).onConfigChanged();
        }
    }

    public static void OnSessionEnd() {

    }

    public static void RemoveOnConfigChangedListener(IOnConfigChangedListener listener) {
        configListeners.remove(listener);
    }

    public static void SetAdContext(Context c) {
        adContext = c;
    }

    private static void createVRPlatform() throws VASTException {
        try {
            // Loads the platform class by name and calls its first public constructor with no
            // arguments. Each listed reflective failure is wrapped in a VASTException, including a
            // constructor that needs arguments, which raises IllegalArgumentException.
            Constructor[] constructors = Class.forName("co.brivalix.sdk.CardboardPlatform").getConstructors();
            vrPlatform = (IVRPlatform) constructors[0].newInstance(new Object[0]);
        } catch (ClassNotFoundException e) {
            throw new VASTException("Could not find VR platform class", e);
        } catch (InstantiationException e2) {
            throw new VASTException("Could not find VR platform class", e2);
        } catch (IllegalAccessException e3) {
            throw new VASTException("Could not find VR platform class", e3);
        } catch (IllegalArgumentException e4) {
            throw new VASTException("Could not find VR platform class", e4);
        } catch (InvocationTargetException e5) {
            throw new VASTException("Could not find VR platform class", e5);
        } catch (SecurityException e6) {
            throw new VASTException("Could not find VR platform class", e6);
        }
    }

    static {
        // The default configuration must exist before the error receiver, whose analytics handler
        // keeps that configuration's error settings even after OnNewConfig replaces it. The
        // listener list exists before any registration.
        initialized = false;
        configListeners = new LinkedList();
        configuration = SDKConfig.createDefault();
        Log = new MessageLog(configuration);
        ErrorReciver = new ErrorReceiver(configuration);
    }
}
