package co.brivalix.sdk.render;

import math.Matrix4;

/**
 * Global camera matrices for the frame currently being drawn.
 */
public class MatrixState 
{
	public static int frameCount;
	
	public static math.Matrix4 projection = new math.Matrix4();
	public static math.Matrix4 view = new math.Matrix4();
	public static math.Matrix4 viewProjection = new Matrix4();
	
	public static Matrix4 tmpMatrixA;
	public static Matrix4 tmpMatrixB;
	
	
	public static void setMatrices (Matrix4 proj, Matrix4 vw)
	{
		projection = proj;
		view = vw;
		// The argument order is (view, projection), which follows how Matrix4.multiply composes
		// the two.
		viewProjection = Matrix4.multiply(vw, proj);
	}
}
