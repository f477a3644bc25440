/*
 * Draws a semi-transparent white crosshair texture on a screen quad that follows a location. The
 * update call shows the quad centered on a non-null point and hides it when the point is null. The
 * render call sets texture, color and alpha uniforms for the videoOverlay shader and draws the
 * shared quad.
 */
package co.brivalix.sdk.overlay;

import android.opengl.GLES20;

import math.Color;
import math.Vector2;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render2.HoverTarget;
import co.brivalix.sdk.render2.ScreenRect;

public class CrosshairOverlay extends HoverTarget {
	private ShaderProgram shader;

	private int alphaLoc;
	private int colorLoc;
	private int posScaleLoc;
	private int texLoc;
	private Texture crosshairTexture;
	private Mesh quad;
	
	public Color color;
	public float alpha;
	
	public CrosshairOverlay(Scene renderScene) {
		super(renderScene);
		shader = ShaderProgram.createFromPath("videoOverlay");
		alphaLoc = shader.getUniformLocation("u_alpha");
		colorLoc = shader.getUniformLocation("u_color");
		posScaleLoc = shader.getUniformLocation("u_xyPos_zw_Scale");
		texLoc = shader.getUniformLocation("u_tex");

		quad = acquireSharedTarget();

		// The 32 by 32 rectangle starts at 512, 256 and is moved by the first update that gets a
		// location.
		bounds = new ScreenRect(512, 256, 32, 32);
		
		crosshairTexture = Texture.fromAsset(BrivalixSDK.GetAdContext(), "Crosshair.png");
		visible = false;
		
		// The color alpha of 0.8 and the separate alpha uniform of 1 are both passed to the
		// shader.
		color = new Color(1, 1, 1, 0.8f);
		alpha = 1;
	}

	@Override
	public void render() {
		shader.use();
		
		crosshairTexture.bind(0);
		GLES20.glUniform1i(texLoc, 0);
		GLES20.glUniform4f(colorLoc, color.r, color.g, color.b, color.a);
		GLES20.glUniform1f(alphaLoc, alpha);
		
		bounds.apply(posScaleLoc);
		quad.draw();
	}

	@Override
	public void update(float delta, Vector2 loc) {
		if(loc == null) {
			visible = false;
		} else {
			visible = true;
			// Offsets subtract half the size to center the quad; for example, a location x of 100
			// with scaleX 32 gives offsetX 84.
			bounds.offsetX = loc.x - bounds.scaleX / 2;
			bounds.offsetY = loc.y - bounds.scaleY / 2;
		}
	}
}
