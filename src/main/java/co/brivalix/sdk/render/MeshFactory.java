/*
 * Builds textured quads in the XY plane at z = 0, with UVs running from (0,0) to (1,1) and two
 * counter-clockwise triangles. getFullscreenQuad builds the -1..1 quad on first use and caches it.
 * clearCache only drops the reference without freeing GL objects, so the next call builds a fresh
 * mesh.
 */
package co.brivalix.sdk.render;

public class MeshFactory 
{
	private static Mesh cachedQuad = null;
	
	public static Mesh getFullscreenQuad()
	{
		if (cachedQuad != null)
		{
			return cachedQuad;
		}
		
		float[] vertices = 
		{
			-1, -1, 0,
			1, -1 ,0,
			1, 1, 0,
			-1, 1, 0
		};

		float[] uvs = 
		{
			0, 0,
			1, 0,
			1, 1,
			0, 1 
		};

		int[] indices = 
		{
			0, 1, 2,
			0, 2, 3
		};
		
		cachedQuad = new Mesh(vertices, uvs, null, indices);
		return cachedQuad;
	}
	
	public static Mesh createCenteredQuad(float width, float height)
	{
		float halfWidth = 0.5F * width;
		float halfHeight = 0.5F * height;
		float[] vertices = 
		{
				-halfWidth, -halfHeight, 0,
				halfWidth, -halfHeight, 0,
				halfWidth, halfHeight, 0,
				-halfWidth, halfHeight, 0
		};

		float[] uvs = 
			{
				0, 0,
				1, 0,
				1, 1,
				0, 1 
			};

		int[] indices = 
			{
				0, 1, 2,
				0, 2, 3
			};
			
		return new Mesh(vertices, uvs, null, indices);
		
	}
	
	public static Mesh createRectQuad(float left, float top, float right, float bottom)
	{
		// Bottom edge vertices take UV v = 0 and top edge vertices v = 1.
		float[] vertices = 
			{
				left, bottom, 0,
				right, bottom ,0,
				right, top, 0,
				left, top, 0
			};

			float[] uvs = 
			{
				0, 0,
				1, 0,
				1, 1,
				0, 1 
			};

			int[] indices = 
			{
				0, 1, 2,
				0, 2, 3
			};
			
			return new Mesh(vertices, uvs, null, indices);
		
	}
	
	public static void clearCache()
	{
		cachedQuad = null;
	}
}
