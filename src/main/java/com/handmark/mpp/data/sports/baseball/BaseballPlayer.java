/*
 * Parses a baseball player's statistics from XML element attributes into numeric stat ids and
 * ordered display rows, and works out the player's fielding position. Each parse method puts a
 * scope word ("Hitting", "Pitching", "Fielding") in front of every attribute name, so that
 * statFromName can tell apart attributes that share a name, such as "hits" or "strikeouts". It
 * then records the values through setStat and arranges them into fixed StatGroup rows with
 * processStats. The name-to-id table is a lazily built static map that all instances share. The
 * position comes from the "position-regular" property written by parseGameStats and is cached once
 * found; processStats reads it for the pickoffs column, so game stats must be parsed before
 * pitching or fielding stats for a catcher to be recognized.
 */
package com.handmark.mpp.data.sports.baseball;

import android.content.Context;

import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsStat;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class BaseballPlayer extends Player
{
	/**
	 * Static lookup from a scope-prefixed attribute name to a STAT id. It stays null until the
	 * first statFromName call with a non-null name fills it, and from then on every instance
	 * shares the same map.
	 */
	protected static HashMap<String, Integer> mStatsLUT = null;

	/**
	 * Position codes produced by getPlayerPosition and accepted by getPositionDesc. The value 0 is
	 * left free to mean an unknown or not yet resolved position, and mPlayerPosition depends on
	 * that.
	 */
	public static final int POSITION_pitcher 					= 1;
	public static final int POSITION_catcher 					= 2;
	public static final int POSITION_first_base 				= 3;
	public static final int POSITION_second_base 				= 4;
	public static final int POSITION_shortstop 					= 5;
	public static final int POSITION_third_base 				= 6;
	public static final int POSITION_left_field 				= 7;
	public static final int POSITION_center_field 				= 8;
	public static final int POSITION_right_field 				= 9;
	public static final int POSITION_designated_hitter 			= 10;

	/**
	 * Stat ids used as keys for setStat and getStatInternal. Id 0 is also statFromName's "no
	 * match" result, so setStats never stores positionScope as a stat. The ids must stay distinct
	 * across hitting, pitching and fielding because the rows built in processStats refer to stats
	 * only by these numbers.
	 */
	public static final int STAT_positionScope 					= 0;
	public static final int STAT_hittingGamesPlayed 			= 1;
	public static final int STAT_atBats 						= 2;
	public static final int STAT_runsScored 					= 3;
	public static final int STAT_hits 							= 4;
	public static final int STAT_battingAverage 				= 5;
	public static final int STAT_runsBattedIn 					= 6;
	public static final int STAT_singles 						= 7;
	public static final int STAT_doubles 						= 8;
	public static final int STAT_triples 						= 9;
	public static final int STAT_homeRuns 						= 10;
	public static final int STAT_atBatsPerHomeRun				= 11;
	public static final int STAT_extraBaseHits 					= 12;
	public static final int STAT_totalBases 					= 13;
	public static final int STAT_walks 							= 14;
	public static final int STAT_hittingStrikeOuts 				= 15;
	public static final int STAT_stolenBases 					= 16;
	public static final int STAT_stolenBaseAttempts 			= 17;
	public static final int STAT_hittingStolenBasesCaught 		= 18;
	public static final int STAT_onBasePercentage	 			= 19;
	public static final int STAT_sluggingPercentage 			= 20;
	public static final int STAT_onBasePlusSlugging 			= 21;
	public static final int STAT_runsCreated 					= 22;
	public static final int STAT_bunts 							= 23;
	public static final int STAT_sacrificeHits 					= 24;
	public static final int STAT_sacrificeFlies 				= 25;
	public static final int STAT_intentionalWalks 				= 26;
	public static final int STAT_hitByPitch 					= 27;
	public static final int STAT_flyBallsHit 					= 28;
	public static final int STAT_percentageFlysPops 			= 29;
	public static final int STAT_groundBallsHits 				= 30;
	public static final int STAT_percentageGroundBalls 			= 31;
	public static final int STAT_groundedIntoDoublePlays 		= 32;
	public static final int STAT_groundBallFlyBallHitRatio 		= 33;
	public static final int STAT_plateAppearances 				= 34;
	public static final int STAT_pitchedToPerPlateAppearance 	= 35;
	public static final int STAT_walksPerPlateAppearance 		= 36;
	public static final int STAT_walksPerStrikeout 				= 37;

	/**
	 * Pitching ids follow the hitting ids without a gap. Keys with the "Pitching" scope resolve to
	 * these, even when the bare attribute name is the same as a hitting one.
	 */
	public static final int STAT_pitchingGamesPitched 			= 38;
	public static final int STAT_pitchingGamesStarted 			= 39;
	public static final int STAT_wins 							= 40;
	public static final int STAT_losses 						= 41;
	public static final int STAT_earnedRunAverage 				= 42;
	public static final int STAT_saves 							= 43;
	public static final int STAT_qualityStarts 					= 44;
	public static final int STAT_holds 							= 45;
	public static final int STAT_inningsPitched 				= 46;
	public static final int STAT_pitchingHitsAllowed 			= 47;
	public static final int STAT_earnedRunsAllowed 				= 48;
	public static final int STAT_homeRunsAllowed 				= 49;
	public static final int STAT_basesOnBalls 					= 50;
	public static final int STAT_pitchingStrikeOuts 			= 51;
	public static final int STAT_strikeoutsPerNine 				= 52;
	public static final int STAT_pitchesPerStart 				= 53;
	public static final int STAT_walksAndHitsPerInning 			= 54;
	public static final int STAT_pitchCount 					= 55;
	public static final int STAT_pitchesPerInning 				= 56;
	public static final int STAT_wildPitches					= 57;
	public static final int STAT_balks							= 58;
	public static final int STAT_pickoffs						= 59;
	public static final int STAT_saveOpportunities				= 60;
	public static final int STAT_blownSaves						= 61;
	public static final int STAT_completeGames					= 62;
	public static final int STAT_runsAllowed					= 63;
	public static final int STAT_homerunsPerNine				= 64;
	public static final int STAT_shutouts						= 65;
	public static final int STAT_groundBallsAllowed				= 66;
	public static final int STAT_flyBallsAllowed				= 67;
	public static final int STAT_groundBallFlyBallAllowedRatio	= 68;
	public static final int STAT_battersSluggingPercentageAgainst	= 69;
	public static final int STAT_opponentBattingAverage			= 70;
	public static final int STAT_inheritedRunners				= 71;
	public static final int STAT_inheritedStranded				= 72;
	public static final int STAT_runSupport						= 73;
	public static final int STAT_stolenBasesAllowed				= 74;
	public static final int STAT_caughtStealing					= 75;
	public static final int STAT_groundIntoDoublePlay			= 76;

	/**
	 * Fielding ids. STAT_pitcherPickoffs also serves as the catcher's replacement for
	 * STAT_pickoffs in processStats.
	 */
	public static final int STAT_fieldingGamesPlayed			= 77;
	public static final int STAT_fieldingGamesStarted			= 78;
	public static final int STAT_inningsFielded					= 79;
	public static final int STAT_opportunities					= 80;
	public static final int STAT_putouts						= 81;
	public static final int STAT_assists						= 82;
	public static final int STAT_fieldingErrors					= 83;
	public static final int STAT_fieldingPercentage				= 84;
	public static final int STAT_rangeFactor					= 85;
	public static final int STAT_zoneRating						= 86;
	public static final int STAT_doublePlays					= 87;
	public static final int STAT_triplePlays						= 88;
	public static final int STAT_passedBalls						= 89;
	public static final int STAT_catchingStolenBasesCaught			= 90;
	public static final int STAT_catcherEarnedRunAverage			= 91;
	public static final int STAT_catcherPickoffs					= 92;
	public static final int STAT_pitcherPickoffs					= 93;
	public static final int STAT_catcherFieldingPercentage			= 94;

	/**
	 * Row keys for StatGroup. processStats fills only the numbered sub-groups, and each becomes
	 * one row whose stats keep the order of the id array passed in.
	 */
	public static final int STATGROUP_HITTING						= 1;
	public static final int STATGROUP_HITTING_TOTALS				= 2;

	public static final int STATGROUP_HITTING_TOTALS_1				= 3;
	public static final int STATGROUP_HITTING_TOTALS_2				= 4;
	public static final int STATGROUP_HITTING_TOTALS_3				= 5;
	public static final int STATGROUP_HITTING_TOTALS_4				= 6;
	public static final int STATGROUP_HITTING_TOTALS_5				= 7;

	public static final int STATGROUP_HITTING_EXPANDED				= 8;
	public static final int STATGROUP_HITTING_EXPANDED_1			= 9;
	public static final int STATGROUP_HITTING_EXPANDED_2			= 10;
	public static final int STATGROUP_HITTING_EXPANDED_3			= 11;
	public static final int STATGROUP_HITTING_EXPANDED_4			= 12;


	public static final int STATGROUP_PITCHING						= 13;

	public static final int STATGROUP_PITCHING_TOTALS				= 14;
	public static final int STATGROUP_PITCHING_TOTALS_1				= 15;
	public static final int STATGROUP_PITCHING_TOTALS_2				= 16;
	public static final int STATGROUP_PITCHING_TOTALS_3				= 17;
	public static final int STATGROUP_PITCHING_TOTALS_4				= 18;

	public static final int STATGROUP_PITCHING_PITCHES				= 19;
	public static final int STATGROUP_PITCHING_PITCHES_1			= 20;

	public static final int STATGROUP_PITCHING_EXPANDED				= 21;
	public static final int STATGROUP_PITCHING_EXPANDED_1			= 22;
	public static final int STATGROUP_PITCHING_EXPANDED_2			= 23;
	public static final int STATGROUP_PITCHING_EXPANDED_3			= 24;
	public static final int STATGROUP_PITCHING_EXPANDED_4			= 25;

	public static final int STATGROUP_FIELDING						= 26;

	public static final int STATGROUP_FIELDING_TOTALS				= 27;
	public static final int STATGROUP_FIELDING_TOTALS_1				= 28;
	public static final int STATGROUP_FIELDING_TOTALS_2				= 29;
	public static final int STATGROUP_FIELDING_TOTALS_3				= 30;

	public static final int STATGROUP_FIELDING_CATCHERS_AND_PITCHERS	= 31;
	public static final int STATGROUP_FIELDING_CATCHERS_AND_PITCHERS_1	= 32;
	public static final int STATGROUP_FIELDING_CATCHERS_AND_PITCHERS_2	= 33;

	/**
	 * Position abbreviations that getPlayerPosition compares exactly, case included, with the
	 * "position-regular" property.
	 */
	private static final String pitcher = "P";
	private static final String catcher = "C";
	private static final String first_base = "1B";
	private static final String second_base = "2B";
	private static final String shortstop = "SS";
	private static final String third_base = "3B";
	private static final String left_field = "LF";
	private static final String center_field = "CF";
	private static final String right_field = "RF";
	private static final String designated_hitter = "DH";

	/**
	 * XML attribute names for each stat. Several names repeat across categories ("hits",
	 * "strikeouts", "bases-on-balls", "games-played", "games-started", "stolen-bases-caught"), and
	 * only the scope prefix added in setStats keeps them apart in mStatsLUT.
	 */
	private static final String hittingGamesPlayed = "games-played";
	private static final String atBats = "at-bats";
	private static final String runsScored = "runs-scored";
	private static final String hittingHits = "hits";
	private static final String battingAverage = "average";
	private static final String runsBattedIn = "rbi";
	private static final String singles = "singles";
	private static final String doubles = "doubles";
	private static final String triples = "triples";
	private static final String homeRuns = "home-runs";
	private static final String atBatsPerHomeRun = "at-bats-per-home-run";
	private static final String extraBaseHits = "hits-extra-base";
	private static final String totalBases = "total-bases";
	private static final String walks = "bases-on-balls";
	private static final String hittingStrikeOuts = "strikeouts";
	private static final String stolenBases = "stolen-bases";
	private static final String stolenBaseAttempts = "stolen-base-attempts";
	private static final String hittingStolenBasesCaught = "stolen-bases-caught";
	private static final String onBasePercentage = "on-base-percentage";
	private static final String sluggingPercentage = "slugging-percentage";
	private static final String onBasePlusSlugging = "on-base-plus-slugging-percentage";
	private static final String runsCreated = "runs-created";
	private static final String bunts = "bunts";
	private static final String sacrificeHits = "sac-bunts";
	private static final String sacrificeFlies = "sac-flies";
	private static final String intentionalWalks = "bases-on-balls-intentional";
	private static final String hitByPitch = "hit-by-pitch";
	private static final String flyBallsHit = "fly-balls-hit";
	private static final String percentageFlysPops = "percentage-flys-pops";
	private static final String groundBallsHits = "ground-balls-hit";
	private static final String percentageGroundBalls = "percentage-ground-balls";
	private static final String groundedIntoDoublePlays = "grounded-into-double-play";
	private static final String groundBallFlyBallHitRatio = "ground-ball-fly-ball-hit-ratio";
	private static final String plateAppearances = "plate-appearances";
	private static final String pitchedToPerPlateAppearance = "pitched-to-per-plate-appearance";
	private static final String walksPerPlateAppearance = "walks-per-plate-appearance";
	private static final String walksPerStrikeout = "walks-per-strikeout";

	/**
	 * Pitching attribute names. "hits", "strikeouts" and "bases-on-balls" match hitting names and
	 * resolve to pitching ids only under the "Pitching" prefix.
	 */
	private static final String pitchingGamesPitched = "games-pitched";
	private static final String pitchingGamesStarted = "games-started";
	private static final String wins = "wins";
	private static final String losses = "losses";
	private static final String earnedRunAverage = "era";
	private static final String saves = "saves";
	private static final String qualityStarts = "quality-starts";
	private static final String holds = "holds";
	private static final String inningsPitched = "innings-pitched";
	private static final String pitchingHitsAllowed = "hits";
	private static final String earnedRunsAllowed = "earned-runs";
	private static final String homeRunsAllowed = "home-runs-allowed";
	private static final String basesOnBalls = "bases-on-balls";
	private static final String pitchingStrikeOuts = "strikeouts";
	private static final String strikeoutsPerNine = "strikeouts-per-9";
	private static final String pitchesPerStart = "pitches-per-start";
	private static final String walksAndHitsPerInning = "walks-and-hits-per-inning";
	private static final String pitchCount = "pitch-count";
	private static final String pitchesPerInning = "pitches-per-inning";
	private static final String wildPitches = "wild-pitches";
	private static final String balks = "balks";
	private static final String pickoffs = "pick-offs";
	private static final String saveOpportunities = "saves-opportunities";
	private static final String blownSaves = "saves-blown";
	private static final String completeGames = "games-complete";
	private static final String runsAllowed = "runs-allowed";
	private static final String homerunsPerNine = "homeruns-per-9";
	private static final String shutouts = "shutouts";
	private static final String groundBallsAllowed = "ground-balls-allowed";
	private static final String flyBallsAllowed = "fly-balls-allowed";
	private static final String groundBallFlyBallAllowedRatio = "ground-ball-fly-ball-allowed-ratio";
	private static final String battersSluggingPercentageAgainst = "batters-slugging-percentage-against";
	private static final String opponentBattingAverage = "opponent-batting-average";
	private static final String inheritedRunners = "inherited-runners-total";
	private static final String inheritedStranded = "inherited-runners-stranded";
	private static final String runSupport = "run-support";
	private static final String stolenBasesAllowed = "stolen-bases-allowed";
	private static final String caughtStealing = "caught-stealing";
	private static final String groundIntoDoublePlay = "ground-into-double-play";

	/**
	 * Fielding attribute names. "games-played", "games-started" and "stolen-bases-caught" also
	 * appear above and map to fielding ids only under the "Fielding" prefix.
	 */
	private static final String fieldingGamesPlayed = "games-played";
	private static final String fieldingGamesStarted = "games-started";
	private static final String inningsFielded = "innings-played";
	private static final String opportunities = "fielding-chances";
	private static final String putouts = "putouts";
	private static final String assists = "assists";
	private static final String fieldingErrors = "errors";
	private static final String fieldingPercentage = "fielding-percentage";
	private static final String rangeFactor = "range-factor";
	private static final String zoneRating = "zone-rating";
	private static final String doublePlays = "double-plays";
	private static final String triplePlays = "triple-plays";
	private static final String passedBalls = "errors-passed-ball";
	private static final String catchingStolenBasesCaught = "stolen-bases-caught";
	private static final String catcherEarnedRunAverage = "catcher-earned-runs-average";
	private static final String catcherPickoffs = "catcher-pickoffs";
	private static final String pitcherPickoffs = "pitcher-pickoffs";
	private static final String catcherFieldingPercentage = "catcher-fielding-percentage";

	public static final String hitting = "hitting";
	public static final String pitching = "pitching";
	public static final String fielding = "fielding";

	/**
	 * Attribute that parseGameStats reads to fill the position property; statFromName does not map
	 * it, so it is not stored as a stat.
	 */
	private static final String positionScope = "position-scope";

	/**
	 * Cached position code. 0 means not resolved, so getPlayerPosition repeats the property lookup
	 * on each call until it finds one of the ten known abbreviations.
	 */
	protected int mPlayerPosition = 0;

	public BaseballPlayer()
	{
	}

	/**
	 * Passes the element attributes to the superclass constructor; no baseball stats are parsed
	 * here.
	 */
	public BaseballPlayer(Attributes atts)
	{
		super(atts);
	}

	/**
	 * Records stats from the attributes without a scope prefix, then copies the position-scope
	 * attribute into the "position-regular" property that getPlayerPosition reads. If the
	 * attribute is absent, SAX getValue returns null and that null is what gets passed on.
	 */
	public void parseGameStats(Attributes atts)
	{
		setStats(atts);
		setProperty("position-regular", atts.getValue(positionScope));
	}

	/**
	 * Stores the hitting attributes under the "Hitting" scope first, because processStats builds
	 * its rows from the stats already recorded. Each processStats call replaces its row only when
	 * at least one of the row's stats is present.
	 */
	public void parseOffensiveStats(Attributes atts)
	{
		setStats("Hitting", atts);

		processStats(STATGROUP_HITTING_TOTALS_1, new int[] {STAT_hittingGamesPlayed, STAT_atBats, STAT_runsScored, STAT_hits, STAT_battingAverage});
		processStats(STATGROUP_HITTING_TOTALS_2, new int[] {STAT_runsBattedIn, STAT_singles, STAT_doubles, STAT_triples, STAT_homeRuns});
		processStats(STATGROUP_HITTING_TOTALS_3, new int[] {STAT_totalBases, STAT_walks, STAT_hittingStrikeOuts, STAT_atBatsPerHomeRun});
		processStats(STATGROUP_HITTING_TOTALS_4, new int[] {STAT_stolenBases, STAT_stolenBaseAttempts, STAT_hittingStolenBasesCaught, STAT_extraBaseHits});
		processStats(STATGROUP_HITTING_TOTALS_5, new int[] {STAT_onBasePercentage, STAT_sluggingPercentage, STAT_onBasePlusSlugging});
		processStats(STATGROUP_HITTING_EXPANDED_1, new int[] {STAT_runsCreated, STAT_bunts, STAT_sacrificeHits, STAT_sacrificeFlies});
		processStats(STATGROUP_HITTING_EXPANDED_2, new int[] {STAT_intentionalWalks, STAT_hitByPitch, STAT_flyBallsHit, STAT_percentageFlysPops});
		processStats(STATGROUP_HITTING_EXPANDED_3, new int[] {STAT_groundBallsHits, STAT_percentageGroundBalls, STAT_groundedIntoDoublePlays, STAT_groundBallFlyBallHitRatio});
		processStats(STATGROUP_HITTING_EXPANDED_4, new int[] {STAT_plateAppearances, STAT_pitchedToPerPlateAppearance, STAT_walksPerPlateAppearance, STAT_walksPerStrikeout});
	}

	/**
	 * Same order for pitching. The PITCHES_1 row includes STAT_pickoffs, which processStats swaps
	 * for the pitcher-pickoffs stat when the resolved position is catcher.
	 */
	public void parsePitchingStats(Attributes atts)
	{
		setStats("Pitching", atts);

		processStats(STATGROUP_PITCHING_TOTALS_1, new int[] {STAT_pitchingGamesPitched, STAT_pitchingGamesStarted, STAT_wins, STAT_losses});
		processStats(STATGROUP_PITCHING_TOTALS_2, new int[] {STAT_earnedRunAverage, STAT_saves, STAT_qualityStarts, STAT_holds});
		processStats(STATGROUP_PITCHING_TOTALS_3, new int[] {STAT_inningsPitched, STAT_pitchingHitsAllowed, STAT_earnedRunsAllowed, STAT_homeRunsAllowed, STAT_basesOnBalls});
		processStats(STATGROUP_PITCHING_TOTALS_4, new int[] {STAT_pitchingStrikeOuts, STAT_strikeoutsPerNine, STAT_pitchesPerStart, STAT_walksAndHitsPerInning});
		processStats(STATGROUP_PITCHING_PITCHES_1, new int[] {STAT_pitchCount, STAT_pitchesPerInning, STAT_wildPitches, STAT_balks, STAT_pickoffs});
		processStats(STATGROUP_PITCHING_EXPANDED_1, new int[] {STAT_saveOpportunities, STAT_blownSaves, STAT_completeGames, STAT_runsAllowed});
		processStats(STATGROUP_PITCHING_EXPANDED_2, new int[] {STAT_homerunsPerNine, STAT_shutouts, STAT_battersSluggingPercentageAgainst, STAT_opponentBattingAverage});
		processStats(STATGROUP_PITCHING_EXPANDED_3, new int[] {STAT_groundBallsAllowed, STAT_flyBallsAllowed, STAT_groundBallFlyBallAllowedRatio, STAT_groundIntoDoublePlay});
		processStats(STATGROUP_PITCHING_EXPANDED_4, new int[] {STAT_inheritedRunners, STAT_inheritedStranded, STAT_runSupport, STAT_stolenBasesAllowed, STAT_caughtStealing});
	}

	/**
	 * The fielding rows are built after the "Fielding" attributes are stored. The last row uses
	 * STAT_pickoffs, a pitching id: a non-catcher gets whatever parsePitchingStats recorded for
	 * that id, and a catcher gets STAT_pitcherPickoffs instead. STAT_fieldingErrors and
	 * STAT_fieldingPercentage appear in two rows each.
	 */
	public void parseDefensiveStats(Attributes atts)
	{
		setStats("Fielding", atts);

		processStats(STATGROUP_FIELDING_TOTALS_1, new int[] {STAT_fieldingGamesPlayed, STAT_fieldingGamesStarted, STAT_inningsFielded, STAT_opportunities});
		processStats(STATGROUP_FIELDING_TOTALS_2, new int[] {STAT_assists, STAT_fieldingErrors, STAT_fieldingPercentage, STAT_rangeFactor});
		processStats(STATGROUP_FIELDING_TOTALS_3, new int[] {STAT_putouts, STAT_doublePlays, STAT_triplePlays});

		processStats(STATGROUP_FIELDING_CATCHERS_AND_PITCHERS_1, new int[] {STAT_catchingStolenBasesCaught, STAT_catcherEarnedRunAverage, STAT_catcherPickoffs});
		processStats(STATGROUP_FIELDING_CATCHERS_AND_PITCHERS_2, new int[] {STAT_pickoffs, STAT_fieldingErrors, STAT_passedBalls, STAT_fieldingPercentage});
	}

	/**
	 * Returns the fixed participant type 8 for every baseball player.
	 */
	@Override
	public int getParticipantType()
	{
		return 8;
	}

	@Override
	public int getPlayerPosition()
	{
		// The position is resolved lazily from the property. Once it is nonzero the cached value
		// is kept, even if the property changes later. Example: "SS" gives 5 and caches it; a
		// missing or unrecognized value gives 0, and the lookup runs again on the next call.
		if (mPlayerPosition == 0)
		{
			String prop = getPropertyValue("position-regular");
			mPlayerPosition = getPlayerPosition(prop);
		}
		return mPlayerPosition;
	}

	/**
	 * Maps a position code to its localized name from the app's string resources. A code of 0, or
	 * any code outside 1–10, leaves res_id at 0 and returns "" without touching the resources.
	 */
	@Override
	public String getPositionDesc(Context ctx, int pos)
	{
		int res_id = 0;
		switch (pos)
		{
		case POSITION_pitcher:
			res_id = R.string.pitcher;
			break;
		case POSITION_catcher:
			res_id = R.string.catcher;
			break;
		case POSITION_first_base:
			res_id = R.string.first_base;
			break;
		case POSITION_second_base:
			res_id = R.string.second_base;
			break;
		case POSITION_shortstop:
			res_id = R.string.shortstop;
			break;
		case POSITION_third_base:
			res_id = R.string.third_base;
			break;
		case POSITION_left_field:
			res_id = R.string.left_field;
			break;
		case POSITION_center_field:
			res_id = R.string.center_field;
			break;
		case POSITION_right_field:
			res_id = R.string.right_field;
			break;
		case POSITION_designated_hitter:
			res_id = R.string.designated_hitter;
			break;
		}

		return res_id != 0 ? ctx.getResources().getString(res_id) : "";
	}

	/**
	 * Null, empty and unrecognized names give 0. Matching is exact and case-sensitive, so "1B"
	 * gives 3 but "1b" or "dh" gives 0.
	 */
	private static int getPlayerPosition(String pos_name)
	{
		int pos = 0;
		if (pos_name != null && !pos_name.equals(""))
		{
			if (pos_name.equals(pitcher))
			{
				pos = POSITION_pitcher;
			}
			else if (pos_name.equals(catcher))
			{
				pos = POSITION_catcher;
			}
			else if (pos_name.equals(first_base))
			{
				pos = POSITION_first_base;
			}
			else if (pos_name.equals(second_base))
			{
				pos = POSITION_second_base;
			}
			else if (pos_name.equals(shortstop))
			{
				pos = POSITION_shortstop;
			}
			else if (pos_name.equals(third_base))
			{
				pos = POSITION_third_base;
			}
			else if (pos_name.equals(left_field))
			{
				pos = POSITION_left_field;
			}
			else if (pos_name.equals(center_field))
			{
				pos = POSITION_center_field;
			}
			else if (pos_name.equals(right_field))
			{
				pos = POSITION_right_field;
			}
			else if (pos_name.equals(designated_hitter))
			{
				pos = POSITION_designated_hitter;
			}
		}
		return pos;
	}

	/**
	 * Returns its argument unchanged, null included.
	 */
	public static String getPositionAbbreviation(String pos_name)
	{
		return pos_name;
	}
	
	// Keys are the scope ("Hitting", "Pitching", "Fielding") followed by the attribute name
	private static int statFromName(String name)
	{
		int stat_id = 0;
		if (name != null)
		{
			// The table is built on the first call with a non-null name and reused after that.
			// Every key starts with one of the three scope words, so the same attribute name can
			// appear once per scope without collisions.
			if (mStatsLUT == null)
			{
				mStatsLUT = new HashMap<String, Integer>();
				mStatsLUT.put("Hitting" + hittingGamesPlayed, STAT_hittingGamesPlayed);
				mStatsLUT.put("Hitting" + atBats, STAT_atBats);
				mStatsLUT.put("Hitting" + runsScored, STAT_runsScored);
				mStatsLUT.put("Hitting" + hittingHits, STAT_hits);
				mStatsLUT.put("Hitting" + battingAverage, STAT_battingAverage);
				mStatsLUT.put("Hitting" + runsBattedIn, STAT_runsBattedIn);
				mStatsLUT.put("Hitting" + singles, STAT_singles);
				mStatsLUT.put("Hitting" + doubles, STAT_doubles);
				mStatsLUT.put("Hitting" + triples, STAT_triples);
				mStatsLUT.put("Hitting" + homeRuns, STAT_homeRuns);
				mStatsLUT.put("Hitting" + atBatsPerHomeRun, STAT_atBatsPerHomeRun);
				mStatsLUT.put("Hitting" + extraBaseHits, STAT_extraBaseHits);
				mStatsLUT.put("Hitting" + totalBases, STAT_totalBases);
				mStatsLUT.put("Hitting" + walks, STAT_walks);
				mStatsLUT.put("Hitting" + hittingStrikeOuts, STAT_hittingStrikeOuts);
				mStatsLUT.put("Hitting" + stolenBases, STAT_stolenBases);
				mStatsLUT.put("Hitting" + stolenBaseAttempts, STAT_stolenBaseAttempts);
				mStatsLUT.put("Hitting" + hittingStolenBasesCaught, STAT_hittingStolenBasesCaught);
				mStatsLUT.put("Hitting" + onBasePercentage, STAT_onBasePercentage);
				mStatsLUT.put("Hitting" + sluggingPercentage, STAT_sluggingPercentage);
				mStatsLUT.put("Hitting" + onBasePlusSlugging, STAT_onBasePlusSlugging);
				mStatsLUT.put("Hitting" + runsCreated, STAT_runsCreated);
				mStatsLUT.put("Hitting" + bunts, STAT_bunts);
				mStatsLUT.put("Hitting" + sacrificeHits, STAT_sacrificeHits);
				mStatsLUT.put("Hitting" + sacrificeFlies, STAT_sacrificeFlies);
				mStatsLUT.put("Hitting" + intentionalWalks, STAT_intentionalWalks);
				mStatsLUT.put("Hitting" + hitByPitch, STAT_hitByPitch);
				mStatsLUT.put("Hitting" + flyBallsHit, STAT_flyBallsHit);
				mStatsLUT.put("Hitting" + percentageFlysPops, STAT_percentageFlysPops);
				mStatsLUT.put("Hitting" + groundBallsHits, STAT_groundBallsHits);
				mStatsLUT.put("Hitting" + percentageGroundBalls, STAT_percentageGroundBalls);
				mStatsLUT.put("Hitting" + groundedIntoDoublePlays, STAT_groundedIntoDoublePlays);
				mStatsLUT.put("Hitting" + groundBallFlyBallHitRatio, STAT_groundBallFlyBallHitRatio);
				mStatsLUT.put("Hitting" + plateAppearances, STAT_plateAppearances);
				mStatsLUT.put("Hitting" + pitchedToPerPlateAppearance, STAT_pitchedToPerPlateAppearance);
				mStatsLUT.put("Hitting" + walksPerPlateAppearance, STAT_walksPerPlateAppearance);
				mStatsLUT.put("Hitting" + walksPerStrikeout, STAT_walksPerStrikeout);

				mStatsLUT.put("Pitching" + pitchingGamesPitched, STAT_pitchingGamesPitched);
				mStatsLUT.put("Pitching" + pitchingGamesStarted, STAT_pitchingGamesStarted);
				mStatsLUT.put("Pitching" + wins, STAT_wins);
				mStatsLUT.put("Pitching" + losses, STAT_losses);
				mStatsLUT.put("Pitching" + earnedRunAverage, STAT_earnedRunAverage);
				mStatsLUT.put("Pitching" + saves, STAT_saves);
				mStatsLUT.put("Pitching" + qualityStarts, STAT_qualityStarts);
				mStatsLUT.put("Pitching" + holds, STAT_holds);
				mStatsLUT.put("Pitching" + inningsPitched, STAT_inningsPitched);
				mStatsLUT.put("Pitching" + pitchingHitsAllowed, STAT_pitchingHitsAllowed);
				mStatsLUT.put("Pitching" + earnedRunsAllowed, STAT_earnedRunsAllowed);
				mStatsLUT.put("Pitching" + homeRunsAllowed, STAT_homeRunsAllowed);
				mStatsLUT.put("Pitching" + basesOnBalls, STAT_basesOnBalls);
				mStatsLUT.put("Pitching" + pitchingStrikeOuts, STAT_pitchingStrikeOuts);
				mStatsLUT.put("Pitching" + strikeoutsPerNine, STAT_strikeoutsPerNine);
				mStatsLUT.put("Pitching" + pitchesPerStart, STAT_pitchesPerStart);
				mStatsLUT.put("Pitching" + walksAndHitsPerInning, STAT_walksAndHitsPerInning);
				mStatsLUT.put("Pitching" + pitchCount, STAT_pitchCount);
				mStatsLUT.put("Pitching" + pitchesPerInning, STAT_pitchesPerInning);
				mStatsLUT.put("Pitching" + wildPitches, STAT_wildPitches);
				mStatsLUT.put("Pitching" + balks, STAT_balks);
				mStatsLUT.put("Pitching" + pickoffs, STAT_pickoffs);
				mStatsLUT.put("Pitching" + saveOpportunities, STAT_saveOpportunities);
				mStatsLUT.put("Pitching" + blownSaves, STAT_blownSaves);
				mStatsLUT.put("Pitching" + completeGames, STAT_completeGames);
				mStatsLUT.put("Pitching" + runsAllowed, STAT_runsAllowed);
				mStatsLUT.put("Pitching" + homerunsPerNine, STAT_homerunsPerNine);
				mStatsLUT.put("Pitching" + shutouts, STAT_shutouts);
				mStatsLUT.put("Pitching" + groundBallsAllowed, STAT_groundBallsAllowed);
				mStatsLUT.put("Pitching" + flyBallsAllowed, STAT_flyBallsAllowed);
				mStatsLUT.put("Pitching" + groundBallFlyBallAllowedRatio, STAT_groundBallFlyBallAllowedRatio);
				mStatsLUT.put("Pitching" + battersSluggingPercentageAgainst, STAT_battersSluggingPercentageAgainst);
				mStatsLUT.put("Pitching" + opponentBattingAverage, STAT_opponentBattingAverage);
				mStatsLUT.put("Pitching" + inheritedRunners, STAT_inheritedRunners);
				mStatsLUT.put("Pitching" + inheritedStranded, STAT_inheritedStranded);
				mStatsLUT.put("Pitching" + runSupport, STAT_runSupport);
				mStatsLUT.put("Pitching" + stolenBasesAllowed, STAT_stolenBasesAllowed);
				mStatsLUT.put("Pitching" + caughtStealing, STAT_caughtStealing);
				mStatsLUT.put("Pitching" + groundIntoDoublePlay, STAT_groundIntoDoublePlay);

				mStatsLUT.put("Fielding" + fieldingGamesPlayed, STAT_fieldingGamesPlayed);
				mStatsLUT.put("Fielding" + fieldingGamesStarted, STAT_fieldingGamesStarted);
				mStatsLUT.put("Fielding" + inningsFielded, STAT_inningsFielded);
				mStatsLUT.put("Fielding" + opportunities, STAT_opportunities);
				mStatsLUT.put("Fielding" + putouts, STAT_putouts);
				mStatsLUT.put("Fielding" + assists, STAT_assists);
				mStatsLUT.put("Fielding" + fieldingErrors, STAT_fieldingErrors);
				mStatsLUT.put("Fielding" + fieldingPercentage, STAT_fieldingPercentage);
				mStatsLUT.put("Fielding" + rangeFactor, STAT_rangeFactor);
				mStatsLUT.put("Fielding" + zoneRating, STAT_zoneRating);
				mStatsLUT.put("Fielding" + doublePlays, STAT_doublePlays);
				mStatsLUT.put("Fielding" + triplePlays, STAT_triplePlays);
				mStatsLUT.put("Fielding" + passedBalls, STAT_passedBalls);
				mStatsLUT.put("Fielding" + catchingStolenBasesCaught, STAT_catchingStolenBasesCaught);
				mStatsLUT.put("Fielding" + catcherEarnedRunAverage, STAT_catcherEarnedRunAverage);
				mStatsLUT.put("Fielding" + catcherPickoffs, STAT_catcherPickoffs);
				mStatsLUT.put("Fielding" + pitcherPickoffs, STAT_pitcherPickoffs);
				mStatsLUT.put("Fielding" + catcherFieldingPercentage, STAT_catcherFieldingPercentage);
			}
			// Checking containsKey before get avoids unboxing a null Integer for an unknown name,
			// which would throw. Unknown names return 0; for example, "Pitchingera" gives 42 while
			// "Hittingera" gives 0.
			if (mStatsLUT.containsKey(name))
			{
				stat_id = mStatsLUT.get(name);
			}
		}
		return stat_id;
	}

	// Ratings
	@Override
	public void parseRating(Attributes atts)
	{
		// Each call appends one more rating built from the element's attributes; earlier ratings
		// are never replaced or removed.
		mRatings.add(new BaseballRating(atts));
	}

	/**
	 * Returns true as soon as any BaseballRating in mRatings reports this flag. Entries of other
	 * types are skipped, and an empty list gives false. The other leader checks below scan the
	 * list the same way, each for its own flag.
	 */
	public boolean isAtBatsLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isAtBatsLeader())
				return true;
		}
		return false;
	}

	public boolean isRunsScoredLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isRunsScoredLeader())
				return true;
		}
		return false;
	}

	public boolean isHitsLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isHitsLeader())
				return true;
		}
		return false;
	}

	public boolean isRunsBattedInLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isRunsBattedInLeader())
				return true;
		}
		return false;
	}

	public boolean isDoublesLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isDoublesLeader())
				return true;
		}
		return false;
	}

	public boolean isTriplesLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isTriplesLeader())
				return true;
		}
		return false;
	}

	public boolean isHomeRunsLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isHomeRunsLeader())
				return true;
		}
		return false;
	}

	public boolean isWalksLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isWalksLeader())
				return true;
		}
		return false;
	}


	/**
	 * The pitching leader checks use the same scan: the first BaseballRating with the flag set
	 * gives true, and none gives false.
	 */
	public boolean isInningsPitchedLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isInningsPitchedLeader())
				return true;
		}
		return false;
	}

	public boolean isHitsAllowedLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isHitsAllowedLeader())
				return true;
		}
		return false;
	}

	public boolean isRunsAllowedLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isRunsAllowedLeader())
				return true;
		}
		return false;
	}

	public boolean isEarnedRunsAllowedLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isEarnedRunsAllowedLeader())
				return true;
		}
		return false;
	}

	public boolean isTotalWalksAllowedLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isTotalWalksAllowedLeader())
				return true;
		}
		return false;
	}

	public boolean isStrikeOutsLeader()
	{
		for (int i = 0; i < mRatings.size(); ++i)
		{
			Object rating = mRatings.get(i);
			if (rating instanceof BaseballRating && ((BaseballRating)rating).isStrikeOutsLeader())
				return true;
		}
		return false;
	}


	/**
	 * Builds one display row for statgroup from the listed ids, in the order given. Missing stats
	 * stay in the row as null entries, so each stat keeps its column. For example, TOTALS_5 with
	 * only an on-base percentage stored becomes [stat, null, null]. A row in which every stat is
	 * missing is not created, and an existing row is left as it was.
	 */
	private void processStats(int statgroup, int[] stat_ids)
	{
		// With no earlier setStats call no stats were recorded, so no rows are built or changed.
		if (mStatsMap != null)
		{
			ArrayList<SportsStat> statsList = new ArrayList<SportsStat>();
			boolean bExists = false; // at least one stat exists
			for (int id : stat_ids)
			{
				SportsStat stat = getStatInternal(id);

				// Special case for catcher pickoffs stats
				if (id == BaseballPlayer.STAT_pickoffs)
				{
					// The stored position decides the pickoffs column, so the result depends on
					// parseGameStats having set "position-regular" before this runs; an unresolved
					// position takes the non-catcher path.
					int position = getPlayerPosition();
					if (position == BaseballPlayer.POSITION_catcher)
					{
						stat = getStatInternal(BaseballPlayer.STAT_pitcherPickoffs);
						if (stat == null)
						{
							// Create stat so that element exists but will have no value - empty
							setStat(BaseballPlayer.STAT_pitcherPickoffs, "-");
							stat = getStatInternal(BaseballPlayer.STAT_pitcherPickoffs);
						}
					}
				}

				// A single non-null stat is enough for the row to be kept.
				if (stat != null)
					bExists = true;
				statsList.add(stat);
			}
			// Rows are looked up by key, and a new one is added to mStatGroups only the first time
			// that key is seen.
			if (bExists)
			{
				StatGroup sgroup = getStatGroupInternal(statgroup);
				if (sgroup == null)
				{
					sgroup = new StatGroup();
					sgroup.key = statgroup;
					mStatGroups.add(sgroup);
				}
				// Clearing before addAll means parsing again replaces the row's contents instead
				// of appending duplicates.
				sgroup.stats.clear();
				sgroup.stats.addAll(statsList);
			}
		}
	}

	/**
	 * Variant with no scope prefix, used by parseGameStats; the attribute local name alone becomes
	 * the lookup key.
	 */
	private void setStats(Attributes atts)
	{
		setStats("", atts);
	}

	private void setStats(String scope, Attributes atts)
	{
		// Both collections are created together on the first call. Later calls add to them rather
		// than reset them, so hitting, pitching and fielding stats build up in one store that
		// processStats reads.
		if (mStatsMap == null)
		{
			mStatsMap = new HashMap<Integer, SportsStat>();
			mStatsList = new ArrayList<SportsStat>();
		}
		int count = atts.getLength();
		for (int i = 0; i < count; ++i)
		{
			String value = atts.getValue(i);
			// Attributes with a null value are skipped entirely.
			if (value != null)
			{
				String key = atts.getLocalName(i);
				// The key is the scope followed by the local name. Example: scope "Pitching" with
				// attribute "hits" gives "Pitchinghits", which maps to 47; the same attribute
				// under "Hitting" maps to 4. Names that do not match give 0 and are ignored.
				int s = statFromName(scope + key);
				if (s != 0)
				{
					// An empty attribute value is stored as "???" so the stat exists and its row
					// still appears; an attribute that is absent stores nothing.
					if (value.length() == 0)
						value = "???";

					setStat(s, value);
				}
			}
		}
	}
}
