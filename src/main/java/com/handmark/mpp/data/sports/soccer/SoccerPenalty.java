/*
 * Builds a card action from a SportsML penalty element. The constructor reads the minute, period,
 * caution value and recipient id, then maps the recipient-type and penalty-level strings to int
 * codes. getActionDesc uses those codes to choose a localized card label.
 */
package com.handmark.mpp.data.sports.soccer;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import org.xml.sax.Attributes;

public class SoccerPenalty extends SoccerAction {

	private static final String period_minute_elapsed = "period-minute-elapsed";
	private static final String minutes_elapsed = "minutes-elapsed";
	private static final String period_value = "period-value";
	private static final String caution_value = "caution-value";
	private static final String recipient_type = "recipient-type";
	private static final String penalty_level = "penalty-level";
	private static final String recipient_idref = "recipient-idref";

	/**
	 * A code of 0 means the attribute was missing or not recognised.
	 */
	protected int mrecipient_type = 0;
	protected int mpenalty_level = 0;
	protected int mcaution_value = 0;

	public static final String yellow_card = "yellow-card";
	public static final String red_card = "red-card";
	
	public static final int YELLOWCARD = 1;
	public static final int REDCARD = 2;
	
    private static final String team = "team";
    private static final String player = "player";
    private static final String auxillary = "auxillary";
    private static final String official = "official";
    
    public static final int TEAM = 1;
    public static final int PLAYER = 2;
    public static final int AUXILLARY = 3;
    public static final int OFFICIAL = 4;

    public SoccerPenalty() {}
	
	public SoccerPenalty(Attributes atts) {

		mminutes_elapsed = atts.getValue(minutes_elapsed);
		mcaution_value = Utils.ParseInteger(atts.getValue(caution_value));
		// The recipient id goes into the shared player id field, so getPlayerId and getRecipientId
		// return the same value.
		mplayer_idref = atts.getValue(recipient_idref);
		mperiod_value = atts.getValue(period_value);
		// This reads the attribute named period-minute-elapsed, which then feeds the period
		// extra-minutes calculation.
		mperiod_minutes_elapsed = atts.getValue(period_minute_elapsed);
		setRecipientType(atts.getValue(recipient_type));
		setPenaltyLevel(atts.getValue(penalty_level));
	}

	@Override
	public int getActionType() {
		return 6;
	}

	/**
	 * A yellow-card level whose caution value equals 2 gets the red-card label. A red-card level
	 * always gets that label, and a level of 0 gives the empty string.
	 */
	@Override
	public String getActionDesc() {
		String txt = "";		
		switch (mpenalty_level){
		case YELLOWCARD:
			if (mcaution_value == REDCARD) {
				txt = Configuration.getApplicationContext().getString(R.string.red_card);
			}
			else {
				txt = Configuration.getApplicationContext().getString(R.string.yellow_card);
			}
			break;
		case REDCARD:
			txt = Configuration.getApplicationContext().getString(R.string.red_card);
			break;
		}
		return txt;
	}

	public String getRecipientId() {
		return mplayer_idref;
	}

	public int getCautionValue() {
		return mcaution_value;
	}

	/**
	 * While no level is recognised, each call tries the penalty-level property again.
	 */
	public int getPenaltyLevel() {
		if (mpenalty_level == 0) {
			setPenaltyLevel(getPropertyValue(penalty_level));
		}
		return mpenalty_level;
	}

	/**
	 * Null or unknown strings leave the current level unchanged.
	 */
	private void setPenaltyLevel(String pLevel) {
		if (pLevel != null) {
			if (pLevel.equals(yellow_card)) {
				mpenalty_level = YELLOWCARD;
			} else if (pLevel.equals(red_card)) {
				mpenalty_level = REDCARD;
			}
		}
	}

	public int getRecipientType() {
		return mrecipient_type;
	}
	/**
	 * Null or unknown strings leave the type at its current value, 0 unless already set.
	 */
	private void setRecipientType(String rType) {
		if (rType != null) {
			if (rType.equals(team)) {
				mrecipient_type = TEAM;
			} else if (rType.equals(player)) {
				mrecipient_type = PLAYER;
			} else if (rType.equals(auxillary)) {
				mrecipient_type = AUXILLARY;
			} else if (rType.equals(official)) {
				mrecipient_type = OFFICIAL;
			}
		}
	}

}
