package math;

/**
 * A 2D point or direction, e.g. a location in overlay pixels.
 */
public class Vector2
{
	public float x;
	public float y;

	/**
	 * Both coordinates must be given; there is no default constructor.
	 */
	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
