/*
 * Keeps the in-memory list of BookmarkItems, which is loaded from and saved to a cache file. It
 * also holds per-bookmark view counters for server reports, observers notified of changes, and a
 * background run that fetches every feed bookmark's stories. getInstance creates the single
 * instance and fills it by deserializing the file. SaveToCache writes changed items and then the
 * list. The list and id map share the mItems lock, the counters use the instance lock, and the
 * boarding run reports to registered Handlers through message codes.
 */
package com.handmark.mpp.data;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;

import com.handmark.mpp.common.CacheFileTool;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppContent;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All BookmarkItems (one per bookmark id), the usage counters reported to the server, the change
 * observers and the "get all stories" run (boarding call).
 */
public class ItemsDataCache implements ISerializable {
	private static final String TAG = "ItemsDataCache";
	private final static String FILENAME = "itemscache.dat";
	private static ItemsDataCache _SingleInstance = null;
	private static final Object mLock = new Object();

	/**
	 * mItems keeps insertion order for position access, and mMap gives lookup by id. Both change
	 * together under the mItems lock.
	 */
	private final List<BookmarkItem> mItems = new ArrayList<BookmarkItem>();
	private final HashMap<String, BookmarkItem> mMap = new HashMap<String, BookmarkItem>();
	private final DataSetObservable mObservable = new DataSetObservable();
	private boolean mDirty = false;

	// t0 folder views, t1 abstract views, t2 full story views, t4 image views, per bookmark
	private final HashMap<String, int[]> mReports = new HashMap<String, int[]>();
	/**
	 * Running totals per counter index, cleared together with the per-bookmark counts by
	 * resetReports.
	 */
	private final int[] mTotals = new int[4];

	private final ArrayList<Handler> mBoardingListeners = new ArrayList<Handler>();
	private Thread mBoardingThread = null;
	/**
	 * Volatile so the boarding thread sees a stop request made from another thread.
	 */
	private volatile boolean mBoardingStop = false;

	public static class BoardingCallState {
		public BookmarkItem bItem = null;
		public int cur_progress = 0;
		public int max_progress = 0;
	}

	public static ItemsDataCache getInstance() {
		synchronized (mLock) {
			if (_SingleInstance == null) {
				_SingleInstance = new ItemsDataCache();
				// The file is loaded while mLock is held, so a concurrent caller waits until the
				// list is filled.
				new CacheFileTool(FILENAME, Configuration.getApplicationContext(), false).Load(_SingleInstance);
			}
		}
		return _SingleInstance;
	}

	/**
	 * Writes the list, and the items of each bookmark that changed (all loaded ones after
	 * setDirty).
	 */
	public static synchronized boolean SaveToCache() {
		// There is nothing to save until getInstance has created the cache.
		ItemsDataCache cache = _SingleInstance;
		if (cache == null)
			return false;
		// The flag is read and cleared before writing. Items flagged dirty are always saved, and
		// when the cache flag is set every loaded item is saved too. Unloaded, clean items are not
		// rewritten.
		boolean bAll = cache.mDirty;
		cache.mDirty = false;
		for (BookmarkItem bItem : cache.getAllBookmarkItems()) {
			if (bItem.mDirty || (bAll && bItem.mLoaded))
				bItem.SaveBookmarkItem();
		}
		return new CacheFileTool(FILENAME, Configuration.getApplicationContext(), false).Save(cache);
	}

	public void setDirty() {
		mDirty = true;
	}

	public BookmarkItem getBookmarkItemById(String bookmarkId) {
		synchronized (mItems) {
			return mMap.get(bookmarkId);
		}
	}

	public void AddBookmarkItem(BookmarkItem bItem) {
		synchronized (mItems) {
			// An item whose id is already present is ignored, so the first item with that id
			// stays.
			if (!mMap.containsKey(bItem.Id)) {
				mMap.put(bItem.Id, bItem);
				mItems.add(bItem);
			}
		}
	}

	public void removeBookmarkItem(BookmarkItem bItem) {
		synchronized (mItems) {
			mItems.remove(bItem);
			mMap.remove(bItem.Id);
		}
		// The cache file is deleted outside the lock.
		bItem.deleteCacheFile();
	}

	public int getBookmarksItemsCount() {
		synchronized (mItems) {
			return mItems.size();
		}
	}

	public BookmarkItem getBookmarkItem(int position) {
		synchronized (mItems) {
			// An out-of-range position throws IndexOutOfBoundsException from the list.
			return mItems.get(position);
		}
	}

	public List<BookmarkItem> getAllBookmarkItems() {
		synchronized (mItems) {
			// Returns a copy, so callers can iterate while other threads add or remove items.
			return new ArrayList<BookmarkItem>(mItems);
		}
	}

	public BookmarkItem getBookmarkForSaved() {
		return getBookmarkItemById("GSAVED");
	}

	/**
	 * The first story of the upgrade bookmark, if it was fetched.
	 */
	public BaseItem getUpgradeItem() {
		Bookmark bookmark = GroupDataCache.getInstance().getUpgradeBookmark();
		BookmarkItem bItem = bookmark == null ? null : getBookmarkItemById(bookmark.Id);
		return bItem == null ? null : bItem.getItem(0);
	}

	public void markAllStale() {
		for (BookmarkItem bItem : getAllBookmarkItems())
			bItem.resetLastUpdated();
	}

	// screens register on every start and unregister when destroyed or stopped, some without having registered
	public void registerDataSetObserver(DataSetObserver observer) {
		try {
			// DataSetObservable throws IllegalStateException when registering an observer that is
			// already registered, or unregistering one that is not. Swallowing it turns those
			// calls into no-ops.
			mObservable.registerObserver(observer);
		} catch (IllegalStateException e) {
		}
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		try {
			mObservable.unregisterObserver(observer);
		} catch (IllegalStateException e) {
		}
	}

	public void notifyPossibleChanges() {
		mObservable.notifyChanged();
	}

	public void setTopBookmark(String bookmarkId, boolean bNotify) {
		AppSettings.getInstance().setTopBookmark(bookmarkId);
		if (bNotify)
			notifyPossibleChanges();
	}

	public void setTopTab(String bookmarkId, boolean bNotify) {
		AppSettings.getInstance().setTopTab(bookmarkId);
		if (bNotify)
			notifyPossibleChanges();
	}

	private synchronized void addT(int n, String bookmarkId) {
		// Per-bookmark counts are created on first use. Index 3 holds image views, which addT4
		// passes.
		int[] counts = mReports.get(bookmarkId);
		if (counts == null)
			mReports.put(bookmarkId, counts = new int[4]);
		counts[n]++;
		mTotals[n]++;
	}

	public void addT0(String bookmarkId) { addT(0, bookmarkId); }
	public void addT1(String bookmarkId) { addT(1, bookmarkId); }
	public void addT2(String bookmarkId) { addT(2, bookmarkId); }
	public void addT4(String bookmarkId) { addT(3, bookmarkId); }
	public synchronized int getT0() { return mTotals[0]; }
	public synchronized int getT1() { return mTotals[1]; }
	public synchronized int getT2() { return mTotals[2]; }

	/**
	 * "&reports=G1,t0,t1,t2,t4;G2,..." with the views per bookmark since the last reset, or null.
	 */
	public synchronized String getReports() {
		if (mReports.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder("&reports=");
		for (Map.Entry<String, int[]> entry : mReports.entrySet()) {
			int[] c = entry.getValue();
			sb.append(entry.getKey()).append(',').append(c[0]).append(',').append(c[1]).append(',')
					.append(c[2]).append(',').append(c[3]).append(';');
		}
		// Drops the trailing ';'. For example, G1 alone with counts 2,0,1,0 gives
		// "&reports=G1,2,0,1,0". Bookmark order follows the HashMap and is not fixed.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	public synchronized void resetReports() {
		mReports.clear();
		for (int i = 0; i < mTotals.length; i++)
			mTotals[i] = 0;
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Boarding call: reads every bookmark and its full stories for offline use. Messages: 0
	// progress, 3 complete, 5 running, 6 stopped, 7 no network.
	////////////////////////////////////////////////////////////////////////////////////////

	public void requestBoardingCall(Handler h) {
		synchronized (mBoardingListeners) {
			if (!mBoardingListeners.contains(h))
				mBoardingListeners.add(h);
		}
		// Tells the new listener right away whether a run is in progress (5) or not (6).
		h.sendEmptyMessage(mBoardingThread != null ? 5 : 6);
	}

	public void removeBoardingCallListener(Handler h) {
		synchronized (mBoardingListeners) {
			mBoardingListeners.remove(h);
		}
	}

	public synchronized void startBoardingCall(Handler h) {
		// Only one run is allowed at a time. Checking and setting mBoardingThread under the
		// instance lock keeps two starts from both launching a thread.
		if (mBoardingThread != null)
			return;
		if (!Utils.isNetworkConnected()) {
			// Sent to every registered listener, not only h.
			sendBoardingMessage(7, null);
			return;
		}
		// Resetting the flag keeps an earlier stop request from ending the new run.
		mBoardingStop = false;
		mBoardingThread = new Thread(new Runnable() {
			public void run() {
				runBoardingCall();
			}
		});
		mBoardingThread.start();
		sendBoardingMessage(5, null);
	}

	public void stopBoardingCall(Handler h) {
		mBoardingStop = true;
	}

	private void sendBoardingMessage(int what, BookmarkItem bItem, int cur, int max) {
		BoardingCallState state = new BoardingCallState();
		state.bItem = bItem;
		state.cur_progress = cur;
		state.max_progress = max;
		sendBoardingMessage(what, state);
	}

	private void sendBoardingMessage(int what, BoardingCallState state) {
		synchronized (mBoardingListeners) {
			for (Handler h : mBoardingListeners)
				h.obtainMessage(what, state).sendToTarget();
		}
	}

	private void runBoardingCall() {
		ArrayList<BookmarkItem> list = new ArrayList<BookmarkItem>();
		for (BookmarkItem bItem : getAllBookmarkItems()) {
			Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bItem.Id);
			// Only bookmarks still in the tree, not custom, and with at least one feed are
			// fetched.
			if (bookmark != null && !bookmark.isCustom() && bookmark.getFeedCount() > 0)
				list.add(bItem);
		}
		for (int i = 0; i < list.size() && !mBoardingStop; i++) {
			BookmarkItem bItem = list.get(i);
			// Progress reports the index before fetching. With 3 bookmarks, cur goes 0, 1, 2 and
			// max stays 3.
			sendBoardingMessage(0, bItem, i, list.size());
			// Called through run() directly, so the story loop below starts after this call
			// returns.
			new MppRSS(null, bItem.Id, true).run();
			for (BaseItem item : bItem.getItems()) {
				// A stop takes effect between stories and between bookmarks; a fetch already
				// started completes.
				if (mBoardingStop)
					break;
				if (item.needsFullStory() && item.getFullStoryLink() != null)
					new MppContent(null, item).run();
			}
		}
		// The cache is saved even after a stop, which keeps what was already fetched.
		SaveToCache();
		Diagnostics.d(TAG, "boarding call done, stopped=" + mBoardingStop);
		synchronized (this) {
			// Cleared under the same lock that startBoardingCall uses, before the final message,
			// so a listener reacting to 3 or 6 can start a new run.
			mBoardingThread = null;
		}
		sendBoardingMessage(mBoardingStop ? 6 : 3, null);
	}

	/**
	 * Per bookmark: id, label, attributes, ttl, last update, exact and position-sort flags.
	 */
	@Override
	public boolean Serialize(DataOutputStream writer) throws IOException {
		List<BookmarkItem> list = getAllBookmarkItems();
		// Field order here must match Deserialize exactly.
		writer.writeInt(list.size());
		for (BookmarkItem bItem : list) {
			writer.writeUTF(bItem.Id);
			writer.writeUTF(bItem.Label);
			writer.writeUTF(bItem.getAttributes());
			writer.writeInt(bItem.mTTL);
			writer.writeLong(bItem.mLastUpdated);
			writer.writeBoolean(bItem.mExact);
			writer.writeBoolean(bItem.mSortByPosition);
		}
		return true;
	}

	@Override
	public boolean Deserialize(DataInputStream reader, int version) throws IOException {
		// Items are added to whatever the cache already holds, and AddBookmarkItem skips ids that
		// are already present.
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			BookmarkItem bItem = new BookmarkItem(reader.readUTF());
			bItem.Label = reader.readUTF();
			bItem.setAttribute(reader.readUTF());
			bItem.mTTL = reader.readInt();
			bItem.mLastUpdated = reader.readLong();
			bItem.mExact = reader.readBoolean();
			bItem.mSortByPosition = reader.readBoolean();
			AddBookmarkItem(bItem);
		}
		return true;
	}
}
