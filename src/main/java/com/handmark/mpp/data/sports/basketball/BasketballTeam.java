/*
 * Turns SAX attribute sets for a basketball team into statistic records, each keyed by an integer
 * id and holding a league value and an opposing value. Parse methods first set mCompetitionScope
 * from a competition-scope attribute. They then either sweep every attribute through the static
 * name-to-id table built in statFromName (setStats), or read one type/count pair
 * (parsePenaltyStats). Records are created on demand in the inherited mStatsMap (lookup by id) and
 * mStatsList (arrival order), so one record gathers both scopes of a stat. Scope persists across
 * calls, and getStatDesc supplies display labels for the same ids.
 */
package com.handmark.mpp.data.sports.basketball;

import android.content.Context;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsOutcomeTotal;
import com.handmark.mpp.data.sports.SportsTeamStat;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Team subclass; parseStats and parseOutcomeTotals extend or replace Team's behaviour, and
 * createPlayer and getParticipantType override it.
 */
public class BasketballTeam extends Team {
	private static final String timePlayedTotal = "time-played-total";
	/**
	 * Ids start at 1 because statFromName returns 0 for an unknown name, and setStats treats 0 as
	 * "not a stat".
	 */
	public static final int STAT_timePlayedTotal = 1;

	// tag attributes
	private static final String competition_scope = "competition-scope";
	/**
	 * Value of competition-scope that selects SCOPE_LEAGUE, so stats go to the record's value
	 * field.
	 */
	private static final String league = "league";
	/**
	 * Value of competition-scope that selects SCOPE_OPPOSING, so stats go to the record's
	 * opponentvalue field.
	 */
	private static final String team_opposing = "team-opposing";
	/**
	 * Only read by parseOutcomeTotals, as one of two attributes that route an outcome-total
	 * element to this class's handling.
	 */
	private static final String alignment_scope = "alignment-scope";

	/**
	 * Only these two codes write anything; setStat and setStats ignore any other scope when
	 * storing a value.
	 */
	private static final int SCOPE_LEAGUE = 1;
	private static final int SCOPE_OPPOSING = 2;

	/**
	 * Starts at 0, which matches neither scope, so setStats called before any scope is chosen
	 * creates records but leaves them empty. Once set, the scope carries over to later calls that
	 * lack a recognized competition-scope.
	 */
	private int mCompetitionScope = 0;


	/**
	 * Static and shared by all instances; built on the first statFromName call with a non-null
	 * name.
	 */
	protected static HashMap<String, Integer> mStatsLUT = null;
	/**
	 * Static and shared by all instances; filled from string resources on the first getStatDesc
	 * call and reused after that.
	 */
	protected static HashMap<Integer, String> mStatsDescLUT = null;

	// team offense
	private static final String fieldGoalsMade = "field-goals-made";
	/**
	 * Offense ids run 2 to 31 in order, and each has an entry in both lookup tables.
	 */
	public static final int STAT_fieldGoalsMade = 2;
	private static final String fieldGoalsAttempted = "field-goals-attempted";
	public static final int STAT_fieldGoalsAttempted = 3;
	private static final String fieldGoalsPercentage = "field-goals-percentage";
	public static final int STAT_fieldGoalsPercentage = 4;
	private static final String freeThrowsMade = "free-throws-made";
	public static final int STAT_freeThrowsMade = 5;
	private static final String freeThrowsAttempted = "free-throws-attempted";
	public static final int STAT_freeThrowsAttempted = 6;
	private static final String freeThrowsPercentage = "free-throws-percentage";
	public static final int STAT_freeThrowsPercentage = 7;
	private static final String threePointersMade = "three-pointers-made";
	public static final int STAT_threePointersMade = 8;
	private static final String threePointersAttempted = "three-pointers-attempted";
	public static final int STAT_threePointersAttempted = 9;
	private static final String threePointersPercentage = "three-pointers-percentage";
	public static final int STAT_threePointersPercentage = 10;
	private static final String pointsScoredTotal = "points-scored-total";
	public static final int STAT_pointsScoredTotal = 11;
	private static final String pointsScoredOffTurnovers = "points-scored-off-turnovers";
	public static final int STAT_pointsScoredOffTurnovers = 12;
	private static final String pointsScoredPerGame = "points-scored-per-game";
	public static final int STAT_pointsScoredPerGame = 13;
	private static final String reboundsTotal = "rebounds-total";
	public static final int STAT_reboundsTotal = 14;
	private static final String reboundsOffensive = "rebounds-offensive";
	public static final int STAT_reboundsOffensive = 15;
	private static final String reboundsDefensive = "rebounds-defensive";
	public static final int STAT_reboundsDefensive = 16;
	private static final String teamReboundsTotal = "team-rebounds-total";
	public static final int STAT_teamReboundsTotal = 17;
	private static final String reboundsOffensivePerGame = "rebounds-offensive-per-game";
	public static final int STAT_reboundsOffensivePerGame = 18;
	private static final String reboundsDefensivePerGame = "rebounds-defensive-per-game";
	public static final int STAT_reboundsDefensivePerGame = 19;
	private static final String reboundsPerGame = "rebounds-per-game";
	public static final int STAT_reboundsPerGame = 20;
	private static final String teamReboundsPerGame = "team-rebounds-per-game";
	public static final int STAT_teamReboundsPerGame = 21;
	private static final String assistsTotal = "assists-total";
	public static final int STAT_assistsTotal = 22;
	private static final String assistsPerGame = "assists-per-game";
	public static final int STAT_assistsPerGame = 23;
	private static final String stealsTotal = "steals-total";
	public static final int STAT_stealsTotal = 24;
	private static final String stealsPerGame = "steals-per-game";
	public static final int STAT_stealsPerGame = 25;
	private static final String blocksTotal = "blocks-total";
	public static final int STAT_blocksTotal = 26;
	private static final String blocksPerGame = "blocks-per-game";
	public static final int STAT_blocksPerGame = 27;
	private static final String turnoversTotal = "turnovers-total";
	public static final int STAT_turnoversTotal = 28;
	private static final String teamTurnoversTotal = "team-turnovers-total";
	public static final int STAT_teamTurnoversTotal = 29;
	private static final String turnoversPerGame = "turnovers-per-game";
	public static final int STAT_turnoversPerGame = 30;
	private static final String teamTurnoversPerGame = "team-turnovers-per-game";
	public static final int STAT_teamTurnoversPerGame = 31;

	// team defense
	private static final String personalFouls = "personal-fouls";
	/**
	 * Ids 32 to 44 (defense, penalties and violations) are absent from mStatsLUT, so they can only
	 * be stored through parsePenaltyStats, not through attribute sweeps.
	 */
	public static final int STAT_personalFouls = 32;
	private static final String disqualifications = "disqualifications";
	public static final int STAT_disqualifications = 33;
	private static final String personalFoulAverage = "personal-foul-average";
	public static final int STAT_personalFoulAverage = 34;

	// team penalties
	private static final String technicalFoulsPlayer = "technical-fouls-player";
	public static final int STAT_technicalFoulsPlayer = 35;
	private static final String technicalFoulsTeam = "technical-fouls-team";
	public static final int STAT_technicalFoulsTeam = 36;
	private static final String technicalFoulsCoach = "technical-fouls-coach";
	public static final int STAT_technicalFoulsCoach = 37;
	private static final String technicalFoulsBench = "technical-fouls-bench";
	public static final int STAT_technicalFoulsBench = 38;
	private static final String flagrantFouls = "flagrant-fouls";
	public static final int STAT_flagrantFouls = 39;
	private static final String ejectionsPlayer = "ejections-player";
	public static final int STAT_ejectionsPlayer = 40;
	private static final String ejectionsCoach = "ejections-coach";
	public static final int STAT_ejectionsCoach = 41;

	//violations
	private static final String violationsShotClock = "violations-shot-clock";
	public static final int STAT_violationsShotClock = 42;
	private static final String violationsIllegalDefense = "violations-illegal-defense";
	public static final int STAT_violationsIllegalDefense = 43;
	private static final String violationsOffThreeSeconds = "violations-off-3-seconds";
	public static final int STAT_violationsOffThreeSeconds = 44;
	private static final String blocksOpponent = "blocks-opponent";
	/**
	 * Ids 45 to 55 are in mStatsLUT, but their descriptions in getStatDesc are the raw attribute
	 * names rather than resource strings.
	 */
	public static final int STAT_blocksOpponent = 45;
	private static final String stealsOpponent = "steals-opponent";
	public static final int STAT_stealsOpponent = 46;
	private static final String reboundsOpponentDefensive = "rebounds-opponent-defensive";
	public static final int STAT_reboundsOpponentDefensive = 47;
	private static final String reboundsOpponentOffensive = "rebounds-opponent-offensive";
	public static final int STAT_reboundsOpponentOffensive = 48;
	private static final String reboundsOpponentTotal = "rebounds-opponent-total";
	public static final int STAT_reboundsOpponentTotal = 49;
	private static final String pointsScoredAgainstPerGame = "points-scored-against-per-game";
	public static final int STAT_pointsScoredAgainstPerGame = 50;
	private static final String fieldGoalsAgainstPerGame = "field-goals-against-per-game";
	public static final int STAT_fieldGoalsAgainstPerGame = 51;
	private static final String fieldGoalsPerGame = "field-goals-per-game";
	public static final int STAT_fieldGoalsPerGame = 52;
	private static final String freeThrowsPerGame = "free-throws-per-game";		
	public static final int STAT_freeThrowsPerGame = 53;
	private static final String teamReboundsOpponentTotal = "team-rebounds-opponent-total";		
	public static final int STAT_teamReboundsOpponentTotal = 54;
	private static final String threePointersPerGame = "three-pointers-per-game";		
	public static final int STAT_threePointersPerGame = 55;
	
	/**
	 * Leaves all state to Team's no-argument constructor; no stats exist until a parse method
	 * runs.
	 */
	public BasketballTeam() {
		super();
	}

	/**
	 * Passes the element's attributes to Team's constructor; this class reads none of them here.
	 */
	public BasketballTeam(Attributes atts) {
		super(atts);
	}

	/**
	 * Overrides Team to report the fixed participant type code 5.
	 */
	public int getParticipantType() {
		return 5;
	}

	/**
	 * Overrides the Team factory so players created through it are BasketballPlayer instances.
	 */
	protected Player createPlayer() {
		return new BasketballPlayer();
	}

	/**
	 * Team's stat parsing runs first, and then the one basketball-only attribute is added on top.
	 */
	public void parseStats(Attributes atts) {
		super.parseStats(atts);

		// parse stats specific to basketball teams
		String value = atts.getValue(timePlayedTotal);
		if (value != null) {
			// Uses the three-argument setStat(int, String, String) overload with "-" as the last
			// argument. That is a different overload from this class's scope-based setStat(int,
			// int, String).
			setStat(BasketballTeam.STAT_timePlayedTotal, value, "-");
		}
	}

	/**
	 * Forces league scope before the sweep, so every recognized attribute lands in the value
	 * field. The scope also stays league for later calls that carry no competition-scope.
	 */
	public void parseTeamStats(Attributes atts) {
		mCompetitionScope = SCOPE_LEAGUE;		
		setStats(atts);
	}

	/**
	 * A missing or unrecognized competition-scope keeps the previous scope. For example,
	 * competition-scope="team-opposing" with field-goals-made="30" stores "30" as opponentvalue on
	 * record 2.
	 */
	public void parseBasketballStats(Attributes atts) {
		String value = atts.getValue(competition_scope);
		if (value != null) {
			if (value.equals(league)) {
				mCompetitionScope = SCOPE_LEAGUE;
			} else if (value.equals(team_opposing)) {
				mCompetitionScope = SCOPE_OPPOSING;
			}
		}
		
		setStats(atts);
	}

	/**
	 * Attribute names read by parsePenaltyStats: type names the stat and count holds its value.
	 */
	private static final String type = "type";
	private static final String count = "count";

	// team penalties
	// <type>technical-fouls-team</type> <count>7</count>
	// <type>technical-fouls-coach</type> <count>1</count>
	// <type>technical-fouls-bench</type> <count>0</count>
	// <type>flagrant-fouls</type> <count>0</count>
	// <type>ejections-player</type> <count>0</count>
	// <type>ejections-coach</type> <count>0</count>
	// <type>violations-shot-clock</type> <count>3</count>
	// <type>violations-illegal-defense</type> <count>1</count>
	// <type>violations-off-3-seconds</type> <count>9</count>
	public void parsePenaltyStats(Attributes atts) {
		// Same scope selection as parseBasketballStats, with the same carry-over when the
		// attribute is absent or unknown.
		String value = atts.getValue(competition_scope);
		if (value != null) {
			if (value.equals(league)) {
				mCompetitionScope = SCOPE_LEAGUE;
			} else if (value.equals(team_opposing)) {
				mCompetitionScope = SCOPE_OPPOSING;
			}
		}

		// defense
		value = atts.getValue(type);
		// If the count attribute is missing, c is null and that null is stored in the chosen
		// field.
		String c = atts.getValue(count);

		// An unrecognized or missing type stores nothing, though the scope change above still
		// persists. For example, type="violations-shot-clock" count="3" under league scope sets
		// record 42's value to "3".
		if (value != null) {
			if (value.equals(personalFouls)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_personalFouls, c);
			} else if (value.equals(disqualifications)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_disqualifications, c);
			} else if (value.equals(personalFoulAverage)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_personalFoulAverage, c);
			}
			// penalties
			else if (value.equals(technicalFoulsPlayer)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_technicalFoulsPlayer, c);
			} else if (value.equals(technicalFoulsTeam)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_technicalFoulsTeam, c);
			} else if (value.equals(technicalFoulsCoach)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_technicalFoulsCoach, c);
			} else if (value.equals(technicalFoulsBench)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_technicalFoulsBench, c);
			} else if (value.equals(flagrantFouls)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_flagrantFouls, c);
			} else if (value.equals(ejectionsPlayer)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_ejectionsPlayer, c);
			} else if (value.equals(ejectionsCoach)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_ejectionsCoach, c);
			} 
			else if (value.equals(violationsShotClock)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_violationsShotClock, c);
			}
			 else if (value.equals(violationsIllegalDefense)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_violationsIllegalDefense, c);
			}
			 else if (value.equals(violationsOffThreeSeconds)) {
				setStat(mCompetitionScope, BasketballTeam.STAT_violationsOffThreeSeconds, c);
			}
		}
	}

	/**
	 * The argument is used as a position in mStatsList, which holds records in first-seen order,
	 * not as a stat id. getTeamStat(0) returns whichever record was created first. Returns null
	 * only before any record exists; a position past the end throws IndexOutOfBoundsException from
	 * ArrayList.
	 */
	public SportsTeamStat getTeamStat(int key) {
		SportsTeamStat tstat = null;
		if (mStatsList != null) {
			tstat = mStatsList.get(key);
		}
		return tstat;
	}

	/**
	 * The first call builds the whole table from Configuration's application context, so that
	 * context must be available then. Later calls only look the id up.
	 */
	public static String getStatDesc(int key) {
		if (mStatsDescLUT == null) {
			mStatsDescLUT = new HashMap<Integer, String>();

			Context context = Configuration.getApplicationContext();
			mStatsDescLUT.put(STAT_timePlayedTotal, context.getString(R.string.statMinutes));
			mStatsDescLUT.put(STAT_fieldGoalsMade, context.getString(R.string.statFieldGoals));
			// Entries with four leading spaces are sub-items; their labels are indented beneath
			// the preceding unindented total, such as Field Goals, then Attempted and Percentage.
			mStatsDescLUT.put(STAT_fieldGoalsAttempted, "    " + context.getString(R.string.statAttempted));
			mStatsDescLUT.put(STAT_fieldGoalsPercentage, "    " + context.getString(R.string.statPercentage));
			mStatsDescLUT.put(STAT_freeThrowsMade, context.getString(R.string.statFreeThrows));
			mStatsDescLUT.put(STAT_freeThrowsAttempted, "    " + context.getString(R.string.statAttempted));
			mStatsDescLUT.put(STAT_freeThrowsPercentage, "    " + context.getString(R.string.statPercentage));
			mStatsDescLUT.put(STAT_threePointersMade, context.getString(R.string.statThreePointers));
			mStatsDescLUT.put(STAT_threePointersAttempted, "    " + context.getString(R.string.statAttempted));
			mStatsDescLUT.put(STAT_threePointersPercentage, "    " + context.getString(R.string.statPercentage));
			mStatsDescLUT.put(STAT_pointsScoredTotal, context.getString(R.string.statPoints));
			mStatsDescLUT.put(STAT_pointsScoredOffTurnovers, "    " + context.getString(R.string.statPointsOffTurnovers));
			mStatsDescLUT.put(STAT_pointsScoredPerGame, "    " + context.getString(R.string.statPointsAvg));
			mStatsDescLUT.put(STAT_reboundsTotal, context.getString(R.string.statRebounds));
			mStatsDescLUT.put(STAT_reboundsOffensive, "    " + context.getString(R.string.statOffensive));
			mStatsDescLUT.put(STAT_reboundsDefensive, "    " + context.getString(R.string.statDefensive));
			mStatsDescLUT.put(STAT_teamReboundsTotal, "    " + context.getString(R.string.statTeam));
			mStatsDescLUT.put(STAT_reboundsOffensivePerGame, "    " + context.getString(R.string.statOffensiveAvg));
			mStatsDescLUT.put(STAT_reboundsDefensivePerGame, "    " + context.getString(R.string.statDefensiveAvg));
			mStatsDescLUT.put(STAT_reboundsPerGame, "    " + context.getString(R.string.statTotalAvg));
			mStatsDescLUT.put(STAT_teamReboundsPerGame, "    " + context.getString(R.string.statTeamAvg));
			mStatsDescLUT.put(STAT_assistsTotal, context.getString(R.string.statAssists));
			mStatsDescLUT.put(STAT_assistsPerGame, "    " + context.getString(R.string.statAverage));
			mStatsDescLUT.put(STAT_stealsTotal, context.getString(R.string.statSteals));
			mStatsDescLUT.put(STAT_stealsPerGame, "    " + context.getString(R.string.statAverage));
			mStatsDescLUT.put(STAT_blocksTotal, context.getString(R.string.statBlockedShots));
			mStatsDescLUT.put(STAT_blocksPerGame, "    " + context.getString(R.string.statAverage));
			mStatsDescLUT.put(STAT_turnoversTotal, context.getString(R.string.statTurnovers));
			mStatsDescLUT.put(STAT_teamTurnoversTotal, "    " + context.getString(R.string.statTeam));
			mStatsDescLUT.put(STAT_turnoversPerGame, "    " + context.getString(R.string.statTurnoverAvg));
			mStatsDescLUT.put(STAT_teamTurnoversPerGame, "    " + context.getString(R.string.statTeamTurnoverAvg));

			mStatsDescLUT.put(STAT_personalFouls, context.getString(R.string.statPersonalFouls));
			mStatsDescLUT.put(STAT_disqualifications, "    " + context.getString(R.string.statDisqualifications));
			mStatsDescLUT.put(STAT_personalFoulAverage, "    " + context.getString(R.string.statPersonalFoulAverage));

			mStatsDescLUT.put(STAT_technicalFoulsPlayer, context.getString(R.string.statTechnicalFoulsPlayer));
			mStatsDescLUT.put(STAT_technicalFoulsTeam, "    " + context.getString(R.string.statTechnicalFoulsTeam));
			mStatsDescLUT.put(STAT_technicalFoulsCoach, "    " + context.getString(R.string.statTechnicalFoulsCoach));
			mStatsDescLUT.put(STAT_technicalFoulsBench, "    " + context.getString(R.string.statTechnicalFoulsBench));
			mStatsDescLUT.put(STAT_flagrantFouls, context.getString(R.string.statFlagrantFouls));
			mStatsDescLUT.put(STAT_ejectionsPlayer, context.getString(R.string.statEjectionsPlayer));
			mStatsDescLUT.put(STAT_ejectionsCoach, context.getString(R.string.statEjectionsCoach));
			
			mStatsDescLUT.put(STAT_violationsShotClock, context.getString(R.string.statViolationsShotClock));
			mStatsDescLUT.put(STAT_violationsIllegalDefense, context.getString(R.string.statViolationsIllegalDefense));
			mStatsDescLUT.put(STAT_violationsOffThreeSeconds, context.getString(R.string.statViolationsOffThreeSeconds));
			// From here on, the labels are the XML attribute names themselves rather than resource
			// strings.
			mStatsDescLUT.put(STAT_stealsOpponent, stealsOpponent);
			mStatsDescLUT.put(STAT_reboundsOpponentDefensive, reboundsOpponentDefensive);
			mStatsDescLUT.put(STAT_reboundsOpponentOffensive, reboundsOpponentOffensive);
			mStatsDescLUT.put(STAT_reboundsOpponentTotal, reboundsOpponentTotal);
			mStatsDescLUT.put(STAT_blocksOpponent, blocksOpponent);
			
			mStatsDescLUT.put(STAT_fieldGoalsAgainstPerGame, fieldGoalsAgainstPerGame);
			mStatsDescLUT.put(STAT_fieldGoalsPerGame, fieldGoalsPerGame);
			mStatsDescLUT.put(STAT_freeThrowsPerGame, freeThrowsPerGame);
			mStatsDescLUT.put(STAT_pointsScoredAgainstPerGame, pointsScoredAgainstPerGame);
			mStatsDescLUT.put(STAT_teamReboundsOpponentTotal, teamReboundsOpponentTotal);
			mStatsDescLUT.put(STAT_threePointersPerGame, threePointersPerGame);
		}

		// Any id not in the table, such as 0 or 56, gives an empty string rather than null.
		return mStatsDescLUT.containsKey(key) ? mStatsDescLUT.get(key) : "";
	}

	/**
	 * Maps an XML attribute name to its stat id, returning 0 for a null or unknown name. Names
	 * such as competition-scope, or the penalty types, therefore fall through to 0 and are skipped
	 * by setStats.
	 */
	private static int statFromName(String key) {
		int stat = 0;
		if (key != null) {
			if (mStatsLUT == null) {
				mStatsLUT = new HashMap<String, Integer>();
				mStatsLUT.put(timePlayedTotal, STAT_timePlayedTotal);
				mStatsLUT.put(fieldGoalsMade, STAT_fieldGoalsMade);
				mStatsLUT.put(fieldGoalsAttempted, STAT_fieldGoalsAttempted);
				mStatsLUT.put(fieldGoalsPercentage, STAT_fieldGoalsPercentage);
				mStatsLUT.put(freeThrowsMade, STAT_freeThrowsMade);
				mStatsLUT.put(freeThrowsAttempted, STAT_freeThrowsAttempted);
				mStatsLUT.put(freeThrowsPercentage, STAT_freeThrowsPercentage);
				mStatsLUT.put(threePointersMade, STAT_threePointersMade);
				mStatsLUT.put(threePointersAttempted, STAT_threePointersAttempted);
				mStatsLUT.put(threePointersPercentage, STAT_threePointersPercentage);
				mStatsLUT.put(pointsScoredTotal, STAT_pointsScoredTotal);
				mStatsLUT.put(pointsScoredOffTurnovers, STAT_pointsScoredOffTurnovers);
				mStatsLUT.put(pointsScoredPerGame, STAT_pointsScoredPerGame);
				mStatsLUT.put(reboundsTotal, STAT_reboundsTotal);
				mStatsLUT.put(reboundsOffensive, STAT_reboundsOffensive);
				mStatsLUT.put(reboundsDefensive, STAT_reboundsDefensive);
				mStatsLUT.put(teamReboundsTotal, STAT_teamReboundsTotal);
				mStatsLUT.put(reboundsOffensivePerGame, STAT_reboundsOffensivePerGame);
				mStatsLUT.put(reboundsDefensivePerGame, STAT_reboundsDefensivePerGame);
				mStatsLUT.put(reboundsPerGame, STAT_reboundsPerGame);
				mStatsLUT.put(teamReboundsPerGame, STAT_teamReboundsPerGame);
				mStatsLUT.put(assistsTotal, STAT_assistsTotal);
				mStatsLUT.put(assistsPerGame, STAT_assistsPerGame);
				mStatsLUT.put(stealsTotal, STAT_stealsTotal);
				mStatsLUT.put(stealsPerGame, STAT_stealsPerGame);
				mStatsLUT.put(blocksTotal, STAT_blocksTotal);
				mStatsLUT.put(blocksPerGame, STAT_blocksPerGame);
				mStatsLUT.put(turnoversTotal, STAT_turnoversTotal);
				mStatsLUT.put(teamTurnoversTotal, STAT_teamTurnoversTotal);
				mStatsLUT.put(turnoversPerGame, STAT_turnoversPerGame);
				mStatsLUT.put(teamTurnoversPerGame, STAT_teamTurnoversPerGame);
				
				mStatsLUT.put(stealsOpponent, STAT_stealsOpponent);
				mStatsLUT.put(reboundsOpponentDefensive, STAT_reboundsOpponentDefensive);
				mStatsLUT.put(reboundsOpponentOffensive, STAT_reboundsOpponentOffensive);
				mStatsLUT.put(reboundsOpponentTotal, STAT_reboundsOpponentTotal);
				mStatsLUT.put(blocksOpponent, STAT_blocksOpponent);
				mStatsLUT.put(fieldGoalsAgainstPerGame, STAT_fieldGoalsAgainstPerGame);
				mStatsLUT.put(fieldGoalsPerGame, STAT_fieldGoalsPerGame);
				mStatsLUT.put(freeThrowsPerGame, STAT_freeThrowsPerGame);
				mStatsLUT.put(pointsScoredAgainstPerGame, STAT_pointsScoredAgainstPerGame);
				mStatsLUT.put(teamReboundsOpponentTotal, STAT_teamReboundsOpponentTotal);
				mStatsLUT.put(threePointersPerGame, STAT_threePointersPerGame);
			}
			// For example, "assists-total" gives 22, and "personal-fouls" is not present, so it
			// gives 0.
			if (mStatsLUT.containsKey(key)) {
				stat = mStatsLUT.get(key);
			} 
		}
		return stat;
	}

	/**
	 * Public entry for storing one stat under an explicit scope. It creates the map and list
	 * together on first use and keeps exactly one record per id.
	 */
	public void setStat(int scope, int key, String value) {
		// setup the HashLUTs
		if (mStatsMap == null) {
			mStatsMap = new HashMap<Integer, SportsTeamStat>();
			mStatsList = new ArrayList<SportsTeamStat>();
		}

		SportsTeamStat tstat;
		// The first time an id is seen, the new record is appended to mStatsList, which fixes its
		// position for getTeamStat. A repeated id reuses that record, so a league call with "30"
		// followed by an opposing call with "28" leaves value "30" and opponentvalue "28" on one
		// record.
		if (!mStatsMap.containsKey(key)) {
			tstat = new SportsTeamStat();
			tstat.key = key;

			mStatsMap.put(key, tstat);
			mStatsList.add(tstat);
		} else {
			tstat = mStatsMap.get(key);
		}
		// A scope other than the two known codes still creates the record but leaves both of its
		// fields as they were.
		if (scope == SCOPE_LEAGUE) {
			tstat.value = value;
		} else if (scope == SCOPE_OPPOSING) {
			tstat.opponentvalue = value;
		}
	}

	/**
	 * Sweeps every attribute of the element, keyed by local name, and stores those that map to a
	 * stat id under the current mCompetitionScope. It repeats setStat's create-or-reuse logic
	 * inline.
	 */
	private void setStats(Attributes atts) {
		// setup the HashLUTs
		if (mStatsMap == null) {
			mStatsMap = new HashMap<Integer, SportsTeamStat>();
			mStatsList = new ArrayList<SportsTeamStat>();
		}

		final int len = atts.getLength();
		for (int i = 0; i < len; i++) {
			String str = atts.getValue(i);

			// An attribute whose value is null is skipped, so it never creates a record.
			if (str != null) {
				String key = atts.getLocalName(i);
				int k = statFromName(key);
				// Id 0 means statFromName did not recognize the name, for example the
				// competition-scope attribute on the same element.
				if (k != 0) {
					SportsTeamStat tstat;
					if (!mStatsMap.containsKey(k)) {
						tstat = new SportsTeamStat();
						tstat.key = k;

						mStatsMap.put(k, tstat);
						mStatsList.add(tstat);
					} else {
						tstat = mStatsMap.get(k);
					}
					// With scope still 0, the default branch leaves the newly created record
					// without a value.
					switch (mCompetitionScope) {
					case SCOPE_LEAGUE:
						tstat.value = str;
						break;
					case SCOPE_OPPOSING:
						tstat.opponentvalue = str;
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * If the element carries alignment-scope, or failing that competition-scope, one
	 * SportsOutcomeTotal is built from all of its attributes and appended to outcomeTotals,
	 * created lazily. Only elements with neither attribute go to Team's handling.
	 */
	public void parseOutcomeTotals(Attributes atts) {
		String scope = atts.getValue(alignment_scope);
		if (scope != null) {
			if (outcomeTotals == null) {
				outcomeTotals = new ArrayList<SportsOutcomeTotal>();
			}
			outcomeTotals.add(new SportsOutcomeTotal(atts));
		} else {
			scope = atts.getValue(competition_scope);
			if (scope != null) {
				if (outcomeTotals == null) {
					outcomeTotals = new ArrayList<SportsOutcomeTotal>();
				}
				outcomeTotals.add(new SportsOutcomeTotal(atts));
			} else {
				super.parseOutcomeTotals(atts);
			}
		}
	}	
}
