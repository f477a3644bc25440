/*
 * Holds a shader, textures and uniform passes. draw sets the MVP on the program, binds textures[t]
 * to texture unit t in order, then applies every pass; drawPasses applies only the passes.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

import math.Color;
import math.Matrix4;
import co.brivalix.sdk.uniform.Uniform;

public class RenderBatch 
{
	public int mainTexture;
	public ShaderProgram program;
	public int[] textures;
	public Uniform[] passes;
	public int vertexArrays[];
	public String name;

	public Color tint;

	
	public RenderBatch()
	{
		
	}
	public void drawPasses()
	{
		for(Uniform uniform : passes)
		{
			uniform.apply();
		}
	}
	
	public void draw(Matrix4 mvpMatrix)
	{
		program.setMvp(mvpMatrix.values);
		
		for(int t = 0; t < textures.length; t++)
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + t);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[t]);
		}
		for(Uniform uniform : passes)
		{
			uniform.apply();
		}
	}
}
