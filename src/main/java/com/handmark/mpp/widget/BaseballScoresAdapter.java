/*
 * A scores adapter whose only baseball-specific work is registering the baseball parser for weekly
 * match data.
 */
package com.handmark.mpp.widget;

import android.widget.BaseAdapter;

import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.baseball.BaseballContentParser;

public class BaseballScoresAdapter extends ViewScoresAdapter {

	public BaseballScoresAdapter(String bookmarkId, BaseAdapter adapter, int nNoItems, int nBucketType){
		super(bookmarkId, adapter, nNoItems, nBucketType);
		// Registration runs after the superclass constructor, and each new adapter registers a
		// fresh parser under the same key.
		ContentParserFactory.getInstance().registerParser("sports-baseball-matches-week", new BaseballContentParser());
	}
}
