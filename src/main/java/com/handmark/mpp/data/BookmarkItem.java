package com.handmark.mpp.data;

import com.handmark.mpp.common.CacheFileTool;
import com.handmark.mpp.debug.Diagnostics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * The stored items of one bookmark. The items live in their own cache file, read on first use; the
 * rest (label, attributes, ttl, times) is kept by ItemsDataCache.
 */
public class BookmarkItem extends Group implements ISerializable {
	private static final String TAG = "BookmarkItem";
	private static final long PENDING_TIMEOUT = 60000;

	public long StaleLimit = 3600000;

	private final ArrayList<BaseItem> mItems = new ArrayList<BaseItem>();
	boolean mLoaded = false;
	boolean mDirty = false;
	boolean mExact = false;
	boolean mSortByPosition = false;
	int mTTL = 0;
	long mLastUpdated = 0;
	private long mPendingSince = 0;

	public BookmarkItem(String bookmarkId) {
		Id = bookmarkId;
	}

	@Override
	public String toString() {
		return "BookmarkItem:" + Id + " " + Label + " (" + mItems.size() + ")";
	}

	public String getAttributes() {
		return attrs;
	}

	private ArrayList<BaseItem> items() {
		if (!mLoaded)
			LoadBookmarkItem(false);
		return mItems;
	}

	private CacheFileTool cacheFile() {
		return new CacheFileTool("bitem_" + Id + ".dat", Configuration.getApplicationContext(), false);
	}

	/**
	 * Reads the items file once; bReload reads it again, dropping unsaved changes.
	 */
	public synchronized void LoadBookmarkItem(boolean bReload) {
		if (mLoaded && !bReload)
			return;
		mLoaded = true;
		mItems.clear();
		cacheFile().Load(this);
	}

	public synchronized void SaveBookmarkItem() {
		items();
		cacheFile().Save(this);
		mDirty = false;
	}

	void deleteCacheFile() {
		cacheFile().DeleteCacheFile();
	}

	public void SetDirty() {
		mDirty = true;
	}

	private int indexOf(String itemId) {
		ArrayList<BaseItem> list = items();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(itemId))
				return i;
		}
		return -1;
	}

	/**
	 * An item with the same id is replaced. Unless the bookmark is exact, a story with the same
	 * title id (the same story from another feed) is not added twice.
	 */
	public synchronized void AddItem(BaseItem item) {
		int idx = indexOf(item.getId());
		if (idx != -1)
			mItems.set(idx, item);
		else if (mExact || !mItems.contains(item))
			mItems.add(item);
		mDirty = true;
	}

	public synchronized void RemoveItem(BaseItem item) {
		RemoveItem(item.getId());
	}

	public synchronized void RemoveItem(String itemId) {
		int idx = indexOf(itemId);
		if (idx != -1) {
			mItems.remove(idx);
			mDirty = true;
		}
	}

	public synchronized BaseItem getItem(String itemId) {
		int idx = indexOf(itemId);
		return idx == -1 ? null : mItems.get(idx);
	}

	public synchronized BaseItem getItem(int index) {
		ArrayList<BaseItem> list = items();
		return (index >= 0 && index < list.size()) ? list.get(index) : null;
	}

	/**
	 * A copy, so callers may change the bookmark while going through it.
	 */
	public synchronized ArrayList<BaseItem> getItems() {
		return new ArrayList<BaseItem>(items());
	}

	public synchronized int getItemsCount() {
		return items().size();
	}

	public synchronized int getItemPosition(Object item) {
		return items().indexOf(item);
	}

	public synchronized void clear() {
		items().clear();
		mDirty = true;
	}

	public void setSortByPosition() {
		mSortByPosition = true;
	}

	/**
	 * Newest first, or by position once an item carried one; then cut to max-items-per-folder
	 * (saved stories are never cut).
	 */
	public synchronized void Sort() {
		if (mSortByPosition) {
			Collections.sort(items(), new Comparator<BaseItem>() {
				public int compare(BaseItem a, BaseItem b) {
					return a.getPosition() - b.getPosition();
				}
			});
		} else {
			Collections.sort(items(), new StoryComparator());
		}
		int max = Configuration.max_items_per_folder();
		while (max > 0 && mItems.size() > max && !Id.equals("GSAVED"))
			mItems.remove(mItems.size() - 1);
		mDirty = true;
	}

	/**
	 * Drops the items of feeds no longer listed in the bookmark content ("F1,F2,G3").
	 */
	public synchronized void purgeInvalidFeeds(String bookmarkContent) {
		String content = "," + bookmarkContent + ",";
		for (BaseItem item : new ArrayList<BaseItem>(items())) {
			if (item.getFeedId().length() > 0 && !content.contains("," + item.getFeedId() + ",")) {
				mItems.remove(item);
				mDirty = true;
			}
		}
	}

	/**
	 * Drops the items of the feed (or bookmark) whose ids are not in the comma separated list.
	 */
	public synchronized void purgeInvalidArticles(String feedId, String keepIds) {
		String keep = "," + keepIds.replace(" ", "").trim() + ",";
		for (BaseItem item : new ArrayList<BaseItem>(items())) {
			if ((feedId.equals(item.getFeedId()) || feedId.equals(item.getBookmarkId()))
					&& !keep.contains("," + item.getId() + ",")) {
				mItems.remove(item);
				mDirty = true;
			}
		}
	}

	public void setExact(boolean value) {
		mExact = value;
	}

	public boolean isExact() {
		return mExact;
	}

	public void setTTL(int seconds) {
		mTTL = seconds;
	}

	public int getTTL() {
		return mTTL;
	}

	public long getLastUpdated() {
		return mLastUpdated;
	}

	public void setLastUpdatedNow() {
		mLastUpdated = new Date().getTime();
		mPendingSince = 0;
	}

	public void resetLastUpdated() {
		mLastUpdated = 0;
		mPendingSince = 0;
	}

	/**
	 * Marks a request in flight; the bookmark is not stale until it ends or a minute passes.
	 */
	public void setLastUpdatedPending() {
		mPendingSince = new Date().getTime();
	}

	public boolean isStillPending() {
		return mPendingSince > 0 && new Date().getTime() - mPendingSince < PENDING_TIMEOUT;
	}

	/**
	 * Stale once the server ttl (seconds) or else StaleLimit (ms) has passed, with less than one
	 * second left counting as passed.
	 */
	public boolean isStale() {
		if (isStillPending())
			return false;
		long limit = mTTL > 0 ? mTTL * 1000L : StaleLimit;
		long remaining = limit - (new Date().getTime() - mLastUpdated);
		return remaining < 1000;
	}

	/**
	 * Each item is stored after its class name, so it comes back as the same class.
	 */
	@Override
	public boolean Serialize(DataOutputStream writer) throws IOException {
		writer.writeInt(mItems.size());
		for (BaseItem item : mItems) {
			writer.writeUTF(item.getClassName());
			item.Serialize(writer);
		}
		return true;
	}

	@Override
	public boolean Deserialize(DataInputStream reader, int version) throws IOException {
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			try {
				BaseItem item = (BaseItem) Class.forName(reader.readUTF()).newInstance();
				item.Deserialize(reader, version);
				if (item.getBookmarkId().length() == 0)
					item.setBookmarkId(Id);
				mItems.add(item);
			} catch (Exception e) {
				Diagnostics.e(TAG, e);
				return false;
			}
		}
		return true;
	}
}
