/*
 * Builds the page list for a photo viewer as a flat list of image enclosures and supplies a
 * PhotoView for each page. For a bookmark flagged as a photo feed, the list gathers the images of
 * every cached item, optionally only those from one feed. Otherwise it holds only the images of
 * the story given at construction. The constructor must set the photo flag and the story id before
 * the first fill, and tapping a page hands caption toggling to the hosting ImageViewerActivity.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.mpp.ImageViewerActivity;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;

import java.util.ArrayList;

public class ImageViewerAdapter extends BaseItemsAdapter {

	private String mStoryId = "";
	/**
	 * Caption visibility flag. It starts visible, toggleCaption flips it and getCaption reads it.
	 */
	private boolean mShowCaption = true;
	private boolean mPhotoFeed = false; 
	
	public ImageViewerAdapter(String bookmarkId, String storyID) {
		super(bookmarkId, null, 0);
		
		Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId); 
		if (bookmark != null)
		{
			mPhotoFeed = bookmark.isPhoto(); 
		}
		
		mStoryId = storyID;
		// Runs only after mPhotoFeed and mStoryId are set, because the fill reads both.
		updateAvailableItems(false, false);
	}

	
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {
		
		// The list is rebuilt from scratch on each call, and this override does not use either
		// argument.
		mItems.clear();
		
		if (mPhotoFeed)
		{
			if (mItemsCache != null)
			{
				mItemsCache.LoadBookmarkItem(false);
				// With no feed limit, three items with 2, 0 and 4 images give six pages. With a
				// limit, only items whose feed id equals it contribute images.
				if (mLimitFeedId.length() > 0) {
					ArrayList<BaseItem> items = mItemsCache.getItems(); 
		        	for (BaseItem item : items) {
		        		if (item != null && item.getFeedId().equals(mLimitFeedId)) {
		        			ArrayList<Enclosure> images = item.getImages();
		        			mItems.addAll(images);
		        		}
		        	}
				}
				else {
					ArrayList<BaseItem> items = mItemsCache.getItems(); 
		        	for (BaseItem item : items) {
		        		if (item != null) {
		        			ArrayList<Enclosure> images = item.getImages();
		        			mItems.addAll(images);
		        		}
		        	}
				}
			}
		}
		else
		{
			mItemsCache.LoadBookmarkItem(false);
			// Non-photo bookmarks show only the images of this one story. An unknown id or a story
			// without images leaves the list empty.
			BaseItem story = mItemsCache.getItem(mStoryId); 
			if (story != null)
			{
				ArrayList<Enclosure> items = story.getImages();
				if (items != null && items.size() > 0) {
					mItems.addAll(items);
				}
			}
		}
	}
	
	View.OnClickListener onClickToggleCaption = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			// The tap goes to the activity rather than to toggleCaption, so the activity decides
			// how caption state and pages are updated.
			if (context instanceof ImageViewerActivity)
			{
				ImageViewerActivity activity = (ImageViewerActivity)context;
				if (activity != null)
				{
					activity.onToggleCaption();
				}
			}
		}
	};
	
	public void toggleCaption() {
		mShowCaption = !mShowCaption;
	}
	
	public boolean getCaption() { return mShowCaption; }
	
	/**
	 * Maps a story item id to the index of the first enclosure that carries that id. A non-String,
	 * empty or unmatched argument yields 0, the first page.
	 */
	@Override
	public int getItemPosition(Object item) { 

		if (!(item instanceof String)) {
			return 0;
		}
		
		String itemId = (String)item;
		
		if (itemId == null || itemId.length() == 0) {
			return 0;
		}
		
		int count = mItems.size(); 
		for (int i = 0; i < count; i++) {
			Enclosure enc = (Enclosure)mItems.get(i);
			if (enc.getItemId().equals(itemId)) {
				return i;
			}
		}
		return 0; 
	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PhotoView newView = null;

		if (convertView == null || !(convertView instanceof PhotoView) ) {

			newView = new PhotoView(parent.getContext()); 

		} else {

			newView = (PhotoView)convertView;

		}

		newView.setEnclsoure((Enclosure)mItems.get(position)); 
		// Each page gets its index and the total page count. The story id is passed empty, and the
		// enclosure set just above supplies the image.
		newView.initialize(mBookmarkId, "", position, mItems.size());
		newView.setClickable(true);
		newView.setOnClickListener(onClickToggleCaption);

		return newView;
	}	
}
