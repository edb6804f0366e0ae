/*
 * Builds the standings pages ("buckets") for one bookmark from its cached team items, copies one
 * page into the visible list, and draws each kind of standings row. updateAvailableItems fills
 * mBuckets in one of two ways. A single-feed bookmark gets conference and overall pages of
 * SportsOutcomeTotal rows. Any other bookmark groups teams by the subclass's scope code, splits
 * each group by division, and adds a wildcard page at the end. mDatePosition picks the page that
 * is shown, and getView reads it together with mBucketType to decide which columns appear.
 * Subclasses supply the scope key and the flags for games back, streak, ties, points ranking and
 * games-back sorting.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.sports.SportsContentCode;
import com.handmark.mpp.data.sports.SportsOutcomeTotal;
import com.handmark.mpp.data.sports.SportsRank;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class ViewStandingsAdapter extends SportsStandingsAdapter
{
	private static final String TAG = "ViewStandingsAdapter";

	public ViewStandingsAdapter(String bookmarkId, BaseAdapter parent,
			int nostringId) 
	{
		super(bookmarkId, parent, nostringId);
	}

	/**
	 * Rebuilds every page from mItemsCache. When bRefreshData is set, it keeps the ads already in
	 * the list and tries to stay on the page that was selected before.
	 */
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) 
	{
		// Stays -1, meaning no page to restore, unless the caller asked for a refresh.
		int saveDatePosition = -1;
		
		mAds.clear();
		if (bRefreshData) 
		{
			saveDatePosition = mDatePosition;
			// Ads in the current list are gathered before mItems is cleared, so insertAds at the
			// end can place them again.
			for (Object item : mItems) 
				if (item instanceof AdvertisingCache.AdvertisingItem)
					mAds.add((AdvertisingCache.AdvertisingItem) item);
		}

			
		if (mBuckets != null) 	
			mBuckets.clear();
		
		// The value 0 is the default layout. The value 4 marks the conference/overall layout,
		// which getView checks to hide the tie, games-back and streak columns.
		mBucketType = 0;
		mBuckets = new ArrayList<SportsAdapter.DateBucket>();
		mDatePosition = -1;
		mFirstContentItemIndex = 0;
		mContentItemCount = 0;

		mItems.clear();

		Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);
		Context context = Configuration.getApplicationContext();
		
		// a single feed is shown as conference / overall standings
		if (bookmark != null && bookmark.getFeedCount() == 1)
			mBucketType = 4;
		
		Diagnostics.d(TAG, "update Available items:" + mBookmarkId );
		ArrayList<BaseItem> tempItems = new ArrayList<BaseItem>();
	
		// Null cache entries are skipped, so the loops below can call getParsedContent on every
		// item.
		if (mItemsCache != null) 
		{
			ArrayList<BaseItem> items = mItemsCache.getItems();
			for (BaseItem s : items) 
			{
				if (s != null) 
					tempItems.add(s);
			}
		}
		
		if (mBucketType == 4)
		{
			boolean bLeagueItemsExist = false;
			boolean bEventsAllItemsExist = false;
			// Both pages are created up front so the loop can fill them at the fixed indexes 0 and
			// 1.
			mBuckets.add(new SportsAdapter.DateBucket(context.getResources().getString(R.string.sports_conference), "league"));
			mBuckets.add(new SportsAdapter.DateBucket(context.getResources().getString(R.string.sports_overall), "events-all"));
		
			for (BaseItem item : tempItems) 
			{
				if (item.getParsedContent() instanceof Team)
				{
					Team t = (Team) item.getParsedContent();
					SportsOutcomeTotal leaguestanding = t.getOutcomeTotal("league");
					if (leaguestanding != null) 
					{
						// The name and logo are copied onto the outcome total because getView
						// draws SportsOutcomeTotal rows from the total alone, without the Team.
						leaguestanding.setFullName(t.getFullName());
						leaguestanding.setLogoEnclosure(t.getParticipantLogoEnclosure());
						mBuckets.get(0).Items.add(leaguestanding);
						bLeagueItemsExist = true;
					}
					
					SportsOutcomeTotal overallstanding = t.getOutcomeTotal("events-all");
					if (overallstanding != null) 
					{
						overallstanding.setFullName(t.getFullName());
						overallstanding.setLogoEnclosure(t.getParticipantLogoEnclosure());
						mBuckets.get(1).Items.add(overallstanding);
						bEventsAllItemsExist = true;
					}
				}
			}
			// Index 1 is removed before index 0 so that removing the first page cannot shift the
			// overall page into the slot being tested. If both pages are empty, remove(1) and then
			// remove(0) leave no pages.
			if (!bEventsAllItemsExist)
				mBuckets.remove(1);
			if (!bLeagueItemsExist)
				mBuckets.remove(0);
			
			for (SportsAdapter.DateBucket bucket : mBuckets) 
			{
				
				// Sorts the page by winning percentage, highest first. Every item here is an
				// outcome total, so the header goes in at index 0. The break matters: after the
				// insert the same total sits at i+1, and without it the loop would add a header on
				// every pass.
				Collections.sort(bucket.Items, new OutcomeComparator());
				for (int i=0 ; i < bucket.Items.size(); i++) 
				{
					Object item = bucket.Items.get(i);
					if (item instanceof SportsOutcomeTotal) 
					{
						bucket.Items.add(i, new ListActionItem(mBookmarkId, "ActionGroupColumnHeader", "", -1));
						break;
					}
				}
			}
			
		}
		else
		{
			for (BaseItem item : tempItems) 
			{
				if (item instanceof BaseItem)
				{
					if(((BaseItem)item).getParsedContent() instanceof Team)
						mItems.add(((BaseItem) item).getParsedContent());
				}
			}
		
			if (mItems.size() > 0)
			{
				ArrayList<Team> divisionLeaders = new ArrayList<Team>();
				ArrayList<Team> conferenceLeaders = new ArrayList<Team>();
				
				String scope = "";
				int curBucket = -1;
				// Sorting by scope value makes each conference contiguous, so a new page opens
				// each time the value changes. For values A, A, B this gives page A with two teams
				// and page B with one. Teams seen before the first code (curBucket still -1) are
				// left out.
				Collections.sort(mItems, new ScopeComparator());		
				for (int i=0; i < mItems.size(); i++)
				{
					Team t = (Team) mItems.get(i);
					SportsContentCode code = t.getContentCode(getScope());
					if (code != null && !code.getValue().equals(scope))
					{
						scope = code.getValue();
						String label = scope;
						// The page label is the raw scope code value.
						mBuckets.add(new SportsAdapter.DateBucket(label, "conference", 0));
						curBucket ++;
					}
					if (curBucket >= 0 )
						mBuckets.get(curBucket).Items.add(t);
				}
				for (SportsAdapter.DateBucket bucket : mBuckets) 
				{
					// Orders teams by division value, then division rank, then name, so each
					// division is contiguous before separators are inserted.
					Collections.sort(bucket.Items, new StandingsComparator());
					
					boolean bPlayoffLegend = false;
					String division = "";
					for(int i=0; i < bucket.Items.size(); i++)
					{
						Team t = (Team) bucket.Items.get(i);
						SportsContentCode div = t.getContentCode("division");
						if (t.getPlayoffStatus().length() > 0)
							bPlayoffLegend = true;
						if (div != null && !div.getValue().equals(division))
						{
							division = div.getValue();
							// Inserting the separator at i and the header at i+1, each with i++,
							// moves the division's first team to i+2. The loop's own i++ then
							// lands on the next team, so that first team is not visited twice.
							// That team is also recorded as the division leader.
							bucket.Items.add(i++, new GroupSeparator(division));
							bucket.Items.add(i++, new ListActionItem(mBookmarkId, "ActionGroupColumnHeader", "", -1));
							
							divisionLeaders.add(t);
						}
					}
					// The playoff legend row goes at the end of the page, and only when some team
					// on it has a non-empty playoff status.
					if (bPlayoffLegend)
						bucket.Items.add(new ListActionItem(mBookmarkId, "ActionPlayoffStatus", "", -1));
				}
					
				// isWildCardSelected compares mDatePosition with getBucketCount()-1, so this page
				// is appended after all the conference pages.
				SportsAdapter.DateBucket wildcardBucket = new SportsAdapter.DateBucket(context.getString(R.string.tabWildCard), "wildcard", 0);
				mBuckets.add(wildcardBucket);
				
				scope = "";
				int confIndex = -1;
				ArrayList<ArrayList<Team>> conferenceBuckets =  new ArrayList<ArrayList<Team>>();
				
				// Makes one list per conference page, that is, every page except the wildcard page
				// just added. mItems is still sorted by scope, so the same change test below gives
				// the same indexes as the pages built above.
				for(int i=0; i < mBuckets.size()-1; i++)
				{
					conferenceBuckets.add(new ArrayList<Team>());
				}
				for(int i=0; i < mItems.size(); i++)
				{
					Team t = (Team) mItems.get(i);
					SportsContentCode code = t.getContentCode(getScope());
					if (code != null && !code.getValue().equals(scope))
					{
						scope = code.getValue();
						confIndex++;
					}
					if (confIndex >= 0)
						conferenceBuckets.get(confIndex).add(t);
				}
				
				for (int i=0; i < conferenceBuckets.size(); i++)
				{
					// Sorts by games back, smallest first, when that column is available and
					// chosen; otherwise sorts by scope rank, with unranked teams first.
					if (isGamesBackAvailable() && isSortedByGamesBack())
						Collections.sort(conferenceBuckets.get(i), new WildCardGamesBackComparator());
					else
						Collections.sort(conferenceBuckets.get(i), new ScopeStandingsComparator());
					boolean headerAdded = false;
					for (int j=0; j < conferenceBuckets.get(i).size(); j++) 
					{
						Team t = conferenceBuckets.get(i).get(j);
						if(!headerAdded) 
						{
							// The first team of each sorted conference gets a separator labeled
							// with its scope value plus a column header, and is recorded as that
							// conference's leader.
							scope = t.getContentCode(getScope()).getValue();
							wildcardBucket.Items.add(new GroupSeparator(scope));
							wildcardBucket.Items.add(new ListActionItem(mBookmarkId, "ActionGroupColumnHeader", "", -1));
							conferenceLeaders.add(t);
							headerAdded = true;
						}
						wildcardBucket.Items.add(t);						
					}
				}
				// The base removeLeaders drops only the conference leaders from the wildcard rows.
				removeLeaders(wildcardBucket.Items, divisionLeaders, conferenceLeaders);
				
				// mItems only served as sorting space here. The visible list is rebuilt below from
				// the selected page.
				mItems.clear();
			}
		}
		
		if (mBuckets.size() > 0) 
		{
			mDateSelector = 0;
			// The saved page is restored only if it is still in range. For example, a saved 3 with
			// three pages (indexes 0 to 2) falls back to page 0.
			if (saveDatePosition != -1 && saveDatePosition < mBuckets.size())
				mDatePosition = saveDatePosition;
			if (mDatePosition == -1) 
				mDatePosition = 0;

			// If less than 2 buckets, don't display the date bar			
			if (mBuckets.size() > 1) 
				mItems.add(new ListActionItem(mBookmarkId, "ActionDateSelector", "", -1));
				
			// The selected page's rows follow the optional date-selector row.
			mItems.addAll(mBuckets.get(mDatePosition).Items);
		}

		Diagnostics.d(TAG, "update Available items:" + mItems.size());
		// The count includes the selector row but not the no-data row or ads added after it.
		mContentItemCount = mItems.size();

		// onEmptyBookmarkItem may add items, so the list is checked again before the placeholder
		// is added.
		if (mItems.size() == 0 ) 
			onEmptyBookmarkItem();

		if (mItems.size() == 0 ) 
		{
			ListActionItem actionNoData = new ListActionItem(mBookmarkId, "ActionNoData", context.getResources().getString(mNoItemsStringId), -1);
			mItems.add(actionNoData);
		}

		// Ads are placed again when earlier ads were kept or when the caller asks for them.
		if (mAds.size() > 0 || bInsertAds)
			insertAds();
	}
	
	/**
	 * Removes every element that equals a conference leader, so those teams do not appear on the
	 * wildcard page.
	 */
	protected void removeLeaders(ArrayList<Object> teams,
			ArrayList<Team> divisionLeaders, ArrayList<Team> conferenceLeaders) 
	{
		teams.removeAll(conferenceLeaders);
	}

	/**
	 * Picks the row layout by item type. Team and outcome-total rows share the standings layout
	 * from the private getView. Headers and the playoff legend are inflated here, and anything
	 * else goes to the superclass.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        final Context context = parent.getContext();
        View newView = null;
		Object item = getItem(position);
		if (item == null) 		
			Diagnostics.e(TAG, "item at position [" + position + " ] is NULL");

		if (item instanceof Team) 
		{
			final Team team = (Team) item;
			if (team != null) 
			{
				newView =  getView(convertView, parent);
		        StandingsViewHolder holder = (StandingsViewHolder) newView.getTag();

				//download and set team logo
				if (team.hasParticipantLogo()) 
					setTeamLogo(team.getParticipantLogoEnclosure(), holder, team.getID());
		
				holder.team_name.setText(team.getClinchName());
				// W, T, L and the percent or points column prefer the team's "events-all" outcome
				// total and fall back to the team's own values.
				SportsOutcomeTotal nItem = team.getOutcomeTotal("events-all");
				if (nItem != null) 
				{
					holder.team_w.setText(nItem.getWins());
					holder.team_t.setText(nItem.getTies());
					holder.team_l.setText(nItem.getLosses());
					if (isRankedByPoints())
						holder.team_percent.setText(nItem.getStandingPoints());
					else
						holder.team_percent.setText(nItem.getWinningPercentage());
				} 
				else
				{
					holder.team_w.setText(team.getWins());
					holder.team_t.setText(team.getTies());
					holder.team_l.setText(team.getLosses());
					if (isRankedByPoints())
						holder.team_percent.setText(team.getStandingPoints());
					else
						holder.team_percent.setText(team.getWinningPercentage());					
				}
		
				if (isGamesBackAvailable() && isGamesBackShown())
					holder.team_gb.setText(team.getGamesBack(isWildCardSelected()));

				if (isStreakAvailable() && isStreakShown())
					holder.team_streak.setText(team.getStreak());
			}
		} 
		else if (item instanceof SportsOutcomeTotal) 
		{
			newView =  getView(convertView, parent);
	        StandingsViewHolder holder = (StandingsViewHolder) newView.getTag();
			SportsOutcomeTotal nItem = (SportsOutcomeTotal) item;
			
			//load team logos based on team id
			setTeamLogo(nItem.getLogoEnclosure(), holder, nItem.getID());
			
			holder.team_name.setText(nItem.getFullName());
			holder.team_w.setText(nItem.getWins());
			holder.team_t.setText(nItem.getTies());
			holder.team_l.setText(nItem.getLosses());
			if (isRankedByPoints())
				holder.team_percent.setText(nItem.getStandingPoints());
			else			
				holder.team_percent.setText(nItem.getWinningPercentage());
			
			if (isGamesBackAvailable() && isGamesBackShown())
				holder.team_gb.setText(nItem.getGamesBack());
		} 
		else if (item instanceof ListActionItem) 
		{
			ListActionItem lItem = (ListActionItem) item;
			if (lItem.Id.equals("ActionGroupColumnHeader"))
			{
				// A recycled view is reused only if its id shows it is a header. The "Pts" label
				// is set only on a freshly inflated header.
				if (convertView != null && convertView.getId() == R.id.sport_standings_header) {
					newView = convertView;
		        } else {
		        	newView = LayoutInflater.from(context).inflate(R.layout.sport_standings_header, null);	                
		        	if (isRankedByPoints()) 
		        		((TextView) newView.findViewById(R.id.sport_percent)).setText(context.getString(R.string.headerPts));
				}
				
				if (!isTiePossible() || mBucketType == 4)
				{
					TextView td = (TextView) newView.findViewById(R.id.sport_t);
					td.setVisibility(View.GONE);
				}
					
				TextView gbHeader = (TextView) newView.findViewById(R.id.sport_gb);					
				if (isGamesBackAvailable() && isGamesBackShown() && mBucketType != 4) 					
					gbHeader.setVisibility(View.VISIBLE);
				else
					gbHeader.setVisibility(View.GONE);


				TextView streakHeader = (TextView) newView.findViewById(R.id.sport_streak);					
				if (isStreakAvailable() && isStreakShown() && mBucketType != 4) 					
					streakHeader.setVisibility(View.VISIBLE);
				else
					streakHeader.setVisibility(View.GONE);

				// An alpha of 80 out of 255 makes the header background translucent.
				Drawable bkDrawable = newView.getBackground();
				if (bkDrawable != null) 
					bkDrawable.setAlpha(80);
			}
			else if (lItem.Id.equals("ActionPlayoffStatus"))
			{
				if (convertView != null && convertView.getId() == R.id.football_standings_playoffstatus) 
					newView = convertView;
		        else 
		        	newView = LayoutInflater.from(context).inflate(R.layout.football_standings_playoffstatus, null);
				Drawable bkDrawable = newView.getBackground();
				if (bkDrawable != null) 
					bkDrawable.setAlpha(80);
			}
		}
		// Date-selector, no-data, separator and ad rows are handled by the superclass.
		if (newView == null) 			
			newView = super.getView(position, convertView, parent);
		return newView;
	}
	
	/**
	 * Reuses a recycled view only when its tag is a StandingsViewHolder; otherwise it inflates a
	 * row and caches its subviews. The games-back and streak visibility is applied again on every
	 * call because a recycled row may come from a page with different settings.
	 */
	private View getView(View convertView, ViewGroup parent) 
	{
		final Context context = parent.getContext();
		View newView = null;
        if (convertView != null && convertView.getTag() instanceof StandingsViewHolder) {
        	newView = convertView;
        } else {
            // Only inflate a new view if the recycler actually needs one
        	newView = LayoutInflater.from(context).inflate(R.layout.sport_standings_item, null);
        	
			// Patterns used to save subviews of the new parent view
        	StandingsViewHolder holder = new StandingsViewHolder();
        	holder.team_logo = (ImageView) newView.findViewById(R.id.team_logo);
        	holder.team_name = (TextView) newView.findViewById(R.id.team_name);
        	holder.team_w = (TextView) newView.findViewById(R.id.sport_w);
        	holder.team_l = (TextView) newView.findViewById(R.id.sport_l);
        	holder.team_t = (TextView) newView.findViewById(R.id.sport_t);
			if (!isTiePossible() || mBucketType == 4) 
				holder.team_t.setVisibility(View.GONE);
			
        	holder.team_percent = (TextView) newView.findViewById(R.id.sport_percent);
        	holder.team_gb = (TextView) newView.findViewById(R.id.sport_gb);
        	holder.team_streak = (TextView) newView.findViewById(R.id.sport_streak);
			newView.setTag(holder);
        }        
		StandingsViewHolder holder = (StandingsViewHolder) newView.getTag();
		
		holder.team_gb = (TextView) newView.findViewById(R.id.sport_gb);
		if (isGamesBackAvailable() && isGamesBackShown() && mBucketType != 4) 
			holder.team_gb.setVisibility(View.VISIBLE);
		else
			holder.team_gb.setVisibility(View.GONE);
		
		holder.team_streak = (TextView) newView.findViewById(R.id.sport_streak);
		if (isStreakAvailable() && isStreakShown() && mBucketType != 4) 
			holder.team_streak.setVisibility(View.VISIBLE);
		else
			holder.team_streak.setVisibility(View.GONE);

		return newView;
	}

	/**
	 * Cached subviews of a standings row, kept in the view's tag so reused rows skip findViewById.
	 */
	static class StandingsViewHolder 
	{
		ImageView team_logo;
		TextView team_name;
		TextView team_w; 
		TextView team_l; 
		TextView team_t; 
		TextView team_percent; 
		
		TextView team_gb; 
		
		TextView team_streak;

	}
	
	/**
	 * Shows a ready bitmap at once, sized to the square returned by Utils.getPixels for 50.
	 * Otherwise it registers this adapter and the ImageView as the image-ready listener and tags
	 * the view with the item id. The logo stays INVISIBLE until then, which keeps its space in the
	 * row.
	 */
	private void setTeamLogo(Enclosure imageEnclosure, StandingsViewHolder holder,
			String teamId) 
	{
		if (imageEnclosure != null) 
		{
			int pixels = Utils.getPixels(Configuration.getApplicationContext(), 50);
			Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0,0,pixels, pixels));
			if (bitmap != null) 
			{
				holder.team_logo.setImageBitmap(bitmap);
				holder.team_logo.setVisibility(View.VISIBLE);
			} 
			else 
			{
				initHandler();
				imageEnclosure.setImageReadyListener(this, holder.team_logo);
				imageEnclosure.setItemId(teamId);
				holder.team_logo.setTag(imageEnclosure.getItemId());
				holder.team_logo.setVisibility(View.INVISIBLE);				
			}
		} 
		else 			
		{
			holder.team_logo.setVisibility(View.INVISIBLE);			
		}		
	}

    
	/**
	 * The wildcard page is taken to be the last page.
	 */
	private boolean isWildCardSelected() 
	{ 
		return mDatePosition == getBucketCount()-1; 
	}
	
	/**
	 * By default games back shows only on the wildcard page, and streak never shows.
	 */
	protected boolean isGamesBackShown() { return isWildCardSelected(); }
	protected boolean isStreakShown() { return false; }
	
	/**
	 * Key for the content code and rank that group teams into conferences and order them within
	 * one.
	 */
	protected abstract String getScope();
	protected abstract boolean isGamesBackAvailable();
	protected abstract boolean isSortedByGamesBack();
	protected abstract boolean isStreakAvailable();
	protected abstract boolean isTiePossible();
	protected abstract boolean isRankedByPoints();

	/**
	 * Orders teams by scope code value. A team missing a code compares equal to any other team.
	 */
	class ScopeComparator implements Comparator<Object>
	{
		public int compare(Object obj1, Object obj2)
		{
			Team t1 = (Team) obj1;
			Team t2 = (Team) obj2;
			SportsContentCode c1 = t1.getContentCode(getScope());
			SportsContentCode c2 = t2.getContentCode(getScope());
			if (c1 != null && c2 != null)
				return c1.getValue().compareTo(c2.getValue());
			else
				return 0;
		}
	}
	
	/**
	 * Orders by scope rank, lowest first. A team without a rank sorts before a ranked team, and
	 * two unranked teams compare equal.
	 */
	class ScopeStandingsComparator implements Comparator<Object>
	{
		public int compare(Object obj1, Object obj2)
		{
			int rslt = -1;
			Team t1 = (Team) obj1;
			Team t2 = (Team) obj2;
			SportsRank r1 = t1.getRank(getScope());
			SportsRank r2 = t2.getRank(getScope());

			if (r1 != null && r2 != null)
			{
				int i1 = r1.getValue();
				int i2 = r2.getValue();
				
				if (i1 < i2)
					rslt = -1;
				else if (i1 > i2)
					rslt = 1;
				else
					rslt = 0;
			}
			else if (r1 == null && r2 != null)
				rslt = -1;
			else if (r1 != null && r2 == null)
				rslt = 1;
			else
				rslt = 0;
			
			return rslt;
		}
	}
	
	/**
	 * Orders by division value, then division rank, then name ignoring case. It returns 0 whenever
	 * either team lacks a division code.
	 */
	class StandingsComparator implements Comparator<Object>
	{
		public int compare(Object obj1, Object obj2)
		{
			int rslt = 0;
			Team t1 = (Team) obj1;
			Team t2 = (Team) obj2;
			SportsContentCode c1 = t1.getContentCode("division");
			SportsContentCode c2 = t2.getContentCode("division");
			if (c1 != null && c2 != null)
			{
				rslt = c1.getValue().compareTo(c2.getValue());
				if (rslt == 0)
				{
					SportsRank r1 = t1.getRank("division");
					SportsRank r2 = t2.getRank("division");
					if (r1 != null && r2 != null)
					{
						int i1 = r1.getValue();
						int i2 = r2.getValue();
						
						if (i1 < i2)
							rslt = -1;
						else if (i1 > i2)
							rslt = 1;
						else
							rslt = t1.getFullName().compareToIgnoreCase(t2.getFullName());
					}
					else
					{
						rslt = t1.getFullName().compareToIgnoreCase(t2.getFullName());
					}
				}
			}
			
			return rslt;
		}
	}
	
	/**
	 * Orders by wildcard games back, smallest first, so "1" comes before "2.5". Equal values, null
	 * values or text that does not parse as a number fall back to the team name, ignoring case.
	 */
	class WildCardGamesBackComparator implements Comparator<Object>
	{
		public int compare(Object obj1, Object obj2)
		{
			int rslt = -1;
			Team t1 = (Team) obj1;
			Team t2 = (Team) obj2;
			String s1 = t1.getGamesBack(true);
			String s2 = t2.getGamesBack(true);

			if (s1 != null && s2 != null)
			{
				try
				{
					double d1 = Double.parseDouble(s1);
					double d2 = Double.parseDouble(s2);
	
					if (d1 > d2)
						rslt = 1;
					else if (d1 < d2)
						rslt = -1;
					else
						rslt = t1.getFullName().compareToIgnoreCase(t2.getFullName());
				}
				catch(Exception e)
				{
					rslt = t1.getFullName().compareToIgnoreCase(t2.getFullName());
				}
			}
			else
				rslt = t1.getFullName().compareToIgnoreCase(t2.getFullName());

			return rslt;
		}
	}
	
	/**
	 * Orders by winning percentage, highest first, then by wins. For example, .600 comes before
	 * .550, and with both at .500, 8 wins comes before 7.
	 */
	class OutcomeComparator implements Comparator<Object>
	{
		public int compare(Object obj1, Object obj2)
		{
			int rslt = -1;
			SportsOutcomeTotal item1 = (SportsOutcomeTotal) obj1;
			SportsOutcomeTotal item2 = (SportsOutcomeTotal) obj2;
			
			float dwp1 = Utils.ParseFloat(item1.getWinningPercentage());
			float dwp2 = Utils.ParseFloat(item2.getWinningPercentage());
			
			if (dwp1 > dwp2)
				rslt = -1;
			else if (dwp1 < dwp2)
				rslt = 1;
			else
			{
				int iw1 = Utils.ParseInteger(item1.getWins());
				int iw2 = Utils.ParseInteger(item2.getWins());
				if (iw1 > iw2)
					rslt = -1;
				else
					rslt = (iw1 < iw2) ? 1: 0;
			}
			
			return rslt;
		}
	}

}
