/*
 * A hockey rating that counts as a goals, assists or saves leader when its type is "leader" and
 * its value names that stat. HockeyPlayer scans its ratings with these checks.
 */
package com.handmark.mpp.data.sports.hockey;

import com.handmark.mpp.data.sports.SportsRating;

import org.xml.sax.Attributes;

public class HockeyRating extends SportsRating {
	private static final String leader = "leader";
	private static final String goals = "goals";
	private static final String assists = "assists";
	private static final String saves = "saves";

	public HockeyRating(Attributes atts) {
		super(atts);
	}

	public boolean isGoalsLeader()
	{
		return getType().equals(leader) && getValue().equals(goals);
	}

	public boolean isAssistsLeader()
	{
		return getType().equals(leader) && getValue().equals(assists);
	}

	public boolean isSavesLeader()
	{
		return getType().equals(leader) && getValue().equals(saves);
	}
}
