/*
 * Stores a rating's type and value straight from parsed attributes in its own fields; a missing
 * attribute becomes an empty string, so neither getter returns null.
 */
package com.handmark.mpp.data.sports;

import org.xml.sax.Attributes;

public class SportsRating
{
	protected static final String rating_type = "rating-type";
	protected static final String rating_value = "rating-value";
	
	private String mType;
	
	private String mValue;
	
	public SportsRating (Attributes atts)
	{
		mType = atts.getValue(rating_type);
		if (mType == null) mType = "";
		
		mValue = atts.getValue(rating_value);
		if (mValue == null) mValue = "";
	}
	
	public String getType()
	{
		return mType;
	}
	
	public String getValue()
	{
		return mValue;
	}
}
