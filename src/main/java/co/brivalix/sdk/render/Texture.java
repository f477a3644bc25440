/*
 * Creates GL 2D textures from Android bitmaps (resources, assets or encoded bytes) and from KTX
 * files holding compressed images, and binds them to texture units. The bitmap loaders upload
 * level 0 with GLUtils and build mipmaps with glGenerateMipmap. loadKtx checks the identifier,
 * reads the header, skips the key/value data and uploads each stored mip level with
 * glCompressedTexImage2D. Loaders unbind GL_TEXTURE_2D after a successful upload. Failures return
 * null or, in fromEncodedBytes, a texture with id 0.
 */
package co.brivalix.sdk.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import co.brivalix.sdk.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Texture {
    
    /**
     * Stored as shorts because several values exceed the signed byte range; hasKtxIdentifier
     * compares them against unsigned byte values.
     */
    static final short[] KTX_IDENTIFIER = {
        0xab, 0x4b, 0x54, 0x58, 0x20, 0x31, 0x31, 0xbb, 0x0d, 0x0a, 0x1a, 0x0a
    };
    
    /**
     * GL texture name used by bind; it is 0 when fromEncodedBytes could not decode the data.
     */
    protected int textureId;

    public static Texture fromResource(Context context, int resourceId)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false; // No pre-scaling
     
        // Read in the resource
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
     
        return fromBitmap(bitmap);
    }

    public static Texture fromAsset(Context context, String path)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false; // No pre-scaling
     
        Bitmap bitmap;
        try (InputStream inputStream = context.getAssets().open(path)) {
            // Read in the resource
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
     
        return fromBitmap(bitmap);
    }
    
    /**
     * Recycles the bitmap after upload, so callers must not use it afterwards. The min filter
     * expects mipmaps, which glGenerateMipmap provides.
     */
    private static Texture fromBitmap(Bitmap bitmap) {

        Texture texture = new Texture();

        final int[] textureHandle = new int[1];
     
        GLES30.glGenTextures(1, textureHandle, 0);
     
        texture.textureId = textureHandle[0];
     
        // Bind to the texture in OpenGL
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureHandle[0]);
     
        // Create mipmapped texture
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);

        // Recycle the bitmap, since its data has been loaded into OpenGL.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        return texture;
    }

    

    public static Boolean hasKtxIdentifier(ByteBuffer data) {
        byte identifier[] = new byte[12];
        // Advances the buffer's position by 12, and loadKtx relies on this to continue reading the
        // header.
        data.get(identifier);

        for (int i = 0; i < 12; i++) {
            // Java bytes are signed, so masking with 0xff brings each one into 0–255 before
            // comparing; without the mask, 0xab reads as -85.
            if ((identifier[i] & 0xff) != KTX_IDENTIFIER[i]) return false;
        }

        return true;

    }

    private static void checkGlError(String glOperation) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("Texture error check", glOperation + ": glError " + error);
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }

    public static Texture fromEncodedBytes(ByteBuffer encodedData) {
        Texture texture = new Texture();

        final int[] textureHandle = new int[1];
     
        GLES30.glGenTextures(1, textureHandle, 0);
     
        texture.textureId = textureHandle[0];
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        // Decodes the whole backing array from index 0 to capacity, whatever the buffer's position
        // or limit. array() throws for buffers without an accessible array, such as direct ones.
        Bitmap bitmap = BitmapFactory.decodeByteArray(encodedData.array(), 0, encodedData.capacity());

        if (bitmap == null) 
        {
            // bind() on this texture then binds texture 0, which unbinds the 2D target.
            texture.textureId = 0;
        
        } else {
        
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureHandle[0]);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Mipmaps are built only for power-of-two sizes: 512×256 gets them, while 300×200
            // falls back to a GL_LINEAR min filter so the texture is complete without mip levels.
            if (isPowerOfTwo(width) && isPowerOfTwo(height)) {
                GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);
            } else {
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            }

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
            bitmap.recycle();
            checkGlError("From image stream");
        }
        

        return texture;
    }

    private static Boolean isPowerOfTwo(int n) {
        // n & (n - 1) clears the lowest set bit, giving 0 only when exactly one bit is set: 8 & 7
        // = 0, but 6 & 5 = 4.
        return (n != 0) && (n & (n - 1)) == 0;
    }

    public static Texture loadKtx(ByteBuffer textureData) {
        if (!hasKtxIdentifier(textureData)) {
            Log.e("KTX Texture Loader", "Invalid KTX texture file");
            return null;
        }
        // Endianness marker
        byte[] ibuf = new byte[4];
        // Reads past the four-byte endianness marker; the header ints that follow are read in the
        // buffer's current byte order.
        textureData.get(ibuf);

        int glType = textureData.getInt();
        int glTypeSize = textureData.getInt();
        int glFormat = textureData.getInt();
        int glInternalFormat = textureData.getInt();
        int glBaseInternalFormat = textureData.getInt();
        int pixelWidth = textureData.getInt();
        int pixelHeight = textureData.getInt();

        int pixelDepth = textureData.getInt();
        int arrayElemCount = textureData.getInt();
        int faceCount = textureData.getInt();
        int mipLevelCount = textureData.getInt();

        int keyValueDataSize = textureData.getInt();

        // Checked before any GL texture is created, so a bad size returns null with nothing to
        // clean up, and the skip below stays inside the buffer.
        if (keyValueDataSize < 0 || keyValueDataSize > textureData.remaining()) {
            Log.e("KTX Texture Loader", "Invalid KTX key/value data size");
            return null;
        }

        textureData.position(textureData.position() + keyValueDataSize);

        Texture texture = new Texture();
        int[] textureHandle = new int[1];
        GLES30.glGenTextures(1, textureHandle, 0);
        texture.textureId = textureHandle[0];

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureHandle[0]);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

        int width = pixelWidth;
        int height = pixelHeight;
        // Each level is a four-byte size followed by that many image bytes. A short or oversized
        // level deletes the texture through discardKtx and returns null.
        for (int level = 0; level < mipLevelCount; level++) {
            if (textureData.remaining() < 4) {
                return discardKtx(textureHandle, "Truncated KTX texture file");
            }
            int imageSize = textureData.getInt();
            if (imageSize < 0 || imageSize > textureData.remaining()) {
                return discardKtx(textureHandle, "Invalid KTX image size");
            }
            ByteBuffer imageData = ByteBuffer.allocateDirect(imageSize);

            IoUtils.copyBytes(textureData, imageData, imageSize);
            // Rewound so the upload reads imageData from its first byte.
            imageData.position(0);
            GLES30.glCompressedTexImage2D(GLES30.GL_TEXTURE_2D, level, glInternalFormat, width, height, 0, imageSize, imageData);


            // Example: 256x128 goes to 128x64, then 64x32, and so on, then 2x1, 1x1; an odd size
            // rounds down.
            width = Math.max(1, width / 2);
            height = Math.max(1, height / 2);
        }

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        checkGlError("KTX Loader");

        return texture;
    }

    /**
     * Unbinds before deleting, logs the message and returns null for loadKtx to pass on.
     */
    private static Texture discardKtx(int[] textureHandle, String message) {
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glDeleteTextures(1, textureHandle, 0);
        Log.e("KTX Texture Loader", message);
        return null;
    }

    public void bind(int index) {
        // Leaves the given unit active after binding; index 0 selects GL_TEXTURE0 and 1 selects
        // GL_TEXTURE1.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + index);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.textureId);
    }
}
