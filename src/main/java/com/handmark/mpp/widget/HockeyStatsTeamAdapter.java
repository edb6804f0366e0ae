/*
 * Hockey team-stats adapter that registers the hockey parser under the team-stats content type,
 * shows the opponent, takes stat descriptions from HockeyTeam.getStatDesc regardless of context,
 * and returns null for both bucket lists.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.hockey.HockeyContentParser;
import com.handmark.mpp.data.sports.hockey.HockeyTeam;

public class HockeyStatsTeamAdapter extends SportsStatsTeamAdapter
{
	public HockeyStatsTeamAdapter(String urlStr, BaseAdapter emptyAdapter, 
			int emptyStringId)
	{
		super(urlStr, emptyAdapter, emptyStringId);

		ContentParserFactory cFactory = ContentParserFactory.getInstance();
		cFactory.registerParser("sports-icehockey-stats-team", new HockeyContentParser());
	}
	
	@Override
	protected boolean isOpponentShown()
	{
		return true;
	}
	
	@Override
	protected String getStatDesc(Context appContext, int key)
	{
		return HockeyTeam.getStatDesc(key);
	}

	@Override
	public String[] getBucketList() {
		return null;
	}

	@Override
	public String[] getBucketListNames(Context appContext) {
		return null;
	}
}
