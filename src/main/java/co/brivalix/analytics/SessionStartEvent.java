/*
 * Analytics event of type SessionStart, with no data blob of its own.
 */
package co.brivalix.analytics;

public class SessionStartEvent extends AnalyticsEvent {
	public SessionStartEvent() {
		super();
		eventType = "SessionStart";
	}
}
