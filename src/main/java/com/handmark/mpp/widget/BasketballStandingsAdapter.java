/*
 * Basketball standings adapter: it registers a BasketballContentParser for the teams feed and
 * answers the base adapter's configuration questions.
 */
package com.handmark.mpp.widget;

import android.widget.BaseAdapter;

import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.basketball.BasketballContentParser;

public class BasketballStandingsAdapter extends ViewStandingsAdapter
{
	public BasketballStandingsAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId);
		ContentParserFactory.getInstance().registerParser("sports-basketball-teams", new BasketballContentParser());
	}

	/**
	 * The overrides report that ties are impossible and ranking is not by points. Games back are
	 * available and used for sorting, streaks are not, and the scope is "conference".
	 */
	@Override
	protected boolean isTiePossible() {
		return false;
	}
	
	@Override
	protected boolean isRankedByPoints() {
		return false;
	}
	
	@Override
	protected boolean isGamesBackAvailable() {
		return true;
	}
	
	@Override
	protected boolean isStreakAvailable() {
		return false;
	}
	
	@Override
	protected boolean isSortedByGamesBack() {
		return true;
	}
	
	@Override
	protected String getScope() {
		return "conference";
	}

}
