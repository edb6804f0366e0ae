/*
 * Renders soccer league standings rows. The constructor registers SoccerContentParser for
 * "sports-soccer-teams" items. onSortItems groups items by feed id and orders each group by
 * position. getView draws SoccerTeam items through a cached holder, inflates or reuses the column
 * header for the "ActionGroupColumnHeader" action item, and hands every other item, null included,
 * to the superclass.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.sports.soccer.SoccerContentParser;
import com.handmark.mpp.data.sports.soccer.SoccerTeam;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SoccerStandingsAdapter extends SportsStandingsAdapter {

	private final static String TAG = "SoccerStandingsAdapter";
	
	public SoccerStandingsAdapter(String bookmarkId,
			BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId);
		ContentParserFactory.getInstance().registerParser("sports-soccer-teams", new SoccerContentParser());
	}
	
	@Override
	protected void onSortItems(List<BaseItem> items) {
		// Sorts the list in place with the comparator below.
		Collections.sort(items, new SortPosition());
	}

	/**
	 * Different feed ids compare as strings; within one feed, lower position comes first, so
	 * ("a",3) precedes ("b",1) and ("a",1) precedes ("a",3).
	 */
	class SortPosition implements Comparator<BaseItem> {
		@Override
		public int compare(BaseItem o1, BaseItem o2) {
			return o1.getFeedId().equals(o2.getFeedId()) ? (o1.getPosition() > o2.getPosition() ? 1 :
				(o1.getPosition() < o2.getPosition() ? -1 : 0)) : o1.getFeedId().compareTo(o2.getFeedId());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cview = null;
		Object item = getItem(position);
		Context context = parent.getContext();
		if (item == null)
			Diagnostics.e(TAG, "item at position [" + position + " ] is NULL");
		if (item instanceof BaseItem) {
			BaseItem nItem = (BaseItem)item;
			if (nItem.getParsedContent() instanceof SoccerTeam) {
				SoccerTeam team = (SoccerTeam)nItem.getParsedContent();
                StandingsViewHolder holder;
                // A recycled view is reused only when its tag is a StandingsViewHolder, which
                // keeps header rows from being treated as team rows.
                if ((convertView != null) && (convertView.getTag() instanceof StandingsViewHolder)) {
                    holder = (StandingsViewHolder)convertView.getTag();
                    cview = convertView;
				} else {
                    cview = LayoutInflater.from(context).inflate(R.layout.soccer_standings_item, null);
                    holder = new StandingsViewHolder();
                    holder.team_logo = (ImageView)cview.findViewById(R.id.team_logo);
                    holder.team_name = (TextView)cview.findViewById(R.id.team_name);
						holder.team_pts = (TextView)cview.findViewById(R.id.soccer_pts);
						holder.team_p = (TextView)cview.findViewById(R.id.soccer_p);
						holder.team_w = (TextView)cview.findViewById(R.id.soccer_w);
						holder.team_d = (TextView)cview.findViewById(R.id.soccer_d);
						holder.team_l = (TextView)cview.findViewById(R.id.soccer_l);
                    cview.setTag(holder);
				}
				// get the team's logo
				if (team.hasParticipantLogo()) {
                    Enclosure imageEnclosure = team.getParticipantLogoEnclosure();
                    if (imageEnclosure != null) {
                        int pixels = Utils.getPixels(context, 30);
                        Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
						if (bitmap != null) {
                            holder.team_logo.setImageBitmap(bitmap);
						} else {
							// clear out old/incorrect images
							initHandler();
                            // The tag records which enclosure's image this recycled ImageView is
                            // waiting for.
                            holder.team_logo.setTag(imageEnclosure.getItemId());
                            holder.team_logo.setImageResource(R.drawable.onebyone);
                            imageEnclosure.setImageReadyListener(this, holder.team_logo);
						}
					}
				} else
                    holder.team_logo.setImageResource(R.drawable.onebyone);

                holder.team_name.setText(team.getFullName());
				holder.team_pts.setText(team.getStandingPoints());
				holder.team_p.setText(team.getEventsPlayed());
				holder.team_w.setText(team.getWins());
				holder.team_d.setText(team.getTies());
				holder.team_l.setText(team.getLosses());
			}
		}
		else if (item instanceof ListActionItem) {
			ListActionItem lItem = (ListActionItem)item;
			// Only the column-header action item is handled here; other ListActionItems drop to
			// the superclass.
			if(lItem.Id.equals("ActionGroupColumnHeader")) {
                // Header rows carry no holder, so reuse is decided by the recycled view's id.
                if ((convertView != null) && (convertView.getId() == R.id.soccer_standings_header)) {
                    cview = convertView;
                } else {
                    cview = LayoutInflater.from(context).inflate(R.layout.soccer_standings_header, null);
                }
            }
		}

        if(cview==null) {
            // Covers null items, unknown types, and any case above that left cview unset.
            cview = super.getView(position, convertView, parent);
        }
        return cview;
	}
	
	/**
	 * Caches the seven views looked up once per inflated team row.
	 */
	static class StandingsViewHolder {
        ImageView team_logo;
        TextView team_name;
		TextView team_pts;
		TextView team_p;
		TextView team_w;
		TextView team_d;
		TextView team_l;
    }

}
