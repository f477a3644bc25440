/*
 * Accumulates frame times until their sum reaches a target duration, keeping running min, max and
 * average and a count of slow frames.
 */
package co.brivalix.analytics;

import java.util.ArrayList;

public class FrameTimeWindow {
	/**
	 * Frames longer than about 1/30 s count as slow.
	 */
	public static final float SLOW_FRAME_THRESHOLD = 0.0333333F;
	public float minTime;
	public float maxTime;
	public int slowFrames;
	public float averageTime;
	private float targetDuration;
	private float totalTime = 0f;
	private ArrayList samples;
	
	public FrameTimeWindow(float duration) {
		this.targetDuration = duration;
		// Presizes for about 61 frames per second: a 1.0 s window reserves 61 slots.
		int expectedFrames = (int)Math.ceil(duration * 61d);
		samples = new ArrayList(expectedFrames);
	}

	public float getTargetDuration() {
		return targetDuration;
	}

	public boolean addSample(float frameTime) {
		totalTime += frameTime;
		if (samples.size() == 0) {
			minTime = frameTime;
			maxTime = frameTime;
		} else {
			if (frameTime < minTime) {
				minTime = frameTime;
			}
			if (frameTime > maxTime) {
				maxTime = frameTime;
			}
		}
		if (frameTime > SLOW_FRAME_THRESHOLD) {
			++slowFrames;
		}
		samples.add(frameTime);
		averageTime = totalTime / samples.size();
		// True once the summed time reaches the target, e.g. after 60 frames of 0.0167 s in a 1 s
		// window, which sum to 1.002.
		return totalTime >= targetDuration;
	}
	
}
