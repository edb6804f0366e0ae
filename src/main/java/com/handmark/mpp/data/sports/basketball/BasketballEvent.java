/*
 * Basketball event that adds the period number and clock values to the generic sports event as
 * named properties.
 */
package com.handmark.mpp.data.sports.basketball;

import com.handmark.mpp.data.sports.SportsEvent;

import org.xml.sax.Attributes;

public class BasketballEvent extends SportsEvent
{
	public BasketballEvent()
	{
		
	}
	
	public BasketballEvent(Attributes atts)
	{
		super(atts);
	}

	public void parseBasketballMetadata(Attributes atts)
	{
		// Each property is set even when its attribute is absent, in which case the stored value
		// is the null from getValue.
		setProperty("period-value", atts.getValue("period-value"));
		setProperty("period-time-remaining", atts.getValue("period-time-remaining"));
		setProperty("period-time-elapsed", atts.getValue("period-time-elapsed"));
	}
}
