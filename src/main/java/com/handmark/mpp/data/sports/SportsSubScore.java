/*
 * Holds one per-period score as score and period-value properties, built from parsed attributes or
 * from plain strings; Team keeps a list of these and finds them by position or by period text.
 */
package com.handmark.mpp.data.sports;

import org.xml.sax.Attributes;

public class SportsSubScore extends SportsObject
{
	private static final String score = "score";
	private static final String period_value = "period-value";
	
	public SportsSubScore(Attributes atts)
	{
		setProperty(score, atts.getValue(score));
		setProperty(period_value, atts.getValue(period_value));
	}
	public SportsSubScore(String scoreval)
	{
		setProperty(score, scoreval);
	}
	public SportsSubScore(String scoreval, String periodval)
	{
		setProperty(score, scoreval);
		setProperty(period_value, periodval);
	}
	
	public String getPeriodValue()
	{
		return getPropertyValue(period_value);
	}
	
	public String getScore()
	{
		return getPropertyValue(score);
	}
}
