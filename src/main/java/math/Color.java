package math;

/**
 * An RGBA colour with components from 0 to 1, as GL uniforms take them.
 */
public class Color
{
	public float r;
	public float g;
	public float b;
	public float a;

	/**
	 * All components start at 0, which is transparent black.
	 */
	public Color() {}

	public Color(float r, float g, float b, float a)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
