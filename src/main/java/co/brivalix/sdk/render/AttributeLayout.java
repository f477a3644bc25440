package co.brivalix.sdk.render;

import android.opengl.GLES20;

/**
 * One vertex attribute of an interleaved mesh: the flag that marks it present, its size in bytes,
 * its component count, its shader location and its GL component type.
 */
public class AttributeLayout
{
	private final int flag;
	private final int byteSize;
	private final int components;
	private final int location;
	private final int glType;

	public AttributeLayout(int flag, int byteSize, int components, int location, int glType)
	{
		this.flag = flag;
		this.byteSize = byteSize;
		this.components = components;
		this.location = location;
		this.glType = glType;
	}

	/**
	 * When flags holds this attribute's flag, enables it and points it at offset in the bound
	 * vertex buffer, and returns the offset after it; otherwise returns offset unchanged.
	 */
	public int apply(int flags, int stride, int offset)
	{
		// An absent attribute takes no bytes, so the next present one starts at the same offset.
		if ((flags & flag) == 0)
		{
			return offset;
		}
		GLES20.glEnableVertexAttribArray(location);
		GLES20.glVertexAttribPointer(location, components, glType, false, stride, offset);
		// A 12-byte position at offset 0 returns 12, where the next present attribute starts.
		// stride is the whole vertex and is the same for every attribute.
		return offset + byteSize;
	}
}
