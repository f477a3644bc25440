/*
 * Plays a preloaded ad inside a GL scene and tears everything down when it ends. start() must run
 * with a current GL context before draw, update or updateVideoFrame, since it creates the scene,
 * video texture and effect chain they use. Video completion or requestCompletionCallback starts a
 * two-second fade-out whose callback is onComplete. onComplete releases GL resources, tells
 * AdComponent the ad finished and closes the activity.
 */
package co.brivalix.ads;

import android.app.Activity;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLES30;

import co.brivalix.navigation.NavigationInput;
import co.brivalix.sdk.Callback;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.FadeOverlay;
import co.brivalix.sdk.render.Material;
import co.brivalix.sdk.render.MeshFactory;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render2.EffectChain;
import co.brivalix.sdk.render2.FlipPass;
import co.brivalix.sdk.render2.HoverTarget;
import co.brivalix.sdk.render2.MeshPicker;
import co.brivalix.sdk.render2.VideoTexture;
import co.brivalix.sdk.render2.ViewRayPass;
import co.brivalix.sdk.overlay.SkipButtonOverlay;
import co.brivalix.vast.VASTException;

import math.Color;

import java.util.LinkedList;
import java.util.List;

public class AdPlayback implements MediaPlayer.OnCompletionListener, Callback {

	private BackgroundAdRequest preloadRequest;
	private Scene scene;
	private FadeOverlay fade;
	private VideoTexture videoTexture;
	private boolean finished = false;
	private boolean paused = false;
	private Activity activity;
	private NavigationInput input;
	private EffectChain overlay;

	public AdPlayback(Activity activity, NavigationInput input) throws VASTException {
		if (!BrivalixSDK.Ads.GetIsAdReady()) {
			throw new VASTException("Trying to create ad unit when ad is not ready", null);
		}
		this.activity = activity;
		// The request is captured now, so AdComponent clearing Preload later does not affect this
		// instance.
		preloadRequest = BrivalixSDK.Ads.Preload;
		this.input = input;
	}

	private void clearFrame() {
		GLES30.glClearColor(0, 0, 0, 1);
		GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
	}

	public void start() {

		ShaderProgram.setContext(activity);

		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		fade = new FadeOverlay(1.0f);
		fade.fadeIn(2.0f, null);
		videoTexture = new VideoTexture(preloadRequest.loader.getMediaPlayer());
		preloadRequest.loader.setCompletionListener(this);

		scene = preloadRequest.scene.build();
		scene.input = input;
		scene.clearColor = new Color(0f, 0f, 0f, 1f);

		scene.addNode(preloadRequest.loader);

		overlay = new EffectChain(videoTexture);

		SkipButtonOverlay skipButton = new SkipButtonOverlay(this, preloadRequest.loader, scene);
		overlay.addPass(skipButton);

		for (SceneNode n : (List<SceneNode>) BrivalixSDK.GetVRPlatform().getDevices()) {
			scene.addNode(n);
		}
		scene.flushPending();

		// Every material gets the video as its secondary texture, and the exact-class checks leave
		// subclasses of FlipPass or MeshPicker alone. For 360 video the FlipPass is replaced by a
		// ViewRayPass on the same mesh, and otherwise it is flipped for stereo video. Both draw
		// the overlay chain.
		for (SceneNode node : (LinkedList<SceneNode>) scene.nodes) {
			Material mat = node.material;
			if (mat != null) {
				mat.secondaryTexture = videoTexture;
				if (mat.getClass() == FlipPass.class) {
					if (preloadRequest.loader.is360()) {
						// replace with view ray pass
						ViewRayPass p = new ViewRayPass();
						p.mesh = mat.mesh;
                        p.setProgram(ShaderProgram.createFromPaths("360VideoWindow", "360VideoWindow"));
						p.texture = overlay;
						p.secondaryTexture = videoTexture;
						node.setMaterial(p);
					} else {
						FlipPass p = (FlipPass)mat;
						p.setFlipped(preloadRequest.loader.isStereo());
						p.texture = overlay;
					}
				} 
			}
			if (node.getClass() == MeshPicker.class) {
				MeshPicker picker = (MeshPicker)node;
				picker.target = overlay;
			}
		}

		// Playback starts only after the scene and materials are wired to the video texture.
		preloadRequest.loader.start();
	}

	public void draw(float[] viewMatrix, float[] projectionMatrix, boolean leftEye, boolean flip) {
		// Once finished, the fade and GL resources have been released, so the frame is only
		// cleared to black.
		if (!finished) {
			// Eye index 0 for the left eye and 1 otherwise.
			scene.render(viewMatrix, projectionMatrix, leftEye ? 0 : 1, flip);
			if (fade != null) {
				fade.draw();
			}
		} else {
			clearFrame();
		}
	}

	public void update() {
		if (!finished) {
			scene.update();
			fade.update(scene.getDeltaTime());
			// finished is checked again because onComplete, which sets it and releases the
			// overlay, can run as the fade's callback during the steps above.
			if (!finished) overlay.render();
		}
	}
	
	public void updateVideoFrame() {
		videoTexture.updateFrame();
	}

	/**
	 * paused records that this object paused the player, so resume restarts only a player paused
	 * here.
	 */
	public void pause() {
		if (!finished) {
			paused = true;
			preloadRequest.loader.getMediaPlayer().pause();
		}
	}

	public void resume() {
		if (!finished) {
			if (paused) {
				paused = false;
				preloadRequest.loader.getMediaPlayer().start();
			}
		}
	}

	/**
	 * Ends playback early through the same fade-out used when the video completes.
	 */
	public void requestCompletionCallback() {
		fade.fadeOut(2.0f, this);
	}

	@Override
	public void onComplete() {
		// Resources are released before AdComponent is notified, and overridePendingTransition(0,
		// 0) suppresses the activity's closing animation.
		finished = true;
		fade = null;
		preloadRequest.loader.stop();
		videoTexture.release();
		MeshFactory.clearCache();
		HoverTarget.releaseShared();
		overlay.release();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		BrivalixSDK.Ads.OnAdFinished();

		activity.finish();
		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		fade.fadeOut(2.0f, this);
	}

}
