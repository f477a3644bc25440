/*
 * Named bag of values that writes itself as one flat JSON object: the type, then each value under
 * its own key in the map's iteration order.
 */
package co.brivalix.analytics;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public class EventData {
	public static final String TYPE_KEY = "type";
	public static final String VALUES_KEY = "values";
	public String dataType;
	public HashMap values;

	public EventData() {
		values = new HashMap();
	}

	public void writeJson(JsonWriter writer) throws IOException {
		writer.beginObject();
		writer.name(TYPE_KEY);
		writer.value(dataType);
		
		// Matching is by exact class, so only Boolean, Integer, Float and String values are
		// written and a Long or Double is left out; values must be non-null.
		for (String key : (Set<String>) values.keySet()) {
			Object val = values.get(key);
			if (val.getClass() == Boolean.class) {
				writer.name(key).value(((Boolean) val).booleanValue());
			} else if (val.getClass() == Integer.class) {
				writer.name(key).value(((Integer) val).intValue());
			} else if (val.getClass() == Float.class) {
				writer.name(key).value(((Float) val).floatValue());
			} else if (val.getClass() == String.class) {
				writer.name(key).value((String) val);
			}
		}
		writer.endObject();
	}
}
