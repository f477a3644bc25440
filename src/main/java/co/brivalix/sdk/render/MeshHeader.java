package co.brivalix.sdk.render;

import java.nio.ByteBuffer;

/**
 * Reads a mesh's header from a buffer in a fixed field order and sets the mesh's radius as
 * a side effect.
 */
class MeshHeader 
{
    public short version;
    public int vertexCount;
    public int attributeFlags;
    public int triangleCount;
    public int indexFormat;
    public int internalFormat;
    public int vertexDataSize;
    public int dataSize;
    public int indexDataSize;

    /**
     * Only the radius is written to the owner.
     */
    final Mesh owner;

    /**
     * With version 2 or later this reads 35 bytes: 2 + 4 * 7 + 1 for the header, plus 4 for the
     * radius. Older versions read 31.
     */
    public MeshHeader(Mesh mesh, ByteBuffer data) 
    {
        owner = mesh;
        // Every read advances the buffer, so reordering these lines shifts every later field.
        version = data.getShort();
        vertexCount = data.getInt();
        attributeFlags = data.getInt();
        triangleCount = data.getInt();
        // The index format is read as a single byte, unlike the four-byte fields around it.
        indexFormat = data.get();
        internalFormat = data.getInt();
        vertexDataSize = data.getInt();
        dataSize = data.getInt();
        indexDataSize = data.getInt();

        // Older versions carry no radius, so a default is used
        if (version >= 2) 
        {
            owner.radius = data.getFloat();
        } else {
            owner.radius = 5;
        }
    }
}
