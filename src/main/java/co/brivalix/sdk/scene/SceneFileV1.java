/*
 * Parses format version 1 of a scene file and builds a Scene from it. The constructor reads a
 * header, optionally inflates the rest, then reads chunks, asset entries and raw data chunks in
 * that order to the end of the buffer. Calling build joins asset entries to their data chunks by
 * id into meshes, textures and material records. It then creates a scene node for each render
 * object and a moving camera for each theater description.
 */
package co.brivalix.sdk.scene;

import android.util.Log;

import co.brivalix.sdk.render.Material;
import co.brivalix.sdk.render.MoveController;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.RenderBatch;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render2.FlipPass;
import co.brivalix.sdk.render2.MeshPicker;
import co.brivalix.vast.VASTException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;

public class SceneFileV1 extends SceneFile {
	public String name;
	public Boolean compressed;
	public int assetCount, chunkCount;
	public short flags;

	public ArrayList chunks;
	public ArrayList assets;
	public ArrayList dataChunks;
	
	public TheaterChunk theater;
	
	static final String LOG_TAG = "SceneFile";
	
	public SceneFileV1(ByteBuffer buffer) throws VASTException {
		
		// Set before any chunk is read, so each Chunk reads the position, scale and quaternion
		// layout.
		Chunk.version = 1;
		
		name = BufferReader.readString(buffer);
		// Only a byte equal to 1 means compressed; any other value reads the body as plain data.
		compressed = (buffer.get() == 1);
		assetCount = buffer.getInt();
		chunkCount = buffer.getInt();

		if(this.compressed) {
			ByteArrayOutputStream decompressed = this.decompress(buffer);
			// ByteBuffer.wrap defaults to big-endian, so little-endian order is set again for the
			// decompressed body.
			buffer = ByteBuffer.wrap(decompressed.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
			buffer.position(0);
		}
		
		chunks = readChunks(buffer);
		// The header counts are replaced by the counts actually read, which buildAssets relies on
		// to index the asset list.
		chunkCount = chunks.size();
		assets = readAssets(buffer);
		assetCount = assets.size();
		dataChunks = readData(buffer);
	}

	private Hashtable buildAssets() {
		Hashtable assets = new Hashtable();
		
		for(int iAsset = 0; iAsset < assetCount; iAsset++) {
			AssetEntry asset = (AssetEntry)this.assets.get(iAsset);
			
			DataChunk data = null;
			// Linear search by id; the first data chunk with a matching id is used, and data ends
			// null when none match.
			for(int i = 0; i < this.dataChunks.size(); i++) {
				data = (DataChunk)this.dataChunks.get(i);
				if(data.id == asset.id) break;
				data = null;
			}
			
			if(data == null) {
				Log.e(LOG_TAG, "Could not find data chunk for asset");
				continue;
			}
			
			// Rewinding lets build run more than once and lets each decoder start at the first
			// byte of its chunk.
			data.buffer.position(0);
			switch(asset.type) {
			case 1:
				Mesh meshAsset = new Mesh(data.buffer);
				assets.put(asset.id, meshAsset);
				break;
			case 2:
				Texture texAsset;
				if(Texture.hasKtxIdentifier(data.buffer))
				{
					// The position is reset after the KTX check so the decoder starts at the first
					// byte whatever the check read.
					data.buffer.position(0);
					texAsset = Texture.loadKtx(data.buffer);
				} else {
					data.buffer.position(0);
					texAsset = Texture.fromEncodedBytes(data.buffer);
				}
				assets.put(asset.id, texAsset);
				break;
			case 3:
				// A material record stores only its name and the asset id of its main texture;
				// asset types other than 1, 2 and 3 are skipped.
				String nameAsset = BufferReader.readString(data.buffer);
				int mainTex = data.buffer.getInt();
				
				RenderBatch matAsset = new RenderBatch();
				matAsset.mainTexture = mainTex;
				matAsset.name = nameAsset;
				
				assets.put(asset.id, matAsset);
				break;
			}
		}
		return assets;
	}

	private ArrayList readChunks(ByteBuffer buffer) throws VASTException {
		int count = buffer.getInt();

		ArrayList chunks = new ArrayList();
		for(int i = 0; i < count; i++) {
			chunks.add(Chunk.readChunk(buffer));
		}

		return chunks;
	}

	private ArrayList readAssets(ByteBuffer buffer) {
		int count = buffer.getInt();

		ArrayList assets = new ArrayList();
		for(int i = 0; i < count; i++) {
			assets.add(new AssetEntry(buffer));
		}

		return assets;
	}

	private ArrayList readData(ByteBuffer buffer) {
		ArrayList data = new ArrayList();

		// Data chunks are read until the buffer's end, so they must be the last section of the
		// body.
		while(buffer.position() < buffer.capacity()) {
			data.add(new DataChunk(buffer));	
		}

		return data;
	}

	@Override
	public Scene build() {
		Scene scene = new Scene();
		Hashtable assets = buildAssets();
		
		for(int iChunk = 0; iChunk < this.chunks.size(); iChunk++) {
			Chunk chunk = (Chunk)this.chunks.get(iChunk);
			if(chunk.type.equals("RenderObject")) {
				RenderObjectChunk renderObjectChunk = (RenderObjectChunk)chunk;
				
				SceneNode node = new SceneNode();
				Material material = new Material();
				
				node.name = chunk.name;
				material.mesh = (Mesh) assets.get(renderObjectChunk.meshAsset);
				RenderBatch mat = (RenderBatch) assets.get(renderObjectChunk.materialAsset);
				// A render object whose material id has no entry produces no node.
				if(mat == null) continue;
				
				// The material named AdFrame3 becomes a pickable screen drawn with the
				// TheaterScreen shader and left unflipped; a new node replaces the first one, so
				// its name is set again.
				if(mat.name.equals("AdFrame3")) {
					node = new MeshPicker();
					node.name = chunk.name;
					FlipPass flipPass = new FlipPass();
					flipPass.mesh = material.mesh;
					flipPass.setProgram( ShaderProgram.createFromPath("TheaterScreen"));
					flipPass.setFlipped(false);
					material = flipPass;
				} else {
					material.setProgram( ShaderProgram.createFromPath("ScreenLitBasic"));
				}
				
				// The main texture id is looked up in the same table, so it must name a texture
				// asset.
				material.texture = (Texture) assets.get(mat.mainTexture);
				node.setMaterial(material);
				node.position = renderObjectChunk.position;
				node.scale = renderObjectChunk.scale;
				node.rotation = renderObjectChunk.rotation;
				// Version 1 chunks fill position, scale, rotation and the matrix built from them,
				// and all four are copied.
				node.transform = renderObjectChunk.transform;
				
				scene.addNode(node);
			} else if(chunk.type.equals("TheaterDescription")) {
				TheaterChunk chunkTheater = (TheaterChunk)chunk;
				MoveController moveController = new MoveController();
				
				scene.addNode(moveController);
				// Each theater chunk adds a camera, so the last one read becomes the scene camera.
				scene.camera = moveController;
				
				moveController.position = chunkTheater.start;
				moveController.target = chunkTheater.end;
			}
		}

		return scene; 
	}
}
