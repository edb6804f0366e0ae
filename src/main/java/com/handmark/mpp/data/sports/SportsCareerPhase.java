/*
 * Holds one career phase read from the duration, name and phase-type attributes, and exposes the
 * name only as a college name.
 */
package com.handmark.mpp.data.sports;

import org.xml.sax.Attributes;

public class SportsCareerPhase extends SportsObject {

	private static final String duration = "duration";
	private static final String name = "name";
	private static final String phase_type = "phase-type";

	public SportsCareerPhase(Attributes atts) {
		setProperty(duration, atts.getValue("duration"));
		setProperty(name, atts.getValue("name"));
		setProperty(phase_type, atts.getValue("phase-type"));
	}
	
	public String getDuration() {
		return getPropertyValue(duration);
	}
	
	/**
	 * The name is returned only when phase-type is exactly "college"; otherwise this returns "".
	 */
	public String getCollegeName() {
		if (getPropertyValue(phase_type).equals("college"))
			return getPropertyValue(name);
		else
			return "";
	}
}
