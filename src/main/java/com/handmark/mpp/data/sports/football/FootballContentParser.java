/*
 * Routes SAX start-element events from a SportsML American football feed to the football event,
 * team and player objects the handler is currently filling. The parser supplies its own handler,
 * the element's local name decides which parse method receives the attributes, and anything
 * unmatched falls through to the base handler. State carried between calls, such as the current
 * event, team and player, the active object and the defensive flag, makes the result depend on
 * element order.
 */
package com.handmark.mpp.data.sports.football;

import com.handmark.mpp.data.ParsedContentListener;
import com.handmark.mpp.data.sports.SportsAction;
import com.handmark.mpp.data.sports.SportsContentParser;
import com.handmark.mpp.server.SportsmlHandler;

import org.xml.sax.Attributes;

public class FootballContentParser extends SportsContentParser {
	@Override
	protected int getSportsCode() {
		// The same code is passed to the handler's constructor below, so the two values must stay
		// in step.
		return 1;
	}

	@Override
	protected SportsmlHandler getSportsmlHandler(ParsedContentListener listener) {
    	return new FootballSportsmlHandler(listener);
	}
	
    class FootballSportsmlHandler extends SportsmlHandler {
		public FootballSportsmlHandler(ParsedContentListener listener) {
			super(1, listener);
		}
    	
        /**
         * Compares the local name, not qName. Each cast assumes the current object is the football
         * subtype, and any other type throws ClassCastException.
         */
        public void startElement(String uri, String name, String qName, Attributes atts) {
        	if (name.equals("event-metadata-american-football")) {
        		if (mCurEvent != null) {
        			((FootballEvent)mCurEvent).parseFootballMetadata(atts);
        		}
        	} else if (name.equals("team-metadata-american-football")) {
        		if (mCurTeam != null) {
        			mCurTeam.parseMetadata(atts);
        		}
        	} else if (name.equals("team-stats-american-football")) {
        		if (mCurTeam != null) {
        			((FootballTeam)mCurTeam).parseTeamStats(atts);
        		}
        	} else if (name.equals("stats-american-football-offensive")) {
        		if (mCurTeam != null) {
        			((FootballTeam)mCurTeam).parseFootballStats(atts);
        		}
        	} else if (name.equals("stats-american-football-down-progress")) {
        		if (mCurTeam != null) {
        			((FootballTeam)mCurTeam).parseFootballStats(atts);
        		}
        	} else if (name.equals("stats-american-football-scoring")) {
        		if (mCurTeam != null) {
        			((FootballTeam)mCurTeam).parseFootballStats(atts);
        		}
        	} else if (name.equals("stats-american-football-passing")) {
        		// Passing, rushing and defensive stats go to the current player when one is set,
        		// and otherwise fall back to the current team.
        		if (mCurPlayer != null) {
        			((FootballPlayer)mCurPlayer).parsePassingStats(atts);
        		} else if (mCurTeam != null) {
        			((FootballTeam)mCurTeam).parseFootballStats(atts);
        		}
        	} else if (name.equals("stats-american-football-rushing")) {
        		if (mCurPlayer != null) {
        			((FootballPlayer)mCurPlayer).parseRushingStats(atts);
        		} else if (mCurTeam != null) {
        			((FootballTeam)mCurTeam).parseFootballStats(atts);
        		}
        	} else if (name.equals("stats-american-football-defensive")) {
        		if (mCurPlayer != null) {
        			((FootballPlayer)mCurPlayer).parseDefensiveStats(atts);
        			// Marks that the next sacks-against element belongs to this player's defensive
        			// stats.
        			inDefense = true;
        		} else if (mCurTeam != null) {
        			((FootballTeam)mCurTeam).parseFootballStats(atts);
        		}
        	} else if (name.equals("stats-american-football-field-goals")) {
        		if (mCurPlayer != null) {
        			((FootballPlayer)mCurPlayer).parseFieldgoalStats(atts);
        		}
        	} else if (name.equals("stats-american-football-special-teams")) {
        		if (mCurPlayer != null) {
        			((FootballPlayer)mCurPlayer).parseSpecialTeamsStats(atts);
        		}
        	} else if (name.equals("stats-american-football-fumbles")) {
        		if (mCurPlayer != null) {
        			((FootballPlayer)mCurPlayer).parseFumblesStats(atts);
        		}
        	} else if (name.equals("stats-american-football-sacks-against")) {
        		// Sacks are recorded only right after a player-level defensive element, and the
        		// flag is cleared on every sacks-against element, so a second one, or one after
        		// team-level defensive stats, is ignored.
        		if (mCurPlayer != null && inDefense) {
        			((FootballPlayer)mCurPlayer).parseSacksStats(atts);
        		}
    			inDefense = false;
        	} else if (name.equals("depth-chart-position")) {
        		if (mCurPlayer != null) {
        			((FootballPlayer)mCurPlayer).parseDepthChartPosition(atts);
        		}
        	} else if (name.equals("action-american-football-drive")) {
        		if (mCurEvent != null) {
        			SportsAction action = new FootballDrive(atts);
        			mCurEvent.addEventAction(action);
        			// Remembers the drive so that a following score element can attach to it.
        			mActiveObject = action;
        		}
        	} else if (name.equals("action-american-football-score")) {
        		// When the active object is not a drive, the score element is dropped.
        		if (mCurEvent != null && mActiveObject instanceof FootballDrive) {
        			FootballScore footballScore = new FootballScore(atts);
        			((FootballDrive)mActiveObject).setFootballScore(footballScore);
        		}
        	} else {
        		super.startElement(uri, name, qName, atts);
        	}
        }
    }
}
