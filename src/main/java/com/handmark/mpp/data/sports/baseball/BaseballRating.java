/*
 * Classifies a parsed rating as a baseball category leader. Each predicate requires the rating
 * type to be "leader" and then compares the rating value with one SportsML stat name. All fourteen
 * stat names are different, so at most one predicate is true for a given rating.
 */
package com.handmark.mpp.data.sports.baseball;

import com.handmark.mpp.data.sports.SportsRating;

import org.xml.sax.Attributes;

public class BaseballRating extends SportsRating
{
	
	//hitters
	private static final String runsScored = "runs-scored";
	private static final String runsBattedIn = "rbi";
	private static final String hits = "hits";
	private static final String doubles = "doubles";
	private static final String triples = "triples";
	private static final String homeRuns = "home-runs";
	private static final String walks = "bases-on-balls";
	private static final String strikeOuts = "strikeouts";
	private static final String atBats = "at-bats";
	
	//pitchers
	private static final String inningsPitched = "innings-pitched";
	/**
	 * Unlike the other constants, this is the rating type, not a stat name, and every predicate
	 * checks it first.
	 */
	private static final String leader = "leader";
	private static final String hitsAllowed = "hits-allowed";
	private static final String runsAllowed = "runs-allowed";
	private static final String earnedRunsAllowed = "earned-runs";
	private static final String totalWalksAllowed = "bases-on-balls-allowed";
	
	public BaseballRating(Attributes atts)
	{
		super(atts);
	}
	
	/**
	 * Type "leader" with value "at-bats" returns true here. Type "leader" with value "hits"
	 * returns false here but true from isHitsLeader. getType() must not be null, because equals is
	 * called on it.
	 */
	public boolean isAtBatsLeader()
	{
		return getType().equals(leader) && getValue().equals(atBats);
	}
	
	public boolean isRunsScoredLeader()
	{
		return getType().equals(leader) && getValue().equals(runsScored);
	}
	
	public boolean isHitsLeader()
	{
		return getType().equals(leader) && getValue().equals(hits);
	}
	
	public boolean isRunsBattedInLeader()
	{
		return getType().equals(leader) && getValue().equals(runsBattedIn);
	}
	
	public boolean isDoublesLeader()
	{
		return getType().equals(leader) && getValue().equals(doubles);
	}
	
	public boolean isTriplesLeader()
	{
		return getType().equals(leader) && getValue().equals(triples);
	}
	
	public boolean isHomeRunsLeader()
	{
		return getType().equals(leader) && getValue().equals(homeRuns);
	}
	
	/**
	 * Hitter walks match "bases-on-balls". The pitcher counterpart "bases-on-balls-allowed" is
	 * matched only by isTotalWalksAllowedLeader.
	 */
	public boolean isWalksLeader()
	{
		return getType().equals(leader) && getValue().equals(walks);
	}
	
	public boolean isInningsPitchedLeader()
	{
		return getType().equals(leader) && getValue().equals(inningsPitched);
	}
	
	public boolean isHitsAllowedLeader()
	{
		return getType().equals(leader) && getValue().equals(hitsAllowed);
	}
	
	public boolean isRunsAllowedLeader()
	{
		return getType().equals(leader) && getValue().equals(runsAllowed);
	}
	
	public boolean isEarnedRunsAllowedLeader()
	{
		return getType().equals(leader) && getValue().equals(earnedRunsAllowed);
	}
	
	public boolean isTotalWalksAllowedLeader()
	{
		return getType().equals(leader) && getValue().equals(totalWalksAllowed);
	}
	
	/**
	 * There is only one strikeouts name, so this predicate cannot tell hitter strikeouts from
	 * pitcher strikeouts.
	 */
	public boolean isStrikeOutsLeader()
	{
		return getType().equals(leader) && getValue().equals(strikeOuts);
	}
}
