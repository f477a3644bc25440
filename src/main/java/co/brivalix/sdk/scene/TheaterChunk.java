/*
 * After the shared transform, reads a start point and an end point of three floats each; scene
 * building uses them as camera position and camera target.
 */
package co.brivalix.sdk.scene;

import java.nio.ByteBuffer;

import math.Vector3;

public class TheaterChunk extends Chunk {

	public Vector3 start, end;
	public int count;

	public TheaterChunk(ByteBuffer buffer) {
		super(buffer);
		
		this.start = new Vector3(buffer.getFloat(),buffer.getFloat(),buffer.getFloat());
		this.end = new Vector3(buffer.getFloat(),buffer.getFloat(),buffer.getFloat());
	}

}
