package co.brivalix.sdk.scene;

import java.nio.ByteBuffer;

public class RenderObjectChunk extends Chunk {
	public int diffuseAsset, materialAsset;


	public RenderObjectChunk(ByteBuffer header) {
		super(header);

		this.diffuseAsset = header.getInt();
		this.materialAsset = header.getInt();
	}
}
