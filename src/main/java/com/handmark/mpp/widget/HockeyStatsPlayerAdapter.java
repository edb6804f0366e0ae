/*
 * Builds a two-tab list of one hockey team's player statistics. updateAvailableItems takes the
 * single parsed team from the items cache and routes each player's stat groups by key into a
 * scoring bucket (keys 1–5) or a goalie bucket (keys 6–9). It sorts each bucket with
 * StatsComparator and inserts a group title row and a column-header row before each run of equal
 * keys. The visible list is a date-selector row followed by the selected bucket, with ads added
 * afterwards. getView maps stat groups to per-key item layouts and header ids to per-key header
 * layouts, and hands any other row to the superclass.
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
import com.handmark.mpp.data.sports.Player.StatGroup;
import com.handmark.mpp.data.sports.hockey.HockeyContentParser;
import com.handmark.mpp.data.sports.hockey.HockeyPlayer;
import com.handmark.mpp.data.sports.hockey.HockeyTeam;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HockeyStatsPlayerAdapter extends SportsAdapter
{
	private static final String TAG = "HockeyStatsPlayerAdapter";
	
	
	/**
	 * These ids are the ListActionItem ids inserted as column headers in updateAvailableItems and
	 * are matched again in getView to choose the header layout, so both places must stay in step.
	 */
	private static final String ACTION_SCORING_TOTALS_HDR = "ActionScoringTotalsHeader";
	private static final String ACTION_SCORING_POWER_PLAYS_HDR = "ActionScoringPowerPlaysHeader";
	private static final String ACTION_SCORING_GOALS_HDR = "ActionScoringGoalsHeader";
	private static final String ACTION_SCORING_GAME_PLAY_HDR = "ActionScoringGamePlayHeader";
	private static final String ACTION_SCORING_PENALTIES_HDR = "ActionScoringPenaltiesHeader";

	private static final String ACTION_GOALIE_TOTALS_HDR = "ActionGoalieTotalsHeader";
	private static final String ACTION_GOALIE_RECORD_HDR = "ActionGoalieRecordHeader";
	private static final String ACTION_GOALIE_SCORING_HDR = "ActionGoalieScoringHeader";
	private static final String ACTION_GOALIE_SAVES_HDR = "ActionGoalieSavesHeader";


	
	public HockeyStatsPlayerAdapter(String urlStr, BaseAdapter emptyAdapter, 
			int emptyStringId)
	{
		super(urlStr, emptyAdapter, emptyStringId, 0);
		
		ContentParserFactory cFactory = ContentParserFactory.getInstance();
		// The parser is registered with the shared factory singleton under the player-stats
		// content type on every construction.
		cFactory.registerParser("sports-icehockey-stats-player", new HockeyContentParser());
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		// Every row reports the same view type, so the list may pass any row's old view back as
		// convertView; getView and getStatGroupLayoutView check its root id before reusing it.
		return 24;
	}
	
	@Override
	public boolean isEnabled(int position) 
	{
		// Only ad rows with a non-empty click URL are clickable; stat rows, headers and the
		// selector row are disabled.
		Object obj = getItem(position);
		if (obj instanceof AdvertisingCache.AdvertisingItem) {
			AdvertisingCache.AdvertisingItem adItem = (AdvertisingCache.AdvertisingItem) obj;
			if (adItem.AdImageClickUrl.length() > 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}	
	
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds)
	{
		// On refresh, the ads currently in mItems are kept in mAds before mItems is cleared so
		// insertAds can put them back, and the selected tab index is saved for restoring below.
		int saveDatePosition = -1;
		mAds.clear();
		
		if (bRefreshData)
		{
			saveDatePosition = mDatePosition;
			for (Object obj : mItems) {
				if (obj instanceof AdvertisingCache.AdvertisingItem)
				{
					mAds.add((AdvertisingCache.AdvertisingItem)obj);
				}					
			}
		}
		
		if (mBuckets != null)
		{
			mBuckets.clear();
		}
        	mBuckets = new ArrayList<DateBucket>();
        mDatePosition = -1;
        mFirstContentItemIndex = 0;
        mContentItemCount = 0;
		mDateSelector = 0;
		mItems.clear();     
		
	    Context appContext = Configuration.getApplicationContext();

    	// Bucket order is fixed: index 0 is scoring and index 1 is goalie, which the key switch
    	// below relies on.
    	mBuckets.add(new DateBucket(appContext.getString(R.string.tabScoring), "scoring"));
    	mBuckets.add(new DateBucket(appContext.getString(R.string.tabGoalie), "goalie"));
    		
		Diagnostics.d(TAG, "update Available items:" + mBookmarkId);
					
		// fill the scoring and goalie buckets
		//
		if (mItemsCache != null)
		{
			BaseItem item = null;	
			ArrayList<BaseItem> items = mItemsCache.getItems();
			// Only a cache holding exactly one item is used; with zero or several items both
			// buckets stay empty and only the selector row is shown.
			if (items.size() == 1)
			{
				item = items.get(0);
			}

			if (item != null && item.getParsedContent() instanceof HockeyTeam)
			{
				HockeyTeam team = (HockeyTeam)item.getParsedContent();
				int count = team.getPlayersCount();
				for (int i=0; i<count; ++i)
				{
					HockeyPlayer player = (HockeyPlayer)team.getPlayerByPosition(i);
					if (player != null)
					{
						int groupcount = player.getStatGroupCount();
						for (int s=0; s<groupcount; ++s)
						{
							StatGroup group = player.getStatGroup(s);
							
							// Keys outside 1–9 match no case and are dropped from both buckets.
							switch (group.key) {
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
								mBuckets.get(0).Items.add(group);
								break;	
							case 6:
							case 7:
							case 8:
							case 9:
								mBuckets.get(1).Items.add(group);
								break;
							}
						}
					}
				}
			}
		}

		int curStatGroup = -1;
		
		// sort each bucket and insert the group headers
		for (DateBucket bucket : mBuckets)
		{
			// Reset per bucket so the first group of each bucket always gets its headers.
			curStatGroup = -1;
			// Sorting must happen before any header rows are inserted, because StatsComparator
			// casts every element to StatGroup.
			Collections.sort(bucket.Items, new StatsComparator());
			
			for (int i=0; i<bucket.Items.size(); ++i)
			{
				Object obj = bucket.Items.get(i);
				// The instanceof check skips the header rows this loop inserts into the same list
				// it walks.
				if (obj instanceof StatGroup)
				{
					StatGroup statgroup = (StatGroup)obj;
					if (statgroup.key != curStatGroup)
					{
						String strHeader = "";
						String strGroupHeader = "";
						switch (statgroup.key) {
						case 1:
							strHeader = ACTION_SCORING_TOTALS_HDR;
							strGroupHeader = appContext.getString(R.string.headerTotals);
							break;
						case 2:
							strHeader = ACTION_SCORING_POWER_PLAYS_HDR;
							strGroupHeader = appContext.getString(R.string.headerPowerPlays);
							break;	
						case 3:
							strHeader = ACTION_SCORING_GOALS_HDR;
							strGroupHeader = appContext.getString(R.string.headerGoals);
							break;	
						case 4:
							strHeader = ACTION_SCORING_GAME_PLAY_HDR;
							strGroupHeader = appContext.getString(R.string.headerGamePlay);
							break;	
						case 5:
							strHeader = ACTION_SCORING_PENALTIES_HDR;
							strGroupHeader = appContext.getString(R.string.headerPenalties);
							break;	
						case 6:
							strHeader = ACTION_GOALIE_TOTALS_HDR;
							strGroupHeader = appContext.getString(R.string.headerTotals);
							break;	
						case 7:
							strHeader = ACTION_GOALIE_RECORD_HDR;
							strGroupHeader = appContext.getString(R.string.headerRecord);
							break;	
						case 8:
							strHeader = ACTION_GOALIE_SCORING_HDR;
							strGroupHeader = appContext.getString(R.string.headerScoring);
							break;	
						case 9:
							strHeader = ACTION_GOALIE_SAVES_HDR;
							strGroupHeader = appContext.getString(R.string.headerSaves);
							break;	
						}
						
						// Example with sorted items [a(key 1), b(key 1), c(key 2)]: at i=0 the
						// title goes to 0 and the column header to 1, leaving i=2 on a; b at 3 has
						// the same key; c at 4 gets headers at 4 and 5, giving title, header, a,
						// b, title, header, c.
						if (strGroupHeader.length() > 0)
						{
							// The title row's id is not matched in getView, so it is drawn by the
							// superclass.
							bucket.Items.add(i, new ListActionItem("", "ActionGroupHeader", strGroupHeader, -1));
							i+=1;
						}
						
						if (strHeader.length() > 0)
						{
							bucket.Items.add(i, new ListActionItem("", strHeader, "", -1));
							i+=1;
						}
						
						curStatGroup = statgroup.key;
					}
				}
			}
		}

		// The earlier tab is restored only if its index is still within the bucket list; otherwise
		// the code falls back to tab 0, scoring.
		if (saveDatePosition != -1 && saveDatePosition < mBuckets.size())
		{
			// Keep the current date position if it still exists.
			mDatePosition = saveDatePosition;
		}

		if (mDatePosition == -1)
		{
			mDatePosition = 0;
		}
		
		mItems.add(new ListActionItem(mBookmarkId, "ActionDateSelector", "", -1));
		mItems.addAll(mBuckets.get(mDatePosition).Items);
		Diagnostics.d(TAG, "update Available items:" + mItems.size());
		// The content count includes the selector row and is taken before ads are inserted.
		mContentItemCount = mItems.size();
		
		// A size of one means only the selector row was added, so no stats were found for this
		// bookmark.
		if (mItems.size() == 1) {
			onEmptyBookmarkItem();
		}
        
		// insertAds runs when ads were saved from the previous list or the caller asks for them.
		if (mAds.size() > 0 || bInsertAds)
		{
			insertAds();
		}
	}
	//
	// adapters get view
	//
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Context appContext = parent.getContext();
		View newView = null;

		Object obj = getItem(position);
		// A null item is only logged; it matches neither branch, so newView stays null and the
		// superclass draws the row.
		if (obj == null) {
			Diagnostics.e(TAG, "item at position [" + position + " ] is NULL");
		}
		if (obj instanceof StatGroup)
		{
			StatGroup group = (StatGroup) obj;
			newView = getStatGroupLayoutView(group, convertView, parent);
			
			TextView tView = (TextView)newView.findViewById(R.id.player_name);
			tView.setText(group.getPlayerName());
			
			// Up to six stat values fill columns stat_col2 to stat_col7 in order; if a group has
			// fewer stats, the remaining columns are blanked, stats past the sixth are not shown,
			// and ids missing from the layout are skipped by the null check.
			for (int i=0; i<6; ++i)
			{
				String value = "";
				if (i < group.stats.size()) 
				{
					value = group.stats.get(i).value;
				}

				int id = 0;
				switch (i) {
				case 0:
					id = R.id.stat_col2;
					break;
				case 1:
					id = R.id.stat_col3;
					break;				
				case 2:
					id = R.id.stat_col4;
					break;					
				case 3:
					id = R.id.stat_col5;
					break;					
				case 4:
					id = R.id.stat_col6;
					break;					
				case 5:
					id = R.id.stat_col7;
					break;					
				}
				
				tView = (TextView)newView.findViewById(id);
				if (tView != null)
				{
					tView.setText(value);
				}
			}
		}
		else if (obj instanceof ListActionItem)
		{
			ListActionItem aItem = (ListActionItem)obj;

			boolean bNewView = false;

			// Each header branch reuses convertView only when its root id matches that header
			// layout; otherwise it inflates a fresh one and marks it for styling.
			if (aItem.Id.equals(ACTION_SCORING_TOTALS_HDR))
			{
				if (convertView != null && convertView.getId() == R.id.scoring_totals_stats_layout)
				{
					newView = convertView;
				}
				else
				{
					newView = LayoutInflater.from(appContext).inflate(R.layout.hockey_ps_scoring_totals_header, null);
					bNewView = true;
				}
			}			
			else if (aItem.Id.equals(ACTION_SCORING_POWER_PLAYS_HDR))
			{
				if (convertView != null && convertView.getId() == R.id.scoring_power_plays_stats_layout)
				{
					newView = convertView;
				}
				else
				{
					newView = LayoutInflater.from(appContext).inflate(R.layout.hockey_ps_scoring_power_plays_header, null);
					bNewView = true;
				}
			}			
			else if (aItem.Id.equals(ACTION_SCORING_GOALS_HDR))
			{
				if (convertView != null && convertView.getId() == R.id.scoring_goals_stats_layout)
				{
					newView = convertView;
				}
				else
				{
					newView = LayoutInflater.from(appContext).inflate(R.layout.hockey_ps_scoring_goals_header, null);
					bNewView = true;
				}
			}			
			else if (aItem.Id.equals(ACTION_SCORING_GAME_PLAY_HDR))
			{
				if (convertView != null && convertView.getId() == R.id.scoring_game_play_stats_layout)
				{
					newView = convertView;
				}
				else
				{
					newView = LayoutInflater.from(appContext).inflate(R.layout.hockey_ps_scoring_game_play_header, null);
					bNewView = true;
				}
			}			
			else if (aItem.Id.equals(ACTION_SCORING_PENALTIES_HDR))
			{
				if (convertView != null && convertView.getId() == R.id.scoring_penalties_stats_layout)
				{
					newView = convertView;
				}
				else
				{
					newView = LayoutInflater.from(appContext).inflate(R.layout.hockey_ps_scoring_penalties_header, null);
					bNewView = true;
				}
			}			
			else if (aItem.Id.equals(ACTION_GOALIE_TOTALS_HDR))
			{
				if (convertView != null && convertView.getId() == R.id.goalie_totals_stats_layout)
				{
					newView = convertView;
				}
				else
				{
					newView = LayoutInflater.from(appContext).inflate(R.layout.hockey_ps_goalie_totals_header, null);
					bNewView = true;
				}
			}			
			else if (aItem.Id.equals(ACTION_GOALIE_RECORD_HDR))
			{
				if (convertView != null && convertView.getId() == R.id.goalie_record_stats_layout)
				{
					newView = convertView;
				}
				else
				{
					newView = LayoutInflater.from(appContext).inflate(R.layout.hockey_ps_goalie_record_header, null);
					bNewView = true;
				}
			}			
			else if (aItem.Id.equals(ACTION_GOALIE_SCORING_HDR))
			{
				if (convertView != null && convertView.getId() == R.id.goalie_scoring_stats_layout)
				{
					newView = convertView;
				}
				else
				{
					newView = LayoutInflater.from(appContext).inflate(R.layout.hockey_ps_goalie_scoring_header, null);
					bNewView = true;
				}
			}			
			else if (aItem.Id.equals(ACTION_GOALIE_SAVES_HDR))
			{
				if (convertView != null && convertView.getId() == R.id.goalie_saves_stats_layout)
				{
					newView = convertView;
				}
				else
				{
					newView = LayoutInflater.from(appContext).inflate(R.layout.hockey_ps_goalie_saves_header, null);
					bNewView = true;
				}
			}			
			
			// Only freshly inflated headers get the translucent section background (alpha 80 of
			// 255); reused views already carry it.
			if (bNewView)
			{
				ColorDrawable bkDrawable = new ColorDrawable(
						appContext.getResources().getColor(R.color.color_sport_section_background));
				bkDrawable.setAlpha(80);
				newView.setBackgroundDrawable(bkDrawable);
			}
		}

		// Ads, the selector row, group title rows and anything unmatched fall through to the
		// superclass view.
		if (newView == null)
		{
			newView = super.getView(position, convertView, parent);
		}

		return	newView;
	}

	/**
	 * Picks the item layout and its expected root id from the group key, reusing convertView only
	 * on an id match; for keys outside 1–9 layoutid stays 0 and null is returned.
	 */
	View getStatGroupLayoutView(StatGroup group, View convertView, ViewGroup parent)
	{
		View newView = null;
		int layoutid = 0;
		int viewid = 0;
		
		switch (group.key) {
		case 1:
			layoutid = R.layout.hockey_ps_scoring_totals_item;
			viewid = R.id.player_stats_layout_scoring_totals;
			break;
		case 2:
			layoutid = R.layout.hockey_ps_scoring_power_plays_item;
			viewid = R.id.player_stats_layout_scoring_power_plays;
			break;
		case 3:
			layoutid = R.layout.hockey_ps_scoring_goals_item;
			viewid = R.id.player_stats_layout_scoring_goals;
			break;
		case 4:
			layoutid = R.layout.hockey_ps_scoring_game_play_item;
			viewid = R.id.player_stats_layout_scoring_game_play;
			break;
		case 5:
			layoutid = R.layout.hockey_ps_scoring_penalties_item;
			viewid = R.id.player_stats_layout_scoring_penalties;
			break;
		case 6:
			layoutid = R.layout.hockey_ps_goalie_totals_item;
			viewid = R.id.player_stats_layout_goalie_totals;
			break;
		case 7:
			layoutid = R.layout.hockey_ps_goalie_record_item;
			viewid = R.id.player_stats_layout_goalie_record;
			break;
		case 8:
			layoutid = R.layout.hockey_ps_goalie_scoring_item;
			viewid = R.id.player_stats_layout_goalie_scoring;
			break;
		case 9:
			layoutid = R.layout.hockey_ps_goalie_saves_item;
			viewid = R.id.player_stats_layout_goalie_saves;
			break;
		}
		
		if (convertView != null && convertView.getId() == viewid)
		{
			newView = convertView;
		}
		else if (layoutid != 0)
		{
			newView = LayoutInflater.from(parent.getContext()).inflate(layoutid, null);
		}
		
		return newView;
	}
	
	/**
	 * Orders stat groups by key ascending, then within a key by one chosen stat column, largest
	 * first, with a per-key tie-break; every element must be a StatGroup.
	 */
	class StatsComparator implements Comparator<Object> 
	{ 
		// - if obj1 < obj2
		// 0 if obj1 == obj2
		// + if obj1 > obj2
		@Override
		public int compare(Object obj1, Object obj2) 
		{ 
			int retval = 0;
			
			StatGroup stat1 = (StatGroup) obj1;
			StatGroup stat2 = (StatGroup) obj2;
			
			if (stat1.key < stat2.key)
			{
				retval = -1;
			}
			else if (stat1.key > stat2.key)
			{
				retval = 1;
			}
			else 
			{
				String strtot1 = "";
				String strtot2 = "";
				
				// The compared column is index 5 for key 1, index 3 for key 3 and index 0
				// otherwise, so each group needs at least that many stats.
				if (stat1.key == 1)
				{
					strtot1 = stat1.stats.get(5).value;
					strtot2 = stat2.stats.get(5).value;
				}
				else if (stat1.key == 2)
				{
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 3)
				{
					strtot1 = stat1.stats.get(3).value;
					strtot2 = stat2.stats.get(3).value;
				}
				else if (stat1.key == 4)
				{
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 5)
				{
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 6)
				{
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 7)
				{
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 8)
				{
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 9)
				{
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				
				try
				{
					//if both values are numeric, compare numerically (descending)
					double tot1 = Double.parseDouble(strtot1);
					double tot2 = Double.parseDouble(strtot2);
					
					// Descending order: comparing "12" with "7" gives tot1 > tot2, so -1, and the
					// 12 row sorts first.
					if (tot1 < tot2)
					{
						retval = 1;
					}
					else if (tot1 > tot2)
					{
						retval = -1;
					}
					else
					{
						// On a numeric tie, key 1 falls back to reversed string order and key 4 to
						// seconds; numbers without a colon give 0 seconds each, so retval stays 0,
						// and other keys sort by getAlphaSort ascending.
						if (stat1.key == 1)
						{
							// sort by strings, descending
							retval = -strtot1.compareTo(strtot2);
						}
						else if (stat1.key == 4)
						{
							//sort by time in seconds, descending
							int sec1 = timeToSeconds(strtot1);
							int sec2 = timeToSeconds(strtot2);
							
							if (sec1 < sec2)
							{
								retval = 1;
							}
							else if (sec1 > sec2)
							{
								retval = -1;
							}
						}						
						else
						{
							retval = stat1.getAlphaSort().compareTo(stat2.getAlphaSort());
						}
					}
				}
				catch (Exception e)
				{
					// Reached when either value is not a plain number, such as a time like
					// "12:30"; the same per-key tie-break rules then decide the whole order.
					if (stat1.key == 1)
					{
						retval = -1 * strtot1.compareTo(strtot2);
					}
					else if (stat1.key == 4)
					{
						//sort by time in seconds, descending
						int sec1 = timeToSeconds(strtot1);
						// For key 4, "12:30" is 750 seconds and "9:05" is 545, so the 12:30 row
						// sorts first.
						int sec2 = timeToSeconds(strtot2);
						
						if (sec1 < sec2)
						{
							retval = 1;
						}
						else if (sec1 > sec2)
						{
							retval = -1;
						}
						else
						{
							retval = 0;
						}
					}					
					else
					{
						retval = stat1.getAlphaSort().compareTo(stat2.getAlphaSort());
					}
				}
			}
			
			return retval;
		} 
		
		/**
		 * Converts "m:ss" to m*60+ss, e.g. "3:07" gives 187; null or a string without a colon
		 * gives 0, and parts after the second are ignored.
		 */
		private int timeToSeconds(String value)
		{
			int seconds = 0;
			if (value != null && value.contains(":"))
			{
				String[] time = value.split(":");
				seconds = Integer.parseInt(time[0]) * 60;
				seconds += Integer.parseInt(time[1]); 
			}
			return seconds;
		}
	} 
}
