/*
 * Keeps one shared map from movie id to trailer URL, filled from the cache file "trailercache.dat"
 * when the class initializes and written back each time a new id is added. The static methods lock
 * the single instance, so reads, additions and saves do not interleave. Serialize and Deserialize
 * define the file layout that CacheFileTool reads and writes: an int count, then that many UTF key
 * and value pairs.
 */
package com.handmark.express.movies;

import com.handmark.mpp.common.CacheFileTool;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ISerializable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class TrailerUrlCache implements ISerializable {

	private static final String FILENAME = "trailercache.dat";

	private static TrailerUrlCache _Instance = new TrailerUrlCache();

	static {
		// The map must exist before LoadFromCache runs, because Deserialize puts entries into it;
		// the field initializer above runs before this block.
		_Instance.mCache = new HashMap<String,String>();

		_Instance.LoadFromCache();
	}

	public static void addTrailer(String movieId, String url) {
		synchronized (_Instance) {
			// The first URL stored for an id wins; later calls with the same id neither replace it
			// nor rewrite the file.
			if (!_Instance.mCache.containsKey(movieId)) {
				_Instance.mCache.put(movieId, url);
				SaveToCache();
			}
		}
	}

	public static String getTrailerUrl(String movieId) {
		synchronized (_Instance) {
			String url = _Instance.mCache.get(movieId);
    		if (url == null) {
    			// Unknown ids give an empty string instead of null.
    			url = "";
    		}

    		return url;
		}
	}
	private HashMap<String, String> mCache;

	protected boolean LoadFromCache() {
		CacheFileTool cacheFile = new CacheFileTool(FILENAME,
			Configuration.getApplicationContext(),
			false);
		return cacheFile.Load(this);
	}

	protected static boolean SaveToCache() {
    	return _Instance.InternalSaveToCache();
	}

	protected boolean InternalSaveToCache() {
		CacheFileTool cacheFile = new CacheFileTool(FILENAME,
			Configuration.getApplicationContext(),
			false);
		return cacheFile.Save(this);
	}

	@Override
	public boolean Deserialize(DataInputStream reader, int version)
			throws IOException {
		// Entries are added to whatever the map already holds; it is not cleared first.
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			mCache.put(reader.readUTF(), reader.readUTF());
		}
		return true;
	}

	@Override
	public boolean Serialize(DataOutputStream writer) throws IOException {
		writer.writeInt(mCache.size());
		for (String movieId : mCache.keySet()) {
			writer.writeUTF(movieId);
			writer.writeUTF(mCache.get(movieId));
		}
		return true;
	}
}
