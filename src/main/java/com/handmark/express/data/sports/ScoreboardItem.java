/*
 * One scoreboard entry held in public fields that callers fill: team codes, combined score and
 * results strings, status text, date and race fields. getStatus turns the status text into a
 * numeric code and caches it. getAwayTeam and getHomeTeam look up and cache a TeamAbstract by
 * sport and code, then copy this game's score and outcome into it on each call. getGameKey builds
 * an identity string from the cached status code, event id, team codes and date.
 */
package com.handmark.express.data.sports;

import com.handmark.mpp.util.Utils;

import java.util.Date;

public class ScoreboardItem
{
	/**
	 * UNINITIALIZED is the starting value of SportCategory and DayType.
	 */
	public static final int UNINITIALIZED = 0;
	public static final int PREVIOUS = 1;
	public static final int CURRENT = 2;
	public static final int FUTURE = 3;
	
	/**
	 * Both spellings of canceled are recognised and map to the same status code.
	 */
	private static final String rescheduled = "rescheduled";
	private static final String suspended = "suspended";
	private static final String delayed = "delayed";
	private static final String canceled = "canceled";
	private static final String postponed = "postponed";
	private static final String shootout = "penalty-shootout";
	private static final String cancelled = "cancelled";
	private static final String pre_event = "pre-event";
	private static final String mid_event = "mid-event";
	private static final String intermission = "intermission";
	private static final String post_event = "post-event";

	public int SportCategory = UNINITIALIZED;
	public int DayType = UNINITIALIZED;
	
	public Date tDate = null;
	public String StartTime = "";
	public String Status = "";
	
	public String EventId = "";
	public String RaceName = "";
	public String Track = "";
	public String TotalLaps = "";
	public String Winner = "";
	
	public String AwayTeamCode = "";
	public String HomeTeamCode = "";
	public String Score = "";
	public String Results = "";
	public String Period = "";
	public String TimeRemaining = "";
	
	public TeamAbstract AwayTeam = null;
	public TeamAbstract HomeTeam = null;
	
	/**
	 * -1 means not yet computed; getStatus fills it in.
	 */
	private int statuscode = -1;
	
	@Override
	public String toString()
	{
		return "" + AwayTeamCode + "-" + HomeTeamCode + "-" + Score + "-" + Status + "-" + Results;
	}
	
	public boolean inProgress()
	{
		// True only when Status is mid-event; every other status returns false.
		if (Status.equals(mid_event))
			return true;
		
		if ((tDate != null) && (Utils.isToday(tDate)))
		{
		}
		
		return false;
	}
	
	public int getStatus()
	{
		// Computed once, so later changes to Status are ignored; unknown text leaves -1, which is
		// then recomputed and returned on each call, e.g. "post-event" gives 3.
		if (statuscode == -1)
		{
			//compute status code
			if (Status.equals(pre_event))
				statuscode = 1;
			else if (Status.equals(mid_event))
				statuscode = 2;
			else if (Status.equals(post_event))
				statuscode = 3;
			else if (Status.equals(postponed))
				statuscode = 4;
			else if (Status.equals(rescheduled))
				statuscode = 5;
			else if (Status.equals(cancelled) || Status.equals(canceled))
				statuscode = 6;
			else if (Status.equals(delayed))
				statuscode = 7;
			else if (Status.equals(intermission))
				statuscode = 8;
			else if (Status.equals(shootout))
				statuscode = 9;
			else if (Status.equals(suspended))
				statuscode = 10;
		}
		
		return statuscode;
	}
	
	public TeamAbstract getAwayTeam()
	{
		if (this.AwayTeam == null)
		{
			// A failed lookup leaves the field null, so it is tried again on the next call.
			this.AwayTeam = ScoreboardScores.getTeam(SportCategory, AwayTeamCode);
		}
		
		if (AwayTeam != null)
		{
			if (Score.length() > 0)
			{
				// Score is "away-home", so "3-1" sets the away score to "3"; the values are
				// written into the cached TeamAbstract on every call.
				String[] elements = Score.split("-");
				AwayTeam.Score = elements[0];
			}

			if (Results.length() > 0)
			{
				String[] elements = Results.split("-");
				AwayTeam.Outcome = elements[0];
			}
		}
			
		return AwayTeam;
	}
	
	public TeamAbstract getHomeTeam()
	{
		if (this.HomeTeam == null)
		{
			this.HomeTeam = ScoreboardScores.getTeam(SportCategory, HomeTeamCode);
		}
		
		if (HomeTeam != null)
		{
			if (Score.length() > 0)
			{
				String[] elements = Score.split("-");
				// Needs a "-" in Score, since a value without one has no second element.
				HomeTeam.Score = elements[1];
			}

			if (Results.length() > 0)
			{
				String[] elements = Results.split("-");
				HomeTeam.Outcome = elements[1];
			}			
		}
		
		return HomeTeam;
	}
	
	public String getGameKey()
	{
		StringBuilder sb = new StringBuilder();
		
		// Uses the cached field, so the key starts with -1 until getStatus has run, e.g. status 3,
		// EventId "E1", codes "A" and "B", no date give "3-E1-A-B".
		sb.append(statuscode);
		sb.append("-");
		sb.append(EventId);
		sb.append("-");
		sb.append(AwayTeamCode);
		sb.append("-");
		sb.append(HomeTeamCode);
		if (null != tDate) {
			sb.append("-");
			sb.append(tDate.getTime());
		}
			
		return sb.toString();		
	}
}
