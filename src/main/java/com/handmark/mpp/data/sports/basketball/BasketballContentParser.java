/*
 * Parses basketball SportsML the same way the baseball parser does. Its handler routes basketball
 * element names to the current event, team or player and passes every other element to the shared
 * handler. There are no stat scopes: every team-level stat group, including rebounding and
 * defensive rows, goes through the one parseBasketballStats method. Play-by-play action elements
 * are not handled here.
 */
package com.handmark.mpp.data.sports.basketball;

import com.handmark.mpp.data.ParsedContentListener;
import com.handmark.mpp.data.sports.SportsContentParser;
import com.handmark.mpp.server.SportsmlHandler;

import org.xml.sax.Attributes;

public class BasketballContentParser extends SportsContentParser
{
		protected int getSportsCode()
		{
			return 3;
		}
		
		/**
		 * Each call returns a new handler bound to the given listener.
		 */
		protected SportsmlHandler getSportsmlHandler(ParsedContentListener listener)
		{
			return new BasketballSportsmlHandler(listener);
		}
		
		class BasketballSportsmlHandler extends SportsmlHandler
		{
			public BasketballSportsmlHandler(ParsedContentListener listener)
			{
				super(3, listener);
			}

			/**
			 * A current player takes precedence over a current team. Each cast assumes the base
			 * handler built basketball objects, and only the defensive team branch checks with
			 * instanceof.
			 */
			public void startElement(String uri, String name, String qName,
					Attributes atts)
			{
				if (name.equals("event-metadata-basketball"))
				{
					if (mCurEvent != null)
						((BasketballEvent)mCurEvent).parseBasketballMetadata(atts);
				}
				else if (name.equals("team-metadata-basketball"))
				{
					if (mCurTeam != null)
						mCurTeam.parseMetadata(atts);
				}
				else if (name.equals("team-stats-basketball"))
				{
					if (mCurTeam != null)
						((BasketballTeam)mCurTeam).parseTeamStats(atts);
				}
				else if (name.equals("stats-basketball-offensive"))
				{
					if (mCurPlayer != null)
						((BasketballPlayer)mCurPlayer).parseOffensiveStats(atts);
					else if (mCurTeam != null)
						((BasketballTeam)mCurTeam).parseBasketballStats(atts);
				}
				else if (name.equals("stats-basketball-defensive"))
				{
					if (mCurPlayer != null)
						((BasketballPlayer)mCurPlayer).parseDefensiveStats(atts);
					else if (mCurTeam instanceof BasketballTeam)
					{
						((BasketballTeam)mCurTeam).parseBasketballStats(atts);
					}
				}
				else if (name.equals("stats-basketball-rebounding"))
				{
					// Player rebounding goes to the general parseBasketballStats, the same method
					// teams use for all their stat rows.
					if (mCurPlayer != null)
						((BasketballPlayer)mCurPlayer).parseBasketballStats(atts);
					else if (mCurTeam != null)
						((BasketballTeam)mCurTeam).parseBasketballStats(atts);
				}
				else if (name.equals("player-stats-basketball"))
				{
					if (mCurPlayer != null)
						((BasketballPlayer)mCurPlayer).parseGameStats(atts);
				}
				else if (name.equals("penalty-stats"))
				{
					// Penalty stats go to the player when one is current, otherwise to the team,
					// each through its own parsePenaltyStats.
					if (mCurPlayer != null)
						((BasketballPlayer)mCurPlayer).parsePenaltyStats(atts);
					else if (mCurTeam != null)
						((BasketballTeam)mCurTeam).parsePenaltyStats(atts);
				}
				else
					super.startElement(uri, name, qName, atts);
			}
		}

}
