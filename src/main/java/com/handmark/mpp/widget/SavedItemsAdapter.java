/*
 * Lists saved items grouped by their attributes string, with each group ordered newest first and
 * ads re-inserted afterwards. updateAvailableItems sorts the cached items by attributes ignoring
 * case, then collects runs of equal attributes. Each run is sorted with DateComparator before it
 * is appended. An empty result gets a single "no data" action entry. Horoscope items get a reduced
 * headlines context menu, and all other items use the base menu.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SavedItemsAdapter extends BaseItemsAdapter {

	public SavedItemsAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId);		
	}
	
	public boolean usesCustomSort() {
		return true;
	}

	public Drawable getBackgroundDrawable(Context context){
		Drawable backgroundDrawable = null;		
		String backgroundName = Configuration.getProperty("news_items_background"); //$NON-NLS-1$
		// An empty property value gives no background drawable, so null is returned.
		if (backgroundName.length() > 0){		
			backgroundDrawable = Utils.getDrawable(context, backgroundName);
		}
		return backgroundDrawable;
	}
	
	class DateComparator implements Comparator<BaseItem>{		
		public int compare(BaseItem object1, BaseItem object2) {	
			// Sorts in descending order: timestamps 200 and 100 compare as -1, so 200 comes first.
			return  object1.getTimestampLong()<object2.getTimestampLong() ? 1 : (object1.getTimestampLong()>object2.getTimestampLong()?-1 : 0);
		}
	}
	
	class TypeComparator implements Comparator<BaseItem>{		
		public int compare(BaseItem object1, BaseItem object2) {				
			return object1.getAttributes().compareToIgnoreCase(object2.getAttributes());
		}
	}

	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {
		// On refresh, the ad entries already in the list are kept in mAds before the list is
		// cleared, so they can be put back by insertAds.
		mAds.clear();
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
			ArrayList<BaseItem> items = mItemsCache.getItems();
			ArrayList<BaseItem> curList = new ArrayList<BaseItem>();
			// Sorts the cache's own list in place so that equal attributes sit next to each other.
			Collections.sort(items, new TypeComparator());
			// "," serves as the starting group key, so the first item normally opens a new group;
			// curList is empty at that point anyway.
			String curAttr=","; //$NON-NLS-1$
			for (BaseItem s : items) {
				if (s != null) {
					if (!curAttr.equals(s.getAttributes()))
					{ 
						curAttr = s.getAttributes();
						if (curList.size() > 0) {
							Collections.sort(curList, new DateComparator());
							mItems.addAll(curList);
							curList.clear();
						}
					}
					curList.add(s);					
				}
			}
			if (curList.size() > 0) {
				Collections.sort(curList, new DateComparator());
				mItems.addAll(curList);
				curList.clear();
			}
			

		}
		// The count covers the content items only, before any "no data" entry or ads are added.
		mContentItemCount = mItems.size();
		if (mItems.size() == 0) {
			Context context = Configuration.getApplicationContext();
			ListActionItem actionNoData = new ListActionItem(mBookmarkId, "ActionNoData", context.getResources()
					.getString(mNoItemsStringId), -1);
			mItems.add(actionNoData);
		}
		// Ads are inserted when ads were carried over or the caller requests them.
		if (mAds.size() > 0 || bInsertAds) {
			insertAds();
		}
	}

	public void onCreateContextMenu(ContextMenu menu1, View v, ContextMenu.ContextMenuInfo menuInfo, Object item) {	
		if (item instanceof BaseItem){
			BaseItem nItem = (BaseItem)item;
			if (nItem.isHoroscopes()) { 
				// its menu is an exception 
				Activity activity = (Activity)v.getContext();
				MenuInflater inflater = activity.getMenuInflater();
				inflater.inflate(R.menu.headlines_context_menu, menu1);
				menu1.setHeaderTitle(nItem.getTitle());
				// Horoscope items keep the menu's other entries; read, report, play, mark and save
				// are removed, and share is removed when the item is not shareable.
				menu1.removeItem(R.id.readitem);
				menu1.removeItem(R.id.report_error);
				menu1.removeItem(R.id.playvideo);
				menu1.removeItem(R.id.mark_item_read);
				menu1.removeItem(R.id.mark_item_unread);
				menu1.removeItem(R.id.save_story);
				if (!((BaseItem)item).isShareable()) {
					menu1.removeItem(R.id.share_story);
				}		
			}
			else {
				super.onCreateContextMenu(menu1, v, menuInfo, nItem);
			}
		}
		
	}

		
	
}
