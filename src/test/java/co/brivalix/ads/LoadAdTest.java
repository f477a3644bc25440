package co.brivalix.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import co.brivalix.TestHost;
import co.brivalix.sdk.BrivalixSDK;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * AdComponent.LoadAd as Unity calls it, against the VAST files of src/test/resources/backend/vast
 * (placement IDs are the file names). The first test runs before Init (methods in name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoadAdTest
{
    /**
     * IDs are three groups of four digits; the invalid cases below break that shape.
     */
    static final String INLINE = "1000-0001-0001";
    static final String WRAPPER = "1000-0001-0002";

    /** The ad and scene fetches (VAST documents, scene HEAD and GET) made since request number from, without cookies. */
    static List<String> fetches(int from)
    {
        List<String> out = new ArrayList<String>();
        List<String> requests = TestHost.backend().requests;
        for (String request : requests.subList(from, requests.size()))
        {
            // pubid= marks ad server requests, /wrapped/ wrapper targets, and .isf scene files.
            // Tracking and analytics hits are left out.
            if (request.contains("pubid=") || request.contains("/wrapped/") || request.contains(".isf"))
            {
                // Cookies are dropped so that the list compares to fixed strings.
                out.add(request.replaceAll(" Cookie: .*", ""));
            }
        }
        return out;
    }

    @Test
    public void a_inlineAdIsReadyAfterInitForValidIdOneAtATime() throws Exception
    {
        // Before Init: nothing starts
        AdComponent early = new AdComponent();
        early.LoadAd(INLINE);
        assertNull(early.Preload);

        List<String> calls = TestHost.loadAd(INLINE);
        assertEquals(asList("OnAdReady"), calls);
        BackgroundAdRequest ad = BrivalixSDK.Ads.Preload;
        assertEquals(TestHost.MEDIA_URL, ad.loader.getMediaUrl());
        assertEquals(5000, ad.loader.getSkipOffset());
        assertTrue(fetches(0).contains("GET scenes.vrads.example/lobby.isf")); // the BrivalixScene extension's
        // The ad server gets the advertising ID without dashes as the OAID cookie.
        String adId = BrivalixSDK.Ads.GetTrackingInfo().getId().replace("-", "");
        assertTrue(TestHost.backend().requests.contains("GET asfe.vrads.example/adserver/request-vast.php?pubid=" + INLINE + " Cookie: OAID=" + adId));

        // Invalid IDs (part count, part length, a non-digit): nothing starts

        for (String invalid : new String[] { "1000-0001", "1000-0001-001", "1000-000x-0001" })
        {
            BrivalixSDK.Ads.LoadAd(invalid);
            assertSame(ad, BrivalixSDK.Ads.Preload);
            assertFalse(BrivalixSDK.Ads.GetIsAdLoading());
        }

        // A ready ad does not block a load; a load in progress refuses the next
        BrivalixSDK.Ads.LoadAd(WRAPPER);
        // Comes while WRAPPER is loading, so it is refused and the placement stays WRAPPER.
        BrivalixSDK.Ads.LoadAd(INLINE);
        assertEquals(WRAPPER, BrivalixSDK.Ads.GetCurrentPlacementID());
        TestHost.waitFor(() -> calls.size() == 2);
        // The first OnAdReady is the earlier INLINE load's; the second is WRAPPER's, since the
        // callbacks were not reset.
        assertEquals(asList("OnAdReady", "OnAdReady"), calls);
    }

    @Test
    public void wrapperChainIsReadyWithConfigSceneAndKeepsWrapperTrackers() throws Exception
    {
        // Requests before this point belong to earlier tests in this JVM.
        int from = TestHost.backend().requests.size();
        assertEquals(asList("OnAdReady"), TestHost.loadAd(WRAPPER));
        List<String> fetched = fetches(from);
        // The inline document is the third fetch of the wrapper chain.
        assertEquals("GET ads.vrads.example/wrapped/inline.xml", fetched.get(2));
        assertTrue(fetched.get(fetched.size() - 1).endsWith(" scenes.vrads.example/theater.isf")); // config SceneURL

        // Playing fires the trackers of both wrappers that the response keeps

        BrivalixSDK.Ads.Preload.loader.start();
        TestHost.waitFor(() -> TestHost.backend().trackingHits.containsAll(asList(
                "track.vrads.example/wrapper1/impression", "track.vrads.example/wrapper2/impression",
                "track.vrads.example/wrapper1/start", "track.vrads.example/inline2/impression")));
    }

    @Test
    public void vastErrorsAndMissingSceneFailToLoad() throws Exception
    {
        // The second column is how many ad and scene fetches each load makes before failing.
        String[][] cases = {
            { "1000-0002-0001", "1" }, // no ad
            { "1000-0002-0002", "1" }, // wrapper pointing at itself: the loop is found before a second fetch
            { "1000-0002-0003", "3" }, // a third wrapper, past MaxWrapperDepth 2
            { "1000-0002-0004", "1" }, // VAST 4.0
            { "1000-0003-0001", "2" }, // the scene is not on the server
        };
        for (String[] c : cases)
        {
            int from = TestHost.backend().requests.size();
            List<String> calls = TestHost.loadAd(c[0]);
            assertEquals(c[0], "OnAdError: Ad failed to load", calls.get(calls.size() - 1));
            assertFalse(c[0], calls.contains("OnAdReady"));
            assertEquals(c[0], Integer.parseInt(c[1]), fetches(from).size());
        }

        // The inline ad with a video that fails to prepare
        Path vast = TestHost.dataDir.toPath().resolve("vast");
        // A copy of the inline ad under a new placement with only the media file name changed.
        Files.write(vast.resolve("1000-0004-0001.xml"), new String(Files.readAllBytes(vast.resolve(INLINE + ".xml")), "UTF-8")
                .replace("ad.mp4", "broken.mp4").getBytes("UTF-8"));
        // Preparation delay -1 means prepare never completes, so only the posted error ends it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.vrads.example/broken.mp4"), new ShadowMediaPlayer.MediaInfo(20000, -1));
        // Every player created from here on gets the error after 500 ms of looper time.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> new Handler(Looper.getMainLooper()).postDelayed(
                () -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0), 500));
        // The media error is reported before the load failure.
        assertEquals(asList("OnAdError: Invalid media file", "OnAdError: Ad failed to load"), TestHost.loadAd("1000-0004-0001"));
    }

    @Test
    public void sceneCacheServesFreshSceneAndDownloadsStaleOne() throws Exception
    {
        // Restored at the end of the method.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // the server's dates stay English
        // This first load makes sure files/lobby.isf exists.
        TestHost.loadAd(INLINE);
        File scene = new File(TestHost.dataDir, "files/lobby.isf");

        // With the file an hour in the past, the load makes only a HEAD for the scene.
        scene.setLastModified(System.currentTimeMillis() - 3600000);
        int from = TestHost.backend().requests.size();
        assertEquals(asList("OnAdReady"), TestHost.loadAd(INLINE));
        assertEquals(asList("GET asfe.vrads.example/adserver/request-vast.php?pubid=" + INLINE,
                "HEAD scenes.vrads.example/lobby.isf"), fetches(from));

        // With the file an hour in the future, the HEAD is followed by a GET.
        scene.setLastModified(System.currentTimeMillis() + 3600000);
        from = TestHost.backend().requests.size();
        assertEquals(asList("OnAdReady"), TestHost.loadAd(INLINE));
        // subList(1, 3) skips the ad request at index 0.
        assertEquals(asList("HEAD scenes.vrads.example/lobby.isf", "GET scenes.vrads.example/lobby.isf"),
                fetches(from).subList(1, 3));
        Locale.setDefault(locale);
    }
}
