package math;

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
		float[] m = a.values;
		float[] n = b.values;
		float[] r = new float[16];
		for (int col = 0; col < 4; col++)
		{
			for (int row = 0; row < 4; row++)
			{
				r[col * 4 + row] = m[row] * n[col * 4]
						+ m[4 + row] * n[col * 4 + 1]
						+ m[8 + row] * n[col * 4 + 2]
						+ m[12 + row] * n[col * 4 + 3];
			}
		}
		return new Matrix4(r);
	}

	/**
	 * A view matrix at eye looking toward target, with up giving the upward direction (right-handed,
	 * looking down -Z in view space).
	 */
	public static Matrix4 lookAt(Vector3 eye, Vector3 target, Vector3 up)
	{
		float fx = target.x - eye.x;
		float fy = target.y - eye.y;
		float fz = target.z - eye.z;
		float len = (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
		fx /= len;
		fy /= len;
		fz /= len;

		// s = f x up
		float sx = fy * up.z - fz * up.y;
		float sy = fz * up.x - fx * up.z;
		float sz = fx * up.y - fy * up.x;
		len = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
		sx /= len;
		sy /= len;
		sz /= len;

		// u = s x f
		float ux = sy * fz - sz * fy;
		float uy = sz * fx - sx * fz;
		float uz = sx * fy - sy * fx;

		float[] m = new float[16];
		m[0] = sx;
		m[1] = ux;
		m[2] = -fx;
		m[4] = sy;
		m[5] = uy;
		m[6] = -fy;
		m[8] = sz;
		m[9] = uz;
		m[10] = -fz;
		m[12] = -(sx * eye.x + sy * eye.y + sz * eye.z);
		m[13] = -(ux * eye.x + uy * eye.y + uz * eye.z);
		m[14] = fx * eye.x + fy * eye.y + fz * eye.z;
		m[15] = 1;
		return new Matrix4(m);
	}

	/**
	 * The transform that rotates by q and then translates by v.
	 */
	public static Matrix4 fromRotationTranslation(Quaternion q, Vector3 v)
	{
		float x2 = q.x + q.x, y2 = q.y + q.y, z2 = q.z + q.z;
		float xx = q.x * x2, xy = q.x * y2, xz = q.x * z2;
		float yy = q.y * y2, yz = q.y * z2, zz = q.z * z2;
		float wx = q.w * x2, wy = q.w * y2, wz = q.w * z2;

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
		float[] m = values;
		for (int col = 0; col < 4; col++)
		{
			for (int row = col + 1; row < 4; row++)
			{
				float t = m[col * 4 + row];
				m[col * 4 + row] = m[row * 4 + col];
				m[row * 4 + col] = t;
			}
		}
		return this;
	}

	/**
	 * Returns a new matrix that is the inverse of this one (cofactors over the determinant); a
	 * singular matrix gives non-finite values.
	 */
	public Matrix4 inverse()
	{
		float[] m = values;
		float[] inv = new float[16];

		inv[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15]
				+ m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
		inv[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15]
				- m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
		inv[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15]
				+ m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
		inv[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14]
				- m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
		inv[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15]
				- m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
		inv[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15]
				+ m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
		inv[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15]
				- m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
		inv[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14]
				+ m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
		inv[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15]
				+ m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
		inv[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15]
				- m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
		inv[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15]
				+ m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
		inv[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14]
				- m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
		inv[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11]
				- m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
		inv[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11]
				+ m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
		inv[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11]
				- m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
		inv[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10]
				+ m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];

		float det = m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
		for (int i = 0; i < 16; i++)
		{
			inv[i] /= det;
		}
		return new Matrix4(inv);
	}
}
