/*
 * Supplies one-line text tabs for a bookmark's children, to be shown in a Gallery.
 * updateAvailableItems rebuilds the item list from the cached parent bookmark and also picks up
 * that bookmark's navigator layout. The constructor then uses the layout to choose text colour,
 * size and padding, and for layout 6 a fixed width and a background. The lookup methods map
 * between list positions and bookmark or feed ids. getView turns each entry into a centred
 * TextView labelled with its Label field.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NavigatorAdapter extends BaseAdapter {

	private static final String TAG = "NavigatorAdapter";
	
	/**
	 * Holds Bookmark and Feed objects mixed, so every lookup checks the type before reading Id or
	 * Label.
	 */
	protected final List<Object> mItems = new ArrayList<Object>();
	protected Context mContext = null;
	protected String mBookmarkId = "";
	protected int defaultColor = 0;
	protected float textSize = 12;
	/**
	 * Width and height given to newly created tab views; only layout 6 changes the width.
	 */
	protected int mWidth = Gallery.LayoutParams.WRAP_CONTENT;
	protected int mHeight = Gallery.LayoutParams.FILL_PARENT;
	protected int mTopPadding = 0;
	protected int mBotPadding = 0;
	protected int mHorPadding = 0;
	protected int mBackground = 0;
	/**
	 * Stays 4 when the bookmark id is not in the cache, since only a found bookmark overwrites it.
	 */
	protected int mNavigatorLayout = 4;
	
	public NavigatorAdapter(Context context, String bookmarkId)
	{
		mContext = context;
		
		// Must run before the switch, because it loads mNavigatorLayout from the bookmark.
		updateAvailableItems(bookmarkId);
		
		switch(mNavigatorLayout)
		{
		    case 1:
		    	defaultColor = context.getResources().getColor(R.color.color_subtab_text_not_focus);
		    	mTopPadding = Utils.getPixels(mContext, 8);
				mBotPadding = Utils.getPixels(mContext, 8);
		    	mHorPadding = Utils.getPixels(mContext, 10);
		    	textSize = 12;
		    	break;
		    case 2:
		    	defaultColor = context.getResources().getColor(R.color.color_subtab_text_not_focus);
		    	mTopPadding = Utils.getPixels(mContext, 10);
		    	mBotPadding = Utils.getPixels(mContext, 10);
		    	mHorPadding = Utils.getPixels(mContext, 10);
		    	textSize = 14;
		    	break;
		    case 4:
		    {
		    	// On a Nook the only difference is a text size of 24 instead of 12.
		    	if(Configuration.isNook())
		    	{
		    		defaultColor = context.getResources().getColor(R.color.color_nav4_text_not_focus);
		    		mTopPadding = Utils.getPixels(mContext, 8);
		    		mBotPadding = Utils.getPixels(mContext, 8);
		    		mHorPadding = Utils.getPixels(mContext, 10);
		    		textSize = 24;
		    	}
		    	else
		    	{
		    		defaultColor = context.getResources().getColor(R.color.color_nav4_text_not_focus);
		    		mTopPadding = Utils.getPixels(mContext, 8);
		    		mBotPadding = Utils.getPixels(mContext, 8);
		    		mHorPadding = Utils.getPixels(mContext, 10);
		    		textSize = 12;
		    	}
		    }
		    break;
		    case 5:
		    	defaultColor = context.getResources().getColor(R.color.color_tab_text_not_focus);
		    	mTopPadding = Utils.getPixels(mContext, 8);
		    	mBotPadding = Utils.getPixels(mContext, 8);
		    	mHorPadding = Utils.getPixels(mContext, 10);
		    	textSize = 12;
		    	break;
		    case 6:
		    	defaultColor = context.getResources().getColor(R.color.color_subtab_text_not_focus);
		    	// Layout 6 reads its vertical padding from configuration properties and gives
		    	// every tab a fixed width of 107 passed through Utils.getPixels, plus its own
		    	// background.
		    	mTopPadding = Utils.getPixels(mContext, Configuration.getPropertyInt("nav6_subtab_padding_top"));
		    	mBotPadding = Utils.getPixels(mContext, Configuration.getPropertyInt("nav6_subtab_padding_bottom"));
		    	mHorPadding = Utils.getPixels(mContext, 0);
		    	textSize = 12;
		    	mWidth =  Utils.getPixels(mContext, 107);
		    	mBackground = R.drawable.subtab6_background;
		    	break;
		    // Layout 3 and any unlisted value keep the field defaults: colour 0, size 12 and no
		    // padding.
		    case 3:
		    default:
		    	break;
		}
	}
	
	public void updateAvailableItems()
	{
		// Reloads using the id stored by the last call.
		updateAvailableItems(mBookmarkId);
	}
		
	public void updateAvailableItems(String bookmarkId)
	{
		Diagnostics.i(TAG, "updateAvailableItems " + bookmarkId);
		
		mBookmarkId = bookmarkId;
		
		// The list is cleared first, so an id missing from the cache leaves the adapter empty.
		mItems.clear();
		
		Bookmark parentBookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId); 
		if (parentBookmark != null)
		{
			// The layout is read before the GMORE check, so GMORE still sets it while getting no
			// items.
			mNavigatorLayout = parentBookmark.navigator_layout(); 
			
			// Special bookmark GMORE shows no items
			if (bookmarkId.equals("GMORE")) return;
	
			// A flattened bookmark lists its child feeds directly; otherwise its child bookmarks
			// are listed.
			if (parentBookmark.isFlatten())			
			{
				ArrayList<Feed> items = parentBookmark.getChildFeeds();
				for(Feed item : items)
				{
					Diagnostics.i(TAG, item.toString());
					
					// Add feed items to the gallery to be shown
					mItems.add(item);
				}
			}
			else
			{
				ArrayList<Bookmark> items = parentBookmark.getChildBookmarks();
				// A child bookmark is kept if its content is non-empty, or if it is custom or a
				// webview; all others are skipped.
				for(Bookmark item : items)
				{				
					// Check if bookmark or group
					
					if (item.getContent().length() > 0)
					{
						Diagnostics.i(TAG, item.toString());
						
						// Add group items to the gallery to be shown
						mItems.add(item);
					}
					else if (item.isCustom() || item.isWebview())
					{
						Diagnostics.i(TAG, item.toString());
						
						// Add group items to the gallery to be shown
						mItems.add(item);
					}
				}
			}
		}
	}

	public void removedSavedItems()
	{
		// If saved stories have been removed, remove item from gallery
		int position = getGroupIndex("GSAVED");
		// getGroupIndex returns 0 both when nothing matches and when the match is at index 0, so 0
		// is read as not found and nothing is removed.
		if (position != 0) mItems.remove(position);	
	}
	
	public String getBookmarkId()
	{
		return mBookmarkId;	
	}
	
	public int getDefaultItemIndex() 
	{
		// Gives the index of the first Bookmark marked default, or -1 if there is none; feeds are
		// never chosen.
		int index = -1;
		int count = mItems.size();
		for(int i = 0; i < count; i++)
		{
			Object obj = mItems.get(i);
			if (obj instanceof Bookmark)
			{
				Bookmark bookmark = (Bookmark)obj;
				if (bookmark.isDefault()) 
				{
					index = i;
					break;
				}
			}
		}
		
		return index;
	}
	
	public int getGroupIndex(String bookmarkId)
	{
		// Falls back to 0 when nothing matches.
		int retVal = 0;
		
		int count = mItems.size();
		for(int i = 0; i < count; i++)
		{
			Object obj = mItems.get(i);
			if (obj instanceof Bookmark)
			{
				Bookmark bookmark = (Bookmark)obj;
				// A bookmark matches by exact Id or when its content string contains the id
				// anywhere, so with id "G1" a bookmark whose content is "G1,G2" matches; the first
				// match in list order wins. Feeds match only by exact Id.
				if (bookmark.Id.equals(bookmarkId))
				{
					retVal = i;
					break;
				}
				else if (bookmark.getContent().contains(bookmarkId))
				{
					retVal = i;
					break;
				}
			}
			else if (obj instanceof Feed)
			{
				Feed feed = (Feed)obj;
				if (feed.Id.equals(bookmarkId))
				{
					retVal = i;
					break;
				}
			}
		}
		
		return retVal;
	}
	
	public String getGroupId(int position)
	{
		String bookmarkId = "";
		// Out-of-range positions, including -1, give the empty string.
		if (position >= 0 && position < mItems.size())
		{
			Object obj = mItems.get(position);
			if (obj instanceof Bookmark)
			{
				Bookmark bookmark = (Bookmark)obj;
				bookmarkId = bookmark.Id;
			}
			else if (obj instanceof Feed)
			{
				Feed feed = (Feed)obj;
				bookmarkId = feed.Id;
			}
		}
		
		return bookmarkId;
	}
	
	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) 
	{
		// Returns null instead of throwing for out-of-range positions.
		return (position >= 0 && position < mItems.size()) ? mItems.get(position) : null;	
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id refers to a different entry after the list is
		// rebuilt.
		return position;
	}
	
	// create a TextView label for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Object item = getItem(position);
		// Entries that are neither Bookmark nor Feed, and out-of-range positions, show an empty
		// label.
		String label = "";
		if (item instanceof Bookmark)
		{
			Bookmark bookmark = (Bookmark)item;
			label = bookmark.Label;
		}
		else if (item instanceof Feed)
		{
			Feed feed = (Feed)item;
			label = feed.Label;
		}
		
		TextView itemView = null;
		// A recycled view is reused only if it is a TextView; background and layout params are set
		// only on new views, while padding, colour, size, text and gravity are applied on every
		// call.
		if (convertView != null && convertView instanceof TextView)
			itemView = (TextView)convertView;
		else
		{
			itemView = new TextView(mContext);
			if (mBackground != 0) itemView.setBackgroundResource(mBackground);
			Gallery.LayoutParams lp = new Gallery.LayoutParams(mWidth, mHeight);
	    	itemView.setLayoutParams(lp);
		}
		
		itemView.setPadding(mHorPadding, mTopPadding, mHorPadding, mBotPadding);
		itemView.setTextColor(defaultColor);
		itemView.setTextSize(textSize);
		itemView.setText(label);
		itemView.setGravity(Gravity.CENTER);
		itemView.setMaxLines(1);
		
		return itemView;
	}
}
