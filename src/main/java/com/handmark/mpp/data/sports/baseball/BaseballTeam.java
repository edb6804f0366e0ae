/*
 * Extends Team with baseball parsing: it maps XML attribute names, each qualified by a Hitting,
 * Pitching or Fielding scope word, to integer stat codes and stores each value as a
 * SportsTeamStat. Incoming attributes flow through setStats. It builds a lookup key from the scope
 * plus the attribute's local name, resolves that key through the lazily built static mStatsLUT,
 * and creates or updates the matching entry in mStatsMap and mStatsList. getTeamStat reads entries
 * back by position, and getStatDesc turns a code into display text through a second static table
 * filled from string resources. The class also keeps scoped outcome totals, reads games-back
 * properties and adds clinch prefixes to the team name.
 */
package com.handmark.mpp.data.sports.baseball;

import android.content.Context;

import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsOutcomeTotal;
import com.handmark.mpp.data.sports.SportsTeamStat;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class BaseballTeam extends Team {

	public static final String scopingLabel = "Total Team Defense Stats";

	/**
	 * XML attribute names whose presence makes parseOutcomeTotals keep an outcome-total element in
	 * this class instead of passing it to Team.
	 */
	private static final String alignment_scope = "alignment-scope";
	private static final String competition_scope = "competition-scope";
	
	/**
	 * Local XML attribute names matched by statFromName. Several constants share one string, such
	 * as walks and totalWalksAllowed, or hits and hitsAllowed. They become distinct stats only
	 * because the scope prefix differs, so a new constant must be paired with the right scope word
	 * in mStatsLUT.
	 */
	public static final String wins = "wins";
	public static final String gamesPitched = "games-pitched";
	public static final String losses = "losses";
	public static final String saves = "saves";	
	public static final String shutOuts = "shutouts";
	public static final String hits = "hits";
	public static final String qualityStarts = "quality-starts";
	public static final String battingAverage = "average";
	public static final String totalBases = "total-bases";
	public static final String doubles = "doubles";
	public static final String triples = "triples";
	public static final String homeRuns = "home-runs";
	public static final String runsBattedIn = "rbi";
	public static final String runsScored = "runs-scored";
	public static final String sluggingPercentage = "slugging-percentage";
	public static final String earnedRunAverage = "era";
	public static final String intentialWalksAllowed = "intentional-walks-allowed";
	public static final String totalWalksAllowed = "bases-on-balls";
	public static final String pitchingGamesStarted = "games-started";
	public static final String atBats = "at-bats";
	public static final String strikeOuts = "strikeouts";
	public static final String stolenBases = "stolen-bases";
	public static final String hitByPitch = "hit-by-pitch";
	public static final String intentionalWalks = "bases-on-balls-intentional";
	public static final String plateAppearances = "plate-appearances";


	public static final String groundBallFlyBallHitRatio = "ground-ball-fly-ball-hit-ratio";
	public static final String groundedIntoDoublePlays = "grounded-into-double-play";
	public static final String atBatsPerHomeRun = "at-bats-per-home-run";
	public static final String walks = "bases-on-balls";
	public static final String flyBallsAllowed = "fly-balls-allowed";
	public static final String groundBallsHit = "ground-balls-hit";
	public static final String inningsPitched = "innings-pitched";
	
	/**
	 * These hitting names reuse the same strings as the fielding constants further down
	 * ("games-played", "stolen-bases-caught", "stolen-bases-average"). They are told apart only by
	 * the Hitting or Fielding prefix.
	 */
	public static final String hittingGamesPlayed = "games-played";
	public static final String hittingStolenBasesCaught = "stolen-bases-caught";
	public static final String hittingStolenBasePercentage = "stolen-bases-average";
	public static final String sacrificeHits = "sac-bunts";
	public static final String sacrificeFlies = "sac-flies";
	public static final String groundBallsAllowed = "ground-balls-allowed";
	public static final String stolenBasesAllowed = "stolen-bases-allowed";
	public static final String balks = "balks";
	public static final String wildPitches = "errors-wild-pitch";
	public static final String flyBallsHit = "fly-balls-hit";
	public static final String earnedRunsAllowed = "earned-runs";
	public static final String runsAllowed = "runs-allowed";
	public static final String pickoffs = "pick-offs";	
	public static final String holds = "holds";
	public static final String onBaseAverage = "batters-on-base-percentage-against";
	public static final String battersSluggingPercentageAgainst = "batters-slugging-percentage-against";
	public static final String whip = "whip";
	public static final String onBasePlusSlugging = "on-base-plus-slugging-percentage";
	public static final String hitsAllowed = "hits";
	public static final String onBasePercentage = "on-base-percentage";
	public static final String onBasePlusSluggingPercentage = "on-base-plus-slugging-percentage";
	public static final String groundIntoDoublePlay = "ground-into-double-play";
	public static final String opponentBattingAverage = "opponent-batting-average";
	public static final String runSupportPerNine = "run-support-per-nine";
	public static final String blownSaves = "saves-blown";
	public static final String doublesAllowed = "batters-doubles-against";
    public static final String triplesAllowed = "batters-triples-against";
    public static final String homeRunsAllowed = "home-runs-allowed";
    public static final String totalBasesAllowed = "total-bases-allowed";
    public static final String caughtStealing = "caught-stealing";
    public static final String gamesComplete = "games-complete";
    public static final String saveOpportunities = "saves-opportunities";
    public static final String savesPerSaveOpportunities = "saves-percentage";
    public static final String hitBatsment = "hit-batsmen";
    public static final String strikeOutsThrown = "strikeouts";
	
	public static final String groundBallFlyBallAllowedRatio = "ground-ball-fly-ball-allowed-ratio";
	
	public static final String fieldingGamesPlayed = "games-played";
	public static final String fieldingGamesStarted = "games-started";
	public static final String inningsFielded = "innings-played";
	public static final String putouts = "putouts";
	public static final String errors = "errors";
	public static final String fieldingPercentage = "fielding-percentage";
	public static final String assists = "assists";
	public static final String rangeFactor = "range-factor";
	public static final String doublePlays = "double-plays";
	public static final String triplePlays = "triple-plays";
	public static final String passedBalls = "errors-passed-ball";
	public static final String fieldingStolenBasesCaught = "stolen-bases-caught";
	public static final String fieldingStolenBasePercentage = "stolen-bases-average";
	public static final String stolenBaseAttempts = "stolen-bases";
	public static final String opportunities = "fielding-chances";
	
	// Stat constants
	
	public final static int STAT_hitting_gamesPlayed = 1;
	/**
	 * Codes start at 1 because statFromName returns 0 for an unknown name and setStats drops 0, so
	 * no stat may use that value. A code is the key in mStatsMap, the value stored in
	 * SportsTeamStat.key and the key of mStatsDescLUT, so changing one number changes all three.
	 */
	public final static int STAT_hitting_atBats = 2;
	public final static int STAT_hitting_runsScored = 3;
	public final static int STAT_hitting_hits = 4;
	public final static int STAT_hitting_doubles = 5;
	public final static int STAT_hitting_triples = 6;
	public final static int STAT_hitting_homeRuns = 7;
	public final static int STAT_hitting_totalBases = 8;
	public final static int STAT_hitting_runsBattedIn = 9;
	public final static int STAT_hitting_battingAverage = 10;
	public final static int STAT_hitting_onBasePercentage = 11;
	public final static int STAT_hitting_sluggingPercentage = 12;
	public final static int STAT_hitting_onBasePlusSluggingPercentage = 13;
	public final static int STAT_hitting_strikeOuts = 14;
	public final static int STAT_hitting_walks = 15;
	public final static int STAT_hitting_hitByPitch = 16;
	public final static int STAT_hitting_intentionalWalks = 17;
	public final static int STAT_hitting_stolenBases = 18;
	public final static int STAT_hitting_stolenBasesCaught = 19;
	public final static int STAT_hitting_stolenBasePercentage = 20;
	public final static int STAT_hitting_sacrificeHits = 21;
	public final static int STAT_hitting_sacrificeFlies = 22;
	public final static int STAT_hitting_groundBallsHit = 23;
	public final static int STAT_hitting_flyBallsHit = 24;
	public final static int STAT_hitting_groundBallFlyBallHitRatio = 25;
	public final static int STAT_hitting_groundedIntoDoublePlays = 26;
	public final static int STAT_hitting_atBatsPerHomeRun = 27;
	public final static int STAT_hitting_plateAppearances = 28;
	/**
	 * Pitching codes continue the same numbering, so codes stay unique across scopes and one map
	 * can hold a team's hitting, pitching and fielding stats together.
	 */
	public final static int STAT_pitching_gamesPitched = 29;
	public final static int STAT_pitching_gamesStarted = 30;
	public final static int STAT_pitching_wins = 31;
	public final static int STAT_pitching_losses = 32;
	public final static int STAT_pitching_earnedRunAverage = 33;
	public final static int STAT_pitching_saves = 34;
	public final static int STAT_pitching_holds = 35;
	public final static int STAT_pitching_gamesComplete = 36;
	public final static int STAT_pitching_shutOuts = 37;
	public final static int STAT_pitching_inningsPitched = 38;
	public final static int STAT_pitching_qualityStarts = 39;
	public final static int STAT_pitching_earnedRunsAllowed = 40;
	public final static int STAT_pitching_runsAllowed = 41;
	public final static int STAT_pitching_totalWalksAllowed = 42;
	public final static int STAT_pitching_strikeOutsThrown = 43;
	public final static int STAT_pitching_opponentBattingAverage = 44;
	public final static int STAT_pitching_onBaseAverage = 45;
	public final static int STAT_pitching_battersSluggingPercentageAgainst = 46;
	public final static int STAT_pitching_onBasePlusSlugging = 47;
	public final static int STAT_pitching_blownSaves = 48;
	public final static int STAT_pitching_saveOpportunities = 49;
	public final static int STAT_pitching_savesPerSaveOpportunities = 50;
	public final static int STAT_pitching_hitBatsment = 51;
	public final static int STAT_pitching_intentialWalksAllowed = 52;
	public final static int STAT_pitching_hitsAllowed = 53;
	public final static int STAT_pitching_doublesAllowed = 54;
	public final static int STAT_pitching_triplesAllowed = 55;
	public final static int STAT_pitching_homeRunsAllowed = 56;
	public final static int STAT_pitching_totalBasesAllowed = 57;
	public final static int STAT_pitching_balks = 58;
	public final static int STAT_pitching_wildPitches = 59;
	public final static int STAT_pitching_stolenBasesAllowed = 60;
	public final static int STAT_pitching_caughtStealing = 61;
	public final static int STAT_pitching_pickoffs = 62;
	public final static int STAT_pitching_whip = 63;
	public final static int STAT_pitching_runSupportPerNine = 64;
	public final static int STAT_pitching_groundBallsAllowed = 65;
	public final static int STAT_pitching_flyBallsAllowed = 66;
	public final static int STAT_pitching_groundBallFlyBallAllowedRatio = 67;
	public final static int STAT_pitching_groundIntoDoublePlay = 68;
	
	/**
	 * Fielding codes follow on after the pitching block and keep the numbering unique across all
	 * three scopes.
	 */
	public final static int STAT_fielding_gamesPlayed = 69;
	public final static int STAT_fielding_gamesStarted = 70;
	public final static int STAT_fielding_inningsFielded = 72;
	public final static int STAT_fielding_errors = 73;
	public final static int STAT_fielding_percentage = 74;
	public final static int STAT_fielding_assists = 75;
	public final static int STAT_fielding_putouts = 76;
	public final static int STAT_fielding_rangeFactor = 77;
	public final static int STAT_fielding_doublePlays = 78;
	public final static int STAT_fielding_triplePlays = 79;
	public final static int STAT_fielding_passedBalls = 80;
	public final static int STAT_fielding_stolenBaseAttempts = 81;
	public final static int STAT_fielding_stolenBasePercentage = 82;
	public final static int STAT_fielding_stolenBasesCaught = 83;
	public final static int STAT_fielding_opportunities = 84;
	
	/**
	 * Maps a scope-prefixed attribute name to a stat code. It is static and built on the first
	 * statFromName call with a non-null name, so one table serves every BaseballTeam instance.
	 */
	protected static HashMap<String, Integer> mStatsLUT = null;
	/**
	 * Maps a stat code to display text. It is built on the first getStatDesc call using that
	 * call's Context, then reused for every later call whatever Context is passed.
	 */
	protected static HashMap<Integer, String> mStatsDescLUT = null;
	
	
	public BaseballTeam() {
		super();
	}

	/**
	 * Passes the element's SAX attributes straight to the Team constructor; no baseball fields are
	 * read here.
	 */
	public BaseballTeam(Attributes atts) {
		super(atts);
	}

	/**
	 * Returns the same fixed participant type for every baseball team.
	 */
	@Override
	public int getParticipantType() {
		return 7;
	}

	/**
	 * Overrides Team's player factory so players it creates are BaseballPlayer objects.
	 */
	@Override
	protected Player createPlayer() {
		return new BaseballPlayer();
	}

	/**
	 * Stores stats with an empty scope, so each lookup key is the bare attribute name with no
	 * Hitting, Pitching or Fielding prefix.
	 */
	public void parseTeamStats(Attributes atts) {
		setStats(atts);
	}
	
	/**
	 * The scope must match a prefix used in mStatsLUT exactly, including case. "Pitching" with
	 * attribute "era" gives key "Pitchingera" and code 33, while "pitching" finds nothing and the
	 * attribute is skipped.
	 */
	public void parseBaseballStats(String scope, Attributes atts) {
		setStats(scope, atts);
	}
	
	@Override
	public SportsTeamStat getTeamStat(int index) {
		// Returns the entry at that position in mStatsList, which holds entries in the order their
		// codes were first stored. It returns null before any stat has been stored, and an index
		// outside the list makes ArrayList.get throw IndexOutOfBoundsException.
		SportsTeamStat stat = null; 
		if (mStatsList != null) {
			stat = mStatsList.get(index);
		}
		return stat;
	}
	
	/**
	 * Returns the display label for a stat code, or an empty string for any code missing from the
	 * table, such as 0.
	 */
	public static String getStatDesc(Context ctx, int stat) {
		if (mStatsDescLUT == null) {
			mStatsDescLUT = new HashMap<Integer, String>();
			mStatsDescLUT.put(STAT_hitting_gamesPlayed, ctx.getString(R.string.statGamesPlayed));
			mStatsDescLUT.put(STAT_hitting_atBats, ctx.getString(R.string.statAtBats));
			mStatsDescLUT.put(STAT_hitting_runsScored, ctx.getString(R.string.statRuns));
			mStatsDescLUT.put(STAT_hitting_hits, ctx.getString(R.string.statHits));
			mStatsDescLUT.put(STAT_hitting_doubles, ctx.getString(R.string.statDoubles));
			mStatsDescLUT.put(STAT_hitting_triples, ctx.getString(R.string.statTriples));
			mStatsDescLUT.put(STAT_hitting_homeRuns, ctx.getString(R.string.statHomeRuns));
			mStatsDescLUT.put(STAT_hitting_totalBases, ctx.getString(R.string.statTotalBases));
			mStatsDescLUT.put(STAT_hitting_runsBattedIn, ctx.getString(R.string.statRunsBattedIn));
			mStatsDescLUT.put(STAT_hitting_battingAverage, ctx.getString(R.string.statBattingAverage));
			mStatsDescLUT.put(STAT_hitting_onBasePercentage, ctx.getString(R.string.statOnBasePercentage));
			mStatsDescLUT.put(STAT_hitting_sluggingPercentage, ctx.getString(R.string.statSluggingPercentage));
			mStatsDescLUT.put(STAT_hitting_onBasePlusSluggingPercentage, ctx.getString(R.string.statOnBasePerSluggingPercentage));
			mStatsDescLUT.put(STAT_hitting_strikeOuts, ctx.getString(R.string.statStrikeouts));
			mStatsDescLUT.put(STAT_hitting_walks, ctx.getString(R.string.statWalks));
			mStatsDescLUT.put(STAT_hitting_hitByPitch, ctx.getString(R.string.statHitByPitch));
			mStatsDescLUT.put(STAT_hitting_intentionalWalks, ctx.getString(R.string.statIntentionalWalks));
			mStatsDescLUT.put(STAT_hitting_stolenBases, ctx.getString(R.string.statStolenBases));
			mStatsDescLUT.put(STAT_hitting_stolenBasesCaught, ctx.getString(R.string.statCaughtStealing));
			mStatsDescLUT.put(STAT_hitting_stolenBasePercentage, ctx.getString(R.string.statStolenBasePercentage));
			mStatsDescLUT.put(STAT_hitting_sacrificeHits, ctx.getString(R.string.statSacrificeHits));
			mStatsDescLUT.put(STAT_hitting_sacrificeFlies, ctx.getString(R.string.statSacrificeFlies));
			mStatsDescLUT.put(STAT_hitting_groundBallsHit, ctx.getString(R.string.statGroundBalls));
			mStatsDescLUT.put(STAT_hitting_flyBallsHit, ctx.getString(R.string.statFlyBalls));
			mStatsDescLUT.put(STAT_hitting_groundBallFlyBallHitRatio, ctx.getString(R.string.statGroundFlyBallRatio));
			mStatsDescLUT.put(STAT_hitting_groundedIntoDoublePlays, ctx.getString(R.string.statGroundIntoDoublePlays));
			mStatsDescLUT.put(STAT_hitting_atBatsPerHomeRun, ctx.getString(R.string.statAtBatPerHomeRunRatio));
			mStatsDescLUT.put(STAT_hitting_plateAppearances, ctx.getString(R.string.statPlateAppearances));
			// Some codes share a label. Pitching games pitched and hitting games played both use
			// statGamesPlayed, and all three caught-stealing codes use statCaughtStealing, so a
			// label alone cannot identify a stat.
			mStatsDescLUT.put(STAT_pitching_gamesPitched, ctx.getString(R.string.statGamesPlayed));
			mStatsDescLUT.put(STAT_pitching_gamesStarted, ctx.getString(R.string.statGamesStarted));
			mStatsDescLUT.put(STAT_pitching_wins, ctx.getString(R.string.statWins));
			mStatsDescLUT.put(STAT_pitching_losses, ctx.getString(R.string.statLosses));
			mStatsDescLUT.put(STAT_pitching_earnedRunAverage, ctx.getString(R.string.statEarnedRunAverage));
			mStatsDescLUT.put(STAT_pitching_saves, ctx.getString(R.string.statSaves));
			mStatsDescLUT.put(STAT_pitching_holds, ctx.getString(R.string.statHolds));
			mStatsDescLUT.put(STAT_pitching_gamesComplete, ctx.getString(R.string.statCompletedGames));
			mStatsDescLUT.put(STAT_pitching_shutOuts, ctx.getString(R.string.statShutOuts));
			mStatsDescLUT.put(STAT_pitching_inningsPitched, ctx.getString(R.string.statInningsPitched));
			mStatsDescLUT.put(STAT_pitching_qualityStarts, ctx.getString(R.string.statQualityStarts));
			mStatsDescLUT.put(STAT_pitching_earnedRunsAllowed, ctx.getString(R.string.statEarnedRunsAllowed));
			mStatsDescLUT.put(STAT_pitching_runsAllowed, ctx.getString(R.string.statRunsAllowed));
			mStatsDescLUT.put(STAT_pitching_totalWalksAllowed, ctx.getString(R.string.statWalksAllowed));
			mStatsDescLUT.put(STAT_pitching_strikeOutsThrown, ctx.getString(R.string.statStrikeouts));
			mStatsDescLUT.put(STAT_pitching_opponentBattingAverage, ctx.getString(R.string.statOpponentBattingAverage));
			mStatsDescLUT.put(STAT_pitching_onBaseAverage, ctx.getString(R.string.statOnBaseAverage));
			mStatsDescLUT.put(STAT_pitching_battersSluggingPercentageAgainst, ctx.getString(R.string.statSluggingPercentage));
			mStatsDescLUT.put(STAT_pitching_onBasePlusSlugging, ctx.getString(R.string.statOnBaseAveragePerSluggingRatio));
			mStatsDescLUT.put(STAT_pitching_blownSaves, ctx.getString(R.string.statBlownSaves));
			mStatsDescLUT.put(STAT_pitching_saveOpportunities, ctx.getString(R.string.statSaveOpportunities));
			mStatsDescLUT.put(STAT_pitching_savesPerSaveOpportunities, ctx.getString(R.string.statSavePercentage));
			mStatsDescLUT.put(STAT_pitching_hitBatsment, ctx.getString(R.string.statHitBatsmen));
			mStatsDescLUT.put(STAT_pitching_intentialWalksAllowed, ctx.getString(R.string.statIntentionalWalks));
			mStatsDescLUT.put(STAT_pitching_hitsAllowed, ctx.getString(R.string.statHitsAllowed));
			mStatsDescLUT.put(STAT_pitching_doublesAllowed, ctx.getString(R.string.statDoublesAllowed));
			mStatsDescLUT.put(STAT_pitching_triplesAllowed, ctx.getString(R.string.statTriplesAllowed));
			mStatsDescLUT.put(STAT_pitching_homeRunsAllowed, ctx.getString(R.string.statHomeRunsAllowed));
			mStatsDescLUT.put(STAT_pitching_totalBasesAllowed, ctx.getString(R.string.statTotalBasesAllowed));
			mStatsDescLUT.put(STAT_pitching_balks, ctx.getString(R.string.statBalks));
			mStatsDescLUT.put(STAT_pitching_wildPitches, ctx.getString(R.string.statWildPitches));
			mStatsDescLUT.put(STAT_pitching_stolenBasesAllowed, ctx.getString(R.string.statStolenBasesAllowed));
			mStatsDescLUT.put(STAT_pitching_caughtStealing, ctx.getString(R.string.statCaughtStealing));
			mStatsDescLUT.put(STAT_pitching_pickoffs, ctx.getString(R.string.statPickoffs));
			mStatsDescLUT.put(STAT_pitching_whip, ctx.getString(R.string.statWinsHitsPerInningsPitched));
			mStatsDescLUT.put(STAT_pitching_runSupportPerNine, ctx.getString(R.string.statRunsSupportPerNineInnings));
			mStatsDescLUT.put(STAT_pitching_groundBallsAllowed, ctx.getString(R.string.statGroundBallsAllowed));
			mStatsDescLUT.put(STAT_pitching_flyBallsAllowed, ctx.getString(R.string.statFlyBallsAllowed));
			mStatsDescLUT.put(STAT_pitching_groundBallFlyBallAllowedRatio, ctx.getString(R.string.statGroundFlyBallRatioAllowed));
			mStatsDescLUT.put(STAT_pitching_groundIntoDoublePlay, ctx.getString(R.string.statGroundIntoDoublePlays));
			mStatsDescLUT.put(STAT_fielding_gamesPlayed, ctx.getString(R.string.statGamesPlayed));
			mStatsDescLUT.put(STAT_fielding_gamesStarted, ctx.getString(R.string.statGamesStarted));
			mStatsDescLUT.put(STAT_fielding_inningsFielded, ctx.getString(R.string.statInningsFielded));
			mStatsDescLUT.put(STAT_fielding_errors, ctx.getString(R.string.statErrors));
			mStatsDescLUT.put(STAT_fielding_percentage, ctx.getString(R.string.statFieldingPercentage));
			mStatsDescLUT.put(STAT_fielding_assists, ctx.getString(R.string.statAssist));
			mStatsDescLUT.put(STAT_fielding_putouts, ctx.getString(R.string.statPutouts));
			mStatsDescLUT.put(STAT_fielding_doublePlays, ctx.getString(R.string.statDoublePlays));
			mStatsDescLUT.put(STAT_fielding_triplePlays, ctx.getString(R.string.statTriplePlays));
			mStatsDescLUT.put(STAT_fielding_passedBalls, ctx.getString(R.string.statPassedBalls));
			mStatsDescLUT.put(STAT_fielding_stolenBaseAttempts, ctx.getString(R.string.statStolenBaseAttempts));
			mStatsDescLUT.put(STAT_fielding_stolenBasePercentage, ctx.getString(R.string.statStolenBasePercentage));
			mStatsDescLUT.put(STAT_fielding_stolenBasesCaught, ctx.getString(R.string.statCaughtStealing));
			mStatsDescLUT.put(STAT_fielding_opportunities, ctx.getString(R.string.statTotalChanges));
		}
		// The containsKey guard turns an unknown code into an empty string rather than null.
		return mStatsDescLUT.containsKey(stat) ? mStatsDescLUT.get(stat) : "";
	}
	
	// Keys are the stat scope ("Hitting", "Pitching", "Fielding") followed by the attribute name
	private static int statFromName(String name) {
		// Stays 0 when the name is null or not in the table, and setStats treats 0 as "not a
		// baseball stat".
		int stat = 0;
		
        if (name != null) {
			// Filled once. Every key is a scope word followed directly by the attribute string,
			// with no separator between them.
			if (mStatsLUT == null) {
				mStatsLUT = new HashMap<String, Integer>();
				// For example, scope "Hitting" and attribute "rbi" give key "Hittingrbi", which
				// maps to STAT_hitting_runsBattedIn (9).
				mStatsLUT.put("Hitting" + hittingGamesPlayed, STAT_hitting_gamesPlayed);
				mStatsLUT.put("Hitting" + atBats, STAT_hitting_atBats);
				mStatsLUT.put("Hitting" + runsScored, STAT_hitting_runsScored);
				mStatsLUT.put("Hitting" + hits, STAT_hitting_hits);
				mStatsLUT.put("Hitting" + doubles, STAT_hitting_doubles);
				mStatsLUT.put("Hitting" + triples, STAT_hitting_triples);
				mStatsLUT.put("Hitting" + homeRuns, STAT_hitting_homeRuns);
				mStatsLUT.put("Hitting" + totalBases, STAT_hitting_totalBases);
				mStatsLUT.put("Hitting" + runsBattedIn, STAT_hitting_runsBattedIn);
				mStatsLUT.put("Hitting" + battingAverage, STAT_hitting_battingAverage);
				mStatsLUT.put("Hitting" + onBasePercentage, STAT_hitting_onBasePercentage);
				mStatsLUT.put("Hitting" + sluggingPercentage, STAT_hitting_sluggingPercentage);
				mStatsLUT.put("Hitting" + onBasePlusSluggingPercentage, STAT_hitting_onBasePlusSluggingPercentage);
				mStatsLUT.put("Hitting" + strikeOuts, STAT_hitting_strikeOuts);
				// walks holds "bases-on-balls", the same string as totalWalksAllowed under
				// Pitching. So "Hittingbases-on-balls" gives 15 while "Pitchingbases-on-balls"
				// gives 42.
				mStatsLUT.put("Hitting" + walks, STAT_hitting_walks);	
				mStatsLUT.put("Hitting" + hitByPitch, STAT_hitting_hitByPitch);
				mStatsLUT.put("Hitting" + intentionalWalks, STAT_hitting_intentionalWalks);
				mStatsLUT.put("Hitting" + stolenBases, STAT_hitting_stolenBases);
				mStatsLUT.put("Hitting" + hittingStolenBasesCaught, STAT_hitting_stolenBasesCaught);
				mStatsLUT.put("Hitting" + hittingStolenBasePercentage, STAT_hitting_stolenBasePercentage);
				mStatsLUT.put("Hitting" + sacrificeHits, STAT_hitting_sacrificeHits);
				mStatsLUT.put("Hitting" + sacrificeFlies, STAT_hitting_sacrificeFlies);
				mStatsLUT.put("Hitting" + groundBallsHit, STAT_hitting_groundBallsHit);
				mStatsLUT.put("Hitting" + flyBallsHit, STAT_hitting_flyBallsHit);
				mStatsLUT.put("Hitting" + groundBallFlyBallHitRatio, STAT_hitting_groundBallFlyBallHitRatio);
				mStatsLUT.put("Hitting" + groundedIntoDoublePlays, STAT_hitting_groundedIntoDoublePlays);
				mStatsLUT.put("Hitting" + atBatsPerHomeRun, STAT_hitting_atBatsPerHomeRun);
				mStatsLUT.put("Hitting" + plateAppearances, STAT_hitting_plateAppearances);
				mStatsLUT.put("Pitching" + gamesPitched, STAT_pitching_gamesPitched);
				mStatsLUT.put("Pitching" + pitchingGamesStarted, STAT_pitching_gamesStarted);
				mStatsLUT.put("Pitching" + wins, STAT_pitching_wins);
				mStatsLUT.put("Pitching" + losses, STAT_pitching_losses);
				mStatsLUT.put("Pitching" + earnedRunAverage, STAT_pitching_earnedRunAverage);
				mStatsLUT.put("Pitching" + saves, STAT_pitching_saves);
				mStatsLUT.put("Pitching" + holds, STAT_pitching_holds);
				mStatsLUT.put("Pitching" + gamesComplete, STAT_pitching_gamesComplete);
				mStatsLUT.put("Pitching" + shutOuts, STAT_pitching_shutOuts);
				mStatsLUT.put("Pitching" + inningsPitched, STAT_pitching_inningsPitched);
				mStatsLUT.put("Pitching" + qualityStarts, STAT_pitching_qualityStarts);
				mStatsLUT.put("Pitching" + earnedRunsAllowed, STAT_pitching_earnedRunsAllowed);
				mStatsLUT.put("Pitching" + runsAllowed, STAT_pitching_runsAllowed);
				mStatsLUT.put("Pitching" + totalWalksAllowed, STAT_pitching_totalWalksAllowed);
				// strikeOutsThrown and hitsAllowed repeat the hitting strings "strikeouts" and
				// "hits". The Pitching prefix maps them to 43 and 53 instead of 14 and 4.
				mStatsLUT.put("Pitching" + strikeOutsThrown, STAT_pitching_strikeOutsThrown);
				mStatsLUT.put("Pitching" + opponentBattingAverage, STAT_pitching_opponentBattingAverage);
				mStatsLUT.put("Pitching" + onBaseAverage, STAT_pitching_onBaseAverage);
				mStatsLUT.put("Pitching" + battersSluggingPercentageAgainst, STAT_pitching_battersSluggingPercentageAgainst);
				mStatsLUT.put("Pitching" + onBasePlusSlugging, STAT_pitching_onBasePlusSlugging);
				mStatsLUT.put("Pitching" + blownSaves, STAT_pitching_blownSaves);
				mStatsLUT.put("Pitching" + saveOpportunities, STAT_pitching_saveOpportunities);
				mStatsLUT.put("Pitching" + savesPerSaveOpportunities, STAT_pitching_savesPerSaveOpportunities);
				mStatsLUT.put("Pitching" + hitBatsment, STAT_pitching_hitBatsment);
				mStatsLUT.put("Pitching" + intentialWalksAllowed, STAT_pitching_intentialWalksAllowed);
				mStatsLUT.put("Pitching" + hitsAllowed, STAT_pitching_hitsAllowed);
				mStatsLUT.put("Pitching" + doublesAllowed, STAT_pitching_doublesAllowed);
				mStatsLUT.put("Pitching" + triplesAllowed, STAT_pitching_triplesAllowed);
				mStatsLUT.put("Pitching" + homeRunsAllowed, STAT_pitching_homeRunsAllowed);
				mStatsLUT.put("Pitching" + totalBasesAllowed, STAT_pitching_totalBasesAllowed);
				mStatsLUT.put("Pitching" + balks, STAT_pitching_balks);
				mStatsLUT.put("Pitching" + wildPitches, STAT_pitching_wildPitches);
				mStatsLUT.put("Pitching" + stolenBasesAllowed, STAT_pitching_stolenBasesAllowed);
				mStatsLUT.put("Pitching" + caughtStealing, STAT_pitching_caughtStealing);
				mStatsLUT.put("Pitching" + pickoffs, STAT_pitching_pickoffs);
				mStatsLUT.put("Pitching" + whip, STAT_pitching_whip);
				mStatsLUT.put("Pitching" + runSupportPerNine, STAT_pitching_runSupportPerNine);
				mStatsLUT.put("Pitching" + groundBallsAllowed, STAT_pitching_groundBallsAllowed);
				mStatsLUT.put("Pitching" + flyBallsAllowed, STAT_pitching_flyBallsAllowed);
				mStatsLUT.put("Pitching" + groundBallFlyBallAllowedRatio, STAT_pitching_groundBallFlyBallAllowedRatio);
				mStatsLUT.put("Pitching" + groundIntoDoublePlay, STAT_pitching_groundIntoDoublePlay);
				// fieldingGamesPlayed and fieldingGamesStarted equal hittingGamesPlayed and
				// pitchingGamesStarted as strings; only the Fielding prefix sends them to 69 and
				// 70.
				mStatsLUT.put("Fielding" + fieldingGamesPlayed, STAT_fielding_gamesPlayed);
				mStatsLUT.put("Fielding" + fieldingGamesStarted, STAT_fielding_gamesStarted);
				mStatsLUT.put("Fielding" + inningsFielded, STAT_fielding_inningsFielded);
				mStatsLUT.put("Fielding" + errors, STAT_fielding_errors);
				mStatsLUT.put("Fielding" + fieldingPercentage, STAT_fielding_percentage);
				mStatsLUT.put("Fielding" + assists, STAT_fielding_assists);
				mStatsLUT.put("Fielding" + putouts, STAT_fielding_putouts);
				mStatsLUT.put("Fielding" + doublePlays, STAT_fielding_doublePlays);
				mStatsLUT.put("Fielding" + triplePlays, STAT_fielding_triplePlays);
				mStatsLUT.put("Fielding" + passedBalls, STAT_fielding_passedBalls);
				mStatsLUT.put("Fielding" + stolenBaseAttempts, STAT_fielding_stolenBaseAttempts);
				mStatsLUT.put("Fielding" + fieldingStolenBasePercentage, STAT_fielding_stolenBasePercentage);
				mStatsLUT.put("Fielding" + fieldingStolenBasesCaught, STAT_fielding_stolenBasesCaught);
				mStatsLUT.put("Fielding" + opportunities, STAT_fielding_opportunities);
			}
			// Checking containsKey first matters here. get returns a null Integer for a missing
			// key, and unboxing that into an int would throw NullPointerException.
			if (mStatsLUT.containsKey(name)) {
				stat = mStatsLUT.get(name);
			}
		}
		return stat;
	}
	
    /**
     * Stores one stat directly by code, skipping the name lookup. An existing entry keeps its
     * original scope and list position; only its value changes, and its opponent value changes
     * only when opponentValue is non-null.
     */
    public void setStat(String scope, int statTag, String value, String opponentValue) {
        // mStatsMap and mStatsList are created together and both receive each new entry. The map
        // gives lookup by code, while the list keeps first-stored order for getTeamStat.
        if (mStatsMap == null) {
            mStatsMap = new HashMap<Integer, SportsTeamStat>();
            mStatsList = new ArrayList<SportsTeamStat>();
        }
        SportsTeamStat entry = null;
        if (!mStatsMap.containsKey(statTag)) {
            entry = new SportsTeamStat();
            entry.key = statTag;
            entry.scope = scope;
            mStatsMap.put(statTag, entry);
            mStatsList.add(entry);
        } else {
            entry = mStatsMap.get(statTag);
        }
        entry.value = value;
        // A null opponentValue leaves an earlier opponent value in place. For example, setStat(s,
        // 9, "45", "40") followed by setStat(s, 9, "50", null) leaves value "50" and opponent
        // value "40".
        if (opponentValue != null) {
            entry.opponentvalue = opponentValue;
        }
    }
    
    /**
     * Delegates with an empty scope prefix.
     */
    private void setStats(Attributes atts) {
        setStats("", atts);
    }
    
    /**
     * Walks every attribute in the list and stores each one whose scope-prefixed name maps to a
     * stat code. It never sets an opponent value.
     */
    private void setStats(String scope, Attributes atts) {
        if (mStatsMap == null) {
            mStatsMap = new HashMap<Integer, SportsTeamStat>();
            mStatsList = new ArrayList<SportsTeamStat>();
        }
        SportsTeamStat entry = null;
        // Attributes are read by index in the order the parser supplied them, and that order sets
        // the order of new entries in mStatsList.
        int length = atts.getLength();
        for (int i = 0; i < length; i++) {
            String value = atts.getValue(i);
            // Attributes with a null value are skipped before any lookup.
            if (value != null) {
                String localName = atts.getLocalName(i);
                // The plain concatenation, with no separator, must match the key format used when
                // mStatsLUT is filled.
                int stat = statFromName(scope + localName);
                // Code 0 means the name is unknown for this scope, so the attribute is ignored
                // rather than stored.
                if (stat != 0) {
                    // A repeated code, from a later element or a second attribute with the same
                    // name, reuses the existing entry, so the list never holds two entries for one
                    // code.
                    if (!mStatsMap.containsKey(stat)) {
                        entry = new SportsTeamStat();
                        entry.key = stat;
                        entry.scope = scope;
                        mStatsMap.put(stat, entry);
                        mStatsList.add(entry);

                    } else
                        entry = (SportsTeamStat) mStatsMap.get(stat);
                    // Later values overwrite earlier ones, and the entry keeps the scope it was
                    // first created with.
                    entry.value = value;
                }
            }
        }
    }

	/**
	 * Keeps outcome totals that carry an alignment-scope or competition-scope attribute in
	 * outcomeTotals, and hands all others to Team's parsing. Both kept branches build the same
	 * SportsOutcomeTotal from the full attribute list; they differ only in which attribute is
	 * present.
	 */
	@Override
	public void parseOutcomeTotals(Attributes atts) {
		// alignment-scope is checked first, so an element carrying both attributes is added once,
		// through this branch.
		String scope = atts.getValue(alignment_scope);
		if (scope != null) {
			// The list is created here if it is still null, just before the first scoped total is
			// added.
			if (outcomeTotals == null)
				outcomeTotals = new ArrayList<SportsOutcomeTotal>();
			outcomeTotals.add(new SportsOutcomeTotal(atts));
		} else {
			scope = atts.getValue(competition_scope);
			if (scope != null) {
				if (outcomeTotals == null)
					outcomeTotals = new ArrayList<SportsOutcomeTotal>();
				outcomeTotals.add(new SportsOutcomeTotal(atts));
			} else {
				super.parseOutcomeTotals(atts);
			}
		}
	}
	
	/**
	 * Picks the wild-card or the regular games-back property and returns whatever getPropertyValue
	 * gives for that key.
	 */
	@Override
	public String getGamesBack(boolean wildCard) {
		if (wildCard) {
			return getPropertyValue("wc-games-back");
		} else
			return getPropertyValue("games-back");
	}

    /**
     * Prefixes the full name with a clinch marker. Division clinch is tested first, so a team that
     * has clinched both gets "x-". "y-" appears only for a playoff spot without a division clinch,
     * and an unclinched team gets its plain full name.
     */
    @Override
    public String getClinchName() {
        if (isDivisionClinched()) {
            return "x-" + getFullName();
        } else if (isPlayoffSpotClinched()) {
            return "y-" + getFullName();
        } else {
            return getFullName();
        }
    }
}
