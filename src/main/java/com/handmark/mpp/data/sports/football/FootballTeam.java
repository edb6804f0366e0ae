/*
 * Parses a football team's SAX XML attributes and serves them for display: the win-loss record, a
 * playoff-clinch marker and a two-sided team stat table. Stat attributes are turned into integer
 * ids through a lazily built name table. Each id is stored once, in a map for lookup and a list
 * kept in first-seen order. The current competition scope, set by parseTeamStats (always league)
 * or parseFootballStats (from its own attributes) just before the stats are read, decides whether
 * a value fills the team side or the opponent side. On read-back, getTeamStat folds each attempts
 * stat into its made stat, and getStatDesc supplies the row labels.
 */
package com.handmark.mpp.data.sports.football;

import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsOutcomeTotal;
import com.handmark.mpp.data.sports.SportsTeamStat;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class FootballTeam extends Team {

	/**
	 * Stat ids are used as map keys and label keys; they start at 1 because statFromName returns 0
	 * for an unknown name. Ids 32 to 38 have no attribute name in statFromName, so setStats never
	 * records them.
	 */
	public static final int STAT_fumbleslost = 33;
	public static final int STAT_passes_yards_gross = 15;
	public static final int STAT_first_downs_penalty = 4;
	public static final int STAT_first_downs_pass = 3;
	public static final int STAT_penaltyyards = 35;
	public static final int STAT_passes_attempts = 17;
	public static final int STAT_offensive_plays_yards = 9;
	public static final int STAT_passes_yards_per_attempt = 19;
	public static final int STAT_passes_interceptions = 20;
	public static final int STAT_offensive_plays_average_yards_per_game = 11;
	public static final int STAT_first_downs_run = 2;
	public static final int STAT_grosspuntyards = 37;
	public static final int STAT_passes_completions = 16;
	public static final int STAT_conversions_third_down_attempts = 6;
	public static final int STAT_rushing_average_yards_per = 14;
	public static final int STAT_punts = 36;
	public static final int STAT_field_goals_made = 22;
	public static final int STAT_returnyards = 38;
	public static final int STAT_conversions_fourth_down_attempts = 8;
	public static final int STAT_turnover_ratio = 31;
	public static final int STAT_offensive_plays_number = 10;
	public static final int STAT_touchdowns_total = 24;
	public static final int STAT_conversions_third_down = 5;
	public static final int STAT_passes_average_yards_per = 18;
	public static final int STAT_totalpenalties = 34;
	public static final int STAT_field_goal_attempts = 23;
	public static final int STAT_touchdowns_rushing = 25;
	public static final int STAT_rushes_attempts = 13;
	public static final int STAT_sacks_total = 21;
	public static final int STAT_conversions_fourth_down = 7;
	public static final int STAT_touchdowns_passing = 26;
	public static final int STAT_fumblescommitted = 32;
	public static final int STAT_first_downs_total = 1;
	public static final int STAT_rushes_yards = 12;
	public static final int STAT_possession_duration = 29;
	public static final int STAT_time_of_possession = 30;
	public static final int STAT_touchdowns_receptions = 27;
	public static final int STAT_touchdowns_defensive = 28;
	
	public static final String AFC = "AFC";
	public static final String NFC = "NFC";
	
	/**
	 * XML attribute names and values; the names from time-of-possession on are the stat attributes
	 * matched by statFromName, the others are scope and clinch attributes and their values.
	 */
	private static final String competition_scope = "competition-scope";
	private static final String team_opposing = "team-opposing";
	private static final String league = "league";
	private static final String clinched_playoff_with = "clinched-playoff-with";
	private static final String alignment_scope = "alignment-scope";
	private static final String playoff = "playoff";
	private static final String wild_card = "wild-card";
	private static final String division = "division";
	private static final String division_homefield = "division-homefield";
	private static final String time_of_possession = "time-of-possession";
	private static final String turnover_ratio = "turnover-ratio";
	private static final String offensive_plays_yards = "offensive-plays-yards";
	private static final String offensive_plays_number = "offensive-plays-number";
	private static final String offensive_plays_average_yards_per_game = "offensive-plays-average-yards-per-game";
	private static final String first_downs_total = "first-downs-total";
	private static final String first_downs_run = "first-downs-run";
	private static final String first_downs_pass = "first-downs-pass";
	private static final String first_downs_penalty = "first-downs-penalty";
	private static final String rushes_yards = "rushes-yards";
	private static final String rushes_attempts = "rushes-attempts";
	private static final String rushing_average_yards_per = "rushing-average-yards-per";
	private static final String passes_yards_gross = "passes-yards-gross";
	private static final String passes_completions = "passes-completions";
	private static final String passes_attempts = "passes-attempts";
	private static final String passes_average_yards_per = "passes-average-yards-per";
	private static final String passes_yards_per_attempt = "passes-yards-per-attempt";
	private static final String passes_interceptions = "passes-interceptions";
	private static final String conversions_third_down_attempts = "conversions-third-down-attempts";
	private static final String conversions_third_down = "conversions-third-down";
	private static final String conversions_fourth_down_attempts = "conversions-fourth-down-attempts";
	private static final String conversions_fourth_down = "conversions-fourth-down";
	private static final String field_goals_made = "field-goals-made";
	private static final String field_goal_attempts = "field-goal-attempts";
	private static final String sacks_total = "sacks-total";
	private static final String touchdowns_total = "touchdowns-total";
	private static final String touchdowns_rushing = "touchdowns-rushing";
	private static final String touchdowns_passing = "touchdowns-passing";
	private static final String touchdowns_receptions = "touchdowns-receptions";
	private static final String touchdowns_defensive = "touchdowns-defensive";
	private static final String possession_duration = "possession-duration";
	
	/**
	 * Static tables shared by all instances, each null until the first lookup that needs it builds
	 * it.
	 */
	protected static HashMap<String, Integer> mStatsLUT = null;
	protected static HashMap<Integer, String> mStatsDescLUT = null;
	
	/**
	 * Picks the side setStats writes: league fills value, opposing fills opponentvalue.
	 */
	private static final int SCOPE_LEAGUE = 1;
	private static final int SCOPE_OPPOSING = 2;
	/**
	 * Stays 0 until a parse call sets it; while it is 0, setStats still creates entries but writes
	 * no value into them.
	 */
	private int mCompetitionScope = 0;
	
	public FootballTeam()
	{
	}
	
	public FootballTeam(Attributes atts)
	{
		super(atts);
	}
	
	@Override
	public int getParticipantType()
	{
		return 3;
	}

	@Override
	protected Player createPlayer()
	{
		return new FootballPlayer();
	}
	
	@Override
	public void parseMetadata(Attributes atts)
	{
		// When clinched-playoff-with is present, only that attribute is kept and the superclass
		// never sees the rest of these attributes.
		String scope = atts.getValue(clinched_playoff_with);
		if (scope != null)
		{
			setProperty(clinched_playoff_with, scope);
		}
		else
			super.parseMetadata(atts);
	}
	
	public void parseTeamStats(Attributes atts)
	{
		// Team stats always count as the team's own figures, so they land in value.
		mCompetitionScope = SCOPE_LEAGUE;
		setStats(atts);
	}
	
	public void parseFootballStats(Attributes atts)
	{
		// A missing or unrecognised scope leaves the previous scope in place, so a block without
		// the attribute after an opposing block also writes opponent values.
		String scope = atts.getValue(competition_scope);
		if (scope != null)
		{
			if (scope.equals(league))
				mCompetitionScope = SCOPE_LEAGUE;
			else if (scope.equals(team_opposing))
				mCompetitionScope = SCOPE_OPPOSING;
		}
		setStats(atts);
	}
	
	@Override
	public void parseOutcomeTotals(Attributes atts)
	{
		// Totals carrying alignment-scope or competition-scope are kept as extra entries, with the
		// list created on first use; only totals with neither go to the superclass.
		String scope = atts.getValue(alignment_scope);
		if (scope != null)
		{
			if (outcomeTotals == null)
			{
				outcomeTotals = new ArrayList<SportsOutcomeTotal>();
			}
			outcomeTotals.add(new SportsOutcomeTotal(atts));
		}
		else
		{
			scope = atts.getValue(competition_scope);
			if (scope != null)
			{
				if (outcomeTotals == null)
				{
					outcomeTotals = new ArrayList<SportsOutcomeTotal>();
				}
				outcomeTotals.add(new SportsOutcomeTotal(atts));
			}
			else
				super.parseOutcomeTotals(atts);
		}
	}
	
	@Override
	public String getRecord()
	{
		String record;
		// The combined total wins when present; the home/away sum below is only a fallback.
		SportsOutcomeTotal outcometotal = getOutcomeTotal("events-all");
		if (outcometotal != null)
		{
			record = outcometotal.getWins() + "-" + outcometotal.getLosses();
			String ties = outcometotal.getTies();
			// Ties are shown only when non-empty and not "0": wins "10", losses "6", ties "0"
			// gives "10-6", while ties "1" gives "10-6-1".
			if (ties.length() > 0 && !ties.equals("0"))
			{
				record += "-" + ties;
			}
		}
		else
		{
			// Both halves must exist to be summed: home 6-2-0 plus away 4-3-1 gives "10-5-1". With
			// either missing, the superclass record is used.
			SportsOutcomeTotal hometotal = getOutcomeTotal("events-home");
			SportsOutcomeTotal awaytotal = getOutcomeTotal("events-away");
			if ((hometotal != null) && (awaytotal != null))
			{
				int wins = Utils.ParseInteger(hometotal.getWins()) + Utils.ParseInteger(awaytotal.getWins());
				int losses = Utils.ParseInteger(hometotal.getLosses()) + Utils.ParseInteger(awaytotal.getLosses());
				int ties = Utils.ParseInteger(hometotal.getTies()) + Utils.ParseInteger(awaytotal.getTies());
				record = wins + "-" + losses;
				if (ties > 0)
					record += "-" + ties;
			}
			else
				record = super.getRecord();
		}
		return record;
	}
	
	@Override
	public String getPlayoffStatus()
	{
		// An empty property is returned unchanged, so getClinchName then shows only the full name.
		String propvalue = getPropertyValue(clinched_playoff_with);
		if (propvalue.length() > 0)
		{
			// Each known clinch value maps to a one-character marker; any other value maps to "",
			// so no marker is shown.
			if (propvalue.equals(playoff))
				propvalue = "x";
			else if (propvalue.equals(wild_card))
				propvalue = "y";
			else if (propvalue.equals(division))
				propvalue = "z";
			else if (propvalue.equals(division_homefield))
				propvalue = "*";
			else
				propvalue = "";
		}
		return propvalue;
	}
	
	@Override
	public SportsTeamStat getTeamStat(int stat)
	{
		SportsTeamStat ret = null;
		// The argument is a position in mStatsList (first-seen order), not a STAT id; the switch
		// reads the id from the entry's key. The result is null when no stats were parsed.
		if (mStatsList != null)
		{
			ret = mStatsList.get(stat);
			// attempt stats are shown combined with their made stat, so they get no row of their own
			switch (ret.key)
			{
				case STAT_conversions_third_down_attempts:
					ret = null;
					break;
				case STAT_conversions_third_down:
					// Made "5" with attempts "12" gives a row of "5/12"; the same holds for the
					// opponent side.
					ret = createCombinedStat(ret, STAT_conversions_third_down_attempts, "/");
					break;
				case STAT_conversions_fourth_down_attempts:
					ret = null;
					break;
				case STAT_conversions_fourth_down:
					ret = createCombinedStat(ret, STAT_conversions_fourth_down_attempts, "/");
					break;
				case STAT_passes_attempts:
					ret = null;
					break;
				case STAT_passes_completions:
					ret = createCombinedStat(ret, STAT_passes_attempts, "/");
					break;
				case STAT_field_goal_attempts:
					ret = null;
					break;
				case STAT_field_goals_made:
					ret = createCombinedStat(ret, STAT_field_goal_attempts, "/");
					break;
			}
		}
		return ret;
	}
	
	/**
	 * Builds a new stat instead of editing the stored one, so repeated calls never keep appending.
	 * The separator is always added, so a missing attempts stat leaves a value like "5/".
	 */
	private SportsTeamStat createCombinedStat(SportsTeamStat stat, int altStatId, String sep)
	{
		SportsTeamStat ret = new SportsTeamStat();
		ret.key = stat.key;
		ret.value = stat.value + sep;
		ret.opponentvalue = stat.opponentvalue + sep;
		if (mStatsMap.containsKey(altStatId))
		{
			SportsTeamStat substat = mStatsMap.get(altStatId);
			ret.value += substat.value;
			ret.opponentvalue += substat.opponentvalue;
		}
		return ret;
	}
	
	public static String getStatDesc(int stat)
	{
		// Built on the first call and reused by every later call and every instance.
		if (mStatsDescLUT == null)
		{
			mStatsDescLUT = new HashMap<Integer, String>();
			mStatsDescLUT.put(STAT_first_downs_total, "TOTAL 1ST DOWNS");
			// Leading spaces indent a sub-row under the heading row above it.
			mStatsDescLUT.put(STAT_first_downs_run, "    Rushing");
			mStatsDescLUT.put(STAT_first_downs_pass, "    Passing");
			mStatsDescLUT.put(STAT_first_downs_penalty, "    By Penalty");
			mStatsDescLUT.put(STAT_conversions_third_down, "3RD DOWN CONVERSIONS");
			mStatsDescLUT.put(STAT_conversions_fourth_down, "4TH DOWN CONVERSIONS");
			mStatsDescLUT.put(STAT_offensive_plays_yards, "TOTAL OFFENSIVE YARDS");
			mStatsDescLUT.put(STAT_offensive_plays_number, "    Plays");
			mStatsDescLUT.put(STAT_offensive_plays_average_yards_per_game, "    Average");
			mStatsDescLUT.put(STAT_rushes_yards, "TOTAL RUSHING YARDS");
			mStatsDescLUT.put(STAT_rushes_attempts, "    Plays");
			mStatsDescLUT.put(STAT_rushing_average_yards_per, "    Average");
			mStatsDescLUT.put(STAT_passes_yards_gross, "TOTAL PASSING YARDS");
			// The label reads Comp/Att because getTeamStat shows completions combined with
			// attempts.
			mStatsDescLUT.put(STAT_passes_completions, "    Comp/Att");
			mStatsDescLUT.put(STAT_passes_average_yards_per, "    Yds/Game");
			mStatsDescLUT.put(STAT_passes_yards_per_attempt, "    Yds/Att");
			mStatsDescLUT.put(STAT_passes_interceptions, "    Interceptions");
			mStatsDescLUT.put(STAT_touchdowns_total, "TOUCHDOWNS");
			mStatsDescLUT.put(STAT_touchdowns_rushing, "    Rushing");
			mStatsDescLUT.put(STAT_touchdowns_passing, "    Passing");
			mStatsDescLUT.put(STAT_touchdowns_receptions, "    Returns");
			mStatsDescLUT.put(STAT_touchdowns_defensive, "    Defensive");
			mStatsDescLUT.put(STAT_time_of_possession, "TIME OF POSSESSION");
			// Both possession ids share one label, so either can fill the row.
			mStatsDescLUT.put(STAT_possession_duration, "TIME OF POSSESSION");
			mStatsDescLUT.put(STAT_turnover_ratio, "TURNOVER RATIO");
			mStatsDescLUT.put(STAT_field_goals_made, "FIELD GOALS");
			mStatsDescLUT.put(STAT_sacks_total, "SACKS");
		}
		// Unknown ids, including the attempts ids merged by getTeamStat, get "".
		return mStatsDescLUT.containsKey(stat) ? mStatsDescLUT.get(stat) : "";
	}
	
	private static int statFromName(String name)
	{
		// 0 is returned for a null or unmatched name; setStats uses it to skip non-stat attributes
		// such as competition-scope.
		int stat = 0;
		if (name != null)
		{
			if (mStatsLUT == null)
			{
				mStatsLUT = new HashMap<String, Integer>();
				mStatsLUT.put(time_of_possession, STAT_time_of_possession);
				mStatsLUT.put(turnover_ratio, STAT_turnover_ratio);
				mStatsLUT.put(offensive_plays_yards, STAT_offensive_plays_yards);
				mStatsLUT.put(offensive_plays_number, STAT_offensive_plays_number);
				mStatsLUT.put(offensive_plays_average_yards_per_game, STAT_offensive_plays_average_yards_per_game);
				mStatsLUT.put(first_downs_total, STAT_first_downs_total);
				mStatsLUT.put(first_downs_run, STAT_first_downs_run);
				mStatsLUT.put(first_downs_pass, STAT_first_downs_pass);
				mStatsLUT.put(first_downs_penalty, STAT_first_downs_penalty);
				mStatsLUT.put(conversions_third_down, STAT_conversions_third_down);
				mStatsLUT.put(conversions_third_down_attempts, STAT_conversions_third_down_attempts);
				mStatsLUT.put(conversions_fourth_down, STAT_conversions_fourth_down);
				mStatsLUT.put(conversions_fourth_down_attempts, STAT_conversions_fourth_down_attempts);
				mStatsLUT.put(rushes_yards, STAT_rushes_yards);
				mStatsLUT.put(sacks_total, STAT_sacks_total);
				mStatsLUT.put(rushing_average_yards_per, STAT_rushing_average_yards_per);
				mStatsLUT.put(passes_yards_gross, STAT_passes_yards_gross);
				mStatsLUT.put(passes_completions, STAT_passes_completions);
				mStatsLUT.put(passes_attempts, STAT_passes_attempts);
				mStatsLUT.put(passes_interceptions, STAT_passes_interceptions);
				mStatsLUT.put(passes_average_yards_per, STAT_passes_average_yards_per);
				mStatsLUT.put(passes_yards_per_attempt, STAT_passes_yards_per_attempt);
				mStatsLUT.put(field_goals_made, STAT_field_goals_made);
				mStatsLUT.put(field_goal_attempts, STAT_field_goal_attempts);
				mStatsLUT.put(touchdowns_total, STAT_touchdowns_total);
				mStatsLUT.put(touchdowns_rushing, STAT_touchdowns_rushing);
				mStatsLUT.put(touchdowns_passing, STAT_touchdowns_passing);
				mStatsLUT.put(touchdowns_receptions, STAT_touchdowns_receptions);
				mStatsLUT.put(touchdowns_defensive, STAT_touchdowns_defensive);
				mStatsLUT.put(rushes_attempts, STAT_rushes_attempts);
				mStatsLUT.put(possession_duration, STAT_possession_duration);
			}
			if (mStatsLUT.containsKey(name))
				stat = mStatsLUT.get(name);
		}
		return stat;
	}
	
	private void setStats(Attributes atts)
	{
		// Map and list are created together and always filled together: the map finds an existing
		// entry by id, and the list keeps the order getTeamStat indexes by.
		if (mStatsMap == null)
		{
			mStatsMap = new HashMap<Integer, SportsTeamStat>();
			mStatsList = new ArrayList<SportsTeamStat>();
		}
		
		int count = atts.getLength();
		for (int i = 0; i < count; i ++)
		{
			String val = atts.getValue(i);
			if (val != null)
			{
				String att = atts.getLocalName(i);
				int s = statFromName(att);
				if (s != 0)
				{
					SportsTeamStat stat;
					// A repeated id, in the same call or a later one, updates the same entry, so a
					// league call followed by an opposing call fills both sides of one row.
					if (!mStatsMap.containsKey(s))
					{
						stat = new SportsTeamStat();
						stat.key = s;
						mStatsMap.put(s, stat);
						mStatsList.add(stat);
					}
					else
						stat = mStatsMap.get(s);
					// A scope of 0 matches neither case, so the value is dropped.
					switch (mCompetitionScope)
					{
						case SCOPE_LEAGUE:
							stat.value = val;
							break;
						case SCOPE_OPPOSING:
							stat.opponentvalue = val;
							break;
					}
				}
			}
		}
	}
	
	@Override
	public String getClinchName()
	{
		// A status of "z" and a full name of "Team" give "z Team"; an empty status gives the name
		// alone.
		String status = getPlayoffStatus();
		return status.length() > 0 ? (status + " " + getFullName()) : getFullName(); 
	}
}
