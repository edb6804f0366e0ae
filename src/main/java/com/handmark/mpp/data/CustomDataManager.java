/*
 * Maps attribute names to handler classes listed in an XML resource, creates one handler for each
 * attribute whose bookmark exists, and forwards UI and data calls to the handler chosen from an
 * attribute string. initialize fills the name-to-class table. initializeHandlers calls initialize
 * when that table is empty, then creates handlers on the main thread and makes sure each matching
 * bookmark has a BookmarkItem. Attribute-routed calls go through getHandler, which picks the first
 * handler, in creation order, whose key appears as a whole token. Dialog and activity-result calls
 * carry no attributes, so they go to the handlers in turn. The two maps are shared state guarded
 * by the instance lock.
 */
package com.handmark.mpp.data;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.widget.BaseItemsAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Routes custom bookmarks to their data handlers. R.xml.custom_data lists
 * <handler attribute="weather" class="com.handmark.express.weather.WeatherAdapter"/>; a handler
 * is made for each listed attribute that a bookmark carries, and serves every attribute string
 * ("[custom,weather]", an item's "[custom,weather,location]") that contains that attribute.
 */
public class CustomDataManager {
	private static final String TAG = "CustomDataManager";
	private static CustomDataManager _SingleInstance = null;

	/**
	 * Maps each lowercased attribute key to a handler class name, in the order the XML lists them.
	 * That order also decides the order in which handlers are created.
	 */
	private final LinkedHashMap<String, String> mClasses = new LinkedHashMap<String, String>();
	/**
	 * Holds the handlers created so far, keyed like mClasses. Its insertion order decides which
	 * handler wins when an attribute string names several keys.
	 */
	private final LinkedHashMap<String, CustomDataHandler> mHandlers = new LinkedHashMap<String, CustomDataHandler>();

	public interface CustomDataHandler {
		void initialize(Context context, String attribute);
		void resetSession();
		boolean isContentStale();
		boolean UpdateData(ISupportProgress progress);
		Drawable getItemsBackgroundDrawable(Context context);
		Drawable getDetailBackgroundDrawable(Context context);
		boolean onPrepareDialog(int id, Dialog dialog);
		Dialog onCreateDialog(Context context, int id);
		void onActivityResult(int requestCode, int resultCode, Intent data);
		String getNoItemsString();
		boolean isEnabled(Object item);
		boolean onItemClicked(Object item);
		boolean onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Object item);
		boolean onMenuItemSelected(MenuItem menuItem, Object item);
		void updateAvailableItems(BaseItemsAdapter adapter, boolean bRefreshData, boolean bInsertAds);
		void configureContainer(ViewGroup container);
		boolean providesContainerSettings();
		View getView(Object item, Context context, int position, View convertView, ViewGroup parent);
		View getDetailView(Object item, Context context, View convertView);
	}

	public static synchronized CustomDataManager getInstance() {
		if (_SingleInstance == null)
			_SingleInstance = new CustomDataManager();
		return _SingleInstance;
	}

	/**
	 * Reads the attribute to handler class list.
	 */
	public synchronized void initialize() {
		// Clearing first means a repeated call replaces the table instead of merging with the
		// earlier one.
		mClasses.clear();
		XmlResourceParser xpp = null;
		try {
			xpp = Configuration.getApplicationContext().getResources().getXml(R.xml.custom_data);
			while (xpp.next() != XmlPullParser.END_DOCUMENT) {
				// A handler tag without an attribute value makes toLowerCase throw. The catch
				// below logs it, and the remaining tags are not read.
				if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals("handler"))
					mClasses.put(xpp.getAttributeValue(null, "attribute").toLowerCase(), xpp.getAttributeValue(null, "class"));
			}
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		} finally {
			// Closing in finally releases the resource parser whether the read finished or threw.
			if (xpp != null)
				xpp.close();
		}
	}

	/**
	 * Makes, on the main thread, the handlers still missing for the bookmarks now in the tree.
	 * Each gets a BookmarkItem carrying its bookmark's label and attributes.
	 */
	public synchronized void initializeHandlers() {
		// Off the main thread, the call reposts itself and returns at once, so handlers may not
		// exist yet when the caller continues. The posted run takes the instance lock like any
		// other call.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					initializeHandlers();
				}
			});
			return;
		}
		// The class table is loaded lazily on the first call, or after an earlier read left it
		// empty.
		if (mClasses.isEmpty())
			initialize();
		for (Map.Entry<String, String> entry : mClasses.entrySet()) {
			String attribute = "[" + entry.getKey() + "]";
			Bookmark bookmark = GroupDataCache.getInstance().getBookmarkWithAttribute(attribute);
			// Attributes with no bookmark in the tree, or with a handler already created, are
			// skipped. A later call made after the bookmark appears will create that handler.
			if (bookmark == null || mHandlers.containsKey(entry.getKey()))
				continue;
			// The BookmarkItem is created and registered before the handler. Its label and
			// attributes are refreshed even when creating the handler fails below.
			BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(bookmark.Id);
			if (bItem == null) {
				bItem = new BookmarkItem(bookmark.Id);
				ItemsDataCache.getInstance().AddBookmarkItem(bItem);
			}
			bItem.Label = bookmark.Label;
			bItem.setAttribute(bookmark.getAttribute());
			try {
				// The class needs a public no-argument constructor and must implement
				// CustomDataHandler. Any failure is logged and the key stays out of mHandlers, so
				// the next call tries again.
				CustomDataHandler handler = (CustomDataHandler) Class.forName(entry.getValue()).newInstance();
				handler.initialize(Configuration.getApplicationContext(), attribute);
				mHandlers.put(entry.getKey(), handler);
			} catch (Exception e) {
				Diagnostics.e(TAG, e);
			}
		}
	}

	public synchronized void resetHandlers() {
		// After clearing, the next initializeHandlers creates every handler afresh.
		mHandlers.clear();
	}

	/**
	 * A new session: each handler resets and refreshes its content if stale.
	 */
	public void resetSession() {
		// Iterates a copy taken under the lock, so handler work runs without holding the manager
		// lock. UpdateData gets no progress sink here.
		for (CustomDataHandler handler : handlers()) {
			handler.resetSession();
			if (handler.isContentStale())
				handler.UpdateData(null);
		}
	}

	private synchronized ArrayList<CustomDataHandler> handlers() {
		return new ArrayList<CustomDataHandler>(mHandlers.values());
	}

	private synchronized CustomDataHandler getHandler(String attrs) {
		if (attrs != null) {
			// Commas around the list and around each key make the match whole-token. For "[custom,
			// Weather]" the list is ",custom,weather,", which contains ",weather," but not
			// ",weath,". A null attrs gives null.
			String list = "," + attrs.replaceAll("[\\[\\] ]", "").toLowerCase() + ",";
			for (Map.Entry<String, CustomDataHandler> entry : mHandlers.entrySet()) {
				if (list.contains("," + entry.getKey() + ","))
					return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * False when no handler serves attrs, so the caller reads the bookmark from the server.
	 */
	public boolean requestDataUpdate(String attrs, ISupportProgress progress) {
		CustomDataHandler handler = getHandler(attrs);
		return handler != null && handler.UpdateData(progress);
	}

	public View getView(String attrs, Context context, Object item, int position, View convertView, ViewGroup parent) {
		CustomDataHandler handler = getHandler(attrs);
		return handler == null ? null : handler.getView(item, context, position, convertView, parent);
	}

	public View getDetailView(String attrs, Context context, BaseItem item, View convertView) {
		CustomDataHandler handler = getHandler(attrs);
		return handler == null ? null : handler.getDetailView(item, context, convertView);
	}

	public Drawable getItemsBackgroundDrawable(String attrs, Context context) {
		CustomDataHandler handler = getHandler(attrs);
		return handler == null ? null : handler.getItemsBackgroundDrawable(context);
	}

	public Drawable getDetailBackgroundDrawable(String attrs, Context context) {
		CustomDataHandler handler = getHandler(attrs);
		return handler == null ? null : handler.getDetailBackgroundDrawable(context);
	}

	public boolean providesContainerSettings(String attrs) {
		CustomDataHandler handler = getHandler(attrs);
		return handler != null && handler.providesContainerSettings();
	}

	public void configureContainer(String attrs, ViewGroup container) {
		CustomDataHandler handler = getHandler(attrs);
		if (handler != null)
			handler.configureContainer(container);
	}

	public boolean isEnabled(String attrs, Object item) {
		CustomDataHandler handler = getHandler(attrs);
		// Unlike the other routed calls, an attribute string that no handler serves counts as
		// enabled.
		return handler == null || handler.isEnabled(item);
	}

	public boolean onItemClicked(String attrs, Object item) {
		CustomDataHandler handler = getHandler(attrs);
		return handler != null && handler.onItemClicked(item);
	}

	public boolean onMenuItemSelected(String attrs, MenuItem menuItem, Object item) {
		CustomDataHandler handler = getHandler(attrs);
		return handler != null && handler.onMenuItemSelected(menuItem, item);
	}

	/**
	 * Routed by the attributes of the bookmark with this id.
	 */
	public boolean onCreateContextMenu(String bookmarkId, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Object item) {
		Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
		// An unknown bookmark id gives no handler, and the method returns false.
		CustomDataHandler handler = bookmark == null ? null : getHandler(bookmark.getAttribute());
		return handler != null && handler.onCreateContextMenu(menu, v, menuInfo, item);
	}

	public void updateAvailableItems(String attrs, BaseItemsAdapter adapter, boolean bRefreshData, boolean bInsertAds) {
		CustomDataHandler handler = getHandler(attrs);
		if (handler != null)
			handler.updateAvailableItems(adapter, bRefreshData, bInsertAds);
	}

	public String getNoItemsString(String attrs) {
		CustomDataHandler handler = getHandler(attrs);
		return handler == null ? null : handler.getNoItemsString();
	}

	/**
	 * Dialogs and results carry no attributes: every handler is asked until one answers.
	 */
	public boolean onPrepareDialog(int id, Dialog dialog) {
		for (CustomDataHandler handler : handlers()) {
			if (handler.onPrepareDialog(id, dialog))
				return true;
		}
		return false;
	}

	public Dialog onCreateDialog(Context context, int id) {
		// The first non-null dialog wins, and later handlers are not asked.
		for (CustomDataHandler handler : handlers()) {
			Dialog dialog = handler.onCreateDialog(context, id);
			if (dialog != null)
				return dialog;
		}
		return null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every handler receives the result; no return value stops the loop.
		for (CustomDataHandler handler : handlers())
			handler.onActivityResult(requestCode, resultCode, data);
	}
}
