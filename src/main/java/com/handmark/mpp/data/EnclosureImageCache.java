/*
 * Keeps downloaded enclosure images in a capped, in-memory byte cache keyed by a shortened form of
 * their source string, with optional copies on the SD card and a small metadata file holding only
 * each key and its last access time. A single shared instance is created on first use and loads
 * its metadata. addImage and getImage add to a running byte total and call checkCacheSize, which
 * clears the bytes of the least recently used items when the limit is passed. When a trim happens,
 * the metadata file is rewritten. All reads and changes of the map, list and byte total take the
 * lock on imageMap.
 */
package com.handmark.mpp.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.handmark.mpp.common.CacheFileTool;
import com.handmark.mpp.debug.Diagnostics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class EnclosureImageCache implements ISerializable {
	
	private final static String TAG = "EnclosureImageCache";
	private final static String FILENAME = "enclosureimagecache.dat";
	
	/**
	 * Limit in bytes for the sum of all in-memory image arrays; a trim cuts the total down to half
	 * of this, 1024000.
	 */
	private final static long MAX_CACHE_SIZE = 2048000;
	
	private static final String images_folder = "images/"; 
	private String mImageCacheDir;

	/**
	 * imageMap and imageArray always hold the same ImageItem objects; the map gives lookup by key,
	 * and the list is re-sorted by access time when the cache is trimmed.
	 */
	private HashMap<String, ImageItem> imageMap = new HashMap<String, ImageItem>();
	private ArrayList<ImageItem> imageArray = new ArrayList<ImageItem>();
	
	/**
	 * Sum of the lengths of every non-null ImageBytes, kept by hand as items gain and lose bytes.
	 */
	private long mTotalBytesInCache = 0;

	private static EnclosureImageCache _SingleInstance = null;
	
	public static synchronized EnclosureImageCache getInstance() {
		if (_SingleInstance == null) {
			_SingleInstance = new EnclosureImageCache();
			// Loading happens inside this synchronized method, so no caller can see the instance
			// before its metadata has been read.
			_SingleInstance.LoadFromCache();
		}
		
		return _SingleInstance;
	}
	
	protected boolean LoadFromCache() {
		// The directory must be set before Load runs, because Deserialize may call addImage for
		// old-format data, and addImage writes files into this directory.
		mImageCacheDir = Configuration.getSDCardRoot() + Configuration.sdlocation() + images_folder;
		
		CacheFileTool cache = new CacheFileTool(FILENAME, Configuration.getApplicationContext(), true);
		return cache.Load(this);
	}
	
	public static boolean SaveToCache() {
		if (null != _SingleInstance)
			return _SingleInstance.InternalSaveToCache();
		else
			return false;
	}
	
	protected boolean InternalSaveToCache() {
		
		if (Diagnostics.getInstance().isEnabled(3)) {
			Diagnostics.i(TAG, "InternalSaveToCache:" + FILENAME);
		}
		
		// Takes the same lock as the cache operations, so Serialize sees a stable list while it
		// walks imageArray.
		synchronized (imageMap) {

			CacheFileTool cache = new CacheFileTool(FILENAME, Configuration.getApplicationContext(), true);
			return cache.Save(this);
			
		}
	}
	
	public void clear() {
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.d(TAG, "clear");
		}
		
		// Only the in-memory bytes are dropped; keys, access times and SD card files stay, so
		// getImage can reload an image from the card later.
		synchronized (imageMap) {
			
			// Just want to clear out the cached byte arrays and keep 
			// the other meta data.

			Iterator<ImageItem> it = imageArray.iterator();
			while (it.hasNext()) {
				ImageItem item = it.next();
				
				if (item.ImageBytes != null) {
					mTotalBytesInCache -= item.ImageBytes.length;
					item.ImageBytes = null;
				}
			}
			
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i(TAG, "mTotalBytesInCache = " + mTotalBytesInCache);
			}
			
			// for sanity check
			if (mTotalBytesInCache != 0) {
				Diagnostics.e(TAG, "cache out of sync!");
				mTotalBytesInCache = 0;
			}
		}
	}
	
	/**
	 * Adds an image without forcing replacement, so an entry that already holds bytes is kept as
	 * it is.
	 */
	public void addImage(String key, byte[] Bytes, boolean bPersist) {
		addImage(key, Bytes, bPersist, false);
	}
	
	/**
	 * An existing entry is replaced only when it has no bytes or when bNew is set; otherwise the
	 * call returns at once. The new item is timestamped now, so a trim removes it last. If
	 * checkCacheSize reports a trim, the metadata file is saved after the lock block has ended.
	 */
	public void addImage(String key, byte[] Bytes, boolean bPersist, boolean bNew) {
		boolean bUpdateCache = false;
		
		synchronized (imageMap) {
			// Callers pass the raw source string; every lookup and file name uses the shortened
			// key.
			key = getKey(key);
			
			if (imageMap.containsKey(key)) {
				ImageItem item = imageMap.get(key);
				
				if (item.ImageBytes != null && !bNew) {
					return;
				} else {
					imageMap.remove(key);
					imageArray.remove(item);
					
					if (item.ImageBytes != null) {
						mTotalBytesInCache -= item.ImageBytes.length;
					}
				}
			}
			
			ImageItem item = new ImageItem(Bytes, bPersist);
			imageMap.put(key, item);
			imageArray.add(item);
			
			item.key = key;
			item.accessed = System.currentTimeMillis();
			
			if (Bytes != null) {
				mTotalBytesInCache += Bytes.length;
				
				if (Diagnostics.getInstance().isEnabled(3)) {
					Diagnostics.i(TAG, "mTotalBytesInCache = " + mTotalBytesInCache);
				}
				
				bUpdateCache = checkCacheSize(1);
				
				if (bPersist && Configuration.getSDCardStatus()) {
					final File sdDir = new File(mImageCacheDir);
					
					// Make image directory if necessary
					if (!sdDir.exists())
						sdDir.mkdirs();
					
					// Write the byte array to the SD card file
				    try {
				    	// The file name is the shortened key, which has '?' replaced and the path
				    	// cut off, so it is one plain name inside the images folder.
				    	File sdFile = new File(mImageCacheDir + key);
				    	DataOutputStream ds = new DataOutputStream(new FileOutputStream(sdFile));
				    	boolean written = false;
				    	try {
							ds.write(Bytes);
							ds.flush();
							written = true;
				    	} finally {
				    		ds.close();
				    		// If writing fails, the partial file is deleted so a truncated image
				    		// is never read back later.
				    		if (!written)
				    			sdFile.delete();
				    	}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (bUpdateCache) {
			// added any new data to the flat file
			InternalSaveToCache();
		}
	}
	
	/**
	 * Returns true for a known key when its bytes are in memory or its file exists on the SD card;
	 * an unknown key returns false even if a matching file exists.
	 */
	public boolean isImageAvailable(String key) {
		synchronized (imageMap) {
			key = getKey(key);
			
			if (imageMap.containsKey(key)) {
				ImageItem item = imageMap.get(key);
				
				if (item.ImageBytes != null) {
					return true;
				}
				
				if (Configuration.getSDCardStatus()) {
					File sdFile = new File(mImageCacheDir + key);
					if (sdFile.exists()) {
						return true;
					}
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Each lookup refreshes the item's access time, and an item with no bytes is reloaded from its
	 * SD card file. Returns null when the key is unknown or no bytes can be found.
	 */
	public byte[] getImage(String key) {
		boolean bUpdateCache = false;
		byte[] img = null;
		synchronized (imageMap) {
			key = getKey(key);
			
			if (imageMap.containsKey(key)) {
				ImageItem item = imageMap.get(key);
				
				item.accessed = System.currentTimeMillis();
				
				if (item.ImageBytes == null && Configuration.getSDCardStatus()) {
			        try {
			        	// read from SD card
			        	File sdFile = new File(mImageCacheDir + key);
			        	if (sdFile.exists()) {
			        		// The whole file is read into one array sized from the file length;
			        		// readFully fails with an exception rather than returning a short
			        		// array.
			        		int byte_count = (int) sdFile.length();
			        		byte[] bytes = new byte[byte_count];
			        		
							DataInputStream ds = new DataInputStream(new FileInputStream(sdFile));
							try {
								ds.readFully(bytes);
							} finally {
								ds.close();
							}
							item.ImageBytes = bytes;
							
							if (item.ImageBytes != null) {
								mTotalBytesInCache += item.ImageBytes.length;
								if (Diagnostics.getInstance().isEnabled(3)) {
									Diagnostics.i(TAG, "mTotalBytesInCache = " + mTotalBytesInCache);
								}
								
								bUpdateCache = checkCacheSize(1);
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				img = item.ImageBytes;
			}
		}
			
		if (bUpdateCache) {
			// added any new data to the flat file
			InternalSaveToCache();
		}
		
		return img;
	}
	
	public Bitmap getBitmap(String key) {
		Bitmap img = null;

		byte[] ImageBytes = getImage(key);
		if (ImageBytes != null) {
			try {
				// Decoding can run out of memory on a large image; that is caught, and null is
				// returned after a garbage collection is requested.
				img = BitmapFactory.decodeByteArray(ImageBytes, 0, ImageBytes.length);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}
		
		return img;
	}
	
	private String getKey(String key) {
		int maxLen = key.length();
		int len = 16;
		if (len > maxLen) len = maxLen;
		
		int lastIndex = key.lastIndexOf("/") + 1;
		
		StringBuilder name = new StringBuilder();
		name.append(key.hashCode()).append("_");
		name.append(maxLen).append("_");
		name.append(key.substring(Math.max(lastIndex, maxLen - len)).replace("?", "Q"));
		
		return name.toString();
	}
	
	@SuppressWarnings("unchecked")
	private boolean checkCacheSize(int nPass) {
		boolean bDidTruncate = false;
		
		if (mTotalBytesInCache > MAX_CACHE_SIZE || nPass > 1) {
			bDidTruncate = true;
			
			//  sort the array oldest first
			Collections.sort(imageArray, new SortChron());

			// Items are cleared oldest first until the total is at or below 1024000 or the list
			// runs out; their metadata stays in place.
			long reduceto = (MAX_CACHE_SIZE / 2);
			
			// remove oldest until size under limit
			for (int index = 0; 
					mTotalBytesInCache > reduceto && index < imageArray.size(); 
					index++) {
				
				ImageItem item = imageArray.get(index);
				
				if (item.ImageBytes != null) {
					mTotalBytesInCache -= item.ImageBytes.length;
					item.ImageBytes = null;
				}
			}
			
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i(TAG, "reduced to " + mTotalBytesInCache);
			}
			
			// check for additional reduction
			if (mTotalBytesInCache > reduceto) {
				// Any further pass calls this method again with a higher pass number, so there are
				// at most four passes before the error is logged.
				if (nPass < 4) {
					Diagnostics.w(TAG, "reduction insufficient, pass=" + nPass);
					checkCacheSize(nPass+1);
				}
				else {
					Diagnostics.e(TAG, "checkCacheSize failed to reduce cache");
				}
			}
		}
		
		return bDidTruncate;
	}

	
	/**************************************************
	 * ISerializable implementation
	 **************************************************/
	
	// When serializing metadata to the flat file all images older than 7 days
	// will be flagged for deletion and deleted from the SD card.
	
	class SortChron implements Comparator<ImageItem> {
		/**
		 * Orders by access time, oldest first, with equal times counted as equal.
		 */
		@Override
		public int compare(ImageItem object1, ImageItem object2) {
			int result = 0;
			
			if (object1.accessed > object2.accessed) {
				result = 1;
			} else if (object1.accessed < object2.accessed) {
				result = -1;
			}
			
			return result;
		}
	}
	
	/**
	 * One cache entry. ImageBytes is null when only metadata is held, persist marks entries that
	 * are written to the SD card and kept in the metadata file, and accessed is the time of the
	 * last access in milliseconds.
	 */
	class ImageItem {
		public byte[] ImageBytes = null;
		public boolean persist = false;
		public String key = "";
		public long accessed = 0;
		
		public ImageItem (byte[] imagebytes, boolean bPersist) {
			ImageBytes = imagebytes;
			persist = bPersist;
		}
		
		public String toString() {
			StringBuilder result = new StringBuilder();
			
			result.append(key);
			result.append(" ");
			
			if (ImageBytes != null) {
				result.append(ImageBytes.length);
			} else {
				result.append("0");
			}
			
			return result.toString();	
		}
	}
	

	@Override
	public boolean Deserialize(DataInputStream reader, int nVersion)
			throws IOException {
		
		// Versions below 200 stored the image bytes inline, and each one is passed through
		// addImage with persist set, which writes it out as an SD card file.
		if (nVersion < 200) {
			// load old format to cleanup
			int imageCount = reader.readInt();
			for (int index = 0; index < imageCount; index++) {
				String key = reader.readUTF();
				int byte_count = reader.readInt();
				byte[] ImageBytes = new byte[byte_count];
				reader.readFully(ImageBytes);
				
				addImage(key, ImageBytes, true);
			}
		}
		else {
			int imageCount = reader.readInt();
			for (int index = 0; index < imageCount; index++) {
				String key = reader.readUTF();
				long accessed = reader.readLong();
				
				// Newer files hold only the key and access time, so the item starts without bytes,
				// and getImage loads them from the SD card when asked. The stored key is already
				// shortened and goes into the map as it is.
				ImageItem item = new ImageItem(null, true);
				item.key = key;
				item.accessed = accessed;

				imageMap.put(item.key, item);
				imageArray.add(item);
			}
		}
		return true;
	}

	@Override
	public boolean Serialize(DataOutputStream writer) throws IOException {
		
		long now = System.currentTimeMillis();
		long MILLISECS_IN_DAY = 24L * 60 * 60 * 1000L;
		long MILLISECS_IN_WEEK = 7 * MILLISECS_IN_DAY;
		
		ArrayList<ImageItem> newArray = new ArrayList<ImageItem>();
		
		Iterator<ImageItem> it = imageArray.iterator();
		while (it.hasNext()) {
			ImageItem item = it.next();
			
			if (item.persist) {
				// For example, an item last used 8 days ago is 691200000 ms old, which is over the
				// week of 604800000 ms, so its file is deleted and it is left out. Items without
				// persist are never written.
				if ((now - item.accessed) < MILLISECS_IN_WEEK) {
					newArray.add(item);
				}
				else {
					// remove expired image file from SD card
					File sdFile = new File(mImageCacheDir + item.key);
					sdFile.delete();
				}
			}
		}

		// Layout: a count, then a UTF key and a long access time for each item, the same layout
		// that Deserialize reads for version 200 and above.
		writer.writeInt(newArray.size());
		it = newArray.iterator();
		while (it.hasNext()) {
			ImageItem item = (ImageItem) it.next();
			writer.writeUTF(item.key);
			writer.writeLong(item.accessed);
		}
		
		return true;
	}
}
