/*
 * Interprets one rating element for a player. Each check is true only when the inherited type is
 * "leader" and the inherited value names that category, and BasketballPlayer scans its ratings
 * with these checks.
 */
package com.handmark.mpp.data.sports.basketball;

import com.handmark.mpp.data.sports.SportsRating;

import org.xml.sax.Attributes;

public class BasketballRating extends SportsRating {
	
	private static final String leader = "leader";
	private static final String points = "points";
	private static final String rebounds = "rebounds";
	private static final String assists = "assists";
	private static final String steals = "steals";
	/**
	 * Blocks leaders are matched by the value "blockedshots", not "blocks".
	 */
	private static final String blocks = "blockedshots";
	
	public BasketballRating(Attributes atts) {
		super(atts);
	}

	public boolean isPointsLeader() {
		return getType().equals(leader) && getValue().equals(points);
	}
	
	public boolean isReboundsLeader() {
		return getType().equals(leader) && getValue().equals(rebounds);
	}
	
	public boolean isAssistsLeader() {
		return getType().equals(leader) && getValue().equals(assists);
	}
	
	public boolean isStealsLeader() {
		return getType().equals(leader) && getValue().equals(steals);
	}
	
	public boolean isBlocksLeader() {
		return getType().equals(leader) && getValue().equals(blocks);
	}
}
