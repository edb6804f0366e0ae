/*
 * Wraps a code element's code-type and code-name attributes as properties, which getType and
 * getValue return.
 */
package com.handmark.mpp.data.sports;

import org.xml.sax.Attributes;

public class SportsContentCode extends SportsObject {
	
	protected final static String code_type = "code-type";
	protected final static String code_name = "code-name";
	
	public SportsContentCode(Attributes atts)
	{
		setProperty(code_type, atts.getValue("code-type"));
		setProperty(code_name, atts.getValue("code-name"));
	}
	
	public String getType()
	{
		return getPropertyValue(code_type);
	}
	
	public String getValue()
	{
		return getPropertyValue(code_name);
	}

}
