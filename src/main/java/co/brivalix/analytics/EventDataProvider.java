/*
 * Implemented by events that can also produce an EventData blob for AnalyticsComponent.
 */
package co.brivalix.analytics;

public interface EventDataProvider {
	public EventData toEventData();
}
