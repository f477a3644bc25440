/*
 * Caches downloaded scene files on external storage and reuses them while they are at least as new
 * as the server copy. load gets Last-Modified with a HEAD request and reads the cached file when
 * it is not older. Otherwise it downloads the whole file, rewrites the cache and parses the bytes.
 * cacheFile keeps every name inside the cache directory. If storage was unreadable at
 * construction, cacheDir stays null and nothing counts as cached.
 */
package co.brivalix.ads;

import android.os.Environment;
import android.util.Log;

import co.brivalix.sdk.scene.SceneFile;
import co.brivalix.vast.VASTException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalSceneCache {

	public static final int MAX_CACHE_SIZE = 25 * 1024 * 1024; // 25 MB
	public static final String CACHE_PATH = "/data/brivalix/cache/";
	private File cacheDir;
	
	
	public LocalSceneCache() {
		if (isExternalReadable()) {
			File ext = Environment.getExternalStorageDirectory();
			cacheDir = new File(ext.getAbsolutePath() + CACHE_PATH);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
	}
	
	private File cacheFile(String filename) {
		// Adding the separator to the canonical base stops a sibling such as "cacheX" from passing
		// the prefix test. "a.isf" is accepted, while "../a.isf" resolves outside and yields null,
		// as does an IOException.
		File file = new File(cacheDir.getAbsolutePath() + "/" + filename);
		try {
			String base = cacheDir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
		}
		return null;
	}
	
	private void writeCache(String filename, byte[] data) {
		if (isExternalWritable()) {
			File file = cacheFile(filename);
			if (file == null) {
				return;
			}
			// The old file is replaced, and any IOException just skips caching, so load still
			// returns the downloaded data.
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				return;
			}
		}
	}
	
	private boolean isExternalWritable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	private boolean isExternalReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) ||
			Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
	
	private long fetchLastModified(String fullUrl) {
		// -1 marks an unknown time, returned for a bad URL, a failed request, a missing header or
		// an unparsable date.
		long lm = -1;
		try {
			URL url = new URL(fullUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("HEAD");
			// Opening the input stream sends the HEAD request, so the headers are readable after
			// it.
			InputStream is = conn.getInputStream();
			String lmHeader = conn.getHeaderField("Last-Modified");
			is.close();
			// a missing header leaves the time unknown
			if (lmHeader != null) {
				// RFC 1123 HTTP date format, whose day and month names are English whatever the
				// device's locale.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				        "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
				Date date = simpleDateFormat.parse(lmHeader);
				lm = date.getTime();
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {	
		} catch (ParseException e) {
		}
		return lm;
	}
	
	
	private byte[] download(String fullUrl) throws VASTException {
		// The whole file is buffered in memory through 1024-byte reads, and network errors become
		// a VASTException.
		ByteArrayOutputStream contentBytes = new ByteArrayOutputStream();
		int count;
		byte[] data = new byte[1024];
		try (BufferedInputStream stream = new BufferedInputStream(new URL(fullUrl).openStream())) {
			while ((count = stream.read(data)) != -1) {
				contentBytes.write(data, 0, count);
			}
		} catch (MalformedURLException e) {
			throw new VASTException("Could not load scene file", e);
		} catch (IOException e) {
			throw new VASTException("Could not load scene file", e);
		}
		return contentBytes.toByteArray();
	}
	
	public SceneFile load(String filename, String fullUrl) throws VASTException {
		SceneFile scene = null;
		Log.i("Cache", "Load scene:" + filename);		
		Log.i("Cache", "from:" + fullUrl);
		
		if (isCached(filename)) {
			long lm = fetchLastModified(fullUrl);
			// A cached file's time is when it was written locally, so it counts as fresh if
			// written after the server's last change. With the server time unknown (-1), any
			// existing file is used.
			if (getCacheTime(filename) >= lm) {
				Log.i("Cache", "Attempting load from cache");
				// attempt to load from cache
				scene = loadFromCache(filename);
				// A cached file that cannot be read falls through to a fresh download.
				if (scene != null) {
					return scene;
				}
			}
		} 
		Log.i("Cache", "Downloading from internet");
		byte[] data = download(fullUrl);
		writeCache(filename, data);
		scene = SceneFile.fromBytes(data);
		return scene;
	}

    public void storeStream(String url, InputStream stream) {

    }
	
	public boolean isCached(String filename) {
		// Unreadable storage, a missing cache directory or a rejected name all report not cached.
		if (!isExternalReadable() || cacheDir == null ||
				!cacheDir.exists()) {
			return false;
		}
		File file = cacheFile(filename);
		return file != null && file.exists();
	}
	
	public long getCacheTime(String filename) {
		if (!isExternalReadable() || cacheDir == null ||
				!cacheDir.exists()) {
			return -1;
		}
		
		File file = cacheFile(filename);
		if (file != null && file.exists()) {
			return file.lastModified();
		}
		return -1;
	}
	
	public SceneFile loadFromCache(String filename) throws VASTException {
		if (isCached(filename)) {
			File file = cacheFile(filename);
			if (file == null) {
				return null;
			}
			try (FileInputStream s = new FileInputStream(file)) {
				return SceneFile.fromStream(s);
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		return null;
	}
	
	/**
	 * Never downloads, and throws when the file is absent or cannot be read.
	 */
	public SceneFile requireFromCache(String filename) throws VASTException {
		if (isCached(filename)) {
			Log.i("Cache", "Attempting load from cache");
			// attempt to load from cache
			SceneFile loaded = loadFromCache(filename);
			if (loaded != null) {
				return loaded;
			}
		}
		throw new VASTException("Could not load from cache", null);
	}
	
}
