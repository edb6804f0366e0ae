/*
 * Basketball schedule adapter: it reuses SportsScheduleAdapter and, when constructed, registers a
 * BasketballContentParser with the shared ContentParserFactory under the team-matches key.
 */
package com.handmark.mpp.widget;

import android.widget.BaseAdapter;

import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.basketball.BasketballContentParser;

public class BasketballScheduleAdapter extends SportsScheduleAdapter
{
	public BasketballScheduleAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId, int nBucketType) {
		super(bookmarkId, parent, noItemsStringId, nBucketType);
		ContentParserFactory.getInstance().registerParser("sports-basketball-matches-team", new BasketballContentParser());
	}
}
