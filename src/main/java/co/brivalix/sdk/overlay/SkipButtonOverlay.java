/*
 * A skip button built on the hover-to-fill bar. It stays hidden until the player reports it can be
 * skipped, then fades in. When the bar finishes, it fires the skip on the player, asks the
 * playback callback for completion, and fades back out. It registers itself as the bar's listener,
 * so the bar's finish path ends in onFinished.
 */
package co.brivalix.sdk.overlay;

import math.Color;
import math.Vector2;
import co.brivalix.ads.AdPlayback;
import co.brivalix.ads.VideoAdPlayer;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render2.ScreenRect;

public class SkipButtonOverlay extends BarOverlay implements Tickable {
	private boolean growing = true;
	private boolean shrinking = false;
	private boolean closed = false;

	private VideoAdPlayer player;

	private AdPlayback callback;

	public SkipButtonOverlay(AdPlayback callback, VideoAdPlayer player, Scene renderScene) {
		super(renderScene);
		this.callback = callback;
		this.player = player;
		
		bounds = new ScreenRect(32, 384, 96, 96);
		texture = Texture.fromAsset(BrivalixSDK.GetAdContext(), "SkipButton.png");

		visible = false;

		idleColor = new Color(0.6f, 0.6f, 0.6f, 0.8f);
		activeColor = new Color(1, 1, 1, 1);
		progressColor = new Color(1, 0.69f, 0.39f, 1);
		// Starting transparent with growing set makes the button fade in once skipping is allowed.
		alpha = 0;
		
		listener = this;
	}

	@Override
	public void update(float delta, Vector2 loc) {
		if(player.canSkip()) {
			super.update(delta, loc);
	
			visible = true;
	
			if(growing) {
				// Alpha changes by delta per update, so a full fade takes a delta total of 1; the
				// clamp stops the fade at the limit.
				alpha += delta;
				if(alpha > 1) { alpha = 1; growing = false; }
			}
	
			if(shrinking) {
				alpha -= delta;
				if(alpha < 0) { alpha = 0; shrinking = false; }
			}
		}
	}

	@Override
	public void onFinished() {
		// Hover exit clears the bar's finished flag, so the bar can finish again; closed limits
		// the skip and completion request to one call.
		if(closed == false) {
			closed = true;
			
			growing = false;
			shrinking = true;
	
			player.fireSkip();
			callback.requestCompletionCallback();
		}
	}
}
