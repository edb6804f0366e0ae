/*
 * Holds the scoring details of one hockey action. The attribute constructor copies five named SAX
 * attributes into string fields, and the getters return those fields unchanged.
 */
package com.handmark.mpp.data.sports.hockey;

import org.xml.sax.Attributes;

public class HockeyScore extends HockeyAction {
	protected static final String score_team_opposing = "score-team-opposing";
	protected static final String score_team = "score-team";
	protected static final String strength = "strength";
	protected static final String skaters_on_ice_opposing = "skaters-on-ice-opposing";
	protected static final String skaters_on_ice = "skaters-on-ice";

	protected String mScoreTeamOpposing = "";
	protected String mScoreTeam = "";
	protected String mStrength = "";
	protected String mSkatersOnIceOpposing = "";
	protected String mSkatersOnIce = "";

	public HockeyScore() {}

	/**
	 * Attributes.getValue returns null for an absent attribute. A field whose attribute is missing
	 * therefore ends up null, not the empty string that the no-argument constructor leaves in
	 * place.
	 */
	public HockeyScore(Attributes atts) {
		super(atts);

		mScoreTeamOpposing = atts.getValue(score_team_opposing);
		mScoreTeam = atts.getValue(score_team);
		mStrength = atts.getValue(strength);
		mSkatersOnIceOpposing = atts.getValue(skaters_on_ice_opposing);
		mSkatersOnIce = atts.getValue(skaters_on_ice);
	}

	@Override
	public int getActionType() {
		return 10;
	}

	@Override
	public String getActionDesc() {
		// A score supplies no description text of its own.
		return "";
	}

	@Override
	public String getScoreTeamOpposing() {
		return mScoreTeamOpposing;
	}

	@Override
	public String getScoreTeam() {
		return mScoreTeam;
	}

	public String getStrength() {
		return mStrength;
	}
	
	public String getSkatersOnIceOpposing() {
		return mSkatersOnIceOpposing;
	}

	public String getSkatersOnIce() {
		return mSkatersOnIce;
	}
}
