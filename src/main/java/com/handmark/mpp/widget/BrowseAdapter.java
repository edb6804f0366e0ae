/*
 * Turns a catalog cache into a flat, indented tree list for a browse screen. setContent seeds the
 * list with the comma-separated children of a bookmark fetched by a fixed id.
 * insertContentAtPosition expands a node by splicing its children in after it one level deeper,
 * and removeContentAtPosition collapses a node by deleting the deeper rows that follow it.
 * onChanged refreshes favorite flags from the cache. getView reuses or inflates a layout per row
 * type and wires the favorite icon to click handlers that pass the row's wrapper to the hosting
 * BrowseActivity.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.BrowseActivity;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.Group;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class BrowseAdapter extends BaseCustomListAdapter 
{
	/**
	 * Read once at construction. getView uses it to decide whether feed and leaf rows show a
	 * category image or hide the image and indent the label instead.
	 */
	private boolean mDisplayCatImg = false;
	/**
	 * Stays null until setContent receives a non-null cache; onCollapse and onChanged dereference
	 * it without a check, so setContent must come first.
	 */
	private GroupDataCache mCatalogCache = null;
	/**
	 * Also cast to BrowseActivity by the favorite click handlers.
	 */
	private Context mContext = null;
		
	public BrowseAdapter(Context ctx) 
	{
		super();
		mContext = ctx;
		mDisplayCatImg = Configuration.categoryImagesEnabled();
	}
	
	/**
	 * A null cache is ignored and the previous one is kept. Rows are seeded only when the list is
	 * empty, so a second call with a new cache keeps the existing rows.
	 */
	public void setContent(GroupDataCache catalogCache)
	{
		if (catalogCache != null)
		{
			mCatalogCache = catalogCache;
			if (mItems.size() == 0)
			{
				Bookmark rootBookmark = mCatalogCache.getBookmarkById("G000");
				if (rootBookmark != null)
					insertContentAtPosition(rootBookmark.getContent(), mItems.size(), 0, null);
			}
			internalOnChanged();
		}
	}
	
	/**
	 * content is a comma-separated id list; each non-empty id becomes a wrapper at the given
	 * level, inserted in order starting at position. For example, "A,,B," at position 3 puts A at
	 * 3 and B at 4, skipping the empty pieces.
	 */
	public void insertContentAtPosition(String content, int position, int level, ContentWrapper parent)
	{
		String[] contentIds = content.split(",");
		for (String id : contentIds)
		{
			if (id.length() > 0)			
				mItems.add(position++, new ContentWrapper(mCatalogCache, id, level));
		}		 
		
		// position has already moved past the inserted children, so the add-feed action row lands
		// after them at the same level.
		if (parent != null && parent.IsFeed)
		{
			ContentWrapper cItem = new ContentWrapper( "ActionAddFeed", mContext.getResources().getString(R.string.feed_add_header), R.drawable.add_action_item, level ); 
			mItems.add(position++, cItem);
		}
		
		internalOnChanged();
	}
	
	/**
	 * Deletes rows starting at position while they are wrappers with Level >= level. It stops at
	 * the first shallower wrapper, at the end of the list, or at any other object, except that a
	 * Group row is removed before stopping. Example: levels [0,1,2,1,0] with position 1 and level
	 * 1 remove indices 1, 2 and 3 in turn, leaving [0,0].
	 */
	public void removeContentAtPosition(int position, int level)
	{
		boolean bContinue = true;
		while (bContinue)
		{
			Object o = null;
			if (position < mItems.size())
				o = getItem(position);
			else
				bContinue = false;
			
			if (bContinue && o instanceof ContentWrapper)
			{
				ContentWrapper wItem = (ContentWrapper)o;			
				if (wItem.Level >= level)			
					mItems.remove(position);					
				else
					bContinue = false;
			}
			else if (bContinue && o instanceof Group)
			{
				mItems.remove(position);
				bContinue = false;
			}
			else 
				bContinue = false;
		}
		internalOnChanged();
	}
	
	public int getItemPosition(Object item)
	{
		// Returns -1 when the item is absent; matching uses equals().
		return mItems.contains(item) ? mItems.indexOf(item) : -1; 
	}	

	/**
	 * Rebuilds the list from scratch with only the top-level rows, which collapses every expanded
	 * node at once.
	 */
	public void onCollapse()
	{
		mItems.clear();
		Bookmark rootBookmark = mCatalogCache.getBookmarkById("G000");
		if (rootBookmark != null)
			insertContentAtPosition(rootBookmark.getContent(), mItems.size(), 0, null);
		internalOnChanged();
	}
	
	/**
	 * Only Feed and Leaf rows are updated; a Feed id missing from the cache is marked as a
	 * favorite only when the wrapper's IsFeed is set.
	 */
	@Override
	public void onChanged()
	{
		int count = mItems.size();
		for (int i=0; i<count; i++)
		{
			Object item = getItem(i);
			if (item instanceof ContentWrapper)
			{
				ContentWrapper cItem = (ContentWrapper)item;
				if (cItem.Type == ContentWrapper.ItemType.Feed)
				{
					Feed feed = mCatalogCache.getFeedById(cItem.Id);
					if (feed != null)
						cItem.IsFavorite = feed.Subscribed;
					else if (cItem.IsFeed)
					{
						//feed not in the cache; treat it as a favorite
						cItem.IsFavorite = true;
					}
				}
				else if (cItem.Type == ContentWrapper.ItemType.Leaf)
				{
					Bookmark bookmark = mCatalogCache.getBookmarkById(cItem.Id);
					if (bookmark != null)
						cItem.IsFavorite = bookmark.Subscribed;
				}				
			}
		}
		internalOnChanged();
	}
		
	/**
	 * A recycled view is reused only when its id matches the row's layout among the three known
	 * layouts; otherwise a new one is inflated. Objects that are not wrappers yield a null view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Object item = getItem(position);
		View newView = null;
		if (item instanceof ContentWrapper)
		{		
			ContentWrapper wItem = (ContentWrapper)item;			
			
			if (convertView != null)
			{
				if (wItem.LayoutId == R.layout.browse_group && convertView.getId() == R.id.browse_group)
					newView = convertView;
				else if (wItem.LayoutId == R.layout.browse_category && convertView.getId() == R.id.browse_category)
					newView = convertView;
				else if (wItem.LayoutId == R.layout.action_item && convertView.getId() == R.id.action_item)
					newView = convertView;
			}
			
			if (newView == null)
			{
				LayoutInflater layout = LayoutInflater.from(mContext);
				newView =  layout.inflate(wItem.LayoutId, null);
			}
			
			if (wItem.Type == ContentWrapper.ItemType.Group)
			{
				ImageView image = (ImageView)newView.findViewById(R.id.browse_image);
				TextView label = (TextView)newView.findViewById(R.id.browse_title);
				label.setText(wItem.Label);
				image.setImageResource(wItem.Expanded ? R.drawable.group_expanded : R.drawable.group_collapsed);				
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)image.getLayoutParams();
				// Indentation is Utils.getPixels(mContext, 20) times (Level+1), so a level-2 row
				// gets three steps.
				params.leftMargin = Utils.getPixels(mContext, 20) * (wItem.Level+1);
				image.setLayoutParams(params);				
			}
			else if (wItem.Type == ContentWrapper.ItemType.Feed || wItem.Type == ContentWrapper.ItemType.Leaf)
			{
				ImageView image = (ImageView)newView.findViewById(R.id.browse_image);				
				TextView label = (TextView)newView.findViewById(R.id.browse_title);
				label.setText(wItem.Label);
				
				if (mDisplayCatImg)
				{
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)image.getLayoutParams();
					params.leftMargin = Utils.getPixels(mContext, 20) * (wItem.Level+1);
					image.setLayoutParams(params);	
					image.setImageDrawable( Utils.getDrawableFromCategory(mContext, wItem.Id, false) );	
				}
				else
				{
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)label.getLayoutParams();
					params.leftMargin = Utils.getPixels(mContext, 20) * (wItem.Level+1);
					label.setLayoutParams(params);
					image.setVisibility(View.GONE);
				}
				
				ImageView favImage = (ImageView)newView.findViewById(R.id.favorites_image);
				// Pending add or delete requests take precedence and drop the click listener, so
				// no second request can be sent while one is pending; otherwise the icon toggles
				// between the add and delete handlers.
				if (wItem.IsRequestedAdd)
				{
					favImage.setImageResource(R.drawable.favorite_requested_add);
					favImage.setOnClickListener(null);
				}
				else if (wItem.IsRequestedDelete)
				{
					favImage.setImageResource(R.drawable.favorite_requested_delete);
					favImage.setOnClickListener(null);
				}
				else if (wItem.IsFavorite)
				{
					favImage.setImageResource(R.drawable.favorite_selected);
					favImage.setOnClickListener(mOnClickDeleteFavorites);
				}					
				else 
				{
					favImage.setImageResource(R.drawable.favorite_unselected);
					favImage.setOnClickListener(mOnClickAddFavorites);
				}				
			}
			else if (wItem.Type == ContentWrapper.ItemType.Custom)
			{
				ImageView iView = (ImageView)newView.findViewById(R.id.icon);
				iView.setImageResource(wItem.IconRes);				
				TextView label = (TextView)newView.findViewById(R.id.label);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)label.getLayoutParams();
				params.leftMargin = Utils.getPixels(mContext, 20) * (wItem.Level+1);
				label.setLayoutParams(params);
				label.setText(wItem.Label);
			}
		}			
		return newView;
	}	
	
	/**
	 * Finds the clicked row's position in the list with id content, then hands its wrapper to
	 * BrowseActivity.AddFeed. Any exception, such as a context that is not a BrowseActivity, is
	 * swallowed.
	 */
	View.OnClickListener mOnClickAddFavorites = new View.OnClickListener() 
	{
        public void onClick(View v) 
        {
            if (v != null)
            {
            	synchronized (mContext)
        		{
                    try
                    {
		            	BrowseActivity activity = (BrowseActivity)mContext;
		                ListView vList = (ListView)activity.findViewById(R.id.content);
	                    int mSelectedPosition = vList.getPositionForView(v);
	                    ContentWrapper item = (ContentWrapper)getItem(mSelectedPosition);
	            	    activity.AddFeed(item);
                    }
                    catch(Exception e)
                    {
                        //failures are ignored
                    }
        		}
            }
        }
    };	
	
    /**
     * Mirrors the add handler but calls BrowseActivity.RemoveFeed.
     */
    View.OnClickListener mOnClickDeleteFavorites = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
            if (v != null)
            {
            	synchronized (mContext)
        		{
                    try
                    {
		                BrowseActivity activity = (BrowseActivity)mContext;
		                ListView vList = (ListView)activity.findViewById(R.id.content);
		                int mSelectedPosition = vList.getPositionForView(v);
		                ContentWrapper item = (ContentWrapper)getItem(mSelectedPosition);
		                activity.RemoveFeed(item);
                    }
                    catch(Exception e)
                    {
                        //failures are ignored
                    }
        		}
            }
        }
    };		
}
