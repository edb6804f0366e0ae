/*
 * Turns a bookmark's items into the rows of a sports list, optionally split into buckets.
 * updateAvailableItems lets the base adapter load mItems, takes its BaseItems out and sorts them,
 * groups them by a per-type label, and puts back only the selected bucket, then the ads. getView
 * draws the bucket selector as tabs or as a left/right arrow bar. A tap there calls selectBucket,
 * which sets mDatePosition and runs the rebuild again. mBuckets and mDatePosition are shared by
 * the rebuild, the selector and the bucket accessors, so they always describe the last rebuild.
 */
package com.handmark.mpp.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.soccer.SoccerEvent;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the sports list adapters. Rows may be split into buckets (dates, months, stages or the
 * tabs of stats and standings); only the selected bucket is listed, after an "ActionDateSelector"
 * row when there is more than one. Bucket types: 0 none, 1 by day, 2 by month, 3 by soccer group
 * or round.
 */
public class SportsAdapter extends BaseItemsAdapter
{
	/**
	 * Ids of the action rows this adapter draws itself in getView. Rows with any other id go to
	 * the base adapter.
	 */
	private static final String ACTION_DATE_SELECTOR = "ActionDateSelector";
	private static final String ACTION_GROUP_HEADER = "ActionGroupHeader";
	/**
	 * Only three tab buttons exist, so the tab selector can serve at most three buckets. With
	 * more, the arrow bar is drawn instead.
	 */
	private static final int[] TABS = { R.id.tab0, R.id.tab1, R.id.tab2 };

	public static class DateBucket
	{
		/**
		 * Shown on the selector. Key is the value used to find the bucket again;
		 * updateAvailableItems passes the label for both.
		 */
		public final String Label;
		public final String Key;
		public ArrayList<Object> Items;

		public DateBucket(String label, String key)
		{
			this(label, key, 0);
		}

		/**
		 * n is the initial capacity of Items.
		 */
		public DateBucket(String label, String key, int n)
		{
			Label = label;
			Key = key;
			Items = new ArrayList<Object>(n);
		}
	}

	/**
	 * Orders items by the start time of their event; items without one come first.
	 */
	public static class SortChron implements Comparator<BaseItem>
	{
		/**
		 * Compares explicitly rather than subtracting, so long times far apart cannot overflow an
		 * int result. An item whose content is not a SportsEvent counts as time 0 and sorts first.
		 */
		public int compare(BaseItem item1, BaseItem item2)
		{
			long t1 = startTime(item1);
			long t2 = startTime(item2);
			return (t1 < t2) ? -1 : ((t1 > t2) ? 1 : 0);
		}

		private static long startTime(BaseItem item)
		{
			Object o = item.getParsedContent();
			return (o instanceof SportsEvent) ? Utils.ParseTimestamp(((SportsEvent)o).getStartDateTime()).getTime() : 0;
		}
	}

	protected ArrayList<DateBucket> mBuckets = null;
	/**
	 * The selected bucket, -1 while none is chosen.
	 */
	protected int mDatePosition = -1;
	/**
	 * The selector drawn for the buckets: 0 tabs (up to three buckets), otherwise arrows.
	 */
	protected int mDateSelector = 0;
	protected int mBucketType = 0;

	public SportsAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId, int bucketType)
	{
		super(bookmarkId, parent, noItemsStringId);
		mBucketType = bucketType;
	}

	/**
	 * Subclasses may override this to change the order. Buckets are created in the order their
	 * first item appears after this sort, so chronological sorting gives chronological buckets.
	 */
	protected void onSortItems(List<BaseItem> items)
	{
		Collections.sort(items, new SortChron());
	}

	/**
	 * With bRefreshData the selected bucket and the ads already shown are kept.
	 */
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds)
	{
		// The selection survives only a refresh. A full reload passes -1, so getCurrentBucket
		// picks the bucket again.
		int saveDatePosition = bRefreshData ? mDatePosition : -1;
		// Ads are withheld here and inserted once at the end, after mItems has been rebuilt.
		super.updateAvailableItems(bRefreshData, false);

		// Only BaseItem rows are kept. Other rows the base added are dropped once mItems is
		// cleared below, and when no BaseItem exists, mItems is left as the base built it.
		ArrayList<BaseItem> items = new ArrayList<BaseItem>();
		for (Object item : mItems)
		{
			if (item instanceof BaseItem)
				items.add((BaseItem)item);
		}
		mBuckets = null;
		mDatePosition = -1;
		if (items.size() > 0)
		{
			onSortItems(items);
			mItems.clear();
			if (mBucketType >= 1 && mBucketType <= 3)
			{
				mBuckets = new ArrayList<DateBucket>();
				// Every bucketed rebuild sets the arrow style. The tab style is drawn only if
				// mDateSelector is 0 when getView runs.
				mDateSelector = 1;
				for (BaseItem item : items)
				{
					String label = getBucketLabel(item);
					DateBucket bucket = null;
					// A linear search by key. Keys are unique because a bucket is only created
					// when no match exists.
					for (DateBucket b : mBuckets)
					{
						if (b.Key.equals(label))
							bucket = b;
					}
					if (bucket == null)
					{
						bucket = new DateBucket(label, label);
						mBuckets.add(bucket);
					}
					bucket.Items.add(item);
				}
				// For example, a saved position of 2 stays if three or more buckets remain. If
				// only two remain, the current bucket is chosen instead.
				mDatePosition = (saveDatePosition >= 0 && saveDatePosition < mBuckets.size()) ? saveDatePosition : getCurrentBucket();
				// A lone bucket gets no selector row, only its items.
				if (mBuckets.size() > 1)
					mItems.add(new ListActionItem(mBookmarkId, ACTION_DATE_SELECTOR, "", -1));
				// mItems ends up as the optional selector row plus the chosen bucket's items, and
				// mContentItemCount counts both before any ads.
				mItems.addAll(mBuckets.get(mDatePosition).Items);
			}
			else
			{
				mItems.addAll(items);
			}
			mContentItemCount = mItems.size();
		}

		// Ads are put back whenever some were shown before, even when bInsertAds is false.
		if ((mAds.size() > 0) || bInsertAds)
			insertAds();
	}

	/**
	 * Type 3 uses the soccer group, or the round when the group is empty; non-soccer events fall
	 * through to the day label. Type 2 uses a month separator and type 1 the short event date.
	 * Items without event content all get "" and share one bucket.
	 */
	private String getBucketLabel(BaseItem item)
	{
		Object o = item.getParsedContent();
		if (!(o instanceof SportsEvent))
			return "";
		SportsEvent event = (SportsEvent)o;
		if (mBucketType == 3 && event instanceof SoccerEvent)
		{
			String group = ((SoccerEvent)event).getGroup();
			return (group.length() > 0) ? group : ((SoccerEvent)event).getRound();
		}
		if (mBucketType == 2)
			return Utils.formatDateSeparatorByMonth(Configuration.getApplicationContext(), Utils.ParseTimestamp(event.getStartDateTime()));
		return event.getFormatedEventDateShort();
	}

	/**
	 * The first bucket with an event that has not ended, else the last one.
	 */
	private int getCurrentBucket()
	{
		for (int i = 0; i < mBuckets.size(); i++)
		{
			for (Object item : mBuckets.get(i).Items)
			{
				Object o = ((BaseItem)item).getParsedContent();
				if ((o instanceof SportsEvent) && ((SportsEvent)o).getEventStatus() <= SportsEvent.STATUS_MID_EVENT)
					return i;
			}
		}
		return mBuckets.size() - 1;
	}

	@Override
	public int getBucketCount()
	{
		return (mBuckets != null) ? mBuckets.size() : 0;
	}

	@Override
	public int getBucketItemsCount(int bucketpos)
	{
		// Expects a bucketed list and a valid position; there is no bounds check.
		return mBuckets.get(bucketpos).Items.size();
	}

	@Override
	public Object getBucketItem(int bucketpos, int index)
	{
		return mBuckets.get(bucketpos).Items.get(index);
	}

	/**
	 * Draws the bucket selector and the "ActionGroupHeader" rows; every other row is left to
	 * BaseItemsAdapter.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Object item = getItem(position);
		if (item instanceof ListActionItem)
		{
			ListActionItem action = (ListActionItem)item;
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			if (action.Id.equals(ACTION_GROUP_HEADER))
			{
				// A recycled view is reused only when its root id matches the needed layout,
				// because the selector and header rows share this adapter with the base rows.
				View view = (convertView != null && convertView.getId() == R.id.group_separator) ? convertView : inflater.inflate(R.layout.group_separator, null);
				((TextView)view.findViewById(R.id.group_label)).setText(action.Label);
				return view;
			}
			if (action.Id.equals(ACTION_DATE_SELECTOR) && mDateSelector == 0 && mBuckets.size() <= TABS.length)
			{
				RadioGroup group = (RadioGroup)((convertView != null && convertView.getId() == R.id.date_selector_0) ? convertView : inflater.inflate(R.layout.date_selector_0, null));
				// The old listener is removed first, so checking the current tab while binding
				// does not trigger selectBucket.
				group.setOnCheckedChangeListener(null);
				for (int i = 0; i < TABS.length; i++)
				{
					RadioButton tab = (RadioButton)group.findViewById(TABS[i]);
					tab.setVisibility((i < mBuckets.size()) ? View.VISIBLE : View.GONE);
					if (i < mBuckets.size())
						tab.setText(mBuckets.get(i).Label);
				}
				// mDatePosition is below three here because this branch requires three buckets or
				// fewer.
				group.check(TABS[mDatePosition]);
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup g, int checkedId)
					{
						for (int i = 0; i < TABS.length; i++)
						{
							if (TABS[i] == checkedId)
								selectBucket(i);
						}
					}
				});
				return group;
			}
			if (action.Id.equals(ACTION_DATE_SELECTOR))
			{
				View view = (convertView != null && convertView.getId() == R.id.date_selector_1) ? convertView : inflater.inflate(R.layout.date_selector_1, null);
				((TextView)view.findViewById(R.id.label)).setText(mBuckets.get(mDatePosition).Label);
				// Each arrow targets the neighbouring bucket. An arrow with no neighbour is made
				// invisible so its slot keeps its width.
				setArrow(view.findViewById(R.id.left_icon), mDatePosition - 1);
				setArrow(view.findViewById(R.id.right_icon), mDatePosition + 1);
				return view;
			}
		}
		return super.getView(position, convertView, parent);
	}

	private void setArrow(View arrow, final int bucket)
	{
		arrow.setVisibility((bucket >= 0 && bucket < mBuckets.size()) ? View.VISIBLE : View.INVISIBLE);
		arrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				selectBucket(bucket);
			}
		});
	}

	/**
	 * Lists the given bucket instead of the selected one.
	 */
	protected void selectBucket(int bucket)
	{
		// Choosing the current bucket does nothing. Otherwise the refresh rebuild keeps the new
		// mDatePosition as its saved position, and both this adapter and any parent adapter are
		// told to redraw.
		if (bucket != mDatePosition)
		{
			mDatePosition = bucket;
			updateAvailableItems(true, false);
			notifyDataSetChanged();
			if (mParentAdapter != null)
				mParentAdapter.notifyDataSetChanged();
		}
	}
}
