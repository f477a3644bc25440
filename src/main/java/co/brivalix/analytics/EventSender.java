/*
 * Turns an analytics event into one JSON message and posts it to the configured analytics URL on
 * the SDK thread. send drops events the current configuration disables, gathers the stored data
 * blobs the configuration lists for the event, and formats an envelope with app, session, counter
 * and timing fields. The bytes are optionally gzipped before the HTTP post is queued, and this
 * object receives the result.
 */
package co.brivalix.analytics;

import android.util.JsonWriter;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;
import co.brivalix.sdkthread.HttpPostCommand;
import co.brivalix.sdkthread.ThreadResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class EventSender implements ThreadResultCallback {
	/**
	 * Incremented for each formatted message, starting at 0, and never reset within this object.
	 */
	private int messageCounter = 0;
	/**
	 * The events array holds exactly one event; data holds the blobs in the order the
	 * configuration lists them.
	 */
	private String formatMessage(AnalyticsEvent event, ArrayList eventData) throws IOException {
		StringWriter sw = new StringWriter();
		JsonWriter writer = new JsonWriter(sw);
		
		writer.beginObject();
		writer.name("ApplicationID").value(BrivalixSDK.GetAppID());
		writer.name("SessionID").value(BrivalixSDK.GetSessionID());
		writer.name("MessageID").value(messageCounter++);
		
		writer.name("Timestamp").value(DateUtils.formatIso8601Date(new Date()));
		writer.name("SessionTime").value(BrivalixSDK.GetSessionTime());
		writer.name("events").beginArray();
		event.writeJson(writer);
		writer.endArray();
		
		writer.name("data").beginArray();
		for (EventData e : (ArrayList<EventData>) eventData) {
			e.writeJson(writer);
		}
		writer.endArray();
		writer.endObject();
		return sw.toString();
	}
	
	/**
	 * Blob types with no stored data are skipped, so data may hold fewer entries than listed.
	 */
	private ArrayList collectEvents(AnalyticsEvent e, SDKConfig c) {
		List dependencies = c.getEventBlobs(e);
		ArrayList out = new ArrayList();
		for (String s : (List<String>) dependencies) {
			EventData data = BrivalixSDK.Analytics.getEvent(s);
			if (data != null) out.add(data);
		}
		return out;
	}
	
	private void sendBytes(byte[] data, SDKConfig c) {
		HttpPostCommand cmd = new HttpPostCommand(
				c.getAnalyticsUrl(),data,this);
		BrivalixSDK.ExecuteSDKThreadCommand(cmd);
	}
	
	public void send(AnalyticsEvent e) {
		SDKConfig c = BrivalixSDK.GetCurrentConfiguration();
		// Disabled events return before formatting, so they don't use up a MessageID.
		if (!c.isEventEnabled(e)) {
			return;
		}
		
		ArrayList eventData = this.collectEvents(e, c);
		String message;
		try {
			message = formatMessage(e,eventData);			
		} catch (IOException e1) {
			System.out.println("Error formatting event message");
			e1.printStackTrace();
			return;
		}
		// getBytes uses the platform default charset, UTF-8 on Android.
		byte[] bytes = message.getBytes();		
		// Gzip is applied only when getUseCompression is true; otherwise plain JSON bytes are
		// posted.
		if (c.getUseCompression()) {
			 ByteArrayOutputStream byteStream = 
					 new ByteArrayOutputStream();
			 try {
				 // close writes the gzip trailer, so the byte array is taken only after it.
				 GZIPOutputStream gzip = new GZIPOutputStream(byteStream);
				 gzip.write(bytes);
				 gzip.flush();
				 gzip.close();
				 bytes = byteStream.toByteArray();
			 } catch (IOException gzE) {
				 gzE.printStackTrace();
				 return;
			 }
		}
		sendBytes(bytes,c);
	}
	
	private void onMessageSent(String result) {
		
	}

	@Override
	public void onResult(String url, String postData, String result) {
		onMessageSent(result);
	}	
}
