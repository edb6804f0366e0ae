/*
 * Records the incoming side of a substitution as a single-player action, built from plain values
 * rather than XML, with action code 2 and the shared substitution label.
 */
package com.handmark.mpp.data.sports.soccer;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;

public class SoccerSubstitutionIn extends SoccerAction {

	public SoccerSubstitutionIn()
	{
		super();
	}
	
	public SoccerSubstitutionIn(String minutes, int xminutes, String playerid, String teamid)
	{
		super();
		mminutes_elapsed    = minutes;
		period_xminutes     = xminutes;
		mplayer_idref       = playerid;
		mteam_idref 	    = teamid;
	}
	
	/**
	 * When only a name is known, it is stored as both the name and the id so id lookups still have
	 * a value; this constructor does not set period_xminutes.
	 */
	public SoccerSubstitutionIn(String minutes, String playername, String teamid)
	{
		super();
		mminutes_elapsed = minutes;
		mplayer_name = playername;
		mplayer_idref = mplayer_name;
		mteam_idref   = teamid;
	}
	
	public int getActionType()
	{
		return 2;
	}
	
	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.SportsAction#getActionDesc()
	 */
	public String getActionDesc()
	{
		return (Configuration.getApplicationContext().getString(R.string.substitution));			
	}

}
