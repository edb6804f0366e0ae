/*
 * Base for baseball play-by-play actions. It reads the optional comment and team-id attributes,
 * and the player id is null unless a subclass overrides it.
 */
package com.handmark.mpp.data.sports.baseball;

import com.handmark.mpp.data.sports.SportsAction;

import org.xml.sax.Attributes;

public abstract class BaseballAction extends SportsAction
{
	protected static final String comment = "comment";
	protected static final String team_idref = "team-id";
	
	protected String mComment = "";
	protected String mTeamIdRef = "";
	
	public BaseballAction()
	{
		
	}
	
	public BaseballAction(Attributes atts)
	{
		// SAX getValue returns null for a missing attribute, so these fields become null and lose
		// their empty-string defaults.
		mComment = atts.getValue(comment);
		mTeamIdRef = atts.getValue(team_idref);
	}

	public String getComment()
	{
		return mComment;
	}

	public String getPlayerId()
	{
		return null;
	}
	
	public String getTeamId()
	{
		return mTeamIdRef;
	}
}
