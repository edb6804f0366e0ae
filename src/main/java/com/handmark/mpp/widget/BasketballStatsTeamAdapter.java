package com.handmark.mpp.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.basketball.BasketballContentParser;
import com.handmark.mpp.data.sports.basketball.BasketballTeam;

/**
 * Team stats for basketball, with opponent stats shown.
 */
public class BasketballStatsTeamAdapter extends SportsStatsTeamAdapter {
	
	public BasketballStatsTeamAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId)
	{
		super(bookmarkId, parent, noItemsStringId);
		// Registers the parser for this content type so team stats parse with the basketball
		// parser.
		ContentParserFactory.getInstance().registerParser("sports-basketball-stats-team", new BasketballContentParser());
	}
	
	// Return the stat description for the key
	protected String getStatDesc(Context ctx, int key) {
		String desc = "";
		
		// The description comes from BasketballTeam by stat key.
		desc = BasketballTeam.getStatDesc(key);
		
		return desc;
	}	
	
	// Show opponent stats
	protected boolean isOpponentShown() {
		return true;
	}	
	
	/**
	 * Return the list of buckets
	 */
	@Override
	public String[] getBucketList() {
		// Returns no bucket ids; this adapter defines no buckets of its own.
		return null;
	}	
	
	/**
	 * Return the list of buckets names
	 */
	@Override
	public String[] getBucketListNames(Context ctx) {
		// Returns no bucket names, matching getBucketList.
		return null;
	}
}
