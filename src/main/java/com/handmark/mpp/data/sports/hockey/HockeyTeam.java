/*
 * Collects hockey team statistics from SAX attribute sets into the inherited stat map and list.
 * Three entry points feed setStats or setStat: parseTeamStats, parseHockeyStats and
 * parsePenaltyStats. Before setStats runs, mCompetitionScope must be set, because it decides
 * whether each value goes into a stat's value or its opponentvalue. statFromName turns attribute
 * names into stat keys through a lazily built static table. getStatDesc turns keys into localized
 * labels the same way, and getTeamStat hides the goals-per-game entry from callers.
 */
package com.handmark.mpp.data.sports.hockey;

import android.content.Context;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsTeamStat;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class HockeyTeam extends Team {
	/**
	 * Stat keys start at 1 because statFromName uses 0 to mean the name is not a hockey stat.
	 */
	private static final int STAT_goalsGameTying = 1;
	private static final int STAT_goalsEmptyNet = 2;
	private static final int STAT_goalsOvertime = 3;
	private static final int STAT_shutouts = 4;
	private static final int STAT_assists = 5;
	private static final int STAT_goalsPowerPlay = 6;
	private static final int STAT_assistsPowerPlay = 7;
	private static final int STAT_goalsShortHanded = 8;
	private static final int STAT_assistsShortHanded = 9;
	private static final int STAT_penaltyMinutes = 10;
	private static final int STAT_penaltyMajor = 11;
	private static final int STAT_penaltyMinor = 12;
	private static final int STAT_goalsPerGame = 13;

	private static final int SCOPE_LEAGUE = 1;
	private static final int SCOPE_OPPOSING = 2;

	private static final String goalsEmptyNet = "goals-empty-net";
	private static final String goalsGameTying = "goals-game-tying";
	private static final String goalsOvertime = "goals-overtime";
	private static final String shutouts = "shutouts";
	private static final String assists = "assists";
	private static final String goalsPowerPlay = "goals-power-play";
	private static final String assistsPowerPlay = "assists-power-play";
	private static final String goalsShortHanded = "goals-short-handed";
	private static final String assistsShortHanded = "assists-short-handed";
	private static final String penaltyMinutes = "penalty-minutes";
	private static final String penaltyMajor = "penalty-major";
	private static final String penaltyMinor = "penalty-minor";
	private static final String goalsPerGame = "goals-per-game";
	private static final String competition_scope = "competition-scope";
	private static final String league = "league";
	private static final String team_opposing = "team-opposing";

	/**
	 * Both lookup tables are static and built on first use, so every instance shares them.
	 */
	protected static HashMap<String, Integer> mStatsLUT = null;
	protected static HashMap<Integer, String> mStatsDescLUT = null;

	/**
	 * Starts at 0, which matches neither scope. Until a scope is set, setStats creates stat
	 * entries but stores no value in them.
	 */
	private int mCompetitionScope = 0;

	public HockeyTeam() {
	}

	public HockeyTeam(Attributes atts) {
		super(atts);
	}

	@Override
	public int getParticipantType() {
		return 9;
	}

	@Override
	protected Player createPlayer() {
		return new HockeyPlayer();
	}

	public void parseTeamStats(Attributes atts) {
		// Team stats always count as the team's own figures, so this scope forces them into value
		// rather than opponentvalue.
		mCompetitionScope = SCOPE_LEAGUE;
		setStats(atts);

		String tmp = getStat(STAT_penaltyMinutes);
		if (tmp != null)
			setStat(STAT_penaltyMinutes, tmp, "-");

		tmp = getStat(STAT_goalsOvertime);
		if (tmp != null)
			setStat(STAT_goalsOvertime, tmp, "-");
	}

	/**
	 * The scope changes only for "league" or "team-opposing". A missing or different
	 * competition-scope keeps the scope left by the previous call, so values land in whichever
	 * field was last chosen.
	 */
	public void parseHockeyStats(Attributes atts) {
		String tmp = atts.getValue(competition_scope);

		if (tmp != null) {
			if (tmp.equals(league)) {
				mCompetitionScope = SCOPE_LEAGUE;
			} else if (tmp.equals(team_opposing)) {
				mCompetitionScope = SCOPE_OPPOSING;
			}
		}
		setStats(atts);
	}

	/**
	 * Only "major" and "minor" types are recorded. Any other or absent type is ignored, and the
	 * value is passed on even if it is null.
	 */
	public void parsePenaltyStats(Attributes atts) {
		String type = atts.getValue("type");
		String value = atts.getValue("value");

		if (type != null) {
			if (type.equals("major")) {
				setStat(STAT_penaltyMajor, value, "-");
			} else if (type.equals("minor")) {
				setStat(STAT_penaltyMinor, value, "-");
			}
		}
	}

	/**
	 * Returns null when no stats were parsed or when the entry at that position is goals per game,
	 * so callers must handle null. A position beyond the list size makes ArrayList.get throw.
	 */
	@Override
	public SportsTeamStat getTeamStat(int position) {
		SportsTeamStat ret = null;
		if (mStatsList != null) {
			ret = mStatsList.get(position);
			switch (ret.key) {
			case STAT_goalsPerGame:
				ret = null;
				break;
			default:
				break;
			}
		}
		return ret;
	}

	/**
	 * Needs the application context on first call to load the strings. Goals per game and any
	 * unknown key get the empty string. The power-play and short-handed assists and the major and
	 * minor penalty labels are prefixed with four spaces.
	 */
	public static String getStatDesc(int stat) {
		final String indent = "    ";

		if (mStatsDescLUT == null) {
			mStatsDescLUT = new HashMap<Integer, String>();
			Context context = Configuration.getApplicationContext();
			mStatsDescLUT.put(STAT_goalsGameTying,	context.getString(R.string.statGameTyingGoals));
			mStatsDescLUT.put(STAT_goalsEmptyNet,	context.getString(R.string.statEmptyNetGoals));
			mStatsDescLUT.put(STAT_goalsOvertime,	context.getString(R.string.statOvertimeGoals));
			mStatsDescLUT.put(STAT_shutouts,		context.getString(R.string.statShutouts));
			mStatsDescLUT.put(STAT_assists,			context.getString(R.string.statAssists));
			mStatsDescLUT.put(STAT_goalsPowerPlay,	context.getString(R.string.statPowerPlayGoals));
			mStatsDescLUT.put(STAT_assistsPowerPlay,indent+context.getString(R.string.statAssistsLower));
			mStatsDescLUT.put(STAT_goalsShortHanded,context.getString(R.string.statShortHandedGoals));
			mStatsDescLUT.put(STAT_assistsShortHanded,indent+context.getString(R.string.statAssistsLower));
			mStatsDescLUT.put(STAT_penaltyMinutes,	context.getString(R.string.statTotalPenaltyMinutes));
			mStatsDescLUT.put(STAT_penaltyMajor,	indent+context.getString(R.string.statPenaltyMajor));
			mStatsDescLUT.put(STAT_penaltyMinor,	indent+context.getString(R.string.statPenaltyMinor));
		}
		return mStatsDescLUT.containsKey(stat) ? mStatsDescLUT.get(stat) : "";
	}

	/**
	 * A null name or one missing from the table yields 0.
	 */
	private static int statFromName(String name ) {
		int stat = 0;

		if (name != null) {
			if (mStatsLUT == null) {
				mStatsLUT = new HashMap<String, Integer> ();
				mStatsLUT.put(assists, 				STAT_assists);
				mStatsLUT.put(assistsPowerPlay, 	STAT_assistsPowerPlay);
				mStatsLUT.put(assistsShortHanded, 	STAT_assistsShortHanded);
				mStatsLUT.put(goalsEmptyNet, 		STAT_goalsEmptyNet);
				mStatsLUT.put(goalsGameTying, 		STAT_goalsGameTying);
				mStatsLUT.put(goalsOvertime, 		STAT_goalsOvertime);
				mStatsLUT.put(goalsPerGame, 		STAT_goalsPerGame);
				mStatsLUT.put(goalsPowerPlay, 		STAT_goalsPowerPlay);
				mStatsLUT.put(goalsShortHanded, 	STAT_goalsShortHanded);
				mStatsLUT.put(penaltyMinutes, 		STAT_penaltyMinutes);
				mStatsLUT.put(penaltyMajor, 		STAT_penaltyMajor);
				mStatsLUT.put(penaltyMinor, 		STAT_penaltyMinor);
				mStatsLUT.put(shutouts, 			STAT_shutouts);
			}
			if (mStatsLUT.containsKey(name))
				stat = mStatsLUT.get(name);
		}
		return stat;
	}

	/**
	 * The map and the list are created together and stay in step. The list keeps stats in the
	 * order their names first appear, and the map keeps one entry per key. For example,
	 * assists="12" under league scope followed by assists="9" under opposing scope gives a single
	 * entry with value "12" and opponentvalue "9". Attributes with null values are skipped, and
	 * matching uses each attribute's local name.
	 */
	private void setStats(Attributes atts) {
		int key;
		String localName;

		if (mStatsMap == null) {
			mStatsMap = new HashMap<Integer, SportsTeamStat>();
			mStatsList = new ArrayList<SportsTeamStat>();
		}

		int count = atts.getLength();
		SportsTeamStat stat;
		for (int i = 0; i < count; i++) {
			String value = atts.getValue(i);
			if (value != null) {
				localName = atts.getLocalName(i);
				key = statFromName(localName);
				if (key != 0) {
					if (!mStatsMap.containsKey(key)) {
						stat = new SportsTeamStat();
						stat.key = key;
						mStatsMap.put(key, stat);
						mStatsList.add(stat);
					} else {
						stat = mStatsMap.get(key);
					}
					switch (mCompetitionScope) {
					case SCOPE_LEAGUE:
						stat.value = value;
						break;
					case SCOPE_OPPOSING:
						stat.opponentvalue = value;
						break;
					}
				}
			}
		}
	}
}
