/*
 * Draws a mesh with a shader program. draw either hands the MVP to customPass, or sets the MVP,
 * binds texture and secondaryTexture to units 0 and 1, sets the tint uniform and calls onDraw; in
 * both cases it then draws the mesh. setProgram must run first, since draw does nothing without a
 * program.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

import math.Color;
import math.Matrix4;

public class Material
{
	public Mesh mesh;
	public RenderBatch customPass;
	
	/**
	 * Texture bound to unit 0 while drawing the mesh
	 */
	public Texture texture;
	/**
	 * Colour passed to the shader's u_tex_os uniform
	 */
	public Color tint;
	/**
	 * Secondary texture, bound to unit 1
	 */
	public Texture secondaryTexture;
	/* The node that the material is attached to */
	protected SceneNode node;

	protected ShaderProgram program;
	private int offsetUniform;
	private int textureUniform, texture1Uniform;

	protected void cacheUniforms() 
	{
		textureUniform = program.getUniformLocation("u_tex");
		texture1Uniform = program.getUniformLocation("u_tex1");
		offsetUniform = program.getUniformLocation("u_tex_os");
	}

	public void draw (Matrix4 mvp) 
	{
		if (mesh == null || program == null) 
			return;

		if (customPass != null) 
		{
			customPass.draw(mvp);
		
		} else {
			// setMvp also makes the program current, so the uniform calls below go to this
			// program.
			program.setMvp(mvp.values);
			
			if (texture != null) {
				texture.bind(0);
				GLES20.glUniform1i(textureUniform, 0);
			}

			if (secondaryTexture != null) {
				secondaryTexture.bind(1);
				GLES20.glUniform1i(texture1Uniform, 1);
			}

			if (tint != null)
				GLES20.glUniform4f(offsetUniform, tint.r, tint.g, tint.b, tint.a);

			onDraw();
		}

		mesh.draw();
	}

	public void setNode(SceneNode node) 
	{
		this.node = node;
	}

	/**
	 * Hook for subclasses to set extra uniforms just before the mesh is drawn.
	 */
	protected void onDraw() {}

	public void setProgram(ShaderProgram program)
	{
		this.program = program;
		cacheUniforms();
	}

	
}
