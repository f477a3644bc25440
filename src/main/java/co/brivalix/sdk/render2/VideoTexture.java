package co.brivalix.sdk.render2;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.MeshFactory;
import co.brivalix.sdk.render.RenderState;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.Texture;

/**
 * The video as a 2D texture: the player renders into a SurfaceTexture on an external (OES)
 * texture, and updateFrame copies each new frame with the copy_video shader into the 2D texture
 * that bind() binds. Row 0 of the copy is the top of the video.
 */
public class VideoTexture extends Texture implements SurfaceTexture.OnFrameAvailableListener
{
	private int externalTexture;
	private int framebuffer;
	private int width;
	private int height;
	private SurfaceTexture surfaceTexture;
	private Surface surface;
	private ShaderProgram copyProgram;
	private int texMatrixUniform;
	private int texUniform;
	private Mesh quad;
	private float[] texMatrix = new float[16];
	/**
	 * Written on the decoder thread and read on the GL thread, and only ever touched under this
	 * object's lock.
	 */
	private boolean frameAvailable = false;

	/**
	 * Needs a current GL context and a prepared player, whose video size sets the texture's size.
	 */
	public VideoTexture(MediaPlayer player)
	{
		// The size is read once; a later change of video size does not resize the texture.
		width = player.getVideoWidth();
		height = player.getVideoHeight();

		// SurfaceTexture can only stream into an external OES texture.
		externalTexture = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
		textureId = createTargetTexture(width, height);
		framebuffer = createFramebuffer(textureId);

		copyProgram = ShaderProgram.createFromPath("copy_video");
		texMatrixUniform = copyProgram.getUniformLocation("texM");
		texUniform = copyProgram.getUniformLocation("u_tex");
		quad = MeshFactory.getFullscreenQuad();

		// The SurfaceTexture attaches to the GL context current here, so updateTexImage must run
		// on that context's thread.
		surfaceTexture = new SurfaceTexture(externalTexture);
		surfaceTexture.setOnFrameAvailableListener(this);
		surface = new Surface(surfaceTexture);
		// From here the player decodes into the external texture, and every frame raises
		// onFrameAvailable.
		player.setSurface(surface);
	}

	/**
	 * Called by the decoder on its own thread.
	 */
	@Override
	public synchronized void onFrameAvailable(SurfaceTexture texture)
	{
		frameAvailable = true;
	}

	/**
	 * On the GL thread: latches the newest frame, if one arrived, and copies it into the 2D
	 * texture. The framebuffer and viewport bound on entry are bound again on return.
	 */
	public void updateFrame()
	{
		// The flag is cleared before latching, so a frame that arrives during the copy sets it
		// again and is copied on the next call. Several frames between calls cause only one copy.
		synchronized (this)
		{
			if (!frameAvailable)
			{
				return;
			}
			frameAvailable = false;
		}
		// Latches the newest frame the decoder has produced.
		surfaceTexture.updateTexImage();
		// The transform can change from frame to frame, so it is read again after every latch.
		surfaceTexture.getTransformMatrix(texMatrix);

		// Callers draw into their own framebuffer and viewport right after this, so both are saved
		// here and restored below.
		int[] previousFramebuffer = new int[1];
		int[] previousViewport = new int[4];
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer, 0);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
		GLES20.glViewport(0, 0, width, height);
		// The copy replaces every pixel, so blending and depth are off; the cached state is dropped.
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		// Makes the next RenderState bind apply everything again instead of trusting its cache.
		RenderState.invalidate();

		copyProgram.use();
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTexture);
		GLES20.glUniform1i(texUniform, 0);
		GLES20.glUniformMatrix4fv(texMatrixUniform, 1, false, texMatrix, 0);
		quad.draw();
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer[0]);
		GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
	}

	/**
	 * Needs the GL context that created the textures; the player must no longer render into the
	 * surface.
	 */
	public void release()
	{
		// The Surface is released before the SurfaceTexture it wraps.
		surface.release();
		surfaceTexture.release();
		GLES20.glDeleteFramebuffers(1, new int[] {framebuffer}, 0);
		GLES20.glDeleteTextures(2, new int[] {textureId, externalTexture}, 0);
	}

	/**
	 * A new texture of the given target with linear filtering and clamped edges, left unbound.
	 */
	static int createTexture(int target)
	{
		int[] handle = new int[1];
		GLES20.glGenTextures(1, handle, 0);
		GLES20.glBindTexture(target, handle[0]);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Unbinds so the creation leaves no binding behind for the caller.
		GLES20.glBindTexture(target, 0);
		return handle[0];
	}

	/**
	 * A new RGBA 2D texture of the given size with no content, to draw into, left unbound.
	 */
	static int createTargetTexture(int width, int height)
	{
		int texture = createTexture(GLES20.GL_TEXTURE_2D);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		// A null pointer allocates width x height RGBA storage with undefined contents until
		// something is drawn into it.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		return texture;
	}

	/**
	 * A new framebuffer that draws into the 2D texture, left unbound.
	 */
	static int createFramebuffer(int texture)
	{
		int[] handle = new int[1];
		GLES20.glGenFramebuffers(1, handle, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, handle[0]);
		// Only a colour attachment: drawing into this target has no depth buffer to test against.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		return handle[0];
	}
}
