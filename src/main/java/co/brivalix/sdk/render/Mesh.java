/*
 * Owns one indexed triangle mesh in GPU memory: a vertex buffer, an index buffer and a vertex
 * array object that records the attribute layout. One constructor parses a binary blob (a header,
 * then little-endian vertex and index bytes) and lays out attributes through the static layout
 * table. The other constructor interleaves float arrays itself. draw binds the VAO and issues one
 * glDrawElements call. The getters read back the CPU-side copies. Every GL call needs a current
 * GLES 3 context.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import math.Vector2;
import math.Vector3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Mesh
{
	private int vertexArray;
	private int vertexBuffer;
	private int indexBuffer;
	private int triangleCount;
	private Boolean shortIndices;
	private ByteBuffer vertexData;
	private ByteBuffer indexData;
	private MeshHeader header;
	private Boolean valid = false;
	public float radius;
	/**
	 * Ordered table of layouts, filled once by the static initializer; applyAttributes walks it in
	 * this order, so the order sets each attribute's byte offset.
	 */
	private static List attributeLayouts;
	
	/**
	 * Bit flags tested against the header's attributeFlags; each one marks an attribute present in
	 * the vertex data.
	 */
	private static final int	FLAG_POSITION =	0x001;
	private static final int   	FLAG_UV =		0x002;
	private static final int   	FLAG_NORMAL =	0x004;
	private static final int   	FLAG_TANGENT =	0x008;
	private static final int   	FLAG_COLOR =	0x010;
	private static final int   	FLAG_JOINTS =	0x020;
	private static final int   	FLAG_WEIGHTS =	0x040;
	private static final int   	FLAG_UV2	 =	0x080;
	
	static
	{
		initLayouts();
	}
	
	public Mesh()
	{
		
	}
	
	/**
	 * Parses a header, then the vertex bytes, then the index bytes, in that order from data.
	 */
	public Mesh(ByteBuffer data)
	{
		int stride;
		
		header = new MeshHeader(this, data);
		
		vertexData = readBuffer(data, header.vertexDataSize);
		vertexData.order(ByteOrder.LITTLE_ENDIAN);
		
		indexData = readBuffer(data, header.indexDataSize);
		indexData.order(ByteOrder.LITTLE_ENDIAN);
		
		triangleCount = header.triangleCount;
		
		// Index format 0 means 16-bit indices; any other value is drawn and read back as 32-bit.
		shortIndices = header.indexFormat == 0;
		
		// One scratch array serves both generators: slots 0 and 1 receive the two buffer names,
		// and slot 2 receives the vertex array name.
		int[] temp = new int[3];
		GLES20.glGenBuffers(2, temp, 0);
		vertexBuffer = temp[0];
		indexBuffer = temp[1];
		
		GLES30.glGenVertexArrays(1, temp, 2);
		vertexArray = temp[2];
		
		GLES30.glBindVertexArray(vertexArray);
		GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffer);
		
		// Bytes per vertex. For example, 640 bytes over 20 vertices gives 32 (position 12 + UV 8 +
		// normal 12). A vertexCount of zero throws ArithmeticException.
		stride = header.vertexDataSize / header.vertexCount;
		
		// Runs while the VAO and vertex buffer are bound, so the pointers it sets are recorded in
		// the VAO and refer to this buffer.
		applyAttributes(header.attributeFlags, stride);
		GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, header.vertexDataSize, vertexData, GLES30.GL_STATIC_DRAW);
		
		GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, header.indexDataSize, indexData, GLES30.GL_STATIC_DRAW);
		
		GLES30.glBindVertexArray(0);

		for (int j = 0; j < 3; j++)
		{
			GLES30.glDisableVertexAttribArray(j);
		}
		valid = true;
	}
	
	public Mesh (float[] vertices, float[] uvs, float[] normals, int[] indices)
	{
		IntBuffer ibIndices;
		FloatBuffer vb;
		int i = 0;
		int j = 0;
		int k = 0;
		int stride = 0;
		
		triangleCount = indices.length / 3;
		
		int numVertices = vertices.length / 3;
		
		if(vertices != null)
		{
			stride += 3;
		}
		if(uvs != null)
		{
			stride += 2;
		}
		if (normals != null)
		{
			stride += 3;
		}
		
		// Here stride counts floats, not bytes; the fullscreen quad (positions and UVs) gets 5
		// floats per vertex, so its 4 vertices need 20 floats.
		vb = FloatBuffer.allocate(stride * numVertices);
		
		int[] temp = new int[3];
		GLES20.glGenBuffers(2, temp, 0);
		vertexBuffer = temp[0];
		indexBuffer = temp[1];
		
		GLES30.glGenVertexArrays(1, temp, 2);
		vertexArray = temp[2];
		
		// open/bind our VAO
		GLES30.glBindVertexArray(vertexArray);
		
		// open/bind our vertex buffer.
		GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffer);
				
		// establish the vertex layout
		GLES30.glEnableVertexAttribArray(0);
		// GL strides and offsets are in bytes, hence 4 * stride; positions sit at byte 0 of each
		// vertex.
		GLES30.glVertexAttribPointer(0, 3, GLES30.GL_FLOAT, false, 4 * stride, 0);
		
		// interleave the vertex data
		i = 0;
		for (j = 0; j < numVertices; j++)
		{
			// Absolute puts leave the buffer position at 0, and glBufferData relies on this to
			// upload from the start.
			vb.put(i +0, vertices[((j * 3) +0)]);
			vb.put(i+1, vertices[((j * 3) +1)]);
			vb.put(i+2, vertices[((j * 3) +2)]);
			
			i += stride;
		}
		k = 3;
		
		if (uvs != null)
		{
			GLES30.glEnableVertexAttribArray(1);
			GLES30.glVertexAttribPointer(1, 2, GLES30.GL_FLOAT, false, 4 * stride, 12);
			
			// interleave the vertex data
			i = k;
			for (j = 0; j < numVertices; j++)
			{
				vb.put(i + 0, uvs[((j * 2) +0)]);
				vb.put(i+1, uvs[((j * 2) +1)]);
				i += stride;
			}
			k = 5;
		}
		
		else
		{
			GLES30.glDisableVertexAttribArray(1);
		}
		if (normals != null)
		{
			GLES30.glEnableVertexAttribArray(2);
			// k is the normals' offset in floats: 3 without UVs (byte 12), 5 with them (byte 20).
			GLES30.glVertexAttribPointer(2, 3, GLES30.GL_FLOAT, false, 4 * stride, 4 * k);

			i = k;
			
			for (j = 0; j < numVertices; j++)
			{
				vb.put(i + 0, normals[((j * 3) +0)]);
				vb.put(i+1, normals[((j * 3) +1)]);
				vb.put(i+2, normals[((j * 3) +2)]);
				
				i += stride;
			}
			k += 3;
		}
		else
		{
			GLES30.glDisableVertexAttribArray(2);
		}
		
		ibIndices = IntBuffer.wrap(indices);
		
		// Meshes built from float arrays always use 32-bit indices, matching the int array
		// uploaded below.
		shortIndices = false;
		
		// and copy our data into the buffers
		GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, numVertices * stride * 4, vb, GLES30.GL_STATIC_DRAW);
		
		GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, indices.length * 4, ibIndices, GLES30.GL_STATIC_DRAW);
		
		GLES30.glBindVertexArray(0);
		
		for (j = 0; j < 3; j++)
		{
			GLES30.glDisableVertexAttribArray(j);
		}
		valid = true;
	}
	
	/**
	 * Copies the next size bytes into a new heap buffer and advances the source position, so the
	 * next read starts after them; if fewer bytes remain, it throws BufferUnderflowException.
	 */
	private ByteBuffer readBuffer(ByteBuffer buffer, int size)
	{
		byte[] tmp = new byte[size];
		
		buffer.get(tmp, 0, size);
		return ByteBuffer.wrap(tmp);
	}
	
	
	private void applyAttributes(int flags, int stride)
    {
		int offset = 0;
        for (Iterator e = attributeLayouts.iterator(); e.hasNext();)
        {
            AttributeLayout layout = (AttributeLayout)e.next();
            offset = layout.apply(flags, stride, offset);
        }

    }
	
	private static void initLayouts()
	{
		attributeLayouts = new ArrayList();
		attributeLayouts.add(new AttributeLayout(FLAG_POSITION, 12, 3, 0, GLES30.GL_FLOAT));
        attributeLayouts.add(new AttributeLayout(FLAG_UV, 8, 2, 1, GLES30.GL_FLOAT));
        attributeLayouts.add(new AttributeLayout(FLAG_NORMAL, 12, 3, 2, GLES30.GL_FLOAT));
        attributeLayouts.add(new AttributeLayout(FLAG_TANGENT, 16, 4, 3, GLES30.GL_FLOAT));
        attributeLayouts.add(new AttributeLayout(FLAG_COLOR, 16, 4, 4, GLES30.GL_FLOAT));
        attributeLayouts.add(new AttributeLayout(FLAG_JOINTS, 4, 4, 5, GLES30.GL_BYTE));
        attributeLayouts.add(new AttributeLayout(FLAG_WEIGHTS, 4, 4, 6, GLES30.GL_BYTE));
        attributeLayouts.add(new AttributeLayout(FLAG_UV2, 8, 2, 7, GLES30.GL_FLOAT));
	}
	
	public void draw()
	{
		if (!valid)
		{
			Log.i("SdkVendor.renderer.mesh", "Trying to draw invalid mesh");
			return;
		}
		GLES30.glBindVertexArray(vertexArray);
		// The count is in indices, three per triangle, and the index type must match the format
		// the data was uploaded in.
		GLES30.glDrawElements(GLES30.GL_TRIANGLES, triangleCount * 3, 
				shortIndices ? GLES30.GL_UNSIGNED_SHORT : GLES30.GL_UNSIGNED_INT, 0);
		GLES30.glBindVertexArray(0);

	}
	
	public Vector3[] getPositions()
	{
		// Valid only for meshes built from a ByteBuffer, the one constructor that sets header and
		// vertexData; it reads the first three floats of each vertex as its position.
		Vector3[] result = new Vector3[header.vertexCount];
		int stride = header.vertexDataSize / header.vertexCount;
		for(int i = 0; i < header.vertexCount; i++)
		{
			vertexData.position(i * stride);
			result[i] = new Vector3(vertexData.getFloat(), vertexData.getFloat(), vertexData.getFloat());
		}
		
		return result;
	}

	public Vector2[] getUvs()
	{
		Vector2[] result = new Vector2[header.vertexCount];
		int stride = header.vertexDataSize / header.vertexCount;
		for (int i = 0; i < header.vertexCount; i++) 
		{
			// Reads the UV as the two floats right after a 12-byte position, which holds when both
			// the position and UV flags are set.
			vertexData.position((i * stride) + 12);
			result[i] = new Vector2(vertexData.getFloat(), vertexData.getFloat());
		}
		
		return result;
	}
	
	public int[] getIndices()
	{
		int[] result = new int[triangleCount * 3];
		indexData.position(0);
		for (int i = 0; i < triangleCount * 3; i++)
		{
			if (shortIndices) 
			{
				// indices are drawn as unsigned shorts
				result[i] = indexData.getShort() & 0xFFFF;
			}
			else
			{
				result[i] = indexData.getInt();
			}
		}
		
		return result;
	}
	
	public void delete()
	{
		int[] buffers = {vertexBuffer, indexBuffer};
		GLES20.glDeleteBuffers(2, buffers, 0);
		GLES30.glDeleteVertexArrays(1, new int[] {vertexArray}, 0);
	}
}
