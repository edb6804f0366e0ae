/*
 * Builds standings lists. After the inherited refresh, it either adds a single no-data row or
 * inserts, at each change of feed id, an optional feed-label separator plus a column-header row
 * before that feed's first item. Feed labels are skipped only when the bookmark is found and has
 * exactly one feed. Only advertising rows with a non-empty click URL are enabled, and every row
 * reports view type 23.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.dev.R;

public class SportsStandingsAdapter extends SportsAdapter
{
	protected static final String ACTION_COL_HDR = "ActionGroupColumnHeader";
	protected static final String ACTION_PLAYOFF_STATUS = "ActionPlayoffStatus";
	protected static final String TAG = "SportsStandingsAdapter";
	
	public SportsStandingsAdapter(String sBookmarkId, BaseAdapter obj, int nNoItems) 
	{
		super(sBookmarkId, obj, nNoItems == 0 ? R.string.no_standings : nNoItems, 0);
	}

	public SportsStandingsAdapter(String sBookmarkId, BaseAdapter obj, int nNoItems, int nBucketType) 
	{
		super(sBookmarkId, obj, nNoItems == 0 ? R.string.no_standings : nNoItems, nBucketType);
	}	
	
	@Override
	public int getItemViewType(int position)
	{
		return 23;
	}

	@Override
	public boolean isEnabled(int position)
	{
		Object item = getItem( position );
		
		return (( item instanceof AdvertisingCache.AdvertisingItem ) && (((AdvertisingCache.AdvertisingItem)item).AdImageClickUrl.length() > 0 ));
	}
	
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds)
	{
		// Ads are held back from the parent refresh so that, when inserted at the end, they go
		// into a list that already has its header rows.
		super.updateAvailableItems(bRefreshData, false);
		
		if (mItems.size() == 0)
		{
			Context context = Configuration.getApplicationContext();			
			ListActionItem actionNoData = new ListActionItem(mBookmarkId, "ActionNoData", context.getResources().getString(mNoItemsStringId), -1);

			mItems.add(actionNoData);		
		}
		else
		{
			int i;
			String fID = "";
			BaseItem sItem;
			Feed feed;
			boolean bDisplayHeaders = true;

			Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);
			
			if (bookmark != null)
			{
				if (bookmark.getFeedCount() == 1)
					bDisplayHeaders = false;
			}

			// The loop re-reads the size because it inserts rows. Feeds A, A, B become separator
			// A, header, A, A, separator B, header, B. After each insertion i rests on the header,
			// and the next pass reaches the feed's first item again, which is skipped because its
			// feed id now equals fID.
			for (i=0; i < mItems.size(); i++)
			{
				Object item = mItems.get(i);
				
				if ((item instanceof BaseItem))
				{
					sItem = (BaseItem)item;
					
					if (!sItem.getFeedId().equals(fID))
					{
						feed = GroupDataCache.getInstance().getFeedById(sItem.getFeedId());										
						if (feed != null)
						{
							if (bDisplayHeaders)
								mItems.add(i++, new GroupSeparator(feed.Label));
								
							mItems.add(i, new ListActionItem(mBookmarkId, ACTION_COL_HDR, "", -1));
						}
						
						// A feed id with no matching feed gets no rows, but fID still advances so
						// that run is not looked up again.
						fID = sItem.getFeedId();
					}
				}
			}
		}
		
		// Ads go in when the parent left some in mAds or the caller asked for them.
		if ((mAds.size() > 0) || (bInsertAds))
			insertAds();		
	}
}
