/*
 * Reads one asset header in this order: int id, length-prefixed name, int type; the data field is
 * not filled here.
 */
package co.brivalix.sdk.scene;

import java.nio.ByteBuffer;

public class AssetEntry {
	public int id, type;
	public String name;
	public DataChunk data;
	
	public AssetEntry(ByteBuffer header) {
		this.id = header.getInt();
		this.name = BufferReader.readString(header);
		this.type = header.getInt();
	}
}
