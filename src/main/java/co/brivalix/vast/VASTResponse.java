/*
 * Bundles a parsed inline ad with its wrapper chain and fires the matching tracking URLs for
 * playback events. Event and progress firing read the cached linear creative, so getLinear must be
 * called before fireStart, fireProgress, fireComplete or fireSkip; otherwise linear is still null.
 * Named events go to the linear creative's event trackers and to wrapper trackers without a
 * threshold. Progress goes to the linear progress trackers and to wrapper trackers that carry a
 * threshold.
 */
package co.brivalix.vast;

import co.brivalix.ads.AdSpec;
import co.brivalix.vast.creative.LinearCreative;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VASTResponse
{
    public static final String VAST_TAG = "VAST";

    private InlineAd inlineAd;
    private List wrappers;
    private LinearCreative linear;

    public VASTResponse(InlineAd inlineAd, List wrappers) {
        this.inlineAd = inlineAd;
        this.wrappers = wrappers;
    }

    /**
     * Linear trackers match on the exact event name. Wrapper trackers must also have no threshold,
     * since thresholded ones are driven by fireProgress. wrappers must be non-null here.
     */
    private void fireEvent(String eventName, AdSpec handler) {
        ArrayList linearTrackers = linear.eventTrackings;
        for (int i = 0; i < linearTrackers.size(); i++) {
            EventTracker tracker = (EventTracker) linearTrackers.get(i);
            if (tracker.event.equals(eventName)) {
                tracker.fire(handler);
            }
        }


        for (Iterator it = wrappers.iterator(); it.hasNext();) {
            AdWrapper wrapper = (AdWrapper) it.next();
            for (int i = 0; i < wrapper.trackings.size(); i++) {
                EventTracker tracker = (EventTracker) wrapper.trackings.get(i);
                if (!tracker.hasThreshold() && tracker.event.equals(eventName)) {
                    tracker.fire(handler);
                }
            }
        }
    }


    public InlineAd getInlineAd() {
        return inlineAd;
    }


    /**
     * Every linear progress tracker is offered the value and decides for itself whether to fire;
     * wrapper trackers are offered it only when they carry a threshold.
     */
    public void fireProgress(float completed, AdSpec handler) {

        ArrayList linearTrackers = linear.progressTrackings;
        for (int i = 0; i < linearTrackers.size(); i++) {
            EventTracker tracker = (EventTracker) linearTrackers.get(i);
            tracker.onProgress(completed, handler);

        }

        Iterator wrapperIt = wrappers.iterator();
        while (wrapperIt.hasNext()) {
            Iterator trackingIt = ((AdWrapper) wrapperIt.next()).trackings.iterator();
            while (trackingIt.hasNext()) {
                EventTracker tracker = (EventTracker) trackingIt.next();
                if (tracker.hasThreshold()) {
                    tracker.onProgress(completed, handler);
                }
            }
        }
    }


    /**
     * The inline impression is optional, but each wrapper's impression is fired without a check,
     * so every wrapper must carry one.
     */
    public void fireImpressions(AdSpec impressionHandler) {
        if (inlineAd != null && inlineAd.impression != null) {
            inlineAd.impression.fire(impressionHandler);
        }
        if (wrappers != null) {
            Iterator itr = wrappers.iterator();
            AdWrapper wrapper;
            while (itr.hasNext()) {
                wrapper = (AdWrapper) itr.next();
                wrapper.impression.fire(impressionHandler);
            }
        }
    }


    /**
     * The first creative taken from the inline ad is cached, and later calls return that same
     * object. The cast fails if that creative is not linear.
     */
    public LinearCreative getLinear() {
        if (this.linear == null) {
            this.linear = (LinearCreative) inlineAd.nextCreative();
        }
        return this.linear;
    }


    /**
     * creativeView trackers fire before start trackers.
     */
    public void fireStart(AdSpec handler) {
        fireEvent("creativeView", handler);
        fireEvent("start", handler);
    }


    /**
     * Returns the first extension of type BrivalixScene, or null if there is none.
     */
    public SceneExtension getScene() {
        // inlineAd must be non-null; extensions are searched in list order.
        for (Iterator itr = inlineAd.extensions.iterator(); itr.hasNext();) {
            Extension extension = (Extension) itr.next();
            if (extension.getType().equals(SceneExtension.SCENE_TYPE)) {
                return (SceneExtension) extension;
            }
        }
        return null;

    }


    public void fireComplete(AdSpec handler) {
        fireEvent("complete", handler);
    }


    /**
     * Only trackers whose event is exactly "skip" fire, with the same routing as fireEvent.
     */
    public void fireSkip(AdSpec handler) {
        fireEvent("skip", handler);
    }

}
