/*
 * ComfortWidget event that also supplies a ComfortData blob with the rating level, stored as an
 * Integer, and the reason text.
 */
package co.brivalix.analytics;

public class ComfortRatingEvent extends AnalyticsEvent implements
		EventDataProvider {
	private int comfortLevel;
	private String reason;

	public ComfortRatingEvent(int comfortLevel, String reason) {
		eventType = "ComfortWidget";
		this.comfortLevel = comfortLevel;
		this.reason = reason;
	}

	@Override public EventData toEventData() {
		EventData e = new EventData();
		e.dataType = "ComfortData";
		e.values.put("ComfortLevel", comfortLevel);
		e.values.put("Reason", reason);
		return e;
	}
}
