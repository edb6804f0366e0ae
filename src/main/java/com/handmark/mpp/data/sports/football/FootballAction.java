/*
 * Holds the period and drive attributes shared by American football play-by-play actions, reading
 * them once from a SAX element's attributes into string fields that the getters expose. The
 * overrides of the base action report the period value as the event style and the time remaining
 * as the display time, and report no player.
 */
package com.handmark.mpp.data.sports.football;

import android.content.Context;

import com.handmark.mpp.data.sports.SportsAction;

import org.xml.sax.Attributes;

public abstract class FootballAction extends SportsAction  {
	protected static final String period_time_remaining = "period-time-remaining";
	protected static final String period_value = "period-value";
	protected static final String drive_duration = "drive-duration";
	protected static final String drive_yards = "drive-yards";
	protected static final String drive_plays = "drive-plays";
	
	protected String mPeriodTimeRemaining = "";
	protected String mPeriodValue = "";
	protected String mDriveDuration = "";
	protected String mDriveYards = "";
	protected String mDrivePlays = "";
	
	public FootballAction() {
		super();
	}
	
	/**
	 * Each field takes the attribute's raw value, and SAX getValue returns null for an absent
	 * attribute, so the empty-string defaults only survive with the no-argument constructor.
	 */
	public FootballAction(Attributes atts) {
		mPeriodTimeRemaining = atts.getValue(period_time_remaining);
		mPeriodValue = atts.getValue(period_value);
		mDriveDuration = atts.getValue(drive_duration);
		mDriveYards = atts.getValue(drive_yards);
		mDrivePlays = atts.getValue(drive_plays);
	}

	public String getPeriodTimeRemaining() {
		return mPeriodTimeRemaining;
	}

	public String getPeriodValue() {
		return mPeriodValue;
	}

	public String getDriveDuration() {
		return mDriveDuration;
	}

	public String getDriveYards() {
		return mDriveYards;
	}

	public String getDrivePlays() {
		return mDrivePlays;
	}
	
	public String getPlayerId() {
		return "";
	}
	
	public String getEventStyle(Context context) {
		return getPeriodValue();
	}
	
	public String getPeriodDisplayTime() {
		return  getPeriodTimeRemaining();
	}

}
