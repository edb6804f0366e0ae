/*
 * Top of the tournament tree: a tournament holds name, key and site properties filled by
 * parseMetadata, plus an ordered list of divisions, each of which holds its own stages.
 */
package com.handmark.mpp.data.sports;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class Tournament extends SportsObject
{
	private static final String tournament_name = "tournament-name";
	private static final String tournament_key = "tournament-key";
	private static final String site_name = "site-name";
	 
	private ArrayList<TournamentDivision> divisions = new ArrayList<TournamentDivision>();
	
	//default c'tor
	public Tournament()
	{
	}
	
	public Tournament(Attributes atts)
	{
		super(atts);
	}
	
	public void parseMetadata(Attributes atts)
	{
		setProperty(tournament_name, atts.getValue(tournament_name));
		setProperty(tournament_key, atts.getValue(tournament_key));
		setProperty(site_name, atts.getValue(site_name));
	}
	
	/**
	 * Null divisions are dropped, so every entry counted by getDivisionCount is a real division.
	 */
	public void addDivision(TournamentDivision division)
	{
		if (division != null)
		{
			divisions.add(division);
		}
	}
	
	public int getDivisionCount()
	{
		return divisions.size();
	}
	
	/**
	 * Out-of-range positions, negatives included, give null instead of throwing.
	 */
	public TournamentDivision getDivision(int pos)
	{
		return (pos >= 0 && pos < divisions.size()) ? divisions.get(pos) : null;
	}
}
