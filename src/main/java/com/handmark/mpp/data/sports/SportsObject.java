/*
 * Base for sports data objects: named string properties kept in a map created on first write, an
 * ID taken from the "id" attribute or property, and a dirty flag raised by changes. setProperty
 * treats an empty value as removal and ignores nulls, so subclasses can copy attributes straight
 * from SAX without checking them. Properties also carry a numeric ID that getProperty(int)
 * searches for.
 */
package com.handmark.mpp.data.sports;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.Attributes;

public class SportsObject {

	/**
	 * Keyed by each property's formal name; null until the first property is stored.
	 */
	private HashMap<String, SportsProperty> properties = null;
	/**
	 * Only ever set to true here; nothing in this class clears it.
	 */
	private boolean bDirty = false;
	private String ID = "";
	
	public static final String id = "id";
	public static final String MINUTE      = "\'";    // apostrophe
    public static final String MINUTE_PLUS = "\' +";  // apostrophe +
	
	public SportsObject()
	{
		
	}
	
	/**
	 * A missing "id" attribute leaves ID as "" so getID can fall back to the property.
	 */
	public SportsObject(Attributes atts)
	{
		if (atts != null) {
			ID = atts.getValue(id);
			if (ID == null) {
				ID = "";
			}
		}
	}
	
	/**
	 * Falls back to the "id" property when no attribute ID was set; once non-empty the value is
	 * cached in ID.
	 */
	public String getID()
	{
		if (ID.length() == 0) {
			ID = getPropertyValue(id);
		}
		return ID;
	}

	/**
	 * Returns "" rather than null for a missing property or an absent map, so callers can call
	 * equals on the result directly.
	 */
	public String getPropertyValue(String name) {
		String sRet = "";
		if (properties != null) {
			if (properties.containsKey(name)) {
				SportsProperty prop = properties.get(name);
				sRet = prop.mvalue;
			}
		}
		return sRet;
	}

	public String getPropertyValue(int id) {
		String sRet = "";
		SportsProperty prop = getProperty(id);
		if (prop != null) {
			sRet = prop.mvalue;
		}
		return sRet;
	}

	public int getPropertyValueInt(String name) {
		String str = getPropertyValue(name);
		return Utils.ParseInteger(str);
	}
	
	public SportsProperty getProperty(String name) {
		SportsProperty prop = null;
		if (properties != null) {
			if (properties.containsKey(name)) {
				prop = properties.get(name);
			}
		}
		return prop;
	}

	/**
	 * Linear scan over HashMap order, so with several properties sharing an ID which one is
	 * returned is unspecified; properties made through setProperty all have ID 0.
	 */
	public SportsProperty getProperty(int id) {
		SportsProperty prop = null;
		if (properties != null) {
			Set<String> set = properties.keySet();
			Iterator<String> itr = set.iterator();
			while (itr.hasNext()) {
				String name = itr.next();
				SportsProperty property = properties.get(name);
				if (property.ID == id) {
					prop = property;
					break;
				}
			}
		}
		return prop;
	}

	/**
	 * For example setProperty("x", "5") creates x, setProperty("x", "") then removes it and marks
	 * the object dirty, and setProperty("y", "") for an absent y does nothing.
	 */
	public void setProperty(String name, String value) {
		if (name != null && value != null) {
			if (properties == null) {
				properties = new HashMap<String, SportsProperty>();
			}
			if (properties.containsKey(name)) {
				SportsProperty prop = properties.get(name);
				if (value.equals("")) {
					removeProperty(prop);
				}
				else {
					prop.mvalue = value;
				}
				setDirty();
			} else {
				if (!value.equals("")) {
					createProperty(0, name, value);
				}
			}
		}
	}
	
	/**
	 * Keeps any existing entry under the same formal name and does not mark the object dirty.
	 */
	public void addProperty(SportsProperty prop) {
		if (prop != null) {
			if (properties == null) {
				properties = new HashMap<String, SportsProperty>();
			}
			if (!this.properties.containsKey(prop.mformal_name)) {
				properties.put(prop.mformal_name, prop);
			}
		}
	}
		
	/**
	 * Removes by the property's formal name; with no map yet it only logs an error.
	 */
	public void removeProperty(SportsProperty prop) {
		if (properties == null) {
			Diagnostics.e("SportsObject", "properties == null");
		}
		else {
			properties.remove(prop.mformal_name);
		}
	}
	
	/**
	 * Replaces any existing entry of the same name and marks the object dirty.
	 */
	public SportsProperty createProperty(int id, String name, String value) {
		if (properties == null) {
			properties = new HashMap<String, SportsProperty>();
		}
		SportsProperty property = new SportsProperty(id, name, value);
		properties.put(name, property);
		setDirty();
		return property;
	}

	public boolean isDirty() {
		return bDirty;
	}
	
	public void setDirty() {
		bDirty = true;
	}
}
