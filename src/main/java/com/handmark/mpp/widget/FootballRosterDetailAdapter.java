/*
 * Builds the detail list of players in the order given by a comma-separated ID string and shows
 * each player as a FootballRosterView. The constructor fills the list at once. getView hands each
 * view the shared story, its player, the position and the list size.
 */
package com.handmark.mpp.widget;

import android.view.View;
import android.view.ViewGroup;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.sports.football.FootballPlayer;
import com.handmark.mpp.data.sports.football.FootballTeam;
import com.handmark.mpp.debug.Diagnostics;

import java.util.ArrayList;

public class FootballRosterDetailAdapter extends BaseItemsAdapter {

	private static final String TAG = "FootballRosterDetailAdapter";

	private BaseItem mStory;
	
	public FootballRosterDetailAdapter(String bookmarkId, String itemsOrder) {
		super(bookmarkId, null, 0);
		updateAvailableItems(itemsOrder, false);
	}

	/**
	 * Returns 0 both for the first item and for an object not in the list.
	 */
	public int getItemPosition(BaseItem obj) {
		int index = 0;

		if (mItems.contains(obj))
			index = mItems.indexOf(obj);

		return index;
	}

	public void updateAvailableItems(String itemsOrder, boolean bInsertAds) {
		mAds.clear();
		mItems.clear();

		// Without an order string or a cache, the base adapter's own update fills the list.
		if ((itemsOrder == null) || (itemsOrder.length() <= 0) || (mItemsCache == null))
		{
			super.updateAvailableItems(false, bInsertAds);
		} else {
			ArrayList<BaseItem> items = mItemsCache.getItems();
			// mStory is a field, so when the cache does not hold exactly one item, the story from
			// an earlier update is kept.
			if (items.size() == 1) {
				mStory = items.get(0);
			}

			if ((mStory != null) && (mStory.getParsedContent() instanceof FootballTeam)) {
				FootballTeam team = (FootballTeam) mStory.getParsedContent();
				// IDs with no matching player, and players with an empty name, are skipped. For
				// example, "12,99,40" with no player 99 yields two items in that order.
				String [] itemids = itemsOrder.split(",");
				for (String id : itemids) {
					FootballPlayer player = (FootballPlayer)team.getPlayerById(id);
					if (player != null && player.getFullName().length() > 0) {
						mItems.add(player);
					}
				}
			}
			Diagnostics.d(TAG, "update Available items:"+mItems.size());
			if (mItems.size() == 0) {
				onEmptyBookmarkItem();
			}
		}
	}
	public int getItemViewType(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView = null;
		Object obj = getItem(position);
		if (obj == null) {
			Diagnostics.e(TAG, "Item is null at position:" + position);
		} else if (obj instanceof FootballPlayer) {
			FootballRosterView rView = null;
			// A recycled view is reused only when it is already a FootballRosterView.
			if (convertView != null && convertView instanceof FootballRosterView)
				rView = (FootballRosterView) convertView;
			else
				rView = new FootballRosterView(parent.getContext());
			rView.setNewsItem(mStory);
			rView.setItem(obj);
			rView.initialize(mBookmarkId, "", position, mItems.size());
			newView = (View) rView;
		}

		return newView;
	}
}
