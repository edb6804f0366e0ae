/*
 * Records the outgoing side of a substitution as a single-player action, built from plain values
 * rather than XML, with action code 3 and the shared substitution label.
 */
package com.handmark.mpp.data.sports.soccer;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;

public class SoccerSubstitutionOut extends SoccerAction {

	public SoccerSubstitutionOut()
	{
		super();
	}
	
	public SoccerSubstitutionOut(String minutes, int xminutes, String playerid, String teamid)
	{
		super();
		mminutes_elapsed = minutes;
		period_xminutes  = xminutes;
		mplayer_idref    = playerid;
		mteam_idref      = teamid;
	}
	
	/**
	 * When only a name is known, it doubles as the id; period_xminutes is not set by this
	 * constructor.
	 */
	public SoccerSubstitutionOut(String minutes, String playername, String teamid)
	{
		super();
		mminutes_elapsed = minutes;
		mplayer_name     = playername;
		mplayer_idref    = mplayer_name;
		mteam_idref   	 = teamid;
	}
	
	public int getActionType()
	{
		return 3;
	}
	
	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.SportsAction#getActionDesc()
	 */
	public String getActionDesc()
	{
		return (Configuration.getApplicationContext().getString(R.string.substitution));			
	}

}
