/*
 * Reads one event's configuration object from a JSON stream: its name, whether it is enabled, and
 * the data blob types it needs.
 */
package co.brivalix.analytics;

import android.util.JsonReader;
import android.util.JsonToken;

import co.brivalix.sdk.IoUtils;
import co.brivalix.sdk.SdkStateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsEventConfig {
	public String name;
	public boolean enabled;
	public List dataBlobs;
	
	public AnalyticsEventConfig(JsonReader reader) throws SdkStateException {
		dataBlobs = new ArrayList();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String s = reader.nextName();
				switch (s) {
				case "Name":
					name = reader.nextString();
					break;
				case "Enabled":
					// Enabled is expected as a string; "true" in any letter case enables the event
					// and any other text disables it.
					String bool = reader.nextString();
					enabled = bool.toLowerCase().equals("true");
					break;
				case "Data Blobs":
					// A null value leaves the empty list created at the start.
					if (reader.peek() != JsonToken.NULL) {
						dataBlobs = IoUtils.readStringArray(reader);
					}
					break;
				// Unknown keys are skipped, so extra fields in the config don't stop parsing.
				default:
					reader.skipValue();
				}
			
			}
			reader.endObject();
		} catch (IOException e) {
			throw new SdkStateException("Could not parse event config", e);
		}
	}
}
