/*
 * After the shared transform, reads two ints that name the mesh asset and the material asset by
 * id.
 */
package co.brivalix.sdk.scene;

import java.nio.ByteBuffer;

public class RenderObjectChunk extends Chunk {
	public int meshAsset, materialAsset;


	public RenderObjectChunk(ByteBuffer header) {
		super(header);

		this.meshAsset = header.getInt();
		this.materialAsset = header.getInt();
	}
}
