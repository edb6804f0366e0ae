/*
 * Plugs a soccer-specific SAX handler into the generic sports parser. The handler sends metadata
 * to the current event and offensive stats to the current team. Each action element becomes an
 * action object added to the current event and is also remembered as the active object, so a
 * following assisting-player element can attach to a score. Every other element goes to the base
 * handler.
 */
package com.handmark.mpp.data.sports.soccer;

import com.handmark.mpp.data.ParsedContentListener;
import com.handmark.mpp.data.sports.SportsAction;
import com.handmark.mpp.data.sports.SportsContentParser;
import com.handmark.mpp.server.SportsmlHandler;

import org.xml.sax.Attributes;

public class SoccerContentParser extends SportsContentParser {
	protected int getSportsCode() {
		return 9;
	}	
	
	protected SportsmlHandler getSportsmlHandler(ParsedContentListener listener) {
		return new SoccerSportsmlHandler(listener);
	}	

	class SoccerSportsmlHandler extends SportsmlHandler {

		public SoccerSportsmlHandler(ParsedContentListener listener) {
			super(9, listener);
		}

		/**
		 * Soccer elements that arrive with no current event or team are dropped, and they never
		 * reach the base handler. The casts assume the current event is a SoccerEvent and the
		 * current team a SoccerTeam.
		 */
		public void startElement(String uri, String name, String qName, Attributes atts) {
			if (name.equals("event-metadata-soccer")) {
				if (mCurEvent != null) {
					((SoccerEvent)mCurEvent).parseSoccerMetadata(atts);
				}
			} else if (name.equals("time-adjustment")) {
				if (mCurEvent != null) {
					((SoccerEvent)mCurEvent).parseSoccerMetadata(atts);
				}			
			} else if(name.equals("stats-soccer-offensive")) {
				if (mCurTeam != null) {
					((SoccerTeam)mCurTeam).parseSoccerStats(atts);
				}
			} else if (name.equals("action-soccer-substitution")) {
				// The event splits a substitution into separate in and out actions. The active
				// object is still the original substitution, which is not itself stored in the
				// event.
				if (mCurEvent != null) {
					SportsAction act = new SoccerSubstitution(atts);
					mCurEvent.addEventAction(act);
					mActiveObject = act;
				}
			} else if (name.equals("action-soccer-score")) {
				if (mCurEvent != null) {
					SportsAction act = new SoccerScore(atts);
					mCurEvent.addEventAction(act);
					mActiveObject = act;
				}
			} else if (name.equals("action-soccer-score-attempt")) {
				if (mCurEvent != null) {
					SportsAction act = new SoccerScoreAttempt(atts);
					mCurEvent.addEventAction(act);
					mActiveObject = act;
				}			
			}  else if (name.equals("action-soccer-penalty")) {
				if (mCurEvent != null) {
					SportsAction act = new SoccerPenalty(atts);
					mCurEvent.addEventAction(act);
					mActiveObject = act;
				}			
			}  else if (name.equals("action-soccer-assisting-player")) {
		         // An assisting player is attached only when the most recent active object is a
		         // score. After any other action it is ignored.
		         if (mActiveObject instanceof SoccerScore)
		             ((SoccerScore)mActiveObject).setAssistingPlayerId(atts);
			} 
			else {
				super.startElement(uri, name, qName, atts);
			}
		}
	}
}
