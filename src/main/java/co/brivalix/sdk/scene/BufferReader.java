/*
 * Decodes length-prefixed UTF-8 strings from a byte buffer, with the length stored as a
 * variable-length integer.
 */
package co.brivalix.sdk.scene;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class BufferReader {
	public static String readString(ByteBuffer buffer) {
		int length = readVarInt(buffer);
		// A length outside the bytes left is rejected before allocating, so a bad header cannot
		// request an oversized array.
		if (length < 0 || length > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] strBytes = new byte[length];
		buffer.get(strBytes);
		String str = null;
		try {
			// UTF-8 is a charset that every Java platform must support, so the empty catch is not
			// expected to run.
			str = new String(strBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		return str;
	}

	// Reads a variable-length integer stored in 7-bit groups, lowest group first
	private static int readVarInt(ByteBuffer b) {
		int result = 0, shift = 0;
		while (true) {
			byte b2 = b.get();
			// For example, bytes 0x96 then 0x01 give 0x16 plus 1 shifted by 7, which is 22 plus
			// 128, or 150.
			result |= (b2 & 0x7F) << shift;
			if ((b2 & 0x80) == 0) {
				return result;
			}
			shift += 7;
		}
	}
}
