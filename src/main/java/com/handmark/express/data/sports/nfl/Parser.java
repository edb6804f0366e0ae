/*
 * Ties GameDetailsParser to sport code 12 and overrides the team and player stats hooks with empty
 * bodies, so neither reads tokens.
 */
package com.handmark.express.data.sports.nfl;

import com.handmark.express.data.sports.GameDetailsParser;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.Team;

import java.io.EOFException;

public class Parser extends GameDetailsParser
{
	public Parser() {
		super(12);
	}

	protected void parsestats(Team team) throws EOFException
	{
	}

	protected void parsestats(Player player) throws EOFException
	{
	}

}
