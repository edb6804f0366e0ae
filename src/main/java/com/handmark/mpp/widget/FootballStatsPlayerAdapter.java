/*
 * Turns one cached football team story into rows of player stats, split into offense, defense and
 * special-teams buckets, and shows one bucket at a time under a selector row. updateAvailableItems
 * files each player's stat groups into a bucket by their numeric key, sorts each bucket, and puts
 * a title row and a column-header row before each run of groups that share a key. getView draws a
 * stat group with a row layout chosen by its key and fills up to five stat columns. It draws each
 * column-header row with its own header layout, and passes every other row to SportsAdapter.
 * mBuckets and mDatePosition persist between updates, so on a refresh the selected bucket survives
 * when its index is still valid.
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
import com.handmark.mpp.data.sports.football.FootballContentParser;
import com.handmark.mpp.data.sports.football.FootballPlayer;
import com.handmark.mpp.data.sports.football.FootballTeam;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows a player stats table. The stat group key picks the bucket, the header row, the row layout
 * and the sort field, so a new key must be added to every one of those switches.
 */
public class FootballStatsPlayerAdapter extends SportsAdapter {
	
	/**
	 * Ids of the column-header rows. Only this class uses them, comparing them with equals in
	 * getView, so each one just has to differ from the others and from "ActionGroupHeader".
	 */
	private static final String ACTION_PASSING_HDR		= "ActionPassingHeader";
	private static final String ACTION_RUSHING_HDR		= "ActionRushingHeader";
	private static final String ACTION_RECEIVING_HDR		= "ActionfReceivingHeader";
	private static final String ACTION_TACKLES_HDR		= "ActionTacklesHeader";
	private static final String ACTION_INTERCEPTIONS_HDR	= "ActionInterceptionsHeader";
	
	private static final String ACTION_FIELDGOALS_HDR		= "ActionFieldgoalsHeader";
	private static final String ACTION_PUNTING_HDR		= "ActionPuntingHeader";
	private static final String ACTION_PUNTRETURNS_HDR	= "ActionPuntReturnsHeader";
	private static final String ACTION_KICKOFFRETURNS_HDR 	= "ActionKickoffReturnsHeader";

	private static final String TAG = "FootballStatsPlayerAdapter";
	
	
	public FootballStatsPlayerAdapter(String bookmarkId, BaseAdapter parent, int emptyStringId) {
		super(bookmarkId, parent, emptyStringId, 0);
		// Every construction registers a new FootballContentParser under the player stats content
		// name.
		ContentParserFactory.getInstance().registerParser("sports-football-stats-player", new FootballContentParser());
	}	
	
	@Override 
	public int getItemViewType(int position) {
		// Every row reports the same view type, so a recycled convertView may come from any kind
		// of row. getView therefore checks convertView's id before reusing it.
		return 24;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Only advertising rows with a non-empty click URL can be clicked; stat rows, headers and
		// the selector cannot.
		Object item = getItem(position);
		return item instanceof AdvertisingCache.AdvertisingItem
				&& ((AdvertisingCache.AdvertisingItem)item).AdImageClickUrl.length() > 0;
	}
	
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {
		// Stays -1 unless this is a refresh, in which case the bucket shown before is restored
		// further down.
		int savePosition = -1;
		
		// On a refresh the existing ad rows are copied out of mItems before mItems is cleared
		// below, so insertAds can put them back.
		mAds.clear();
		if (bRefreshData) {
			savePosition = mDatePosition;
			
			//Save the current ads. they will be properly inserted in the new list of items
			for (Object item : mItems) {
				if (item instanceof AdvertisingCache.AdvertisingItem)
					mAds.add((AdvertisingCache.AdvertisingItem)item);
			}
		}

		//Create the offense / defense / special teams buckets
		if (null != mBuckets)
			mBuckets.clear();
		// A new bucket list is built on every call. The three adds below fix index 0 as offense, 1
		// as defense and 2 as special teams, and both the key switch and mDatePosition depend on
		// that order.
		mBuckets = new ArrayList<DateBucket>();
		
		mDatePosition 			= -1;
		mFirstContentItemIndex 	= 0;
		mContentItemCount 		= 0;
		mDateSelector			= 0;
		mItems.clear();
		
		Context context = Configuration.getApplicationContext();
		Resources res = context.getResources();
		mBuckets.add(new DateBucket(res.getString(R.string.sports_offense), "offense"));
		mBuckets.add(new DateBucket(res.getString(R.string.sports_defense), "defense"));
		mBuckets.add(new DateBucket(res.getString(R.string.sports_special_teams), "special-teams"));
		
		Diagnostics.d(TAG, "update Available items:" + mBookmarkId);
		if (null != mItemsCache) {
			ArrayList<BaseItem> baseItems = mItemsCache.getItems();
			//There should only be a single item
			BaseItem mStory = null;
			// Stats are read only when the cache holds exactly one item; with zero or several
			// items every bucket stays empty.
			if (baseItems.size() == 1) 
				mStory = baseItems.get(0);
			
			if ((null != mStory) && (mStory.getParsedContent() instanceof FootballTeam)) {
				FootballTeam team = (FootballTeam)mStory.getParsedContent();
				int playerscount = team.getPlayersCount();
				for (int i = 0; i < playerscount; i++) {
					FootballPlayer player = (FootballPlayer)team.getPlayerByPosition(i);
					if (null != player) {
						int groupcount = player.getStatGroupCount();
						for (int s = 0; s < groupcount; s++) {
							Player.StatGroup group = player.getStatGroup(s);
							// Keys that no case lists, such as 4, match no bucket and are dropped,
							// so they never reach the comparator or getView.
							switch (group.key) {
								case 1: //passing
								case 2: //rushing
								case 3: //receiving
									mBuckets.get(0).Items.add(group);
									break;
								case 5: //tackles
								case 10: //interceptions
									mBuckets.get(1).Items.add(group);
									break;
								case 6: //field goals
								case 7: //punting
								case 8: //punt returns
								case 9: //kickoff returns
									mBuckets.get(2).Items.add(group);
									break;
								default:
									break;
							}
						}
					}
				}
			}
		}
		
		for (DateBucket bucket : mBuckets) {
			int curStatGroup = -1;
			//Sort the Items
			Collections.sort(bucket.Items, new StatsComparator());
					
			//Add group headers
			for (int i = 0; i < bucket.Items.size(); i++) {
				Object oItem = bucket.Items.get(i);
				if (oItem instanceof Player.StatGroup) {
					Player.StatGroup statgroup = (Player.StatGroup)oItem;
						if (statgroup.key != curStatGroup) {
							String strHeader = "";
							String strGroupHeader = "";
							switch (statgroup.key) {
								case 1:
									strHeader = ACTION_PASSING_HDR;
									strGroupHeader = context.getString(R.string.sports_passing);
									break;
								case 2:
									strHeader = ACTION_RUSHING_HDR;
									strGroupHeader = context.getString(R.string.sports_rushing);
									break;
								case 3:
									strHeader = ACTION_RECEIVING_HDR;
									strGroupHeader = context.getString(R.string.sports_receiving);
									break;
								case 5:
									strHeader = ACTION_TACKLES_HDR;
									// The tackles title row uses the same string as the defense
									// bucket label.
									strGroupHeader = context.getString(R.string.sports_defense);
									break;
								case 6:
									strHeader = ACTION_FIELDGOALS_HDR;
									strGroupHeader = context.getString(R.string.sports_field_goals);
									break;
								case 10:
									strHeader = ACTION_INTERCEPTIONS_HDR;
									strGroupHeader = context.getString(R.string.sports_interceptions);
									break;
								case 7:
									strHeader = ACTION_PUNTING_HDR;
									strGroupHeader = context.getString(R.string.sports_punting);
									break;
								case 8:
									strHeader = ACTION_PUNTRETURNS_HDR;
									strGroupHeader = context.getString(R.string.sports_punt_returns);
									break;
								case 9:
									strHeader = ACTION_KICKOFFRETURNS_HDR;
									strGroupHeader = context.getString(R.string.sports_kickoff_returns);
									break;
							}
							// Each add(i++, ...) inserts at the current index and moves i onto the
							// stat group again. For [P1(1), P2(1), R1(2)]: the inserts at 0 and 1
							// give [title, header, P1, P2, R1] with i=2. The loop moves to P2,
							// which has the same key and is skipped, then to R1, which gets its
							// own two rows.
							if (strGroupHeader.length() > 0)
								bucket.Items.add(i++, new ListActionItem("", "ActionGroupHeader", strGroupHeader, -1));
	
							if (strHeader.length() > 0) 
								bucket.Items.add(i++, new ListActionItem("", strHeader, "", -1));
							
							// Stat groups after this one that share its key get no more headers.
							curStatGroup = statgroup.key;
						}
				}
			}
		}
	
		//Now add everything to the main items container
		if (-1 != savePosition) {
			//Restore the selector position for the current item selected
			if (savePosition < mBuckets.size())
				mDatePosition = savePosition;
		}
		// Gets here with -1 on a first load, on a non-refresh update, or when the saved index is
		// out of range, because mDatePosition was reset above. In those cases the offense bucket
		// is shown.
		if (mDatePosition == -1)
			mDatePosition = 0;
		// The selector row always comes first, followed only by the selected bucket's rows.
		mItems.add(new ListActionItem(mBookmarkId, "ActionDateSelector", "", -1));
		mItems.addAll(mBuckets.get(mDatePosition).Items);
		
		Diagnostics.d(TAG, "update Available items:" + mItems.size());
		//Replace, then add ads
		mContentItemCount = mItems.size();
		// The count set above includes the selector row, so a size of 1 means the selected bucket
		// has no stats.
		if (mItems.size() == 1)
			onEmptyBookmarkItem();

		// Ads are put back when some were kept from the earlier list or when the caller asks for
		// them.
		if ((mAds.size() > 0) || bInsertAds)
    		insertAds();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();

		View newView = null;
		Object item = getItem(position);
		// A null item is only logged. It matches neither branch below and is passed to the
		// superclass.
		if (item == null)
			Diagnostics.e(TAG, "item at position [" + position + " ] is NULL");
		if (item instanceof Player.StatGroup) {
			Player.StatGroup statgroup = (Player.StatGroup)item;
			// Every key that reaches a bucket has a layout in getStatGroupLayoutView, so a stat
			// group gets a row view here.
			newView = getStatGroupLayoutView(statgroup, convertView, parent);
	
			TextView tView = (TextView)newView.findViewById(R.id.player_name);
			tView.setText(statgroup.getPlayerName());
			
			// Fills columns stat_col2 to stat_col6 from stats 0 to 4. Stats past the fifth are not
			// shown.
			for (int i = 0; i < 5; i++) {
				String value = "";
				// Columns with no matching stat are set to empty text, so a recycled view doesn't
				// keep the values of the last player it showed.
				if (i < statgroup.stats.size())
					value = statgroup.stats.get(i).value;
				
				int viewid = 0; 
				switch (i) {
					case 0: viewid = R.id.stat_col2; break;
					case 1: viewid = R.id.stat_col3; break;
					case 2: viewid = R.id.stat_col4; break;
					case 3: viewid = R.id.stat_col5; break;
					case 4: viewid = R.id.stat_col6; break;
				}
			
				TextView statView = (TextView)newView.findViewById(viewid);
				// A layout without this column id is skipped, so layouts with fewer than five stat
				// columns still work.
				if (statView != null)
					statView.setText(value);
			}
		} else if (item instanceof ListActionItem) {
    		//Check if this is the custom stats header
    		ListActionItem aItem = (ListActionItem)item;

    		// Set only when a header is inflated, so the tinted background is applied once per
    		// view and not on every reuse.
    		boolean bNewView = false;
    		if (aItem.Id.equals(ACTION_TACKLES_HDR)) {
    			// A convertView is reused only when its id matches the layout expected for this
    			// header. Otherwise a view recycled from another kind of row would show the wrong
    			// columns.
    			if ((null != convertView) && (convertView.getId() == R.id.tackles_stats_layout))
    				newView = convertView;
    			else {
    				newView = LayoutInflater.from(context).inflate(R.layout.football_ps_def_tackles_header, null);
    				bNewView = true;
    			}
    		} else if (aItem.Id.equals(ACTION_INTERCEPTIONS_HDR)) {
    			if ((null != convertView) && (convertView.getId() == R.id.interceptions_stats_layout))
    				newView = convertView;
    			else {
    				newView = LayoutInflater.from(context).inflate(R.layout.football_ps_def_interceptions_header, null);
    				bNewView = true;
    			}
    		} else if (aItem.Id.equals(ACTION_PASSING_HDR)) {
    			if ((null != convertView) && (convertView.getId() == R.id.passing_stats_layout))
    				newView = convertView;
    			else {
    				newView = LayoutInflater.from(context).inflate(R.layout.football_ps_off_passing_header, null);
    				bNewView = true;
    			}
			} else if (aItem.Id.equals(ACTION_RECEIVING_HDR)) {
    			if ((null != convertView) && (convertView.getId() == R.id.receiving_stats_layout))
    				newView = convertView;
    			else {
    				newView = LayoutInflater.from(context).inflate(R.layout.football_ps_off_receiving_header, null);
    				bNewView = true;
    			}
			} else if (aItem.Id.equals(ACTION_RUSHING_HDR)) {
    			if ((null != convertView) && (convertView.getId() == R.id.rushing_stats_layout))
    				newView = convertView;
    			else {
    				newView = LayoutInflater.from(context).inflate(R.layout.football_ps_off_rushing_header, null);
    				bNewView = true;
    			}
    		} else if (aItem.Id.equals(ACTION_PUNTING_HDR)) {
    			if ((null != convertView) && (convertView.getId() == R.id.punting_stats_layout))
    				newView = convertView;
    			else {
    				newView = LayoutInflater.from(context).inflate(R.layout.football_ps_spec_punting_header, null);
    				bNewView = true;
    			}
    		} else if (aItem.Id.equals(ACTION_FIELDGOALS_HDR)) {
    			if ((null != convertView) && (convertView.getId() == R.id.fieldgoals_stats_layout))
    				newView = convertView;
    			else {
    				newView = LayoutInflater.from(context).inflate(R.layout.football_ps_spec_field_goals_header, null);
    				bNewView = true;
    			}
    		} else if (aItem.Id.equals(ACTION_KICKOFFRETURNS_HDR)) {
    			if ((null != convertView) && (convertView.getId() == R.id.kickoff_returns_stats_layout))
    				newView = convertView;
    			else {
    				newView = LayoutInflater.from(context).inflate(R.layout.football_ps_spec_kickoff_returns_header, null);
    				bNewView = true;
    			}
    		} else if (aItem.Id.equals(ACTION_PUNTRETURNS_HDR)) {
    			if ((null != convertView) && (convertView.getId() == R.id.punt_returns_stats_layout))
    				newView = convertView;
    			else {
    				newView = LayoutInflater.from(context).inflate(R.layout.football_ps_spec_punt_returns_header, null);
    				bNewView = true;
    			}
    		}

    		if (bNewView) {
        		ColorDrawable bkDrawable = new ColorDrawable(context.getResources().getColor(R.color.color_football_section_background));
        		// Alpha 80 out of 255 makes the section color about 31% opaque.
        		bkDrawable.setAlpha(80);
        		newView.setBackgroundDrawable(bkDrawable);
    		}
		}

		// Title rows ("ActionGroupHeader"), the selector row, ads and unmatched items come here,
		// since no branch above builds a view for them.
		if (newView == null)
			newView = super.getView(position, convertView, parent);
		
		return newView;
	}
	
	/**
	 * Maps a stat group key to its row layout and the id the reused view must have. Returns
	 * convertView when the ids match, a newly inflated layout otherwise, and null for a key with
	 * no case, where layoutid stays 0.
	 */
	View getStatGroupLayoutView(Player.StatGroup statgroup, View convertView, ViewGroup parent) {
		View newView = null;
		
		int layoutid = 0;
		int viewid = 0;
		switch (statgroup.key) {
		case 1:
			layoutid = R.layout.football_ps_off_passing_item;
			viewid = R.id.player_stats_layout_passing;
			break;
		case 2:
			layoutid = R.layout.football_ps_off_rushing_item;
			viewid = R.id.player_stats_layout_rushing;
			break;
		case 3:
			layoutid = R.layout.football_ps_off_receiving_item;
			viewid = R.id.player_stats_layout_receiving;
			break;
		case 5:
			layoutid = R.layout.football_ps_def_tackles_item;
			viewid = R.id.player_stats_layout_tackles;
			break;
		case 10:
			layoutid = R.layout.football_ps_def_interceptions_item;
			viewid = R.id.player_stats_layout_interceptions;
			break;
		case 7:
			layoutid = R.layout.football_ps_spec_punting_item;
			viewid = R.id.player_stats_layout_punting;
			break;
		case 8:
			layoutid = R.layout.football_ps_spec_punt_returns_item;
			viewid = R.id.player_stats_layout_punt_returns;
			break;
		case 9:
			layoutid = R.layout.football_ps_spec_kickoff_returns_item;
			viewid = R.id.player_stats_layout_kickoff_returns;
			break;
		case 6:
			layoutid = R.layout.football_ps_spec_field_goals_item;
			viewid = R.id.player_stats_layout_field_goals;
			break;
		}
		// For an unmapped key viewid is 0, and this test assumes no view has id 0.
		if ((null != convertView) && (convertView.getId() == viewid)) {
			newView = convertView;
		} else if (layoutid != 0)
			newView = LayoutInflater.from(parent.getContext()).inflate(layoutid, null);

		return newView;
	}
	
	/**
	 * Sorts a bucket by ascending key, then by a total with the higher value first, then by
	 * getAlphaSort. Both arguments are cast to StatGroup, which works only because header rows are
	 * added after the sort.
	 */
	class StatsComparator implements Comparator<Object> {
		@Override
		public int compare(Object obj1, Object obj2) {
		
			int i;
			Player.StatGroup stat1 = (Player.StatGroup)obj1;
			Player.StatGroup stat2 = (Player.StatGroup)obj2;

			if (stat1.key < stat2.key) {
				i = -1;
			} else if (stat1.key > stat2.key) {
				i = 1;
			} else {
				String strtot1 = "";
				String strtot2 = "";
				// The total is stat 0 for most keys and stat 1 for interceptions (10), so those
				// groups need at least two stats. Keys 1 and 6 leave both totals as the same empty
				// string, so if ParseInteger returns the same value for both, the name decides the
				// order.
				if (stat1.key == 2) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				} else if (stat1.key == 3) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				} else if (stat1.key == 5) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				} else if (stat1.key == 10) {
					strtot1 = stat1.stats.get(1).value;
					strtot2 = stat2.stats.get(1).value;
				} else if (stat1.key == 7) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				} else if (stat1.key == 8) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				} else if (stat1.key == 9) {
					strtot1 = stat1.stats.get(0).value;
					strtot2 = stat2.stats.get(0).value;
				} 

				//Higher totals first, then by name
				int tot1 = Utils.ParseInteger(strtot1);
				int tot2 = Utils.ParseInteger(strtot2);
				// Reversed so that higher totals sort first. With rushing totals "12" and "8",
				// tot1 > tot2 returns -1 and the 12 row comes first.
				if (tot1 < tot2) {
					i = 1;
				} else if (tot1 > tot2) {
					i = -1;
				} else {
					// When totals are equal the order falls back to the alpha sort string.
					i = stat1.getAlphaSort().compareTo(stat2.getAlphaSort());
				}
			}

			return i;
		}
	}
}
