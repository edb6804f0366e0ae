/*
 * Standings adapter for hockey. Construction registers a HockeyContentParser for team content. The
 * overrides tell the superclass that ties, games back and streaks are not shown, that ranking is
 * by points and not by games back, and that standings are scoped by conference.
 */
package com.handmark.mpp.widget;

import android.widget.BaseAdapter;

import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.hockey.HockeyContentParser;

public class HockeyStandingsAdapter extends ViewStandingsAdapter
{

	public HockeyStandingsAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent,noItemsStringId);
		ContentParserFactory cf = ContentParserFactory.getInstance();
		cf.registerParser("sports-icehockey-teams", new HockeyContentParser());
	}

	protected boolean isTiePossible() {
		return false;
	}

	protected boolean isRankedByPoints() {
		return true;
	}

	protected boolean isGamesBackAvailable() {
		return false; 
	}

	protected boolean isStreakAvailable() {
		return false;
	}

	protected boolean isSortedByGamesBack() {
		return false;
	}

	@Override
	protected String getScope() {
		return "conference";
	}
}
