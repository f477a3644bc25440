/*
 * Base analytics event that writes itself as one JSON object holding its type and a Dependencies
 * array of strings.
 */
package co.brivalix.analytics;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.List;

public class AnalyticsEvent {
	public static final String TYPE_KEY = "type";
	public static final String DEPENDENCIES_KEY = "Dependencies";
	public String eventType;
	public List dependencies;

	/**
	 * dependencies must be set before writing; each element is written as a string value.
	 */
	public void writeJson(JsonWriter writer) throws IOException {
		writer.beginObject();
		writer.name(TYPE_KEY).value(eventType);
		writer.name(DEPENDENCIES_KEY);
		writer.beginArray();
		for (String key : (List<String>) dependencies) {
			writer.value(key);
		}
		writer.endArray();
		writer.endObject();
	}
}
