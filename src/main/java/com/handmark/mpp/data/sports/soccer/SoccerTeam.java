/*
 * Extends the generic Team with soccer stat names, a shootout score read from its properties, and
 * roster filters. The filters split players into starters, substitutes and coaching staff using
 * player status and the SoccerPlayer position code. Each filter walks the roster by index through
 * getPlayersCount and getPlayerByPosition and builds a new list on every call.
 */
package com.handmark.mpp.data.sports.soccer;

import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsTeamStat;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SoccerTeam extends Team {

	/**
	 * Team stat ids; the numbering differs from SoccerPlayer's STAT_* codes.
	 */
	public static final int STAT_shots                  = 1;
	public static final int STAT_shots_on_goal          = 2;
	public static final int STAT_fouls_committed        = 3;
	public static final int STAT_offsides               = 4;
	public static final int STAT_corner_kicks           = 5;
	public static final int STAT_yellow_cards           = 6;
	public static final int STAT_red_cards              = 7;
	public static final int STAT_penalty_kicks          = 8;
	public static final int STAT_penalty_kick_goals     = 9;
	
    /**
     * Stat name keys written with underscores, unlike the hyphenated XML names used elsewhere in
     * this package.
     */
    public static final String   shots                  = "shots";
    public static final String   shots_on_goal          = "shots_on_goal";
    public static final String   fouls_committed        = "fouls_committed";
    public static final String   offsides               = "offsides";
    public static final String   corner_kicks           = "corner_kicks";
    public static final String   yellow_cards           = "yellow_cards";
    public static final String   red_cards              = "red_cards";
    public static final String   penalty_kicks          = "penalty_kicks";
    public static final String   penalty_kick_goals     = "penalty_kick_goals";    
    
	private static final String  shots_shootout_scored  = "shots-shootout-scored";
	
	public SoccerTeam()
	{
		super();
	}
	
	public SoccerTeam(Attributes atts)
	{
		super(atts);
	}
	
	public String getShotsShootoutScored()
	{
		return getPropertyValue(SoccerTeam.shots_shootout_scored);
	}
	
	public int getShotsShootoutScoredInt()
	{
		// Parses the stored property text; what a missing or non-numeric value yields is decided
		// by Utils.ParseInteger.
		String tmp = getShotsShootoutScored();
		int result = Utils.ParseInteger(tmp); 
		return result;
	}		
	
	public int getParticipantType() 
	{
		return 1;
	}	
	
	/**
	 * Returns SoccerPlayer, so players created through this factory satisfy the casts in
	 * getSubstitutes and getCoaches.
	 */
	protected Player createPlayer()
	{
		return new SoccerPlayer();
	}
	
	public void parseSoccerStats(Attributes atts)
	{
		// Copies the attribute into the property store; an absent attribute makes getValue return
		// null for it.
		setProperty(shots_shootout_scored, atts.getValue(shots_shootout_scored));
	}

	
	/**
	 * Get the team's starting players (player status 1).
	 */
	public ArrayList<Player> getStarters()
	{
		ArrayList<Player> players = new ArrayList<Player>();
		int count = getPlayersCount();
		for (int i = 0; i < count; i++)
		{
			Player p = getPlayerByPosition(i);
			// Position is not checked here, so a coach whose status is 1 is returned both by this
			// method and by getCoaches.
			if (p != null && p.getPlayerStatus() == 1)
			{
				players.add(p);
			}				
		}					
		return players;
	}

	/**
	 * Get the team's substitutes: non-starting players, excluding coaching staff.
	 */
	public ArrayList<Player> getSubstitutes()
	{
		ArrayList<Player> players = new ArrayList<Player>();
		int count = getPlayersCount();
		for (int i = 0; i < count; i++)
		{
			// The cast assumes every roster entry is a SoccerPlayer; any other Player subclass
			// throws ClassCastException.
			SoccerPlayer p = (SoccerPlayer) getPlayerByPosition(i);
			// Example: a player with status 1 is a starter; status 2 with position forward is a
			// substitute; status 2 with position coach is skipped here and listed by getCoaches.
			if (p != null && p.getPlayerStatus() != 1 && !p.isCoachingStaff())
			{
				players.add(p);
			}
		}
		return players;
	}

	/**
	 * Get the team's coaching staff (coaches and assistant coaches).
	 */
	public ArrayList<Player> getCoaches()
	{
		ArrayList<Player> players = new ArrayList<Player>();
		int count = getPlayersCount();
		for (int i = 0; i < count; i++)
		{
			SoccerPlayer p = (SoccerPlayer) getPlayerByPosition(i);
			if (p != null && p.isCoachingStaff())
			{
				players.add(p);
			}
		}
		return players;		
	}
	
	public SportsTeamStat getTeamStat(int aStatId) 
	{
		// Every stat id yields null, so callers must handle a null result.
		return null;
	}
}
