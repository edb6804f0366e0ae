/*
 * Parses baseball SportsML by plugging a handler into the shared sports parser. The handler
 * catches baseball element names and hands their attributes to the current event, team or player.
 * Every other element goes to the generic handler. When both a player and a team are current, stat
 * elements go to the player. The three scope strings name the team stat group a value is stored
 * under.
 */
package com.handmark.mpp.data.sports.baseball;

import com.handmark.mpp.data.ParsedContentListener;
import com.handmark.mpp.data.sports.SportsAction;
import com.handmark.mpp.data.sports.SportsContentParser;
import com.handmark.mpp.server.SportsmlHandler;

import org.xml.sax.Attributes;

public class BaseballContentParser extends SportsContentParser
{

	public static final String SCOPE_HITTING = "Hitting";
	public static final String SCOPE_PITCHING = "Pitching";
	public static final String SCOPE_FIELDING = "Fielding";
	
	/**
	 * This returns 2, and the handler passes the same value to its superclass constructor.
	 */
	protected int getSportsCode()
	{
		return 2;
	}
	
	protected SportsmlHandler getSportsmlHandler(ParsedContentListener listener)
	{
		return new BaseballSportsmlHandler(listener);
	}
	
	class BaseballSportsmlHandler extends SportsmlHandler
	{

		public BaseballSportsmlHandler(ParsedContentListener listener)
		{
			super(2, listener);
		}

		/**
		 * Each branch casts the current event, team or player to its baseball type, so it relies
		 * on the base handler having built baseball instances. Only the defensive-stats team
		 * branch checks with instanceof first.
		 */
		public void startElement(String uri, String name, String qName,
				Attributes atts)
		{
			if (name.equals("event-metadata-baseball"))
			{
				if (mCurEvent != null)
					((BaseballEvent)mCurEvent).parseBaseballMetadata(atts);
			}
			else if (name.equals("team-metadata-baseball"))
			{
				if (mCurTeam != null)
					mCurTeam.parseMetadata(atts);
			}
			else if (name.equals("team-stats-baseball"))
			{
				if (mCurTeam != null)
					((BaseballTeam)mCurTeam).parseTeamStats(atts);
			}
			else if (name.equals("stats-baseball-offensive"))
			{
				if (mCurPlayer != null)
					((BaseballPlayer)mCurPlayer).parseOffensiveStats(atts);
				else if (mCurTeam != null)
					((BaseballTeam)mCurTeam).parseBaseballStats(SCOPE_HITTING, atts);
			}
			else if (name.equals("stats-baseball-pitching"))
			{
				if (mCurPlayer != null)
					((BaseballPlayer)mCurPlayer).parsePitchingStats(atts);
				else if (mCurTeam != null)
					((BaseballTeam)mCurTeam).parseBaseballStats(SCOPE_PITCHING, atts);
			}
			else if (name.equals("stats-baseball-defensive"))
			{
				if (mCurPlayer != null)
					((BaseballPlayer)mCurPlayer).parseDefensiveStats(atts);
				else if (mCurTeam instanceof BaseballTeam)
				{
					// Team defensive rows are split by label. The total row fills the fielding
					// scope, and a Catcher row only supplies errors-passed-ball to one fielding
					// stat. Any other position row is dropped.
					String label = atts.getValue("scoping-label");
					if (label != null && label.equals("Total Team Defense Stats"))
					{
						((BaseballTeam)mCurTeam).parseBaseballStats(SCOPE_FIELDING, atts);
					}
					else 
					{
						String position = atts.getValue("position");
						if (position != null && position.equals("Catcher"))
						{
							((BaseballTeam)mCurTeam).setStat(SCOPE_FIELDING, 80, atts.getValue("errors-passed-ball"), null);
						}
					}
				}
			}
			else if (name.equals("player-stats-baseball"))
			{
				// Two stats are preset to "-" before parseGameStats, so anything that call sets
				// for the same keys replaces the dash.
				if (mCurPlayer != null)
				{
					((BaseballPlayer)mCurPlayer).setStat(89, "-");
					((BaseballPlayer)mCurPlayer).setStat(86, "-");
					((BaseballPlayer)mCurPlayer).parseGameStats(atts);
				}
			}
			else if (name.equals("action-baseball-score")) {
				// The new score is attached to the event and also becomes the active object. With
				// no current event the element is ignored.
				if (mCurEvent != null) {
					SportsAction act = new BaseballScore(atts);
					mCurEvent.addEventAction(act);
					mActiveObject = act;
				}
			}
			else
				super.startElement(uri, name, qName, atts);
		}
	}

}
