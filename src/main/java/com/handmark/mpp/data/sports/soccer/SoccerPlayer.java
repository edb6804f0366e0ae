/*
 * Models one soccer roster entry on top of the generic Player. It turns the textual
 * position-regular property into a numeric POSITION_* code, resolving it lazily and caching it in
 * mPlayerPosition. That code is used to tell coaching staff from players and to pick a localized
 * position label. It also orders the player's event actions by match minute, newest first, through
 * the inner ActionComparator, and then marks them sorted.
 */
package com.handmark.mpp.data.sports.soccer;

import android.content.Context;

import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsAction;
import com.handmark.mpp.dev.R;

import java.util.Collections;
import java.util.Comparator;

import org.xml.sax.Attributes;

public class SoccerPlayer extends Player {

	/**
	 * Position codes start at 1 because 0 in mPlayerPosition means the position is not yet
	 * resolved; adding a code means adding its string below and a branch in getPlayerPosition.
	 */
	public static final int  POSITION_DEFENSEMAN      =  1;
	public static final int  POSITION_MIDFIELDER      =  2;
	public static final int  POSITION_CMIDFIELDER     =  3;
	public static final int  POSITION_LMIDFIELDER     =  4;
	public static final int  POSITION_RMIDFIELDER     =  5;
	public static final int  POSITION_FORWARD         =  6;
	public static final int  POSITION_CFORWARD        =  7;
	public static final int  POSITION_LWING           =  8;
	public static final int  POSITION_RWING           =  9;
	public static final int  POSITION_LFULLBACK       = 10;
	public static final int  POSITION_RFULLBACK       = 11;
	public static final int  POSITION_HALFBACK        = 12;
	public static final int  POSITION_STOPPER         = 13;
	public static final int  POSITION_SWEEPER         = 14;
	public static final int  POSITION_GOALIE          = 15;
	public static final int  POSITION_COACH           = 16;
	public static final int  POSITION_ASSTCOACH       = 17;
	public static final int  POSITION_REFEREE         = 18;
	public static final int  POSITION_ASSTREFEREE     = 19;
	
	/**
	 * Player stat ids numbered from 1; SoccerTeam's STAT_* codes reuse the same numbers for
	 * different stats (shots is 2 here but 1 there), so the two sets must not be mixed.
	 */
	public static final int  STAT_assists                        =  1;
	public static final int  STAT_shots                           =  2;
	public static final int  STAT_shots_on_goal                   =  3;
	public static final int  STAT_crosses                         =  4;
	public static final int  STAT_fouls_committed                 =  5;
	public static final int  STAT_fouls_suffered                  =  6;
	public static final int  STAT_corner_kicks                    =  7;
	public static final int  STAT_offsides                        =  8;
	public static final int  STAT_goals_against                   =  9;
	public static final int  STAT_saves                           = 10;
	public static final int  STAT_shots_against                   = 11;
	public static final int  STAT_shots_on_goal_against           = 12;
	public static final int  STAT_penalty_kicks_faced             = 13;
	public static final int  STAT_penalty_kick_goals_scored       = 14;
		
	// The position-regular property values.
	// The values are mapped to POSITION_* values.
	private static final String  defenseman   = "defenseman";
	private static final String  mid_fielder  = "mid-fielder";
    private static final String  center_mid_fielder  = "center-mid-fielder";
    private static final String  left_mid_fielder  = "left-mid-fielder";
    private static final String  right_mid_fielder  = "right-mid-fielder";
    private static final String  forward      = "forward";
    private static final String  center_forward  = "center-forward";
    private static final String  left_wing    = "left-wing";
    private static final String  right_wing   = "right-wing";
    private static final String  left_fullback= "left-fullback";
    private static final String  right_fullback= "right-fullback";
    private static final String  half_back    = "half-back";
    private static final String  stopper      = "stopper";
    private static final String  sweeper      = "sweeper";
	private static final String  goalie       = "goalie";
	private static final String  coach        = "coach";
    private static final String  assistant_coach  = "assistant-coach";
    private static final String  referee      = "referee";
    private static final String  assistant_referee  = "assistant-referee";
	
    /**
     * Zero means unresolved; getPlayerPosition fills it on the first successful match and
     * afterwards returns it without reading the property again.
     */
    protected int mPlayerPosition = 0;  // cached value
    
    public SoccerPlayer()
    {
		super();
    }

	public SoccerPlayer(Attributes atts)
    {
		super(atts);
    }
	
	/**
	 * Maps the given code, not this player's own position, to a label; only defenseman,
	 * midfielder, forward, goalie and coach have strings, so a code such as POSITION_LWING (8) or
	 * 0 yields an empty string.
	 */
	public String getPositionDesc(Context aContext, int aPosCode)
	{
		int resId = 0;
		
		switch (aPosCode)
		{
			case POSITION_DEFENSEMAN:
				resId = R.string.defenseman;
			   break;
				
			case POSITION_MIDFIELDER:
				resId = R.string.midfielder;
				break;
				
			case POSITION_FORWARD:
				resId = R.string.forward;
				break;
				
			case POSITION_GOALIE:
				resId = R.string.goalie;
				break;
				
			case POSITION_COACH:
				resId = R.string.coach;
				break;
				
			default:
				break;
		}
		
		// The zero check avoids calling getString with 0, which is not a valid resource id and
		// would throw Resources.NotFoundException.
		return resId == 0 ? "" : aContext.getResources().getString(resId);		
	}
	
	/**
	 * True only for head and assistant coaches; SoccerTeam's getSubstitutes and getCoaches depend
	 * on it to split the roster, and calling it resolves the position if that has not happened
	 * yet.
	 */
	public boolean isCoachingStaff()
	{
		boolean result;
		switch (getPlayerPosition())
		{
		case POSITION_COACH:
		case POSITION_ASSTCOACH:
			result = true;
			break;
		default:
			result = false;
		}
		return result;
	}
	
	/**
	 * Fixed participant code for a player; SoccerTeam returns 1 for teams.
	 */
	public int getParticipantType() 
	{
		return 2;
	}
	
	/**
	 * Matching is exact and case-sensitive: "left-wing" gives 8, while "Left-Wing", an empty value
	 * or an unknown string leaves the cache at 0, so each later call repeats the lookup and still
	 * returns 0.
	 */
	public int getPlayerPosition()
    {
        if (mPlayerPosition == 0) // cache value
        {
			String positionName = getPropertyValue("position-regular");
			if (!positionName.equals("")) {
				if (positionName.equals(defenseman)) {
					mPlayerPosition = POSITION_DEFENSEMAN;
				}
				else if (positionName.equals(mid_fielder)) {
					mPlayerPosition = POSITION_MIDFIELDER;
				}
				else if (positionName.equals(center_mid_fielder)) {
					mPlayerPosition = POSITION_CMIDFIELDER;
				}
				else if (positionName.equals(left_mid_fielder)) {
					mPlayerPosition = POSITION_LMIDFIELDER;
				}
				else if (positionName.equals(right_mid_fielder)) {
					mPlayerPosition = POSITION_RMIDFIELDER;
				}
				else if (positionName.equals(forward)) {
					mPlayerPosition = POSITION_FORWARD;
				}
				else if (positionName.equals(center_forward)) {
					mPlayerPosition = POSITION_CFORWARD;
				}
				else if (positionName.equals(left_wing)) {
					mPlayerPosition = POSITION_LWING;
				}
				else if (positionName.equals(right_wing)) {
					mPlayerPosition = POSITION_RWING;
				}
				else if (positionName.equals(left_fullback)) {
					mPlayerPosition = POSITION_LFULLBACK;
				}
				else if (positionName.equals(right_fullback)) {
					mPlayerPosition = POSITION_RFULLBACK;
				}
				else if (positionName.equals(half_back)) {
					mPlayerPosition = POSITION_HALFBACK;
				}
				else if (positionName.equals(stopper)) {
					mPlayerPosition = POSITION_STOPPER;
				}
				else if (positionName.equals(sweeper)) {
					mPlayerPosition = POSITION_SWEEPER;
				}
				else if (positionName.equals(goalie)) {
					mPlayerPosition = POSITION_GOALIE;
				}
				else if (positionName.equals(coach)) {
					mPlayerPosition = POSITION_COACH;
				}
				else if (positionName.equals(assistant_coach)) {
					mPlayerPosition = POSITION_ASSTCOACH;
				}
				else if (positionName.equals(referee)) {
					mPlayerPosition = POSITION_REFEREE;
				}
				else if (positionName.equals(assistant_referee)) {
					mPlayerPosition = POSITION_ASSTREFEREE;
				}					
			}
        }
        return mPlayerPosition;
    }
	
	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.Player#SortActions()
	 */
	protected void SortActions()
	{
		// Lists of zero or one action are already in order, so the sort is skipped, but the sorted
		// flag is set in every case.
		if(event_actions.size() > 1)
		{
			SoccerPlayer.ActionComparator mComparator = new SoccerPlayer.ActionComparator();
			// Collections.sort is stable, so actions in the same minute keep their insertion
			// order; for example minutes 10, 45, 30 come out as 45, 30, 10.
			Collections.sort (event_actions, mComparator);
		}
		mEventsSorted = true;		
	}

	/**
	 * Class to compare objects of type SoccerAction.
	 * Orders by elapsed minutes, latest first.
	 */
	class ActionComparator implements Comparator<SportsAction> 
	{
	   public int compare (SportsAction o1, SportsAction o2) 
	   {
		   // Every element must be a SoccerAction, otherwise this cast throws ClassCastException
		   // and the whole sort fails.
		   SoccerAction action1 = (SoccerAction)o1;
		   SoccerAction action2 = (SoccerAction)o2;
		   int t1 = action1.getMinutesElapsedInt();
	       int t2 = action2.getMinutesElapsedInt();
	       // The reversed comparison puts the larger minute first, and comparing rather than
	       // subtracting avoids int overflow.
	       if  (t1 < t2) return 1;
	       if  (t1 > t2) return -1;
	       else return 0;
	   }
	   
	}
}
