package co.brivalix.sdk.scene;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One asset's data in a scene file: the asset id, then the byte count, then that many bytes. The
 * bytes are copied into a buffer of their own, so array() up to capacity() is exactly the asset.
 */
public class DataChunk {
	public int id;
	public ByteBuffer buffer;

	public DataChunk(ByteBuffer source) {
		this.id = source.getInt();
		// A negative count throws NegativeArraySizeException; a count past the source's remaining
		// bytes throws BufferUnderflowException.
		byte[] bytes = new byte[source.getInt()];
		source.get(bytes);
		// The copy is always little-endian, whatever the source's byte order.
		this.buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
