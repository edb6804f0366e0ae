/*
 * Fills an inflated sport detail layout from the story's parsed SportsEvent: a header with status
 * text, team names, records, scores, logos, date and site, then up to three tabs (preview or
 * recap, scoring summary, team leaders) whose radio group shows one of three content layouts.
 * refreshGameDetails is the entry point. It sets the homeWinner and awayWinner fields, then calls
 * refreshPreviewTab, refreshScoringSummaryTab (which leads to refreshScoreByPeriod, two
 * addScoreByTeam calls and addEventActions) and refreshTeamLeaders, so the winner flags must be
 * set before the box score rows are built. Logos that are not yet loaded are tagged with their
 * enclosure's item id. A later onImageReady callback posts a setThumbnail runnable that applies
 * the bitmap only if that tag still matches.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.sports.Participant;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsAction;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.SportsHighlight;
import com.handmark.mpp.data.sports.SportsSubScore;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;

/**
 * Abstract base for game detail views. refreshTeamLeaders and convertPeriod are overridable hooks,
 * and the defaults here hide the leaders tab and pass period labels through unchanged.
 */
public abstract class SportGameView extends SportsView implements Enclosure.ImageReadyListener {
	
    protected static final String TAG = "SportGameView";
    
	/**
	 * Upper bound on period columns in the box score. When a team has more subscores, only the
	 * last nine are shown: with 12 subscores, start = 12 - 9 + 1 = 4, giving columns 4 to 12.
	 */
	private static final int MAX_BOXSCORE_COLS = 9;
	protected LinearLayout connErrLayout = null;
	protected LinearLayout previewLayout = null;
	protected LinearLayout scoringSummaryLayout = null;
	protected LinearLayout teamLeadersLayout = null;
	protected RadioGroup gameDetailBar = null;
	/**
	 * Winner flags are recomputed on every refreshGameDetails call and set only for status 3.
	 * addScoreByTeam reads them to bold the winning row and to show the winner indicator column.
	 */
	protected boolean homeWinner = false;
	protected boolean awayWinner = false;
	/**
	 * True when at least one team has a logo. A team without one then gets an INVISIBLE logo view
	 * rather than GONE, so the two sides keep matching space.
	 */
	protected boolean bLogosAvailable = false;
    /**
     * One translucent drawable instance is shared as the background of the divider, date, event
     * name, site, box score header and period header rows.
     */
    protected ColorDrawable bkDrawable;
 
	public SportGameView(Context context) {
		this(context, null);
	}

	/**
	 * Inflates sport_detail_content into this view and caches the views that later refreshes
	 * toggle. adLayout and storyScroll are fields declared outside this file.
	 */
	public SportGameView(Context context, AttributeSet attrs)  {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.sport_detail_content, this, true);
		
		connErrLayout = (LinearLayout) findViewById(R.id.noconnection_layout);
		adLayout = (AdView) findViewById(R.id.ad_layout);
		storyScroll = (ScrollView)findViewById(R.id.story_scroll);
		gameDetailBar = (RadioGroup) findViewById(R.id.game_detail_bar);
		// The listener field is already assigned here because Java runs field initializers right
		// after super() and before the rest of the constructor body.
		gameDetailBar.setOnCheckedChangeListener(onCheckedChangeListener);
		previewLayout = (LinearLayout) findViewById(R.id.preview_layout);
		scoringSummaryLayout = (LinearLayout) findViewById(R.id.scoringsummary_layout);
		teamLeadersLayout = 	(LinearLayout) findViewById(R.id.teamleaders_layout);

		bkDrawable = new ColorDrawable(getContext().getResources().getColor(R.color.color_sport_section_background));
		// The alpha is on a 0 to 255 scale, so 80 makes the section colour mostly transparent.
		bkDrawable.setAlpha(80);

		// The retry bar starts hidden and is shown later by refreshGameDetails when the completion
		// code is not 200.
		if (connErrLayout != null) {
			connErrLayout.setVisibility(GONE);
			Button btnRetry = (Button)connErrLayout.findViewById(R.id.retry);
			btnRetry.setOnClickListener(mOnClickRetry);
		}
	}
	
	protected RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() 
	{
		// Reports a full story view only once mViewInitialized is set. Then exactly one of the
		// three content layouts is made visible, and any other checked id leaves all three as they
		// were.
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (mViewInitialized)
				mStory.reportFullStoryView();
			if (checkedId == R.id.preview_tab)
			{
				previewLayout.setVisibility(VISIBLE);
				scoringSummaryLayout.setVisibility(GONE);
				teamLeadersLayout.setVisibility(GONE);
			}
			else if (checkedId == R.id.scoringsummary_tab)
			{
				previewLayout.setVisibility(GONE);
				scoringSummaryLayout.setVisibility(VISIBLE);
				teamLeadersLayout.setVisibility(GONE);
			}
			else if (checkedId == R.id.teamleaders_tab) {
				previewLayout.setVisibility(GONE);
				scoringSummaryLayout.setVisibility(GONE);
				teamLeadersLayout.setVisibility(VISIBLE);
			}
		}			
	};
	
	@Override
	protected void refreshGameDetails(boolean bResetTab) {
		if (mStory == null) {
			Diagnostics.e(TAG, "refreshGameDetails, mStory == null");
			return;
		}
		// Only SportsEvent content is rendered. Any other parsed content leaves the view
		// unchanged.
		Object o = mStory.getParsedContent();
		if (o instanceof SportsEvent) {
			SportsEvent eventCurrent = (SportsEvent)o;

			// Position 0 fills the home views and position 1 fills the away views, and both are
			// cast to Team.
			Team hTeam = (Team)eventCurrent.getParticipantByPosition(0);
			Team aTeam = (Team)eventCurrent.getParticipantByPosition(1);
			int countActions = eventCurrent.getEventActionsCount();
			Context context = getContext();

			Diagnostics.d(TAG, "actions count=" + countActions);
			// a failed detail request shows the retry bar
			if (connErrLayout != null)
				connErrLayout.setVisibility(mCompletionCode != 200 ? VISIBLE : GONE);
			TextView tvTime = (TextView)findViewById(R.id.time);
			
			homeWinner = false;
			awayWinner = false;
			boolean showScore = false;
			
			// Picks the status text and whether scores appear. A status not listed leaves the time
			// text as it was and keeps scores hidden.
			switch (eventCurrent.getEventStatus()) {
			case 1:
				tvTime.setText(R.string.sports_pregame);
				tvTime.setText(eventCurrent.getStartTime());
				break;
			case 2:
				tvTime.setText(Utils.formatPeriodShort(context, eventCurrent.getInningHalf(), 
						eventCurrent.getPeriod(), eventCurrent.getEventStyle()) + " " + eventCurrent.getTimeRemaining());
				showScore = true;
				break;
			case 3:
				// Only a final status (3) sets a winner. The home outcome is checked first, so at
				// most one flag becomes true.
				String status = eventCurrent.getFinalLabel(context, hTeam, aTeam);
				tvTime.setText(status);
				showScore = true;
				if (hTeam.getEventOutcome() == 1) {
					homeWinner = true;
				} else if (aTeam.getEventOutcome() == 1) {
					awayWinner = true;
				}
				break;
			case 4:
				tvTime.setText(R.string.sports_posponed);
				break;
			case 5:
				tvTime.setText(R.string.sports_rescheduled);
				break;
			case 6:
				tvTime.setText(R.string.sports_canceled);
				break;
			case 7:
				tvTime.setText(R.string.sports_delayed);
				break;
			case 8:
				showScore = true;
				// Event style 3 shows the intermission label followed by the period number; all
				// other styles show the halftime string.
				if (eventCurrent.getEventStyle() == 3)
				{
					//Hockey is a different animal and apparently doesn't have halftime
					tvTime.setText(context.getString(R.string.intermission) + " " + eventCurrent.getPeriod());
				} 
				else {
					tvTime.setText(R.string.halftime);
				}
				break;
			case 10:
				tvTime.setText(R.string.sports_suspended);
				break;
			}
			
			// The score winner markers use INVISIBLE rather than GONE, so the score layout does
			// not shift when there is no winner.
			if(homeWinner)
				findViewById(R.id.home_score_winner).setVisibility(VISIBLE);
			else
				findViewById(R.id.home_score_winner).setVisibility(INVISIBLE);

			if(awayWinner)
				findViewById(R.id.away_score_winner).setVisibility(VISIBLE);
			else
				findViewById(R.id.away_score_winner).setVisibility(INVISIBLE);

			TextView tvTvChannel = (TextView)findViewById(R.id.tv_channel);
			tvTvChannel.setText(eventCurrent.getTVChannel());
			findViewById(R.id.divider).setBackgroundDrawable(bkDrawable);
			
			// Must be computed before the setTeamLogo calls, because setTeamLogo reads it to
			// choose between INVISIBLE and GONE.
			bLogosAvailable = hTeam.hasParticipantLogo() || aTeam.hasParticipantLogo();
			ImageView imgHomeTeamLogo = (ImageView)findViewById(R.id.home_logo);
			setTeamLogo(hTeam, imgHomeTeamLogo, true);
			ImageView imgAwayTeamLogo = (ImageView)findViewById(R.id.away_logo);
			setTeamLogo(aTeam, imgAwayTeamLogo, true);
			
			
			String strCityName = null;
			String strMascotName = null;
			TextView tvTeamName = null;
            // The team name uses size 18 when a separate city line is shown, and 24 when the city
            // line is hidden. For example, city "Boston" with mascot "Celtics" shows both lines.
            // An empty city whose full name equals the mascot hides the city line and enlarges the
            // name.
            float lgTextSize = 18;
			
			tvTeamName = (TextView)findViewById(R.id.home_city);
            strCityName = hTeam.getCityName();
            strMascotName = hTeam.getTeamName();
            if(strCityName.length() == 0)
                strCityName = hTeam.getFullName();

            if(strCityName.length() > 0 && !strCityName.equals(strMascotName))
            {
                tvTeamName.setText(strCityName);	
                tvTeamName.setVisibility(VISIBLE);
            }
            else {
            	tvTeamName.setVisibility(GONE);
                lgTextSize = 24;
            }
			tvTeamName = (TextView)findViewById(R.id.home_team);
			tvTeamName.setTextSize(lgTextSize);
            // A record of exactly "-" is not appended. Any other record is shown in parentheses
            // after the mascot name.
            if(!hTeam.getRecord().equals("-")) {
            	tvTeamName.setText(strMascotName + " (" + hTeam.getRecord() + ")");
            }
            else {
            	tvTeamName.setText(strMascotName);            	
            }
            tvTeamName.setTypeface(Typeface.DEFAULT_BOLD);

            // Reset for the away team, because the home branch may have raised the size to 24.
            lgTextSize = 18;
			tvTeamName = (TextView)findViewById(R.id.away_city);
            strCityName = aTeam.getCityName();
            strMascotName = aTeam.getTeamName();
            if(strCityName.length() == 0)
                strCityName = aTeam.getFullName();

            if(strCityName.length() > 0 && !strCityName.equals(strMascotName))
            {
                tvTeamName.setText(strCityName);	
                tvTeamName.setVisibility(VISIBLE);
            }
            else {
                tvTeamName.setVisibility(GONE);
                lgTextSize = 24;
            }
			tvTeamName = (TextView)findViewById(R.id.away_team);
			tvTeamName.setTextSize(lgTextSize);
			
            if(!aTeam.getRecord().equals("-")) {
            	tvTeamName.setText(strMascotName + " (" + aTeam.getRecord() + ")");
            }
            else {
            	tvTeamName.setText(strMascotName);            	
            }
            tvTeamName.setTypeface(Typeface.DEFAULT_BOLD);

            TextView tvScore = (TextView)findViewById(R.id.home_score);
            // Scores appear only for the statuses that set showScore (2, 3 and 8). Otherwise the
            // text is cleared, so a stale score from an earlier refresh does not remain.
            if (showScore)
            	tvScore.setText(hTeam.getScore());
            else
            	tvScore.setText("");
            tvScore = (TextView)findViewById(R.id.away_score);
            if (showScore)
            	tvScore.setText(aTeam.getScore());
            else
            	tvScore.setText("");

			TextView tvDate = (TextView)findViewById(R.id.date);
			tvDate.setBackgroundDrawable(bkDrawable);
			tvDate.setText(eventCurrent.getFormatedEventDateLong());
			
			// tvTime is reused for the event name view, which is null-checked here, unlike the
			// site view below.
			tvTime = (TextView)findViewById(R.id.event_name);
			if (tvTime != null) {
				tvTime.setBackgroundDrawable(bkDrawable);
				String strEventName = eventCurrent.getEventName();
				if (strEventName
						.length() > 0) {
					tvTime.setVisibility(VISIBLE);
					tvTime.setText(strEventName);
				} else {
					tvTime.setVisibility(GONE);
				}
			}
			
			tvTime = (TextView)findViewById(R.id.site);
			tvTime.setBackgroundDrawable(bkDrawable);
			final String strSiteName = eventCurrent.getSiteName();
			if (strSiteName
					.length() > 0) {
				tvTime.setVisibility(VISIBLE);
				tvTime.setText(strSiteName);
			} else {
				tvTime.setVisibility(GONE);
			}
			
			
			// Visible tabs are collected in the order preview, scoring summary, team leaders. The
			// first one collected is the default selection.
			final ArrayList<RadioButton> visibletabs = new ArrayList<RadioButton>();

			//Preview Tab
			if(refreshPreviewTab(eventCurrent))
			{
				visibletabs.add((RadioButton)findViewById(R.id.preview_tab));
			}
			else
				findViewById(R.id.preview_tab).setVisibility(GONE);
			
			//Scoring Summary Tab
			if(refreshScoringSummaryTab(eventCurrent, hTeam, aTeam))
			{
				visibletabs.add((RadioButton)findViewById(R.id.scoringsummary_tab));
			}
			else {
				findViewById(R.id.scoringsummary_tab).setVisibility(GONE);
			}
			
			//Team Leader Tab
			if(refreshTeamLeaders(eventCurrent, hTeam, aTeam)) {
				RadioButton leaderTab = (RadioButton)findViewById(R.id.teamleaders_tab);
				visibletabs.add(leaderTab);
			}
			else {
		      findViewById(R.id.teamleaders_tab).setVisibility(GONE);			
			}
	
			// Tabs that were hidden are set GONE above. The ones kept are explicitly set VISIBLE
			// because an earlier refresh may have hidden them.
			if(visibletabs.size() > 0)
			{
				boolean bTabChecked = false;
				gameDetailBar.setVisibility(VISIBLE);
				for(RadioButton btn : visibletabs)
				{
					 // Only checked buttons among the visible tabs count. A checked tab that was
					 // just hidden leaves bTabChecked false, so the first visible tab is selected
					 // instead.
					 if(btn.isChecked())
					 {
						 bTabChecked = true;
					 }
					btn.setVisibility(VISIBLE);
				}
				
				// Calling setChecked fires onCheckedChangeListener, which switches the content
				// layout to match the selected tab.
				if(bResetTab)
				{
					visibletabs.get(0).setChecked(true);
				}
				else {
					if(!bTabChecked)
					{
						visibletabs.get(0).setChecked(true);
					}
					if(context instanceof ItemViewerActivity)	    
					{
						ItemViewerActivity activity = (ItemViewerActivity)context;
						activity.adjustButtonBar(this);				
					}
				}

			}
			else {
				gameDetailBar.setVisibility(GONE);
			}

		}

	}
	
	/**
	 * Prefers the recap over the preview and labels the tab to match. Returns true only when the
	 * chosen highlight has text left after trimming, so whitespace-only text hides both the text
	 * view and the tab.
	 */
	protected boolean refreshPreviewTab(SportsEvent event)
	{
		boolean bReturn = false;
		TextView tvStoryPreviewRecap = (TextView) findViewById(R.id.preview);
		boolean isRecap = false;
		SportsHighlight highLight = event.getRecap();
		
		if (highLight == null)
		{
			highLight = event.getPreview();
		}
		else
			isRecap = true;

		String strSummaryText = "";
		if (highLight != null) {
			strSummaryText = highLight.getHighlightText();
		}
		strSummaryText = strSummaryText.trim();
		if (strSummaryText.length() == 0)
			tvStoryPreviewRecap.setVisibility(GONE);
		else {
			tvStoryPreviewRecap.setVisibility(VISIBLE);
			tvStoryPreviewRecap.setText(strSummaryText);
			RadioButton recapTab = (RadioButton)findViewById(R.id.preview_tab);
			if(isRecap)
				recapTab.setText(R.string.sports_recap);
			else
				recapTab.setText(R.string.sports_preview);
			bReturn = true;
		}
		return bReturn;
	}
	
	/**
	 * Clears any old action rows first, so stale entries disappear even when no box score is
	 * drawn. Only statuses 2, 8 and 3 get a score table; any other status hides it and returns
	 * false.
	 */
	protected boolean refreshScoringSummaryTab(SportsEvent event, Team hTeam, Team aTeam)
	{
		boolean bReturn = false;
		LinearLayout ll = (LinearLayout)findViewById(R.id.scoringsummary_stats_layout);
		ll.removeAllViews();
		
		
		if(event.getEventStatus() == 2 || event.getEventStatus() == 8 || event.getEventStatus() == 3)
		{
			bReturn = refreshScoreByPeriod(event, hTeam, aTeam);
		}
		else 
		{
			View v = findViewById(R.id.score_table);
			v.setVisibility(GONE);
		}
		
		return bReturn;
	}
	
	/**
	 * Returns the team whose roster holds the player's id, checking the home team first. Returns
	 * null when neither team has that player.
	 */
	protected Team getTeam(Team hTeam, Team aTeam, Player player)
	{
		Team t = null;
		
		if(hTeam.getPlayerById(player.getID()) != null)
		{
			t = hTeam;
		}
		else if(aTeam.getPlayerById(player.getID()) != null)
		{
			t = aTeam;
		}
		return t;
	}

	
	/**
	 * Base implementation always reports no leaders, so refreshGameDetails hides the team leaders
	 * tab unless a subclass overrides this.
	 */
	protected boolean refreshTeamLeaders(SportsEvent eventCurrent, Team hTeam, Team aTeam)
	{
		return false;
	}
	
	
	/**
	 * Builds the header row and both team rows of the box score, then the action list below it.
	 * Returns false only when the table is hidden.
	 */
	protected boolean refreshScoreByPeriod(SportsEvent event, Team hTeam, Team aTeam)
	{
		boolean bReturn = false;
		Context ctx = getContext();
		TableLayout tl = (TableLayout)findViewById(R.id.score_table);
		
		// When neither team has subscores, the table is hidden, except for status 2, where empty
		// regulation columns are still drawn.
		int total = Math.max(hTeam.getSubScoreCount(), aTeam.getSubScoreCount());
		if (total == 0 && (event.getEventStatus() != 2))
		{
			tl.setVisibility(GONE);
		}
		else {
			
			// Regulation periods by event style: style 1 gives 2, style 3 gives 3, style 4 gives
			// 9, and any other style gives 4.
			int regulation_periods = 4;
		
			if(event.getEventStyle() == 1)
			{
				regulation_periods = 2;
			}
			if(event.getEventStyle() == 3)
			{
				regulation_periods = 3;
			}
			if(event.getEventStyle() == 4)
			{
				regulation_periods = 9;
			}
			
			// The table always spans at least the regulation periods. For example, with 4
			// regulation periods and 2 subscores, columns 1 to 4 are drawn, and the later ones
			// stay blank or show dashes.
			int colsTotal = Math.max(total, regulation_periods);
			
			int start = 1;
			
			if (total > MAX_BOXSCORE_COLS) {
				start = total - MAX_BOXSCORE_COLS + 1;
			}
			
			tl.setVisibility(VISIBLE);

			//Add headers
			TableRow tr = (TableRow)findViewById(R.id.score_header);
			tr.setBackgroundDrawable(bkDrawable);
			int cnt = tr.getChildCount();
			
			// Keeps the header row's first child and removes the rest, so repeated refreshes do
			// not pile up columns.
			if (cnt > 1)
				tr.removeViewsInLayout(1, cnt -1);
			int col = 1;
			// This blank cell at index 1 lines up with the team name cell that addScoreByTeam
			// inserts at index 1 of each team row.
			TextView view = new TextView(ctx);
			tr.addView(view, col++);
			int w = Utils.getPixels(ctx, 30);
			
			// Style 4 uses 25 instead of 30 in the Utils.getPixels call, giving narrower cells to
			// fit its nine regulation columns.
			if (event.getEventStyle() == 4)
			{
				w = Utils.getPixels(ctx, 25);				
			}
			for (int i = start; i <= colsTotal; i++) {
				view = new TextView(ctx);
				view.setTextSize(14);
				view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				view.setWidth(w);
				view.setHeight(w);
				view.setTextColor(ctx.getResources().getColor(R.color.color_selector_secondary));

				// Columns within regulation show their number, and style 4 numbers extra columns
				// too. For other styles, the first extra column is labelled OT, and later ones are
				// labelled 2OT, 3OT and so on. The final column becomes the shootout label in a
				// non-postseason game where either team has a "shootout" subscore. With 3
				// regulation periods and 5 columns, the labels are 1, 2, 3, OT, and then SO or
				// 2OT.
				if(i < regulation_periods + 1)
				{
					view.setText(String.valueOf(i));
				}
				else {
					if(event.getEventStyle() == 4)
					{
						view.setText(String.valueOf(i));
					}
					else {
						int ot_per = i - regulation_periods;
						if(ot_per > 1)
						{
							if (i == colsTotal && !event.isPostSeason() && (hTeam.getSubScoreByPeriod("shootout") != null || aTeam.getSubScoreByPeriod("shootout") != null))
							{
								view.setText(getResources().getString(R.string.headerSo));
							}
							else {
								view.setText(String.valueOf(ot_per) + getResources().getString(R.string.sports_ot));
							}
						}
						else
							view.setText(getResources().getString(R.string.sports_ot));
					}
				}
		
				tr.addView(view, col++);
			}
			// The closing total column gets extra left padding to set it apart from the period
			// cells.
			view = new TextView(ctx);
			view.setTextSize(14);
			view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			view.setPadding(Utils.getPixels(ctx, 10), 0, Utils.getPixels(ctx, 5), 0);
			view.setTextColor(ctx.getResources().getColor(R.color.color_selector_secondary));
			view.setText(R.string.sports_tot);
			tr.addView(view, col++);
		
			//Add team rows
			
			addScoreByTeam(event, hTeam);
			addScoreByTeam(event, aTeam);		

			//Add event actions
			addEventActions(event);
			
			bReturn = true;
		}
		return bReturn;
	}
	
	/**
	 * Fills one team's box score row with its name, per-period scores and total, and updates the
	 * winner indicator column. It rebuilds the cells each time.
	 */
	private void addScoreByTeam(SportsEvent event, Team team) {
		boolean showScore = false;
		boolean showDash = false;
		int col = 1;
		Typeface typeFace = Typeface.DEFAULT;
		// Statuses 3, 8 and 2 show scores. Statuses 8 and 2 also show dashes for periods after the
		// current one.
		int period = Utils.ParseInteger(event.getPeriod());
		
		switch (event.getEventStatus()) {
			case 3: 
				showScore = true; 
				break;
			case 8: 
				showScore = true; 
				showDash = true;
				break;
			case 2: 
				showScore = true; 
				showDash = true;
				break;
		}
			
		
			TableRow tr = null;
			
			Context ctx = getContext();
			if (team.isHomeTeam()) {
				// Bold type is used only for the winning team of a final game.
				if (event.getEventStatus() == 3 && homeWinner) {
					typeFace = Typeface.DEFAULT_BOLD;
				}
				tr = (TableRow)findViewById(R.id.score_home_row);
			} else {
				if (event.getEventStatus() == 3 && awayWinner) {
					typeFace = Typeface.DEFAULT_BOLD;
				}
				tr = (TableRow)findViewById(R.id.score_away_row);
			}
			// Team rows keep their first and last children and insert the new cells between them.
			// With 7 children, the 5 at indexes 1 to 5 are removed.
			int cnt = tr.getChildCount();
			if (cnt > 2)
				tr.removeViewsInLayout(1, cnt - 2);
		    ImageView image = (ImageView)findViewById(team.isHomeTeam()?  R.id.home_small_logo : R.id.away_small_logo);
		    TableLayout tl = (TableLayout)findViewById(R.id.score_table);

			setTeamLogo(team, image, false);		
			
			TextView view = new TextView(ctx);
			view.setTextSize(14);
			view.setGravity(Gravity.LEFT);
			view.setPadding(Utils.getPixels(ctx, 5), 0, 0, 0);
			view.setTextColor(ctx.getResources().getColor(R.color.color_sport_row_item));
			view.setText(team.getAbbreviatedName());
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setTypeface(typeFace);
			view.setMaxLines(2);
			tr.addView(view, col++);
			
			int regulation_periods = 4;
			
			if(event.getEventStyle() == 1)
			{
				regulation_periods = 2;
			}
			
			if(event.getEventStyle() == 3)
			{
				regulation_periods = 3;
			}
			
			if(event.getEventStyle() == 4)
			{
				regulation_periods = 9;
			}
			
		    // As in the header, this row uses the larger subscore count of the two teams.
		    int total = Math.max(((Team)event.getParticipantByPosition(0)).getSubScoreCount(),
		    		((Team)event.getParticipantByPosition(1)).getSubScoreCount());
		    int colsTotal = Math.max(total, regulation_periods);
			
			
			// A period that parses to 0 is treated as the larger subscore count, so no columns
			// show a dash.
			if (period == 0)
				period = total;

			// Same column window as the header, so the cells line up under their labels.
			int start = 1;
			if (total > MAX_BOXSCORE_COLS) {
				start = total - MAX_BOXSCORE_COLS + 1;
			}
			int w = Utils.getPixels(ctx, 30);
			if (event.getEventStyle() == 4)
			{
				w = Utils.getPixels(ctx, 25);				
			}
			for (int i = start; i <= colsTotal; i++) {
				SportsSubScore subScore = team.getSubScoreByPosition(i - 1);
				String score = "";
				// For example, if the current period is 2 and there are 4 columns, columns 3 and 4
				// show "-". Earlier columns show the subscore at index i - 1, or stay blank when
				// that subscore is missing.
				if (showDash && period > 0 && (i > period)) {
					score = "-";	
				} else {
					if (showScore && subScore != null) {
						score = subScore.getScore();
					}
				}
				view = new TextView(ctx);
				view.setTextSize(14);
				view.setGravity(Gravity.RIGHT);
				view.setWidth(w);
				view.setTypeface(typeFace);
				view.setTextColor(ctx.getResources().getColor(R.color.color_sport_row_item));
				view.setText(score);
				tr.addView(view, col++);
			}
			view = new TextView(ctx);
			view.setTextSize(14);
			view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			view.setPadding(Utils.getPixels(ctx, 10), 0, Utils.getPixels(ctx, 5), 0);			
			view.setTypeface(typeFace);
			view.setTextColor(ctx.getResources().getColor(R.color.color_sport_row_item));
			view.setText(showScore ? team.getScore() : "");
			tr.addView(view, col++);
			
			// col now points one past the total cell. With columns 1 to 4, the name sits at 1, the
			// periods at 2 to 5 and the total at 6, so column 7 is shown only when a winner is
			// known.
			if (homeWinner || awayWinner) {
				tl.setColumnCollapsed(col, false);
				View homeWinnerIndicator = findViewById(R.id.home_winner);
				View awayWinnerIndicator = findViewById(R.id.away_winner);
				if (homeWinner) {
					homeWinnerIndicator.setVisibility(VISIBLE);
					awayWinnerIndicator.setVisibility(INVISIBLE);
				}
				else if (awayWinner) {
					homeWinnerIndicator.setVisibility(INVISIBLE);
					awayWinnerIndicator.setVisibility(VISIBLE);
				}

			} else {
				tl.setColumnCollapsed(col, true);
			}
	}
	
	/**
	 * Requests a bitmap for a 50 unit square from Utils.getPixels and scales small logos to 30. If
	 * scaling runs out of memory, the unscaled bitmap is kept and shown. Logos not yet available
	 * are hidden until the enclosure calls back.
	 */
	protected void setTeamLogo(Participant participant, ImageView logo, boolean large) {
		if (participant.hasParticipantLogo()){
			Enclosure imageEnclosure = participant.getParticipantLogoEnclosure();
			
			if (imageEnclosure != null) {
				int px = Utils.getPixels(getContext(), 50);
				Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0, 0, px, px));
				if (bitmap != null) {
					if (!large) {
						px = Utils.getPixels(getContext(), 30);
						try {
							bitmap = Bitmap.createScaledBitmap(bitmap, px, px, true);
						} catch (OutOfMemoryError e) {
							Diagnostics.e(TAG, e);
							System.gc();
						}
					}
					if (bitmap != null) {
						logo.setImageBitmap(bitmap);
						logo.setVisibility(VISIBLE);
					}
				} else {
					//Set tag for comparison
					logo.setTag(imageEnclosure.getItemId());
					logo.setVisibility(INVISIBLE);
					imageEnclosure.setImageReadyListener(this, logo);
				}
			}
		} else if (bLogosAvailable) {
			logo.setVisibility(INVISIBLE);
		} else {
			logo.setVisibility(GONE);
		}
	}

	/**
	 * The bitmap is applied by a runnable posted to mHandler, not inside this callback.
	 */
	public void onImageReady(Enclosure item, Rect rc) {
		mHandler.post(new setThumbnail(item));
	}

	/**
	 * Load errors are ignored, and the logo simply stays invisible.
	 */
	public void onImageError(Enclosure item, int errorcode) {
	}

	/**
	 * Overridable hook that shows a loaded logo bitmap.
	 */
	protected void onImageReady(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(VISIBLE);
	}
	
	/**
	 * Runnable that looks up the ImageView registered for this view on the enclosure. It applies
	 * the bitmap only when the view's tag still equals the enclosure's item id.
	 */
	class setThumbnail implements Runnable {
		Enclosure mEnclosure;

		setThumbnail(Enclosure item) {
			mEnclosure = item;
		}

		public void run() {
			if (mEnclosure != null) {
				ImageView image = (ImageView)mEnclosure.getView(SportGameView.this);
				if (image != null && ((String)image.getTag()).equals(mEnclosure.getItemId())) {
					Bitmap bitmap = mEnclosure.getBitmap();
					if (bitmap != null) {
						onImageReady(image, bitmap);
					}
				}
			}
		}
	};

	/**
	 * Splits actions into the scoring summary list (types 10, 7 and 11) and the penalties list
	 * (type 9), ignoring other types. Each list becomes a titled section grouped by period. With
	 * no actions, the layout keeps the empty state left by refreshScoringSummaryTab.
	 */
	private void addEventActions(SportsEvent event) {
		ArrayList<SportsAction> scoreActions = new ArrayList<SportsAction>();
		ArrayList<SportsAction> penaltyActions = new ArrayList<SportsAction>();
		
		int count = event.getEventActionsCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				SportsAction action = event.getEventAction(i);
				if (action.getActionType() == 10 || 
					action.getActionType() == 7 || 
					action.getActionType() == 11)
				{
					scoreActions.add(action);
				} else if (action.getActionType() == 9) {
					penaltyActions.add(action);
				}
			}

			LinearLayout ll = (LinearLayout)findViewById(R.id.scoringsummary_stats_layout);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// topMargin is set in raw pixels, unlike the Utils.getPixels sizes used elsewhere.
			params.topMargin = 5;
			ll.setLayoutParams(params);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.removeAllViews();
			
			Drawable groupBackground = Utils.getDrawable(getContext(), "group_separator_bg");

			LinearLayout periodLayout;

			if (scoreActions.size() > 0) {
				TextView tv = new TextView(getContext());
				tv.setTextAppearance(getContext(), R.style.GroupSeparator);
				tv.setBackgroundDrawable(groupBackground);
				tv.setShadowLayer(1.9f, 1.4f, 1.4f, Color.BLACK);
				tv.setPadding(5, 5, 5, 5);
				tv.setText(getContext().getString(R.string.headerScoringSummary));
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				ll.addView(tv);
				
				periodLayout = new LinearLayout(getContext());
				periodLayout.setOrientation(LinearLayout.VERTICAL);
				String period = "";
				// A new period header is added whenever an action's period string differs from the
				// previous one. Periods "1", "1", "2", "1" therefore produce three headers: 1, 2,
				// 1.
				for (int i = 0; i < scoreActions.size(); i++) {
					SportsAction sportsAction = scoreActions.get(i);
	
					if (!sportsAction.getEventStyle(getContext()).equals(period)) {
						periodLayout.addView(addPeriodHeader(getContext(), event, sportsAction.getEventStyle(getContext()),true));
						period = sportsAction.getEventStyle(getContext());
					}
					periodLayout.addView(addAction(getContext(), event, sportsAction, true));
				}
				ll.addView(periodLayout);
			}
	
			if (penaltyActions.size() > 0) {
				TextView tv = new TextView(getContext());
				tv.setTextAppearance(getContext(), R.style.GroupSeparator);
				tv.setBackgroundDrawable(groupBackground);
				tv.setShadowLayer(1.9f, 1.4f, 1.4f, Color.BLACK);
				tv.setPadding(5, 5, 5, 5);
				tv.setText(getContext().getString(R.string.headerPenalties));
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				ll.addView(tv);
	
				periodLayout = new LinearLayout(getContext());
				periodLayout.setOrientation(LinearLayout.VERTICAL);
				String period = "";
				for (int i = 0; i < penaltyActions.size(); i++) {
					SportsAction penaltyAction = penaltyActions.get(i);
	
					if (!penaltyAction.getEventStyle(getContext()).equals(period)) {
						periodLayout.addView(addPeriodHeader(getContext(), event, penaltyAction.getEventStyle(getContext()),false));
						period = penaltyAction.getEventStyle(getContext());
					}
					periodLayout.addView(addAction(getContext(), event, penaltyAction, false));
	
				}
				ll.addView(periodLayout);
			}
		}
	}

	/**
	 * Builds one action row with weighted widths: team 0.14, an optional time of 0.16, the comment
	 * at 0.5 or 0.7, and away and home score cells at 0.1 each. The away cell comes before the
	 * home cell, matching addPeriodHeader.
	 */
	public LinearLayout addAction(Context context, SportsEvent event, SportsAction action, boolean addScore) {
		Team    actionTeam = (Team)event.getParticipantById(action.getTeamId());
		Team    hTeam = (Team)event.getParticipantByPosition(0);
		Team    aTeam = (Team)event.getParticipantByPosition(1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout tr = new LinearLayout(context);
		tr.setLayoutParams(params);
		tr.setPadding(0, 5, 0, 5);

		TextView team = new TextView(context);
		team.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .14f));
		team.setPadding(5, 0, 0, 0);
		team.setTextAppearance(getContext(), R.style.sportRowItem);
		team.setText(actionTeam.getAbbreviatedName());
		tr.addView(team);

		// The period time column is only added when the action has one.
		if (action.getPeriodDisplayTime() != null) {
			TextView periodTimeElapsed = new TextView(context);
			periodTimeElapsed.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .16f));
			periodTimeElapsed.setGravity(Gravity.RIGHT);
			periodTimeElapsed.setPadding(0, 0, 10, 0);
			periodTimeElapsed.setTextAppearance(getContext(), R.style.sportRowItem);
			periodTimeElapsed.setText(action.getPeriodDisplayTime());
			tr.addView(periodTimeElapsed);
		}
		
		TextView comments = new TextView(context);
		comments.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (addScore ? (float).5 : (float).7)));
		comments.setTextAppearance(getContext(), R.style.sportRowItem);
		comments.setWidth(150);
		comments.setText(action.getComment());
		tr.addView(comments);

		if (addScore) {
			TextView awayteamScore = new TextView(context);
			TextView hometeamScore = new TextView(context);
			awayteamScore.setTextAppearance(getContext(), R.style.sportRowItem);
			hometeamScore.setTextAppearance(getContext(), R.style.sportRowItem);
			awayteamScore.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float).1));
			hometeamScore.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float).1));
			awayteamScore.setGravity(Gravity.CENTER);
			hometeamScore.setGravity(Gravity.CENTER);
			// The acting team's running score goes in its own column and the opposing score in the
			// other. A team matching neither participant leaves both cells empty and logs an
			// error.
			if (actionTeam.getID().equals(hTeam.getID())) {
				hometeamScore.setText(action.getScoreTeam());
				awayteamScore.setText(action.getScoreTeamOpposing());
			} else if (actionTeam.getID().equals(aTeam.getID())) {
				awayteamScore.setText(action.getScoreTeam());
				hometeamScore.setText(action.getScoreTeamOpposing());
			} else {
				Diagnostics.e(TAG, "Uh oh. Teams are out of whack.");
			}
			tr.addView(awayteamScore);
			tr.addView(hometeamScore);
		}
		return tr;
	}

	/**
	 * Builds a period header row. The title weight of 0.8 plus two 0.1 team columns, or 1 alone
	 * without scores, fills the row. Away then home order lines up with the score cells from
	 * addAction.
	 */
	public LinearLayout addPeriodHeader(Context context, SportsEvent event,String period, boolean addScore) {
		Team hTeam = (Team)event.getParticipantByPosition(0);
		Team aTeam = (Team)event.getParticipantByPosition(1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout tr = new LinearLayout(context);
		tr.setLayoutParams(params);
		tr.setPadding(5, 5, 5, 5);
		tr.setBackgroundDrawable(bkDrawable);

		TextView periodTitle = new TextView(context);
		periodTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (addScore ? (float).8 : (float)1)));
		periodTitle.setTextAppearance(getContext(), R.style.sportRowHeader);
		periodTitle.setText(convertPeriod(period));
		tr.addView(periodTitle);

		if (addScore) {
			TextView awayTeam = new TextView(context);
			awayTeam.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float).1));
			awayTeam.setTextAppearance(getContext(), R.style.sportRowHeader);
			awayTeam.setText(aTeam.getAbbreviatedName());
			awayTeam.setGravity(Gravity.CENTER);
			tr.addView(awayTeam);
	
			TextView homeTeam = new TextView(context);
			homeTeam.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float).1));
			homeTeam.setTextAppearance(getContext(), R.style.sportRowHeader);
			homeTeam.setText(hTeam.getAbbreviatedName());
			homeTeam.setGravity(Gravity.CENTER);
			tr.addView(homeTeam);
		}
		return tr;
	}
	
	/**
	 * Identity by default. Subclasses can override it to turn the raw period string into a display
	 * label.
	 */
	public String convertPeriod(String period) {
		return period;
	}
}
