/*
 * Turns one parsed basketball team item into player stat rows split across three tabs (scoring,
 * defense, and assists to fouls), then draws those rows. updateAvailableItems pulls each player's
 * stat groups into buckets by key, sorts each bucket, and inserts a group title row and a column
 * header row before each new key. It then rebuilds mItems as a selector row plus the selected
 * bucket's rows. getView draws stat groups and header rows from layouts chosen by key, and passes
 * every other item to SportsAdapter. The buckets, the selected tab index, the items list and the
 * ads list are inherited fields that this class rebuilds on each update.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.res.Resources;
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
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.basketball.BasketballContentParser;
import com.handmark.mpp.data.sports.basketball.BasketballPlayer;
import com.handmark.mpp.data.sports.basketball.BasketballTeam;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BasketballStatsPlayerAdapter extends com.handmark.mpp.widget.SportsAdapter {

	private static final String TAG = "BasketballStatsPlayerAdapter";
	private static final String ACTION_GAMES_HDR = "ActionGamesHeader";
	private static final String ACTION_FIELD_GOALS_HDR = "ActionFieldGoalsHeader";
	private static final String ACTION_FREE_THROWS_HDR = "ActionFreeThrowsHeader";
	private static final String ACTION_THREE_POINT_FIELD_GOALS_HDR = "ActionThreePointFieldGoalsHeader";
	private static final String ACTION_REBOUNDS_HDR = "ActionReboundsHeader";
	private static final String ACTION_STEALS_BLOCKS_HDR = "ActionStealsBlocksHeader";
	private static final String ACTION_ASSISTS_TURNOVERS_HDR = "ActionAssistsTurnoversHeader";
	private static final String ACTION_PERSONAL_FOULS_HDR = "ActionPersonalFoulsHeader";
	private static final String ACTION_FLAGRANT_FOULS_HDR = "ActionFlagrantFoulsHeader";
	
	/**
	 * Registers a BasketballContentParser under this content key, so stats loaded for the bookmark
	 * reach updateAvailableItems as a parsed BasketballTeam.
	 */
	public BasketballStatsPlayerAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId)
	{
		super(bookmarkId, parent, noItemsStringId, 0);
		
		ContentParserFactory.getInstance().registerParser("sports-basketball-stats-player", new BasketballContentParser());
		
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every position reports the same view type, so the list may hand any row's view to any
		// other row. That is why getView and getStatGroupLayoutView check the recycled view's id
		// before reusing it.
		return 24;
	}
	
    @Override
    public boolean isEnabled(int position) 
    {
    	// Only an ad row with a non-empty click URL is clickable. Stat rows, headers and the
    	// selector row are always disabled.
    	boolean bEnabled = false;
    	Object item = getItem(position);
		if(item instanceof AdvertisingCache.AdvertisingItem)
		{
			AdvertisingCache.AdvertisingItem aItem = (AdvertisingCache.AdvertisingItem)item;
			if(aItem.AdImageClickUrl.length() > 0)
				bEnabled = true;
		}
    	return bEnabled;
    }
	
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds)
	{

		// The selected tab is saved only on a refresh, so the user stays on the same tab after the
		// rebuild. On any other call it resets to the first tab.
		int saveDatePosition = -1;
		mAds.clear();
		if (bRefreshData)
		{
			saveDatePosition = mDatePosition;
			// Ads are collected from the old item list before it is cleared, so insertAds can put
			// them back into the rebuilt list.
			for (Object item : mItems)
			{
				if(item instanceof AdvertisingCache.AdvertisingItem)
				{
					mAds.add((AdvertisingCache.AdvertisingItem)item);
				}
			}
		}

		if (null != mBuckets) {
			mBuckets.clear();
		}

		mBuckets = new ArrayList<com.handmark.mpp.widget.SportsAdapter.DateBucket>();
		mDatePosition = -1;
		mFirstContentItemIndex = 0;
		mContentItemCount = 0;
		mDateSelector = 0;
		mItems.clear();
		
		Context context = Configuration.getApplicationContext();
		Resources resources = context.getResources();

		// The order of these three buckets matters: the key switch below adds to them by index 0,
		// 1 and 2, and mDatePosition indexes them the same way.
		mBuckets.add(new DateBucket(resources.getString((R.string.tabScoring)), "scoring"));
		mBuckets.add(new DateBucket(resources.getString((R.string.sports_defense)), "defense"));
		mBuckets.add(new DateBucket(resources.getString((R.string.tabAstToF)), "ast_to_f"));

		Diagnostics.d(TAG, "update Available items:" + mBookmarkId);
		if (mItemsCache != null) 
		{
			
			BaseItem mStory = null;
			ArrayList<BaseItem> items = mItemsCache.getItems();
			// Stats are read only when the cache holds exactly one item. With zero items or
			// several, every bucket stays empty and the list shows only the selector row.
			if(items.size() == 1)
			{
				mStory = items.get(0);
			}
			
			if(mStory != null && mStory.getParsedContent() instanceof BasketballTeam)
			{
				
				// The parsed content is a team object even in the player stats
				BasketballTeam team = (BasketballTeam)mStory.getParsedContent();
					
					int count = team.getPlayersCount();
					for(int i = 0; i < count; i++) 
					{
						// A null player at a position is skipped, and the loop goes on with the
						// rest of the roster.
						BasketballPlayer player = (BasketballPlayer)team.getPlayerByPosition(i);
						if(player == null) 
						{
							continue;
						}

						int groupcount = player.getStatGroupCount();

						for(int s = 0; s < groupcount; s++) 
						{
							Player.StatGroup group = player.getStatGroup(s);
							// Keys 1 to 4 go to the scoring tab, 5 and 6 to defense, and 7 to 9 to
							// the third tab. Any other key is dropped and never shown.
							switch(group.key) 
							{
								case 1:
								case 2:
								case 3:
								case 4:
									mBuckets.get(0).Items.add(group);
									break;

								case 5:
								case 6:
									mBuckets.get(1).Items.add(group);
									break;

								case 7:
								case 8:
								case 9:
									mBuckets.get(2).Items.add(group);
									break;

								default:
									// don't add any unknown stats to list
									break;
							}
						}
						
					}
			}	
				
		}
		
		String strHeader;
		String strGroupHeader;
		int curStatGroup;
		for(DateBucket bucket : mBuckets)
		{

			curStatGroup = -1;
			// The sort must run before any header rows are inserted, because the comparator casts
			// every element to StatGroup. After sorting, all groups with the same key sit next to
			// each other, so each key gets its headers only once.
			Collections.sort(bucket.Items, new StatsComparator());

			// The size is read again on each pass because inserting header rows grows the list
			// during the loop.
			for(int i = 0; i < bucket.Items.size(); ++i)
			{
				Object item = bucket.Items.get(i);
				if(item instanceof Player.StatGroup)
				{
					Player.StatGroup statgroup = (Player.StatGroup)item;
					// Worked example: the bucket holds [A5, B5, C6]. At i=0, A5 is a new key, so a
					// title row and a header row go in at 0 and 1, leaving A5 at index 2 and i at
					// 2. B5 at index 3 shares key 5, so it gets no headers. C6 at index 4 gets two
					// rows, and the final list is [T, H, A5, B5, T, H, C6].
					if(statgroup.key != curStatGroup)
					{
						strHeader = "";
						strGroupHeader = "";
						
						switch(statgroup.key)
						{
							case 1:
								strHeader = ACTION_GAMES_HDR;
								strGroupHeader = context.getString(R.string.headerGames);
								break;
								
							case 2:
								strHeader = ACTION_FIELD_GOALS_HDR;
								strGroupHeader = context.getString(R.string.headerFieldGoals);
								break;
								
							case 3:
								strHeader = ACTION_FREE_THROWS_HDR;
								strGroupHeader = context.getString(R.string.headerFreeThrows);
								break;
								
							case 4:
								strHeader = ACTION_THREE_POINT_FIELD_GOALS_HDR;
								strGroupHeader = context.getString(R.string.headerThreePointFieldGoals);
								break;
								
							case 5:
								strHeader = ACTION_REBOUNDS_HDR;
								strGroupHeader = context.getString(R.string.headerRebounds);
								break;
								
							case 6:
								strHeader = ACTION_STEALS_BLOCKS_HDR;
								strGroupHeader = context.getString(R.string.headerStealsBlocks);
								break;
								
							case 7:
								strHeader = ACTION_ASSISTS_TURNOVERS_HDR;
								strGroupHeader = context.getString(R.string.headerAssistsTurnovers);
								break;
								
							case 8:
								strHeader = ACTION_PERSONAL_FOULS_HDR;
								strGroupHeader = context.getString(R.string.headerPersonalFouls);
								break;
								
							case 9:
								strHeader = ACTION_FLAGRANT_FOULS_HDR;
								strGroupHeader = context.getString(R.string.headerFlagrantFouls);
								break;
								
							default:
								break;
						}
						
						if(strGroupHeader.length() > 0)
							bucket.Items.add(i++, new ListActionItem("", "ActionGroupHeader", strGroupHeader, -1));
						if(strHeader.length() > 0)
							bucket.Items.add(i++, new ListActionItem("", strHeader, "",  -1));
						
						curStatGroup = statgroup.key;
						
					}
				}
			}
		}
		
		// The saved tab is restored only if it is still a valid bucket index. Otherwise the check
		// below falls back to the first tab.
		if (saveDatePosition != -1 && saveDatePosition < mBuckets.size()) 
		{
			mDatePosition = saveDatePosition;
		}
		if (mDatePosition == -1) 
		{
			mDatePosition = 0;
		}
		
		// The selector row always comes first, so a list of size one means the selected tab has no
		// stats, and onEmptyBookmarkItem is called.
		mItems.add(new ListActionItem(mBookmarkId, "ActionDateSelector", "", -1));
		mItems.addAll(mBuckets.get(mDatePosition).Items);
		
		Diagnostics.d(TAG, "update Available items:" + mItems.size());
		
		// This count includes the selector row and any title and header rows, and it is taken
		// before ads are inserted.
		mContentItemCount = mItems.size();
		if(mItems.size() == 1)
			onEmptyBookmarkItem();

		// Ads are inserted if any were collected from the old list or if the caller asks for them,
		// even when the list is empty.
		if (mAds.size() > 0 || bInsertAds)
		{
			insertAds();
		}
	}

	/**
	 * Sorts by key ascending, then by a numeric total descending, then by getAlphaSort ascending.
	 * It accepts only StatGroup elements. Each group must hold at least one stat, or two for key
	 * 4, or the get call throws.
	 */
	class StatsComparator implements Comparator<Object>
	{
	    public int compare(Object obj1, Object obj2)
	    {
			int i = 0;
			Player.StatGroup stat1 = (Player.StatGroup)obj1;
			Player.StatGroup stat2 = (Player.StatGroup)obj2;
			if(stat1.key < stat2.key) 
				i = -1;
			else if(stat1.key > stat2.key) 
				i = 1;
			else {
				// Primary sort, highest total first
				String strtot1 = "";
				String strtot2 = "";
				if (stat1.key == 1) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value; 
				}
				else if (stat1.key == 2) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 3) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 4) {
					// Key 4 ranks on its second stat value instead of the first.
					strtot1 = stat1.stats.get(1).value;
					strtot2 = stat2.stats.get(1).value;
				}
				else if (stat1.key == 5) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 6) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 7) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 8) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				else if (stat1.key == 9) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				}
				
				// Worked example: two key-2 groups whose first values are "12" and "9". Since 12 >
				// 9, compare returns -1 and the "12" player comes first. Equal totals fall through
				// to the alphabetical tie-break.
				double tot1 = Utils.ParseDouble(strtot1);
				double tot2 = Utils.ParseDouble(strtot2);
				if(tot1 < tot2)
					i = 1;
				else if(tot1 > tot2)
					i = -1;
				else 
					i = stat1.getAlphaSort().compareTo(stat2.getAlphaSort());
			}

			return i;
	    }
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
		View newView = null;
		Context context = parent.getContext();

		Object item = getItem(position);
        // A null item is only logged. It matches neither branch below, so super.getView handles
        // it.
        if(item == null)
        	Diagnostics.e(TAG, "item at position [" + position + " ] is NULL");
        
        if(item instanceof Player.StatGroup)
        {
        	Player.StatGroup statgroup = (Player.StatGroup)item;

        	newView = this.getStatGroupLayoutView(statgroup, convertView, parent);
        	
        	TextView tView = (TextView)newView.findViewById(R.id.player_name);
        	tView.setText(statgroup.getPlayerName());
        	
        	// Fills columns stat_col2 to stat_col6 from stats 0 to 4. If a group has fewer stats,
        	// the remaining columns are blanked, and stats past the fifth are not shown. A column
        	// id missing from the layout is skipped.
        	for(int i = 0; i < 5; ++i) {
        		String value = "";
        		if(i < statgroup.stats.size())
        			value = statgroup.stats.get(i).value;
        		
        		int statViewId = 0;
        		switch(i) {
        			case 0:
        				statViewId = R.id.stat_col2;
        				break;
        				
        			case 1:
        				statViewId = R.id.stat_col3;
        				break;
        				
        			case 2:
        				statViewId = R.id.stat_col4;
        				break;
        				
        			case 3:
        				statViewId = R.id.stat_col5;
        				break;
        				
        			case 4:
        				statViewId = R.id.stat_col6;
        				break;
        		}
        		
        		TextView statView = (TextView)newView.findViewById(statViewId);
        		if(statView != null) {
        			statView.setText(value);
        		}
        	}
        
        }
        else if(item instanceof ListActionItem)
        {
        	ListActionItem aItem = (ListActionItem)item;
        	boolean bNewView = false;
			// Each column-header id has its own layout. The recycled view is reused only if its id
			// matches that layout's root, and otherwise a new one is inflated. Title rows and the
			// selector row match no branch, so newView stays null and SportsAdapter draws them.
			if(aItem.Id.equals(ACTION_GAMES_HDR))
			{
			    if (convertView != null && convertView.getId() == R.id.games_stats_layout) {
			        newView = convertView;
			    }
			    else {
			        LayoutInflater linf = LayoutInflater.from(context);
			        newView = linf.inflate(R.layout.basketball_ps_games_header, null);
			        bNewView = true;
			    }
			}
			else if(aItem.Id.equals(ACTION_FIELD_GOALS_HDR))
			{
			    if (convertView != null && convertView.getId() == R.id.field_goals_stats_layout) {
			        newView = convertView;
			    }
			    else {
			        LayoutInflater linf = LayoutInflater.from(context);
			        newView = linf.inflate(R.layout.basketball_ps_field_goals_header, null);
			        bNewView = true;
			    }
			}
			else if(aItem.Id.equals(ACTION_FREE_THROWS_HDR))
			{
			    if (convertView != null && convertView.getId() == R.id.free_throws_stats_layout) {
			        newView = convertView;
			    }
			    else {
			        LayoutInflater linf = LayoutInflater.from(context);
			        newView = linf.inflate(R.layout.basketball_ps_free_throws_header, null);
			        bNewView = true;
			    }
			}
			else if(aItem.Id.equals(ACTION_THREE_POINT_FIELD_GOALS_HDR))
			{
			    if (convertView != null && convertView.getId() == R.id.three_point_field_goals_stats_layout) {
			        newView = convertView;
			    }
			    else {
			        LayoutInflater linf = LayoutInflater.from(context);
			        newView = linf.inflate(R.layout.basketball_ps_three_point_field_goals_header, null);
			        bNewView = true;
			    }
			}
			else if(aItem.Id.equals(ACTION_REBOUNDS_HDR))
			{
			    if (convertView != null && convertView.getId() == R.id.rebounds_stats_layout) {
			        newView = convertView;
			    }
			    else {
			        LayoutInflater linf = LayoutInflater.from(context);
			        newView = linf.inflate(R.layout.basketball_ps_rebounds_header, null);
			        bNewView = true;
			    }
			}
			else if(aItem.Id.equals(ACTION_STEALS_BLOCKS_HDR))
			{
			    if (convertView != null && convertView.getId() == R.id.steals_blocks_stats_layout) {
			        newView = convertView;
			    }
			    else {
			        LayoutInflater linf = LayoutInflater.from(context);
			        newView = linf.inflate(R.layout.basketball_ps_steals_blocks_header, null);
			        bNewView = true;
			    }
			}
			else if(aItem.Id.equals(ACTION_ASSISTS_TURNOVERS_HDR))
			{
			    if (convertView != null && convertView.getId() == R.id.assists_turnovers_stats_layout) {
			        newView = convertView;
			    }
			    else {
			        LayoutInflater linf = LayoutInflater.from(context);
			        newView = linf.inflate(R.layout.basketball_ps_assists_turnovers_header, null);
			        bNewView = true;
			    }
			}
			else if(aItem.Id.equals(ACTION_PERSONAL_FOULS_HDR))
			{
			    if (convertView != null && convertView.getId() == R.id.personal_fouls_stats_layout) {
			        newView = convertView;
			    }
			    else {
			        LayoutInflater linf = LayoutInflater.from(context);
			        newView = linf.inflate(R.layout.basketball_ps_personal_fouls_header, null);
			        bNewView = true;
			    }
			}
			else if(aItem.Id.equals(ACTION_FLAGRANT_FOULS_HDR))
			{
			    if (convertView != null && convertView.getId() == R.id.flagrant_fouls_stats_layout) {
			        newView = convertView;
			    }
			    else {
			        LayoutInflater linf = LayoutInflater.from(context);
			        newView = linf.inflate(R.layout.basketball_ps_flagrant_fouls_header, null);
			        bNewView = true;
			    }
			}
			
			// The tinted background is set only on a freshly inflated header. A reused view
			// already has it. An alpha of 80 out of 255 keeps the section color faint.
			if(bNewView)
			{
				ColorDrawable bkDrawable = new ColorDrawable(context.getResources().getColor(R.color.color_sport_section_background));
				bkDrawable.setAlpha(80);
				newView.setBackgroundDrawable(bkDrawable);
			}
        }
        
        if(newView == null)
        	newView = super.getView(position, convertView, parent);

        return newView;
    }
	
    /**
     * Picks the row layout and its root id from the group key, then reuses convertView only if its
     * id matches that root. For a key outside 1 to 9, layoutid stays 0, nothing is inflated, and
     * the method can return null.
     */
    View getStatGroupLayoutView(Player.StatGroup statgroup, View convertView, ViewGroup parent) 
    {
    	
    	View newView = null;
    	int layoutid = 0;
    	int viewid = 0;
		switch(statgroup.key) 
		{
			case 1:
				layoutid = R.layout.basketball_ps_games_item;
				viewid = R.id.player_stats_layout_games;
				break;
				
			case 2:
				layoutid = R.layout.basketball_ps_field_goals_item;
				viewid = R.id.player_stats_layout_field_goals;
				break;
				
			case 3:
				layoutid = R.layout.basketball_ps_free_throws_item;
				viewid = R.id.player_stats_layout_free_throws;
				break;
				
			case 4:
				layoutid = R.layout.basketball_ps_three_point_field_goals_item;
				viewid = R.id.player_stats_layout_three_point_field_goals;
				break;
				
			case 5:
				layoutid = R.layout.basketball_ps_rebounds_item;
				viewid = R.id.player_stats_layout_rebounds;
				break;
				
			case 6:
				layoutid = R.layout.basketball_ps_steals_blocks_item;
				viewid = R.id.player_stats_layout_steals_blocks;
				break;
				
			case 7:
				layoutid = R.layout.basketball_ps_assists_turnovers_item;
				viewid = R.id.player_stats_layout_assists_turnovers;
				break;
				
			case 8:
				layoutid = R.layout.basketball_ps_personal_fouls_item;
				viewid = R.id.player_stats_layout_personal_fouls;
				break;
				
			case 9:
				layoutid = R.layout.basketball_ps_flagrant_fouls_item;
				viewid = R.id.player_stats_layout_flagrant_fouls;
				break;
				
		}
		
        if (convertView != null && convertView.getId() == viewid) {
            newView = convertView;
        }
        else {
        	if(layoutid != 0) {
	            LayoutInflater linf = LayoutInflater.from(parent.getContext());
	            newView = linf.inflate(layoutid, null);
        	}
        }
        
        return newView;
    }	
	
}
