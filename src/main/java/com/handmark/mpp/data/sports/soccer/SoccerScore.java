/*
 * Represents a goal event parsed from XML attributes. The constructor copies the minute, player,
 * team and period fields and maps the score-attempt-type string to one of four codes. That code
 * then drives both the displayed minute and the action label. The assisting player is filled in
 * afterwards from a separate attribute set through setAssistingPlayerId.
 */
package com.handmark.mpp.data.sports.soccer;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;

import org.xml.sax.Attributes;

public class SoccerScore extends SoccerAction {

	/**
	 * Stays empty until setAssistingPlayerId is called, and becomes null if that attribute set
	 * lacks player-idref.
	 */
	protected String massisting_player_idref       = "";
	/**
	 * Stays 0 when the type attribute is missing or unrecognized, in which case getActionDesc
	 * returns an empty string.
	 */
	protected int	mscore_attempt_type            = 0;	

	public static final int REGULAR     = 1;
	public static final int PENALTY     = 2;
	public static final int OWNGOAL     = 3;
	public static final int SHOOTOUT    = 4;

	// XML attributes
	private static final String  minutes_elapsed        = "minutes-elapsed";
	private static final String  period_minute_elapsed  = "period-minute-elapsed";
	private static final String  period_value           = "period-value";
	private static final String  player_idref           = "player-idref";
	private static final String  score_attempt_type     = "score-attempt-type";
	private static final String  team_idref             = "team-idref";
	
    private static final String   tagREGULAR      = "regular";    
    private static final String   tagPENALTY      = "penalty";
    private static final String   tagOWNGOAL      = "own-goal";
    private static final String   tagSHOOTOUT     = "penalty-shootout";       	 	
    
    public SoccerScore()
    {
    	super();
    }
    
    public SoccerScore(Attributes atts)
    {
    	super();
    	
		// SAX getValue returns null for an absent attribute, so any of these fields may be null
		// afterwards.
		mminutes_elapsed 		= atts.getValue(minutes_elapsed);
		mplayer_idref 			= atts.getValue(player_idref);
		mteam_idref 			= atts.getValue(team_idref);
		mperiod_value 			= atts.getValue(period_value);
		mperiod_minutes_elapsed = atts.getValue(period_minute_elapsed);
		setScoreAttemptType(atts.getValue(score_attempt_type));
    }
    
	/**
	 * Fixed action code 4 for goals; the other soccer actions shown use 1, 2, 3 and 5.
	 */
	public int getActionType()
	{
		return 4;
	}

	public String getMinutesElapsed()
	{
		// for a shootout, return the penalty minutes label
		if (SHOOTOUT == mscore_attempt_type)
		{
			// A shootout goal is shown with a localized penalty label in place of a match minute.
			return (Configuration.getApplicationContext().getString(R.string.penalty_minutes));
		}
		else
		{
			return super.getMinutesElapsed();
		}
	}

	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.SportsAction#getActionDesc()
	 */
	public String getActionDesc()
	{
		String result = "";
		
		// Regular, penalty and shootout goals share the score label; only own goals get a
		// different one.
		switch (mscore_attempt_type)
		{
			case REGULAR:
				result = (Configuration.getApplicationContext().getString(R.string.score));
				break;

			case PENALTY:
				result = (Configuration.getApplicationContext().getString(R.string.score));
				break;
				
			case OWNGOAL:
				result = (Configuration.getApplicationContext().getString(R.string.own_goal));
				break;
				
			case SHOOTOUT:
				result = (Configuration.getApplicationContext().getString(R.string.score));
				break;
				
		}		
		
		return result;
	}
	
	public String getAssistingPlayerId()
	{
		return massisting_player_idref;
	}
	
	public void setAssistingPlayerId(Attributes atts)
	{
		// The player-idref read here comes from the assist's attributes, so it names the assisting
		// player rather than the scorer.
		massisting_player_idref = atts.getValue(SoccerScore.player_idref);
	}

	public int getScoreAttemptType()
	{
		return mscore_attempt_type;
	}
	
	/**
	 * Matches exact strings only; a null or unknown code leaves the current value, which is 0 for
	 * a new object.
	 */
	private void setScoreAttemptType(String aCode)
	{
		if (null != aCode)
		{
			if (aCode.equals(SoccerScore.tagREGULAR))
			{
				mscore_attempt_type = REGULAR;
			}
			else if (aCode.equals(SoccerScore.tagPENALTY))
			{
				mscore_attempt_type = PENALTY;
			}
			else if (aCode.equals(SoccerScore.tagOWNGOAL))
			{
				mscore_attempt_type = OWNGOAL;
			}
			else if (aCode.equals(SoccerScore.tagSHOOTOUT))
			{
				mscore_attempt_type = SHOOTOUT;
			}			
		}
	}
}
