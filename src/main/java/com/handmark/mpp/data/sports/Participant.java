/*
 * Serves as the base for team and player objects. Each subclass reports one PARTICIPANT_ type
 * constant. A logo enclosure is built lazily from getIconUrl, which is empty here, so only
 * subclasses that override it have a logo.
 */
package com.handmark.mpp.data.sports;

import com.handmark.mpp.data.Enclosure;

import org.xml.sax.Attributes;

public abstract class Participant extends SportsObject {

	public static final int PARTICIPANT_SOCCER_TEAM = 1;
	public static final int	PARTICIPANT_SOCCER_PLAYER = 2;
	public static final int PARTICIPANT_FOOTBALL_TEAM = 3;
	public static final int PARTICIPANT_FOOTBALL_PLAYER = 4;
	public static final int PARTICIPANT_BASKETBALL_TEAM = 5;
	public static final int PARTICIPANT_BASKETBALL_PLAYER = 6;
	public static final int PARTICIPANT_BASEBALL_TEAM = 7;
	public static final int PARTICIPANT_BASEBALL_PLAYER = 8;
	public static final int PARTICIPANT_HOCKEY_TEAM = 9;
	public static final int PARTICIPANT_HOCKEY_PLAYER = 10;
	
	protected Enclosure		iconEnclosure = null;

	public Participant() {
		super();
	}
	
	public Participant(Attributes atts) {
		super(atts);
	}
	
	public String getIconUrl()
	{
		return "";
	}
	
	public boolean hasParticipantLogo() {
		// Both the ID and the icon URL must be non-empty.
		return (getID().length() > 0 && getIconUrl().length() > 0);
	}
	
	public Enclosure getParticipantLogoEnclosure() {
		// The enclosure is built once and reused; with an empty URL this returns null and retries
		// on the next call.
		if (iconEnclosure == null) {
			String url = getIconUrl();
			if (url != null && url.length() > 0)
			{
				iconEnclosure  = new Enclosure("image/", url, getID());
			}
		}
		return iconEnclosure;
	}
	
	public abstract int getParticipantType();
	
}
