/*
 * Holds the latest EventData blob per data type, seeded with device info at construction, and
 * forwards tracked events to an EventSender. Events that also provide data refresh their blob
 * before being handed to the sender.
 */
package co.brivalix.analytics;

import java.util.HashMap;

public class AnalyticsComponent {
	private HashMap events;
	private EventSender sender;
	
	private void registerIfDataSource(AnalyticsEvent e) {
		if (e instanceof EventDataProvider) {
			addEventFromSource((EventDataProvider) e);
		}
	}

	/**
	 * Null when no blob of that type is stored.
	 */
	public EventData getEvent(String dataType) {
		return (EventData) events.get(dataType);
	}

	/**
	 * For a type already stored, only the values map is swapped in, so the stored object keeps its
	 * identity for anyone holding it.
	 */
	public void addEventFromSource(EventDataProvider p) {
		EventData e = p.toEventData();
		EventData prev = (EventData) events.get(e.dataType);
		if (prev == null) {
			events.put(e.dataType, e);
		} else {
			prev.values = e.values;
		}
	}

	public AnalyticsComponent() {
		events = new HashMap();
		sender = new EventSender();
		EventData deviceInfo = DeviceInfo.collectDeviceInfo();
		putEvent(deviceInfo);
	}

	public void track(AnalyticsEvent e) {
		registerIfDataSource(e);
		sender.send(e);
	}

	public void putEvent(EventData e) {
		events.put(e.dataType, e);
	}

	/**
	 * Creates the blob on first use; later calls add or overwrite a single key without touching
	 * the others.
	 */
	public void setValue(String dataType, String valueName, Object value) {
		EventData e = (EventData) events.get(dataType);
		if (e == null) {
			e = new EventData();
			e.dataType = dataType;
			events.put(dataType, e);
		}
		e.values.put(valueName, value);
	}

	public void setStringValue(String dataType, String valueName, String value) {
		EventData e = (EventData) events.get(dataType);
		if (e == null) {
			e = new EventData();
			e.dataType = dataType;
			events.put(dataType, e);
		}
		e.values.put(valueName, value);
	}
}
