/*
 * Builds a soccer match screen from the story's parsed SoccerEvent; refreshGameDetails redraws
 * every section from scratch on each call. Home is participant 0 and away is participant 1
 * throughout. The goal lists and live rows come from one pass over the event's actions, and the
 * lineup rows come from each team's player lists. getActionIcon maps action codes to small icons
 * for both the live rows and the lineup cells. The radio bar only swaps which of two prebuilt
 * panels is visible. Team logos that are not loaded yet arrive later through onImageReady.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsAction;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.data.sports.soccer.SoccerAction;
import com.handmark.mpp.data.sports.soccer.SoccerEvent;
import com.handmark.mpp.data.sports.soccer.SoccerPenalty;
import com.handmark.mpp.data.sports.soccer.SoccerScore;
import com.handmark.mpp.data.sports.soccer.SoccerScoreAttempt;
import com.handmark.mpp.data.sports.soccer.SoccerTeam;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;

/**
 * Detail of a soccer match: teams, score and goal scorers, then a "live" tab with every match action
 * (newest first) and a "lineup" tab with starters, substitutes and managers. Tapping a player opens
 * the PlayerStats controller.
 */
public class SoccerMatchView extends SportsView implements Enclosure.ImageReadyListener
{
	/**
	 * Six icon slots per player cell, home side. setPlayer fills them from the player's first six
	 * actions and hides any slot left without an icon.
	 */
	private static final int[] H_ACTIONS = { R.id.h_action1, R.id.h_action2, R.id.h_action3, R.id.h_action4, R.id.h_action5, R.id.h_action6 };
	private static final int[] A_ACTIONS = { R.id.a_action1, R.id.a_action2, R.id.a_action3, R.id.a_action4, R.id.a_action5, R.id.a_action6 };
	/**
	 * Label of each event status; the score is shown for 2, 3, 8 and 9, the start time otherwise.
	 */
	private static final int[] STATUS_TEXT = { 0, R.string.soccer_prematch, 0, R.string.soccer_played, R.string.soccer_posponed, 0,
		R.string.soccer_canceled, R.string.soccer_delayed, R.string.halftime, R.string.penalty_shootout, R.string.sports_suspended };

	/**
	 * Inflates the match layout into this view and fills the inherited adLayout and storyScroll
	 * fields before wiring the tab bar.
	 */
	public SoccerMatchView(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.soccermatch_content, this, true);
		adLayout = (AdView)findViewById(R.id.ad_layout);
		storyScroll = (ScrollView)findViewById(R.id.story_scroll);
		((RadioGroup)findViewById(R.id.live_lineup_bar)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// A tab change counts as a full story view only once mViewInitialized is set, so
				// checks made before that are not reported.
				if (mViewInitialized)
					mStory.reportFullStoryView();
				showTab(checkedId == R.id.live_tab);
			}
		});
	}

	@Override
	public int getButtonBarContentId()
	{
		return R.layout.soccermatch_buttons;
	}

	/**
	 * The live panel and the lineup panel are exclusive: exactly one of them is visible after each
	 * call.
	 */
	private void showTab(boolean live)
	{
		findViewById(R.id.event_actions_layout).setVisibility(live ? VISIBLE : GONE);
		findViewById(R.id.roster_layout).setVisibility(live ? GONE : VISIBLE);
	}

	/**
	 * Returns without touching any view unless the content is a SoccerEvent with at least two
	 * participants, so the casts to SoccerTeam below assume soccer participants.
	 */
	@Override
	protected void refreshGameDetails(boolean bResetTab)
	{
		Object o = (mStory != null) ? mStory.getParsedContent() : null;
		if (!(o instanceof SoccerEvent) || ((SoccerEvent)o).getParticipantCount() < 2)
			return;
		SoccerEvent event = (SoccerEvent)o;
		SoccerTeam hTeam = (SoccerTeam)event.getParticipantByPosition(0);
		SoccerTeam aTeam = (SoccerTeam)event.getParticipantByPosition(1);

		setText(R.id.home_team, hTeam.getFullName());
		setText(R.id.away_team, aTeam.getFullName());
		setLogo(hTeam, R.id.home_logo);
		setLogo(aTeam, R.id.away_logo);
		// When the group is empty the round is shown instead, matching how SportsAdapter labels
		// its soccer buckets.
		setText(R.id.group, (event.getGroup().length() > 0) ? event.getGroup() : event.getRound());
		setText(R.id.date, event.getFormatedEventDateLong());
		int status = event.getEventStatus();
		// The score is shown for statuses 2, 3, 8 and 9. For example, status 1 shows the start
		// time in place of "h - a".
		boolean started = (status == 2 || status == 3 || status == 8 || status == 9);
		// Status 2 shows the elapsed minutes. Any other status shows its STATUS_TEXT label only
		// when it is in range and non-zero: status 4 gives the postponed string, while 0, 5,
		// negative values or 11 and above give "".
		setText(R.id.match_info, (status == 2) ? event.getMinutesElapsed()
				: (status > 0 && status < STATUS_TEXT.length && STATUS_TEXT[status] != 0) ? getContext().getString(STATUS_TEXT[status]) : "");
		setText(R.id.time, started ? hTeam.getScore() + " - " + aTeam.getScore() : event.getStartTime());
		int hShootout = hTeam.getShotsShootoutScoredInt();
		int aShootout = aTeam.getShotsShootoutScoredInt();
		// The shootout line is hidden when both sides have 0 shootout goals, so a 0-0 tally never
		// shows.
		setText(R.id.shootout_score, "(" + hShootout + " - " + aShootout + ")");
		findViewById(R.id.shootout_score).setVisibility((hShootout > 0 || aShootout > 0) ? VISIBLE : GONE);

		// actions come newest first: goals are listed oldest first, the live tab newest first
		LinearLayout hScores = (LinearLayout)findViewById(R.id.hscores);
		LinearLayout aScores = (LinearLayout)findViewById(R.id.ascores);
		LinearLayout live = (LinearLayout)findViewById(R.id.event_actions_layout);
		// All three containers are emptied because this runs on every refresh; without that, each
		// refresh would append duplicate rows.
		hScores.removeAllViews();
		aScores.removeAllViews();
		live.removeAllViews();
		// Walks from the oldest action to the newest. For actions [c, b, a] with c newest, goals
		// are appended a, b, c, and each live row is inserted at the top, giving c, b, a.
		for (int i = event.getEventActionsCount() - 1; i >= 0; i--)
		{
			SoccerAction action = (SoccerAction)event.getEventAction(i);
			// An action counts as home when its team id is the home id or its player is on the
			// home roster. Anything else, including an action matching neither team, is drawn on
			// the away side.
			boolean home = hTeam.getID().equals(action.getTeamId()) || hTeam.getPlayerById(action.getPlayerId()) != null;
			Team team = home ? hTeam : aTeam;
			// Type 4 actions are goals. They are listed under the scorer's side with no icon and
			// also appear in the live list with one.
			if (action.getActionType() == 4)
				(home ? hScores : aScores).addView(getActionRow(action, team, home, 0));
			// Index 0 puts each newer action above the ones already added.
			live.addView(getActionRow(action, team, home, getActionIcon(action)), 0);
		}

		LinearLayout roster = (LinearLayout)findViewById(R.id.roster_layout);
		roster.removeAllViews();
		addLineup(roster, R.string.starting_11, hTeam.getStarters(), aTeam.getStarters());
		addLineup(roster, R.string.substitutes, hTeam.getSubstitutes(), aTeam.getSubstitutes());
		addLineup(roster, R.string.manager, hTeam.getCoaches(), aTeam.getCoaches());

		// before kick-off there is nothing live, so only the lineup is offered
		if (bResetTab)
		{
			// Only when bResetTab is set, so a plain data refresh keeps the user's current tab.
			// Checking a tab here also fires the bar's listener.
			RadioGroup bar = (RadioGroup)findViewById(R.id.live_lineup_bar);
			bar.setVisibility(started ? VISIBLE : GONE);
			findViewById(R.id.lineup_stats_bar).setVisibility(started ? GONE : VISIBLE);
			bar.check(started ? R.id.live_tab : R.id.lineup_tab);
			showTab(started);
		}
	}

	/**
	 * Home and away rows use mirrored layouts. The icon sits left of the name for home and right
	 * for away. The name comes from the team roster when the player id is found, else from the
	 * action itself.
	 */
	private View getActionRow(SoccerAction action, Team team, boolean home, int icon)
	{
		View row = LayoutInflater.from(getContext()).inflate(home ? R.layout.soccer_hscore : R.layout.soccer_ascore, null);
		((TextView)row.findViewById(home ? R.id.h_minutes : R.id.a_minutes)).setText(action.getMinutesElapsed());
		TextView name = (TextView)row.findViewById(home ? R.id.h_name : R.id.a_name);
		Player player = team.getPlayerById(action.getPlayerId());
		name.setText((player != null) ? player.getFullName() : action.getPlayerName());
		name.setCompoundDrawablesWithIntrinsicBounds(home ? icon : 0, 0, home ? 0 : icon, 0);
		return row;
	}

	private void addLineup(LinearLayout roster, int title, ArrayList<Player> home, ArrayList<Player> away)
	{
		// A section whose two lists are both empty gets no header at all.
		if (home.size() + away.size() == 0)
			return;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		TextView header = (TextView)inflater.inflate(R.layout.soccer_roster_header, null);
		header.setText(title);
		roster.addView(header);
		// One row per index up to the longer list, with the shorter side left blank. For example,
		// 11 home and 10 away starters give 11 rows, the last with an empty away cell.
		for (int i = 0; i < Math.max(home.size(), away.size()); i++)
		{
			View row = inflater.inflate(R.layout.soccer_event_action, null);
			setPlayer(row, (i < home.size()) ? home.get(i) : null, R.id.h_player, R.id.h_position, H_ACTIONS);
			setPlayer(row, (i < away.size()) ? away.get(i) : null, R.id.a_player, R.id.a_position, A_ACTIONS);
			roster.addView(row);
		}
	}

	/**
	 * Name, position and the icons of the player's first six match actions.
	 */
	private void setPlayer(View row, final Player player, int nameId, int positionId, int[] actionIds)
	{
		TextView name = (TextView)row.findViewById(nameId);
		// A null player clears the name and position and, below, hides every icon slot.
		name.setText((player != null) ? player.getFullName() : "");
		((TextView)row.findViewById(positionId)).setText((player != null) ? player.getPositionDesc(getContext(), player.getPlayerPosition()) : "");
		for (int i = 0; i < actionIds.length; i++)
		{
			ImageView icon = (ImageView)row.findViewById(actionIds[i]);
			int res = (player != null && i < player.getEventActionsCount()) ? getActionIcon(player.getEventAction(i)) : 0;
			icon.setImageResource(res);
			icon.setVisibility((res != 0) ? VISIBLE : GONE);
		}
		// Only cells with a real player are clickable. The tap opens GenericDialog hosting the
		// PlayerStats controller, passing the bookmark, the story and the player's id as extras.
		if (player != null)
		{
			name.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					Intent intent = new Intent(getContext(), GenericDialog.class);
					intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.PlayerStats");
					intent.putExtra("LAYOUT_ID", R.layout.playerstats);
					intent.putExtra("BOOKMARKID", mBookmark);
					intent.putExtra("STORY_ID", mStory.getId());
					intent.putExtra("PLAYER_ID", player.getID());
					getContext().startActivity(intent);
				}
			});
		}
	}

	/**
	 * Small icon of an action, 0 for actions that are not shown with one.
	 */
	private static int getActionIcon(SportsAction action)
	{
		// Codes: 2 substituted in, 3 substituted out, 4 goal and 5 shot attempt. Code 6 is a foul
		// penalty, where level 1 shows a yellow card, or yellow-red when the caution value is 2,
		// level 2 shows red, and any other level gets the penalty icon. Each case casts to the
		// class it expects, so a type 4 action must be a SoccerScore, and so on.
		switch (action.getActionType())
		{
		case 2:
			return R.drawable.sub_in_sm;
		case 3:
			return R.drawable.sub_out_sm;
		case 4:
			int type = ((SoccerScore)action).getScoreAttemptType();
			// Attempt type 1 is a plain goal, 3 an own goal, and 2 or 4 use the penalty icon. Any
			// other type returns 0, so no icon is drawn.
			return (type == 1) ? R.drawable.goal_sm : (type == 3) ? R.drawable.own_goal_sm : (type == 2 || type == 4) ? R.drawable.penalty_sm : 0;
		case 5:
			// Only an attempt whose result is 1 gets an icon (the missed-penalty one). Other
			// attempts show none.
			return (((SoccerScoreAttempt)action).getScoreAttemptResult() == 1) ? R.drawable.penalty_missed_sm : 0;
		case 6:
			SoccerPenalty penalty = (SoccerPenalty)action;
			if (penalty.getPenaltyLevel() == 1)
				return (penalty.getCautionValue() == 2) ? R.drawable.yellow_red_sm : R.drawable.yellow_card_sm;
			return (penalty.getPenaltyLevel() == 2) ? R.drawable.red_card_sm : R.drawable.penalty_sm;
		}
		return 0;
	}

	private void setText(int id, String text)
	{
		((TextView)findViewById(id)).setText(text);
	}

	private void setLogo(Team team, int id)
	{
		// INVISIBLE rather than GONE keeps the logo's space, so the team names do not shift when a
		// team has no logo.
		ImageView logo = (ImageView)findViewById(id);
		Enclosure enclosure = team.hasParticipantLogo() ? team.getParticipantLogoEnclosure() : null;
		logo.setVisibility((enclosure != null) ? VISIBLE : INVISIBLE);
		if (enclosure != null)
		{
			// The bitmap is requested at a 50 by 50 square, converted to pixels for the screen.
			// When it is not ready yet, this view and the ImageView are registered and the image
			// is filled in later by onImageReady.
			int px = Utils.getPixels(getContext(), 50);
			Bitmap bitmap = enclosure.getBitmap(new Rect(0, 0, px, px));
			if (bitmap != null)
				logo.setImageBitmap(bitmap);
			else
				enclosure.setImageReadyListener(this, logo);
		}
	}

	public void onImageReady(final Enclosure item, Rect rc)
	{
		// post runs the update on the view's UI thread. The target ImageView is the one given to
		// setImageReadyListener, looked up again by this view.
		post(new Runnable() {
			public void run()
			{
				View view = item.getView(SoccerMatchView.this);
				Bitmap bitmap = item.getBitmap();
				if (view instanceof ImageView && bitmap != null)
					((ImageView)view).setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * On failure the logo stays visible but without an image.
	 */
	public void onImageError(Enclosure item, int errorCode)
	{
	}
}
