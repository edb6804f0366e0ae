/*
 * Base for score lists. A no-items string id of 0 becomes the no-scores message, every position
 * reports view type 21, and list item dividers are off unless a subclass turns them on.
 */
package com.handmark.mpp.widget;

import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.dev.R;

public class SportsScoresAdapter extends SportsAdapter
{
	public SportsScoresAdapter(String sBookmarkId, BaseAdapter obj, int nNoItemsString, int nBucketType) 
	{
		super(sBookmarkId, obj, nNoItemsString == 0 ? R.string.no_scores : nNoItemsString, nBucketType);
	}

	@Override
	public boolean usesListItemDivider()
	{
		return false;
	}

	static class ScoresViewHolder
	{
		TextView group;
		TextView away_team;
		TextView home_team;
		TextView match_info;
		TextView time;
		TextView date;
		ImageView away_logo;
		ImageView home_logo;
	}

	@Override
	public int getItemViewType(int position)
	{
		// One constant type for all rows, so row recycling never separates them by kind.
		return 21;
	}			
}
