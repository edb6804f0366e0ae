/*
 * Lists a team's roster from a single cached story, sorted by jersey number, and opens the detail
 * viewer when a player is tapped. updateAvailableItems fills mItems and sorts it with
 * JerseyComparator. getView draws player rows and leaves other items to the base adapter.
 * onItemClicked passes ItemViewerActivity the bookmark, the detail adapter's class name, the
 * tapped position and the ID list from getItemsOrder, in the comma format
 * FootballRosterDetailAdapter splits.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.SportsProperty;
import com.handmark.mpp.data.sports.football.FootballContentParser;
import com.handmark.mpp.data.sports.football.FootballPlayer;
import com.handmark.mpp.data.sports.football.FootballTeam;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class FootballRosterAdapter extends BaseItemsAdapter {

	private static final String TAG = "FootballRosterAdapter";

	public FootballRosterAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId);
		// Registers a FootballContentParser for the roster content type each time an adapter is
		// built.
		ContentParserFactory.getInstance()
				.registerParser("sports-football-roster", new FootballContentParser());
	}

	public int getItemViewType(int position) {
		return 25;
	}
	
	public boolean isEnabled(int position) {
		boolean enabled = true;
		return enabled;
	}
	
	public boolean isCustomAdapter() {
		return true;
	}

	public boolean usesCustomSort() {
		return true;
	}
	
	/**
	 * Joins the IDs of player items in current list order and trims the trailing comma; for
	 * example, players 12 and 40 give "12,40". The no-data placeholder is skipped, so an empty
	 * roster gives an empty string.
	 */
	public String getItemsOrder() {
		StringBuilder customSortOrder = new StringBuilder();
		for (Iterator<Object> i = mItems.iterator(); i.hasNext();)
		{
			Object objectItem = i.next();
			if (objectItem instanceof FootballPlayer) {
				FootballPlayer p = (FootballPlayer) objectItem;
				customSortOrder.append(p.getID()).append(",");
			}
		}
		if (customSortOrder.length() > 0)
			customSortOrder.setLength(customSortOrder.length() - 1);
		
		return customSortOrder.toString();
	}
	
	public boolean onItemClicked(Object obj) {

		Context context = Configuration.getActivityContext();
		Intent i = new Intent(context, ItemViewerActivity.class);
		
		if (obj instanceof FootballPlayer) {
			i.putExtra("BOOKMARKID", mBookmarkId);
			i.putExtra("CUSTOMADAPTER", FootballRosterDetailAdapter.class.getName());
			// The position is counted from the first content item, which updateAvailableItems sets
			// to index 0.
			int itemposition = getItemPosition(obj) - mFirstContentItemIndex;
			i.putExtra("ITEMPOSITION", itemposition);

			// The story ID is passed only when the cache holds exactly one item, the same case in
			// which updateAvailableItems reads players.
			ArrayList<BaseItem> items = mItemsCache.getItems();
			if (items.size() == 1) {
				BaseItem mStory = items.get(0);
				if (mStory != null)
					i.putExtra("STORY_ID", mStory.getId());
			}
		}
		if (getItemsOrder().length() > 0)
			i.putExtra("ITEMS_ORDER", getItemsOrder());

		context.startActivity(i);

		return true;
	}

	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {
		// Resets all list state before rebuilding. Players are read only when the cache holds
		// exactly one story whose parsed content is a FootballTeam, and players with an empty name
		// are left out.
		mAds.clear();
		mFirstContentItemIndex = 0;
		mContentItemCount = 0;
		mItems.clear();
		Diagnostics.d(TAG, "update Available items:"+mBookmarkId);

		ArrayList<BaseItem> items = null;
		BaseItem mStory = null;
		if (mItemsCache != null) {
			items = mItemsCache.getItems();
			if (items.size() == 1) {
				mStory = items.get(0);
			}
			if ((mStory != null) && (mStory.getParsedContent() instanceof FootballTeam)) {
				FootballTeam team = (FootballTeam) mStory.getParsedContent();
				int count = team.getPlayersCount();
				for (int i = 0; i < count; i++) {
					FootballPlayer player = (FootballPlayer)team.getPlayerByPosition(i);
					if (player != null && player.getFullName().length() > 0) {
						mItems.add(player);
					}
				}
			}
		}

		Diagnostics.d(TAG, "update Available items:"+mItems.size());
		
		// The content count is taken before the no-data placeholder is added, so an empty roster
		// counts 0 even though mItems then holds one item.
		mContentItemCount = mItems.size();
		if (mItems.size() == 0) {
			onEmptyBookmarkItem();
		} else {
			// Custom sort 
			Collections.sort(mItems, new JerseyComparator());
		}

		if (mItems.size() == 0) {
			Context context = Configuration.getApplicationContext();
			ListActionItem actionNoData = new ListActionItem(mBookmarkId, "ActionNoData",
	        context.getResources().getString(mNoItemsStringId), -1);
			mItems.add(actionNoData);	
		}

		if (mAds.size() > 0 || bInsertAds) {
			insertAds();
		}
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		View newView = null;

		Object obj = getItem(position);
		if (obj == null) {
			Diagnostics.e(TAG, "item at position [" + position + " ] is NULL");
		}
		if (obj instanceof FootballPlayer) {
			// A recycled view is reused only if it is a roster item layout, since rows from the
			// base adapter use other layouts.
			if (convertView != null && convertView.getId() == R.id.roster_item_layout) {
				newView = convertView;
			} else {
				newView = LayoutInflater.from(context).inflate(R.layout.football_roster_item, null);
			}
			FootballPlayer player = (FootballPlayer) obj;
			TextView tView = (TextView) newView.findViewById(R.id.name);
			// When present, the uniform number prefixes the name, as in "#12 " followed by the
			// full name.
			SportsProperty prop = player.getProperty("uniform-number");
			if (prop != null)
				tView.setText("#"+ prop.mvalue + " " + player.getFullName());
			else
				tView.setText(player.getFullName());
			tView = (TextView) newView.findViewById(R.id.position);
			tView.setText(player.getPositionDesc(context, player.getPlayerPosition()));
		}

		// Anything that is not a player, such as the no-data item, is drawn by the base adapter.
		if (newView == null) {
			newView = super.getView(position, convertView, parent);
		}
		return newView;
	}

	/**
	 * Orders by uniform number. Players without one, and non-player items, take 9999 and sort
	 * after numbered players; for example, 12 against a missing number gives -1. Collections.sort
	 * is stable, so equal numbers keep roster order.
	 */
	class JerseyComparator implements Comparator<Object> {
	    public int compare(Object item1, Object item2)
	    {
			int p1 = 9999;
			int p2 = 9999;

			if (item1 instanceof FootballPlayer) {
				String number = ((FootballPlayer)item1).getPropertyValue("uniform-number");
				if (number.length() > 0)
					p1 = Utils.ParseInteger(number);
			}

			if (item2 instanceof FootballPlayer) {
				String number = ((FootballPlayer)item2).getPropertyValue("uniform-number");
				if (number.length() > 0)
					p2 = Utils.ParseInteger(number);
			}

			return (p1 < p2) ? -1 : (p1 > p2) ? 1 : 0;
	     }
	}
}
