package com.handmark.express.data.sports.ncaaf;

import com.handmark.express.data.sports.GameDetailsParser;
import com.handmark.mpp.data.sports.Team;

import java.io.EOFException;

public class Parser extends GameDetailsParser
{

	public Parser() {
		super(9);
	}


	/**
	 * Reads fourteen tokens in this fixed order. The stat ids are not sequential, so moving one
	 * line shifts every later value into the wrong stat.
	 */
	protected void parsestats(Team team) throws EOFException {
		team.setStat(1, tp.NextToken());	// score
		team.setStat(32, tp.NextToken());	// 1st downs
		team.setStat(33, tp.NextToken());	// total offense
		team.setStat(17, tp.NextToken());	// rushing
		team.setStat(16, tp.NextToken());	// rushes
		team.setStat(20, tp.NextToken());	// rushing avg
		team.setStat(15, tp.NextToken());	// passing
		team.setStat(34, tp.NextToken());	// attempts
		team.setStat(35, tp.NextToken());	// percent
		team.setStat(36, tp.NextToken());	// sacks
		team.setStat(37, tp.NextToken());	// net pass yds
		team.setStat(38, tp.NextToken());	// punt returns
		team.setStat(13, tp.NextToken());	// penalties
		team.setStat(12, tp.NextToken());	// time of poss ?
	}

}
