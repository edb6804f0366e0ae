/*
 * A tournament division with name, key and start and end date-time properties set by
 * parseMetadata, holding its stages in insertion order; Tournament stores these divisions and each
 * stage holds rounds.
 */
package com.handmark.mpp.data.sports;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class TournamentDivision extends SportsObject
{
	private static final String division_name = "division-name";
	private static final String division_key = "division-key";
	private static final String start_date_time = "start-date-time";
	private static final String end_date_time = "end-date-time";
	
	private ArrayList<TournamentStage> stages = new ArrayList<TournamentStage>();
	
	//default c'tor
	public TournamentDivision()
	{
	}
	
	public TournamentDivision(Attributes atts)
	{
		super(atts);
	}
	
	public void parseMetadata(Attributes atts)
	{
		setProperty(division_name, atts.getValue(division_name));
		setProperty(division_key, atts.getValue(division_key));
		setProperty(start_date_time, atts.getValue(start_date_time));
		setProperty(end_date_time, atts.getValue(end_date_time));
	}
	
	/**
	 * Null stages are skipped, so getStageCount only counts real stages.
	 */
	public void addStage(TournamentStage stage)
	{
		if (stage != null)
		{
			stages.add(stage);
		}
	}
	
	public int getStageCount()
	{
		return stages.size();
	}
	
	/**
	 * Returns null for any position outside 0 to count minus one.
	 */
	public TournamentStage getStage(int pos)
	{
		return (pos >= 0 && pos < stages.size()) ? stages.get(pos) : null;
	}
}
