/*
 * Parses one named scene chunk from a buffer. The chunk has a name, an int id, a type string and a
 * transform whose layout depends on the static format version, followed by fields specific to the
 * type. The scene file constructors set that version before reading any chunk, so it must be set
 * before readChunk is called.
 */
package co.brivalix.sdk.scene;

import co.brivalix.vast.VASTException;

import java.nio.ByteBuffer;

import math.Matrix4;
import math.Quaternion;
import math.Vector3;

public class Chunk {
	public int id;
	public String name, type;

	public Vector3 position;
	public Quaternion rotation;
	public float scale;

	public float[] floats;
	public Matrix4 transform;
	
	// Format version of the scene file being read; decides the transform layout
	public static int version;

	protected Chunk(ByteBuffer header) {
		// Version 1 stores 8 floats (position, uniform scale, then a quaternion) and builds the
		// matrix from them; later versions store 16 floats.
		if(version == 1) {
			position = new Vector3(header.getFloat(), header.getFloat(), header.getFloat());
			scale = header.getFloat();
			rotation = new Quaternion(header.getFloat(), header.getFloat(),header.getFloat(), header.getFloat());

			transform = Matrix4.fromRotationTranslation(rotation, position);
		} else {
			float[] values = new float[16];
			for (int i = 0; i < values.length; i++) {
				values[i] = header.getFloat();
			}
			transform = new Matrix4(values);
			// The 16 stored floats are transposed after loading, so the matrix takes the other
			// ordering of rows and columns.
			transform.transpose();
		}
	}

	public static Chunk readChunk(ByteBuffer header) throws VASTException {
		// Name, id and type are read before the subclass constructor, which then reads the
		// transform and its own fields in sequence.
		String name = BufferReader.readString(header);
		int id = header.getInt();
		String type = BufferReader.readString(header);

		Chunk chunk = null;

		switch(type) {
		case "TheaterDescription":
			chunk = new TheaterChunk(header);
			break;
		case "RenderObject":
			chunk = new RenderObjectChunk(header);
			break;
		default:
			// Any other type string stops parsing of the whole file.
			throw new VASTException("Invalid scene chunk type", null);
		}

		chunk.type = type;
		chunk.name = name;
		chunk.id = id;

		return chunk;
	}
}
