/*
 * Turns a Date into ISO 8601 text in UTC, with milliseconds and no zone suffix.
 */
package co.brivalix.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {
	/**
	 * ISO 8601 in UTC, with milliseconds.
	 */
	public static String formatIso8601Date(Date date) {
		// Built per call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
