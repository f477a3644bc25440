/*
 * Builds a scene file byte by byte in little-endian Writers: theater writes two chunks, then a
 * table of two resources whose IDs 10 and 11 the Screen chunk references, then each resource's
 * bytes after its ID and length. The mesh and material go into Writers of their own first, so
 * their sizes are known before they are copied in. Only the body is LZMA-packed; the header stays
 * plain.
 */
package co.brivalix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import lzma.sdk.lzma.Encoder;

/**
 * Writes small theater scene files in the SDK's format: a screen (a unit quad in front of the
 * viewer with the ScreenShader material) and a theater description with the camera's start and
 * end. Version 1 stores a chunk's transform as position, scale and rotation, version 2 as a
 * matrix; a compressed file holds its body as LZMA.
 */
public final class SceneFiles
{
    public static byte[] theater(int version, boolean compressed) throws IOException
    {
        Writer body = new Writer();
        body.putInt(2);
        body.putString("Screen").putInt(1).putString("RenderObject");
        // The screen quad sits five units down -Z.
        transform(body, version, -5);
        // Mesh and material resource IDs, matched by the resource table and data entries below.
        body.putInt(10).putInt(11);
        body.putString("Theater").putInt(2).putString("TheaterDescription");
        transform(body, version, 0);
        body.putFloats(0, 0, 0, 0, 0, -2);

        body.putInt(2);
        body.putInt(10).putString("ScreenMesh").putInt(1);
        body.putInt(11).putString("ScreenMaterial").putInt(3);

        Writer mesh = new Writer();
        // 4 * 20 is four vertices of five 4-byte floats; 6 * 2 is six short indices.
        mesh.putShort(2).putInt(4).putInt(3).putInt(2).put(0).putInt(0).putInt(4 * 20).putInt(0).putInt(6 * 2).putFloat(1);
        // Each vertex is x, y, z, u, v, so the quad spans -1..1 with UVs 0..1.
        mesh.putFloats(-1, -1, 0, 0, 0, 1, -1, 0, 1, 0, 1, 1, 0, 1, 1, -1, 1, 0, 0, 1);
        for (int index : new int[] { 0, 1, 2, 0, 2, 3 })
        {
            mesh.putShort(index);
        }
        body.putInt(10).putInt(mesh.size()).put(mesh.toBytes());

        Writer material = new Writer();
        material.putString("ScreenShader").putInt(1).putString("_MainTex").putInt(0).putFloats(1, 1, 1, 1);
        body.putInt(11).putInt(material.size()).put(material.toBytes());

        Writer file = new Writer();
        file.putShort(version).putString("theater").put(compressed ? 1 : 0).putInt(2).putInt(2);
        byte[] content = body.toBytes();
        if (compressed)
        {
            Encoder encoder = new Encoder();
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            // The properties go first; the reset leaves the stream holding only the packed body.
            encoder.writeCoderProperties(packed);
            file.put(packed.toByteArray());
            packed.reset();
            encoder.code(new ByteArrayInputStream(content), packed, -1, -1, null);
            // The uncompressed length sits between the properties and the packed body.
            file.putLong(content.length);
            content = packed.toByteArray();
        }
        return file.put(content).toBytes();
    }

    private static void transform(Writer w, int version, float z)
    {
        // Position (0, 0, z), a uniform scale of 1, and the identity rotation as x, y, z, w.
        if (version == 1)
        {
            w.putFloats(0, 0, z, 1, 0, 0, 0, 1);
        }
        else
        {
            // Row by row, so z lands at index 11, the third row's fourth column.
            w.putFloats(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, z, 0, 0, 0, 1);
        }
    }

    private static final class Writer
    {
        /**
         * Writing past 4096 bytes throws BufferOverflowException.
         */
        private final ByteBuffer buffer = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);

        Writer put(int b) { buffer.put((byte) b); return this; }
        Writer put(byte[] bytes) { buffer.put(bytes); return this; }
        Writer putShort(int s) { buffer.putShort((short) s); return this; }
        Writer putInt(int i) { buffer.putInt(i); return this; }
        Writer putLong(long l) { buffer.putLong(l); return this; }
        Writer putFloat(float f) { buffer.putFloat(f); return this; }

        Writer putFloats(float... values)
        {
            for (float f : values)
            {
                buffer.putFloat(f);
            }
            return this;
        }

        Writer putString(String s)
        {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            // A one-byte length limits strings to 255 UTF-8 bytes.
            buffer.put((byte) bytes.length);
            return put(bytes);
        }

        int size() { return buffer.position(); }

        byte[] toBytes()
        {
            byte[] bytes = new byte[buffer.position()];
            // Flipping a duplicate leaves this buffer's position alone, so writing can go on.
            buffer.duplicate().flip().get(bytes);
            return bytes;
        }
    }
}
