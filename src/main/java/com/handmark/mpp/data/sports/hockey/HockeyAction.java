/*
 * Base class for hockey play-by-play actions built from SAX element attributes. The attribute
 * constructor copies the elapsed period time, period value, comment and team reference into
 * fields, and the getters return them. getEventStyle reuses the period value, and
 * getPeriodDisplayTime reuses the elapsed time. Subclasses add their own attributes and action
 * type.
 */
package com.handmark.mpp.data.sports.hockey;

import android.content.Context;

import com.handmark.mpp.data.sports.SportsAction;

import org.xml.sax.Attributes;

public abstract class HockeyAction extends SportsAction {
	protected static final String period_time_elapsed = "period-time-elapsed";
	protected static final String period_value = "period-value";
	protected static final String comment = "comment";
	protected static final String team_idref = "team-idref";
	
	/**
	 * These defaults only last for the no-argument constructor. The attribute constructor
	 * overwrites all four, with null for any attribute that is absent, because SAX getValue
	 * returns null for a missing name.
	 */
	protected String mPeriodTimeElapsed = "";
	protected String mPeriodValue = "";
	protected String mComment = "";
	protected String mTeamIdRef = "";
	
	public HockeyAction()
	{
	}
	
	public HockeyAction(Attributes atts)
	{
		mPeriodTimeElapsed = atts.getValue(period_time_elapsed);
		mPeriodValue = atts.getValue(period_value);
		mComment = atts.getValue(comment);
		mTeamIdRef = atts.getValue(team_idref);
	}

	/**
	 * @return the mPeriodTimeElapsed
	 */
	public String getPeriodTimeElapsed() {
		return mPeriodTimeElapsed;
	}

	/**
	 * @return the mPeriodValue
	 */
	public String getPeriodValue() {
		return mPeriodValue;
	}

	/**
	 * @return the mComment
	 */
	public String getComment() {
		return mComment;
	}

	/**
	 * This base class stores no player id and returns null.
	 */
	public String getPlayerId() {
		return null;
	}

	/**
	 * @return the mTeamIdRef
	 */
	public String getTeamId() {
		return mTeamIdRef;
	}

	public String getEventStyle(Context context) {
		return getPeriodValue();
	}

	public String getPeriodDisplayTime() {
		return getPeriodTimeElapsed();
	}
}
