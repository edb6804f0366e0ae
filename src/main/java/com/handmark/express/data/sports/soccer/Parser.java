/*
 * Reads soccer game details token by token. onParseDetail finds the optional scores and boxstats
 * sections, adds sub-scores to aTeam and hTeam, and hands each side to parsestats(Team). That
 * method reads team stats, then substitutions as paired in and out actions on the inherited event,
 * then field players through parsestats(Player), then goalkeepers inline. Every repeated block
 * starts with a token whose count follows its last hyphen, and the token order is fixed, so
 * reading one token too many or too few shifts every later field.
 */
package com.handmark.express.data.sports.soccer;

import com.handmark.express.data.sports.GameDetailsParser;
import com.handmark.express.data.sports.SportsConstants;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsFactory;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.data.sports.soccer.SoccerPenalty;
import com.handmark.mpp.data.sports.soccer.SoccerScore;
import com.handmark.mpp.data.sports.soccer.SoccerSubstitutionIn;
import com.handmark.mpp.data.sports.soccer.SoccerSubstitutionOut;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;

public class Parser extends GameDetailsParser
{

	/**
	 * Unlike the other sport parsers, the caller supplies the code; it also picks the player type
	 * built through SportsConstants.mppSportFromCode.
	 */
	public Parser(int sportcode) {
		super(sportcode);
	}

	
	/**
	 * The scores section is optional: if the first token is not "scores", it is tested directly as
	 * "boxstats". Within each section the away marker must come before the home marker, and if the
	 * away block is missing, its token is tested as the home marker instead.
	 */
	protected void onParseDetail() throws EOFException {
		String token = tp.NextToken();
		if (token.equals("scores")) {
			token = tp.NextToken();
			if (token.equals("ASCORES")) {
				token = tp.NextToken();
				// The count is the text after the last hyphen, so a token like "x-3" adds three
				// sub-scores; with no hyphen, lastIndexOf gives -1 and the whole token is parsed.
				int count = Utils.ParseInteger(token.substring(token.lastIndexOf("-")+1));
				for (int i=0; i<count; i++) {
					aTeam.addSubScore(tp.NextToken());
				}
				token = tp.NextToken();
			}
			if (token.equals("HSCORES")) {
				token = tp.NextToken();
				int count = Utils.ParseInteger(token.substring(token.lastIndexOf("-")+1));
				for (int i=0; i<count; i++) {
					hTeam.addSubScore(tp.NextToken());
				}
				token = tp.NextToken();
			}
		}
		if (token.equals("boxstats")) {
			token = tp.NextToken();
			if (token.equals("ASTATS")) {
				parsestats(aTeam);
				token = tp.NextToken();
			}
			// Nothing more is read after the home stats block.
			if (token.equals("HSTATS")) {
				parsestats(hTeam);
			}
		}
	}
	
	/**
	 * The token order is fixed: nine team stats in slots 1 to 9, then three counted blocks for
	 * substitutions, field players and goalkeepers.
	 */
	protected void parsestats(Team team) throws EOFException {

		team.setStat(1, tp.NextToken());	// shots
		team.setStat(2, tp.NextToken());	// fouls
		team.setStat(3, tp.NextToken());	// corners
		team.setStat(4, tp.NextToken());	// offsides
		team.setStat(5, tp.NextToken());	// past the first defender
		team.setStat(6, tp.NextToken());	// past the first defender
		team.setStat(7, tp.NextToken());	// goal kicks
		team.setStat(8, tp.NextToken());	// throw-ins
		team.setStat(9, tp.NextToken());	// possession

		// substitutions
		String token = tp.NextToken();
		int n = Utils.ParseInteger(token.substring(token.lastIndexOf("-")+1));
		
		// Each substitution takes six tokens: a discarded message token, the minute, two name
		// tokens for the incoming player and two for the outgoing one. Both events share the
		// minute and the team ID.
		for (int j=0; j<n; j++) {
			token = tp.NextToken();	// Removed or Joined message token
			String mminutes_elapsed = tp.NextToken();
			String name = tp.NextToken() + " " + tp.NextToken();
			SoccerSubstitutionIn inEvent = new SoccerSubstitutionIn(mminutes_elapsed,name,team.getID());
			event.addEventAction(inEvent);
			name = tp.NextToken() + " " + tp.NextToken();
			SoccerSubstitutionOut outEvent = new SoccerSubstitutionOut(mminutes_elapsed,name,team.getID());
			event.addEventAction(outEvent);
		}

		// field players
		token = tp.NextToken();
		n = Utils.ParseInteger(token.substring(token.lastIndexOf("-")+1));
		for (int j=0; j<n; j++) {
			// Each field player is built for the sport mapped from sportcode, filled by
			// parsestats(Player), then added to the team.
			Player player = SportsFactory.createPlayer(SportsConstants.mppSportFromCode(sportcode), null);
			parsestats(player);
			team.addPlayer(player);
		}

		// goal keepers
		token = tp.NextToken();
		n = Utils.ParseInteger(token.substring(token.lastIndexOf("-")+1));
		for (int j=0; j<n; j++) {
			Player player = SportsFactory.createPlayer(SportsConstants.mppSportFromCode(sportcode), null);
			// Added before its fields are set. The layout matches parsestats(Player) without the
			// scoring block and with a different stat list.
			team.addPlayer(player);
			tp.NextToken();						// skip Player or Goal Keeper designation
			player.setProperty("first", tp.NextToken());
			player.setProperty("last", tp.NextToken());
			player.setProperty("position_regular", "goalie");

			token = tp.NextToken();				// get yellow cards
			// Each card takes two tokens, one skipped and then the minute, so a count of 2
			// consumes four tokens.
			int count = Utils.ParseInteger(token.substring(token.lastIndexOf("-")+1));
			int i;
			for (i=0; i<count; i++) {
				SoccerPenalty action = new SoccerPenalty();
				tp.NextToken();
				action.setProperty("penalty-level", "yellow-card");
				action.setProperty("minutes_elapsed", tp.NextToken());
				player.addEventAction(action);
			}

			token = tp.NextToken();				// get red cards
			count = Utils.ParseInteger(token.substring(token.lastIndexOf("-")+1));
			for (i=0; i<count; i++) {
				SoccerPenalty action = new SoccerPenalty();
				tp.NextToken();
				action.setProperty("penalty-level", "red-card");
				action.setProperty("minutes_elapsed", tp.NextToken());
				player.addEventAction(action);
			}

			// Eight trailing stats; slots 5 and 6 are the same ones a field player uses for fouls.
			player.setStat(9, tp.NextToken());	// goalkeeper saves
			player.setStat(10, tp.NextToken());	// save percentage
			player.setStat(11, tp.NextToken());	// clean sheets
			player.setStat(12, tp.NextToken());	// goals
			player.setStat(13, tp.NextToken());	// assists
			player.setStat(14, tp.NextToken());	// started at position
			player.setStat(5, tp.NextToken());	// fouls
			player.setStat(6, tp.NextToken());	// fouls suffered
		}

	}


	/**
	 * Reads a designation and first and last names, then counted scoring, yellow-card and red-card
	 * blocks of two tokens per event, then eight stats in slots 1 to 8.
	 */
	protected void parsestats(Player player) throws EOFException {
		tp.NextToken();			// skip Player or Goal Keeper designation
		player.setProperty("first", tp.NextToken());
		player.setProperty("last", tp.NextToken());

		// scoring
		String token = tp.NextToken();
		int count = Utils.ParseInteger(token.substring(token.lastIndexOf("-")+1));
		int i;
		for (i=0; i<count; i++) {
			SoccerScore action = new SoccerScore();
			tp.NextToken();
			action.setProperty("minutes_elapsed", tp.NextToken());
			player.addEventAction(action);
		}

		// yellow cards
		token = tp.NextToken();
		count = Utils.ParseInteger(token.substring(token.lastIndexOf("-")+1));
		for (i=0; i<count; i++) {
			SoccerPenalty action = new SoccerPenalty();
			tp.NextToken();
			action.setProperty("penalty-level", "yellow-card");
			action.setProperty("minutes_elapsed", tp.NextToken());
			player.addEventAction(action);
		}

		// red cards
		token = tp.NextToken();
		count = Utils.ParseInteger(token.substring(token.lastIndexOf("-")+1));
		for (i=0; i<count; i++) {
			SoccerPenalty action = new SoccerPenalty();
			tp.NextToken();
			action.setProperty("penalty-level", "red-card");
			action.setProperty("minutes_elapsed", tp.NextToken());
			player.addEventAction(action);
		}

		player.setStat(1,tp.NextToken());	// goals
		player.setStat(2,tp.NextToken());	// assists
		player.setStat(3,tp.NextToken());	// minutes on field
		player.setStat(4,tp.NextToken());	// shots
		player.setStat(5,tp.NextToken());	// fouls
		player.setStat(6,tp.NextToken());	// fouls suffered
		player.setStat(7,tp.NextToken());	// corners
		player.setStat(8,tp.NextToken());	// offsides
	}

}
