package co.brivalix.sdk;

import android.util.JsonReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class IoUtils 
{
	// size of the chunk used to read/write data in copyBytes()
    private static final int CHUNK_SIZE = 512;
	
	/**
	 * Reads a JSON array of strings and returns them in order. An empty array gives an empty list.
	 */
	public static List readStringArray(JsonReader reader) throws IOException
	{
		List list = new ArrayList();
		reader.beginArray();
		while(reader.hasNext())
		{
			list.add(reader.nextString());
		}
		reader.endArray();
		return list;
	}
	/**
     * Copy bytes from a ByteBuffer to another.
     *
     * @param input  the ByteBuffer to read from
     * @param output the ByteBuffer to write to
     * @param size   the amount of bytes to copy
     */
    public static void copyBytes(final ByteBuffer input, final ByteBuffer output, final int size) {
        final byte[] buffer = new byte[CHUNK_SIZE];
        final int largeBufferCount = size / CHUNK_SIZE;
        final int lastBufferCount = size % CHUNK_SIZE;

        for (int i = 0; i < largeBufferCount; i++) {
            input.get(buffer);
            output.put(buffer);
        }
        if (lastBufferCount > 0) {
            input.get(buffer, 0, lastBufferCount);
            output.put(buffer, 0, lastBufferCount);
        }
    }
}
