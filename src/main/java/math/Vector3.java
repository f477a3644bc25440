package math;

/**
 * A 3D point or direction.
 */
public class Vector3
{
	public float x;
	public float y;
	public float z;

	/**
	 * All coordinates start at 0, the origin.
	 */
	public Vector3() {}

	public Vector3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Returns a new vector a + b.
	 */
	public static Vector3 add(Vector3 a, Vector3 b)
	{
		// Neither input is changed.
		return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
	}
}
