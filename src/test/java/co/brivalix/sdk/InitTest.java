package co.brivalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.brivalix.TestHost;
import co.brivalix.vast.VASTException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Init's failure, fallback and warning paths. They share the SDK's static state, so they run in
 * order: a failed or empty-ID init leaves the SDK uninitialised, the fallback init initialises it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InitTest
{
    /**
     * Records only which callback fired. The failure reason is dropped, because the direct Init
     * calls below only check that nothing fired.
     */
    private final List<String> calls = new ArrayList<String>();
    private final ISDKInitCallbacks callbacks = new ISDKInitCallbacks()
    {
        public void OnSuccess() { calls.add("OnSuccess"); }
        public void OnFailure(String reason) { calls.add("OnFailure"); }
    };

    @Before
    public void setUp()
    {
        TestHost.backend();
        TestHost.unityActivity();
    }

    /**
     * Walks the received messages from index from upward, waiting at each index until that many
     * messages have arrived, and returns the first one whose first event has the given type. Only
     * event 0 of each message is checked. Example: with messages 3 = SessionStart and 4 = Error,
     * awaitMessage(3, "Error") waits for index 3, skips it, waits for index 4 and returns it.
     */
    static JSONObject awaitMessage(int from, String type) throws Exception
    {
        for (int i = from; ; i++)
        {
            // The lambda needs an effectively final copy of the loop counter.
            final int index = i;
            TestHost.waitFor(() -> TestHost.backend().messages.size() > index);
            JSONObject message = new JSONObject(TestHost.backend().messages.get(i));
            if (message.getJSONArray("events").getJSONObject(0).getString("type").equals(type))
            {
                return message;
            }
        }
    }

    /**
     * Returns the first data entry of that type. A missing entry throws AssertionError, so calling
     * it also serves as a presence check.
     */
    static JSONObject blob(JSONObject message, String type) throws Exception
    {
        for (int i = 0; i < message.getJSONArray("data").length(); i++)
        {
            if (message.getJSONArray("data").getJSONObject(i).getString("type").equals(type))
            {
                return message.getJSONArray("data").getJSONObject(i);
            }
        }
        throw new AssertionError("no " + type + " blob in " + message);
    }

    /**
     * Matches the whole message text, not a substring, among the entries logged under the SDK's
     * tag.
     */
    private static boolean logged(String warning)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BrivalixSDK"))
        {
            if (item.msg.equals(warning))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a_unknownIdFailsAndReportsInitError() throws Exception
    {
        assertEquals("OnFailure: Invalid application ID", TestHost.init("unknown-app"));

        // Scanning from 0 covers every message received so far.
        JSONObject error = blob(awaitMessage(0, "Error"), "ErrorEventData");
        assertEquals("SdkInitException", error.getString("Exception"));
        assertTrue(TestHost.backend().requests.contains("GET config.vrads.example/analytics/config/unknown-app"));
        assertFalse(BrivalixSDK.GetIsInit());
    }

    @Test
    public void b_emptyIdOnlyWarns() throws Exception
    {
        int requests = TestHost.backend().requests.size();
        BrivalixSDK.Init("", callbacks);

        // Waits for the warning instead of checking at once, since it may be logged after Init
        // returns.
        TestHost.waitFor(() -> logged("Invalid App ID"));
        assertEquals(requests, TestHost.backend().requests.size());
        assertTrue(calls.isEmpty());
        assertFalse(BrivalixSDK.GetIsInit());
    }

    @Test
    public void b_vastErrorBeforeInitIsOnlyLogged() throws Exception
    {
        // Before init, a VAST error only reaches the ErrorHandler log; no message is sent.
        BrivalixSDK.HandleError(new VASTException("No ad", null));

        assertEquals("No ad", ShadowLog.getLogsForTag("ErrorHandler").get(0).msg);
    }

    @Test
    public void c_brokenConfigFallsBackToTestConfig() throws Exception
    {
        // Starting from the current count keeps earlier tests' messages out of the searches below.
        int from = TestHost.backend().messages.size();
        assertEquals("OnSuccess", TestHost.init("broken-app"));

        assertTrue(logged("Unable to load configuration from server"));
        assertEquals("http://test.vrads.example/test_export.isf", BrivalixSDK.GetCurrentConfiguration().getSceneUrl());
        // Each search starts at from, so the Error and SessionStart messages may arrive in either
        // order.
        assertEquals("SdkStateException", blob(awaitMessage(from, "Error"), "ErrorEventData").getString("Exception"));
        assertEquals("broken-app", awaitMessage(from, "SessionStart").getString("ApplicationID"));
    }

    @Test
    public void d_secondInitOnlyWarns() throws Exception
    {
        // Runs after c, so the SDK is already initialised; the unchanged request count shows the
        // second Init did no network work.
        int requests = TestHost.backend().requests.size();
        BrivalixSDK.Init(TestHost.APP_ID, callbacks);

        assertTrue(logged("SDK already initialized"));
        assertEquals(requests, TestHost.backend().requests.size());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void e_configListenersAreCalledInOrderOnceEach() throws Exception
    {
        // first is added twice and then removed once. Trace: the first OnNewConfig gives "first",
        // "second" (the duplicate is not called again), and the second gives only "second".
        final List<String> called = new ArrayList<String>();
        IOnConfigChangedListener first = () -> called.add("first");
        IOnConfigChangedListener second = () -> called.add("second");
        BrivalixSDK.AddOnConfigChangedListener(first);
        BrivalixSDK.AddOnConfigChangedListener(second);
        BrivalixSDK.AddOnConfigChangedListener(first);
        SDKConfig config = SDKConfig.loadSampleConfig();

        BrivalixSDK.OnNewConfig(config);
        BrivalixSDK.RemoveOnConfigChangedListener(first);
        BrivalixSDK.OnNewConfig(config);

        assertEquals(Arrays.asList("first", "second", "second"), called);
        // Compares by identity: the SDK keeps the very object it was handed.
        assertTrue(BrivalixSDK.GetCurrentConfiguration() == config);
    }
}
