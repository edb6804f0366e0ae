/*
 * Represents a penalty attempt that did not score, built from XML attributes. The type tells an
 * in-match penalty from a shootout kick, and the result tells missed from saved. The type controls
 * the displayed minute, while the result controls the label.
 */
package com.handmark.mpp.data.sports.soccer;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;

import org.xml.sax.Attributes;

public class SoccerScoreAttempt extends SoccerAction {

	protected int	mscore_attempt_type            = 0;	
	protected int	mscore_attempt_result          = 0;

	/**
	 * These type codes differ from SoccerScore's (PENALTY is 2 there and 1 here), so constants
	 * from the two classes must not be compared with each other.
	 */
	public static final int PENALTY          = 1;
	public static final int PENALTY_SHOOTOUT = 2;
 	
	/**
	 * Result codes; 0 means the result attribute was absent or unrecognized.
	 */
	public static final int MISSED           = 1;
	public static final int SAVED            = 2;
	
	// XML attributes
	private static final String  minutes_elapsed        = "minutes-elapsed";
	private static final String  period_minute_elapsed  = "period-minute-elapsed";
	private static final String  period_value           = "period-value";
	private static final String  player_idref           = "player-idref";
	private static final String  score_attempt_result   = "score-attempt-result";
	private static final String  score_attempt_type     = "score-attempt-type";
	private static final String  team_idref             = "team-idref";
	
    private static final String   penalty         = "penalty";
    private static final String   penalty_shootout= "penalty-shootout";	
    private static final String   missed          = "missed";
    private static final String   saved           = "saved";       	 	
    
    public SoccerScoreAttempt()
    {
    	super();
    }
    
    public SoccerScoreAttempt(Attributes atts)
    {
    	super();
    	
		// Absent attributes come back from SAX as null, so these fields may be null.
		mminutes_elapsed 		= atts.getValue(minutes_elapsed);
		mplayer_idref 			= atts.getValue(player_idref);
		mteam_idref 			= atts.getValue(team_idref);
		mperiod_value 			= atts.getValue(period_value);
		mperiod_minutes_elapsed = atts.getValue(period_minute_elapsed);
		setScoreAttemptType(atts.getValue(score_attempt_type));
		setScoreAttemptResult(atts.getValue(score_attempt_result));
    }
    
	public int getActionType()
	{
		// Fixed action code 5, distinct from goals (4) and substitutions (1 to 3).
		return 5;
	}

	public String getMinutesElapsed()
	{
		// for a shootout, return the penalty minutes label
		if (PENALTY_SHOOTOUT == mscore_attempt_type)
		{
			// Shootout kicks show the penalty label instead of a minute, the same way SoccerScore
			// handles shootout goals.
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
		
		// Only a missed attempt gets a label; saved and unknown results, including 0, give an
		// empty string.
		switch (mscore_attempt_result)
		{
			case MISSED:
				result = (Configuration.getApplicationContext().getString(R.string.missed_penalty));
				break;
				
			case SAVED:
			default:
				result = "";
		}		
		
		return result;
	}

	public int getScoreAttemptType()
	{
		return mscore_attempt_type;
	}
	
	/**
	 * A null or unknown code leaves the type at 0, so getMinutesElapsed falls back to the
	 * inherited minute.
	 */
	private void setScoreAttemptType(String aCode)
	{
		if (null != aCode)
		{
			if (aCode.equals(SoccerScoreAttempt.penalty))
			{
				mscore_attempt_type = PENALTY;
			}
			else if (aCode.equals(SoccerScoreAttempt.penalty_shootout))
			{
				mscore_attempt_type = PENALTY_SHOOTOUT;
			}
		}
	}
	
	public int getScoreAttemptResult()
	{
		return mscore_attempt_result;
	}
	
	/**
	 * Uses the same exact matching as the type setter and keeps 0 for anything else.
	 */
	private void setScoreAttemptResult(String aCode)
	{
		if (null != aCode)
		{
			if (aCode.equals(SoccerScoreAttempt.missed))
			{
				mscore_attempt_result = MISSED;
			}
			else if (aCode.equals(SoccerScoreAttempt.saved))
			{
				mscore_attempt_result = SAVED;
			}
		}
	}	
}
