/*
 * Ties GameDetailsParser to sport code 13 and overrides only the team stats hook, with an empty
 * body.
 */
package com.handmark.express.data.sports.nhl;

import com.handmark.express.data.sports.GameDetailsParser;
import com.handmark.mpp.data.sports.Team;

import java.io.EOFException;

public class Parser extends GameDetailsParser
{

	public Parser() {
		super(13);
	}


	protected void parsestats(Team team) throws EOFException
	{
	}
}
