/*
 * Turns parsed football events into list rows and registers the football parser for the
 * matches-week content key when an adapter is built. getView casts the item's parsed content to
 * FootballEvent, reuses a row through its FootballViewHolder tag or inflates a new one, then fills
 * logos, names, scores or records, status text, winner marks and a background. A logo whose bitmap
 * is already available is shown at once. Otherwise the enclosure gets this adapter as image-ready
 * listener and the logo view is tagged with the team ID. onImageReady then sizes and shows that
 * view when the bitmap arrives.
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
import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.sports.football.FootballContentParser;
import com.handmark.mpp.data.sports.football.FootballEvent;
import com.handmark.mpp.data.sports.football.FootballTeam;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class FootballScoresAdapter extends SportsScoresAdapter {
    public FootballScoresAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId, int nBucketType) {
        super(bookmarkId, parent, noItemsStringId, nBucketType);
        // Runs on every construction, so the factory holds a FootballContentParser for this key
        // whenever a football scores adapter exists.
        ContentParserFactory.getInstance().registerParser("sports-football-matches-week", 
                new FootballContentParser());
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; it is stored
     * as the row view's tag.
     */
    static class FootballViewHolder {
        TextView time;
        TextView event_name;
        TextView tv_channel;
        TextView home_team;
        TextView away_team;
        TextView away_score;
        TextView home_score;
        ImageView home_logo;
        ImageView home_winner;
        ImageView away_logo;
        ImageView away_winner;
    }
    
    /**
     * Completes a deferred logo: the view handed in is the ImageView registered with
     * setImageReadyListener in getView, so the cast holds, and it receives the same 30-unit size
     * that getView uses for logos that load immediately.
     */
    @Override
    protected void onImageReady(View view, Bitmap bitmap){
        ImageView logoView = (ImageView) view;
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)logoView.getLayoutParams();
        lParams.height = Utils.getPixels(view.getContext(), 30);
        lParams.width = Utils.getPixels(view.getContext(), 30);
        logoView.setLayoutParams(lParams);
        logoView.setImageBitmap(bitmap);
        logoView.setVisibility(View.VISIBLE);
    }    

    /**
     * Returns null when the item's parsed content is not a FootballEvent. It returns the row
     * unfilled when the event does not have exactly two participants.
     */
    public static View getView(Context context, Object item, BaseItemsAdapter adapter, View convertView,
            int position) {
        FootballEvent event;
        BaseItem nItem;
        View newView = null;
        nItem = (BaseItem) item;
        if (nItem.getParsedContent() instanceof FootballEvent) {
            event = (FootballEvent) nItem.getParsedContent();
            FootballViewHolder holder;
            // Default row background; statuses 2 and 8 switch it to the in-progress drawable
            // before it is applied at the end.
            int resource = R.drawable.regular_fb;
            
            // Checking the tag type, not only null, keeps views built by other adapters from being
            // cast to the wrong holder.
            if (convertView != null && convertView.getTag() instanceof FootballViewHolder) {
                holder = (FootballViewHolder) convertView.getTag();
                newView = convertView;
            } else {
                // Inflated without a parent, so layout params come from the row layout alone.
                newView = LayoutInflater.from(context).inflate(R.layout.football_score_item, null);
                holder = new FootballViewHolder();
                holder.home_logo = (ImageView) newView.findViewById(R.id.home_logo);
                holder.home_winner = (ImageView) newView.findViewById(R.id.home_winner);
                holder.away_logo = (ImageView) newView.findViewById(R.id.away_logo);
                holder.away_winner = (ImageView) newView.findViewById(R.id.away_winner);
                holder.away_team = (TextView) newView.findViewById(R.id.away_team);
                holder.home_team = (TextView) newView.findViewById(R.id.home_team);
                holder.away_score = (TextView) newView.findViewById(R.id.away_score);
                holder.home_score = (TextView) newView.findViewById(R.id.home_score);
                holder.time = (TextView) newView.findViewById(R.id.time);
                holder.event_name = (TextView) newView.findViewById(R.id.event_name);
                holder.tv_channel = (TextView) newView.findViewById(R.id.tv_channel);
                newView.setTag(holder);
            }

            // Position 0 is treated as the home team and position 1 as the away team throughout.
            if (newView != null && (event.getParticipantCount() == 2)) {
                FootballTeam hTeam = (FootballTeam) event.getParticipantByPosition(0);
                FootballTeam aTeam = (FootballTeam) event.getParticipantByPosition(1);
                if (hTeam.hasParticipantLogo()) {
                    Enclosure imageEnclosure = hTeam.getParticipantLogoEnclosure();
                    if (imageEnclosure != null) {
                        // The bitmap is requested within a 50-unit square converted by
                        // Utils.getPixels, but is displayed in a 30-unit square.
                        int size = 50;
                        size = Utils.getPixels(context, size);
                        Bitmap bmp = imageEnclosure.getBitmap(new Rect(0, 0, size, size));
                        if (bmp != null) {
                            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.home_logo.getLayoutParams();
                            lParams.height = Utils.getPixels(context, 30);
                            lParams.width = Utils.getPixels(context, 30);
                            holder.home_logo.setLayoutParams(lParams);
                            holder.home_logo.setImageBitmap(bmp);
                            holder.home_logo.setVisibility(View.VISIBLE);
                            // Clearing the tag drops any team ID left on a recycled view by an
                            // earlier pending load.
                            holder.home_logo.setTag(null);
                        } else {
                            // Pending load: the view is reset to wrap content and kept invisible,
                            // so it still holds its place in the row until onImageReady sizes and
                            // shows it.
                            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.home_logo.getLayoutParams();
                            lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            holder.home_logo.setLayoutParams(lParams);
                            if (adapter != null) {
                                // The handler is set up before the enclosure is given this adapter
                                // as listener.
                                adapter.initHandler();
                            }
                            imageEnclosure.setImageReadyListener(adapter, holder.home_logo);
                            imageEnclosure.setItemId(hTeam.getID());
                            // The view's tag holds the enclosure's item ID, which is set to the
                            // team's ID just before, so the pending image stays linked to this
                            // team.
                            holder.home_logo.setTag(imageEnclosure.getItemId());
                            holder.home_logo.setVisibility(View.INVISIBLE);
                        }
                    }
                }else {
                    // No logo for this team: the view stays invisible but keeps its slot, so names
                    // and scores do not shift.
                    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.home_logo.getLayoutParams();
                    lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    holder.home_logo.setLayoutParams(lParams);
                    holder.home_logo.setVisibility(View.INVISIBLE);
                    holder.home_logo.setTag(null);
                }

                // Same three-way handling as the home logo: loaded bitmap, deferred load, or no
                // logo.
                if (aTeam.hasParticipantLogo()) {
                    Enclosure imageEnclosure = aTeam.getParticipantLogoEnclosure();
                    if (imageEnclosure != null) {
                        int size = 50;
                        size = Utils.getPixels(context, size);
                        Bitmap bmp = imageEnclosure.getBitmap(new Rect(0, 0, size, size));
                        if (bmp != null) {
                            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.away_logo.getLayoutParams();
                            lParams.height = Utils.getPixels(context, 30);
                            lParams.width = Utils.getPixels(context, 30);
                            holder.away_logo.setLayoutParams(lParams);
                            holder.away_logo.setImageBitmap(bmp);
                            holder.away_logo.setVisibility(View.VISIBLE);
                            holder.away_logo.setTag(null);
                        } else {
                            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)holder.away_logo.getLayoutParams();
                            lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            holder.away_logo.setLayoutParams(lParams);
                            imageEnclosure.setImageReadyListener(adapter, holder.away_logo);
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

                // Fonts and winner marks are reset on every bind because a recycled row may still
                // carry bold text or a visible winner mark from a finished game.
                holder.home_team.setText(hTeam.getFullName());
                holder.home_team.setTypeface(Typeface.DEFAULT);
                holder.away_team.setText(aTeam.getFullName());
                holder.away_team.setTypeface(Typeface.DEFAULT);
                holder.home_winner.setVisibility(View.INVISIBLE);
                holder.away_winner.setVisibility(View.INVISIBLE);
                holder.home_score.setTypeface(Typeface.DEFAULT);
                holder.away_score.setTypeface(Typeface.DEFAULT);
                holder.event_name.setText(event.getEventName());
                holder.tv_channel.setText(event.getTVChannel());
                // Statuses 4, 5, 6, 7 and 10, and any value not listed, leave both score fields
                // empty.
                String hScore = "";
                String aScore = "";
                switch (event.getEventStatus()) {
                case 1:
                    holder.time.setText(event.getStartTime());
                    // Records appear only when the home record is not "-"; a home record of "3-1"
                    // becomes "(3-1)". The away record is wrapped the same way without its own
                    // check.
                    if (!hTeam.getRecord().equals("-")){
                        hScore = "(" + hTeam.getRecord() + ")";
                        aScore = "(" + aTeam.getRecord() + ")";
                    }
                    break;
                case 2:
                    // The period is formatted by Utils.formatPeriodShort using the event style and
                    // followed by the time remaining after a space.
                    holder.time.setText(Utils.formatPeriodShort(context, 
                            event.getPeriod(), event.getEventStyle()) + " " + event.getTimeRemaining());
                    hScore = hTeam.getScore();
                    aScore = aTeam.getScore();
                    resource = R.drawable.game_in_progress_fb;
                    break;
                case 3:
                    String status = event.getFinalLabel(context, hTeam, aTeam);
                    holder.time.setText(status);
                    // The home outcome is checked first, so if both teams report outcome 1, only
                    // the home side is marked as the winner.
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
                    break;
                case 4:
                    holder.time.setText(R.string.sports_posponed);
                    break;
                case 5:
                    holder.time.setText(R.string.sports_rescheduled);
                    break;
                case 6:
                    holder.time.setText(R.string.sports_canceled);
                    break;
                case 7:
                    holder.time.setText(R.string.sports_delayed);
                    break;
                case 10:
                    holder.time.setText(R.string.sports_suspended);
                    break;
                // Listed after case 10 but handled like status 2: scores are shown and the
                // in-progress background is used.
                case 8:
                    holder.time.setText(R.string.halftime);
                    hScore = hTeam.getScore();
                    aScore = aTeam.getScore();
                    resource = R.drawable.game_in_progress_fb;
                    break;
                }
                
                holder.home_score.setText(hScore);
                holder.away_score.setText(aScore);

                // The background is looked up on every bind, so a recycled row always gets the
                // drawable chosen for its current status.
                Drawable bkDrawable = context.getResources().getDrawable(resource);
                if (bkDrawable != null) {
                    View v = newView.findViewById(R.id.score_item_layout);
                    v.setBackgroundDrawable(bkDrawable);
                    // Drawable alpha ranges from 0 to 255, so 80 makes the background mostly
                    // transparent behind the row's text.
                    bkDrawable.setAlpha(80);
                }
            }
        }
        return newView;
    }
}
