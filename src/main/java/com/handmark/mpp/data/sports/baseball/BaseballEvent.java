/*
 * Baseball event that adds inning metadata to the generic sports event by storing it as named
 * properties.
 */
package com.handmark.mpp.data.sports.baseball;

import com.handmark.mpp.data.sports.SportsEvent;

import org.xml.sax.Attributes;

public class BaseballEvent extends SportsEvent
{

	public BaseballEvent()
	{
	}
	
	public BaseballEvent(Attributes atts)
	{
		super(atts);
	}

	public void parseBaseballMetadata(Attributes atts)
	{
		// Both properties are set even when the attribute is missing, in which case the value is
		// the null from getValue.
		setProperty("inning-value", atts.getValue("inning-value"));
		setProperty("inning-half", atts.getValue("inning-half"));
	}
}
