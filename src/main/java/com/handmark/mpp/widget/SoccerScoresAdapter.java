/*
 * Builds the list row for one soccer match. The static getView reuses or inflates a row and its
 * ScoresViewHolder, then fills in both teams' logos and names, the group or round, the date, and a
 * status-dependent info line and score or time field. It also sets the row background and its
 * transparency. Logos that are not yet loaded get a placeholder and an image-ready listener on the
 * passed adapter. The constructor registers SoccerContentParser for three feed types, so items of
 * those types carry SoccerEvent content when they reach getView. getView returns null for any item
 * whose parsed content is not a SoccerEvent.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.sports.soccer.SoccerContentParser;
import com.handmark.mpp.data.sports.soccer.SoccerEvent;
import com.handmark.mpp.data.sports.soccer.SoccerTeam;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class SoccerScoresAdapter extends SportsScoresAdapter {

    /**
     * Joins home and away values, so scores 2 and 1 read "2 - 1" and shootout goals 4 and 3 read
     * "(4 - 3)".
     */
    private static final String SEPARATOR = " - ";

	public SoccerScoresAdapter(String bookmarkId, BaseAdapter parent, 
			int noItemsStringId, int nBucketType) {
		super(bookmarkId, parent, noItemsStringId, nBucketType);
		// Every constructed adapter registers a new parser instance for each of these three
		// content types with the shared factory.
		ContentParserFactory.getInstance().registerParser("sports-soccer-matches-team", new SoccerContentParser());
		ContentParserFactory.getInstance().registerParser("sports-soccer-matches-week", new SoccerContentParser());
		ContentParserFactory.getInstance().registerParser("sports-soccer-matches-stage", new SoccerContentParser());
	}

	/**
	 * Static so other adapters can render soccer rows; callers must handle a null return when the
	 * item's parsed content is not a SoccerEvent.
	 */
	public static View getView(Context context, Object item, BaseItemsAdapter adapter, View convertView, int position) {
		View cview = null;
		BaseItem nItem = (BaseItem)item;
		if (nItem.getParsedContent() instanceof SoccerEvent) {
			SoccerEvent event = (SoccerEvent)nItem.getParsedContent();
			int backgroundResId = R.drawable.regular;
			ScoresViewHolder holder;
            // A recycled view is reused only if its tag is a ScoresViewHolder, so a row of another
            // layout is never cast to this holder.
            if ((convertView != null) && (convertView.getTag() instanceof ScoresViewHolder)) {
                holder = (ScoresViewHolder)convertView.getTag();
				cview = convertView;
			} else {
                cview = LayoutInflater.from(context).inflate(R.layout.soccer_score_item, null);
                holder = new ScoresViewHolder();
                holder.home_logo = (ImageView)cview.findViewById(R.id.home_logo);
                holder.away_logo = (ImageView)cview.findViewById(R.id.away_logo);
                holder.away_team = (TextView)cview.findViewById(R.id.away_team);
                holder.home_team = (TextView)cview.findViewById(R.id.home_team);
                holder.match_info = (TextView)cview.findViewById(R.id.match_info);
                holder.time = (TextView)cview.findViewById(R.id.time);
                holder.date = (TextView)cview.findViewById(R.id.date);
                holder.group = (TextView)cview.findViewById(R.id.group);
                cview.setTag(holder);
			}

			// display team logos, names and match status
			if (cview != null && event.getParticipantCount() == 2) {
				SoccerTeam hTeam = (SoccerTeam)event.getParticipantByPosition(0);
				SoccerTeam aTeam = (SoccerTeam)event.getParticipantByPosition(1);

                if (hTeam.hasParticipantLogo()) {
                    Enclosure imageEnclosure = hTeam.getParticipantLogoEnclosure();
                    if (imageEnclosure != null) {
                        // The bitmap is requested within a square of 30 units, converted to pixels
                        // by Utils.getPixels.
                        int pixels = Utils.getPixels(context, 30);
                        // A null bitmap means the logo is not available yet, so the
                        // placeholder-and-listener path below is taken.
                        Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
                        if (bitmap != null) {
                            holder.home_logo.setImageBitmap(bitmap);
                        } else {
                            // Clear out any old/possibly incorrect images
                            if (adapter != null) {
                                adapter.initHandler();
                            }
                            // Tagging the view with the enclosure's item id records which image
                            // this recycled ImageView now waits for.
                            holder.home_logo.setTag(imageEnclosure.getItemId());
                            holder.home_logo.setImageResource(R.drawable.onebyone);
                            // Passes the adapter, which may be null, since initHandler above is
                            // skipped only for a null adapter.
                            imageEnclosure.setImageReadyListener(adapter, holder.home_logo);
                        }
                    }
                } else {
                    // The placeholder replaces any logo left on a recycled view by another match.
                    holder.home_logo.setImageResource(R.drawable.onebyone);
                }

                if (aTeam.hasParticipantLogo()) {
                    Enclosure imageEnclosure = aTeam.getParticipantLogoEnclosure();
                    if (imageEnclosure != null) {
                        int pixels = Utils.getPixels(context, 30);
                        Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
                        if (bitmap != null) {
                            holder.away_logo.setImageBitmap(bitmap);
                        } else {
                            // Clear out any old/possibly incorrect images
                            if (adapter != null) {
                                adapter.initHandler();
                            }
                            holder.away_logo.setTag(imageEnclosure.getItemId());
                            holder.away_logo.setImageResource(R.drawable.onebyone);
                            imageEnclosure.setImageReadyListener(adapter, holder.away_logo);
                        }
                    }
                } else {
                    holder.away_logo.setImageResource(R.drawable.onebyone);
                }

                // Set Teams Names
                String text = hTeam.getFullName();
                holder.home_team.setText(text);

                text = aTeam.getFullName();
                holder.away_team.setText(text);

                text = event.getGroup();
                // An empty group falls back to the round name; getGroup must not return null here.
                if (text.length() == 0) {
                    text = event.getRound();
                }
                holder.group.setText(text);

                text = event.getFormatedEventDateLong();
                holder.date.setText(text);

                // Black at size 14 is kept for the score states; the not-started or stopped states
                // below switch to dark gray at 12.
                int textColor = context.getResources().getColor(R.color.black);
                float textSize = 14;

                int hShootoutScored = hTeam.getShotsShootoutScoredInt();
                int aShootoutScored = aTeam.getShotsShootoutScoredInt();
                String shootoutScore = "";
                // The shootout line is built only if either side scored in it, so 0 and 0 leave it
                // empty and the score stays on one line.
                if(hShootoutScored > 0 || aShootoutScored > 0) {
                    shootoutScore = "\n(" + hShootoutScored + SEPARATOR + aShootoutScored + ")";
                }

                int status = event.getEventStatus();
				// Unlisted statuses set no info or time text and keep the black, size 14 defaults
				// and the regular background.
				switch(status) {
				case 1: // prematch
                    textColor = context.getResources().getColor(R.color.dark_gray);
                    textSize = 12;
                    holder.match_info.setText(R.string.soccer_prematch);
                    holder.time.setText(event.getStartTime());
					break;

				case 4: // postponed
                    textColor = context.getResources().getColor(R.color.dark_gray);
                    textSize = 12;
                    holder.match_info.setText(R.string.soccer_posponed);
                    holder.time.setText(event.getStartTime());
					break;

				case 6: // canceled
                    textColor = context.getResources().getColor(R.color.dark_gray);
                    textSize = 12;
                    holder.match_info.setText(R.string.soccer_canceled);
                    holder.time.setText(event.getStartTime());
					break;

				case 7: // delayed
                    textColor = context.getResources().getColor(R.color.dark_gray);
                    textSize = 12;
                    holder.match_info.setText(R.string.soccer_delayed);
                    holder.time.setText(event.getStartTime());
					break;

                case 10: // suspended
                    textColor = context.getResources().getColor(R.color.dark_gray);
                    textSize = 12;
                    holder.match_info.setText(R.string.sports_suspended);
                    holder.time.setText(event.getStartTime());
                    break;

				case 2: // in progress
					holder.match_info.setText(event.getMinutesElapsed());
                    // In-progress scores never show the shootout line.
                    holder.time.setText(hTeam.getScore() + SEPARATOR + aTeam.getScore());
                    backgroundResId = R.drawable.game_in_progress;
					break;

				case 3: // played
                    // Played matches with a shootout show two lines, for example "1 - 1" then "(5
                    // - 4)".
                    String sScoreText = hTeam.getScore() + SEPARATOR + aTeam.getScore();
                    if(shootoutScore.length()>0) {
                        sScoreText += shootoutScore;
                    }

                    holder.match_info.setText(R.string.soccer_played);
					holder.time.setText(sScoreText);
					break;

				case 9: // penalty shootout
                    // Reuses sScoreText, which was declared under case 3; Java scopes it to the
                    // whole switch block, and it is assigned here before use.
                    sScoreText = hTeam.getScore() + SEPARATOR + aTeam.getScore();
                    if(shootoutScore.length()>0) {
                        sScoreText += shootoutScore;
                    }

					holder.match_info.setText(R.string.penalty_shootout);
					holder.time.setText(sScoreText);
                    backgroundResId = R.drawable.game_in_progress;
					break;

				case 8: // half time
					holder.match_info.setText(R.string.halftime);
                    holder.time.setText(hTeam.getScore() + SEPARATOR + aTeam.getScore());
                    backgroundResId = R.drawable.game_in_progress;
					break;

				default:
					break;
				}


                // Applied after the switch so every row overwrites the color and size left on a
                // recycled view.
                holder.time.setTextColor(textColor);
                holder.time.setTextSize(textSize);

                Resources resources = context.getResources();
                Drawable bkDrawable = resources.getDrawable(backgroundResId);
                if(bkDrawable!=null) {
                    View layout = cview.findViewById(R.id.score_item_layout);
                    layout.setBackgroundDrawable(bkDrawable);
                    // An alpha of 220 out of 255 makes the background slightly see-through.
                    bkDrawable.setAlpha(220);
                }
			}
		}
		return cview;
	}

}
