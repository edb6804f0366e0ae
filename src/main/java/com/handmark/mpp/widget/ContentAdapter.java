/*
 * Mirrors the item list of a NavigatorAdapter and renders each item as a full content page.
 * updateAvailableItems copies the navigator's items into mItems; when the navigator is empty, it
 * uses the single bookmark for the navigator's id instead. The constructor calls it once; after
 * later navigator changes, callers call it again and then notifyOnChanged to inform observers.
 * getView picks a layout class from the itemsviewer code, reuses convertView only when it is that
 * class, and initializes it with the item's id and an ad flag.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.debug.Diagnostics;

public class ContentAdapter extends BaseCustomListAdapter {

	private static final String TAG		= "ContentAdapter";
	private Context						mContext		= null;
	private NavigatorAdapter			mNavAdapter	= null;

	public ContentAdapter(Context ctx, NavigatorAdapter navAdapter) {
		super();
		mContext = ctx;
		mNavAdapter = navAdapter;
		updateAvailableItems();
	}

	/**
	 * Linear scan by id. A miss or an empty list returns 0, which cannot be told apart from a
	 * match at the first position.
	 */
	public int getCategoryIndex(String catID) {
		int i = 0;
		int count = mItems.size();
		for (i = 0; i < count; i++) {
			if (getBookMarkId(i).equals(catID))
				return i;
		}
		i = 0;
		return i;
	}

	/**
	 * Returns "" for out-of-range positions, since getItem returns null, and for items that are
	 * neither Bookmark nor Feed.
	 */
	public String getBookMarkId(int position) {
		String id = "";
		Object item = getItem(position);
		if (item instanceof Bookmark)
			id = ((Bookmark) item).Id;
		else if (item instanceof Feed)
			id = ((Feed) item).Id;
		return id;
	}

	/**
	 * Ads are allowed only for navigator layout codes 1 and 2.
	 */
	private boolean supportsAdOnFolderOnlyView() {
		int nNavigator = AppSettings.getInstance().navigator_layout();
		switch (nNavigator) {
		case 1:
		case 2:
			return true;
		default:
			return false;
		}
	}

	public void updateAvailableItems() {
		// Cleared first, so a null navigator leaves the list empty.
		mItems.clear();
		if (mNavAdapter != null) {
			// If the cache has no bookmark for the navigator's id, the list stays empty.
			if (mNavAdapter.isEmpty()) {
				String id = mNavAdapter.getBookmarkId();
				Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(id);
				if (bookmark != null)
					mItems.add(bookmark);
			}
			else {
				int count = mNavAdapter.getCount();
				for (int i = 0; i < count; i++)
					mItems.add(mNavAdapter.getItem(i));
			}
		}
	}

	public void notifyOnChanged() {
		if (observers != null) {
			int count = observers.size();
			for (int i = 0; i < count; i++) {
				observers.get(i).onChanged();
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// A single view type is reported even though getView builds different classes; the
		// instanceof checks below keep a recycled view of the wrong class from being reused.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= mItems.size())
			return null;
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		Bookmark bookmark = null;
		String contentId = "";
		if (item instanceof Bookmark) {
			bookmark = (Bookmark) getItem(position);
			contentId = bookmark.Id;
		}
		else if (item instanceof Feed) {
			contentId = ((Feed) item).Id;
		}

		View newView = null;

		int newsItemsViewer	= 0;
		// Feed items have no bookmark, and a bookmark code of 0 also falls back to the app-wide
		// itemsviewer code.
		if (bookmark != null)
			newsItemsViewer = bookmark.itemsviewer_layout();

		boolean bInitialzeAd = supportsAdOnFolderOnlyView();

		if (newsItemsViewer == 0)
			newsItemsViewer	= AppSettings.getInstance().itemsviewer_layout();

		switch (newsItemsViewer) {
		case 0:
		case 1:
		case 3:
		case 7:
		case 8:
		case 9:
			// On Nook, bookmarks whose label starts with these prefixes get special grids instead
			// of the plain list.
			if (Configuration.isNook() && bookmark != null && bookmark.Label.startsWith("HOROSCOPES")) {
				HoroscopeGridLayout horoscopeGridView = null;
				if (convertView == null || !(convertView instanceof HoroscopeGridLayout))
					horoscopeGridView = new HoroscopeGridLayout(mContext);
				else
					horoscopeGridView = (HoroscopeGridLayout) (convertView);

				horoscopeGridView.initialize(contentId, bInitialzeAd);
				horoscopeGridView.invalidateViews();
				newView = horoscopeGridView;
			}
			else if (Configuration.isNook() && bookmark != null && bookmark.Label.startsWith("Now Playing")) {
				MoviesGridLayout moviesGridView = null;
				if (convertView == null || !(convertView instanceof MoviesGridLayout))
					moviesGridView = new MoviesGridLayout(mContext);
				else
					moviesGridView = (MoviesGridLayout) (convertView);

				moviesGridView.initialize(contentId, bInitialzeAd);
				moviesGridView.invalidateViews();
				newView = moviesGridView;
			}
			else {
				ContentListLayout v;
				if (convertView == null || !(convertView instanceof ContentListLayout))
					v = new ContentListLayout(mContext);
				else
					v = (ContentListLayout) convertView;

				v.initialize(contentId, bInitialzeAd);
				v.invalidateViews();

				newView = v;
			}
			break;
		case 2:
		case 4:
		case 6:
			ContentGridLayout gridView;
			if (convertView == null || !(convertView instanceof ContentGridLayout))
				gridView = new ContentGridLayout(mContext);
			else
				gridView = (ContentGridLayout) convertView;

			gridView.initialize(contentId, bInitialzeAd);
			gridView.invalidateViews();
			newView = gridView;
			break;
		case 5:
			ContentLinearLayout genLayout;
			if (convertView == null || !(convertView instanceof ContentLinearLayout))
				genLayout = new ContentLinearLayout(mContext);
			else
				genLayout = (ContentLinearLayout) convertView;
			// This layout is always initialized with ads off, whatever supportsAdOnFolderOnlyView
			// returns.
			genLayout.initialize(contentId, false);
			genLayout.invalidateViews();
			newView = genLayout;
			break;
		case 10:
			HoroscopesLinearLayout horoLayout;
			if (convertView == null || !(convertView instanceof HoroscopesLinearLayout))
				horoLayout = new HoroscopesLinearLayout(mContext);
			else
				horoLayout = (HoroscopesLinearLayout) convertView;
			horoLayout.initialize(contentId, bInitialzeAd);
			horoLayout.invalidateViews();
			newView = horoLayout;
			break;
		default:
			// Unknown codes are logged and leave newView null.
			Diagnostics.e(TAG, "UNKNOWN ItemsViewer! = " + newsItemsViewer);
			break;
		}

		return newView;
	}

}
