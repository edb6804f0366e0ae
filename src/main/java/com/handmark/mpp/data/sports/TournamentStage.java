/*
 * A tournament stage with name and key properties from parseMetadata and an ordered list of
 * rounds; TournamentDivision holds stages and each round holds participants.
 */
package com.handmark.mpp.data.sports;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class TournamentStage extends SportsObject
{
	private static final String stage_name = "stage-name";
	private static final String stage_key = "stage-key";
	
	private ArrayList<TournamentRound> rounds = new ArrayList<TournamentRound>();
	
	//default c'tor
	public TournamentStage()
	{
	}
	
	public TournamentStage(Attributes atts)
	{
		super(atts);
	}
	
	public void parseMetadata(Attributes atts)
	{
		setProperty(stage_name, atts.getValue(stage_name));
		setProperty(stage_key, atts.getValue(stage_key));
	}
	
	/**
	 * Null rounds are ignored, and getRound returns null for positions outside the list.
	 */
	public void addRound(TournamentRound round)
	{
		if (round != null)
		{
			rounds.add(round);
		}
	}
	
	public int getRoundCount()
	{
		return rounds.size();
	}
	
	public TournamentRound getRound(int pos)
	{
		return (pos >= 0 && pos < rounds.size()) ? rounds.get(pos) : null;
	}
}
