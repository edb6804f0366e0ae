package com.handmark.mpp.data.sports.football;

import com.handmark.mpp.data.sports.SportsRating;

import org.xml.sax.Attributes;

/**
 * Classifies a sports rating as a passing, rushing or receiving leader by checking that its type
 * is "leader" and that its value names the category.
 */
public class FootballRating extends SportsRating {
	private static final String leader = "leader";
	private static final String rushing = "rushing";
	private static final String passing = "passing";
	private static final String receiving = "receiving";

	public FootballRating(Attributes atts) {
		super(atts);
	}
	
	public boolean isPassingLeader() {
		// Both strings must match exactly, because equals is case-sensitive.
		return (getType().equals(leader) && getValue().equals(passing)); 
	}
	
	public boolean isRushingLeader() {
		return (getType().equals(leader) && getValue().equals(rushing)); 
	}
	
	public boolean isReceivingLeader() {
		return (getType().equals(leader) && getValue().equals(receiving)); 
	}
}
