/*
 * Holds an id, formal name and value triple, built either from explicit arguments or from parsed
 * attributes; the public fields start as 0 and empty strings.
 */
package com.handmark.mpp.data.sports;

import com.handmark.mpp.util.Utils;

import org.xml.sax.Attributes;

public class SportsProperty
{
	private static final String id = "id";
	private static final String formal_name = "formal-name";
	private static final String value = "value";
	
	public int ID = 0;
	public String mformal_name = "";
	public String mvalue = "";
	
	public SportsProperty()
	{
	}
	
	public SportsProperty(int id0, String name0, String value0)
	{
		ID = id0;
		mformal_name = name0;
		mvalue = value0;
	}
	
	public SportsProperty(Attributes atts)
	{
		String Id = atts.getValue(id);
		// Missing or empty attributes leave the defaults in place; a property with id 7 and no
		// formal-name ends up named "7", and one with neither is named "0".
		if (Id != null && !Id.equals(""))
		{
			ID = Utils.ParseInteger(Id);
		}
		Id = atts.getValue(formal_name);
		if (Id != null && !Id.equals("")) mformal_name = Id;
		Id = atts.getValue(value);
		if (Id != null && !Id.equals("")) mvalue = Id;
		
		// fall back to the id when no formal name is given
		if (mformal_name.equals("")) mformal_name = Integer.toString(ID);
	}
}
