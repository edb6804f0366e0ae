/*
 * Adapts a football team's schedule for a list. Items are sorted with SortChron, group-header rows
 * are inserted wherever the season type changes, and the static getView builds or recycles one row
 * per event. Each row picks the schedule's own team and the opponent from the two participants and
 * shows the opponent's logo, name and week. Depending on event status, it then shows a start time
 * and TV channel, the live period and score, or a final result colored by outcome. Logos that are
 * not yet loaded are requested through the enclosure, with the adapter as listener.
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
import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.sports.football.FootballContentParser;
import com.handmark.mpp.data.sports.football.FootballEvent;
import com.handmark.mpp.data.sports.football.FootballTeam;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.Collections;
import java.util.List;

public class FootballScheduleAdapter extends SportsScoresAdapter {

	/**
	 * Joins our score and theirs; for example, 21 and 17 give "21 - 17".
	 */
	private static final String SEPARATOR = " - ";
	/**
	 * Prefix for opponents on away games, giving "@ " followed by the opponent's display name.
	 */
	private static final String AT_SPACE = "@ ";

	public FootballScheduleAdapter(String bookmarkId, BaseAdapter adapter, int noitemsStringId, 
			int nBucketType) {
		super(bookmarkId, adapter, noitemsStringId, nBucketType);
		
		// Each construction registers a FootballContentParser for the sports-football-matches-team
		// content type with the shared factory.
		ContentParserFactory factory = ContentParserFactory.getInstance();
		factory.registerParser("sports-football-matches-team", new FootballContentParser());	
	}
	
	@Override
	public boolean usesListItemDivider() {
		return true;
	}
	
	/**
	 * Called when list items are sorted
	 */
	@Override
	protected void onSortItems(List<BaseItem> items) {						
		// Uses SportsAdapter.SortChron. The header pass in updateAvailableItems groups season
		// types correctly only if items of one type end up adjacent.
		Collections.sort(items, new SportsAdapter.SortChron());			
	}
	
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {
		// The base pass rebuilds the items first; headers are then inserted into mItems in place.
		super.updateAvailableItems(bRefreshData, bInsertAds);
		
		// Because this starts empty, the first event with a non-null season type always opens a
		// group.
		String curSeasonType = "";
		
		int ndx = 0;
		Object item = null;		
		BaseItem nItem = null;		
		Context context = Configuration.getApplicationContext();

		// insert a group header before the first event of each season type
		for (ndx = 0; ndx < getCount(); ++ndx) {
			item = (Object) getItem(ndx);
			if (item instanceof BaseItem) {
				nItem = (BaseItem)item;
				if (nItem.getParsedContent() instanceof FootballEvent) {						
					FootballEvent event = (FootballEvent)nItem.getParsedContent();

					String seasontype = event.getSeasonType();
					// A null season type is skipped and does not end the current group. An
					// unrecognized type becomes current but gets no header.
					if (seasontype != null && !seasontype.equals(curSeasonType)) {
						curSeasonType = seasontype;
						if (curSeasonType.equals("pre-season")) {
							// ndx++ inserts the header at the event's position and then moves ndx
							// onto the event, so the loop's ++ steps past it. For example, [pre,
							// pre, regular] becomes [header, pre, pre, header, regular].
							mItems.add(ndx++, new ListActionItem(mBookmarkId, "ActionGroupHeader",
									context.getString(R.string.sports_preseason), -1));
						} else if (curSeasonType.equals("season-regular")) {
							mItems.add(ndx++, new ListActionItem(mBookmarkId, "ActionGroupHeader",
									context.getString(R.string.sports_regularseason), -1));
						} else if (curSeasonType.equals("post-season")) {
							mItems.add(ndx++, new ListActionItem(mBookmarkId, "ActionGroupHeader",
									context.getString(R.string.sports_postseason), -1));
						} else if (curSeasonType.equals("exhibition")) {
							mItems.add(ndx++, new ListActionItem(mBookmarkId, "ActionGroupHeader",
									context.getString(R.string.sports_exhibition), -1));
						} else if (curSeasonType.equals("all-star-game")) {
							mItems.add(ndx++, new ListActionItem(mBookmarkId, "ActionGroupHeader",
									context.getString(R.string.sports_allstargame), -1));
						} 
					}
				}
			}
		}
	}
	
	/**
	 * Return a list item View for the given object
	 * 
	 * @param context
	 * 
	 * @param item
	 *               object for which to return a List row View
	 * 
	 * @param adapter
	 * 					adapter for this list - used when callback is received for
	 * 					image download.  May be null.
	 * 
	 * @param convertView
	 * 					pass recycled View if using view recycling - pass null otherwise                 
	 */
	public static View getView(Context context, Object item, BaseItemsAdapter adapter, View convertView,
			int position) {
		// v stays null when the item's content is not a FootballEvent. The cast below assumes
		// every item passed is a BaseItem.
		View v = null;
		BaseItem nItem = (BaseItem)item;		
		Context ctx = Configuration.getApplicationContext();
		
		if (nItem.getParsedContent() instanceof FootballEvent) {		
			FootballEvent event = (FootballEvent)nItem.getParsedContent();
			FootballViewHolder holder = null;
			
			// A recycled view is reused only if its tag is this holder type; any other row is
			// replaced by a fresh inflation.
			if (convertView != null && convertView.getTag() instanceof FootballViewHolder) {
				holder = (FootballViewHolder) convertView.getTag();
				v = convertView;
			} else {
				LayoutInflater inflator = LayoutInflater.from(context);
				v = inflator.inflate(R.layout.football_schedule_item, null);					
	
				holder = new FootballViewHolder();
	            holder.opponent_logo = (ImageView)v.findViewById(R.id.opponent_logo);
	            holder.week = (TextView)v.findViewById(R.id.week);
	            holder.date = (TextView)v.findViewById(R.id.date);
	            holder.opponent_team = (TextView)v.findViewById(R.id.opponent_team);
	            holder.result = (TextView)v.findViewById(R.id.result);
	            // The result text's original colors are saved once per inflated row, so a tie can
	            // restore them after the row was recycled from a win or a loss.
	            holder.resultDefaultColors = holder.result.getTextColors();
	            holder.status = (TextView)v.findViewById(R.id.status);
	            holder.score = (TextView)v.findViewById(R.id.score);
			
	            v.setTag(holder);
			}
			
			String scheduleTeam = event.getScheduleOfTeamId();

			FootballTeam ourTeam = null;
			FootballTeam theirTeam = null;			
			boolean bGameAtHome = false;
			// Participant 0 is treated as home and participant 1 as away. The schedule's team is
			// home if its id equals the home team's ID or abbreviation; otherwise it is taken as
			// the away team. With any other participant count, both teams stay null and the
			// opponent fields are cleared.
			if (event.getParticipantCount() == 2) {
			    FootballTeam hTeam = (FootballTeam) event.getParticipantByPosition(0);
			    FootballTeam aTeam = (FootballTeam) event.getParticipantByPosition(1);

			    String homeTeamId = hTeam.getID();
			    String homeTeamAbbreviatedName = hTeam.getAbbreviatedName();
			    if (scheduleTeam.equals(homeTeamId) || scheduleTeam.equals(homeTeamAbbreviatedName)) {
			    	bGameAtHome = true;
			    } 

			    if (bGameAtHome) {
				    ourTeam = hTeam;
				    theirTeam = aTeam;
			    } else {
				    ourTeam = aTeam;
				    theirTeam = hTeam;			    	
			    }
			}

			String week = event.getWeek();
			// An empty week hides the label; a week of 5 shows the sports_week string followed by
			// " 5".
			if (week.length() > 0) {
				holder.week.setText(ctx.getString(R.string.sports_week) + " " + event.getWeek());
				holder.week.setVisibility(View.VISIBLE);
			} else {
				holder.week.setVisibility(View.GONE);
			}
					
			holder.date.setText(event.getFormatedEventDateShort());
			
			if (theirTeam != null && theirTeam.hasParticipantLogo()) {
				final Enclosure imageEnclosure = theirTeam.getParticipantLogoEnclosure();
				if (imageEnclosure != null) {
					int logoSize = Utils.getPixels(ctx, 50);  //TODO: CHECK LOGO SIZE
					Rect rc = new Rect(0, 0, logoSize, logoSize);
					Bitmap bitmap = imageEnclosure.getBitmap(rc);
					
					if (bitmap != null) {
						holder.opponent_logo.setImageBitmap(bitmap);
						holder.opponent_logo.setVisibility(View.VISIBLE);
						// The tag is cleared on every path without a pending download, so a
						// recycled row does not keep an earlier opponent's id.
						holder.opponent_logo.setTag(null);
					}
					else {
						if (adapter != null) {
							// initHandler is called only when an adapter exists, but the listener
							// is registered even with a null adapter.
							adapter.initHandler();
							
						}
						imageEnclosure.setImageReadyListener(adapter,holder.opponent_logo);
						// The item id is set to the opponent's ID before it is copied into the
						// view's tag while the image loads.
						imageEnclosure.setItemId(theirTeam.getID());
						holder.opponent_logo.setTag(imageEnclosure.getItemId());
						holder.opponent_logo.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				holder.opponent_logo.setVisibility(View.INVISIBLE);
				holder.opponent_logo.setTag(null);
			}
			if (theirTeam != null) {
				String teamTxt = theirTeam.getDisplayName();
	
				if (!bGameAtHome)
					teamTxt = AT_SPACE + teamTxt;

				holder.opponent_team.setText(teamTxt);
			} else {
				holder.opponent_team.setText("");
			}
		
			// Visibility is reset before the switch because the holder may come from a recycled
			// row that showed another status.
			holder.status.setVisibility(View.VISIBLE);
			holder.result.setVisibility(View.GONE);
			holder.score.setVisibility(View.GONE);
			
			switch (event.getEventStatus()) {
			// Status 1 shows the start time and, when one is present, the TV channel in the score
			// slot.
			case 1:
				holder.status.setText(event.getStartTime());
				String chnl = event.getTVChannel();
				if (chnl.length() > 0) {
					holder.score.setText(chnl);
					holder.score.setVisibility(View.VISIBLE);
				} else {
					holder.score.setVisibility(View.GONE);
				}
				
				break;
			case 2:
				// Status 2 shows the short period label and the time remaining, with our score
				// listed first.
				holder.status.setText(Utils.formatPeriodShort(ctx, event.getPeriod(), event.getEventStyle()) + " " + event.getTimeRemaining());
				if (ourTeam != null && theirTeam != null) {
					holder.score.setText(ourTeam.getScore() + SEPARATOR + theirTeam.getScore());
					holder.score.setVisibility(View.VISIBLE);
				}
				
				break;
			case 3:
				// Outcome 1 is a win, 2 a loss and 3 a tie, each read from our team. Win and loss
				// take their own colors, and a tie takes the saved default colors.
				if(ourTeam != null && ourTeam.getEventOutcome() == 1) {
					holder.result.setText(R.string.sports_won);
					holder.result.
						setTextColor(ctx.getResources().getColor(R.color.color_football_winner));
				} else if(ourTeam != null && ourTeam.getEventOutcome() == 2) {
					holder.result.setText(R.string.sports_loss);
					holder.result.
						setTextColor(ctx.getResources().getColor(R.color.color_football_loser));
				} else if (ourTeam != null && ourTeam.getEventOutcome() == 3) {
					holder.result.setText(R.string.sports_tie);
					holder.result.setTextColor(holder.resultDefaultColors);
				} else {
					holder.result.setText("");
				}
				
				if (ourTeam != null && theirTeam != null) {
					String final_score = ourTeam.getScore() + SEPARATOR + theirTeam.getScore();
					// When both scores are empty, the joined text is only the separator, so it is
					// blanked.
					if (! final_score.equals(SEPARATOR)) {
						holder.score.setText(final_score);
					} else {
						holder.score.setText("");
					}
				} else {
					holder.score.setText("");
				}
				holder.score.setVisibility(View.VISIBLE);
				holder.result.setVisibility(View.VISIBLE);
				holder.status.setVisibility(View.GONE);
				
				break;
			// Statuses 4 to 7 and 10 show only a label. Status 8 (halftime) also shows the current
			// score.
			case 4:
				holder.status.setText(R.string.sports_posponed);
				break;					
			case 5:
				holder.status.setText(R.string.sports_rescheduled);
				break;	
			case 6:
				holder.status.setText(R.string.sports_canceled);
				break;	
			case 7:
				holder.status.setText(R.string.sports_delayed);
				break;
			case 8:
				holder.status.setText(R.string.halftime);
				if (ourTeam != null && theirTeam != null) {
					holder.score.setText(ourTeam.getScore() + SEPARATOR + theirTeam.getScore());
					holder.score.setVisibility(View.VISIBLE);
				}
				
				break;
			case 10:				
				holder.status.setText(R.string.sports_suspended);
				break;	
			// Any unlisted status blanks the status and result text and hides the score.
			default:
				holder.status.setText("");
				holder.result.setText("");
				holder.score.setVisibility(View.GONE);
			}
		}
		
	    return v;
	}
	
	/**
	 * Holds a row's child views in the row's tag, so getView skips findViewById on recycled rows.
	 */
	static class FootballViewHolder {
		ImageView opponent_logo;
		TextView week;
		TextView date;
		TextView opponent_team;
		TextView result;
		ColorStateList resultDefaultColors;
		TextView status;
		TextView score;
	}
}
