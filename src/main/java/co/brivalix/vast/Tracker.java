package co.brivalix.vast;

import android.net.Uri;

import co.brivalix.ads.AdSpec;

import java.util.Random;

/**
 * A base class for objects that generate URLs for tracking ad events
 */
public abstract class Tracker {

    /**
     * This macro resolves to the VAST <Error> error code value.
     */
    public static final String ERROR_CODE_MACRO = "[ERRORCODE]";

    /**
     * This macro resolves to the player's current playback position as time offset from 00:00:00.000
     * of the asset that is being presented.
     * Its format is in HH:MM:SS.mmm.
     */
    public static final String CONTENT_PLAYHEAD_MACRO = "[CONTENTPLAYHEAD]";

    /**
     * This macro SHOULD generate a random number in order to prevent downstream ad servers from
     * caching response.
     */
    public static final String CACHE_BUSTING_MACRO = "[CACHEBUSTING]";

    /**
     * A URI escaped value of the asset being presented.
     */
    public static final String ASSET_URI_MACRO = "[ASSETURI]";

    /**
     * Set by the first fire. Every later fire does nothing, so each tracker sends at most one
     * request.
     */
    protected Boolean fired = false;

    public void fire(AdSpec ad) {
        if(!fired) {
            String url = buildUrl(ad);
            TrackingService.track(url);
            fired = true;
        }
    }

    /**
     * Every occurrence of each supported macro is replaced, and other bracketed text is left as it
     * is. The cache buster is a fresh random number from 0 to 99999998. The asset URI is
     * percent-encoded by Uri.encode.
     */
    protected String expandMacros(String value, AdSpec ad) {
        if(value.indexOf(CONTENT_PLAYHEAD_MACRO) >= 0)
            value = value.replace(CONTENT_PLAYHEAD_MACRO,
                                  TimeParser.formatTime(ad.playheadMs));

        if(value.indexOf(CACHE_BUSTING_MACRO) >= 0)
            value = value.replace(CACHE_BUSTING_MACRO,
                                  Integer.toString(new Random().nextInt(99999999)));

        if(value.indexOf(ASSET_URI_MACRO) >= 0)
            value = value.replace(ASSET_URI_MACRO, Uri.encode(ad.assetUri));

        return value;
    }

    /**
     * Subclasses supply the URL. The base version returns null.
     */
    protected String buildUrl(AdSpec ad) {
        return null;
    }
}
