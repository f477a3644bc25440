package co.brivalix.sdk.render;

import java.nio.ByteBuffer;

/**
 * Reads a mesh's texture header from a buffer in a fixed field order and sets the mesh's radius as
 * a side effect.
 */
class TextureHeader 
{
    public short version;
    public int length;
    public int width;
    public int height;
    public int format;
    public int internalFormat;
    public int baseFormat;
    public int dataSize;
    public int mipCount;

    final Mesh owner;

    public TextureHeader(Mesh mesh, ByteBuffer msg) 
    {
        owner = mesh;
        // Every read advances the buffer, so reordering these lines shifts every later field.
        version = msg.getShort();
        length = msg.getInt();
        width = msg.getInt();
        height = msg.getInt();
        // Format is read as a single byte, unlike the four-byte fields around it.
        format = msg.get();
        internalFormat = msg.getInt();
        baseFormat = msg.getInt();
        dataSize = msg.getInt();
        mipCount = msg.getInt();

        // Older versions carry no radius, so a default is used
        if (version >= 2) 
        {
            owner.radius = msg.getFloat();
        } else {
            owner.radius = 5;
        }
    }
}
