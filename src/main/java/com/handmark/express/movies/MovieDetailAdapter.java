/*
 * Lists the movies named by a comma-separated ID string, taken from the main DataCache, and builds
 * one PEXMovieItemView per row, reusing a recycled view when it is of that type.
 */
package com.handmark.express.movies;

import android.view.View;
import android.view.ViewGroup;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.widget.BaseItemsAdapter;

public class MovieDetailAdapter extends BaseItemsAdapter
{
	public MovieDetailAdapter(String bookmarkId, String idsCommaSeparated)
	{
		super(bookmarkId, null, 0);
		updateAvailableItems(idsCommaSeparated, false);
	}
	
	protected DataCache getCache()
	{
		return DataCache.getInstance();
	}

	public void updateAvailableItems(String idsCommaSeparated, boolean bInsertAds)
	{
		mItems.clear();
		// IDs with no cached movie are skipped, so "a,b" with only "b" cached yields one row;
		// bInsertAds is not used.
		String IDs[] = idsCommaSeparated.split(",");
		for(String id : IDs)
		{
			ShowbizMovie item = getCache().getMovieById(id);
			if (item != null)
				mItems.add(item);
		}
	}


	@Override
	public int getItemViewType(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Object item = getItem(position);
		if (item == null)
		{
			Diagnostics.e("BaseItemsAdapter", "Item is null at position:" + position);
			return null;
		}
		
		View view = null;
		// Any item other than a ShowbizMovie leaves view null, and null is returned.
		if (item instanceof ShowbizMovie)
		{
			PEXMovieItemView view2 = null;
			if (convertView != null && convertView instanceof PEXMovieItemView)
			{
				view = convertView;
				view2 = (PEXMovieItemView)view;
			}
			else
			{
				view2 = new PEXMovieItemView(parent.getContext());
				view = view2;
			}
			
			view2.setItem(item);
			view2.setCache(getCache());
			view2.initialize(mBookmarkId, "", position, mItems.size());
			
		}
		
		return view;
	}
}
