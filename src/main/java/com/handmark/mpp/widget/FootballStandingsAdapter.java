/*
 * Adapts the generic standings view to football: it registers a football parser for the teams
 * content key and answers the base class's layout questions. Ties are possible, ranking is not by
 * points, and games back is available. Streaks are not shown, rows are not sorted by games back,
 * and the scope is "conference".
 */
package com.handmark.mpp.widget;

import android.widget.BaseAdapter;

import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.data.sports.football.FootballContentParser;

import java.util.ArrayList;

public class FootballStandingsAdapter extends ViewStandingsAdapter{

    public FootballStandingsAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
        super(bookmarkId, parent, noItemsStringId);
        ContentParserFactory.getInstance().registerParser("sports-football-teams",
                new FootballContentParser());
    }
    @Override
    protected boolean isTiePossible() {
        return true;
    }
    @Override
    protected boolean isRankedByPoints() {
        return false;
    }
    @Override
    protected void removeLeaders(ArrayList<Object> teams, ArrayList<Team> divisionLeaders, ArrayList<Team> conferenceLeaders) {
        // Only division leaders are taken out of the list; the conference leaders list is ignored.
        teams.removeAll(divisionLeaders);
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
        return false;
    }
    @Override
    protected String getScope() {
        return "conference";
    }
}
