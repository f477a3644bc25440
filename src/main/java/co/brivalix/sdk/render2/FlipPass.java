package co.brivalix.sdk.render2;

import android.opengl.GLES20;

import co.brivalix.sdk.render.Material;
import co.brivalix.sdk.render.MatrixState;

/**
 * The flat screen's material (TheaterScreen): sets u_scale_offset so the screen shows the whole
 * video frame, or for a stereo (top/bottom) video the half of the current eye: the top half for
 * eye 0, the bottom half for eye 1 (MatrixState.eye).
 */
public class FlipPass extends Material
{
	private boolean flipped = false;
	private int scaleOffsetUniform;

	public void setFlipped(boolean flipped)
	{
		this.flipped = flipped;
	}

	@Override
	protected void cacheUniforms()
	{
		super.cacheUniforms();
		scaleOffsetUniform = program.getUniformLocation("u_scale_offset");
	}

	@Override
	protected void onDraw()
	{
		if (flipped)
		{
			// For eye 0 this is (1, 0.5, 0, 0) and for eye 1 it is (1, 0.5, 0, 0.5).
			GLES20.glUniform4f(scaleOffsetUniform, 1, 0.5f, 0, 0.5f * MatrixState.eye);
		}
		else
		{
			// (1, 1, 0, 0) leaves the whole frame unchanged for both eyes.
			GLES20.glUniform4f(scaleOffsetUniform, 1, 1, 0, 0);
		}
	}
}
