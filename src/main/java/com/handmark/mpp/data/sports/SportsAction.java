/*
 * Defines the base for play-by-play actions across sports, with abstract accessors for team,
 * player, score, comment and display text. The static Create factory maps an ACTION_ constant to a
 * concrete soccer, football, hockey or baseball subclass.
 */
package com.handmark.mpp.data.sports;

import android.content.Context;

import com.handmark.mpp.data.sports.baseball.BaseballScore;
import com.handmark.mpp.data.sports.football.FootballDrive;
import com.handmark.mpp.data.sports.hockey.HockeyPenalty;
import com.handmark.mpp.data.sports.hockey.HockeyScore;
import com.handmark.mpp.data.sports.soccer.SoccerPenalty;
import com.handmark.mpp.data.sports.soccer.SoccerScore;
import com.handmark.mpp.data.sports.soccer.SoccerScoreAttempt;
import com.handmark.mpp.data.sports.soccer.SoccerSubstitution;
import com.handmark.mpp.data.sports.soccer.SoccerSubstitutionIn;
import com.handmark.mpp.data.sports.soccer.SoccerSubstitutionOut;

public abstract class SportsAction extends SportsObject {

	/**
	 * Values 1 to 11 are unique across all sports, so one switch in Create can cover them.
	 */
	public static final int ACTION_SOCCER_SUBSTITUTION = 1;
	public static final int ACTION_SOCCER_SUBSTITUTION_IN = 2;
	public static final int ACTION_SOCCER_SUBSTITUTION_OUT = 3;
	public static final int ACTION_SOCCER_SCORE = 4;
	public static final int ACTION_SOCCER_SCORE_ATTEMPT = 5;
	public static final int ACTION_SOCCER_PENALTY = 6;

	public static final int ACTION_FOOTBALL_SCORE = 7;
	public static final int ACTION_FOOTBALL_PLAY = 8;
	
	public static final int ACTION_HOCKEY_PENALTY = 9;
	public static final int ACTION_HOCKEY_SCORE = 10;
	
	public static final int ACTION_BASEBALL_SCORE = 11;
	
	public SportsAction() {
		super();
	}

	abstract public int getActionType();
	abstract public String getEventStyle(Context context);
	abstract public String getActionDesc();
	abstract public String getTeamId();
	abstract public String getPlayerId();
	abstract public String getScoreTeam();
	abstract public String getScoreTeamOpposing();
	abstract public String getComment();
	abstract public String getPeriodDisplayTime();
	
	/**
	 * Returns null for ACTION_FOOTBALL_PLAY and any unknown type, so callers must check the
	 * result. Create(4) gives a SoccerScore, Create(7) a FootballDrive, and Create(8) null.
	 */
	static public SportsAction Create(int aType) {
		SportsAction act = null;
		switch (aType)
		{
		case ACTION_SOCCER_SUBSTITUTION:
			act = new SoccerSubstitution();
			break;
		case ACTION_SOCCER_SUBSTITUTION_IN:
			act = new SoccerSubstitutionIn();
			break;
		case ACTION_SOCCER_SUBSTITUTION_OUT:
			act = new SoccerSubstitutionOut();
			break;
		case ACTION_SOCCER_SCORE:
			act = new SoccerScore();
			break;
		case ACTION_SOCCER_SCORE_ATTEMPT:
			act = new SoccerScoreAttempt();
			break;
		case ACTION_SOCCER_PENALTY:
			act = new SoccerPenalty();
			break;
		case ACTION_FOOTBALL_PLAY:
			break;
		case ACTION_FOOTBALL_SCORE:
			act = new FootballDrive();
			break;
		case ACTION_HOCKEY_PENALTY:
			act = new HockeyPenalty();
			break;
		case ACTION_HOCKEY_SCORE:
			act = new HockeyScore();
			break;
		case ACTION_BASEBALL_SCORE:
			act = new BaseballScore();
			break;
		default:
			break;
		}
		return act;
	}

}
