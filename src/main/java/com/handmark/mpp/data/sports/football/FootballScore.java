/*
 * Holds the attributes of a football score element, read as strings from SAX attributes and
 * exposed through getters. The parser attaches it to the active drive, which forwards its scores,
 * team and comment.
 */
package com.handmark.mpp.data.sports.football;

import org.xml.sax.Attributes;

public class FootballScore {
	protected static final String score_team_opposing = "score-team-opposing";
	protected static final String score_team = "score-team";
	protected static final String yards_gained = "yards-gained";
	protected static final String comment = "comment";
	protected static final String team_idref = "team-idref";
	
	protected String mScoreTeamOpposing = "";
	protected String mScoreTeam = "";
	protected String mYardsGained = "";
	protected String mComment = "";
	protected String mTeamIdRef = "";
	
	public FootballScore() {
		super();
	}
	
	/**
	 * Absent attributes come back from getValue as null and replace the empty-string defaults.
	 */
	public FootballScore(Attributes atts) {
		mScoreTeamOpposing = atts.getValue(score_team_opposing);
		mScoreTeam = atts.getValue(score_team);
		mYardsGained = atts.getValue(yards_gained);
		mComment = atts.getValue(comment);
		mTeamIdRef = atts.getValue(team_idref);
	}

	public String getScoreTeamOpposing() {
		return mScoreTeamOpposing;
	}

	public String getScoreTeam() {
		return mScoreTeam;
	}

	public String getYardsGained() {
		return mYardsGained;
	}

	public String getComment() {
		return mComment;
	}

	/**
	 * Returns the team-idref attribute, which FootballDrive.getTeamId reports as the drive's team.
	 */
	public String getTeamId() {
		return mTeamIdRef;
	}
}
