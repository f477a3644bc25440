package math;

import android.opengl.Matrix;

/**
 * A 4x4 matrix stored column-major in values, the layout glUniformMatrix4fv takes without
 * transposing: values[col * 4 + row].
 */
public class Matrix4
{
	public float[] values;

	/**
	 * The identity matrix.
	 */
	public Matrix4()
	{
		values = new float[16];
		// The diagonal indices 0, 5, 10 and 15 are the same in row-major and column-major order.
		values[0] = values[5] = values[10] = values[15] = 1;
	}

	/**
	 * Wraps the given 16 column-major values (the array is kept, not copied).
	 */
	public Matrix4(float[] values)
	{
		this.values = values;
	}

	/**
	 * Returns a new matrix a·b, so b is applied to a vector first, then a.
	 */
	public static Matrix4 multiply(Matrix4 a, Matrix4 b)
	{
		float[] r = new float[16];
		// The result goes into a fresh array, because multiplyMM's result is undefined when it
		// overlaps an input.
		Matrix.multiplyMM(r, 0, a.values, 0, b.values, 0);
		return new Matrix4(r);
	}

	/**
	 * A view matrix at eye looking toward target, with up giving the upward direction (right-handed,
	 * looking down -Z in view space).
	 */
	public static Matrix4 lookAt(Vector3 eye, Vector3 target, Vector3 up)
	{
		float[] m = new float[16];
		Matrix.setLookAtM(m, 0, eye.x, eye.y, eye.z, target.x, target.y, target.z, up.x, up.y, up.z);
		return new Matrix4(m);
	}

	/**
	 * The transform that rotates by q and then translates by v.
	 */
	public static Matrix4 fromRotationTranslation(Quaternion q, Vector3 v)
	{
		// The doubled components fold the formula's factor of 2 in. If q is not unit length, the
		// result also scales and shears.
		float x2 = q.x + q.x, y2 = q.y + q.y, z2 = q.z + q.z;
		float xx = q.x * x2, xy = q.x * y2, xz = q.x * z2;
		float yy = q.y * y2, yz = q.y * z2, zz = q.z * z2;
		float wx = q.w * x2, wy = q.w * y2, wz = q.w * z2;

		// Entries 3, 7 and 11 stay 0 from the fresh array, which keeps the bottom row at 0 0 0 1.
		float[] m = new float[16];
		m[0] = 1 - (yy + zz);
		m[1] = xy + wz;
		m[2] = xz - wy;
		m[4] = xy - wz;
		m[5] = 1 - (xx + zz);
		m[6] = yz + wx;
		m[8] = xz + wy;
		m[9] = yz - wx;
		m[10] = 1 - (xx + yy);
		// The translation goes in the last column, indices 12 to 14 in column-major order.
		m[12] = v.x;
		m[13] = v.y;
		m[14] = v.z;
		m[15] = 1;
		return new Matrix4(m);
	}

	/**
	 * Transposes this matrix in place (rows become columns) and returns it.
	 */
	public Matrix4 transpose()
	{
		// Transposing through a temporary avoids overwriting entries before they are read. Copying
		// back keeps the same array for anyone sharing it.
		float[] t = new float[16];
		Matrix.transposeM(t, 0, values, 0);
		System.arraycopy(t, 0, values, 0, 16);
		return this;
	}

	/**
	 * Returns a new matrix that is the inverse of this one; a singular matrix gives all zeros.
	 */
	public Matrix4 inverse()
	{
		float[] inv = new float[16];
		// On a singular matrix, inv is left as allocated.
		Matrix.invertM(inv, 0, values, 0);
		return new Matrix4(inv);
	}
}
