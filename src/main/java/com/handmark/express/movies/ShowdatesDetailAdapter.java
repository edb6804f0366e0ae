/*
 * Lists which of today, tomorrow and the day after have showtimes for one theater and one movie,
 * and renders each such day with a PEXShowdatesItemView. The three dates are fixed when the
 * adapter is created. updateAvailableItems fills mItems by asking the DataCache singleton's
 * theater record about each date.
 */
package com.handmark.express.movies;

import android.view.View;
import android.view.ViewGroup;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.widget.BaseItemsAdapter;
import com.handmark.mpp.widget.ItemView;

import java.util.Date;

public class ShowdatesDetailAdapter extends BaseItemsAdapter
{
    private static final String TAG = "express:ShowdatesDetailAdapter";
    
    private Date mToday = new Date();
	/**
	 * 1000*60*60*24 is 86,400,000 ms; the two-day product, 172,800,000, still fits in an int.
	 */
	private Date mToday_plusday1 = new Date(mToday.getTime() + 1000*60*60*24); // add 24 hours
	private Date mToday_plusday2 = new Date(mToday.getTime() + 1000*60*60*24*2); // add 48 hours
            
    private String mTheaterID = "";
    private String mMovieID = "";
    
	public ShowdatesDetailAdapter(String bookmarkId, String itemsOrder)
	{
		super(bookmarkId, null, 0);
		initHandler();
		updateAvailableItems(itemsOrder, false);
	}
	
	protected DataCache getCache()
	{
		return DataCache.getInstance();
	}
	
	/**
	 * itemsOrder must be "theaterId,movieId". Any other number of comma parts, or an unknown
	 * theater, leaves the list empty; with a wrong part count the IDs from the previous call stay
	 * in place.
	 */
	public void updateAvailableItems(String itemsOrder, boolean bInsertAds)
	{
	    mItems.clear();
	    String[] ids = itemsOrder.split(",");
	    if(ids.length == 2)
	    {
	        mTheaterID = ids[0];
	        mMovieID = ids[1];
	    	MovieTheater theater = getCache().getTheaterById(mTheaterID);
	    	if(theater != null)
            {
        		if(theater.getShowdates(mMovieID, mToday).size() > 0)
        		    mItems.add(mToday);
        		
        		if(theater.getShowdates(mMovieID, mToday_plusday1).size() > 0)
        		    mItems.add(mToday_plusday1);
        		
        		if(theater.getShowdates(mMovieID, mToday_plusday2).size() > 0)
        		    mItems.add(mToday_plusday2);
            }
        }
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}
	
	/**
	 * Reuses convertView only when it is already a PEXShowdatesItemView, and returns null for a
	 * null or non-Date item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemView newView = null;
		Object item = getItem(position);
		if (item == null)
		{
			Diagnostics.e(TAG, "Item is null at position:" + position);
		}
		else
		{
			if (item instanceof Date)
			{
			    if (convertView != null && convertView instanceof PEXShowdatesItemView)
			    	newView = (PEXShowdatesItemView) convertView;
			    else
			    	newView = new PEXShowdatesItemView(parent.getContext());
			    
			    ((PEXShowdatesItemView) newView).setIds(mTheaterID, mMovieID);
			    ((PEXShowdatesItemView) newView).setItem(item);
			    ((PEXShowdatesItemView) newView).setCache(getCache());
			    newView.initialize(mBookmarkId, "", position, mItems.size());
			}
		}
		return newView;
	}
	
}
