/*
 * Lists a teams poll ordered by each item's position value, with one row per item showing the
 * team's rank and full name. Creating the adapter registers a SportsContentParser for
 * "sports-teams-poll" content with the shared ContentParserFactory. Ads are never inserted, and no
 * row is enabled for selection.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.SportsContentParser;
import com.handmark.mpp.data.sports.SportsRank;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.dev.R;

import java.util.Collections;
import java.util.Comparator;

public class SportsTeamsPollAdapter extends BaseItemsAdapter
{
	public SportsTeamsPollAdapter(String sBookmarkId, BaseAdapter obj, int _nNoItems) 
	{
		super(sBookmarkId, obj, _nNoItems );

		// Parser for Sports data 
		ContentParserFactory f = ContentParserFactory.getInstance();
		f.registerParser( "sports-teams-poll", new SportsContentParser() );	
	}
	
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) 
	{
		// Sorting runs after the parent rebuild, so the final list follows position order.
		super.updateAvailableItems(bRefreshData, bInsertAds);
		
		// sort by position
		Collections.sort(mItems, new SortPValue());	
	}

	/**
	 * Left empty so no ads are ever added to the poll.
	 */
	@Override
	public void insertAds()
	{
		
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}
	
	/**
	 * Orders BaseItems by ascending position, so 3 sorts before 7. Any pair that includes a
	 * non-BaseItem compares as equal.
	 */
	class SortPValue implements Comparator<Object>
	{
		@Override
		public int compare(Object object1, Object object2)
		{
			if ((object1 instanceof BaseItem) && (object2 instanceof BaseItem))
			{
				BaseItem t1 = (BaseItem)object1;
				BaseItem t2 = (BaseItem)object2;
				
				int p1 = t1.getPosition();
				int p2 = t2.getPosition();
				
				if (p1 < p2)
					return -1;
				if (p1 > p2)
					return 1;
			}

			return 0;
		}
	}

	@Override
	public View getView(int nPosition, View cv, ViewGroup parent)
	{
		// A non-BaseItem item yields a null view.
		Object item = getItem(nPosition);
		Context c;
		View nView = null;
		BaseItem nItem;
		
		if ((item instanceof BaseItem))
		{
			c = parent.getContext();

			nItem = (BaseItem)item;
			Team team = nItem.getParsedContent() instanceof Team ? (Team)nItem.getParsedContent() : null;							
			
			// reuse the recycled poll row, otherwise inflate a new layout
			if ((cv != null) && (cv.getId() == R.id.sports_poll_item))
				nView = cv;
			else
			{
				final LayoutInflater nFlater = LayoutInflater.from(c);
				nView = nFlater.inflate(R.layout.sports_poll_item, null);
			} 
			
			// A row whose item holds no Team keeps whatever text the layout or the recycled view
			// already had.
			if (team != null)
			{
				SportsRank tr = team.getRank("");
				((TextView)nView.findViewById(R.id.rank)).setText("");
				// The rank is cleared first so a team without a rank shows blank. A rank of 4
				// reads "4.".
				if (tr != null)
				{
					TextView tv = (TextView)nView.findViewById(R.id.rank);
					tv.setText(tr.getValue() + ".");			
				}
				
				TextView name = (TextView)nView.findViewById(R.id.team_name);					
				name.setText(team.getFullName());
			}
		}
		
		return nView;
	}
}
