/*
 * Builds the rows for a baseball player statistics list with hitting, pitching and fielding tabs,
 * using a single team parsed from the bookmark's cached content. updateAvailableItems rebuilds
 * three tab buckets. It fills each bucket with header rows and per-player stat groups through
 * addSection, then copies the selected tab's bucket into mItems after a tab selector row and
 * reinserts ads. getView turns each row into a view: stat groups get a layout chosen from their
 * numeric key by getStatGroupLayoutView, known header rows get a matching header layout, and any
 * other row is left to SportsAdapter. StatsComparator orders the players inside each section. The
 * keys passed to addSection, the cases in getStatGroupLayoutView and the header constants matched
 * in getView must stay in step.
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
import com.handmark.mpp.data.sports.SportsStat;
import com.handmark.mpp.data.sports.baseball.BaseballContentParser;
import com.handmark.mpp.data.sports.baseball.BaseballPlayer;
import com.handmark.mpp.data.sports.baseball.BaseballTeam;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BaseballStatsPlayerAdapter extends SportsAdapter {

	/**
	 * Tag used for every Diagnostics log call in this class and its comparator.
	 */
	private static final String TAG = "BaseballStatsPlayerAdapter";

	/**
	 * Header row ids for the hitting totals sections. addSection stores them on header items, and
	 * getView compares each row's Id with them to pick a header layout, so every constant must be
	 * distinct.
	 */
	private static final String ACTION_HITTING_TOTALS_1_HDR = "ActionHittingTotalsOneHeader";
	private static final String ACTION_HITTING_TOTALS_2_HDR = "ActionHittingTotalsTwoHeader";
	private static final String ACTION_HITTING_TOTALS_3_HDR = "ActionHittingTotalsThreeHeader";
	private static final String ACTION_HITTING_TOTALS_4_HDR = "ActionHittingTotalsFourHeader";
	private static final String ACTION_HITTING_TOTALS_5_HDR = "ActionHittingTotalsFiveHeader";

	/**
	 * Header ids for the hitting expanded sections, matched in getView the same way.
	 */
	private static final String ACTION_HITTING_EXPANDED_1_HDR = "ActionHittingExpandedOneHeader";
	private static final String ACTION_HITTING_EXPANDED_2_HDR = "ActionHittingExpandedTwoHeader";
	private static final String ACTION_HITTING_EXPANDED_3_HDR = "ActionHittingExpandedThreeHeader";
	private static final String ACTION_HITTING_EXPANDED_4_HDR = "ActionHittingExpandedFourHeader";

	/**
	 * Header ids for the pitching totals sections.
	 */
	private static final String ACTION_PITCHING_TOTALS_1_HDR = "ActionPitchingTotalsOneHeader";
	private static final String ACTION_PITCHING_TOTALS_2_HDR = "ActionPitchingTotalsTwoHeader";
	private static final String ACTION_PITCHING_TOTALS_3_HDR = "ActionPitchingTotalsThreeHeader";
	private static final String ACTION_PITCHING_TOTALS_4_HDR = "ActionPitchingTotalsFourHeader";

	/**
	 * Header id for the single pitching pitches section.
	 */
	private static final String ACTION_PITCHING_PITCHES_1_HDR = "ActionPitchingPitchesOneHeader";

	/**
	 * Header ids for the pitching expanded sections.
	 */
	private static final String ACTION_PITCHING_EXPANDED_1_HDR = "ActionPitchingExpandedOneHeader";
	private static final String ACTION_PITCHING_EXPANDED_2_HDR = "ActionPitchingExpandedTwoHeader";
	private static final String ACTION_PITCHING_EXPANDED_3_HDR = "ActionPitchingExpandedThreeHeader";
	private static final String ACTION_PITCHING_EXPANDED_4_HDR = "ActionPitchingExpandedFourHeader";

	/**
	 * Header ids for the fielding totals sections.
	 */
	private static final String ACTION_FIELDING_TOTALS_1_HDR = "ActionFieldingTotalsOneHeader";
	private static final String ACTION_FIELDING_TOTALS_2_HDR = "ActionFieldingTotalsTwoHeader";
	private static final String ACTION_FIELDING_TOTALS_3_HDR = "ActionFieldingTotalsThreeHeader";

	/**
	 * Header ids for the two fielding sections that are built with the player position filter
	 * turned on.
	 */
	private static final String ACTION_FIELDING_CATCHERS_AND_PITCHERS_1_HDR = "ActionFieldingCatchersAndPitchersOneHeader";
	private static final String ACTION_FIELDING_CATCHERS_AND_PITCHERS_2_HDR = "ActionFieldingCatchersAndPitchersTwoHeader";

	/**
	 * Returns the stat's value text, or "-" when the stat object itself is null. Both the cell
	 * filling in getView and the sort values in StatsComparator go through here, so a missing stat
	 * both shows and sorts as "-".
	 */
	private String getStringOrDash(SportsStat stat) {
		String value = "-";
		if (stat != null)
			value = stat.value;
		return value;
	}

	/**
	 * Registers a BaseballContentParser with the shared ContentParserFactory under the player
	 * stats content key on every construction, before any update reads getParsedContent from the
	 * cache.
	 */
	public BaseballStatsPlayerAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId, 0);
		ContentParserFactory.getInstance().registerParser("sports-baseball-stats-player", new BaseballContentParser());
	}

	/**
	 * Every row reports the same view type, 24, so the list may hand a recycled row from any
	 * section to any position. For that reason getView and getStatGroupLayoutView check
	 * convertView's root id before reusing it and inflate a fresh layout otherwise.
	 */
	public int getItemViewType(int position) {
		return 24;
	}

	/**
	 * Only ad rows with a non-empty click URL can be tapped; stat rows, headers and the tab
	 * selector are all disabled. Example: an ad item whose AdImageClickUrl is "" returns false.
	 */
	public boolean isEnabled(int position) {
		Object item = getItem(position);
		return item instanceof AdvertisingCache.AdvertisingItem && ((AdvertisingCache.AdvertisingItem) item).AdImageClickUrl.length() > 0;
	}

	/**
	 * Rebuilds every row from scratch. With bRefreshData true, the current tab index and the ad
	 * rows already in mItems are saved first, so the refreshed list stays on the same tab. With
	 * false, the tab returns to the first one.
	 */
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {

		int saveDatePosition = -1;
		mAds.clear();

		if (bRefreshData) {
			// data is refreshed keep selection
			saveDatePosition = mDatePosition;

			// The ads must be collected here, before mItems.clear below empties the list they live
			// in.
			for (Object item : mItems) {
				if (item instanceof AdvertisingCache.AdvertisingItem) {
					mAds.add((AdvertisingCache.AdvertisingItem) item);
				}
			}
		}

		if (mBuckets != null) {
			mBuckets.clear();
		}

		mBuckets = new ArrayList<SportsAdapter.DateBucket>();

		// Paging and selection state is reset now; mDatePosition is restored only after the
		// buckets exist, because its range check needs mBuckets.size().
		mDatePosition = -1;
		mFirstContentItemIndex = 0;
		mContentItemCount = 0;
		mDateSelector = 0;
		mItems.clear();

		Context context = Configuration.getApplicationContext();
		Resources resources = context.getResources();
		// The bucket order fixes the tab indexes: 0 is hitting, 1 is pitching and 2 is fielding.
		// The bucket argument of every addSection call below relies on this order.
		mBuckets.add(new DateBucket(resources.getString(R.string.tabHitting), "hitting"));
		mBuckets.add(new DateBucket(resources.getString(R.string.tabPitching), "pitching"));
		mBuckets.add(new DateBucket(resources.getString(R.string.tabFielding), "fielding"));

		Diagnostics.d(TAG, "update Available items:" + mBookmarkId);
		if (mItemsCache != null) {
			ArrayList<BaseItem> items = mItemsCache.getItems();
			BaseItem mStory = null;
			// Sections are built only when the cache holds exactly one item and its parsed content
			// is a BaseballTeam. Zero items, several items or other content leave all three
			// buckets empty, so the list ends up with only the selector row.
			if (items.size() == 1) {
				mStory = (BaseItem) items.get(0);
			}
			if (mStory != null && mStory.getParsedContent() instanceof BaseballTeam) {
				BaseballTeam team = (BaseballTeam) mStory.getParsedContent();
				// Each tab is a run of group header rows, each followed by numbered sections. The
				// number is the stat group key passed to getStatGroupInternal and must have a case
				// in getStatGroupLayoutView. Hitting uses 3 to 7 and 9 to 12, pitching uses 15 to
				// 18, 20 and 22 to 25, and fielding uses 28 to 30 and 32 to 33.
				mBuckets.get(0).Items.add(new ListActionItem("", "ActionGroupHeader", context.getString(R.string.totals), -1));
				addSection(ACTION_HITTING_TOTALS_1_HDR, 3, 0, team);
				addSection(ACTION_HITTING_TOTALS_2_HDR, 4, 0, team);
				addSection(ACTION_HITTING_TOTALS_3_HDR, 5, 0, team);
				addSection(ACTION_HITTING_TOTALS_4_HDR, 6, 0, team);
				addSection(ACTION_HITTING_TOTALS_5_HDR, 7, 0, team);
				mBuckets.get(0).Items.add(new ListActionItem("", "ActionGroupHeader", context.getString(R.string.expanded), -1));
				addSection(ACTION_HITTING_EXPANDED_1_HDR, 9, 0, team);
				addSection(ACTION_HITTING_EXPANDED_2_HDR, 10, 0, team);
				addSection(ACTION_HITTING_EXPANDED_3_HDR, 11, 0, team);
				addSection(ACTION_HITTING_EXPANDED_4_HDR, 12, 0, team);
				mBuckets.get(1).Items.add(new ListActionItem("", "ActionGroupHeader", context.getString(R.string.totals), -1));
				addSection(ACTION_PITCHING_TOTALS_1_HDR, 15, 1, team);
				addSection(ACTION_PITCHING_TOTALS_2_HDR, 16, 1, team);
				addSection(ACTION_PITCHING_TOTALS_3_HDR, 17, 1, team);
				addSection(ACTION_PITCHING_TOTALS_4_HDR, 18, 1, team);
				mBuckets.get(1).Items.add(new ListActionItem("", "ActionGroupHeader", context.getString(R.string.pitches), -1));
				addSection(ACTION_PITCHING_PITCHES_1_HDR, 20, 1, team);
				mBuckets.get(1).Items.add(new ListActionItem("", "ActionGroupHeader", context.getString(R.string.expanded), -1));
				addSection(ACTION_PITCHING_EXPANDED_1_HDR, 22, 1, team);
				addSection(ACTION_PITCHING_EXPANDED_2_HDR, 23, 1, team);
				addSection(ACTION_PITCHING_EXPANDED_3_HDR, 24, 1, team);
				addSection(ACTION_PITCHING_EXPANDED_4_HDR, 25, 1, team);
				mBuckets.get(2).Items.add(new ListActionItem("", "ActionGroupHeader", context.getString(R.string.totals), -1));
				addSection(ACTION_FIELDING_TOTALS_1_HDR, 28, 2, team);
				addSection(ACTION_FIELDING_TOTALS_2_HDR, 29, 2, team);
				addSection(ACTION_FIELDING_TOTALS_3_HDR, 30, 2, team);
				mBuckets.get(2).Items.add(new ListActionItem("", "ActionGroupHeader", context.getString(R.string.catchersAndPitchers), -1));
				// Only these two fielding sections pass true, which enables the position check in
				// addSection.
				addSection(ACTION_FIELDING_CATCHERS_AND_PITCHERS_1_HDR, 32, 2, team, true);
				addSection(ACTION_FIELDING_CATCHERS_AND_PITCHERS_2_HDR, 33, 2, team, true);
			}
		}

		// A saved tab is reused only while it is a valid bucket index; otherwise the first tab is
		// shown. Example: a saved 2 with three buckets is kept, while no saved value (-1) falls
		// through to 0.
		if (saveDatePosition != -1 && saveDatePosition < mBuckets.size()) {
			mDatePosition = saveDatePosition;
		}

		if (mDatePosition == -1) {
			mDatePosition = 0;
		}

		// Row 0 is always the tab selector, followed by the selected bucket's rows. The other
		// buckets stay in mBuckets, unseen, until the tab changes.
		mItems.add(new ListActionItem(mBookmarkId, "ActionDateSelector", "", -1));
		mItems.addAll(mBuckets.get(mDatePosition).Items);
		Diagnostics.d(TAG, "update Available items:" + mItems.size());

		// The count includes the selector row, so a tab with no sections gives 1.
		mContentItemCount = mItems.size();

		// A size of 1 means only the selector is present, which is reported as an empty bookmark.
		if (mItems.size() == 1)
			onEmptyBookmarkItem();

		// Ads are inserted after the content rows are in place, either because ads were saved
		// above or because the caller asked for them.
		if (mAds.size() > 0 || bInsertAds) {
			insertAds();
		}
	}

	/**
	 * Overload for sections that include every player regardless of position.
	 */
	private void addSection(String header, int statGroup, int bucket, BaseballTeam team) {
		addSection(header, statGroup, bucket, team, false);
	}

	/**
	 * Appends one header row to the given bucket, then one stat group per player that has the
	 * requested key. Players are read by index from 0 to getPlayersCount() - 1. Null players and
	 * players with no group for statGroup are skipped, so a section may hold nothing but its
	 * header.
	 */
	private void addSection(String header, int statGroup, int bucket, BaseballTeam team, boolean catchersAndPitchersOnly) {
		ArrayList<Object> temp = new ArrayList<Object>();
		mBuckets.get(bucket).Items.add(new ListActionItem("", header, "", -1));
		int count = team.getPlayersCount();
		for (int i = 0; i < count; i++) {
			BaseballPlayer player = (BaseballPlayer) team.getPlayerByPosition(i);
			// position 2 is catcher, 1 is pitcher
			if (player != null && (!catchersAndPitchersOnly || (catchersAndPitchersOnly && player.getPlayerPosition() == 2 || player.getPlayerPosition() == 1))) {
				Player.StatGroup group = player.getStatGroupInternal(statGroup);
				if (group != null) {
					temp.add(group);
				}
			}
		}
		// Sorting a temporary list before appending keeps the header row at the top of its
		// section, with the players below it in StatsComparator order rather than roster order.
		Collections.sort(temp, new StatsComparator());
		mBuckets.get(bucket).Items.addAll(temp);
	}

	/**
	 * Builds the view for one row by the row's class: a stat group, one of the known header rows,
	 * or anything else, which goes to SportsAdapter.getView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		Context context = parent.getContext();

		View newView = null;

		Object item = getItem(position);

		// A null item is only logged. It fails both instanceof checks below and ends up with the
		// superclass view.
		if (item == null)
			Diagnostics.e(TAG, "item at position [" + position + " ] is NULL");

		if (item instanceof Player.StatGroup) {
			Player.StatGroup statgroup = (Player.StatGroup) item;
			newView = getStatGroupLayoutView(statgroup, convertView, parent);
			// The name cell shows the player name and the position abbreviation, joined by ", ".
			TextView tView = (TextView) newView.findViewById(R.id.player_name);
			tView.setText(statgroup.getPlayerName() + ", " + BaseballPlayer.getPositionAbbreviation(statgroup.getPosition()));
			// The row layouts hold up to six value cells, stat_col2 to stat_col7, filled from
			// stats 0 to 5. Indexes past the end of the list write "" and null stats write "-", so
			// a recycled row never keeps old values. Example: a group with four stats fills col2
			// to col5 and blanks col6 and col7.
			for (int i = 0; i < 6; i++) {
				String value = "";
				if (i < statgroup.stats.size()) {
					value = getStringOrDash((SportsStat) statgroup.stats.get(i));
				}

				int id = 0;
				switch (i) {
				case 0: {
					id = R.id.stat_col2;
					break;
				}
				case 1: {
					id = R.id.stat_col3;
					break;
				}
				case 2: {
					id = R.id.stat_col4;
					break;
				}
				case 3: {
					id = R.id.stat_col5;
					break;
				}
				case 4: {
					id = R.id.stat_col6;
					break;
				}
				case 5: {
					id = R.id.stat_col7;
					break;
				}
				}

				// Layouts with fewer cells lack some of these ids, so a failed lookup is simply
				// skipped.
				tView = (TextView) newView.findViewById(id);
				if (tView != null)
					tView.setText(value);
			}

		} else if (item instanceof ListActionItem) {
			ListActionItem aItem = (ListActionItem) item;
			boolean bNewView = false;
			// Each header id maps to its own header layout. A recycled view is kept only when its
			// root id equals that layout's root id; otherwise the layout is inflated and flagged
			// as new. An Id that matches none of these constants leaves newView null.
			if (aItem.Id.equals(ACTION_HITTING_TOTALS_1_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_hitting_totals_1_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_hitting_totals_1_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_HITTING_TOTALS_2_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_hitting_totals_2_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_hitting_totals_2_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_HITTING_TOTALS_3_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_hitting_totals_3_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_hitting_totals_3_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_HITTING_TOTALS_4_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_hitting_totals_4_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_hitting_totals_4_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_HITTING_TOTALS_5_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_hitting_totals_5_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_hitting_totals_5_header, null);
					bNewView = true;
				}
			}

			else if (aItem.Id.equals(ACTION_HITTING_EXPANDED_1_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_hitting_expanded_1_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_hitting_expanded_1_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_HITTING_EXPANDED_2_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_hitting_expanded_2_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_hitting_expanded_2_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_HITTING_EXPANDED_3_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_hitting_expanded_3_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_hitting_expanded_3_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_HITTING_EXPANDED_4_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_hitting_expanded_4_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_hitting_expanded_4_header, null);
					bNewView = true;
				}
			}

			else if (aItem.Id.equals(ACTION_PITCHING_TOTALS_1_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_pitching_totals_1_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_pitching_totals_1_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_PITCHING_TOTALS_2_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_pitching_totals_2_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_pitching_totals_2_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_PITCHING_TOTALS_3_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_pitching_totals_3_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_pitching_totals_3_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_PITCHING_TOTALS_4_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_pitching_totals_4_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_pitching_totals_4_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_PITCHING_PITCHES_1_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_pitching_pitches_1_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_pitching_pitches_1_header, null);
					bNewView = true;
				}

			} else if (aItem.Id.equals(ACTION_PITCHING_EXPANDED_1_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_pitching_expanded_1_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_pitching_expanded_1_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_PITCHING_EXPANDED_2_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_pitching_expanded_2_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_pitching_expanded_2_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_PITCHING_EXPANDED_3_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_pitching_expanded_3_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_pitching_expanded_3_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_PITCHING_EXPANDED_4_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_pitching_expanded_4_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_pitching_expanded_4_header, null);
					bNewView = true;
				}
			}

			else if (aItem.Id.equals(ACTION_FIELDING_TOTALS_1_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_fielding_totals_1_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_fielding_totals_1_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_FIELDING_TOTALS_2_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_fielding_totals_2_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_fielding_totals_2_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_FIELDING_TOTALS_3_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_fielding_totals_3_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_fielding_totals_3_header, null);
					bNewView = true;
				}
			}

			else if (aItem.Id.equals(ACTION_FIELDING_CATCHERS_AND_PITCHERS_1_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_fielding_catchers_and_pitchers_1_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_fielding_catchers_and_pitchers_1_header, null);
					bNewView = true;
				}
			} else if (aItem.Id.equals(ACTION_FIELDING_CATCHERS_AND_PITCHERS_2_HDR)) {
				if (convertView != null && convertView.getId() == R.id.baseball_fielding_catchers_and_pitchers_2_layout) {
					newView = convertView;
				} else {
					newView = LayoutInflater.from(context).inflate(R.layout.baseball_fielding_catchers_and_pitchers_2_header, null);
					bNewView = true;
				}
			}

			// Only freshly inflated headers get the background, because recycled ones already
			// carry it. An alpha of 80 out of 255 makes the section color about 31% opaque.
			if (bNewView) {
				ColorDrawable bkDrawable = new ColorDrawable(context.getResources().getColor(R.color.color_sport_section_background));
				bkDrawable.setAlpha(80);
				newView.setBackgroundDrawable(bkDrawable);
			}
		}

		// Any row still without a view here is drawn by SportsAdapter.
		if (newView == null)
			newView = super.getView(position, convertView, parent);

		return newView;
	}

	/**
	 * Maps a stat group key to its row layout and that layout's root view id, using the same keys
	 * addSection passes. A recycled view is reused only when its id matches, because the shared
	 * view type lets rows from other sections arrive as convertView. A key with no case leaves
	 * layoutid at 0, so no layout is inflated.
	 */
	View getStatGroupLayoutView(Player.StatGroup statgroup, View convertView, ViewGroup parent) {

		View newView = null;
		int layoutid = 0;
		int viewid = 0;

		switch (statgroup.key) {
		case 3: {
			layoutid = R.layout.baseball_hitting_totals_1_item;
			viewid = R.id.player_stats_hitting_totals_1;
			break;
		}
		case 4: {
			layoutid = R.layout.baseball_hitting_totals_2_item;
			viewid = R.id.player_stats_hitting_totals_2;
			break;
		}
		case 5: {
			layoutid = R.layout.baseball_hitting_totals_3_item;
			viewid = R.id.player_stats_hitting_totals_3;
			break;
		}
		case 6: {
			layoutid = R.layout.baseball_hitting_totals_4_item;
			viewid = R.id.player_stats_hitting_totals_4;
			break;
		}
		case 7: {
			layoutid = R.layout.baseball_hitting_totals_5_item;
			viewid = R.id.player_stats_hitting_totals_5;
			break;
		}

		case 9: {
			layoutid = R.layout.baseball_hitting_expanded_1_item;
			viewid = R.id.player_stats_hitting_expanded_1;
			break;
		}
		case 10: {
			layoutid = R.layout.baseball_hitting_expanded_2_item;
			viewid = R.id.player_stats_hitting_expanded_2;
			break;
		}
		case 11: {
			layoutid = R.layout.baseball_hitting_expanded_3_item;
			viewid = R.id.player_stats_hitting_expanded_3;
			break;
		}
		case 12: {
			layoutid = R.layout.baseball_hitting_expanded_4_item;
			viewid = R.id.player_stats_hitting_expanded_4;
			break;
		}

		case 15: {
			layoutid = R.layout.baseball_pitching_totals_1_item;
			viewid = R.id.player_stats_pitching_totals_1;
			break;
		}
		case 16: {
			layoutid = R.layout.baseball_pitching_totals_2_item;
			viewid = R.id.player_stats_pitching_totals_2;
			break;
		}
		case 17: {
			layoutid = R.layout.baseball_pitching_totals_3_item;
			viewid = R.id.player_stats_pitching_totals_3;
			break;
		}
		case 18: {
			layoutid = R.layout.baseball_pitching_totals_4_item;
			viewid = R.id.player_stats_pitching_totals_4;
			break;
		}

		case 20: {
			layoutid = R.layout.baseball_pitching_pitches_1_item;
			viewid = R.id.player_stats_pitching_pitches_1;
			break;
		}

		case 22: {
			layoutid = R.layout.baseball_pitching_expanded_1_item;
			viewid = R.id.player_stats_pitching_expanded_1;
			break;
		}
		case 23: {
			layoutid = R.layout.baseball_pitching_expanded_2_item;
			viewid = R.id.player_stats_pitching_expanded_2;
			break;
		}
		case 24: {
			layoutid = R.layout.baseball_pitching_expanded_3_item;
			viewid = R.id.player_stats_pitching_expanded_3;
			break;
		}
		case 25: {
			layoutid = R.layout.baseball_pitching_expanded_4_item;
			viewid = R.id.player_stats_pitching_expanded_4;
			break;
		}

		case 28: {
			layoutid = R.layout.baseball_fielding_totals_1_item;
			viewid = R.id.player_stats_fielding_totals_1;
			break;
		}
		case 29: {
			layoutid = R.layout.baseball_fielding_totals_2_item;
			viewid = R.id.player_stats_fielding_totals_2;
			break;
		}
		case 30: {
			layoutid = R.layout.baseball_fielding_totals_3_item;
			viewid = R.id.player_stats_fielding_totals_3;
			break;
		}

		case 32: {
			layoutid = R.layout.baseball_fielding_catchers_and_pitchers_1_item;
			viewid = R.id.player_stats_fielding_catchers_and_pitchers_1;
			break;
		}
		case 33: {
			layoutid = R.layout.baseball_fielding_catchers_and_pitchers_2_item;
			viewid = R.id.player_stats_fielding_catchers_and_pitchers_2;
			break;
		}

		}
		if (convertView != null && convertView.getId() == viewid) {
			newView = convertView;
		} else if (layoutid != 0) {
			newView = LayoutInflater.from(parent.getContext()).inflate(layoutid, null);
		}

		return newView;
	}

	// sorts by stat group key, then by the group's leading stat descending, then alphabetically
	class StatsComparator implements Comparator<Object> {

		/**
		 * Orders stat groups by key ascending, then by one chosen stat with the larger number
		 * first, then by alphabetical sort text. Any exception, such as a failed cast to StatGroup
		 * or a stats list too short for the chosen index, is logged, and the pair is treated as
		 * equal by returning 0.
		 */
		public int compare(Object o1, Object o2) {
			try {
				Player.StatGroup stat1 = (Player.StatGroup) o1;
				Player.StatGroup stat2 = (Player.StatGroup) o2;
				int i = 0;
				// Groups with different keys are ordered by key alone and never reach the value
				// comparison.
				if (stat1.key < stat2.key)
					i = -1;
				else if (stat1.key > stat2.key)
					i = 1;
				else {
					String strtot1 = "";
					String strtot2 = "";
					// The stat index used as the sort value depends on the key. Most keys use
					// index 0; keys 6, 29 and 30 use 1; keys 7, 24 and 25 use 2; and keys 10, 11,
					// 23 and 33 use 3. A key with no branch leaves both values as "".
					if (stat1.key == 1) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 8) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 3) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 4) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 5) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 6) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(1));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(1));
					} else if (stat1.key == 7) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(2));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(2));
					} else if (stat1.key == 8) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 9) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 10) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(3));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(3));
					} else if (stat1.key == 11) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(3));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(3));
					} else if (stat1.key == 12) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 13) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 14) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 15) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 16) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 17) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 18) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 19) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 20) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 21) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 22) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 23) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(3));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(3));
					} else if (stat1.key == 24) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(2));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(2));
					} else if (stat1.key == 25) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(2));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(2));
					} else if (stat1.key == 26) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 27) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 28) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 29) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(1));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(1));
					} else if (stat1.key == 30) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(1));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(1));
					} else if (stat1.key == 31) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 32) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(0));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(0));
					} else if (stat1.key == 33) {
						strtot1 = getStringOrDash((SportsStat) stat1.stats.get(3));
						strtot2 = getStringOrDash((SportsStat) stat2.stats.get(3));
					}

					// Both values go through Utils.ParseDouble, and the larger one sorts first.
					// Example: "12" against "7" gives t1 = 12 and t2 = 7, so the method returns -1
					// and the first group comes earlier. An exception from parsing is ignored, and
					// the fallback below decides.
					try {
						double t1 = Utils.ParseDouble(strtot1);
						double t2 = Utils.ParseDouble(strtot2);

						if (t1 < t2) {
							i = 1;
							return i;
						}
						if (t1 > t2) {
							i = -1;
							return i;
						}
					} catch (Exception ex) {
					}

					// Reached when the numbers tie or parsing threw. If either side is "-", the
					// strings are compared in reverse; since '-' orders before digits, negating
					// places the dash after a number. Example: "-" against "3" gives a negative
					// compareTo, negated to positive, so the dash group comes later. Otherwise the
					// tie is broken by getAlphaSort.
					if (strtot1.equals("-") || strtot2.equals("-"))
						i = -strtot1.compareTo(strtot2);
					else
						i = stat1.getAlphaSort().compareTo(stat2.getAlphaSort());
				}

				return i;
			} catch (Exception e) {

				Diagnostics.e(TAG, "Error sorting.");
				Diagnostics.e(TAG, e);
			}

			return 0;
		}
	}
}
