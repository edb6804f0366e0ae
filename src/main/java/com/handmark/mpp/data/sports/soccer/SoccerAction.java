/*
 * Base for soccer actions. Subclasses fill the raw SportsML attribute strings, and this class
 * derives the integer minute and extra-minute values on demand. Each derived value is cached in an
 * int field that starts at -1, which marks it as not yet computed.
 */
package com.handmark.mpp.data.sports.soccer;

import android.content.Context;

import com.handmark.mpp.data.sports.SportsAction;
import com.handmark.mpp.util.Utils;

public abstract class SoccerAction extends SportsAction {
	//sportsml attributes
	public String mminutes_elapsed = "";
	public String mperiod_minutes_elapsed = "";
	public String mperiod_value = "";
	public String mteam_idref = "";
	public String mplayer_idref = "";
	public String mplayer_name = "";

	//friendly period info
	private int period_value = -1;
	private int period_minutes_elapsed = -1;
	private int minutes_elapsed = -1;
	protected int period_xminutes = -1;
	private final int period_minutes = 45;
	private final int overtime_minutes = 15;
	
	/**
	 * Appends the extra minutes only when they are positive. For example, minute 45 with 2 extra
	 * minutes gives "45' +2", and 30 minutes gives "30'".
	 */
	public String getMinutesElapsed()
	{
		int pextra = getPeriodXtraMinutes();
		if (pextra > 0)
			return mminutes_elapsed+"' +" + pextra;
		return mminutes_elapsed+"'";
	}
	/**
	 * The cache is keyed on -1, so a parsed result of -1 is parsed again on every call.
	 */
	public int getMinutesElapsedInt()
	{
		if (minutes_elapsed == -1)
			minutes_elapsed = Utils.ParseInteger(mminutes_elapsed);
		return minutes_elapsed;
	}
	
	/**
	 * Periods above 2 are measured against 15 minutes and the others against 45. For example,
	 * period 2 with 47 period minutes gives 2, and period 3 with 16 gives 1. Results can be
	 * negative, such as 30 in period 1 giving -15.
	 */
	public int getPeriodXtraMinutes()
	{
		if (period_xminutes== -1)
		{
			period_value = Utils.ParseInteger(mperiod_value); 
			period_minutes_elapsed = Utils.ParseInteger(mperiod_minutes_elapsed);
			if (period_value > 2)
				period_xminutes = period_minutes_elapsed - overtime_minutes;
			else
				period_xminutes= period_minutes_elapsed - period_minutes;
		}
		return period_xminutes;
	}
	

	@Override
	public String getTeamId() {
		return mteam_idref;
	}
	
	@Override
	public String getPlayerId() {
		return mplayer_idref;
	}
	
	public String getPlayerName()
	{
		return mplayer_name;
	}
	/**
	 * Returns the raw period value; the context is not used.
	 */
	public String getEventStyle(Context context) {
		return mperiod_value;
	}

	@Override
	public String getPeriodDisplayTime()
	{
		return mperiod_minutes_elapsed;
	}
	
	@Override
	public String getScoreTeamOpposing() {
		return "";
	}

	@Override
	public String getScoreTeam() {
		return "";
	}

	@Override
	public String getComment() {
		return "";
	}

}
