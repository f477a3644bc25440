/*
 * Wraps a VAST tracker into an analytics event of type AdEvent that also supplies an AdEventData
 * blob with the event name, ad id and current placement id. Impression trackers have no event name
 * of their own, so they are named Impression and identified by the parent ad's sequence number
 * turned into a string.
 */
package co.brivalix.ads;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.EventData;
import co.brivalix.analytics.EventDataProvider;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.EventTracker;
import co.brivalix.vast.ImpressionTracker;

public class AdEvent extends AnalyticsEvent implements EventDataProvider {
	public static final String EVENT_TYPE = "AdEvent";
	private String eventName;
	private String adId;

	public AdEvent(EventTracker tracker) {
		eventType = EVENT_TYPE;
		eventName = tracker.event;
		adId = tracker.adId;
	}

	public AdEvent(ImpressionTracker tracker) {
		eventType = EVENT_TYPE;
		eventName = "Impression";
		adId = Integer.toString(tracker.parentAd.sequence);
	}

	@Override public EventData toEventData() {
		EventData out = new EventData();
		out.dataType = "AdEventData";
		out.values.put("Event", eventName);
		out.values.put("AdID", adId);
		out.values.put("PlacementID", BrivalixSDK.Ads.GetCurrentPlacementID());
		return out;
	}
}
