/*
 * Turns one cached football team story into a header row followed by team stats sorted by key.
 * Each stat row shows a description looked up from the key, the team's value and the opponent's
 * value. updateAvailableItems builds the list and keeps ad rows across refreshes. getView inflates
 * or reuses the stat and header layouts, and the superclass draws every other row.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.SportsTeamStat;
import com.handmark.mpp.data.sports.football.FootballContentParser;
import com.handmark.mpp.data.sports.football.FootballTeam;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FootballStatsTeamAdapter extends SportsAdapter {
	
	private static final String ACTION_STATS_HDR		= "ActionStatsHeader";

	private static final String TAG = "FootballStatsTeamAdapter";
	
	public FootballStatsTeamAdapter(String bookmarkId, BaseAdapter parent, int emptyStringId) {
		super(bookmarkId, parent, emptyStringId, 0);
		ContentParserFactory.getInstance().registerParser("sports-football-stats-team", new FootballContentParser());
	}	
	
	@Override 
	public int getItemViewType(int position) {
		// All rows share one view type, so getView checks convertView's id before reusing it.
		return 24;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Only advertising rows with a non-empty click URL can be clicked.
		Object item = getItem(position);
		return item instanceof AdvertisingCache.AdvertisingItem
				&& ((AdvertisingCache.AdvertisingItem)item).AdImageClickUrl.length() > 0;
	}
	
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {
		mAds.clear();
		// Ad rows are copied out of mItems before it is cleared, so insertAds can put them back
		// after the rebuild.
		if (bRefreshData) {
			//Save the current ads. they will be properly inserted in the new list of items
			for (Object item : mItems) {
				if (item instanceof AdvertisingCache.AdvertisingItem)
					mAds.add((AdvertisingCache.AdvertisingItem)item);
			}
		}

		mFirstContentItemIndex 	= 0;
		mContentItemCount 		= 0;
		mDateSelector			= 0;
		mItems.clear();
		
		Diagnostics.d(TAG, "update Available items:" + mBookmarkId);
		
		if (null != mItemsCache) {
			ArrayList<BaseItem> baseItems = mItemsCache.getItems();
			//There should only be a single item
			BaseItem mStory = null;
			// Team stats are read only when the cache holds exactly one item.
			if (baseItems.size() == 1) 
				mStory = baseItems.get(0);
			
			if ((null != mStory) && (mStory.getParsedContent() instanceof FootballTeam)) {
				FootballTeam team = (FootballTeam)mStory.getParsedContent();
				int count = team.getTeamStatsCount();
				for (int i = 0; i < count; i++) {
					SportsTeamStat stat = team.getTeamStat(i);
					// Null stats are skipped, so the row count can be lower than
					// getTeamStatsCount.
					if (null != stat) {
						mItems.add(stat);
					}
				}
			}
		}
		
		Diagnostics.d(TAG, "update Available items:" + mItems.size());
		//Replace, then add ads
		mContentItemCount = mItems.size();
		if (mItems.size() == 0)
			onEmptyBookmarkItem();
		else
			Collections.sort(mItems, new StatsComparator());
		
		// Checked again after onEmptyBookmarkItem, so a no-data row is added only if the list is
		// still empty at this point.
		if (mItems.size() == 0) {
			Context context = Configuration.getApplicationContext();
			ListActionItem actionNoData = new ListActionItem(mBookmarkId, "ActionNoData", context.getResources().getString(mNoItemsStringId), -1);
			mItems.add(actionNoData);
		}
		// The header goes in after sorting, which keeps it at index 0 and stops the comparator's
		// SportsTeamStat cast from seeing it.
		mItems.add(0, new ListActionItem(mBookmarkId, 
										 ACTION_STATS_HDR,
										 "",
										 -1));

		if ((mAds.size() > 0) || bInsertAds)
    		insertAds();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();

		View newView = null;
		Object item = getItem(position);
		if (item == null)
			Diagnostics.e(TAG, "item at position [" + position + " ] is NULL");
		if (item instanceof SportsTeamStat) {
			// A convertView is reused only when its id marks it as a team stat row.
			if ((null != convertView) && (convertView.getId() == R.id.team_stats_item))
				newView = convertView;
			else 
				newView = LayoutInflater.from(context).inflate(R.layout.football_ts_item, null);

			SportsTeamStat sItem = (SportsTeamStat)item;
			TextView statNameView = (TextView)newView.findViewById(R.id.stat_name);
			// The label comes from the stat key, not from data carried on the stat.
			statNameView.setText(FootballTeam.getStatDesc(sItem.key));
			
			TextView teamStatView = (TextView)newView.findViewById(R.id.team_stat);
			teamStatView.setText(sItem.value);

			TextView opponentStatView = (TextView)newView.findViewById(R.id.opponent_stat);
			opponentStatView.setText(sItem.opponentvalue);

		} else if (item instanceof ListActionItem) {
    		//Check if this is the custom stats header
    		ListActionItem aItem = (ListActionItem)item;
    		// The tinted background is set only when the header is inflated; a reused header
    		// already has it.
    		if (aItem.Id.equals(ACTION_STATS_HDR)) {
    			if ((null != convertView) && (convertView.getId() == R.id.team_stats_layout))
    				newView = convertView;
    			else {
    				//Create the custom header
    				LayoutInflater inflater = LayoutInflater.from(context);
    				newView = inflater.inflate(R.layout.sports_ts_header, null);
    				ColorDrawable bkDrawable = new ColorDrawable(context.getResources().getColor(R.color.color_football_section_background));
    	    		bkDrawable.setAlpha(80);
    	    		newView.setBackgroundDrawable(bkDrawable);
    			}
    		}
		}

		// The no-data row, ads and null items are drawn by the superclass.
		if (newView == null)
			newView = super.getView(position, convertView, parent);
		
		return newView;
	}
	
	/**
	 * Orders team stats by ascending key only. Equal keys return 0, and because Collections.sort
	 * is stable, such stats keep the order they came in.
	 */
	class StatsComparator implements Comparator<Object> {
		@Override
		public int compare(Object obj1, Object obj2) {
		
			int i;
			SportsTeamStat stat1 = (SportsTeamStat)obj1;
			SportsTeamStat stat2 = (SportsTeamStat)obj2;

			if (stat1.key < stat2.key) {
				i = -1;
			} else if (stat1.key > stat2.key) {
				i = 1;
			} else {
				i = 0;
			}
			return i;
		}
	}

}
