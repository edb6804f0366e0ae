/*
 * Extends the generic sports event with hockey game state. parseHockeyMetadata copies eight
 * attributes into the event's properties, under keys equal to the attribute names: period value
 * and clock, power-play time, team and advantage, and the two team scores.
 */
package com.handmark.mpp.data.sports.hockey;

import com.handmark.mpp.data.sports.SportsEvent;

import org.xml.sax.Attributes;

public class HockeyEvent extends SportsEvent {
	private static final String period_value = "period-value";
	private static final String period_time_remaining = "period-time-remaining";
	private static final String period_time_elapsed = "period-time-elapsed";
	private static final String power_play_time_remaining = "power-play-time-remaining";
	private static final String power_play_team_idref = "power-play-team-idref";
	private static final String power_play_player_advantage = "power-play-player-advantage";
	private static final String score_team = "score-team";
	private static final String score_team_opposing = "score-team-opposing";


	public HockeyEvent()
	{
	}
	
	public HockeyEvent(Attributes atts) {
		super(atts);
	}
	
	/**
	 * The hockey content parser calls this for each event-metadata-ice-hockey element. Every key
	 * is written even when its attribute is absent, in which case the value passed is null from
	 * SAX getValue.
	 */
	public void parseHockeyMetadata(Attributes atts) {
		setProperty(period_value, atts.getValue(period_value));
		setProperty(period_time_remaining, atts.getValue(period_time_remaining));
		setProperty(period_time_elapsed, atts.getValue(period_time_elapsed));
		setProperty(power_play_time_remaining, atts.getValue(power_play_time_remaining));
		setProperty(power_play_team_idref, atts.getValue(power_play_team_idref));
		setProperty(power_play_player_advantage, atts.getValue(power_play_player_advantage));
		setProperty(score_team, atts.getValue(score_team));
		setProperty(score_team_opposing, atts.getValue(score_team_opposing));
	}
}
