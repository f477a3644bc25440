package co.brivalix.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import co.brivalix.TestHost;
import co.brivalix.navigation.NavigationInput;
import co.brivalix.sdk.BrivalixActivity;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.sdk.render.Scene;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UnityInterface.ShowAd with an ad of src/test/resources/backend/vast/5000-0001-0001.xml (20 s,
 * skippable after 1 s, fallback theater scene) ready. The test drives the Renderer callbacks as
 * Cardboard's GL thread would; the player runs on the main looper's clock and the scene's fades
 * and the skip bar on real time, so each frame also sleeps. Each test loads the ad anew, so all but
 * the first show an ad loaded again after one finished.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAdTest
{
    static final String PLACEMENT = "5000-0001-0001";
    static final Viewport VIEWPORT = new Viewport();
    static final float[] AHEAD = new float[16];

    static
    {
        // The viewport each Eye is drawn with.
        VIEWPORT.width = 960;
        VIEWPORT.height = 1080;
        // The identity view looks down -Z at the screen quad at z = -5.
        Matrix.setIdentityM(AHEAD, 0);
    }

    List<String> calls;
    ActivityController<BrivalixActivity> controller;
    BrivalixActivity activity;
    int hitsFrom;
    int messagesFrom;

    /** Loads the ad, calls ShowAd and builds the activity it starts; returns the ad's player. */
    VideoAdPlayer show() throws Exception
    {
        calls = TestHost.loadAd(PLACEMENT);
        assertEquals(asList("OnAdReady"), calls);
        VideoAdPlayer player = BrivalixSDK.Ads.Preload.loader;
        hitsFrom = TestHost.backend().trackingHits.size();
        messagesFrom = TestHost.backend().messages.size();
        UnityInterface.ShowAd();
        // Robolectric does not launch started activities, so the intent ShowAd sent from Unity's
        // activity is read back and built here.
        controller = Robolectric.buildActivity(BrivalixActivity.class,
                shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup();
        activity = controller.get();
        assertTrue(activity.findViewById(activity.getResources().getIdentifier("cardboard_view", "id",
                activity.getPackageName())) instanceof CardboardView);
        // Called by hand, as Cardboard would before the first frame.
        activity.onSurfaceCreated(null);
        return player;
    }

    /** Draws up to n frames looking along view, each advancing the player's clock by playMs. */
    void frames(int n, float[] view, int playMs) throws InterruptedException
    {
        // Stops early once the activity finishes, so n is only an upper bound.
        for (int i = 0; i < n && !activity.isFinishing(); i++)
        {
            Eye eye = new Eye(VIEWPORT, view, 90);
            activity.onDrawFrame(new HeadTransform(), eye, eye);
            activity.onFinishFrame(VIEWPORT);
            // Player time advances playMs per frame on the looper clock, while the 20 ms sleep
            // advances real time. For example, frames(20, AHEAD, 100) is 2 s of video and at least
            // 0.4 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playMs));
            Thread.sleep(20);
        }
    }

    /** Draws frames until the activity finishes, then checks the end of the ad. */
    void playToFinish(float[] view, int playMs, MediaPlayer mediaPlayer) throws Exception
    {
        // At playMs 100 this bound is 150 s of video, far past the 20 s ad. At 10 ms it relies on
        // the ad ending early.
        frames(1500, view, playMs);
        assertTrue(activity.isFinishing());
        assertEquals("END", shadowOf(mediaPlayer).getState().name());
        assertEquals(asList("OnAdReady", "OnAdFinished"), calls);
        assertFalse(BrivalixSDK.Ads.GetIsAdReady());
        // Analytics arrive asynchronously, so the test waits for the final event.
        TestHost.waitFor(() -> events(messagesFrom).contains("AdViewFinished"));
    }

    /** Waits for as many tracking hits since the show as expected, then compares their paths. */
    void assertHits(String... expected) throws InterruptedException
    {
        List<String> hits = TestHost.backend().trackingHits;
        // Waits for at least the expected count, then asserts equality, so extra hits also fail.
        TestHost.waitFor(() -> hits.size() >= hitsFrom + expected.length);
        List<String> out = new ArrayList<String>();
        for (String hit : hits.subList(hitsFrom, hits.size()))
        {
            out.add(hit.replace("track.vrads.example/show/", ""));
        }
        assertEquals(asList(expected), out);
    }

    /** The analytics event types since message number from, an AdEvent as its event name. */
    static List<String> events(int from)
    {
        List<String> out = new ArrayList<String>();
        List<String> messages = TestHost.backend().messages;
        // Matches the raw JSON. An AdEvent contributes its Event name instead of its type.
        Pattern pattern = Pattern.compile("\"type\":\"(\\w+)\"|\"Event\":\"(\\w+)\"");
        for (String message : messages.subList(from, messages.size()))
        {
            Matcher m = pattern.matcher(message);
            while (m.find())
            {
                if (m.group(2) != null)
                {
                    out.add(m.group(2));
                }
                else if (!m.group(1).startsWith("AdEvent"))
                {
                    out.add(m.group(1));
                }
            }
        }
        return out;
    }

    /** A joystick move with the stick's axes at x and y, from a device whose flat zone is 0.1. */
    static MotionEvent joystick(float x, float y)
    {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        // Device id 7 matches the InputDevice below, whose motion ranges carry the 0.1 flat zone.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(new InputDevice.Builder().setId(7).setSources(InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build());
        return event;
    }

    @Test
    public void showAdBeforeAnAdIsReadyStartsNothing() throws Exception
    {
        // Another test of this class may already have run Init in this JVM.
        if (!BrivalixSDK.GetIsInit())
        {
            TestHost.unityActivity();
            assertEquals("OnSuccess", TestHost.init(TestHost.APP_ID));
        }
        Activity unity = UnityPlayer.currentActivity;
        int from = TestHost.backend().messages.size();
        UnityInterface.ShowAd();
        // One second of looper time lets any posted start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(unity).getNextStartedActivity());
        assertFalse(events(from).contains("AdView"));
    }

    @Test
    public void adPlaysInTheTheaterToTheEndWithTrackingInOrder() throws Exception
    {
        VideoAdPlayer player = show();
        MediaPlayer mediaPlayer = player.getMediaPlayer();
        // 2 s of video, enough for impression, creativeView and start.
        frames(20, AHEAD, 100);
        assertHits("impression", "creativeView", "start");

        controller.pause();
        assertFalse(mediaPlayer.isPlaying());
        controller.resume();
        assertTrue(mediaPlayer.isPlaying());
        // Volume keys return false, so the system still handles them.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        Scene scene = player.getScene();
        // Stick to the right; after a few frames the camera has moved toward +x.
        assertTrue(activity.onGenericMotionEvent(joystick(1, 0)));
        frames(5, AHEAD, 100);
        assertTrue(scene.camera.position.x > 0);
        List<String> named = new ArrayList<String>();
        scene.input.addNamedListener(key -> named.add("up"), NavigationInput.UP);
        scene.input.addNamedListener(key -> named.add("down"), NavigationInput.DOWN);
        // Y -1 is stick up, since Android's joystick Y points down. Returning to 0 must fire
        // neither listener.
        activity.onGenericMotionEvent(joystick(0, -1));
        activity.onGenericMotionEvent(joystick(0, 0));
        assertEquals(asList("up"), named);
        activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_B, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        activity.onKeyUp(KeyEvent.KEYCODE_BUTTON_B, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        // Key up clears the down state.
        assertFalse(scene.input.isKeyDown(KeyEvent.KEYCODE_BUTTON_B));

        playToFinish(AHEAD, 100, mediaPlayer);
        player.update(0.1f); // a frame of the scene after the player's stop reads no player
        assertHits("impression", "creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "progress",
                "complete");
        assertEquals(asList("AdView", "Impression", "creativeView", "start", "firstQuartile", "midpoint",
                "thirdQuartile", "progress", "complete", "AdViewFinished"), events(messagesFrom));
    }

    @Test
    public void gazingAtTheSkipButtonUntilItsBarFillsSkipsTheAd() throws Exception
    {
        MediaPlayer mediaPlayer = show().getMediaPlayer();
        // The view centre on the skip button's rect (32, 384, 96, 96 of the 1024x512 overlay),
        // which the screen quad (-1..1 at z = -5) shows at x = -0.84, y = -0.69.
        float[] atSkipButton = new float[16];
        // Button centre (80, 432): x = 80 / 1024 * 2 - 1 = -0.84375 and y = 1 - 432 / 512 * 2 =
        // -0.6875, with overlay y running down.
        Matrix.setLookAtM(atSkipButton, 0, 0, 0, 0, -0.84375f, -0.6875f, -5, 0, 1, 0);
        // Longer than the bar's fill and the fade-out (2 s each), before the 1 s skip offset.
        frames(220, atSkipButton, 3);
        // The filled bar has not ended the ad before the skip offset.
        assertFalse(activity.isFinishing());
        playToFinish(atSkipButton, 10, mediaPlayer);
        // Skip instead of quartiles, since the ad ends well before 5 s, the first quartile of 20
        // s.
        assertHits("impression", "creativeView", "start", "skip");
    }

    @Test
    public void buttonAEndsTheVideo() throws Exception
    {
        MediaPlayer mediaPlayer = show().getMediaPlayer();
        // 120 × 10 ms is 1.2 s of video, before the first quartile.
        frames(120, AHEAD, 10);
        // true means the key was handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        playToFinish(AHEAD, 10, mediaPlayer);
        // Button A counts as complete, not skip.
        assertHits("impression", "creativeView", "start", "complete");
    }
}
