/*
 * Holds the feed structure in memory: bookmarks (folders) whose content strings list child ids,
 * where ids starting with G are bookmarks and ids starting with F are feeds, plus the feeds
 * themselves. Each collection is kept twice, as a list for order and a map keyed by Id for lookup,
 * and the add, remove and clear methods change both while holding the list's lock. A shared
 * instance is loaded lazily from a cache file through Deserialize and written back with Serialize
 * by SaveToCache or Unload. Saved, Search and More folders are created on demand under the root
 * G000.
 */
package com.handmark.mpp.data;

import android.util.Log;

import com.handmark.mpp.common.CacheFileTool;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Represents feeds structure.
 * 
 */
public class GroupDataCache implements ISerializable {
	/**
	 * Both LoadFromCache and InternalSaveToCache pass this name to CacheFileTool, so they read and
	 * write the same file.
	 */
	private final static String FILENAME = "groupcache.dat";

	private static final String TAG = "GroupDataCache";

	/**
	 * Only SetDirty changes this; nothing in this class clears it or acts on it.
	 */
	private boolean _Dirty = false;
	/**
	 * Guarded by mLock in getInstance and replaceInstance; it is null before the first getInstance
	 * and after Unload.
	 */
	private static GroupDataCache _SingleInstance = null;
	private static final Object mLock = new Object();

	/**
	 * Keeps insertion and file order and serves as the lock for bookmark changes; bookmarksMap
	 * indexes the same objects by Id, and the add, remove and clear methods update both together.
	 */
	private final List<Bookmark> Bookmarks = new ArrayList<Bookmark>();
	private final HashMap<String, Bookmark> bookmarksMap = new HashMap<String, Bookmark>();
	/**
	 * Same pairing for feeds: the list keeps order and is the lock, and feedMap indexes the same
	 * objects by Id.
	 */
	private final List<Feed> Feeds = new ArrayList<Feed>();
	private final HashMap<String, Feed> feedMap = new HashMap<String, Feed>();

	private GroupDataCache() {
	}

	private boolean mParentAccountChanged = false; // true if feeds/bookmarks
													// structure was changed.
	private boolean mIgnoreDefaults = false; // true if defaults should be
												// ignored.

	public boolean IsDirty() {
		return _Dirty;
	}

	public void SetDirty() {
		_Dirty = true;
	}

	public boolean isStructureModified() {
		return mParentAccountChanged;
	}

	public boolean isIgnoreDefaltsSet() {
		return mIgnoreDefaults;
	}

	/**
	 * Clears both change flags at once, so read isStructureModified and isIgnoreDefaltsSet before
	 * calling this.
	 */
	public void resetNotifications() {
		mParentAccountChanged = false;
		mIgnoreDefaults = false;
	}

	public void setParentAccountModifiedFlag() {
		mParentAccountChanged = true;
	}

	public void setIgnoreDefaultsFlag() {
		mIgnoreDefaults = true;
	}

	/**
	 * Returns a new empty cache that is not loaded from file and not shared; fill it, then pass it
	 * to replaceInstance or copyTo.
	 */
	public static GroupDataCache getTempInstance() {
		return new GroupDataCache();
	}

	public static void replaceInstance(GroupDataCache gCache) {
		synchronized (mLock) {
			Diagnostics.d(TAG, "replaceInstance");
			// An unusable cache (at most one bookmark and no feeds) is ignored, so the current
			// instance is kept rather than replaced by an empty one.
			if (gCache.isAvailable() == true) {
				if (_SingleInstance != null) {
					// The old instance's lists are emptied, so any caller still holding it sees no
					// bookmarks or feeds.
					_SingleInstance.Clear();
				}
				_SingleInstance = null;

				_SingleInstance = gCache;
			}
		}
	}

	public static GroupDataCache getInstance() {

		synchronized (mLock) {
			if (_SingleInstance == null) {

				Log.d(TAG, "_SingleInstance == null");
				_SingleInstance = new GroupDataCache();
				_SingleInstance.LoadFromCache();
			} else if (_SingleInstance.Bookmarks.size() == 0) {
				Diagnostics.e(TAG, "Singleton lost members !!!");
				_SingleInstance = new GroupDataCache();
				_SingleInstance.LoadFromCache();
			}
		}

		return _SingleInstance;
	}

	/**
	 * Return child bookmarks of the specified bookmark. The Saved folder is
	 * skipped when empty, upgrade bookmarks are skipped and set the upgrade
	 * flag.
	 */
	public ArrayList<Bookmark> getChildBookmarks(String bookmarkId) {

		ArrayList<Bookmark> blist = new ArrayList<Bookmark>();
		Bookmark bmark = getBookmarkById(bookmarkId);
		if (bmark != null) {

			// Content is a comma-separated list of child ids; ids with no entry in bookmarksMap
			// are dropped by the lookup below.
			String[] content = bmark.getContent().split(",");
			for (String bid : content) {
				Bookmark bookmark = null;
				if (bookmarksMap.containsKey(bid)) {
					bookmark = bookmarksMap.get(bid);
				}
				if (bookmark != null) {
					boolean bAddToList = true;
					// The Saved folder is relabeled with the localized string on every call and
					// hidden only when ItemsDataCache returns a Saved entry that has zero items.
					if (bid.equals("GSAVED")) {
						BookmarkItem savedBookmark = ItemsDataCache
								.getInstance().getBookmarkForSaved();
						if (savedBookmark != null) {
							if (savedBookmark.getItemsCount() == 0) {
								bAddToList = false;
							}
						}
						bookmark.Label = Configuration
								.getApplicationContext().getString(
										R.string.saved);
					} else if (bookmark.isUpgrade()) {
						// Upgrade bookmarks are never listed; finding one records REQUIRED or
						// OPTIONAL in Configuration as a side effect.
						Diagnostics.i(TAG, "UPGRADE detected.");
						if (bookmark.isRequired()) {
							Configuration.setUpgradeFlag("REQUIRED");
						} else {
							Configuration.setUpgradeFlag("OPTIONAL");
						}

						bAddToList = false;
					}

					if (bAddToList == true) {
						blist.add(bookmark);
					}
				}
			}
		} // if (bmark != null)
		return blist;
	}

	/**
	 * Return top level bookmark.
	 */
	public Bookmark getRootBookmark() {
		// G000 is the fixed root id; the result is null when the cache holds no root.
		return getBookmarkById("G000");
	}

	/**
	 * Return bookmark that should be displayed for Search, creating it if
	 * missing.
	 */
	public Bookmark getSearchBookmark() {
		Bookmark bookmark = getBookmarkById("GSEARCH");
		if (bookmark == null) {
			bookmark = createSearchFolder();
		}
		return bookmark;
	}

	/**
	 * Return bookmark that should be displayed for Saved items. Should be
	 * BookmarkItemList.
	 */
	public Bookmark getSavedBookmark() {
		Bookmark bookmark = getBookmarkById("GSAVED");
		if (bookmark == null) {
			bookmark = createSavedFolder();
		}
		return bookmark;
	}

	/**
	 * Returns the first upgrade bookmark in list order, or null; getMyFeedsBookmark and
	 * getAlertsBookmark scan the list the same way.
	 */
	public Bookmark getUpgradeBookmark() {
		Bookmark bookmark = null;
		Bookmark item;
		int count = Bookmarks.size();
		for (int i = 0; i < count; i++) {
			item = Bookmarks.get(i);
			if (item.isUpgrade()) {
				bookmark = item;
				break;
			}
		}
		return bookmark;
	}

	public Bookmark getMyFeedsBookmark() {
		Bookmark bookmark = null;
		Bookmark item;
		final int count = Bookmarks.size();
		for (int i = 0; i < count; i++) {
			item = Bookmarks.get(i);
			if (item.isFeed()) {
				bookmark = item;
				break;
			}
		}
		return bookmark;
	}

	public Bookmark getAlertsBookmark() {
		Bookmark bookmark = null;
		Bookmark item;
		final int count = Bookmarks.size();
		for (int i = 0; i < count; i++) {
			item = Bookmarks.get(i);
			if (item.isAlert()) {
				bookmark = item;
				break;
			}
		}
		return bookmark;
	}

	/**
	 * Create Saved bookmark and its feed and add them to arrays. Should be
	 * BookmarkItemList.
	 */
	public Bookmark createSavedFolder() {
		Log.d(TAG, "GroupDataCache.createSavedFolder()");
		String savedLabel = Configuration.getApplicationContext().getString(
				R.string.saved);
		// GSAVED's content is the single feed FSAVED; the bookmark is linked into the root's
		// content and paired with a non-browseable feed that points back at GSAVED.
		Bookmark sBookmark = new Bookmark("GSAVED", savedLabel, "FSAVED");
		sBookmark.setAttribute("[saved]");
		sBookmark.setParentId("G000");
		// addBookmark ignores an Id that is already present, so an existing GSAVED object is kept.
		addBookmark(sBookmark);
		// Add bookmark into content of root bookmark
		Bookmark root = getRootBookmark();
		if (root != null) {
			root.addElement("GSAVED");
		}

		Feed sfeed = new Feed("FSAVED", savedLabel);
		sfeed.setAttribute("[saved]");
		sfeed.setBrowseable(false);
		sfeed.setBookmarkId("GSAVED");
		addFeed(sfeed);
		return sBookmark;
	}

	// create search folder if missed
	private Bookmark createSearchFolder() {
		String searchLabel = Configuration.getApplicationContext().getString(
				R.string.search);
		// Unlike Saved, Search is parented to G000 but not appended to the root's content, so
		// listing the root's children does not show it; it gets display index 0 and a fixed color.
		Bookmark sBookmark = new Bookmark("GSEARCH", searchLabel, "F100");
		sBookmark.setAttribute("[search]");
		sBookmark.setParentId("G000");
		sBookmark.setDisplayIndex(0);
		sBookmark.parseColor("cf3428");
		addBookmark(sBookmark);

		Feed sfeed = new Feed("F100", searchLabel);
		sfeed.setAttribute("[search]");
		sfeed.setBrowseable(false);
		sfeed.setBookmarkId("GSEARCH");
		addFeed(sfeed);
		return sBookmark;
	}

	/**
	 * Create bookmark GMORE without attributes and add it to array and add this
	 * bookmark to the root.
	 */
	public void createMoreFolder() {
		// "More" folder is created only for these navigator layouts
		final int navigator_layout = AppSettings.getInstance()
				.navigator_layout();
		// Only navigator layouts 1, 2, 7 and 12 get a More folder; any other layout leaves the
		// cache unchanged. The folder's content is empty.
		if ((navigator_layout == 1) || (navigator_layout == 2)
				|| (navigator_layout == 7) || (navigator_layout == 12)) {
			final String moreLabel = Configuration.getApplicationContext()
					.getString(R.string.more);
			final Bookmark mBookmark = new Bookmark("GMORE", moreLabel, "");
			mBookmark.setParentId("G000");
			addBookmark(mBookmark);

			// Add bookmark into content of root bookmark
			final Bookmark root = getRootBookmark();
			if (root != null) {
				root.addElement("GMORE");
			}
		}
	}

	public Bookmark getBookmarkWithAttribute(String attributes) {
		synchronized (Bookmarks) {
			// The first and last characters are dropped before splitting, so "[saved,search]"
			// yields "saved" and "search"; the input needs at least two characters. Attributes are
			// tried in the given order, bookmarks in list order for each, so the first attribute
			// with any match wins.
			String[] attrs = attributes.substring(1, attributes.length() - 1)
					.split(",");
			for (String attr : attrs) {
				Bookmark bookmark;
				for (Iterator<Bookmark> iterator = Bookmarks.iterator(); iterator
						.hasNext();) {
					bookmark = iterator.next();
					if (bookmark.containsAttribute(attr)) {
						return bookmark;
					}
				}
			}
		}

		return null;
	}

	/**
	 * 
	 * @param path
	 *            : should include full path starting from tagmaster's root
	 *            folders list. example: My Folder/Content Type/Local
	 * @return bookmark id, or empty string if the path is not found.
	 */
	public String getBookmarkIdFromPath(String path) {
		// Starting at root, each segment is matched case-insensitively against the labels of the
		// current folder's visible children; "News/Local" gives the Id of Local inside News inside
		// G000, and any unmatched segment returns "".
		String[] path_elements = path.split("/");
		Bookmark bookmark = getRootBookmark();
		if (bookmark != null) {
			for (String folder : path_elements) {

				// getChildBookmarks hides an empty Saved folder and upgrade bookmarks and may set
				// the upgrade flag, so a path can never reach those.
				ArrayList<Bookmark> children = getChildBookmarks(bookmark.Id);
				bookmark = null;
				for (Bookmark child : children) {
					if (child.Label.compareToIgnoreCase(folder) == 0) {
						bookmark = child;
						break;
					}
				}

				if (bookmark == null) {
					return "";
				}
			}
		}

		return bookmark != null ? bookmark.Id : "";
	}

	/**
	 * Search for first bookmark by Label Name. Optional second parameter: some
	 * sub folder name.
	 */
	public Bookmark getBookmarkWithLabel(String parentLabel, String label) {
		// With a parent label, a bookmark matches only if its containerId equals the Id of some
		// bookmark carrying that label; with an empty parent label the first label match is
		// returned.
		int count = Bookmarks.size();
		for (int i = 0; i < count; i++) {
			final Bookmark bookmark = Bookmarks.get(i);
			if (bookmark.Label.equals(label)) {
				if (parentLabel.length() > 0) {
					// need to find parent folder
					for (int j = 0; j < count; j++) {
						Bookmark pfolder = Bookmarks.get(j);
						if (pfolder.Label.equals(parentLabel)) {
							// need to check bookmark.containerId = pfolder.id
							if (bookmark.containerId.equals(pfolder.Id)) {
								return bookmark;
							}
						}
					}
				} else {
					// don't need to check pfolder - just return bookmark
					return bookmark;
				}
			}
		}
		return null;
	}

	public String getFeedsIds() {
		StringBuilder feeds = new StringBuilder();
		synchronized (Feeds) {
			for (Feed feed : Feeds) {
				if (feeds.length() > 0)
					feeds.append(",");
				feeds.append(feed.Id);
			}
		}
		return feeds.toString();
	}

	public String getTokens() {
		StringBuilder feeds = new StringBuilder();
		// Output is the root token followed by ";feedId,token" for each feed except Saved and
		// Search feeds; root "R" with feed F1 holding token "a" gives "R;F1,a", the format
		// applyTokenList reads.
		feeds.append(AppSettings.getInstance().getRootToken());
		synchronized (Feeds) {
			for (Feed feed : Feeds) {
				if ((feed.isSaved() == false) && (feed.isSearch() == false)) {
					feeds.append(";");
					feeds.append(feed.Id);
					feeds.append(",");
					feeds.append(feed.getToken());
				}
			}
		}
		return feeds.toString();
	}

	public void clearTokens() {
		synchronized (Feeds) {
			for (Feed feed : Feeds) {
				feed.setToken("");
			}
		}
	}

	/**
	 * Apply tokens to all feeds with empty tokens.
	 * 
	 * @param tokens
	 *            root token followed by ";feedId,token" entries.
	 */
	public void applyTokenList(String tokens) {
		Log.i(TAG, "applyTokenList=" + tokens);
		if ((tokens != null) && (tokens.length() > 0)) {
			// Element 0 is the root token and is skipped; each later entry must split into exactly
			// two parts or it is ignored.
			String[] tokenArray = tokens.split(";");
			if (tokenArray.length > 1) {
				int count = tokenArray.length;

				for (int i = 1; i < count; i++) {
					String[] tokenParts = tokenArray[i].split(",");
					if (tokenParts.length == 2) {
						final String feedid = tokenParts[0];
						final String ftoken = tokenParts[1];
						Feed feed = null;
						if (feedMap.containsKey(feedid)) {
							feed = feedMap.get(feedid);
						}
						// Only feeds with no token take one, so existing tokens are never
						// overwritten; call clearTokens first to replace them.
						if ((feed != null) && (feed.getToken().length() == 0)) {
							feed.setToken(ftoken);
						}
					}
				}
			}
		}
	}

	/**
	 * Scan for feeds inside specified folder and its subfolders. Calculate
	 * amount of feeds in all folders
	 * 
	 * @param bookmarkId
	 *            Should be starting bookmark id without leading ",".
	 */
	public int getFeedsCount(String bookmarkId) {
		int feedsCount = 0;
		Bookmark group;
		String[] parts;
		Feed feed;
		String entry;
		// Depth-first walk with an explicit stack: G entries are pushed as subfolders, and F
		// entries count when the feed exists. With G1 = "F1,G2" and G2 = "F2,F9", where F9 is
		// unknown, the result is 2; a feed listed in two folders counts twice.
		Stack<String> stack = new Stack<String>();
		stack.push(bookmarkId);
		String id;
		while (stack.size() > 0) {

			id = stack.pop();
			group = getBookmarkById(id);
			if (group != null) {

				parts = group.getContent().split(",");
				for (int i = 0; i < parts.length; i++) {
					entry = parts[i];
					if (entry.length() > 0) {

						if (entry.charAt(0) == 'G') {
							stack.push(entry);
						} else if (entry.charAt(0) == 'F') {
							feed = getFeedById(entry);
							if (feed != null) {
								feedsCount++;
							}
						}
					}
				}
			}
		}

		return feedsCount;
	}

	/**
	 * Scan for feeds inside specified folder and its subfolders.
	 * 
	 * @param bookmarkId
	 *            Should be starting bookmark id without leading ",".
	 */
	public String getFeedIds(String bookmarkId) {
		StringBuilder feeds = new StringBuilder();
		Bookmark group;
		String[] parts;
		Feed feed;
		String entry;

		Stack<String> stack = new Stack<String>();
		// Same walk as getFeedsCount; because the stack is LIFO, a folder's own feeds come before
		// its subfolders' feeds, and later subfolders are visited first: G1 = "F1,G2,G3" gives F1,
		// then G3's feeds, then G2's.
		stack.push(bookmarkId);

		while (stack.size() > 0) {
			String id = stack.pop();
			group = getBookmarkById(id);
			if (group != null) {
				parts = group.getContent().split(",");
				for (int i = 0; i < parts.length; i++) {
					entry = parts[i];
					if (entry.length() > 0) {
						if (entry.charAt(0) == 'G') {
							stack.push(entry);
						} else if (entry.charAt(0) == 'F') {
							feed = getFeedById(entry);
							if (feed != null) {
								feeds.append(feed.Id);
								feeds.append(",");
							}
						}
					}
				}
			}
		}

		// Each id was followed by a comma, so the last comma is removed; a walk that finds no
		// feeds yields "".
		return feeds.length() > 0 ? feeds.deleteCharAt(feeds.length() - 1)
				.toString() : "";
	}

	public boolean isAvailable() {
		// The cache counts as usable with more than one bookmark or at least one feed; a single
		// bookmark with no feeds is not enough.
		return Bookmarks.size() > 1 || Feeds.size() > 0;
	}

	public void addBookmark(Bookmark bookmark) {
		synchronized (Bookmarks) {
			// A second add with the same Id is ignored, so the first object added for that Id
			// stays.
			if (bookmarksMap.containsKey(bookmark.Id) == false) {
				bookmarksMap.put(bookmark.Id, bookmark);
				Bookmarks.add(bookmark);
			}
		}
	}

	public boolean removeBookmark(String id) {
		Log.d(TAG, "GroupDataCache.removeBookmark(" + id + ")");
		boolean bRet = false;
		final Bookmark group = getBookmarkById(id);
		synchronized (Bookmarks) {
			// The list removes by object, and the map entry is dropped only if the list held it.
			if ((group != null) && Bookmarks.remove(group)) {
				bookmarksMap.remove(id);
				bRet = true;
			}
		}
		return bRet;
	}

	public boolean removeFeed(String id) {
		Log.d(TAG, "GroupDataCache.removeFeed(" + id + ")");
		final Feed category = getFeedById(id);
		boolean bRet = false;
		synchronized (Feeds) {
			if ((category != null) && Feeds.remove(category)) {
				feedMap.remove(id);
				bRet = true;
			}
		}
		return bRet;
	}

	public void addFeed(Feed feed) {
		synchronized (Feeds) {
			if (feedMap.containsKey(feed.Id) == false) {
				feedMap.put(feed.Id, feed);
				Feeds.add(feed);
			}
		}
	}

	public Bookmark getBookmarkById(String groupId) {
		Bookmark rGroup = null;
		if ((groupId != null) && (groupId.length() > 0)) {
			rGroup = bookmarksMap.get(groupId);
		}
		return rGroup;
	}

	public Feed getFeedById(String feedId) {
		Feed rGroup = null;
		synchronized (Feeds) {
			if ((feedId != null) && (feedId.length() > 0)
					&& feedMap.containsKey(feedId)) {
				rGroup = feedMap.get(feedId);
			}
		}
		return rGroup;
	}

	public Feed getFeedByLink(String link) {
		Feed rGroup = null;
		synchronized (Feeds) {
			if ((link != null) && (link.length() > 0)) {
				Feed feed;
				int count = Feeds.size();
				// Returns the first matching feed in list order; a null or empty link gives null.
				for (int i = 0; i < count; i++) {
					feed = Feeds.get(i);
					if (feed != null) {
						// Stock feeds also match when their link starts with
						// the given link
						if ((feed.isStock() && feed.Link.startsWith(link))
								|| feed.Link.equals(link)) {
							return feed;
						}
					}
				}
			}
		}
		return rGroup;
	}

	public void Clear() {
		clearBookmarks();
		clearFeeds();
	}

	public void clearBookmarks() {
		synchronized (Bookmarks) {
			Log.d(TAG, "Clearing bookmarks.");
			Bookmark savedGroup = getBookmarkById("");
			bookmarksMap.clear();
			Bookmarks.clear();

			if (savedGroup != null) {
				addBookmark(savedGroup);
			}
		}
	}

	public void clearFeeds() {
		synchronized (Feeds) {
			Log.d(TAG, "Clearing feeds.");
			Feed savedCategory = getFeedById("");
			Feeds.clear();
			feedMap.clear();

			if (savedCategory != null) {
				addFeed(savedCategory);
			}
		}
	}

	public void copyTo(GroupDataCache from) {
		Log.d(TAG, "GroupDataCache.copytTo()");
		int i;
		Bookmark b;
		Feed f;
		int count = from.getBookmarkCount();
		for (i = 0; i < count; i++) {
			b = from.getBookmarkItem(i);
			// Removing first makes each incoming bookmark replace any with the same Id and moves
			// it to the end of the list; the same objects are shared with from, not copied.
			removeBookmark(b.Id); // remove b from current GroupCache
			addBookmark(b);
		}

		count = from.getFeedCount();
		for (i = 0; i < count; i++) {
			f = from.getFeedItem(i);
			removeFeed(f.Id); // remove f from current GroupCache
			addFeed(f);
		}
	}

	public Bookmark getBookmarkItem(int position) {
		return Bookmarks.get(position);
	}

	public int getBookmarkCount() {
		return Bookmarks.size();
	}

	private Feed getFeedItem(int position) {
		return Feeds.get(position);
	}

	private int getFeedCount() {
		return Feeds.size();
	}

	public static void Unload() {
		Log.d(TAG, "GroupDataCache.Unload()");
		// Saves the current structure, then drops the instance, so the next getInstance creates a
		// new one and loads it from file.
		if (_SingleInstance != null) {
			_SingleInstance.InternalSaveToCache();
			_SingleInstance = null;
		}
	}

	protected void LoadFromCache() {
		CacheFileTool tool = new CacheFileTool(FILENAME,
				Configuration.getApplicationContext(), false);
		tool.Load(this);
	}

	public static boolean SaveToCache() {
		return (_SingleInstance != null) ? _SingleInstance
				.InternalSaveToCache() : false;
	}

	protected boolean InternalSaveToCache() {
		boolean bRet = false;
		// An unusable cache is never written, so it cannot overwrite the stored structure; false
		// is returned instead.
		if (isAvailable() == true) {
			Log.d(TAG, "InternalSaveToCache()");
			CacheFileTool tool = new CacheFileTool(FILENAME,
					Configuration.getApplicationContext(), false);
			bRet = tool.Save(this);
		} else {
			Log.w(TAG, "Cache is gone, recovering...");
		}
		return bRet;
	}

	/**
	 * Factory hooks used by Deserialize; a subclass can override them to supply its own Bookmark
	 * or Feed types.
	 */
	protected Bookmark onCreateBookmark() {
		return new Bookmark();
	}

	protected Feed onCreateFeed() {
		return new Feed();
	}

	@Override
	public boolean Deserialize(DataInputStream reader, int version)
			throws IOException {
		Log.d(TAG, "GroupDataCache.Deserialize()");
		int count;
		Bookmark item;
		Feed sitem;

		// Reads the layout Serialize writes: the bookmark count and bookmarks, then the feed count
		// and feeds, passing the stored version to each item.
		Bookmarks.clear();
		count = reader.readInt();
		for (int i = 0; i < count; i++) {
			item = onCreateBookmark();
			item.Deserialize(reader, version);
			bookmarksMap.put(item.Id, item);
			Bookmarks.add(item);
		}

		Feeds.clear();
		count = reader.readInt();
		for (int i = 0; i < count; i++) {
			sitem = onCreateFeed();
			sitem.Deserialize(reader, version);
			feedMap.put(sitem.Id, sitem);
			Feeds.add(sitem);
		}

		return true;
	}

	@Override
	public boolean Serialize(DataOutputStream writer) throws IOException {
		Log.d(TAG, "GroupDataCache.Serialize()");
		Bookmark grp;
		Feed cat;
		int size;
		int count;

		synchronized (Bookmarks) {
			// Null entries are subtracted first, so the count written matches the number of items
			// that follow it.
			size = Bookmarks.size();
			count = size;
			for (int i = 0; i < size; i++) {
				grp = Bookmarks.get(i);
				if (grp == null) {
					count--;
				}
			}

			writer.writeInt(count);
			for (int i = 0; i < size; i++) {
				grp = Bookmarks.get(i);
				if (grp != null) {
					grp.Serialize(writer);
				}
			}
		}

		synchronized (Feeds) {
			size = Feeds.size();
			count = size;
			for (int i = 0; i < size; i++) {
				cat = Feeds.get(i);
				if (cat == null) {
					count--;
				}
			}

			writer.writeInt(count);
			for (int i = 0; i < size; i++) {
				cat = Feeds.get(i);
				if (cat != null) {
					cat.Serialize(writer);
				}
			}
		}

		return true;
	}
}
