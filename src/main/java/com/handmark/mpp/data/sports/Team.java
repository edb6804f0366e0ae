package com.handmark.mpp.data.sports;

import com.handmark.mpp.data.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;

/* Class hierarchy explanation: Team class is an abstract base class for all types of
* teams.*/ 

public abstract class Team extends Participant
{
	/**
	 * Shared by every Team and loaded only while empty. The "default" fallback keeps it non-empty,
	 * so the configuration is read at most once after a non-empty result.
	 */
	private static String display_name_config = "";
	
	public static final String alignment = "alignment";
	public static final String home = "home";
	public static final String away = "away";
		
	public static final String full_name = "full";
	public static final String nickname = "nickname";
	public static final String abbreviation = "abbreviation";
	public static final String wins = "wins";
	public static final String losses = "losses";
	public static final String losses_overtime = "losses-overtime";
	public static final String ties = "ties";
	public static final String team_icon_url = "team-icon-url";
	public static final String events_played = "events-played";
	public static final String standing_points = "standing-points";
	public static final String city = "city";
	private static final String mascot = "mascot";
	public static final String conference = "conference";
	public static final String division = "division";
	public static final String score = "score";
	public static final String event_outcome = "event-outcome";
	public static final String streak = "streak";
	public static final String undecided = "undecided";
	public static final String league = "league";
	public static final String tie = "tie";
	public static final String win = "win";
	public static final String loss = "loss";
	public static final String events_all = "events-all";
	public static final String events_away = "events-away";
	public static final String events_home = "events-home";
	public static final String games_back = "games-back";
	public static final String wildcard_games_back = "wc-games-back";
	public static final String clinched_division = "clinched-division";
	public static final String clinched_playoff_spot = "clinched-playoff-spot";

	public static final String winning_percentage = "winning-percentage";
	
	private static final String ZERODOT = "0.";
	
	// constants defining game event outcome values from Team's perspective
	public static final int OUTCOME_WIN = 1;
	public static final int OUTCOME_LOSS = 2;
	public static final int OUTCOME_TIE = 3;
	public static final int OUTCOME_UNDECIDED = 4;
	
	private int mEventOutcome = 0;
	
	/**
	 * The lists are created lazily on the first add, so every reader must handle null.
	 */
	protected ArrayList<Player> players = null;
	protected ArrayList<SportsSubScore> subScores = null;
	protected ArrayList<SportsContentCode> contentCodes = null;
	protected ArrayList<SportsOutcomeTotal> outcomeTotals = null;
	protected ArrayList<SportsRank> rankings = null;
	/**
	 * The map and the list hold the same stat objects. The map gives lookup by key and the list
	 * keeps insertion order.
	 */
	protected HashMap<Integer, SportsTeamStat> mStatsMap = null;
	protected ArrayList<SportsTeamStat> mStatsList = null;
	
	public Team()
	{
		// in case the cached display name configuration is empty
		if (display_name_config.length() == 0)
		{
			display_name_config = Configuration.getProperty("team-displayname-config");
			if (display_name_config.length() == 0)
			{
				display_name_config = "default";
			}
		}
	}
	
	public Team(Attributes atts)
	{
		super(atts);
		
		// in case the cached display name configuration is empty
		if (display_name_config.length() == 0)
		{
			display_name_config = Configuration.getProperty("team-displayname-config");
			if (display_name_config.length() == 0)
			{
				display_name_config = "default";
			}
		}
	}
	
	public void parseMetadata(Attributes atts)
	{
		setProperty(alignment, atts.getValue(alignment));
	}
	
	/**
	 * standing_points is also written by parseOutcomeTotals, so whichever of the two runs last
	 * wins.
	 */
	public void parseStats(Attributes atts)
	{
		setProperty(score, atts.getValue(score));
		setProperty(event_outcome, atts.getValue(event_outcome));
		setProperty(standing_points, atts.getValue(standing_points));
		setProperty(games_back, atts.getValue(games_back));
		setProperty(wildcard_games_back, atts.getValue(wildcard_games_back));
		setProperty(streak, atts.getValue(streak));
		setProperty(clinched_division, atts.getValue(clinched_division));
		setProperty(clinched_playoff_spot, atts.getValue(clinched_playoff_spot));
		
	}
	
	/**
	 * Each call appends another sub score, and nothing replaces an earlier one.
	 */
	public void parseSubScore(Attributes atts)
	{
		if (subScores == null)
		{
			subScores = new ArrayList<SportsSubScore>();
		}
		subScores.add(new SportsSubScore(atts));
	}
	
	public void parseOutcomeTotals(Attributes atts)
	{
		setProperty(wins, atts.getValue(wins));
		setProperty(losses, atts.getValue(losses));
		setProperty(losses_overtime, atts.getValue(losses_overtime));
		setProperty(ties, atts.getValue(ties));
		setProperty(events_played, atts.getValue(events_played));
		setProperty(standing_points, atts.getValue(standing_points));
		setProperty(winning_percentage, atts.getValue(winning_percentage));
	}
	
	public void parseName(Attributes atts)
	{
		setProperty(full_name, atts.getValue(full_name));
		setProperty(nickname, atts.getValue(nickname));
		setProperty(abbreviation, atts.getValue(abbreviation));
	}
	
	/**
	 * Rankings accumulate in call order, and getRank returns the first one with a matching scope.
	 */
	public void parseRank(Attributes atts)
	{
		if (rankings == null)
		{
			rankings = new ArrayList<SportsRank>();
		}
		rankings.add(new SportsRank(atts));
	}
	
	public void parseSportsContentCode(Attributes atts)
	{
		if (contentCodes == null) 
		{
			contentCodes = new ArrayList<SportsContentCode>();
		}
		contentCodes.add(new SportsContentCode(atts));
	}
	
	// ---------------------- Getters ---------------------------------------
	@Override
	public String getIconUrl()
	{
		return getPropertyValue(team_icon_url);
	}
	
	// return team name to display
	public String getDisplayName()
	{
		String displayname = null;
		
		if (display_name_config.equals(mascot))
		{
			displayname = getTeamName();
			if (displayname.length() == 0)
			{
				displayname = getFullName();
			}
		}
		else if (display_name_config.equals(city))
		{
			displayname = getCityName();
			if (displayname.length() == 0)
			{
				displayname = getFullName();
			}
		}
		else
		{
			displayname = getFullName();
			if (displayname.length() == 0)
			{
				displayname = getTeamName();
			}
		}
		if (displayname.length() == 0)
		{
			displayname = getCityName();
		}
		return displayname;
	}
	
	// return team's full name
	public String getFullName()
	{
		return getPropertyValue(full_name);
	}
	
	// return team's city name
	public String getCityName()
	{
		return getPropertyValue(city);
	}
	
	// return team's nickname
	public String getTeamName()
	{
		return getPropertyValue(nickname);
	}
	
	/**
	 * Falls back to the full name when no abbreviation is set.
	 */
	public String getAbbreviatedName()
	{
		String abbr = getPropertyValue(abbreviation);
		if (abbr.length() == 0)
		{
			abbr = getFullName();
		}
		return abbr;
	}
	
	// return  wins value in the team's record for the current season
	public String getWins()
	{
		return getPropertyValue(wins);
	}
	
	// return losses value in the team's record for the current season
	public String getLosses()
	{
		return getPropertyValue(losses);
	}
	
	public String getLossesOvertime()
	{
		return getPropertyValue(losses_overtime);
	}
	
	// return  ties value in the team's record for the current season
	public String getTies()
	{
		return getPropertyValue(ties);
	}
	
	// return team's record for the current season in a format <win>-<loss>-<tie> if tie is more than 0, 
	// and <win>-<loss> if no ties
	public String getRecord()
	{
		String record = getWins() + "-" + getLosses();
		String tie = getTies();
		if((tie.length() > 0) && !tie.equals(Integer.toString(0)))
		{
			record = record + "-" + tie;
		}
		return record;
	}
	
	/**
	 * For example, "0.625" becomes ".625". Every occurrence of "0." is replaced, not only a
	 * leading one.
	 */
	public String getWinningPercentage()
	{
		// Starts with a 0.; will return value with a leading .
		return getPropertyValue(winning_percentage).replace(ZERODOT, ".");
	}
	
	// return number of game events played during current season
	public String getEventsPlayed()
	{
		return getPropertyValue(events_played);
	}
	
	// returns current number of standing points 
	public String getStandingPoints()
	{
		return getPropertyValue(standing_points);
	}
	
	// returns current number of games back 
	public String getGamesBack(boolean wildcard)
	{
		return getPropertyValue(games_back);				
	}
	
	// returns true if the team clinched the division
	public boolean isDivisionClinched()
	{
		return Boolean.parseBoolean(getPropertyValue(clinched_division));
	}
	
	// returns true if the team clinched a playoff spot
	public boolean isPlayoffSpotClinched()
	{
		return Boolean.parseBoolean(getPropertyValue(clinched_playoff_spot));
	}
	
	// returns string name for the team if it clinched either the division or a playoff spot
	public String getClinchName()
	{
		return getFullName();
	}
	
	// returns team's playoff status, empty by default
	public String getPlayoffStatus()
	{
		// override
		return "";
	}
	
	// returns current team's streak in a single string for example 'W4'
	public String getStreak()
	{
		return getPropertyValue(streak);
	}
	
	// returns current team's game score if any or just empty string
	public String getScore()
	{
		return getPropertyValue(score);
	}
	
	// returns Team's outcome for a game event in a unified format, 0 if unknown
	public int getEventOutcome()
	{
		// the event-outcome attribute is received from the xml during the initial parsing
		// the value of event-outcome attribute is unified here 
		if (mEventOutcome == 0)
		{
			String outcome = getPropertyValue(event_outcome);
			
			if (!outcome.equals(""))
			{
				if (outcome.equals(win))
					mEventOutcome = OUTCOME_WIN;
				else if (outcome.equals(loss))
					mEventOutcome = OUTCOME_LOSS;
				else if (outcome.equals(tie))
					mEventOutcome = OUTCOME_TIE;
				else if (outcome.equals(undecided))
					mEventOutcome = OUTCOME_UNDECIDED;
			}
		}
		return mEventOutcome;
	}
	
	/**
	 * Matches the alignment scope or the competition scope and returns the first hit. Returns null
	 * when nothing matches.
	 */
	public SportsOutcomeTotal getOutcomeTotal(String scope)
	{
		if (outcomeTotals != null)
		{			
			for (SportsOutcomeTotal oc: outcomeTotals)
			{
				if (oc.getAlignmentScope().equals(scope) || oc.getCompetitionScope().equals(scope))
				{
					return oc;
				}
			}
		}
		return null;
	}
	
	public SportsRank getRank(String scope)
	{
		if (rankings != null)
		{			
			for (SportsRank sr: rankings)
			{
				if (sr.getCompetitionScope().equals(scope))
				{
					return sr;
				}
			}
		}
		return null;
	}
	
	public boolean isHomeTeam()
	{
		return getPropertyValue(alignment).equals(home);
	}
	
	public boolean isAwayTeam()
	{
		return getPropertyValue(alignment).equals(away);
	}
	
	public int getContentCodeCount()
	{
		if (contentCodes != null)
		{
			return contentCodes.size();
		}
		return 0;
	}
	
	/**
	 * Returns the first code with a matching type, or null.
	 */
	public SportsContentCode getContentCode(String sType)
	{
		SportsContentCode code = null;
		if (contentCodes != null)
		{
			for (SportsContentCode sportsContentCode : contentCodes)
			{
				if (sportsContentCode.getType().equals(sType))
				{
					code = sportsContentCode;
					break;
				}
			}
		}
		return code;		
	}
	
	/**
	* Adds new sub time score to list of sub time scores.
	* @param scoreval - sub score for particular period
	*/
	public void addSubScore(String scoreval)
	{
		if (subScores == null)
		{
			subScores = new ArrayList<SportsSubScore>();
		}
		subScores.add(new SportsSubScore(scoreval));
	}
	
	/**
	* Adds new sub time score to list of sub time scores.
	* @param scoreval - sub score for particular period
	* @param PeriodValue - Period value
	*/
	public void addSubScore(String scoreval, String PeriodValue)
	{
		if (subScores == null)
		{
			subScores = new ArrayList<SportsSubScore>();
		}
		subScores.add(new SportsSubScore(scoreval, PeriodValue));
	}
	
	/**
	* Gets the number of sub time scores
	* @return number of sub time scores
	*/
	public int getSubScoreCount()
	{
		return (subScores != null) ? subScores.size() : 0;
	}
	
	/**
	* Gets sub time score by position from list of sub time scores. 
	* @param pos - position of object.
	* @return sub time score by position
	*/
	public SportsSubScore getSubScoreByPosition(int pos)
	{
		return (subScores != null) ? (pos >= 0 && pos < subScores.size()) ? subScores.get(pos) : null : null;
	}
	
	/**
	* Gets sub time score by period value from list sub time scores. 
	* @param period - period value.
	* @return sub time score for the period
	*/
	public SportsSubScore getSubScoreByPeriod(int period)
	{
		SportsSubScore sc = null;
		
		int cnt = getSubScoreCount();
		for (int i = 0; i < cnt; i++)
		{
			sc = getSubScoreByPosition(i);
			if (sc != null && sc.getPeriodValue().equals(String.valueOf(period)))
			{
				return sc;
			}
		}
		return null;
	}
	
	/**
	* Gets sub time score by period value from list of sub time scores. 
	* @param period - period value.
	* @return sub time score for the period
	*/
	public SportsSubScore getSubScoreByPeriod(String period)
	{
		SportsSubScore sc = null;
		
		int cnt = getSubScoreCount();
		for (int i = 0; i < cnt; i++)
		{
			sc = getSubScoreByPosition(i);
			if (sc != null && sc.getPeriodValue().equals(period))
			{
				return sc;
			}
		}
		return null;
	}
	
	/**
	* Gets the number of players for this team
	* @return players counter
	*/
	public int getPlayersCount()
	{
		return (players != null) ? players.size() : 0;
	}
	
	/**
	 * Returns the first player with an equal ID, or null.
	 */
	public Player getPlayerById(String PlayerId)
	{
		if (players != null)
		{
			for (Player pl: players)
			{
				if (pl.getID().equals(PlayerId))
				{
					return pl;
				}
			}
		}
		return null;
	}
	
	public Player getPlayerByPosition(int pos)
	{
		return (players != null) ? (pos >= 0 && pos < players.size()) ? players.get(pos) : null : null;
	}
	
	//--------------------------- Setters -----------------------------------
	
	/**
	* Removes player from players list by given player id
	* @param PlayerId - player id
	*/
	public void removePlayerById(String PlayerId)
	{
		Player pl = getPlayerById(PlayerId);
		if (pl != null)
		{
			players.remove(pl);
		}
	}
	
	/**
	* Remove all players from players list
	*/
	public void removeAllPlayers()
	{
		if (players != null)
		{
			players.clear();
		}
	}
	
	/**
	* Adds new player to players list
	* @param new_player - new player
	*/
	public void addPlayer(Player new_player)
	{
		if (new_player != null)
		{
			if (players == null)
			{
				players = new ArrayList<Player>();
			}
			
			if (getPlayerById(new_player.getID()) == null)
			{
				players.add(new_player);
			}
		}
	}
	
	/**
	 * Actions for a player not on this team are silently dropped.
	 */
	public void addEventAction(SportsAction sportsAction)
	{
		Player player = getPlayerById(sportsAction.getPlayerId());
		if (player != null)
		{
			player.addEventAction(sportsAction);
		}
	}

	/**
	* Gets the number of Stats objects for this team
	*/
	public int getTeamStatsCount()
	{
		return (mStatsList != null) ? mStatsList.size() : 0;
	}
	
	/**
	* Gets a value for particular stat (StatId) for this team, or an empty string
	*/
	public String getStat(int statId)
	{
		SportsTeamStat stat = null;
		if (mStatsMap != null && mStatsMap.containsKey(statId))
		{
			stat = mStatsMap.get(statId);
		}
		return (stat != null)? stat.value : "";
	}
	
	/**
	* Set a value for particular stat (key) for team
	* @param statId - stat key
	* @param value - stat value
	*/
	public void setStat(int statId, String value)
	{
		setStat(statId, value, null);
	}
	
	/**
	* Set a value and opponent's value for particular stat for team
	* @param statId - stat key 
	* @param value - value of stat for this team
	* @param oppValue - value of stat for an Opponent team
	*/
	public void setStat(int statId, String value, String oppValue)
	{
		if (mStatsMap == null)
		{
			// Both containers are created together, so a non-null map implies a non-null list.
			mStatsMap = new HashMap<Integer, SportsTeamStat>();
			mStatsList = new ArrayList<SportsTeamStat>();
		}
		SportsTeamStat stat = null;
		
		if (!mStatsMap.containsKey(statId))
		{
			stat = new SportsTeamStat();
			stat.key = statId;
			mStatsMap.put(statId, stat);
			mStatsList.add(stat);
		}
		else
		{
			stat = mStatsMap.get(statId);
		}
		stat.value = value;
		if (oppValue != null) stat.opponentvalue = oppValue;
	}
	
	// ----------------------------- Instance creation methods -----------------------
	//create here/in the sub class new player because here we don't know what
	// type of a player we need to create
	protected abstract Player createPlayer();
	
	public abstract SportsTeamStat getTeamStat(int key);
}
