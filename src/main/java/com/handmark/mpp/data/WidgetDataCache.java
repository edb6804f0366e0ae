/*
 * Keeps per-widget settings in an insertion-ordered map keyed by widget id and persists them to a
 * cache file through CacheFileTool, which calls Serialize and Deserialize. getInstance builds the
 * single instance and loads the file once. Setters go through getOrCreate, so an unknown id gets a
 * default entry. Some setters save at once and others only change memory. Reads of unknown ids
 * return defaults without creating an entry.
 */
package com.handmark.mpp.data;

import com.handmark.mpp.common.CacheFileTool;
import com.handmark.mpp.debug.Diagnostics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/*
 * Caches per-widget data (category id, position, play mode, ...)
 * keyed by widgetId and persisted to a cache file.
 * Entries are only removed when a widget has been removed.
 */
public class WidgetDataCache implements ISerializable {

	private static final String TAG = "WidgetDataCache";
	private static final String FILENAME = "widgetdatacache.dat";

	public class WidgetData {
		public int position;
		public int count;
		public String catId;
		public String className;
		public boolean isConfigured;
		/**
		 * New entries start in play mode, but isPlayMode returns false for ids that have no entry.
		 */
		public boolean isPlayMode = true;
		public boolean serverUpdating;
	}
	
	protected static WidgetDataCache _SingleInstance = null;
	private LinkedHashMap<Integer, WidgetData> items = new LinkedHashMap<Integer, WidgetData>();
	
	private WidgetDataCache() {
		
	}
	
	/**
	 * The first call creates the instance and fills it from the file; later calls return the same
	 * object.
	 */
	public static WidgetDataCache getInstance() {
		if (_SingleInstance == null) {
			_SingleInstance  = new WidgetDataCache();
			_SingleInstance.loadFromCache();
		}
		return _SingleInstance;
	}
	
	public void removeConfig(int widgetId) {
		synchronized(items) {
			if (items.containsKey(widgetId)) {
				items.remove(widgetId);
				// The file is rewritten only when an entry was actually removed.
				saveToCache();
			}
		}
	}
	
	public void setCategoryId(int widgetId, String catID) {
		WidgetData wd = getOrCreate(widgetId);
		wd.catId = catID;
		saveToCache();
	}
	
	public String getCategoryId(int widgetId) {
		WidgetData wd = items.get(widgetId);
		return ((wd != null) ? wd.catId : null);
	}
	
	public void setConfigured(int widgetId) {
		WidgetData wd = getOrCreate(widgetId);
		wd.isConfigured = true;
		saveToCache();
	}

	public boolean isConfigured(int widgetId) {
		WidgetData wd = items.get(widgetId);
		return ((wd != null) ? wd.isConfigured : false);
	}
	
	/**
	 * Does not save, so the new position reaches the file only when a later call saves.
	 */
	public void setPosition(int widgetId, int position) {
		WidgetData wd = getOrCreate(widgetId);
		wd.position = position;
	}

	public int getPosition(int widgetId) {
		WidgetData wd = items.get(widgetId);
		return ((wd != null) ? wd.position : 0);
	}
	
	/**
	 * count is never serialized, so it lasts only as long as this instance.
	 */
	public void setCount(int widgetId, int count) {
		WidgetData wd = getOrCreate(widgetId);
		wd.count = count;
	}

	public int getCount(int widgetId) {
		WidgetData wd = items.get(widgetId);
		return ((wd != null) ? wd.count : 0);
	}
	
	public void setIsPlayMode(int widgetId, boolean isPlayMode) {
		WidgetData wd = getOrCreate(widgetId);
		wd.isPlayMode = isPlayMode;
		saveToCache();
	}
	
	public boolean isPlayMode(int widgetId) {
		WidgetData wd = items.get(widgetId);
		return ((wd != null) ? wd.isPlayMode : false);
	}

	public String getClassName(int widgetId) {
		WidgetData wd = items.get(widgetId);
		return ((wd != null) ? wd.className : null);
	}

	// flags that content for a widget is currently being updated
	public void setServerUpdating(int widgetId, boolean serverUpdating) {
		WidgetData wd = getOrCreate(widgetId);
		wd.serverUpdating = serverUpdating;
	}

	public boolean getServerUpdating(int widgetId) {
		WidgetData wd = items.get(widgetId);
		return ((wd != null) ? wd.serverUpdating : false);
	}

	/**
	 * A missing id yields a fresh default object that is not stored, so changes to it are lost
	 * unless passed to setWidgetData.
	 */
	public WidgetData getWidgetData(int widgetId) {
		WidgetData wd = items.get(widgetId);
		
		if (wd == null)
			wd = new WidgetData();
		return wd;
	}

	public void setWidgetData(int widgetId, WidgetData value) {
		synchronized(items) {
			items.put(widgetId, value);
		}
		saveToCache();
	}
	
	/**
	 * A null className does nothing. Otherwise matching entries are removed through the iterator,
	 * which is needed to delete during iteration, and the file is saved even if nothing matched.
	 */
	public void removeAllWidgets(String className) {
		
		if (className != null) {
			synchronized(items) {
				Set<Integer> keys = items.keySet();
				Iterator<Integer> it = keys.iterator();
				while (it.hasNext()) {
					Integer key = it.next();
					WidgetData wd = items.get(key);
					
					if (className.equals(wd.className)) {
						Diagnostics.w(TAG, "Removing widget: " + key);
						it.remove();
					}
				}
			}
			saveToCache();
		}
	}
	
	private WidgetData getOrCreate(int widgetId) {
		synchronized(items) {
			WidgetData wd = items.get(widgetId);
			if (wd == null) {
				wd = new WidgetData();
				Diagnostics.w(TAG, "Created new WidgetData object");				
				items.put(widgetId, wd);
			}
			return wd;
		}
	}
	
	protected boolean loadFromCache() {
		CacheFileTool tool = new CacheFileTool(FILENAME, Configuration.getApplicationContext(), false);
		return tool.Load(this);
	}
	
	/**
	 * Returns false without writing when no instance has been created yet.
	 */
	public static boolean saveToCache() {
		boolean result = false;
		if (_SingleInstance != null) {
			result = _SingleInstance.internalSaveToCache();
		}
		return result;
	}
	
	protected boolean internalSaveToCache() {
		CacheFileTool tool = new CacheFileTool(FILENAME, Configuration.getApplicationContext(), false);
		return tool.Save(this);
	}
	
	@Override
	public boolean Deserialize(DataInputStream reader, int version)
			throws IOException {
		// The stored version is read only to advance the stream, and the version parameter is
		// ignored as well.
		@SuppressWarnings("unused")
		int ver = reader.readInt();
		int count = reader.readInt();
		
		synchronized(items) {
			items.clear();
			for (int i = 0; i < count; i++) {
				// Fields must be read in the order Serialize writes them: id, position,
				// isConfigured, catId, className, isPlayMode.
				int widgetId = reader.readInt();
				Diagnostics.i(TAG, "Reading widgetId: " + widgetId + " - " + (i + 1) + " of " + count);
				WidgetData wd = new WidgetData();
				wd.position = reader.readInt();
				wd.isConfigured = reader.readBoolean();
				// A null catId or className was written as "", so it comes back as "" rather than
				// null.
				wd.catId = reader.readUTF();
				wd.className = reader.readUTF();
				wd.isPlayMode = reader.readBoolean();
				
				items.put(widgetId, wd);
			}
		}
		return true;
	}

	@Override
	public boolean Serialize(DataOutputStream writer) throws IOException {
		int version = 1;
		// This starting value is overwritten by the map size before it is written.
		int count = 1;
		String s;
		WidgetData wd;
		
		writer.writeInt(version);
		
		synchronized(items) {
			count = items.size();
			writer.writeInt(count);
			
			int i = 1;
			Set<Integer> keys = items.keySet();
			for (Integer key : keys)
			{
				writer.writeInt(key.intValue());
				
				s = String.valueOf(key);
				Diagnostics.i(TAG, "Writing widgetId: " + s + " - " + (i++) + " of " + count);
				wd = items.get(key);
				writer.writeInt(wd.position);
				writer.writeBoolean(wd.isConfigured);
				// writeUTF cannot take null, so null strings are stored as "". For example, a
				// widget with id 5 and no category writes 5, its position, its configured flag,
				// "", "", then its play-mode flag.
				writer.writeUTF(((wd.catId != null) ? (String) wd.catId : ""));
				writer.writeUTF(((wd.className != null) ? (String) wd.className : ""));
				writer.writeBoolean(wd.isPlayMode);
			}
		}
		
		return true;
	}
}
