/*
 * A scoring play in a baseball game, read from the attributes of an action-baseball-score element.
 * It keeps the team scores, runs scored, inning and team name as strings. It builds its period
 * label from the inning half and value through a shared utility.
 */
package com.handmark.mpp.data.sports.baseball;

import android.content.Context;

import com.handmark.mpp.util.Utils;

import org.xml.sax.Attributes;

public class BaseballScore extends BaseballAction
{
	protected static final String score_team_opposing = "score-team-opposing";
	protected static final String score_team = "score-team";
	protected static final String runs_scored = "runs-scored";
	protected static final String inning_half = "inning-half";
	protected static final String inning_value = "inning-value";
	protected static final String team_name = "team-name";
	
	protected String mScoreTeamOpposing = "";
	protected String mScoreTeam = "";
	protected String mRunsScored = "";
	protected String mInningHalf = "";
	protected String mInningValue = "";
	protected String mTeamName = "";
	

	public BaseballScore()
	{
		
	}
	
	/**
	 * Attributes missing from the element come back from getValue as null, replacing the
	 * empty-string defaults that the no-argument constructor keeps.
	 */
	public BaseballScore(Attributes atts)
	{
		super(atts);
		mScoreTeamOpposing = atts.getValue(score_team_opposing);
		mScoreTeam = atts.getValue(score_team);
		mRunsScored = atts.getValue(runs_scored);
		mInningHalf = atts.getValue(inning_half);
		mInningValue = atts.getValue(inning_value);
		mTeamName = atts.getValue(team_name);
	}
	
	public int getActionType()
	{
		return 11;
	}
	
	public String getActionDesc()
	{
		return "";
	}
	
	public String getScoreTeamOpposing()
	{
		return mScoreTeamOpposing;
	}
	
	public String getScoreTeam()
	{
		return mScoreTeam;
	}
	
	public String getRunsScored()
	{
		return mRunsScored;
	}
	
	public String getInningHalf()
	{
		return mInningHalf;
	}
	
	public String getInningValue()
	{
		return mInningValue;
	}
	
	public String getTeamName()
	{
		return mTeamName;
	}

	
	/**
	 * A baseball score carries no clock time, so this returns null, and the inning label comes
	 * from getEventStyle instead.
	 */
	public String getPeriodDisplayTime()
	{
		return null;
	}

	/**
	 * Passes the inning half and value, either of which may be null, straight to the formatter
	 * along with the fixed argument 4.
	 */
	public String getEventStyle(Context context)
	{
		return Utils.formatPeriodShort(context, getInningHalf(), getInningValue(),
				4);
	}

}
