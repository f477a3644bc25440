/*
 * Feeds frame times into one-second windows, keeps recent windows up to sixty seconds of target
 * time, and after any batch that closes a window stores a PerformanceData blob summarizing them.
 */
package co.brivalix.analytics;

import co.brivalix.sdk.BrivalixSDK;

import java.util.LinkedList;

public class PerformanceReporter {
	public static final float SAMPLE_DURATION = 1.0f;
	private static final float WINDOW_LIMIT = 60f;
	LinkedList samples;
	FrameTimeWindow currentSample;
	private float windowTotal = 0f;

	public PerformanceReporter() {
		samples = new LinkedList();
		currentSample = new FrameTimeWindow(SAMPLE_DURATION);
	}

	private void rotateSample() {
		windowTotal += currentSample.getTargetDuration();
		samples.addFirst(currentSample);
		// At most one old window is dropped per rotation: with 1 s windows the total reaches 60
		// and is kept, the 61st makes it 61 and evicts the oldest, so 60 remain.
		if (windowTotal > WINDOW_LIMIT) {
			FrameTimeWindow last = (FrameTimeWindow) samples.removeLast();
			windowTotal -= last.getTargetDuration();
		}
		currentSample = new FrameTimeWindow(SAMPLE_DURATION);
	}

	/**
	 * Min and max are taken across all stored windows, and BadFrames is their summed slow-frame
	 * count.
	 */
	private void reportWindow() {
		int badFrames = 0;
		float minTime = 100000f;
		float maxTime = 0f;
		for (FrameTimeWindow w : (LinkedList<FrameTimeWindow>) samples) {
			badFrames += w.slowFrames;
			if (w.minTime < minTime)
				minTime = w.minTime;
			if (w.maxTime > maxTime)
				maxTime = w.maxTime;
		}
		EventData e = new EventData();
		e.dataType = "PerformanceData";
		e.values.put("BadFrames", badFrames);
		e.values.put("MinFrameTime", minTime);
		e.values.put("MaxFrameTime", maxTime);
		BrivalixSDK.Analytics.putEvent(e);
	}

	/**
	 * Reads only the first count entries of buffer; a report is stored at most once per call, even
	 * when several windows close.
	 */
	public void recordFrames(float[] buffer, int count) {
		boolean rotated = false;
		for (int i = 0; i < count; i++) {
			if (currentSample.addSample(buffer[i])) {
				rotateSample();
				rotated = true;
			}
		}
		if (rotated) {
			reportWindow();
		}
	}

}
