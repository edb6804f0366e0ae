/*
 * Extends the sports event with American football metadata, stored as generic properties keyed by
 * the SportsML attribute names so that the base class's property lookup serves them. The parser
 * calls parseFootballMetadata when it meets the football metadata element, and the getters read
 * those properties back.
 */
package com.handmark.mpp.data.sports.football;

import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.util.Utils;

import org.xml.sax.Attributes;

public class FootballEvent extends SportsEvent {
	private static final String period_value = "period-value";
	private static final String period_time_remaining = "period-time-remaining";
	private static final String team_in_possession_idref = "team-in-possession-idref";
	private static final String down = "down";
	private static final String distance_for_1st_down = "distance-for-1st-down";
	private static final String week = "week";
	
	public FootballEvent() {
		super();
	}

	public FootballEvent(Attributes atts) {
		super(atts);
	}
	
    /**
     * Passes each attribute value straight through, so an attribute missing from the element
     * reaches setProperty as null.
     */
    public void parseFootballMetadata(Attributes atts) {
    	setProperty(period_value, atts.getValue(period_value));
    	setProperty(period_time_remaining, atts.getValue(period_time_remaining));
    	setProperty(team_in_possession_idref, atts.getValue(team_in_possession_idref));
    	setProperty(down, atts.getValue(down));
    	setProperty(distance_for_1st_down, atts.getValue(distance_for_1st_down));
    	setProperty(week, atts.getValue(week));
    }

    public int getDown() {
    	return Utils.ParseInteger(getPropertyValue(down));
    }
    
    public String getDistanceFor1stDown() {
    	return getPropertyValue(distance_for_1st_down);
    }
    
    public String getWeek() {
    	return getPropertyValue(week);
    }
}
