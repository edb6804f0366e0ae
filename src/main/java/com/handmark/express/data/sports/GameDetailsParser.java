/*
 * Parses a "~"-delimited game-detail payload into a SportsEvent with home and away Team
 * participants and passes it to a ParsedContentListener. parse reads the header tokens in a fixed
 * order: period and time (non-soccer only), away id, home id, start time, status, combined score
 * and a highlight. onParseDetail then reads optional per-period scores and box-stat sections. The
 * parsestats hooks are empty here; subclasses fill them in to read sport-specific stats from the
 * shared tokenizer tp. Parser state lives in instance fields guarded by a per-instance lock, and
 * each call replaces the previous event and teams.
 */
package com.handmark.express.data.sports;

import com.handmark.express.common.TokenParser;
import com.handmark.mpp.data.ContentParser;
import com.handmark.mpp.data.ParsedContentListener;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.SportsFactory;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;

public class GameDetailsParser implements ContentParser
{
	protected static final String NO_TEXT = "no-text";
	protected static final String scores = "scores";
	protected static final String HSCORES = "HSCORES";
	protected static final String ASCORES = "ASCORES";
	protected static final String boxstats = "boxstats";
	protected static final String HSTATS = "HSTATS";
	protected static final String ASTATS = "ASTATS";
	private static final String Delimiter = "~";
	private static final String TAG = "express:GameDetailsParser";
	
	/**
	 * Per-instance lock guarding tp, event and the teams; separate parser instances can still
	 * parse at the same time.
	 */
	private Object csLock = new Object();
	protected TokenParser tp = null;
	protected SportsEvent event = null;
	protected Team hTeam = null;
	protected Team aTeam = null;
	protected int sportcode;

	public GameDetailsParser(int sport) {
		sportcode = sport;
	}

	@Override
	public void parse(byte[] content, ParsedContentListener peListener)
	{
		
		// Empty content is only logged and the listener is never called.
		if (content.length == 0)
			Diagnostics.w(TAG, "nothing to parse");
		else
		{
			synchronized (csLock)
			{
				tp = new TokenParser(content);
				tp.SetDelimiter(Delimiter);
				this.event = SportsFactory.createEvent(SportsConstants.mppSportFromCode(sportcode), null); 
				try
				{
					//add period and time to event if sport is not soccer sport
					if (!SportsConstants.isSoccerSport(sportcode)) {
						this.event.setProperty("period-value", tp.NextToken());
						this.event.setProperty("period-time-remaining", tp.NextToken());
					}
					
					//add event-style based on sport type
					switch (sportcode)
					{
						// Sport codes chosen for each period layout; any other code leaves
						// event-style unset.
						case 8:
						case 9:
						case 12:
							this.event.setProperty("event-style", "quarter-periods");
							break;
						case 10:
						case 11:
							this.event.setProperty("event-style", "half-periods");
							break;
						case 13:
							this.event.setProperty("event-style", "three-periods");
							break;
						default:
							break;
					}
	
					this.aTeam = SportsFactory.createTeam(SportsConstants.mppSportFromCode(sportcode), null);
					// The stream lists the away team id before the home team id.
					this.aTeam.setProperty("id", tp.NextToken());
					
					this.aTeam.setProperty("alignment", "away");
					// Must follow setting "id", since setTeamProperties looks the team up by
					// getID.
					setTeamProperties(this.aTeam);
					
					this.hTeam = SportsFactory.createTeam(SportsConstants.mppSportFromCode(sportcode), null);
					this.hTeam.setProperty("id", tp.NextToken());
					
					this.hTeam.setProperty("alignment", "home");
					setTeamProperties(this.hTeam);
					
					this.event.setProperty("start-date-time", tp.NextToken());
					this.event.setProperty("event-status", tp.NextToken());
					
					this.event.addParticipant(this.hTeam);
					this.event.addParticipant(this.aTeam);
					
					String score = tp.NextToken();
					if (score.length() > 0)
					{
						// The score is "away-home", so "21-17" gives away 21 and home 17; a string
						// that does not split into exactly two parts sets no scores.
						String[] elements = score.split("-");
						if (elements.length == 2)
						{
							this.aTeam.setProperty("score", elements[0].trim());
							this.hTeam.setProperty("score", elements[1].trim());
							
							//if past event, set outcomes
							if (event.getEventStatus() == 3)
							{
								int aScore = Utils.ParseInteger(elements[0].trim());
								int hScore = Utils.ParseInteger(elements[1].trim());
								// Equal scores set no event-outcome on either team.
								if (aScore > hScore)
								{
									aTeam.setProperty("event-outcome", "win");
									hTeam.setProperty("event-outcome", "loss");
								}
								else if (hScore > aScore)
								{
									aTeam.setProperty("event-outcome", "loss");
									hTeam.setProperty("event-outcome", "win");
								}
							}
						}
					}
					
					String hType = tp.NextToken();
					String hText = tp.NextToken();
					
					// The type token is always read so the stream stays aligned, but a highlight
					// is added only for non-empty text other than "no-text".
					if ((hText.length() > 0) && (!hText.equals(NO_TEXT)))
					{
						event.addHighlight(hType, hText);
					}
					
					// Runs before the listener so details read by subclasses are already on the
					// event when it is delivered.
					onParseDetail();
					if (peListener != null)
						peListener.onContentParsed(event);
				}
				catch (EOFException e) {
					// The payload ended early: the listener is not called and the half-built event
					// stays in the field.
					e.printStackTrace();
				}
			}
		}
	}
	
	private void setTeamProperties(Team t)
	{
		// An unknown team leaves only id and alignment set.
		TeamAbstract team = ScoreboardScores.getTeam(sportcode, t.getID()); 
		if (team != null)
		{
			t.setProperty("city", team.City);
			t.setProperty("nickname", team.Name);
			t.setProperty("conference", team.Conference);
			t.setProperty("division", team.Division);
			
			// Two or more words give the first letters of the first two ("New York" gives "NY");
			// one word gives its first three letters ("Boston" gives "BOS"), which assumes a
			// single-word city has at least three characters.
			if (team.City.length() > 0)
			{
				String[] elements = team.City.split(" ");
				StringBuilder sb = new StringBuilder();
				if (elements.length > 1)
				{
					sb.append(elements[0].charAt(0));
					sb.append(elements[1].charAt(0));
				}
				else
				{
					sb.append(team.City.substring(0, 3));
				}
				
				t.setProperty("abbreviation", sb.toString().toUpperCase());
			}
			else
			{
				// With no city, the nickname is stored as "full" and no abbreviation is set.
				t.setProperty("full", team.Name);
			}
		}
	}

	/**
	 * Expected layout: "scores", an optional HSCORES block and an optional ASCORES block (home
	 * before away), then "boxstats", HSTATS and ASTATS; if the first token is not "scores", it is
	 * tested directly as "boxstats".
	 */
	protected void onParseDetail() throws EOFException
	{
		// Parse the scores
		String str = tp.NextToken();
		if (str.equals(scores)) {
			// second token a scores data field
			str = tp.NextToken();
			if (str.equals(HSCORES)) {
				// next token is number of scores in string
				str = tp.NextToken();
				// The count is taken from the digits after the last "-", so a token ending "-4"
				// reads four sub-scores; without a "-", the whole token is parsed.
				int len = str.lastIndexOf("-");
				String sub = str.substring(len+1);
				int scoreCount = Utils.ParseInteger(sub);
				
				String subScore = null;
				for (int i=0; i < scoreCount; i++) {
					subScore = tp.NextToken();
					hTeam.addSubScore(subScore);
				}
				
				// Reads the next tag so the ASCORES and boxstats checks below test it.
				str = tp.NextToken();
			}
			if (str.equals(ASCORES)) {
				// next token is number of scores in string
				str = tp.NextToken();
				int len = str.lastIndexOf("-");
				String sub = str.substring(len+1); 
				int scoreCount = Utils.ParseInteger(sub); 
				
				String subScore = null;
				for (int i=0; i < scoreCount; i++) {
					subScore = tp.NextToken();
					aTeam.addSubScore(subScore);
				}
				
				str = tp.NextToken();
			}
		}
		
		// Parse the stats
		if (str.equals(boxstats)) {
			// second token should be a boxstats data field
			str = tp.NextToken();
			// parsestats must consume exactly the home stats tokens, because the next token read
			// is expected to be ASTATS.
			if (str.equals(HSTATS)) {
				parsestats(hTeam);
				str = tp.NextToken();
			}
			if (str.equals(ASTATS)) {
				parsestats(aTeam);
			}
		}
	}

	/**
	 * The base version reads no tokens; a payload that carries stats needs a subclass that reads
	 * them.
	 */
	protected void parsestats(Team team) throws EOFException {
		// do nothing here... expect overrides
	}
	
	/**
	 * Not called from this class; available for subclass overrides that parse per-player stats.
	 */
	protected void parsestats(Player player) throws EOFException {
		// do nothing here... expect overrides
	}


}
