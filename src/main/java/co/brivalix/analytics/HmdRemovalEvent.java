/*
 * HMDRemoval event that also supplies a blob with the x, y and z of an acceleration vector, either
 * given or default-constructed.
 */
package co.brivalix.analytics;

import math.Vector3;

public class HmdRemovalEvent extends AnalyticsEvent implements EventDataProvider {
	private Vector3 acceleration;
	

	public HmdRemovalEvent() {
		eventType = "HMDRemoval";
		acceleration = new Vector3();
	}
	
	public HmdRemovalEvent(float x, float y, float z) {
		eventType = "HMDRemoval";
		acceleration = new Vector3(x,y,z);
	}

	@Override public EventData toEventData() {
		EventData e = new EventData();
		e.dataType = "HMDRemoval";
		e.values.put("accel_x",acceleration.x);
		e.values.put("accel_y",acceleration.y);
		e.values.put("accel_z",acceleration.z);
		return e;
	}
}
