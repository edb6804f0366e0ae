/*
 * Models one sporting event read from SportsML: its attributes live as string properties inherited
 * from SportsObject, and its actions, highlights, participants and content codes sit in lists
 * created on first add. Formatted dates, start time and status code are derived from the raw
 * properties on first request and cached in fields, so later property changes do not refresh them.
 * Each added action is routed to the matching team or player, so participants must be added before
 * actions for that routing to happen. Style and status strings are mapped to the int constants
 * declared here, which drive live and final-label logic.
 */
package com.handmark.mpp.data.sports;

import android.content.Context;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.xml.sax.Attributes;

public class SportsEvent extends SportsObject  
{
	/**
	 * These names serve both as SportsML attribute keys read in parseMetadata and as the property
	 * names the getters look up.
	 */
	public static final String start_date_time    = "start-date-time";
	public static final String end_date_time      = "end-date-time";
	public static final String season_key         = "season-key";
	public static final String season_type        = "season-type";
	public static final String pre_season         = "pre-season";
	public static final String season_regular     = "season-regular";
	public static final String post_season        = "post-season";
	public static final String all_star_game      = "all-star-game";
	public static final String exhibition         = "exhibition";
	public static final String event_status       = "event-status";
	public static final String site_name          = "site-name";
	public static final String series_index       = "series-index";
	public static final String event_style        = "event-style";
	public static final String event_name         = "event-name";
	public static final String inning_value       = "inning-value";
	public static final String inning_half        = "inning-half";
	public static final String period_value       = "period-value";
	public static final String period_time_remaining = "period-time-remaining";
	public static final String period_time_elapsed = "period-time-elapsed";
	public static final String half_periods       = "half-periods";
	public static final String quarter_periods    = "quarter-periods";
	public static final String three_periods      = "three-periods";
	public static final String innings            = "innings";
	public static final String video_ref          = "video-ref";
	public static final String team_in_possession_idref = "team-in-possession-idref";
	public static final String schedule_of_team   = "schedule-of-team";

	/**
	 * Raw event-status strings matched by getEventStatus; both spellings of cancelled map to the
	 * same code.
	 */
	private static final String pre_event         = "pre-event";
	private static final String mid_event         = "mid-event";
	private static final String post_event        = "post-event";
	private static final String postponed         = "postponed";
	private static final String rescheduled       = "rescheduled";
	private static final String cancelled         = "cancelled";
	private static final String canceled          = "canceled";
	private static final String delayed           = "delayed";
	private static final String intermission      = "intermission";
	private static final String shootout          = "penalty-shootout";
	private static final String suspended         = "suspended";
	
	/**
	 * Values returned by getEventStyle; 0 covers a missing or unrecognised style.
	 */
	public static final int EVENT_UNKNOWNPERIODS = 0;
	public static final int EVENT_HALFPERIODS    = 1;
	public static final int EVENT_QUARTERPERIODS = 2;
	public static final int EVENT_THREEPERIODS   = 3;
	public static final int EVENT_INNINGS        = 4;

	/**
	 * No status is 0, because mEventStatus uses 0 to mean not yet resolved.
	 */
	public static final int STATUS_PRE_EVENT     = 1;
	public static final int STATUS_MID_EVENT     = 2;
	public static final int STATUS_POST_EVENT    = 3;
	public static final int STATUS_POSTPONED     = 4;
	public static final int STATUS_RESCHEDULED   = 5;
	public static final int STATUS_CANCELLED     = 6;
	public static final int STATUS_DELAYED       = 7;
	public static final int STATUS_INTERMISSION  = 8;
	public static final int STATUS_SHOOTOUT      = 9;
	public static final int STATUS_SUSPENDED     = 10;
	
	/**
	 * Stays 0 for an absent or unrecognised status string, so getEventStatus repeats the lookup on
	 * each call in that case.
	 */
	private int mEventStatus = 0;
	
	/**
	 * Cleared on each addEventAction; the base SortActions only sets it, leaving any real
	 * reordering to subclasses that override it.
	 */
	protected boolean mEventsSorted = false;

	/**
	 * Each list stays null until its first add, and every getter treats null as empty.
	 */
	protected ArrayList<SportsAction>  event_actions       = null;
	protected ArrayList<SportsHighlight> highlights         = null;
	protected ArrayList<Participant>   participants        = null;
	protected ArrayList<SportsContentCode> contentCodes    = null;

	/**
	 * An empty string marks a cached value as not yet computed, and a start of 0 marks the start
	 * instant as unknown.
	 */
	private String longdate  = "";
	private String shortdate = "";
	private String starttime = "";
	private long lStartDate = 0;
	private String endtime   = "";
	
	public SportsEvent()
	{
		super();
	}
	
	public SportsEvent(Attributes atts)
	{
		super(atts);
	}

	protected void SortActions()
	{
		mEventsSorted = true;
	}
	
	/**
	 * setProperty skips null values, so attributes absent from the element add nothing; an empty
	 * value removes an existing property.
	 */
	public void parseMetadata(Attributes atts)
	{
		setProperty(SportsEvent.start_date_time, atts.getValue(SportsEvent.start_date_time));
		setProperty(SportsEvent.end_date_time, atts.getValue(SportsEvent.end_date_time));
		setProperty(SportsEvent.season_key, atts.getValue(SportsEvent.season_key));
		setProperty(SportsEvent.season_type, atts.getValue(SportsEvent.season_type));
		setProperty(SportsEvent.event_status, atts.getValue(SportsEvent.event_status));
		setProperty(SportsEvent.site_name, atts.getValue(SportsEvent.site_name));
		setProperty(SportsEvent.series_index, atts.getValue(SportsEvent.series_index));
		setProperty(SportsEvent.event_style, atts.getValue(SportsEvent.event_style));
		setProperty(SportsEvent.event_name, atts.getValue(SportsEvent.event_name));
	}

	/**
	 * Every element adds an entry, duplicates included; getContentCode later returns only the
	 * first entry of a type.
	 */
	public void parseSportsContentCode(Attributes atts)
	{
		if (contentCodes == null)
			contentCodes = new ArrayList<SportsContentCode>();
		
		contentCodes.add(new SportsContentCode(atts));
	}
	
	/**
	 * Computed once and cached; if formatting yields an empty string it is recomputed on the next
	 * call.
	 */
	public String getFormatedEventDateLong()
	{
		if (longdate.length() == 0) {
			String strDt = getStartDateTime();
			Date dt = Utils.ParseTimestamp(strDt);
			longdate = Utils.formatDateLong(Configuration.getApplicationContext(), dt, true);
		}
		return longdate;
	}
	
	public String getFormatedEventDateShort()
	{
		if (shortdate.length() == 0) {
			String strDt = getStartDateTime();
			Date dt = Utils.ParseTimestamp(strDt);
			shortdate = Utils.formatDateSeparator(Configuration.getApplicationContext(), dt);
		}
		return shortdate;
	}
	
	public String getStartDateTime()
	{
		return getPropertyValue(SportsEvent.start_date_time);
	}
	
	public String getStartTime()
	{
		if (starttime.length() == 0) {
			String strDt = getStartDateTime();
			// A start value of 10 characters or fewer, including an empty one, gives "TBD"; only
			// longer values are parsed, which also caches lStartDate for eventHasStarted.
			if (strDt.length() > 10) {
				Date dt = Utils.ParseTimestamp(strDt);
				starttime = Utils.formatTime(Configuration.getApplicationContext(), dt);
				lStartDate = dt.getTime();
			}
			else {
				starttime = "TBD";
			}
		}
		return starttime;
	}
	
	private static final String TBD = "TBD";
	
	/**
	 * Compares the current clock with the start instant, taken from the cache that getStartTime
	 * may already have filled or parsed here. A raw value of exactly "TBD" is not parsed, and a
	 * start still at 0 means the event is treated as not started.
	 */
	public boolean eventHasStarted()
	{
		if (lStartDate == 0) {
			String strDt = getStartDateTime();
			if (!strDt.equals(TBD)) {
				Date dt = Utils.ParseTimestamp(strDt);
				lStartDate = dt.getTime();
			}
		}
		
		if (lStartDate == 0) {
			return false;
		}
		else {
			return (new Date().getTime() > lStartDate);
		}		
	}
	
	public String getEndDateTime()
	{
		return getPropertyValue(SportsEvent.end_date_time);
	}
	

	/**
	 * Cached like the start time; formats whatever end-date-time value is stored.
	 */
	public String getEndTime()
	{
		if (endtime.length() == 0) {
			Date dt = Utils.ParseTimestamp(getEndDateTime());
			endtime = Utils.formatTime(Configuration.getApplicationContext(), dt);
		}
		return endtime;
	}
	
	public String getTVChannel()
	{
		// The channel is the value of the first video-ref content code, or "" when the event has
		// none.
		SportsContentCode scc = getContentCode(SportsEvent.video_ref);
		return scc != null ? scc.getValue() : "";
	}

	public String getPeriod()
	{
		// Innings-style events report the inning value; every other style, unknown included,
		// reports period-value.
		if ( getEventStyle() == EVENT_INNINGS) {
			return getPropertyValue(SportsEvent.inning_value);
		}
		else {
			return getPropertyValue(SportsEvent.period_value);
		}
	}
	
	public String getInning()
	{
		return getPropertyValue(SportsEvent.inning_value);
	}
	
	public String getInningHalf()
	{
		return getPropertyValue(SportsEvent.inning_half);
	}
	
	public String getTimeRemaining()
	{
		return getPropertyValue(SportsEvent.period_time_remaining);
	}

	public String getSeasonKey()
	{
		return getPropertyValue(SportsEvent.season_key);
	}
	
	public String getSeasonType()
	{
		return getPropertyValue(SportsEvent.season_type);
	}
	
	public boolean isPreSeason()
	{
		// getPropertyValue gives "" for a missing season-type, so an event without one answers
		// false to all five season checks.
		return getSeasonType().equals(SportsEvent.pre_season);
	}
	
	public boolean isRegularSeason()
	{
		return getSeasonType().equals(SportsEvent.season_regular);
	}
	
	public boolean isPostSeason()
	{
		return getSeasonType().equals(SportsEvent.post_season);
	}

	public boolean isAllStarGame()
	{
		return getSeasonType().equals(SportsEvent.all_star_game);
	}

	public boolean isExhibition()
	{
		return getSeasonType().equals(SportsEvent.exhibition);
	}
	
	public int getEventStatus()
	{
		// Resolved lazily from the raw string; for example "canceled" and "cancelled" both give
		// STATUS_CANCELLED, 6, while an empty or unknown value leaves the result 0.
		if (mEventStatus == 0) {
			String str = getPropertyValue(SportsEvent.event_status);
			if (!str.equals("")) {			
				if (str.equals(pre_event))
					mEventStatus = STATUS_PRE_EVENT;
				else if (str.equals(mid_event))  	
					mEventStatus = STATUS_MID_EVENT;
				else if (str.equals(post_event))  	
					mEventStatus = STATUS_POST_EVENT;
				else if (str.equals(postponed))  	
					mEventStatus = STATUS_POSTPONED;
				else if (str.equals(rescheduled)) 	
					mEventStatus = STATUS_RESCHEDULED;
				else if (str.equals(cancelled) ||
						 str.equals(canceled))    	
					mEventStatus = STATUS_CANCELLED;
				else if (str.equals(delayed))    	
					mEventStatus = STATUS_DELAYED;
				else if (str.equals(intermission))
					mEventStatus = STATUS_INTERMISSION;
				else if (str.equals(shootout))   	
					mEventStatus = STATUS_SHOOTOUT;
				else if (str.equals(suspended))  	
					mEventStatus = STATUS_SUSPENDED;
			}
		}
		return mEventStatus;
	}
	
	public String getSiteName()
	{
		return getPropertyValue(SportsEvent.site_name);
	}
	
	public String getEventName()
	{
		return getPropertyValue(SportsEvent.event_name);
	}
	
	public String getSeriesIndex()
	{
		return getPropertyValue(SportsEvent.series_index);
	}
	
	/**
	 * Only the builder's current text is stored, so later changes to the builder do not reach the
	 * highlight.
	 */
	public void addHighlight(String classType, StringBuilder highlightText)
	{
    	if (highlights == null) {
    		highlights = new ArrayList<SportsHighlight>();
    	}
    	highlights.add(new SportsHighlight(classType, highlightText.toString()));
	}

	public void addHighlight(String classType, String highlightText)
	{
    	if (highlights == null) {
    		highlights = new ArrayList<SportsHighlight>();
    	}
    	highlights.add(new SportsHighlight(classType, highlightText));
	}

	public int getHighlightsCount()
	{
    	return (highlights != null ? highlights.size() : 0);
	}
	
	/**
	 * Returns null when no highlight was ever added, but throws for an out-of-range position once
	 * the list exists.
	 */
	public SportsHighlight getHighlight(int position)
	{
    	return (highlights != null ? highlights.get(position) : null);
	}
	
	/**
	 * Returns the first highlight in insertion order whose class is a recap form, or null when
	 * none matches.
	 */
	public SportsHighlight getRecap()
	{
		if (highlights != null)	{
			Iterator<SportsHighlight> iterator = highlights.iterator();
			while (iterator.hasNext()) {
				SportsHighlight highlight = iterator.next();
				if (highlight.isRecap()) {
					return highlight;
				}
			}
		}
		return null;
	}

	public SportsHighlight getPreview()
	{
		if (highlights != null)	{
			Iterator<SportsHighlight> iterator = highlights.iterator();
			while (iterator.hasNext()) {
				SportsHighlight highlight = iterator.next();
				if (highlight.isPreview()) {
					return highlight;
				}
			}
		}
		return null;
	}
	
	/**
	 * Linear search by exact type; the first match wins when a type appears more than once.
	 */
	public SportsContentCode getContentCode(String sType)
	{
		if (contentCodes != null) {
			Iterator<SportsContentCode> iterator = contentCodes.iterator();
			while (iterator.hasNext()) {
				SportsContentCode scc = iterator.next();
				if (scc.getType().equals(sType)) {
					return scc;
				}				
			}
		}
		return null;
	}

	/**
	 * Recomputed on every call; a missing or unrecognised style gives EVENT_UNKNOWNPERIODS.
	 */
	public int getEventStyle()
	{
		String style = getPropertyValue(SportsEvent.event_style);
		if (style != null)
		{		
			if (style.equals(SportsEvent.half_periods))
				return EVENT_HALFPERIODS;
			if (style.equals(SportsEvent.quarter_periods))
				return EVENT_QUARTERPERIODS;
			if (style.equals(SportsEvent.three_periods))
				return EVENT_THREEPERIODS;
			if (style.equals(SportsEvent.innings))
				return EVENT_INNINGS;
		}
		return EVENT_UNKNOWNPERIODS;
	}
	
    /**
     * A null action is ignored; otherwise it is always stored on the event and marks the list
     * unsorted. It is then offered to participants in insertion order: with an empty team id, each
     * team is asked for a player with the action's player id; with a team id, the team with that
     * id takes it; a participant that is itself a Player takes it when ids match. The first
     * recipient ends the search, so at most one participant gets the action, and none when
     * participants have not been added yet.
     */
    public void addEventAction(SportsAction action)
	{
		if (action != null) {
			if (event_actions == null) {
				event_actions = new ArrayList<SportsAction>();
			}
			event_actions.add(action);
			mEventsSorted = false;
			
			// pass the action on to the matching participant
			String playerId = action.getPlayerId();
    		
			// find team by team id
    		String teamId = action.getTeamId();
    		if (participants == null) {
    			return;
    		}
    		Iterator<Participant> iterator = participants.iterator(); 
    		while (iterator.hasNext()) {
    			Participant p = iterator.next();
    			if (p instanceof Team) {    				
    				Team t = (Team)p;
    				if (teamId.length() == 0) {
    					// for leagues that don't have a team associated with an
    					// event action
    					Player ply = t.getPlayerById(playerId);
    					if (ply != null) {
    						ply.addEventAction(action);
    						break;
    					}
    				}
    				else {
	    				String id = t.getID();
	    				if (id.equals(teamId)) {
	    					t.addEventAction(action);
	    					break;
	    				}
    				}
    			}
    			else if (p instanceof Player) {
    				Player ply = (Player)p;
    				if (ply.getID().equals(playerId)) {
    					ply.addEventAction(action);
    					break;
    				}
    			}
    		}
		}
	}

    public int getEventActionsCount()
	{
    	int iRet = event_actions != null ? event_actions.size() : 0;
    	return iRet;
	}
	
    /**
     * Sorts lazily before indexed reads so the ordering is in place; returns null before any
     * action is added and throws for an out-of-range position afterwards.
     */
    public SportsAction getEventAction(int position)
	{
		SportsAction action = null;
		if (event_actions != null) {
			if (!mEventsSorted) {
				SortActions();
			}
			action = event_actions.get(position);
		}
		return action;
	}

	public void addParticipant(Participant participant)
	{
		if (participants == null) {
			participants = new ArrayList<Participant>();
		}
		participants.add(participant);
	}
	
	public int getParticipantCount()
	{
		return participants != null ? participants.size() : 0;
	}
	
	public Participant getParticipantByPosition(int position)
	{
		return participants != null ? participants.get(position) : null;
	}
	
	/**
	 * Linear search in insertion order; the first participant whose ID equals the given id is
	 * returned, else null.
	 */
	public Participant getParticipantById(String id)
	{
		if (participants != null) {
			int count = participants.size();
			for (int i = 0; i < count; i++) {
				Participant participant = participants.get(i);
				if (participant.getID().equals(id)) {
					return participant;
				}
			}
		}
		return null;
	}
	
	public String getScheduleOfTeamId()
	{
		return getPropertyValue(SportsEvent.schedule_of_team);
	}
	
	/**
	 * Looks up the participant named by team-in-possession-idref and casts it to Team; returns
	 * null when no participant has that id.
	 */
	public Team getTeamInPossession()
	{
		return (Team)getParticipantById(getPropertyValue(SportsEvent.team_in_possession_idref));
	}
	
	/**
	 * Pre-event counts as live once the start time has passed; mid-event, intermission and
	 * shootout are always live; every other status, including unresolved 0, is not.
	 */
	public boolean isLive() {
		boolean bIsLive = false;
		
		switch (getEventStatus()) {		
			case STATUS_PRE_EVENT:
				bIsLive = eventHasStarted();
				break;
			case STATUS_SHOOTOUT:
			case STATUS_INTERMISSION:
			case STATUS_MID_EVENT:
				bIsLive = true;
				break;
		}
		
		return bIsLive;
	}
	
	/**
	 * Regulation length is 2 for half periods, 3 for three periods, 9 for innings and 4 otherwise.
	 * If either team has more sub-scores than that, the label gains "/" plus the current inning
	 * for innings or the OT string otherwise; for example a three-period event with 4 sub-scores
	 * gives the final text, "/", then the OT text. Outside the post-season a "shootout" sub-score
	 * on either team adds the shootout suffix too. Both teams must be non-null.
	 */
	public String getFinalLabel(Context context, Team hTeam, Team aTeam) {
		
		String status = context.getString(R.string.sports_final);
		
		int regulation_periods = 4;
		if (getEventStyle() == EVENT_HALFPERIODS) {
			regulation_periods = 2;
		}
		if (getEventStyle() == EVENT_THREEPERIODS) {
			regulation_periods = 3;
		}
		if (getEventStyle() == EVENT_INNINGS) {
			regulation_periods = 9;
		}
		
		if (hTeam.getSubScoreCount() > regulation_periods || aTeam.getSubScoreCount() > regulation_periods) {
			if (getEventStyle() == EVENT_INNINGS) {
				status += "/" + getInning();
			} else {
				status += "/" + context.getString(R.string.sports_ot);
			}
		}
		
		// no shootout label in the post season
		if (!isPostSeason()) {
			if (hTeam.getSubScoreByPeriod("shootout") != null || aTeam.getSubScoreByPeriod("shootout") != null) {
				status += "/" + context.getString(R.string.headerSo);
			}
		}
		return status;
	}
}
