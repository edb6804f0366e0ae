/*
 * Sets up the shared standings adapter for baseball. It registers the baseball team parser and
 * answers the base class's flags: no ties, no ranking by points, conference scope, games back and
 * streak available and shown, and sorting by games back.
 */
package com.handmark.mpp.widget;

import android.widget.BaseAdapter;

import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.data.sports.baseball.BaseballContentParser;

import java.util.ArrayList;

public class BaseballStandingsAdapter extends ViewStandingsAdapter {
	
	public BaseballStandingsAdapter(String bookmarkId, BaseAdapter adapter, int nNoItems) {
		super(bookmarkId, adapter, nNoItems);
		ContentParserFactory.getInstance().registerParser("sports-baseball-teams", new BaseballContentParser());
	}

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
		return true;
	}

	@Override
	protected boolean isSortedByGamesBack() {
		return true;
	}

	@Override
	protected String getScope() {
		return "conference";
	}

	@Override
	protected boolean isGamesBackShown() {
		return true;
	}

	@Override
	protected boolean isStreakShown() {
		return true;
	}

	@Override
	protected void removeLeaders(ArrayList<Object> teams,
			ArrayList<Team> NlLeaders, ArrayList<Team> ALLeaders) {
		// Only teams found in NlLeaders are removed from teams, and removeAll drops every matching
		// entry. The ALLeaders list does not change the result.
		teams.removeAll(NlLeaders);		
	}
}
