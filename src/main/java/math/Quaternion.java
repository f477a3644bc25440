package math;

/**
 * A rotation as a unit quaternion (x, y, z vector part, w scalar part); the default is no rotation.
 */
public class Quaternion
{
	public float x;
	public float y;
	public float z;
	public float w;

	public Quaternion()
	{
		// A zero vector part with w = 1 has length 1, as rotation formulas expect.
		this(0, 0, 0, 1);
	}

	public Quaternion(float x, float y, float z, float w)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}
}
