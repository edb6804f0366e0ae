/*
 * Holds one team's outcome totals, such as wins, losses and games back, read from SportsML
 * attributes into string properties at construction. Each getter returns "" when its attribute was
 * missing or empty, because setProperty stores neither. The full name and logo enclosure are not
 * in the attributes and must be set separately by the caller.
 */
package com.handmark.mpp.data.sports;

import com.handmark.mpp.data.Enclosure;

import org.xml.sax.Attributes;

public class SportsOutcomeTotal extends SportsObject  
{
	private static final String wins = "wins";
	private static final String losses = "losses";
	private static final String ties = "ties";
	private static final String events_played = "events-played";
	private static final String standing_points = "standing-points";
	private static final String winning_percentage = "winning-percentage";
	private static final String competition_scope = "competition-scope";
	private static final String alignment_scope = "alignment-scope";
	private static final String games_back = "games-back";
	
	private static final String ZERODOT = "0.";
	
	private String fullName;
	private Enclosure enclosure = null;
	
	/**
	 * atts must be non-null; the superclass ID is not read from the attributes here, and "id" is
	 * not among the copied properties, so getID returns "".
	 */
	public SportsOutcomeTotal(Attributes atts)
	{		
		setProperty(SportsOutcomeTotal.wins, atts.getValue(SportsOutcomeTotal.wins));
		setProperty(SportsOutcomeTotal.losses, atts.getValue(SportsOutcomeTotal.losses));
		setProperty(SportsOutcomeTotal.ties, atts.getValue(SportsOutcomeTotal.ties));
		setProperty(SportsOutcomeTotal.events_played, atts.getValue(SportsOutcomeTotal.events_played));
		setProperty(SportsOutcomeTotal.standing_points, atts.getValue(SportsOutcomeTotal.standing_points));
		setProperty(SportsOutcomeTotal.winning_percentage, atts.getValue(SportsOutcomeTotal.winning_percentage));
		setProperty(SportsOutcomeTotal.competition_scope, atts.getValue(SportsOutcomeTotal.competition_scope));
		setProperty(SportsOutcomeTotal.alignment_scope, atts.getValue(SportsOutcomeTotal.alignment_scope));
		setProperty(SportsOutcomeTotal.games_back, atts.getValue(SportsOutcomeTotal.games_back));
	}
	
	public void setFullName(String name)
	{
		fullName = name;
	}
	
	public String getFullName()
	{
		return fullName;
	}
	
	public void setLogoEnclosure(Enclosure encl)
	{
		enclosure = encl;
	}
	
	public Enclosure getLogoEnclosure()
	{
		return enclosure;
	}
	
	public String getWins()
	{
		return getPropertyValue(SportsOutcomeTotal.wins);
	}
	
	public String getLosses()
	{
		return getPropertyValue(SportsOutcomeTotal.losses);
	}
	
	public String getTies()
	{
		return getPropertyValue(SportsOutcomeTotal.ties);
	}
	
	/**
	 * Drops a leading zero before the decimal point; for example "0.625" becomes ".625".
	 */
	public String getWinningPercentage()
	{
		return getPropertyValue(SportsOutcomeTotal.winning_percentage).replace(ZERODOT, ".");
	}
	
	public String getEventsPlayed()
	{
		return getPropertyValue(SportsOutcomeTotal.events_played);
	}
	
	public String getStandingPoints()
	{
		return getPropertyValue(SportsOutcomeTotal.standing_points);
	}
	
	public String getCompetitionScope()
	{
		return getPropertyValue(SportsOutcomeTotal.competition_scope);
	}
	
	public String getAlignmentScope()
	{
		return getPropertyValue(SportsOutcomeTotal.alignment_scope);
	}
	
	public String getGamesBack()
	{
		return getPropertyValue(SportsOutcomeTotal.games_back);
	}
}
