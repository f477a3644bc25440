package co.brivalix.sdk;

import static co.brivalix.sdk.InitTest.awaitMessage;
import static co.brivalix.sdk.InitTest.blob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.brivalix.TestHost;
import co.brivalix.vast.MissingVastException;
import co.brivalix.vast.VASTException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Init with a known ID (once, shared by the tests), then what Unity reports through UnityInterface
 * and BrivalixSDK.HandleError, as the messages that reach the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAnalyticsTest
{
    /**
     * Static so the single init survives the new test instance JUnit creates for each test; null
     * means init has not run yet.
     */
    private static String initResult;
    private final List<String> adErrors = new ArrayList<String>();

    @Before
    public void setUp() throws Exception
    {
        if (initResult == null)
        {
            TestHost.unityActivity();
            initResult = TestHost.init(TestHost.APP_ID);
        }
        // Fresh callbacks for every test, so adErrors holds only this test's errors.
        UnityInterface.SetUnityCallbacks(new IUnityCallbacks()
        {
            public void OnAdFinished() { }
            public void OnAdError(String message) { adErrors.add(message); }
            public void OnAdReady() { }
        });
    }

    /**
     * Serves as the from index: messages received so far.
     */
    private static int sent()
    {
        return TestHost.backend().messages.size();
    }

    @Test
    public void knownIdDownloadsConfigAndSendsSessionStart() throws Exception
    {
        assertEquals("OnSuccess", initResult);
        assertTrue(TestHost.backend().requests.contains("GET config.vrads.example/analytics/config/test-app"));

        // Searched from 0 because SessionStart was sent during the shared init, possibly in an
        // earlier test.
        JSONObject start = awaitMessage(0, "SessionStart");
        assertEquals("test-app", start.getString("ApplicationID"));
        assertEquals("Cardboard", blob(start, "Device").getString("VrOS"));
    }

    @Test
    public void comfortRatingCarriesSubmittedGameState() throws Exception
    {
        int from = sent();
        // Covers the int, String, boolean and double overloads, each of which must come back with
        // its type in GameState.
        UnityInterface.SubmitGameState("level", 3);
        UnityInterface.SubmitGameState("mode", "hard");
        UnityInterface.SubmitGameState("boss", true);
        UnityInterface.SubmitGameState("speed", 1.5);
        UnityInterface.SubmitComfortRating(4, "dizzy");

        JSONObject rating = awaitMessage(from, "ComfortWidget");
        assertEquals("[\"ComfortData\",\"Device\",\"PerformanceData\",\"GameState\"]",
                rating.getJSONArray("events").getJSONObject(0).getJSONArray("Dependencies").toString());
        assertEquals(4, blob(rating, "ComfortData").getInt("ComfortLevel"));
        assertEquals("dizzy", blob(rating, "ComfortData").getString("Reason"));
        // Only checks that the Device entry is present.
        blob(rating, "Device");
        JSONObject state = blob(rating, "GameState");
        assertEquals(3, state.getInt("level"));
        assertEquals("hard", state.getString("mode"));
        assertTrue(state.getBoolean("boss"));
        assertEquals(1.5, state.getDouble("speed"), 0);
    }

    @Test
    public void hmdRemovalCarriesAccelerationAndPerformanceData() throws Exception
    {
        int from = sent();
        // Only the first two of the four frames count: they close one one-second window.
        UnityInterface.SubmitPerformanceData(new float[] {0.5f, 0.6f, 0.9f, 0.2f}, 2);
        UnityInterface.OnHMDRemoval(1f, 2f, 3f);

        JSONObject removal = awaitMessage(from, "HMDRemoval");
        assertEquals(3.0, blob(removal, "HMDRemoval").getDouble("accel_z"), 0);
        JSONObject performance = blob(removal, "PerformanceData");
        assertEquals(2, performance.getInt("BadFrames"));
        assertEquals(0.5, performance.getDouble("MinFrameTime"), 1e-6);
        // The 0.9 and 0.2 frames fall outside the counted window, so min and max come from 0.5 and
        // 0.6 only.
        assertEquals(0.6, performance.getDouble("MaxFrameTime"), 1e-6);

        UnityInterface.OnHMDRemoval();
        // Searching from from + 1 skips the first removal message; the argument-free call reports
        // zero acceleration.
        assertEquals(0.0, blob(awaitMessage(from + 1, "HMDRemoval"), "HMDRemoval").getDouble("accel_z"), 0);
    }

    @Test
    public void quitSendsSessionEndWithSessionData() throws Exception
    {
        int from = sent();
        UnityInterface.OnQuit();

        JSONObject session = blob(awaitMessage(from, "SessionEnd"), "SessionData");
        assertEquals(BrivalixSDK.GetSessionData().sessionDuration, session.getInt("SessionDuration"));
        assertTrue(session.has("SessionStart") && session.has("SessionEnd") && session.has("TotalAdViews"));
    }

    @Test
    public void disabledEventSendsNothingAndMessageIdsCountUp() throws Exception
    {
        int from = sent();
        SDKConfig config = BrivalixSDK.GetCurrentConfiguration();
        BrivalixSDK.OnNewConfig(SDKConfig.download("hmd-off"));
        UnityInterface.OnHMDRemoval();
        BrivalixSDK.OnNewConfig(config);
        UnityInterface.SubmitComfortRating(2, "");

        awaitMessage(from, "ComfortWidget");
        // Exactly one new message means the removal sent under that config produced nothing.
        assertEquals(from + 1, sent());
        // MessageIDs must match each message's position from 0, so the suppressed event used no
        // ID.
        for (int i = 0; i < sent(); i++)
        {
            JSONObject message = new JSONObject(TestHost.backend().messages.get(i));
            assertEquals(i, message.getInt("MessageID"));
        }
    }

    @Test
    public void nullEventAndErrorListsLeaveEveryEventEnabledWithoutBlobs() throws Exception
    {
        int from = sent();
        SDKConfig config = BrivalixSDK.GetCurrentConfiguration();
        BrivalixSDK.OnNewConfig(SDKConfig.download("null-lists"));
        UnityInterface.SubmitComfortRating(4, "");
        // The original config is restored before awaiting, so a failed search still leaves later
        // tests with it.
        BrivalixSDK.OnNewConfig(config);

        // With both lists null, the event is still sent but carries no data entries.
        assertEquals(0, awaitMessage(from, "ComfortWidget").getJSONArray("data").length());
    }

    @Test
    public void handleErrorSendsErrorAndPassesOnlyExactVastErrorsToUnity() throws Exception
    {
        int from = sent();
        BrivalixSDK.HandleError(new VASTException("No ad", null));
        BrivalixSDK.HandleError(new MissingVastException("No VAST", 303));

        // Only the plain VASTException reaches Unity; the MissingVastException subclass does not,
        // yet both are reported to the backend.
        assertEquals(Arrays.asList("No ad"), adErrors);
        JSONObject error = blob(awaitMessage(from, "Error"), "ErrorEventData");
        assertEquals("VASTException", error.getString("Exception"));
        assertEquals("No ad", error.getString("Message"));
        assertEquals("No VAST", blob(awaitMessage(from + 1, "Error"), "ErrorEventData").getString("Message"));
        assertEquals("No ad", ShadowLog.getLogsForTag("ErrorHandler").get(0).msg);
    }
}
