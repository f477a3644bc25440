package co.brivalix.sdk.render2;

import android.opengl.GLES20;

import math.Vector2;
import co.brivalix.sdk.render.RenderState;
import co.brivalix.sdk.render.RenderStates;
import co.brivalix.sdk.render.Texture;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay target: a texture with its own framebuffer that the passes (skip button,
 * crosshair) are drawn into each frame, and that the screen blends over the video. Each pass is
 * handed the gaze location in overlay pixels before it draws.
 */
public class EffectChain extends Texture
{
	/**
	 * Every pixel coordinate on the overlay, in ScreenRect and MeshPicker, is in this 1024 x 512
	 * space.
	 */
	public static final int WIDTH = 1024;
	public static final int HEIGHT = 512;

	private List passes = new ArrayList();
	private int framebuffer;
	private Vector2 gazeLocation;

	/**
	 * Needs a current GL context. The video is the one that the overlay is blended over on the
	 * screen.
	 */
	public EffectChain(VideoTexture video)
	{
		textureId = VideoTexture.createTargetTexture(WIDTH, HEIGHT);
		framebuffer = VideoTexture.createFramebuffer(textureId);
	}

	public void addPass(HoverTarget pass)
	{
		passes.add(pass);
	}

	/**
	 * Where the gaze meets the screen, in overlay pixels, or null when it misses the screen.
	 */
	public void setGazeLocation(Vector2 loc)
	{
		gazeLocation = loc;
	}

	/**
	 * Leaves the overlay framebuffer bound and the viewport at the overlay size; the caller binds
	 * its own framebuffer and viewport again before drawing the eyes.
	 */
	public void render()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
		GLES20.glViewport(0, 0, WIDTH, HEIGHT);
		// Cleared fully transparent, so wherever no pass draws, the video shows through.
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Other code may have changed GL state directly since the last bind.
		RenderState.invalidate();
		RenderStates.getOverlayState().bind();

		// Passes are tracked and drawn in the order they were added.
		for (Object o : passes)
		{
			HoverTarget pass = (HoverTarget) o;
			// Hidden passes are tracked too, so their update still runs and a hovered pass gets
			// onHoverExit once it is hidden.
			pass.track(pass.scene.getDeltaTime(), gazeLocation);
			if (pass.visible)
			{
				pass.render();
			}
		}
	}

	/**
	 * Needs the GL context that created the target.
	 */
	public void release()
	{
		// Deletes the framebuffer before the texture attached to it.
		GLES20.glDeleteFramebuffers(1, new int[] {framebuffer}, 0);
		GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
	}
}
