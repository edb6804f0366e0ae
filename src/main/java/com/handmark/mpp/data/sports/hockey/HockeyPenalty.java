/*
 * A penalty action. On top of the common hockey action attributes it reads the penalty length and
 * name and reports action type 9. It returns empty strings for the description and for both
 * score-team values.
 */
package com.handmark.mpp.data.sports.hockey;

import org.xml.sax.Attributes;

public class HockeyPenalty extends HockeyAction {
	protected static final String penalty_length = "penalty-length";
	protected static final String penalty_name = "penalty-name";
	
	protected String mPenaltyLength = "";
	protected String mPenaltyName = "";

	public HockeyPenalty()
	{
	}
	
	public HockeyPenalty(Attributes atts)
	{
		super(atts);
		// As in the base class, a missing attribute replaces the empty default with null.
		mPenaltyLength = atts.getValue(penalty_length);
		mPenaltyName = atts.getValue(penalty_name);
	}
	
	public int getActionType()
	{
		return 9;
	}

	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.SportsAction#getActionDesc()
	 */
	@Override
	public String getActionDesc() {
		return "";
	}

	/**
	 * @return the mPenaltyLength
	 */
	public String getPenaltyLength() {
		return mPenaltyLength;
	}

	/**
	 * @return the mPenaltyName
	 */
	public String getPenaltyName() {
		return mPenaltyName;
	}

	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.SportsAction#getScoreTeam()
	 */
	@Override
	public String getScoreTeam() {
		return "";
	}

	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.SportsAction#getScoreTeamOpposing()
	 */
	@Override
	public String getScoreTeamOpposing() {
		return "";
	}
}
