/*
 * Wraps one position entry: the constructor copies the source, depth and position attributes into
 * the inherited property store, and the getters read them back, with depth turned into an int by
 * Utils.ParseInteger.
 */
package com.handmark.mpp.data.sports;

import com.handmark.mpp.util.Utils;

import org.xml.sax.Attributes;

public class SportsPosition extends SportsObject
{
	private static final String source = "source";
	private static final String position = "position";
	private static final String depth = "depth";
	
	public SportsPosition(Attributes atts)
	{
		setProperty(source, atts.getValue(source));
		setProperty(depth, atts.getValue(depth));
		setProperty(position, atts.getValue(position));
	}
	
	public String getSource()
	{
		return getPropertyValue(source);
	}
	
	public String getPosition()
	{
		return getPropertyValue(position);
	}
	
	public int getDepth()
	{
		return Utils.ParseInteger(getPropertyValue(depth));
	}
}
