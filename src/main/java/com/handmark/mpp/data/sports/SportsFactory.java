/*
 * Maps a numeric sport code to sport-specific subclasses of events, teams and players, used as
 * hmm-free constructors from SAX attributes. Codes 1 and 91 give the Football classes, 2 Baseball,
 * 3, 92 and 93 Basketball, 6 Hockey and 9 Soccer. For any other code createEvent and createPlayer
 * return null while createTeam falls back to a plain SportsTeam, so callers must check events and
 * players for null; the three switches must be kept in step when a sport is added.
 */
package com.handmark.mpp.data.sports;

import com.handmark.mpp.data.sports.baseball.BaseballEvent;
import com.handmark.mpp.data.sports.baseball.BaseballPlayer;
import com.handmark.mpp.data.sports.baseball.BaseballTeam;
import com.handmark.mpp.data.sports.basketball.BasketballEvent;
import com.handmark.mpp.data.sports.basketball.BasketballPlayer;
import com.handmark.mpp.data.sports.basketball.BasketballTeam;
import com.handmark.mpp.data.sports.football.FootballEvent;
import com.handmark.mpp.data.sports.football.FootballPlayer;
import com.handmark.mpp.data.sports.football.FootballTeam;
import com.handmark.mpp.data.sports.hockey.HockeyEvent;
import com.handmark.mpp.data.sports.hockey.HockeyPlayer;
import com.handmark.mpp.data.sports.hockey.HockeyTeam;
import com.handmark.mpp.data.sports.soccer.SoccerEvent;
import com.handmark.mpp.data.sports.soccer.SoccerPlayer;
import com.handmark.mpp.data.sports.soccer.SoccerTeam;

import org.xml.sax.Attributes;

public class SportsFactory {
	
	/**
	 * Returns null for any code outside the listed cases.
	 */
	public static SportsEvent createEvent(int sportcode, Attributes atts) {
		SportsEvent event;
		switch (sportcode) {
			case 2:
				event = new BaseballEvent(atts);
				break;
			case 1:
				event = new FootballEvent(atts);
				break;
			case 91:
				event = new FootballEvent(atts);
				break;
			case 6:
				event = new HockeyEvent(atts);
				break;
			case 3:
			case 92:
			case 93:
				event = new BasketballEvent(atts);
				break;
			case 9:
				event = new SoccerEvent(atts);
				break;
			default:
				event = null;
		}
		
		return event;
	}

	
	/**
	 * Never returns null; an unknown code yields a generic SportsTeam built from the same
	 * attributes.
	 */
	public static Team createTeam(int sportcode, Attributes atts) {
		Team team;
		switch (sportcode) {
			case 2:
				team = new BaseballTeam(atts);
				break;
			case 1:
				team = new FootballTeam(atts);
				break;
			case 91:
				team = new FootballTeam(atts);
				break;
			case 6:
				team = new HockeyTeam(atts);
				break;
			case 3:
			case 92:
			case 93:
				team = new BasketballTeam(atts);
				break;
			case 9:
				team = new SoccerTeam(atts);
				break;
			default:
				team = new SportsTeam(atts);
				break;
		}
		
		return team;
	}

	
	/**
	 * Returns null for any code outside the listed cases, unlike createTeam.
	 */
	public static Player createPlayer(int sportcode, Attributes atts) {
		Player player;
		switch (sportcode) {
			case 2:
				player = new BaseballPlayer(atts);
				break;
			case 1:
				player = new FootballPlayer(atts);
				break;
			case 91:
				player = new FootballPlayer(atts);
				break;
			case 6:
				player = new HockeyPlayer(atts);
				break;
			case 3:
			case 92:
			case 93:
				player = new BasketballPlayer(atts);
				break;
			case 9:
				player = new SoccerPlayer(atts);
				break;
			default:
				player = null;
				break;
		}
		return player;
	}
}
