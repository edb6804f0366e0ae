/*
 * Splits cached schedule items into an upcoming group and a past group by Utils.isDayPast, and
 * heads each non-empty group with a GroupSeparator label. Upcoming items are listed before past
 * ones. The cache is read from last to first, so each group lists items in reverse cache order.
 * getItemsOrder turns the resulting list back into a comma-separated string of item ids.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Date;

public class ScheduleListAdapter extends BaseItemsAdapter {
		
	public ScheduleListAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId == 0? R.string.no_schedules : noItemsStringId);		
	}
	
	/**
	 * Separators add no id but can still add a comma: [upcomingSep, A, pastSep, B] gives "A,,B",
	 * because no comma is added before the first id.
	 */
	public String getItemsOrder() {
		StringBuilder sbOrder = new StringBuilder();
		// create a comma separated string of StoryItem IDs
		for (Object item : mItems) {
			if (sbOrder.length() > 0) {
				sbOrder.append(",");	 //$NON-NLS-1$
			}
			if (item instanceof BaseItem){
				sbOrder.append(((BaseItem)item).getId());
			}		
		}
		return sbOrder.toString();
	}
	
	public boolean usesCustomSort() {
		return true;
	}
	
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {
		Context context = Configuration.getApplicationContext();
		mAds.clear();
		// On refresh, the ad entries already in the list are kept in mAds before the list is
		// cleared, so insertAds can restore them.
		if (bRefreshData) {
			for (Object item : mItems) {
				if (item instanceof AdvertisingCache.AdvertisingItem) {
					mAds.add((AdvertisingCache.AdvertisingItem) item);
				}
			}
		}
		mFirstContentItemIndex = 0;
		mContentItemCount = 0;		
		mItems.clear();
		Diagnostics.d("BaseItemsAdapter", "update Available items:" + mBookmarkId); //$NON-NLS-1$
		if (mItemsCache != null) {
			ArrayList<Object> upcoming = new ArrayList<Object>();
			ArrayList<Object> inthepast = new ArrayList<Object>();
			boolean bAddedRecentEvents = false;
			boolean bAddedUpcomingEvents = false;			
			ArrayList<BaseItem> items = mItemsCache.getItems();
			int count = items.size();
			BaseItem sItem;
			// Reading from last to first reverses the cache order within each group.
			for (int i = count - 1; i >= 0; i--) {
				Object item = items.get(i);
				if (item instanceof BaseItem) {
					sItem = (BaseItem) item;
					Date dt = new Date(sItem.getTimestampLong());
					if (Utils.isDayPast(dt)) {
						if (!bAddedRecentEvents) {
							String label = context.getString(R.string.recent_events);
							inthepast.add(new GroupSeparator(label));
							bAddedRecentEvents = true;
						}
						inthepast.add(item);
					} 
					else {
						if (!bAddedUpcomingEvents) {
							String label = context.getString(R.string.upcoming_events);
							upcoming.add(new GroupSeparator(label));
							bAddedUpcomingEvents = true;
						}
						upcoming.add(item);
					}
				}
			}
			mItems.addAll(upcoming);
			mItems.addAll(inthepast);

		}
		// The count includes the GroupSeparator entries as well as the items.
		mContentItemCount = mItems.size();
		Diagnostics.d("BaseItemsAdapter", "update Available items:" + mItems.size()); //$NON-NLS-1$
		if (mItems.size() == 0) {
			// onEmptyBookmarkItem may add entries, so the list is checked again before the "no
			// data" entry is added.
			onEmptyBookmarkItem();
			if (mItems.size() == 0){ // still empty, show the no items entry
				String label = context.getResources().getString(mNoItemsStringId);
				ListActionItem actionNoData = new ListActionItem(mBookmarkId, "ActionNoData", label, -1);
				mItems.add(actionNoData);
			}
		}
		if (mAds.size() > 0 || bInsertAds) {
			insertAds();
		}
	}
	
}
