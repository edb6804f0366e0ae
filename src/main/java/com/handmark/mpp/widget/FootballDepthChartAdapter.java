/*
 * Builds a football depth chart from a single parsed team story by sorting each player's depth
 * positions into offense, defense and special-teams buckets. Each bucket is sorted by position
 * code and then by depth, and a header row is inserted wherever the position code changes. Only
 * the selected bucket is flattened into the list, after a selector row, and ads are merged in
 * last. getView draws the position rows and header rows itself and passes every other row type to
 * the base class.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.SportsPosition;
import com.handmark.mpp.data.sports.football.FootballContentParser;
import com.handmark.mpp.data.sports.football.FootballPlayer;
import com.handmark.mpp.data.sports.football.FootballTeam;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FootballDepthChartAdapter extends SportsAdapter {

	private static final String TAG = "FootballDepthChartAdapter";
	private static final String PLAYERNAME = "player-name";
	protected static final String ACTION_POSITION_HDR = "ActionPositionHeader";
	
    public FootballDepthChartAdapter(String _bookmarkId, BaseAdapter parent, int noItemsStringId) { 
    	// A zero string ID falls back to the no-scores message. Every new instance registers a
    	// fresh parser for the football depth content type.
    	super(_bookmarkId, parent, ((noItemsStringId == 0) ? R.string.no_scores : noItemsStringId), 0);
    	ContentParserFactory.getInstance().registerParser("sports-football-depth", 
    			new FootballContentParser());
    }

	@Override
	public int getItemViewType(int position) {
		// Every row reports the same view type, whether it is a position, a header, an ad or a
		// selector.
		return 26;
	}

	@Override
	public boolean isEnabled(int position) {

		// Only ads with a click URL can be selected
		boolean enabled = false;
		Object item = getItem(position);

		if (item instanceof AdvertisingCache.AdvertisingItem) {
			AdvertisingCache.AdvertisingItem aItem = (AdvertisingCache.AdvertisingItem) item;
			// Only an ad with a non-empty click URL can be selected. Position and header rows can
			// never be selected.
			if (aItem.AdImageClickUrl.length() > 0) {
				enabled = true;
			}
		}

		return enabled;
	}

	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {

		// If refreshing, keep the ads currently in the list
		int saveDatePosition=-1;
		// Ads are kept only on refresh. Without a refresh mAds stays empty, so insertAds at the
		// end runs only when bInsertAds is true.
		mAds.clear();
		if (bRefreshData) {
			// The selected tab index is saved so a refresh can restore it at the end.
			saveDatePosition = mDatePosition;

			for (Object obj : mItems) {
				if (obj instanceof AdvertisingCache.AdvertisingItem)
					mAds.add((AdvertisingCache.AdvertisingItem) obj);
			}
		}

		// Refill our collection
		if (mBuckets != null) {
			mBuckets.clear();
		}

		// All bucket, selector and count state is reset, so every call rebuilds the list from
		// scratch.
		mBuckets = new ArrayList<DateBucket>();
		mDatePosition = -1;
		mFirstContentItemIndex = 0;
		mContentItemCount = 0;
		mDateSelector = 0;
		mItems.clear();

		Context context = Configuration.getApplicationContext();
		Resources resources = context.getResources();
        // The order of these buckets matters: the source matching below adds to buckets 0, 1 and 2
        // by index.
        mBuckets.add(new SportsAdapter.DateBucket(resources.getString(R.string.sports_offense), "offense"));
        mBuckets.add(new SportsAdapter.DateBucket(resources.getString(R.string.sports_defense), "defense"));
        mBuckets.add(new SportsAdapter.DateBucket(resources.getString(R.string.sports_special_teams), "special-teams"));
        

		Diagnostics.d(TAG, "update Available items:" + mBookmarkId);

        if (mItemsCache != null) {
            ArrayList<BaseItem> items = mItemsCache.getItems();
            // the items are expected to contain a single story
            BaseItem mStory = null;
            // The cache must hold exactly one item. With zero items or more than one, the buckets
            // stay empty and only the selector and the no-data row are shown.
            if (items.size() == 1)
                mStory = items.get(0);

            if (mStory != null && mStory.getParsedContent() instanceof FootballTeam) {
                FootballTeam team = (FootballTeam) mStory.getParsedContent();
                int count = team.getPlayersCount();
                
                for (int i = 0; i < count; i++) {
                	FootballPlayer player = (FootballPlayer) team.getPlayerByPosition(i);
                	if (player != null) {
                		int pcount = player.getDepthPositionCount();
                		for (int pidx = 0; pidx < pcount; pidx++) {
                			SportsPosition position = player.getDepthPosition(pidx);
	                		if (position != null) {
	                			// The full name is stored on the position itself because getView
	                			// reads it back from there and has no link to the player.
	                			position.setProperty(PLAYERNAME, player.getFirstName() + " " + player.getLastName());
	                            // A position whose source matches none of the three strings is
	                            // dropped.
	                            if (position.getSource().equals("offense"))
	                            	mBuckets.get(0).Items.add(position);
	                            else if (position.getSource().equals("defense"))
	                            	mBuckets.get(1).Items.add(position);
	                            else if (position.getSource().equals("special-teams"))
	                            	mBuckets.get(2).Items.add(position);                	                
	                		}
                		}
                	}
                }
            }
        }
        
        // Flatten out our buckets into a items list.
        // Add special ActionDateSelector item
        // to the start of the list. This will be
        // the drop down selector for this
        // grouping of data.

        // Items are listed by position, with a header before each player position.
        // let's first make those headers
        for (DateBucket bucket : mBuckets) {
            
        	// Sorting puts rows with the same position code next to each other, lowest depth
        	// first, so the header pass below sees each position as one run.
        	Collections.sort(bucket.Items, new PostionComparator());
        	// tempplayer is used only to look up position descriptions.
        	FootballPlayer tempplayer = new FootballPlayer();
        	int playerPosition;
        	int curPlayerPosition = -1;
        	// The size is re-read on each pass because headers grow the list. Example: sorted
        	// [QB1, QB2, RB1] gets a header at 0, and i is bumped to 1 and then to 2 (QB2, no
        	// change). At i=3, RB1 gets a header, giving [QB hdr, QB1, QB2, RB hdr, RB1].
        	for (int i=0; i<bucket.Items.size(); i++) {
        		Object item = bucket.Items.get(i);
        		if ( item instanceof SportsPosition) {
        			playerPosition = FootballPlayer.getPlayerPosition((SportsPosition)  item);
        			if (playerPosition != curPlayerPosition){
        				bucket.Items.add(i, new ListActionItem("", ACTION_POSITION_HDR, 
        						tempplayer.getPositionDesc(context, playerPosition), -1));
        				curPlayerPosition = playerPosition; 
        				// This skips the position that the insert shifted right. The loop's own
        				// i++ then moves past it, and header items fail the instanceof test
        				// anyway.
        				i++;
        			}
        		}	
        	}	
        }
        
        // The saved tab is restored only if it is still a valid bucket index. Otherwise the first
        // bucket, offense, is used.
        if (saveDatePosition != -1 && saveDatePosition < mBuckets.size())
            mDatePosition = saveDatePosition;

        if (mDatePosition == -1)
            mDatePosition = 0;

        // The selector row always sits at index 0, ahead of the chosen bucket's rows.
        ListActionItem item = new ListActionItem(mBookmarkId,
                        "ActionDateSelector", "", -1);
        mItems.add(item);
        
		mItems.addAll(mBuckets.get(mDatePosition).Items);
        Diagnostics.d(TAG, "update Available items:" + mItems.size());

		// The content count includes the selector row.
		mContentItemCount = mItems.size();

		// A size of 1 means only the selector is present. The size is checked again after
		// onEmptyBookmarkItem, so the no-data row is added only if the list still holds just the
		// selector.
		if (mItems.size() == 1) {
			onEmptyBookmarkItem();
		}

		// Ensure that the list holds more than the selector row
		if (mItems.size() == 1) {
			ListActionItem actionNoData = new ListActionItem(mBookmarkId,
					"ActionNoData", context.getResources().getString(mNoItemsStringId), -1);
			mItems.add(actionNoData);
		}

		// Ads saved from the old list are merged back in, or new ones are added when bInsertAds is
		// true.
		if ((mAds.size() > 0) || bInsertAds) {
			insertAds();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		View newView = null;
		Object item = getItem(position);
		if (item == null) {
			Diagnostics.e(TAG, "item at position [" + position + " ] is NULL");
		}
		
		if (item instanceof SportsPosition) {
            // A recycled view is reused only if it is a depth row.
            if (convertView == null || convertView.getId() != R.id.depth_item_layout) {
            	newView = LayoutInflater.from(context).inflate(R.layout.football_depth_item, null);
            } else {
                newView = convertView;
            }
            
            //update text view
            TextView tView = (TextView) newView.findViewById(R.id.depth);
            SportsPosition dPosition =  (SportsPosition) item;
            if (dPosition != null) {
            	int depth = dPosition.getDepth();
 			   // Depth 1 shows the starter label. Depths 2 and 3 get their own suffixes, and any
 			   // other value, for example 4, shows as "4" followed by the th suffix.
 			   switch(depth) {
				case 1:
				   tView.setText(context.getString(R.string.sports_starter));
				   break;
				case 2:
				   tView.setText(depth + context.getString(R.string.nd));
				   break;
				case 3:
					tView.setText(depth + context.getString(R.string.rd));
					break;
				default:
		            tView.setText(depth + context.getString(R.string.th));
				   break;
			   }
            	
            }
            
            tView = (TextView) newView.findViewById(R.id.name);
            tView.setText(dPosition.getPropertyValue(PLAYERNAME));
            
		}
		else if (item instanceof ListActionItem) {
			ListActionItem aItem = (ListActionItem) item;
			// Only position headers are drawn here. Other action rows, such as the selector and
			// no-data rows, leave newView null and fall through to the base class.
			if (aItem.Id.equals(ACTION_POSITION_HDR)) {

				// The styling below is applied only when a view is inflated. A reused view keeps
				// the styling it already has.
				if (convertView == null || convertView.getId() != R.id.action_item) {
					newView = LayoutInflater.from(context).inflate(R.layout.action_item, null);
					// 5 is converted by Utils.getPixels and used both for the vertical padding and
					// for the label's left margin.
					int padding = Utils.getPixels(context, 5);
					newView.setPadding(0, padding, 0, padding);

					TextView tView = (TextView) newView.findViewById(R.id.label);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tView.getLayoutParams();
					params.leftMargin = padding;
					tView.setLayoutParams(params);
					tView.setTextColor(context.getResources().getColor(R.color.color_window_text_byline));
					tView.setTextSize(14);
					
					ColorDrawable bkDrawable = new ColorDrawable(context.getResources().getColor(R.color.color_football_section_background));
					// An alpha of 80 out of 255 lets the background behind the header show
					// through.
					bkDrawable.setAlpha(80);

					newView.setBackgroundDrawable(bkDrawable);
				} else {
					newView = convertView;
				}

				TextView tView = (TextView) newView.findViewById(R.id.label);
				tView.setText(aItem.Label);
			}
		}
		
		if (newView == null) {
			// Handle the rest of the item types here
			newView = super.getView(position, convertView, parent);
		}

		return newView;
		
	}
	
	/**
	 * Compares by position code first and then by depth. Both arguments are cast to
	 * SportsPosition, which holds because buckets are sorted before any header rows are inserted.
	 */
	class PostionComparator implements Comparator<Object> {
		
	    public int compare(Object obj1, Object obj2) {
	    	SportsPosition spos1 = (SportsPosition) obj1;
	    	SportsPosition spos2 = (SportsPosition) obj2;
	    	   
	    	int pos1 = FootballPlayer.getPlayerPosition(spos1);
	    	int pos2 = FootballPlayer.getPlayerPosition(spos2);
	    	if (pos1 < pos2)
	    		return -1;
	    	else if (pos1 > pos2)
	    		return 1;
	    	int depth1 = spos1.getDepth();
	    	int depth2 = spos2.getDepth();
	    	if (depth1 < depth2)
	    		return -1;
	    	// Two entries with the same position code and depth compare as equal.
	    	return (depth1 > depth2) ? 1 : 0;
	    }
	}

}
