package co.brivalix.sdk.render2;

import android.opengl.GLES20;
import android.opengl.Matrix;

import math.Matrix4;
import co.brivalix.sdk.render.Material;
import co.brivalix.sdk.render.MatrixState;

/**
 * The screen's material for a 360 video (360VideoWindow): sets u_inverseViewProjection and
 * u_camPos for the current eye, so each vertex gets its view direction into the sphere.
 */
public class ViewRayPass extends Material
{
	private int inverseViewProjectionUniform;
	private int camPosUniform;

	@Override
	protected void cacheUniforms()
	{
		super.cacheUniforms();
		inverseViewProjectionUniform = program.getUniformLocation("u_inverseViewProjection");
		camPosUniform = program.getUniformLocation("u_camPos");
	}

	@Override
	protected void onDraw()
	{
		// Recomputed on every draw, since viewProjection belongs to the eye being drawn.
		Matrix4 inverse = MatrixState.viewProjection.inverse();
		// GLES 2 requires transpose false, so values go in exactly as stored.
		GLES20.glUniformMatrix4fv(inverseViewProjectionUniform, 1, false, inverse.values, 0);

		// The eye projects to clip (0, 0, z, 0) under a perspective projection, so the inverse
		// maps direction (0, 0, 1, 0) back to the eye's position, up to the homogeneous scale.
		float[] eye = new float[4];
		Matrix.multiplyMV(eye, 0, inverse.values, 0, new float[] {0, 0, 1, 0}, 0);
		GLES20.glUniform3f(camPosUniform, eye[0] / eye[3], eye[1] / eye[3], eye[2] / eye[3]);
	}
}
