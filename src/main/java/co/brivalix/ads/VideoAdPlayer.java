/*
 * Plays the linear creative of a VAST response through an Android MediaPlayer inside the scene
 * graph and reports playback to the response's trackers. load builds the player and starts
 * asynchronous preparation, and awaitPrepared blocks until the prepared or error callback counts
 * down a one-shot latch. start then begins playback and captures the duration. While playing, each
 * frame's update reports progress; the first rendered frame fires impressions and start, and
 * completion, skip or the A button fire the matching VAST events. stop releases the player.
 */
package co.brivalix.ads;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.KeyEvent;

import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.vast.VASTException;
import co.brivalix.vast.VASTResponse;
import co.brivalix.vast.creative.Creative;
import co.brivalix.vast.creative.LinearCreative;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class VideoAdPlayer extends SceneNode implements OnCompletionListener,
		OnErrorListener, OnInfoListener, OnPreparedListener {
	private static final String debugVideoPath = "/data/brivalix/debug.mp4";

	private MediaPlayer mediaPlayer;
	private boolean playing;
	private String mediaUrl;
	private VASTResponse response;
	private Creative creative;
	private OnCompletionListener completionListener;

	private boolean stereo;
	private boolean is360;
	private CountDownLatch preparedLatch;
	private boolean prepareFailed;
	private int duration;
	private AdSpec playbackState;

	/**
	 * Splits on every dot and matches whole tokens only, so "ad.stereo.mp4" is stereo but
	 * "ad.stereoscopic.mp4" is not; the text before the first dot, scheme and path included, is a
	 * token too.
	 */
	private boolean containsStereoTag(String mediaUrl) {
		boolean out = false;
		for (String tok : mediaUrl.split("\\.")) {
			if (tok.equals("stereo")) {
				out = true;
				break;
			}
		}
		return out;
	}
	
	/**
	 * Same whole-token match as containsStereoTag, for a "360" segment such as "clip.360.mp4".
	 */
	private boolean contains360Tag(String mediaUrl) {
		boolean out = false;
		for (String tok : mediaUrl.split("\\.")) {
			if (tok.equals("360")) {
				out = true;
				break;
			}
		}
		return out;
	}
	
	/**
	 * Progress is the playhead over the duration captured in start: 7500 ms into a 30000 ms ad
	 * gives 0.25. The playhead is stored first so trackers see the current position.
	 */
	@Override public void update(float elapsed) {
		if (playing) {
			int p = mediaPlayer.getCurrentPosition();
			playbackState.playheadMs = p;
			response.fireProgress((float) p / duration, playbackState);
		}
	}

	/**
	 * Optional; onCompletion checks for null and calls it only after VAST complete has fired.
	 */
	public void setCompletionListener(OnCompletionListener l) {
		completionListener = l;
	}

	public void onPlayerStart(MediaPlayer player) {
	}

	/**
	 * The A-button handler needs the scene's input, so it is registered only once a scene is
	 * attached.
	 */
	@Override public void setScene(Scene scene) {
		super.setScene(scene);
		scheduleCompletion();
	}

	/**
	 * Resets state for a new ad. Throws VASTException when the response has no linear creative or
	 * the player rejects the media URL; preparation itself ends later on a callback.
	 */
	public void load(VASTResponse response, Context context) throws VASTException {
		playing = false;
		this.response = response;
		LinearCreative linear = response.getLinear();
		if (linear == null) {
			throw new VASTException("No creative found", null);
		}
		creative = linear;

		// A fresh latch per load; onPrepared or onError counts it down when preparation ends.
		preparedLatch = new CountDownLatch(1);
		
		
		String mediaUrl = linear.getMediaUrl();
		
		stereo = containsStereoTag(mediaUrl);
		is360 = contains360Tag(mediaUrl);
		
		playbackState = new AdSpec();
		playbackState.assetUri = mediaUrl;
		playbackState.playheadMs = 0;

		// All four callbacks are registered before preparation begins, so none can fire
		// unobserved.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.setDataSource(mediaUrl);
			// Stored only after setDataSource accepts the URL, so getMediaUrl keeps its previous
			// value when load throws here.
			this.mediaUrl = mediaUrl;
			// Returns at once; awaitPrepared is where callers wait for the outcome.
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			throw new VASTException("Invalid media file", e);
		} catch (SecurityException e) {
			throw new VASTException("Invalid media file", e);
		} catch (IllegalStateException e) {
			throw new VASTException("Invalid media file", e);
		} catch (IOException e) {
			throw new VASTException("Invalid media file", e);
		}
		
	}

	public boolean isStereo() {
		return stereo;
	}
	
	public boolean is360() {
		return is360;
	}

	/**
	 * Releases the player and clears the field, so a second call does nothing. Playback counts as
	 * stopped, so update no longer reads the player.
	 */
	public void stop() {
		playing = false;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Ignored while already playing. Always rewinds to 0, and the duration is read once playback
	 * has started, giving update its denominator.
	 */
	public void start() {
		if (!playing) {
			playing = true;
			mediaPlayer.seekTo(0);
			playbackState.playheadMs = 0;
			mediaPlayer.start();
            duration = mediaPlayer.getDuration();
		}
	}

	/**
	 * Returns the creative's skip offset in milliseconds, or -1 when the creative is not linear or
	 * sets no offset.
	 */
	public int getSkipOffset() {
		int out = -1;
		if (creative instanceof LinearCreative) {
			LinearCreative linear = (LinearCreative) creative;
			if (linear.hasSkipOffset) {
				out = linear.skipOffsetMs;
			}
		}
		return out;
	}

	/**
	 * False when there is no offset; with an offset of 5000, skipping becomes allowed once the
	 * player position reaches 5000 ms.
	 */
	public boolean canSkip() {
		int offset = getSkipOffset();
		boolean out = false;
		if (offset >= 0) {
			if (mediaPlayer.getCurrentPosition() >= offset) {
				out = true;
			}
		}
		return out;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}
	
	/**
	 * The handler calls onCompletion(null) when the scene's input reports KEYCODE_BUTTON_A.
	 */
	public void scheduleCompletion() {
		scene.input.addKeyDownListener(new CompletionHandler(this), KeyEvent.KEYCODE_BUTTON_A);
	}
	
	/**
	 * An interrupt ends the wait early, so the player may still be unprepared on return. Throws
	 * VASTException when preparation failed.
	 */
	public void awaitPrepared() throws VASTException {
		try {
			preparedLatch.await();
		} catch (InterruptedException e) {
		}
		if (prepareFailed) {
			throw new VASTException("Invalid media file", null);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		response.fireComplete(playbackState);
		if (completionListener != null) {
			completionListener.onCompletion(mp);
		}
	}

	/**
	 * Fires VAST skip with the playback state, as onCompletion does for complete.
	 */
	public void fireSkip() {
		response.fireSkip(playbackState);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			// On the first rendered frame, fireImpressions runs before fireStart.
			response.fireImpressions(playbackState);
			response.fireStart(playbackState);
			break;
		}
		return false;
	}

	/**
	 * An error before onPrepared releases anyone blocked in awaitPrepared, which then reports it;
	 * an error during playback goes on to onCompletion, which ends the ad.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// A latch already at zero means preparation has already ended, so this error belongs to
		// playback.
		if (preparedLatch.getCount() == 0) {
			return false;
		}
		// Set before counting down, so a waiter woken by the latch sees the failure.
		prepareFailed = true;
		preparedLatch.countDown();
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		preparedLatch.countDown();
	}
}
