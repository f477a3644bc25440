package co.brivalix.vast;

import co.brivalix.ads.AdSpec;
import co.brivalix.vast.creative.LinearCreative;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the inline ad and the wrappers that led to it, and fires the tracking and impression URLs
 * of both.
 */
public class VASTResponse
{
    public static final String VAST_TAG = "VAST";

    private InlineAd document;
    private List wrappers;
    private LinearCreative linear;

    public VASTResponse(InlineAd document, List wrappers) {
        this.document = document;
        this.wrappers = wrappers;
    }

    /**
     * Fires matching non-threshold trackers on the linear creative, then on each wrapper.
     * getLinear must already have run, because linear is set only there. wrappers must be non-null
     * here.
     */
    private void fireEvent(String eventName, AdSpec handler) {
        ArrayList linearTrackers = linear.nonSkippableTrackings;
        for (int i = 0; i < linearTrackers.size(); i++) {
            EventTracker tracker = (EventTracker) linearTrackers.get(i);
            if (tracker.event.equals(eventName)) {
                tracker.fire(handler);
            }
        }


        for (Iterator it = wrappers.iterator(); it.hasNext();) {
            AdWrapper element = (AdWrapper) it.next();
            List tmp_trackings = element.trackings;
            for (int i = 0; i < tmp_trackings.size(); i++) {
                EventTracker tracker = (EventTracker) tmp_trackings.get(i);
                if (!tracker.hasThreshold() && tracker.event.equals(eventName)) {
                    tracker.fire(handler);
                }
            }
        }
    }


    public InlineAd getDocument() {
        return document;
    }


    /**
     * Passes progress to threshold trackers only, first on the linear creative and then on each
     * wrapper. The same precondition as fireEvent applies.
     */
    public void fireProgress(float completed, AdSpec handler) {

        ArrayList linearTrackers = linear.skippableTrackings;
        for (int i = 0; i < linearTrackers.size(); i++) {
            EventTracker tracker = (EventTracker) linearTrackers.get(i);
            tracker.onProgress(completed, handler);

        }

        Iterator adwrapper_it = wrappers.iterator();
        while (adwrapper_it.hasNext()) {
            List trackers = ((AdWrapper) adwrapper_it.next()).trackings;
            Iterator wrapper_trackings = trackers.iterator();
            while (wrapper_trackings.hasNext()) {
                EventTracker tracker = (EventTracker) wrapper_trackings.next();
                if (tracker.hasThreshold()) {
                    tracker.onProgress(completed, handler);
                }
            }
        }
    }


    /**
     * Fires the inline impression if one exists, then each wrapper's impression. A null wrappers
     * list is allowed here, but every wrapper needs an impression.
     */
    public void fireAll(AdSpec impressionHandler) {
        if (document != null && document.impression != null) {
            document.impression.fire(impressionHandler);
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
     * The first creative taken from the document is cached, and later calls return that same
     * object. The cast fails if that creative is not linear.
     */
    public LinearCreative getLinear() {
        if (this.linear == null) {
            this.linear = (LinearCreative) document.nextCreative();
        }
        return this.linear;
    }


    /**
     * creativeView always fires before start.
     */
    public void fireStart(AdSpec handler) {
        fireEvent("creativeView", handler);
        fireEvent("start", handler);
    }


    /**
     * Returns the first extension of type BrivalixScene, or null if there is none.
     */
    public SceneExtension getScene() {
        for (Iterator itr = document.extensions.iterator(); itr.hasNext();) {
            Extension temp = (Extension) itr.next();
            if (temp.getType().equals(SceneExtension.SCENE_TYPE)) {
                return (SceneExtension) temp;
            }
        }
        return null;

    }


    public void fireComplete(AdSpec handler) {
        fireEvent("complete", handler);
    }


    public void fireSkip(AdSpec handler) {
        fireEvent("skip", handler);
    }

}
