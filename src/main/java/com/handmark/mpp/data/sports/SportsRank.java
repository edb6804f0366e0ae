/*
 * Keeps one ranking entry: the constructor stores the current value, previous value and
 * competition scope attributes as properties, and the getters read them back, parsing both rank
 * values to int through Utils.ParseInteger.
 */
package com.handmark.mpp.data.sports;

import com.handmark.mpp.util.Utils;

import org.xml.sax.Attributes;

public class SportsRank extends SportsObject
{
	private static final String value = "value";
	private static final String value_previous = "value-previous";
	private static final String competition_scope = "competition-scope";
	
	public SportsRank(Attributes atts)
	{
		setProperty(value, atts.getValue(value));
		setProperty(value_previous, atts.getValue(value_previous));
		setProperty(competition_scope, atts.getValue(competition_scope));
	}
	
	public int getValue()
	{
		return Utils.ParseInteger(getPropertyValue(value));
	}
	
	public int getValuePrevious()
	{
		return Utils.ParseInteger(getPropertyValue(value_previous));
	}
	
	/**
	 * Team.getRank picks a rank by matching this scope string exactly.
	 */
	public String getCompetitionScope()
	{
		return getPropertyValue(competition_scope);
	}
}
