/*
 * Adds ice-hockey handling to the generic SportsML parsing: the parser's sports code and the
 * handler's super constructor both use 6. The inner handler intercepts hockey element names in SAX
 * startElement. Metadata and stats elements go to the current event, team or player held by the
 * base handler; for the shared stats elements the player wins over the team. Score and penalty
 * elements create an action, attach it to the current event and make it the active object. Any
 * other element falls through to the base handler.
 */
package com.handmark.mpp.data.sports.hockey;

import com.handmark.mpp.data.ParsedContentListener;
import com.handmark.mpp.data.sports.SportsAction;
import com.handmark.mpp.data.sports.SportsContentParser;
import com.handmark.mpp.server.SportsmlHandler;

import org.xml.sax.Attributes;

public class HockeyContentParser extends SportsContentParser {

	@Override
	protected int getSportsCode() {
		return 6;
	}

	@Override
	protected SportsmlHandler getSportsmlHandler(
			ParsedContentListener callback) {
		return new HockeySportsmlHandler(callback);
	}
	
	class HockeySportsmlHandler extends SportsmlHandler
	{
		public HockeySportsmlHandler(ParsedContentListener callback) {
			super(6, callback);
		}

		@Override
		public void startElement(
				String uri,
				String name,
				String qName,
				Attributes atts) {
			// Each branch first checks its target object for null, so an element that arrives with
			// no open event, team or player is silently skipped. The casts require that the base
			// handler created the hockey subclasses.
			if (name.equals("event-metadata-ice-hockey"))
			{
				if (mCurEvent != null)
					((HockeyEvent)mCurEvent).parseHockeyMetadata(atts);
			}
			else if (name.equals("team-metadata-ice-hockey"))
			{
				if (mCurTeam != null)
					mCurTeam.parseMetadata(atts);
			}
			else if (name.equals("team-stats-ice-hockey"))
			{
				if (mCurTeam != null)
					((HockeyTeam)mCurTeam).parseTeamStats(atts);
			}
			else if (name.equals("stats-ice-hockey-offensive"))
			{
				// With a player open, offensive stats go to the player's scoring parser, otherwise
				// to the team. The defensive, faceoff and time-on-ice branches below follow the
				// same rule.
				if (mCurPlayer != null)
					((HockeyPlayer)mCurPlayer).parseScoringStats(atts);
				else if (mCurTeam != null)
					((HockeyTeam)mCurTeam).parseHockeyStats(atts);
			}
			else if (name.equals("stats-ice-hockey-defensive"))
			{
				if (mCurPlayer != null)
					((HockeyPlayer)mCurPlayer).parseScoringStats(atts);
				else if (mCurTeam != null)
					((HockeyTeam)mCurTeam).parseHockeyStats(atts);
			}
			else if (name.equals("stats-ice-hockey-faceoffs"))
			{
				if (mCurPlayer != null)
					((HockeyPlayer)mCurPlayer).parseScoringStats(atts);
				else if (mCurTeam != null)
					((HockeyTeam)mCurTeam).parseHockeyStats(atts);
			}
			else if (name.equals("stats-ice-hockey-time-on-ice"))
			{
				if (mCurPlayer != null)
					((HockeyPlayer)mCurPlayer).parseScoringStats(atts);
				else if (mCurTeam != null)
					((HockeyTeam)mCurTeam).parseHockeyStats(atts);
			}
			else if (name.equals("player-stats-ice-hockey"))
			{
				if (mCurPlayer != null)
					((HockeyPlayer)mCurPlayer).parseScoringStats(atts);
			}
			else if (name.equals("penalty-stats"))
			{
				if (mCurPlayer != null)
					((HockeyPlayer)mCurPlayer).parsePenaltyStats(atts);
				else if (mCurTeam != null)
					((HockeyTeam)mCurTeam).parsePenaltyStats(atts);
			}
			else if (name.equals("action-ice-hockey-score"))
			{
				if (mCurEvent != null)
				{
					SportsAction action = new HockeyScore(atts);
					mCurEvent.addEventAction(action);
					mActiveObject = action;
				}
			}
			else if (name.equals("action-ice-hockey-penalty"))
			{
				if (mCurEvent != null)
				{
					SportsAction action = new HockeyPenalty(atts);
					mCurEvent.addEventAction(action);
					mActiveObject = action;
				}
			}
			else if (name.equals("action-ice-hockey-play-participant"))
			{
				// play participants are ignored
			}
			else
				super.startElement(uri, name, qName, atts);
		}
	}

}
