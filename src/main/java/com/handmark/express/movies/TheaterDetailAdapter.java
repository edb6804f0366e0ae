/*
 * Shows a list of theaters, each looked up by ID in the DataCache singleton and rendered with a
 * PEXTheaterItemView.
 */
package com.handmark.express.movies;

import android.view.View;
import android.view.ViewGroup;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.widget.BaseItemsAdapter;
import com.handmark.mpp.widget.ItemView;

public class TheaterDetailAdapter extends BaseItemsAdapter
{
	public TheaterDetailAdapter(String bookmarkId, String itemsOrder)
	{
		super(bookmarkId, null, 0);
		updateAvailableItems(itemsOrder, false);
	}
	
	protected DataCache getCache()
	{
		return DataCache.getInstance();
	}
	
	/**
	 * Keeps the order of the comma-separated IDs and drops any ID the cache does not know, so
	 * "a,x,b" with x unknown gives two rows.
	 */
	public void updateAvailableItems(String itemsOrder, boolean bInsertAds)
	{
		mItems.clear();
		String[] ids = itemsOrder.split(",");
		for (String id : ids)
		{
			MovieTheater theater = getCache().getTheaterById(id);
			if (theater != null)
			{
				mItems.add(theater);
			}
		}
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}
	
	 
	/**
	 * Reuses convertView only when it is already a PEXTheaterItemView, and returns null for a null
	 * item or one that is not a theater.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemView newView = null;
		Object item = getItem(position);
		if (item == null)
		{
			Diagnostics.e("BaseItemsAdapter", "Item is null at position:" + position);
		}
		else
		{
			if (item instanceof MovieTheater)
			{
			    if (convertView != null && convertView instanceof PEXTheaterItemView)
			    	newView = (PEXTheaterItemView) convertView;
			    else
			    	newView = new PEXTheaterItemView(parent.getContext());
			    
			    ((PEXTheaterItemView) newView).setItem(item);
			    ((PEXTheaterItemView) newView).setCache(getCache());
				newView.initialize(mBookmarkId, "", position, mItems.size());
			}
		}
		return newView;
	}
	
}
