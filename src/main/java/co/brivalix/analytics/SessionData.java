/*
 * Tracks one session's id, start, end and ad view count, and on ending stores a SessionData blob
 * with those values.
 */
package co.brivalix.analytics;

import co.brivalix.sdk.BrivalixSDK;

import java.util.Date;

public class SessionData {
	public String sessionId;
	public Date sessionStart;
	public Date sessionEnd;
	public int sessionDuration;
	public int totalAdViews = 0;

	public SessionData(String id, Date start) {
		this.sessionId = id;
		this.sessionStart = start;
	}

	public void endSession() {
		sessionEnd = new Date();
		// Whole seconds, truncated: a session of 90.9 s records 90.
		long duration = (sessionEnd.getTime() - sessionStart.getTime()) / 1000;
		sessionDuration = (int) duration;
		BrivalixSDK.Analytics.putEvent(toEventData());
	}

	public void incrementAdViews() {
		++totalAdViews;
	}

	/**
	 * Measured up to now, so it works before endSession.
	 */
	public int getElapsedSeconds() {
		Date end = new Date();
		long duration = (end.getTime() - sessionStart.getTime()) / 1000;
		return (int) duration;
	}

	/**
	 * sessionEnd is set only by endSession, so call this after it.
	 */
	public EventData toEventData() {
		EventData e = new EventData();
		e.dataType = "SessionData";
		e.values.put("SessionStart", DateUtils.formatIso8601Date(sessionStart));
		e.values.put("SessionEnd", DateUtils.formatIso8601Date(sessionEnd));
		e.values.put("SessionDuration", sessionDuration);
		e.values.put("TotalAdViews", totalAdViews);
		return e;
	}
}
