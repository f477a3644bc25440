package co.brivalix.sdk.render2;

import android.opengl.Matrix;

import math.Matrix4;
import math.Vector2;
import math.Vector3;
import co.brivalix.sdk.render.MatrixState;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.SceneNode;

/**
 * The screen node: each update casts the gaze (the centre of the last eye drawn) at its mesh and
 * gives the target the hit point in overlay pixels, or null when the gaze misses the screen.
 */
public class MeshPicker extends SceneNode
{
	public EffectChain target;

	private Vector3[] positions;
	private Vector2[] uvs;
	private int[] indices;

	@Override
	public void update(float dt)
	{
		if (target == null)
		{
			return;
		}
		// Read once from the material's mesh on the first update and kept from then on.
		if (positions == null)
		{
			Mesh mesh = material.mesh;
			positions = mesh.getPositions();
			uvs = mesh.getUvs();
			indices = mesh.getIndices();
		}

		// The gaze ray in the mesh's own space: the view centre on the near and far planes,
		// unprojected through the inverse of the last eye's model-view-projection.
		Matrix4 inverseMvp = Matrix4.multiply(MatrixState.viewProjection, transform).inverse();
		// Clip-space z of -1 and 1 are the near and far planes.
		float[] near = unproject(inverseMvp, -1);
		float[] far = unproject(inverseMvp, 1);
		float[] dir = {far[0] - near[0], far[1] - near[1], far[2] - near[2]};

		float bestT = Float.MAX_VALUE;
		Vector2 hit = null;
		// Indices are read as triples; a trailing one or two that do not fill a triple are
		// skipped.
		for (int i = 0; i + 2 < indices.length; i += 3)
		{
			Vector3 a = positions[indices[i]];
			Vector3 b = positions[indices[i + 1]];
			Vector3 c = positions[indices[i + 2]];

			// Moller-Trumbore: solve near + t*dir = a + u*(b-a) + v*(c-a).
			float e1x = b.x - a.x, e1y = b.y - a.y, e1z = b.z - a.z;
			float e2x = c.x - a.x, e2y = c.y - a.y, e2z = c.z - a.z;
			float px = dir[1] * e2z - dir[2] * e2y;
			float py = dir[2] * e2x - dir[0] * e2z;
			float pz = dir[0] * e2y - dir[1] * e2x;
			float det = e1x * px + e1y * py + e1z * pz;
			// A determinant near zero means the ray runs parallel to the triangle's plane.
			if (Math.abs(det) < 1e-12f)
			{
				continue;
			}
			float inv = 1 / det;
			float sx = near[0] - a.x, sy = near[1] - a.y, sz = near[2] - a.z;
			float u = (sx * px + sy * py + sz * pz) * inv;
			if (u < 0 || u > 1)
			{
				continue;
			}
			float qx = sy * e1z - sz * e1y;
			float qy = sz * e1x - sx * e1z;
			float qz = sx * e1y - sy * e1x;
			float v = (dir[0] * qx + dir[1] * qy + dir[2] * qz) * inv;
			if (v < 0 || u + v > 1)
			{
				continue;
			}
			float t = (e2x * qx + e2y * qy + e2z * qz) * inv;
			// t is in units of dir: 0 at the near plane and 1 at the far. A hit behind the near
			// plane is dropped, and otherwise the nearest hit so far is kept.
			if (t < 0 || t >= bestT)
			{
				continue;
			}
			bestT = t;

			// The screen samples the overlay at (uv.x, 1 - uv.y), and overlay row 0 is its first row.
			Vector2 ta = uvs[indices[i]];
			Vector2 tb = uvs[indices[i + 1]];
			Vector2 tc = uvs[indices[i + 2]];
			// These are barycentric weights: u = v = 0 gives exactly ta.
			float w = 1 - u - v;
			float uvX = w * ta.x + u * tb.x + v * tc.x;
			float uvY = w * ta.y + u * tb.y + v * tc.y;
			// A uv of (0.5, 0.25) lands at overlay pixel (512, 384).
			hit = new Vector2(uvX * EffectChain.WIDTH, (1 - uvY) * EffectChain.HEIGHT);
		}

		// null when no triangle was hit.
		target.setGazeLocation(hit);
	}

	/**
	 * The point at the view centre with clip-space depth z, through the inverse matrix.
	 */
	private static float[] unproject(Matrix4 inverse, float z)
	{
		float[] p = new float[4];
		Matrix.multiplyMV(p, 0, inverse.values, 0, new float[] {0, 0, z, 1}, 0);
		return new float[] {p[0] / p[3], p[1] / p[3], p[2] / p[3]};
	}
}
