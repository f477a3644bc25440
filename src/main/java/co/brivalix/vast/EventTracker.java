/*
 * Sends one VAST tracking URL for a named playback event, either directly through fire or once
 * playback passes a threshold. The constructor turns quartile and progress events into a threshold
 * given as a fraction of the creative's duration, and all other events keep -1. fire also records
 * an analytics event on the first send when the configuration allows.
 */
package co.brivalix.vast;

import co.brivalix.ads.AdEvent;
import co.brivalix.ads.AdSpec;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.creative.LinearCreative;

import org.w3c.dom.Node;

public class EventTracker extends Tracker {

    public static final String EVENT_CREATIVE_VIEW = "creativeView";
    public static final String EVENT_START = "start";
    public static final String EVENT_COMPLETE = "complete";
    public static final String EVENT_SKIP = "skip";

    public String adId;
    public String event;
    public String url;
    private float threshold = -1;
    private boolean reported;

    public EventTracker(Node node, String adId, LinearCreative creative) {
        this.adId = adId;
        this.reported = false;
        this.url = node.getTextContent().trim();
        this.event = TimeParser.getAttribute(node, "event");

        String offset;
        float duration;
        // Example: midpoint gives 0.5, and a progress offset of "10%" gives 0.1.
        switch(this.event) {
            case "firstQuartile":
                this.threshold = 0.25f;
                break;
            case "midpoint":
                this.threshold = 0.5f;
                break;
            case "thirdQuartile":
                this.threshold = 0.75f;
                break;
            case "progress":
                offset = TimeParser.getAttribute(node, "offset");
                if(offset.contains("%")) {
                    // Percentages become a fraction of the duration, like the other thresholds
                    this.threshold = Float.parseFloat(offset.replace("%", "")) / 100f;
                } else {
                    // The parsed time offset is divided by the duration, so both must use the same
                    // unit; a null creative gives a duration of 0.
                    duration = creative != null ? creative.duration : 0f;
                    this.threshold =
                            TimeParser.parseTime(offset) / duration;
                }

                break;
        }
    }

    public void onProgress(float position, AdSpec ad) {
        // The comparison is strict and is made against a fraction, so callers pass position as a
        // fraction of the duration. A tracker without a threshold (-1) fires on the first call
        // with any position of zero or more.
        if(!this.reported && position > this.threshold) {
            fire(ad);
            reported = true;
        }
    }

    @Override
    public void fire(AdSpec ad) {
        boolean first = !fired;
        super.fire(ad);
        if(first && BrivalixSDK.GetCurrentConfiguration().getSendAdAnalyticsEvents())
            BrivalixSDK.Analytics.track(new AdEvent(this));
    }

    public boolean hasThreshold() {
        return threshold >= 0;
    }

    @Override
    protected String buildUrl(AdSpec ad) {
        return expandMacros(this.url, ad);
    }
}
