package co.brivalix.sdk.render2;

import android.opengl.GLES20;

import math.Vector2;

/**
 * A rectangle on the overlay target in overlay pixels: offset is its corner nearest the origin,
 * scale its size. The origin is the overlay's first row, which the screen shows at its top.
 */
public class ScreenRect
{
	public float offsetX;
	public float offsetY;
	public float scaleX;
	public float scaleY;

	public ScreenRect(float x, float y, float w, float h)
	{
		offsetX = x;
		offsetY = y;
		scaleX = w;
		scaleY = h;
	}

	public boolean contains(Vector2 p)
	{
		// Edges are inclusive on all four sides.
		return p.x >= offsetX && p.x <= offsetX + scaleX && p.y >= offsetY && p.y <= offsetY + scaleY;
	}

	/**
	 * Sets u_xyPos_zw_Scale so the unit quad (0 to 1 on both axes) covers this rectangle in the
	 * overlay's clip space.
	 */
	public void apply(int uniformLocation)
	{
		// The rectangle (256, 128, 512, 256) gives (-0.5, -0.5, 1, 1): a quad centred in the
		// overlay, half its width and height.
		GLES20.glUniform4f(uniformLocation,
				offsetX / EffectChain.WIDTH * 2 - 1,
				offsetY / EffectChain.HEIGHT * 2 - 1,
				scaleX / EffectChain.WIDTH * 2,
				scaleY / EffectChain.HEIGHT * 2);
	}
}
