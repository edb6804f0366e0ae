/*
 * A baseball team-stats adapter. It registers the baseball stats parser, takes stat labels from
 * BaseballTeam, hides the opponent, and offers three buckets: hitting, pitching and fielding.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.baseball.BaseballContentParser;
import com.handmark.mpp.data.sports.baseball.BaseballTeam;
import com.handmark.mpp.dev.R;

public class BaseballStatsTeamAdapter extends SportsStatsTeamAdapter {

	/**
	 * The bucket keys and the localized names built in getBucketListNames share one order, so
	 * index i in one matches index i in the other.
	 */
	private final String[] mBucketList = { "Hitting", "Pitching", "Fielding" };
	private String [] mBucketListNames = null;
	
    public BaseballStatsTeamAdapter(String bookmarkId, BaseAdapter adapter, int nNoItems) {
		super(bookmarkId, adapter, nNoItems);
		ContentParserFactory.getInstance().registerParser("sports-baseball-stats-team", new BaseballContentParser());
	}

    @Override
    protected String getStatDesc(Context context, int nStatType){
    	return BaseballTeam.getStatDesc(context, nStatType);
    }

	@Override
	protected boolean isOpponentShown() {
		return false;
	}

	@Override
	public String[] getBucketList() {
		return mBucketList;
	}

	@Override
	public String[] getBucketListNames(Context context) {
		// Names are built on the first call and then cached, so later calls ignore the context
		// they are given and keep the first call's strings.
		if( mBucketListNames == null )
			mBucketListNames = new String[] {
				context.getString(R.string.tabHitting),
				context.getString(R.string.tabPitching),
				context.getString(R.string.tabFielding)
			};
		return mBucketListNames;
	}	
}
