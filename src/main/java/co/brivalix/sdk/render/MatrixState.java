/*
 * Global camera matrices. setMatrices stores the given view and projection by reference and
 * recomputes viewProjection as projection times view.
 */
package co.brivalix.sdk.render;

import math.Matrix4;

public class MatrixState 
{
	public static int eye;
	
	public static Matrix4 projection = new Matrix4();
	public static Matrix4 view = new Matrix4();
	public static Matrix4 viewProjection = new Matrix4();
	
	public static Matrix4 tmpMatrixA;
	public static Matrix4 tmpMatrixB;
	
	
	public static void setMatrices (Matrix4 view, Matrix4 projection)
	{
		MatrixState.projection = projection;
		MatrixState.view = view;
		viewProjection = Matrix4.multiply(projection, view);
	}
}
