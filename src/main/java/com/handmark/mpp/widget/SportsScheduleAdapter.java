/*
 * Builds the team schedule list. After the inherited refresh, it inserts a group header row before
 * each run of events that share a new season type. Each event row is drawn by a static getView
 * that fills a ViewHolder cached in the row's tag. That row shows the opponent from the schedule
 * team's side, found by matching the schedule team's id or abbreviation against the home
 * participant. Items sort chronologically with SportsAdapter.SortChron, and list dividers are
 * turned on, replacing the scores adapter's false.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.Collections;
import java.util.List;

/**
 * Inherits the scores adapter's fixed item view type and its rule that a no-items string id of 0
 * becomes the no-scores message.
 */
public class SportsScheduleAdapter extends SportsScoresAdapter
{
	protected static final String SEPARATOR = " - ";
	/**
	 * Put before the opponent's name when the schedule team plays away, so the row reads "@ "
	 * followed by the name.
	 */
	protected static final String AT_SPACE = "@ ";
	
	public SportsScheduleAdapter(String sBookmarkId, BaseAdapter obj, int nNoItems, int nBucketType) 
	{
		super(sBookmarkId, obj, nNoItems, nBucketType);
	}

	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds)
	{
		// The parent rebuilds mItems first, so the loop below only inserts header rows into that
		// finished list.
		super.updateAvailableItems(bRefreshData, bInsertAds);
		
		int i;
		BaseItem nItem; // item within the cache
		SportsEvent event;
		// Starting empty means the first event with any non-null season type gets a header.
		String curSeasonType = "";
		
		Context context = Configuration.getApplicationContext();
		
		// The bound is read again on every pass because headers grow the list. Each add(i++, ...)
		// puts the header at index i of mItems and moves i onto the shifted event, so that event
		// is examined once.
		for (i=0; i < getCount(); i++)
		{
			Object item = getItem(i);
			
			if ((item instanceof BaseItem))
			{
				nItem = (BaseItem)item;

				if ((nItem.getParsedContent() instanceof SportsEvent))
				{
					event = (SportsEvent)nItem.getParsedContent();

					String seasontype = event.getSeasonType();
					
					// Headers appear only when the season type changes, so events typed
					// pre-season, pre-season, season-regular get two headers. A type outside the
					// five known values still becomes curSeasonType but gets no header, so a later
					// return to a known type does get one.
					if ((seasontype != null) && !seasontype.equals(curSeasonType))
					{
						
						// Each header is a ListActionItem with id "ActionGroupHeader", the
						// localized season label and -1.
						if (seasontype.equals("pre-season"))
							mItems.add(i++, new ListActionItem(mBookmarkId, "ActionGroupHeader", context.getString(R.string.sports_preseason), -1));
						else if (seasontype.equals("season-regular"))
							mItems.add(i++, new ListActionItem(mBookmarkId, "ActionGroupHeader", context.getString(R.string.sports_regularseason), -1));
						else if (seasontype.equals("post-season"))
							mItems.add(i++, new ListActionItem(mBookmarkId, "ActionGroupHeader", context.getString(R.string.sports_postseason), -1));
						else if (seasontype.equals("exhibition"))
							mItems.add(i++, new ListActionItem(mBookmarkId, "ActionGroupHeader", context.getString(R.string.sports_exhibition), -1));
						else if (seasontype.equals("all-star-game"))
							mItems.add(i++, new ListActionItem(mBookmarkId, "ActionGroupHeader", context.getString(R.string.sports_allstargame), -1));
						
						curSeasonType = seasontype;
					}
				}
			}
		}
	}
	
	/**
	 * Static, with the owning adapter passed in. The item is cast to BaseItem without a check, and
	 * an item whose parsed content is not a SportsEvent yields a null view. The adapter may be
	 * null; it is only used when a logo has to arrive later.
	 */
	public static View getView (Context context, Object item, BaseItemsAdapter adapter, View cv, int nPosition)
	{
		BaseItem nItem;
		View nView = null;
		
		nItem = (BaseItem)item;
		ViewHolder nHolder;
		// The application context serves resources and pixel sizing, while the passed context
		// inflates the layout and reads the intermission string.
		Context ctx = Configuration.getApplicationContext();
	
		if ((nItem.getParsedContent() instanceof SportsEvent))
		{
			SportsEvent event = (SportsEvent)nItem.getParsedContent();
			
			// inflate a new layout unless the recycled view carries our holder
			if ((cv == null) || !(cv.getTag() instanceof ViewHolder))
			{
				LayoutInflater mInflater = LayoutInflater.from(context);
		  		nView = mInflater.inflate(R.layout.sport_schedule_item, null);
		  		
				nHolder = new ViewHolder();

				nHolder.opponent_logo = (ImageView)nView.findViewById(R.id.opponent_logo);
				nHolder.week = (TextView)nView.findViewById(R.id.week);
				nHolder.date = (TextView)nView.findViewById(R.id.date);
				nHolder.opponent_team = (TextView)nView.findViewById(R.id.opponent_team);
				nHolder.result = (TextView)nView.findViewById(R.id.result);
				// Captured at inflation so a tie can restore the layout's own colours on a
				// recycled row that was tinted for a win or loss.
				nHolder.resultDefaultColors = nHolder.result.getTextColors();
				nHolder.status = (TextView)nView.findViewById(R.id.status);
				nHolder.score = (TextView)nView.findViewById(R.id.score);
				
				// The tag is what marks this view as reusable for the check above.
				nView.setTag(nHolder);
			}
			else
			{
				nHolder = (ViewHolder)cv.getTag();
				nView = cv;
			}	
			
			// Compared below with both the home team's id and its abbreviated name, so either form
			// selects the home side.
			String scheduleTeam = event.getScheduleOfTeamId();

			Team hTeam = null;
			Team aTeam = null;
			Team ourTeam = null;
			Team theirTeam = null;
			String homeTeamId;
			String homeTeamAbbreviatedName;
			boolean bGameAtHome = false;
		
			int nParticipant = event.getParticipantCount();
			
			// With any participant count other than two, ourTeam and theirTeam stay null. The row
			// then shows no logo, an empty opponent and no score.
			if (nParticipant == 2)
			{
				// Position 0 is treated as home and 1 as away. If the schedule team matches
				// position 0, bGameAtHome is true, ourTeam is the home team and theirTeam the away
				// team; otherwise the roles swap.
				hTeam = (Team)event.getParticipantByPosition(0);
				aTeam = (Team)event.getParticipantByPosition(1);

				homeTeamId = hTeam.getID();
				homeTeamAbbreviatedName = hTeam.getAbbreviatedName();

				bGameAtHome = (scheduleTeam.equals(homeTeamId) || scheduleTeam.equals(homeTeamAbbreviatedName));
				
				if (bGameAtHome)
				{
					ourTeam = hTeam;
					theirTeam = aTeam;
				}
				else 
				{
					ourTeam = aTeam;
					theirTeam = hTeam;
				}	
			}

			// The week field is always hidden in this row.
			nHolder.week.setVisibility(View.GONE);

			String date = event.getFormatedEventDateShort();
			
			nHolder.date.setText(date);
			
			if ((theirTeam != null) && (theirTeam.hasParticipantLogo()))
			{
				Enclosure imageEnclosure = theirTeam.getParticipantLogoEnclosure();
				
				if (imageEnclosure != null)
				{
					// The logo is requested to fit a square whose side is Utils.getPixels of 50.
					int pixels = Utils.getPixels(ctx, 50);
					Bitmap bmp = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
					
					// A ready bitmap is shown at once, and the tag is cleared so no pending load
					// is tied to this view.
					if (bmp != null)
					{
						nHolder.opponent_logo.setImageBitmap(bmp);
						nHolder.opponent_logo.setVisibility(View.VISIBLE);
						nHolder.opponent_logo.setTag(null);
					}
					else
					{
						// When the bitmap is not ready, the adapter's handler is set up and the
						// adapter is registered as listener for this image view. The view is
						// tagged with the enclosure's item id (the opponent's id) and stays
						// invisible until the image arrives.
						if (adapter != null)
							adapter.initHandler();

						imageEnclosure.setImageReadyListener(adapter, nHolder.opponent_logo);
						imageEnclosure.setItemId(theirTeam.getID());
						nHolder.opponent_logo.setTag(imageEnclosure.getItemId());
						nHolder.opponent_logo.setVisibility(View.INVISIBLE);
					}
				}
			}
			else
			{
				nHolder.opponent_logo.setVisibility(View.INVISIBLE);
				nHolder.opponent_logo.setTag(null);
			}
			
			// An away game prefixes the opponent with "@ "; a home game shows the bare name.
			if (theirTeam != null)
			{
				String team = theirTeam.getDisplayName();
				if (!bGameAtHome)
					team = AT_SPACE + team;
				
				nHolder.opponent_team.setText(team);
			}
			else
				nHolder.opponent_team.setText("");

			// Baseline for a recycled row: status visible, result and score hidden. Each status
			// case below changes only what it needs.
			nHolder.status.setVisibility(View.VISIBLE); 
			nHolder.result.setVisibility(View.GONE);
			nHolder.score.setVisibility(View.GONE);

			// The cases differ in what they show. Case 1 shows the start time and channel, 2 the
			// period and clock, 3 the result, 4 to 7 and 10 a fixed label, 8 halftime or
			// intermission, and anything else clears the row.
			switch (event.getEventStatus())
			{
				case 1:
					nHolder.status.setText(event.getStartTime());
					String chnl = event.getTVChannel();
					// An empty channel keeps the score field hidden; otherwise the channel is
					// shown in the score field.
					if (chnl.length() > 0)
					{
						nHolder.score.setText(chnl);
						nHolder.score.setVisibility(View.VISIBLE);
					}
					else
					{
						nHolder.score.setVisibility(View.GONE);
					}
					break;
				case 2:
					nHolder.status.setText(Utils.formatPeriodShort(ctx, event.getInningHalf(), event.getPeriod(), event.getEventStyle()) 
							+ " " + event.getTimeRemaining());

					if ((ourTeam != null) && (theirTeam != null))
					{
						// The schedule team's score always comes first, so a 3 to 1 lead reads "3
						// - 1" even when playing away.
						nHolder.score.setText(ourTeam.getScore() + " - " + theirTeam.getScore());
						nHolder.score.setVisibility(View.VISIBLE);
					}
					break;
				case 3:

					// An outcome of 1 shows won in the winner colour and 2 shows loss in the loser
					// colour. An outcome of 3 shows tie in the default colours, and any other
					// value blanks the result.
					if (ourTeam == null)
					{
						nHolder.result.setText("");
					}
					else if (ourTeam.getEventOutcome() == 1)
					{
						nHolder.result.setText(R.string.sports_won);
						nHolder.result.setTextColor(ctx.getResources().getColor(R.color.color_sport_winner));
					}	
					else if (ourTeam.getEventOutcome() == 2)
					{
						nHolder.result.setText(R.string.sports_loss);
						nHolder.result.setTextColor(ctx.getResources().getColor(R.color.color_sport_loser));
					}
					else if (ourTeam.getEventOutcome() == 3)
					{
						nHolder.result.setText(R.string.sports_tie);
						nHolder.result.setTextColor(nHolder.resultDefaultColors);
					}
					else
					{
						nHolder.result.setText("");
					}
					
					if ((ourTeam != null) && (theirTeam != null))
					{
						String sScore = ourTeam.getScore() + " - " + theirTeam.getScore();
						// When both scores are empty strings the concatenation is exactly " - ",
						// which is blanked rather than shown.
						if (!sScore.equals(" - "))
							nHolder.score.setText(sScore);
						else
							nHolder.score.setText("");
					}
					else
						nHolder.score.setText("");
					
					// A finished game replaces the status line with the result and score.
					nHolder.score.setVisibility(View.VISIBLE);
					nHolder.result.setVisibility(View.VISIBLE);
					nHolder.status.setVisibility(View.GONE);
					
					break;				
				case 4:
					nHolder.status.setText(R.string.sports_posponed);
					break;
				case 5:
					nHolder.status.setText(R.string.sports_rescheduled);
					break;
				case 6:
					nHolder.status.setText(R.string.sports_canceled);
					break;
				case 7:
					nHolder.status.setText(R.string.sports_delayed);
					break;					
				case 8:
					// Event style 3 shows the intermission label followed by the period number;
					// every other style shows the halftime label.
					if (event.getEventStyle() == 3)
						nHolder.status.setText(context.getString(R.string.intermission) + " " + event.getPeriod());
					else
						nHolder.status.setText(R.string.halftime);

					if ((ourTeam != null) && (theirTeam != null))
					{
						nHolder.score.setText(ourTeam.getScore() + " - " + theirTeam.getScore());
						nHolder.score.setVisibility(View.VISIBLE);
					}
					break;
				case 10:
					nHolder.status.setText(R.string.sports_suspended);
					break;
				// An unknown status blanks the status and result and hides the score.
				default:
					nHolder.status.setText("");
					nHolder.result.setText("");
					nHolder.score.setVisibility(View.GONE);
					break;
			}
		}
		
		return nView;		
	}

	/**
	 * Holds the looked-up child views so recycled rows skip findViewById. It is stored as the
	 * row's tag.
	 */
	static class ViewHolder
	{
		TextView week;
		TextView date;
		TextView opponent_team;
		TextView result;	
		ColorStateList resultDefaultColors;
		TextView status;
		TextView score;
		ImageView opponent_logo;
	}

	@Override
	protected void onSortItems(List<BaseItem> items)
	{
		// Orders events by SportsAdapter.SortChron before the season headers are inserted.
		Collections.sort(items, new SportsAdapter.SortChron());		
	}

	@Override
	public boolean usesListItemDivider()
	{
		return true;
	}	
}
