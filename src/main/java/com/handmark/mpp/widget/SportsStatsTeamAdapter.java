/*
 * Shows one team's statistics as a table sorted by stat key. Subclasses supply the scope buckets,
 * their display names, the stat descriptions and whether an opponent column appears.
 * updateAvailableItems rebuilds everything from the item cache, placing each stat of a single
 * cached Team into the bucket whose scope matches, or straight into mItems when no buckets are
 * named. Each bucket is sorted and headed by a header row, and only the bucket at mDatePosition is
 * copied into mItems, behind a selector row when there are several. getView draws stat and header
 * rows and hands every other item to the parent.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.sports.SportsTeamStat;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class SportsStatsTeamAdapter extends SportsAdapter 
{
	private final static String ACTION_STATS_HDR = "ActionStatsHeader";
	private final static String TAG = "SportsStatsTeamAdapter";
	
	public SportsStatsTeamAdapter(String sBookmarkId, BaseAdapter obj, int nNoItems) 
	{
		super(sBookmarkId, obj, nNoItems, 0);
	}

	@Override
	public int getItemViewType(int position)
	{
		return 24;
	}

	@Override
	public boolean isEnabled(int position)
	{
		Object item = getItem( position );
		
		// Only advertising rows with a click URL respond to taps; stat and header rows do not.
		return (( item instanceof AdvertisingCache.AdvertisingItem ) && (((AdvertisingCache.AdvertisingItem)item).AdImageClickUrl.length() > 0 ));
	}
	
	/**
	 * Stats go to bucket j when their scope equals getBucketList()[j]. Buckets are created from
	 * getBucketListNames in the same order, so both arrays must match in length and order.
	 */
	public abstract String[] getBucketList();
	public abstract String[] getBucketListNames(Context c);
	protected abstract String getStatDesc (Context c, int nKey);
	protected abstract boolean isOpponentShown();
	
	/**
	 * Orders stats by ascending key. It casts every element to SportsTeamStat, so it runs on each
	 * list before its header row is inserted.
	 */
	class StatsComparator implements Comparator<Object>
	{
		@Override
		public int compare(Object object1, Object object2)
		{
			SportsTeamStat t1 = (SportsTeamStat)object1;
			SportsTeamStat t2 = (SportsTeamStat)object2;
			
			return t1.key < t2.key ? -1 : t1.key > t2.key ? 1 : 0;
		}		
	}

	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds)
	{	
		// With bRefreshData, the ads currently in mItems are kept in mAds before mItems is
		// cleared, so they can be inserted again at the end.
		mAds.clear();
		
		if (bRefreshData)
		{
			for (Object item : mItems)
				if (item instanceof AdvertisingCache.AdvertisingItem)
					mAds.add((AdvertisingCache.AdvertisingItem)item);
		}
		
		if (mBuckets != null)
			mBuckets.clear();
		// mDatePosition is not reset here, so the selected bucket survives a refresh.
		mBuckets = new ArrayList<>();
		mFirstContentItemIndex = 0;
		mContentItemCount = 0;
		mDateSelector = 0;
		mItems.clear();
		
		DateBucket bucket;
		
		String[] bucketList = getBucketListNames(Configuration.getApplicationContext());
		if (bucketList != null)
		{
			for (int i=0; i<bucketList.length; i++)
			{
				// Each bucket uses its display name as both id and label.
				bucket = new DateBucket(bucketList[i], bucketList[i]);
				mBuckets.add(bucket);
			}
		}
		Diagnostics.d("SportsStatsTeamAdapter", "update Available items:"+ mBookmarkId);  
		
		// collect the team's stats, split by scope when buckets are defined
		if (mItemsCache != null)
		{
			ArrayList<BaseItem> items = mItemsCache.getItems();
			BaseItem mStory = null;
			
			// Only a cache holding exactly one item is read; an empty cache or several items leave
			// the stats empty.
			if (items.size() == 1)
				mStory = items.get(0);
			
			if ((mStory != null) && (mStory.getParsedContent() instanceof Team))
			{
				Team t = (Team)mStory.getParsedContent();
				
				int i;
				int count;
				SportsTeamStat stat;
				
				count = t.getTeamStatsCount();
				for (i=0;i<count;i++)
				{
					stat = t.getTeamStat(i);
					if (stat != null)
					{				
						// When buckets exist, a stat whose scope matches none of them is dropped.
						if (mBuckets.size() != 0)
						{
							int j;
							
							for(j=0; j<getBucketList().length; j++)
							{
								if (stat.scope.equals(getBucketList()[j]))
								{
									mBuckets.get(j).Items.add(stat);
									break;
								}
							}
						}
						else
						{
							mItems.add(stat);
						}						
					}
				}				
			}
		}
		
		if (mBuckets.size() > 0) 
		{				
			mDateSelector = 0;
			
			// -1 means nothing is selected yet, so the first bucket is shown.
			if (mDatePosition == -1)
				mDatePosition = 0;
			
			// The selector row is added only when there is more than one bucket to switch between.
			if (mBuckets.size() > 1)
				mItems.add(new ListActionItem(mBookmarkId, "ActionDateSelector", "", -1));
			
			{
				int i;

				for (i=0;i<mBuckets.size();i++)
				{
					Collections.sort(mBuckets.get(i).Items, new StatsComparator());
					// Every bucket, not just the visible one, gets its header, so switching
					// buckets later needs no rebuild.
					mBuckets.get(i).Items.add(0, new ListActionItem(mBookmarkId, ACTION_STATS_HDR, "", -1));						
				}

				// Only the selected bucket's rows, header included, are shown in mItems.
				mItems.addAll(mBuckets.get(mDatePosition).Items);
			}
		}
		Diagnostics.d("SportsStatsTeamAdapter", "update Available items:"+ mItems.size());  
		// Counts the selector, header and stat rows, before ads or a no-data row are added.
		mContentItemCount = mItems.size();
		
		// Unbucketed stats are sorted while mItems holds only stats, and the header row is then
		// put at index 0.
		if (mItems.size() == 0)
			onEmptyBookmarkItem();
		else if (mBuckets.size() == 0)
		{
			Collections.sort(mItems, new StatsComparator());
			mItems.add(0, new ListActionItem(mBookmarkId, ACTION_STATS_HDR, "", -1));
		}
		
		// A no-data row carrying the mNoItemsStringId message is added if the list is still empty.
		if (mItems.size() == 0)
		{
			Context context = Configuration.getApplicationContext();			
			ListActionItem actionNoData = new ListActionItem(mBookmarkId, "ActionNoData", context.getResources().getString(mNoItemsStringId), -1);
			mItems.add(actionNoData);	
		}
		
		if ((mAds.size() > 0) || (bInsertAds))
			insertAds();
	}

	/**
	 * A recycled view is reused only when its root id matches the layout for this item kind. Items
	 * that are neither stats nor stats headers, including other action rows and ads, fall through
	 * to super.getView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		Context context = parent.getContext();	
		View nView = null;

		Object item = getItem(position);

		if (item == null)
			Diagnostics.e(TAG, "item at position [" + position +" ] is NULL");
		if ((item instanceof SportsTeamStat))
		{
			if ((convertView != null) && (convertView.getId() == R.id.team_stats_item))
				nView = convertView;
			else
			{
				final LayoutInflater nFlater = LayoutInflater.from(context);
				nView = nFlater.inflate(R.layout.sports_ts_item, null);
			} 
			
			SportsTeamStat sItem = (SportsTeamStat)item;
			TextView tView;

			tView = (TextView) nView.findViewById(R.id.stat_name);
			// The subclass turns the numeric stat key into its label.
			tView.setText(getStatDesc(context, sItem.key));
			
			tView = (TextView) nView.findViewById(R.id.team_stat);
			tView.setText(sItem.value);
			
			tView = (TextView) nView.findViewById(R.id.opponent_stat);
			// The opponent value column is shown or removed according to the subclass.
			if (isOpponentShown())
			{
				tView.setVisibility(View.VISIBLE);
				tView.setText(sItem.opponentvalue);
			}
			else
				tView.setVisibility(View.GONE);
		}
		else if ((item instanceof ListActionItem))
		{
			ListActionItem aItem = (ListActionItem)item;
			
			if (aItem.Id.equals(ACTION_STATS_HDR))
			{
				if ((convertView != null) && (convertView.getId() == R.id.team_stats_layout))
					nView = convertView;
				else
				{
					LayoutInflater layoutInflater = LayoutInflater.from(context);
					nView = layoutInflater.inflate(R.layout.sports_ts_header, null); 

					TextView tView = (TextView)nView.findViewById(R.id.opponentColumn);
					if (isOpponentShown())
						tView.setVisibility(View.VISIBLE);
					else
						tView.setVisibility(View.GONE);
					
					{ // set the color
						// The header background is the section colour with alpha 80 out of 255,
						// drawn translucently over the list.
						ColorDrawable bkDrawable = new ColorDrawable(context.getResources().getColor(R.color.color_sport_section_background));
			  			bkDrawable.setAlpha(80);
						nView.setBackgroundDrawable(bkDrawable);
					}
				}
			}	
		}
		
		if (nView == null)
			nView = super.getView(position, convertView, parent);
		
		return nView;
	}
}
