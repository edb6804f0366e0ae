/*
 * Schedule adapter for hockey that adds nothing beyond its superclass except registering a
 * HockeyContentParser for team match content on the shared factory at construction.
 */
package com.handmark.mpp.widget;

import android.widget.BaseAdapter;

import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.hockey.HockeyContentParser;

public class HockeyScheduleAdapter extends SportsScheduleAdapter {

	public HockeyScheduleAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId, int nBucketType) {
		super(bookmarkId, parent,noItemsStringId,nBucketType);
		
		ContentParserFactory cf = ContentParserFactory.getInstance();
		cf.registerParser("sports-icehockey-matches-team", new HockeyContentParser());
	}
}
