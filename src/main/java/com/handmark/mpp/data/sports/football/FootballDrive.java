/*
 * Represents a drive action in a football event, adding the drive's yards gained and an optional
 * score that the parser attaches after construction. The score-related getters delegate to that
 * score and return an empty string until one is set.
 */
package com.handmark.mpp.data.sports.football;

import org.xml.sax.Attributes;

public class FootballDrive extends FootballAction {
	protected static final String yards_gained = "yards-gained";
	
	protected String mYardsGained = "";
	protected FootballScore mFootballScore = null;
	
	public FootballDrive() {
		super();
	}
	
	public FootballDrive(Attributes atts) {
		super(atts);
		// Reads the drive's own yards-gained attribute, and the attached score keeps a separate
		// copy that getYardsGained does not consult.
		mYardsGained = atts.getValue(yards_gained);
	}

	@Override
	public int getActionType() {
		return 7;
	}

	@Override
	public String getActionDesc() {
		return "";
	}

	@Override
	public String getScoreTeamOpposing() {
		return (mFootballScore != null) ? mFootballScore.getScoreTeamOpposing() : "";
	}

	@Override
	public String getScoreTeam() {
		return (mFootballScore != null) ? mFootballScore.getScoreTeam() : "";
	}

	public String getYardsGained() {
		return mYardsGained;
	}


	public void setFootballScore(FootballScore footballScore) {
		mFootballScore = footballScore;
	}

	@Override
	public String getTeamId() {
		return (mFootballScore != null) ? mFootballScore.getTeamId() : "";
	}

	@Override
	public String getComment() {
		return (mFootballScore != null) ? mFootballScore.getComment() : "";
	}

}
