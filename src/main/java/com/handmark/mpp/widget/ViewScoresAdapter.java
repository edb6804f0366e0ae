/*
 * Turns list items whose parsed content is a sports event into two-team score rows, reusing
 * recycled rows through a ViewHolder kept in the row's tag. The static getView fills team names,
 * logos, scores, a status line, the TV channel and a background chosen by event status. A logo
 * that is not yet decoded is left invisible and tagged with the team ID, with itemsAdapter
 * registered as the enclosure's listener. onImageReady later sizes and shows that logo the same
 * way getView does for a logo that is already available.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class ViewScoresAdapter extends SportsScoresAdapter {

    public ViewScoresAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId, int nBucketType) {
        super(bookmarkId, parent, noItemsStringId, nBucketType);
    }

    /**
     * Holds the row's child views after one findViewById pass, so that a recycled row can be
     * filled without further lookups; getView uses a view's tag being an instance of this class as
     * the test for reuse.
     */
    static class ViewHolder {
        ImageView home_logo;
        ImageView home_winner;
        ImageView away_logo;
        ImageView away_winner;
        TextView away_team;
        TextView home_team;
        TextView away_score;
        TextView home_score;
        TextView time;
        TextView tv_channel;
    }

    /**
     * Callback for a logo view that getView left invisible while its enclosure loaded; it applies
     * the same 30-unit size as the immediate path and makes the view visible. The cast requires
     * the view to sit inside a LinearLayout.
     */
    @Override
    protected void onImageReady(View view, Bitmap bmp) {
    	ImageView iv = (ImageView)view;
	    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lParams.height = Utils.getPixels(view.getContext(), 30);
		lParams.width = Utils.getPixels(view.getContext(), 30);
		iv.setLayoutParams(lParams);
		iv.setImageBitmap(bmp);
		iv.setVisibility(View.VISIBLE);
    }
    
    public static View getView(Context context, Object item, BaseItemsAdapter itemsAdapter, View view, int position) {

    	// Stays null when the item's parsed content is not a SportsEvent, so the caller then gets
    	// null back instead of a row.
    	View row = null;
        BaseItem nItem = (BaseItem)item;

        if (nItem.getParsedContent() instanceof SportsEvent){
        	SportsEvent event = (SportsEvent)nItem.getParsedContent();
            int backgroundResId = R.drawable.regular_fb;

            ViewHolder holder = null;
            // A view that is passed in is reused only if its tag holds a ViewHolder; anything else
            // leads to a fresh inflate.
            if (view != null && (view.getTag() instanceof ViewHolder)) {
                holder = (ViewHolder) view.getTag();
                row = view;
            } else {
            	row = LayoutInflater.from(context).inflate(R.layout.sport_score_item, null);

                holder = new ViewHolder();
                holder.home_logo = (ImageView) row.findViewById(R.id.home_logo);
                holder.home_winner = (ImageView) row.findViewById(R.id.home_winner);
                holder.away_logo = (ImageView) row.findViewById(R.id.away_logo);
                holder.away_winner = (ImageView) row.findViewById(R.id.away_winner);
                holder.away_team = (TextView) row.findViewById(R.id.away_team);
                holder.home_team = (TextView) row.findViewById(R.id.home_team);
                holder.away_score = (TextView) row.findViewById(R.id.away_score);
                holder.home_score = (TextView) row.findViewById(R.id.home_score);
                holder.time = (TextView) row.findViewById(R.id.time);
                holder.tv_channel = (TextView) row.findViewById(R.id.tv_channel);

                row.setTag(holder);
            }

            // Rows are filled only for exactly two participants, with position 0 taken as home and
            // 1 as away; otherwise the row is returned as inflated or recycled, without changes.
            if (row != null && event.getParticipantCount() == 2) {
                Team hTeam = (Team) event.getParticipantByPosition(0); 
                Team aTeam = (Team) event.getParticipantByPosition(1);

                if(hTeam.hasParticipantLogo()){
                	Enclosure imageEnclosure = hTeam.getParticipantLogoEnclosure();
                	if(imageEnclosure != null){
                		// The bitmap is requested within a square whose side is 50 units converted
                		// by Utils.getPixels, but it is shown in a 30-unit box below.
                		int pixels = Utils.getPixels(context, 50);
                		Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));


                		if(bitmap != null){
                			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.home_logo.getLayoutParams();
                			lParams.height = Utils.getPixels(context, 30);
                			lParams.width = Utils.getPixels(context, 30);
                			holder.home_logo.setLayoutParams(lParams);
                			holder.home_logo.setImageBitmap(bitmap);
                			holder.home_logo.setVisibility(View.VISIBLE);    
                			// Clearing the tag drops any team ID left from an earlier bind of a
                			// recycled row, so a late image callback cannot be matched to this
                			// view.
                			holder.home_logo.setTag(null);
                		}else{
                			// With no bitmap yet, the view reverts to wrap_content and turns
                			// INVISIBLE, which keeps its layout space while the enclosure loads
                			// and later reports to itemsAdapter.
                			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.home_logo.getLayoutParams();
                			lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                			lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                			holder.home_logo.setLayoutParams(lParams);
                			if(itemsAdapter != null){
                				itemsAdapter.initHandler();
                			}
                			imageEnclosure.setImageReadyListener(itemsAdapter, holder.home_logo);
                			imageEnclosure.setItemId(hTeam.getID());
                			// The tag links the view to the team whose image is pending, so the
                			// ready callback can be matched to the right logo view.
                			holder.home_logo.setTag(imageEnclosure.getItemId());
                			holder.home_logo.setVisibility(View.INVISIBLE);
                		}
                	}
                }
                else{
                	// A team without a logo still resets size, visibility and tag, because a
                	// recycled row may hold another team's logo state.
                	LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.home_logo.getLayoutParams();
                	lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                	lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                	holder.home_logo.setLayoutParams(lParams);
                	holder.home_logo.setVisibility(View.INVISIBLE);  
                	holder.home_logo.setTag(null);
                }
                if(aTeam.hasParticipantLogo()){
                	Enclosure imageEnclosure = aTeam.getParticipantLogoEnclosure();
                	if(imageEnclosure != null){
                		int pixels = Utils.getPixels(context, 50);
                		Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));

                		if(bitmap != null){
                			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.away_logo.getLayoutParams();
                			lParams.height = Utils.getPixels(context, 30);
                			lParams.width = Utils.getPixels(context, 30);
                			holder.away_logo.setLayoutParams(lParams);
                			holder.away_logo.setImageBitmap(bitmap);
                			holder.away_logo.setVisibility(View.VISIBLE);    
                			holder.away_logo.setTag(null);
                		}else{
                			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.away_logo.getLayoutParams();
                			lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                			lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                			holder.away_logo.setLayoutParams(lParams);
                			// Mirrors the home pending path: listener, team ID and view tag are
                			// set together, then the view is hidden until the image arrives.
                			imageEnclosure.setImageReadyListener(itemsAdapter, holder.away_logo);
                			imageEnclosure.setItemId(aTeam.getID());
                			holder.away_logo.setTag(imageEnclosure.getItemId());
                			holder.away_logo.setVisibility(View.INVISIBLE);
                		}
                	}
                }
                else{
                	LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.away_logo.getLayoutParams();
                	lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                	lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                	holder.away_logo.setLayoutParams(lParams);
                	holder.away_logo.setVisibility(View.INVISIBLE);  
                	holder.away_logo.setTag(null);
                }

                holder.home_team.setText(hTeam.getFullName());
                holder.home_team.setTypeface(Typeface.DEFAULT);
                holder.away_team.setText(aTeam.getFullName());
                holder.away_team.setTypeface(Typeface.DEFAULT);

                // Winner icons and fonts are reset on every bind; only the final-status case below
                // sets them again, so a recycled row never carries an earlier winner.
                holder.home_winner.setVisibility(View.INVISIBLE);
                holder.away_winner.setVisibility(View.INVISIBLE);

                holder.home_score.setTypeface(Typeface.DEFAULT);
                holder.away_score.setTypeface(Typeface.DEFAULT);

                holder.tv_channel.setText(event.getTVChannel());

                // Scores stay empty for statuses that do not assign them, such as delayed,
                // canceled, postponed, rescheduled and suspended.
                String hScore = "";
                String aScore = "";
                // event status codes: 1 pregame, 2 in progress, 3 final, 8 halftime/intermission
                switch (event.getEventStatus()) {
                    case 1: {
                        holder.time.setText(event.getStartTime());
                        // Before the game, the score fields show team records in parentheses, for
                        // example a record of 10-4 becomes "(10-4)"; a home record of "-" leaves
                        // both fields empty.
                        if (!hTeam.getRecord().equals("-")) {
                            hScore = "(" + hTeam.getRecord() + ")";
                            aScore = "(" + aTeam.getRecord() + ")";
                        }
                    }
                        break;
                    case 2: {
                        // The time field joins the short period text and the time remaining with a
                        // single space.
                        holder.time.setText(Utils.formatPeriodShort(
                                    context,
                                    event.getInningHalf(),
                                    event.getPeriod(),
                                    event.getEventStyle()) 
                                    + " "    
                                    + event.getTimeRemaining());
                        hScore = hTeam.getScore();
                        aScore = aTeam.getScore();
                        // Only the in-progress and halftime/intermission statuses switch the
                        // background away from the regular drawable.
                        backgroundResId = R.drawable.game_in_progress_fb;
                    }
                        break;
                    case 3: {
                        String finalText = event.getFinalLabel(context, hTeam, aTeam);
                        holder.time.setText(finalText);

                        // The home outcome is checked first, so if both teams report outcome 1
                        // only the home side is marked as winner; when neither does, no winner is
                        // shown.
                        if (hTeam.getEventOutcome() == 1) {
                            holder.home_winner.setVisibility(View.VISIBLE);
                            holder.home_team.setTypeface(Typeface.DEFAULT_BOLD);
                            holder.home_score.setTypeface(Typeface.DEFAULT_BOLD);
                        } else if (aTeam.getEventOutcome() == 1) {
                            holder.away_winner.setVisibility(View.VISIBLE);
                            holder.away_team.setTypeface(Typeface.DEFAULT_BOLD);
                            holder.away_score.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        hScore = hTeam.getScore();
                        aScore = aTeam.getScore();
                    }
                        break;
                    case 7:
                        holder.time.setText(R.string.sports_delayed);
                        break;
                    case 6:
                        holder.time.setText(R.string.sports_canceled);
                        break;
                    case 4:
                        holder.time.setText(R.string.sports_posponed);
                        break;
                    case 5:
                        holder.time.setText(R.string.sports_rescheduled);
                        break;
                    case 8:
                        // Event style 3 shows the intermission label followed by the period
                        // number; every other style shows the halftime label.
                        if (event.getEventStyle() == 3) {
                    		holder.time.setText(context.getString(R.string.intermission) + " " +  event.getPeriod());
                    	} else {
                    		holder.time.setText(R.string.halftime);
                    	}
                        hScore = hTeam.getScore();
                        aScore = aTeam.getScore();
                        backgroundResId = R.drawable.game_in_progress_fb;
                        break;
                    case 10:
                        holder.time.setText(R.string.sports_suspended);
                        break;
                }

                // The score fields are written after the switch, so every status, including any
                // status not listed above, overwrites the previous row's scores, with an empty
                // string where none was assigned.
                holder.home_score.setText(hScore);
                holder.away_score.setText(aScore);

                // The drawable is looked up again on every bind from the resource picked above.
                Drawable bkDrawable = context.getResources().getDrawable(backgroundResId);
                if(bkDrawable != null) {
                    View v = row.findViewById(R.id.score_item_layout);
                    v.setBackgroundDrawable(bkDrawable);
                    // The alpha of 80 on the 0 to 255 scale is applied after the drawable is
                    // attached to the row's score_item_layout, making the background mostly
                    // transparent.
                    bkDrawable.setAlpha(80);
                }
            }
        }
        return row;
    }

}
