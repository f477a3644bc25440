/*
 * Turns scene bytes from a stream, URL, array or buffer into a versioned scene file. Each source
 * is read fully into memory, wrapped as a little-endian buffer, and sent to a 2-byte version
 * switch that picks the format parser. Subclasses may call decompress to replace the rest of the
 * buffer with its LZMA-decoded form, and build turns the parsed data into a Scene.
 */
package co.brivalix.sdk.scene;

import co.brivalix.sdk.render.Scene;
import co.brivalix.vast.VASTException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class SceneFile {

	protected byte[] properties;

	public static SceneFile fromStream(InputStream stream) throws VASTException, IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		int nRead;
		byte[] data = new byte[1024];

		// Reads in 1024-byte pieces until end of stream, so the whole file is held in memory
		// before parsing.
		while ((nRead = stream.read(data)) != -1) {
			buffer.write(data, 0, nRead);
		}
		return fromBytes(buffer.toByteArray());
	}

	public static SceneFile fromUrl(String url) throws VASTException {
		SceneFile file = null;
		try {
			// The stream closes even when parsing throws, and both URL and IO failures surface as
			// VASTException.
			try (InputStream stream = new BufferedInputStream(new URL(url).openStream())) {
				file = fromStream(stream);
			}
		} catch (MalformedURLException e) {
			throw new VASTException("Could not load scene file", e);
		} catch (IOException e) { 
			throw new VASTException("Could not load scene file", e);
		}

		return file;
	}

	public static SceneFile fromBuffer(ByteBuffer bytes) throws VASTException {
		SceneFile file = null;
		// The version is a 2-byte value read first, so the position is left at the start of the
		// header for the chosen parser.
		int version = bytes.getShort();
		
		switch(version) {
		case 1:
			file = new SceneFileV1(bytes);
			break;
		case 2:
			file =new SceneFileV2(bytes);
			break;
		default:
			throw new VASTException("Invalid scene file version", null);
		}
		
		return file;
	}

	public static SceneFile fromBytes(byte[] bytes) throws VASTException {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		// Every multi-byte read after this point, including the version, uses little-endian order.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		

		return fromBuffer(buffer);
	}

	protected ByteArrayOutputStream decompress(ByteBuffer buffer) throws VASTException {
		lzma.sdk.lzma.Decoder decoder = new lzma.sdk.lzma.Decoder();

		// The 5 property bytes set up the decoder; they are kept in the field after decoding.
		properties = new byte[5];
		buffer.get(properties);
		decoder.setDecoderProperties(properties);

		long outSize = 0;
		// The uncompressed size is 8 little-endian bytes; for example, 00 10 followed by six zero
		// bytes gives 4096.
		for (int i = 0; i < 8; i++) {
			outSize |= ((long)(buffer.get() & 0xFF)) << (8 * i);
		}

		// Decoding reads from the backing array, from the current position to its end, so the
		// buffer must be array-backed.
		InputStream in = new ByteArrayInputStream(buffer.array(), buffer.position(), buffer.capacity() - buffer.position());
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			decoder.code(in, out, outSize);
			out.flush();
		} catch (IOException e) {
			throw new VASTException("Could not decompress scene", e);
		}

		return out;
	}

	public abstract Scene build(); 
}
