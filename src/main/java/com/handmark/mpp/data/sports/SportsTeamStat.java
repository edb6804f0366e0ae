/*
 * A team stat that also carries the opponent's value, which stays null until one is given.
 */
package com.handmark.mpp.data.sports;

public class SportsTeamStat extends SportsStat
{
	public String opponentvalue = null;
}
