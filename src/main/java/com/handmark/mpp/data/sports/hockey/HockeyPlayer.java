/*
 * Holds a hockey player's attributes and statistics parsed from SportsML. Stat attributes are
 * mapped by name to numeric stat ids through a lazily built static lookup table and stored with
 * setStat. Derived values such as goals and average time on ice are then computed. processStats
 * gathers fixed lists of stat ids into display groups, choosing goalie or skater groups by the
 * player's position, which is decoded from the position-regular property and cached. Leader flags
 * come from scanning the player's HockeyRating entries.
 */
package com.handmark.mpp.data.sports.hockey;

import android.content.Context;

import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsStat;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class HockeyPlayer extends Player {
	/**
	 * XML attribute names of the stats; statFromName maps each one to its STAT_ id.
	 */
	private static final String eventsPlayed = "events-played";
	private static final String goals = "goals";
	private static final String points = "points";
	private static final String assists = "assists";
	private static final String assistsShortHanded = "assists-short-handed";
	private static final String assistsPowerPlay = "assists-power-play";
	private static final String penaltyTotal = "penalty-total";
	private static final String penaltyMinutes = "penalty-minutes";
	private static final String positionScope = "position-scope";
	private static final String goalsGameTying = "goals-game-tying";
	private static final String goalsGameWinning = "goals-game-winning";
	private static final String goalsShortHanded = "goals-short-handed";
	private static final String goalsPowerPlay = "goals-power-play";
	private static final String minutesPlayed = "minutes-played";
	private static final String faceoffWins = "faceoff-wins";
	private static final String faceoffLosses = "faceoff-losses";
	private static final String faceoffWinPercentage = "faceoff-win-percentage";
	private static final String penaltyMajor = "penalty-major";
	private static final String penaltyMinor = "penalty-minor";
	private static final String shifts = "shifts";
	
	private static final String plusMinus = "plus-minus";
	
	private static final String goals_against_average = "goals-against-average";
	private static final String goaltenderWins = "goaltender-wins";
	private static final String goaltenderLosses = "goaltender-losses";
	private static final String goaltenderTies = "goaltender-ties";
	private static final String goalsEmptyNetAllowed = "goals-empty-net-allowed";
	private static final String goalsShootout = "goals-shootout";
	private static final String goalsShootoutAttempts = "goals-shootout-attempts";
	private static final String goalsOvertime = "goals-overtime";
	private static final String goaltenderLossesOvertime = "goaltender-losses-overtime";
	private static final String goalsPerGame = "goals-per-game";
	private static final String hits = "hits";
	private static final String saves = "saves";
	private static final String shotsBlocked = "shots-blocked";
	private static final String shutouts = "shutouts";
	private static final String goals_power_play_allowed = "goals-power-play-allowed";
	private static final String goals_short_handed_allowed = "goals-short-handed-allowed";
	private static final String save_percentage = "save-percentage";
	private static final String score_attempts_on_goal_opposing = "score-attempts-on-goal-opposing";
	private static final String score_opposing = "score-opposing";
	private static final String scoringChances = "scoring-chances";
	private static final String average_time_on_ice = "average-time-on-ice";

	/**
	 * Position codes as they appear in the position-regular property; getPlayerPosition(String)
	 * decodes them.
	 */
	private static final String center = "C";
	private static final String defenseman = "D";
	private static final String left_wing = "LW";
	private static final String right_wing = "RW";
	private static final String goalie = "G";

	/**
	 * Position ids. 0 means unknown, and it also makes getPlayerPosition() look the position up
	 * again.
	 */
	public static final int POSITION_defenseman = 1;
	public static final int POSITION_left_wing = 2;
	public static final int POSITION_right_wing = 3;
	public static final int POSITION_center = 4;
	public static final int POSITION_goalie = 5;

	/**
	 * Stat ids used as keys for stored stats. statFromName reserves 0 for an unrecognised name, so
	 * any new id must be non-zero and unique.
	 */
	public static final int STAT_assists = 1;
	public static final int STAT_assistsPowerPlay = 2;
	public static final int STAT_assistsShortHanded = 3;
	public static final int STAT_faceoffLosses = 4;
	public static final int STAT_faceoffWins = 5;
	public static final int STAT_goalsEmptyNetAllowed = 6;
	public static final int STAT_goalsGameTying = 7;
	public static final int STAT_goalsGameWinning = 8;
	public static final int STAT_goalsOvertime = 9;
	public static final int STAT_goalsPerGame = 10;
	public static final int STAT_goalsPowerPlay = 11;
	public static final int STAT_goalsShootout = 12;
	public static final int STAT_goalsShootoutAttempts = 13;
	public static final int STAT_goalsShortHanded = 14;
	public static final int STAT_goaltenderLosses = 15;
	public static final int STAT_goaltenderLossesOvertime = 16;
	public static final int STAT_goaltenderTies = 17;
	public static final int STAT_goaltenderWins = 18;
	public static final int STAT_hits = 19;
	public static final int STAT_minutesPlayed = 20;
	public static final int STAT_penaltyMinutes = 21;
	public static final int STAT_plusMinus = 22;
	public static final int STAT_saves = 23;
	public static final int STAT_shifts = 24;
	public static final int STAT_shotsBlocked = 25;
	public static final int STAT_points = 26;
	public static final int STAT_goals = 27;
	public static final int STAT_eventsPlayed = 28;
	public static final int STAT_faceoffWinPercentage = 29;
	public static final int STAT_penaltyMajor = 30;
	public static final int STAT_penaltyMinor = 31;
	public static final int STAT_scoringChances = 32;
	public static final int STAT_shutouts = 33;
	public static final int STAT_goalsAgainstAverage = 34;
	public static final int STAT_goalsPowerPlayAllowed = 35;
	public static final int STAT_goalsShortHandedAllowed = 36;
	public static final int STAT_savePercentage = 37;
	public static final int STAT_scoreAttemptsOnGoalOpposing = 38;
	public static final int STAT_scoreOpposing = 39;
	public static final int STAT_averageTimeOnIce = 40;
	public static final int STAT_penaltyTotal = 41;

	/**
	 * Keys of the groups built by processStats. parseScoringStats builds groups 1 to 5 for skaters
	 * and 6 to 9 for goalies, while parsePlayerStats and parsePenaltyStats build some groups
	 * without checking position.
	 */
	public static final int STATGROUP_SCORING_TOTALS = 1;
	public static final int STATGROUP_SCORING_POWER_PLAYS = 2;
	public static final int STATGROUP_SCORING_GOALS = 3;
	public static final int STATGROUP_SCORING_GAME_PLAY = 4;
	public static final int STATGROUP_SCORING_PENALTIES = 5;
	public static final int STATGROUP_GOALIE_TOTALS = 6;
	public static final int STATGROUP_GOALIE_RECORD = 7;
	public static final int STATGROUP_GOALIE_SCORING = 8;
	public static final int STATGROUP_GOALIE_SAVES = 9;

	public static final String tab_scoring = "scoring";
	public static final String tab_goalie = "goalie";

	/**
	 * Static name-to-id table shared by all instances; statFromName fills it on first use.
	 */
	protected static HashMap<String, Integer> mStatsLUT = null;

	/**
	 * Cached position id; 0 means not yet resolved or unrecognised.
	 */
	protected int mPlayerPosition = 0;

	public HockeyPlayer()
	{ 
	}
	
	public HockeyPlayer(Attributes atts)
	{
		super(atts);
	}

	@Override
	public void parsePlayerStats(Attributes atts) {
		// Stores the recognised stat attributes, then derives average time on ice, which needs
		// minutes played and events played to be set already. Both groups are rebuilt whatever the
		// position.
		setStats(atts);
		// compute value and set AverageTimeOnIce
		setStat(STAT_averageTimeOnIce, getAverageTimeOnIce());
		processStats(STATGROUP_SCORING_TOTALS, new int[] { STAT_eventsPlayed, STAT_goals, STAT_assists, STAT_plusMinus, STAT_penaltyMinutes, STAT_points });
		processStats(STATGROUP_GOALIE_SCORING, new int[] { STAT_scoreAttemptsOnGoalOpposing, STAT_scoreOpposing, STAT_goalsAgainstAverage, STAT_goalsPowerPlayAllowed, STAT_goalsShortHandedAllowed });
	}
	
	public void parseScoringStats(Attributes atts)
	{
		// Stats are stored first so that the points and assists read below include values from
		// this element as well as earlier ones.
		setStats(atts);
		// The position-scope attribute becomes the position-regular property, set to null when
		// absent. getPlayerPosition() reads this property only while its cached id is still 0.
		setProperty("position-regular", atts.getValue(positionScope));
		String ptsStr = getStat(HockeyPlayer.STAT_points);
		String astStr = getStat(HockeyPlayer.STAT_assists);
		// Goals are derived as points minus assists and overwrite any goals attribute just stored.
		// For example, points 30 and assists 18 give goals 12. If either value is missing or
		// empty, goals is set to "-".
		if (ptsStr != null && astStr != null && !ptsStr.equals("") && !astStr.equals(""))
		{
			int pts = Utils.ParseInteger(ptsStr);
			int ast = Utils.ParseInteger(astStr);
			setStat(HockeyPlayer.STAT_goals, String.valueOf(pts - ast));
		}
		else
			setStat(HockeyPlayer.STAT_goals, "-");
		
		// Recomputed on every call because minutes played or events played may have arrived with
		// this element.
		setStat(HockeyPlayer.STAT_averageTimeOnIce, getAverageTimeOnIce());
		// Goalies get the four goalie groups and everyone else gets the five scoring groups. A
		// player whose position is unknown (0) is treated as a skater.
		if (getPlayerPosition() == POSITION_goalie)
		{
			String tiesStr = getStat(HockeyPlayer.STAT_goaltenderTies);
			// A missing or empty ties value is stored as "-" before the record group is built.
			if (tiesStr == null || tiesStr.equals(""))
				setStat(HockeyPlayer.STAT_goaltenderTies, "-");
			
			processStats(STATGROUP_GOALIE_TOTALS, new int[] { HockeyPlayer.STAT_eventsPlayed, HockeyPlayer.STAT_goaltenderWins, HockeyPlayer.STAT_goaltenderLosses, HockeyPlayer.STAT_minutesPlayed });
			processStats(STATGROUP_GOALIE_RECORD, new int[] { STAT_goaltenderTies, STAT_shutouts, STAT_goaltenderLossesOvertime, STAT_goalsEmptyNetAllowed });
			processStats(STATGROUP_GOALIE_SCORING, new int[] { HockeyPlayer.STAT_scoreAttemptsOnGoalOpposing, HockeyPlayer.STAT_scoreOpposing, HockeyPlayer.STAT_goalsAgainstAverage, HockeyPlayer.STAT_goalsPowerPlayAllowed, HockeyPlayer.STAT_goalsShortHandedAllowed });
			processStats(STATGROUP_GOALIE_SAVES, new int[] { HockeyPlayer.STAT_saves, HockeyPlayer.STAT_savePercentage });
		}
		else
		{
			processStats(STATGROUP_SCORING_TOTALS, new int[] { HockeyPlayer.STAT_eventsPlayed, HockeyPlayer.STAT_goals, HockeyPlayer.STAT_assists, HockeyPlayer.STAT_plusMinus, HockeyPlayer.STAT_penaltyMinutes, HockeyPlayer.STAT_points });
			processStats(STATGROUP_SCORING_POWER_PLAYS, new int[] { HockeyPlayer.STAT_goalsPowerPlay, HockeyPlayer.STAT_assistsPowerPlay, HockeyPlayer.STAT_goalsShortHanded, HockeyPlayer.STAT_assistsShortHanded });
			processStats(STATGROUP_SCORING_GOALS, new int[] { HockeyPlayer.STAT_goalsGameWinning, HockeyPlayer.STAT_goalsGameTying, HockeyPlayer.STAT_goalsOvertime, HockeyPlayer.STAT_scoringChances });
			processStats(STATGROUP_SCORING_GAME_PLAY, new int[] { HockeyPlayer.STAT_averageTimeOnIce, HockeyPlayer.STAT_faceoffWinPercentage, HockeyPlayer.STAT_shifts });
			processStats(STATGROUP_SCORING_PENALTIES, new int[] { HockeyPlayer.STAT_penaltyTotal, HockeyPlayer.STAT_penaltyMajor, HockeyPlayer.STAT_penaltyMinor });
		}
	}
	
	public void parsePenaltyStats(Attributes atts)
	{
		// Each penalty-stats element carries one type/value pair. Only major, minor and total are
		// recognised; any other type, or a null type, stores nothing.
		String type = atts.getValue("type");
		String value = atts.getValue("value");
		if (type != null)
		{
			if (type.equals("major"))
			{
				setStat(HockeyPlayer.STAT_penaltyMajor, value);
			}
			else if (type.equals("minor"))
			{
				setStat(HockeyPlayer.STAT_penaltyMinor, value);
			}
			else if (type.equals("total"))
			{
				setStat(HockeyPlayer.STAT_penaltyTotal, value);
			}
		}
		// The penalties group is rebuilt after each element, so it reflects whichever of the three
		// stats have arrived so far.
		processStats(STATGROUP_SCORING_PENALTIES, new int[] { HockeyPlayer.STAT_penaltyTotal, HockeyPlayer.STAT_penaltyMajor, HockeyPlayer.STAT_penaltyMinor });
	}

	
	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.Player#getParticipantType()
	 */
	@Override
	public int getParticipantType() {
		return 10;
	}

	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.Player#getPlayerPosition()
	 */
	@Override
	public int getPlayerPosition() {
		// Resolved lazily from the position-regular property. A missing or unrecognised code
		// leaves 0, so the lookup repeats on the next call.
		if (mPlayerPosition == 0)
		{
			String posStr = getPropertyValue("position-regular");
			mPlayerPosition = getPlayerPosition(posStr);
		}
		return mPlayerPosition;
	}

	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.Player#getPositionDesc(android.content.Context, int)
	 */
	@Override
	public String getPositionDesc(Context context, int pos) {
		// Unknown position ids return an empty string instead of looking up a resource.
		int id = 0;
		switch (pos)
		{
			case POSITION_defenseman:
				id = R.string.defenseman;
				break;
			case POSITION_center:
				id = R.string.center;
				break;
			case POSITION_goalie:
				id = R.string.goalie;
				break;
			case POSITION_left_wing:
				id = R.string.left_wing;
				break;
			case POSITION_right_wing:
				id = R.string.right_wing;
				break;
		}
		return id != 0 ? context.getResources().getString(id) : "";
	}

	/**
	 * Matches the code exactly and case-sensitively. For example, "LW" gives 2, while "lw", null
	 * or an empty string give 0.
	 */
	private static int getPlayerPosition(String posStr) {
		int pos = 0;
		if (posStr != null && !posStr.equals(""))
		{
			if (posStr.equals(HockeyPlayer.defenseman))
				pos = HockeyPlayer.POSITION_defenseman;
			else if (posStr.equals(HockeyPlayer.left_wing))
				pos = HockeyPlayer.POSITION_left_wing;
			else if (posStr.equals(HockeyPlayer.right_wing))
				pos = HockeyPlayer.POSITION_right_wing;
			else if (posStr.equals(HockeyPlayer.center))
				pos = HockeyPlayer.POSITION_center;
			else if (posStr.equals(HockeyPlayer.goalie))
				pos = HockeyPlayer.POSITION_goalie;
		}
		return pos;
	}

	private static int statFromName(String name) {
		int stat = 0;
		if (name != null)
		{
			// Built on the first lookup and then shared by all instances through the static field.
			if (mStatsLUT == null)
			{
				mStatsLUT = new HashMap<String, Integer>();
				
				mStatsLUT.put(assists, STAT_assists);
				mStatsLUT.put(assistsPowerPlay, STAT_assistsPowerPlay);
				mStatsLUT.put(assistsShortHanded, STAT_assistsShortHanded);
				mStatsLUT.put(faceoffLosses, STAT_faceoffLosses);
				mStatsLUT.put(faceoffWins, STAT_faceoffWins);
				mStatsLUT.put(goalsEmptyNetAllowed, STAT_goalsEmptyNetAllowed);
				mStatsLUT.put(goalsGameTying, STAT_goalsGameTying);
				mStatsLUT.put(goalsGameWinning, STAT_goalsGameWinning);
				mStatsLUT.put(goalsOvertime, STAT_goalsOvertime);
				mStatsLUT.put(goalsPerGame, STAT_goalsPerGame);
				mStatsLUT.put(goalsPowerPlay, STAT_goalsPowerPlay);
				mStatsLUT.put(goalsShootout, STAT_goalsShootout);
				mStatsLUT.put(goalsShootoutAttempts, STAT_goalsShootoutAttempts);
				mStatsLUT.put(goalsShortHanded, STAT_goalsShortHanded);
				mStatsLUT.put(goaltenderLosses, STAT_goaltenderLosses);
				mStatsLUT.put(goaltenderLossesOvertime, STAT_goaltenderLossesOvertime);
				mStatsLUT.put(goaltenderTies, STAT_goaltenderTies);
				mStatsLUT.put(goaltenderWins, STAT_goaltenderWins);
				mStatsLUT.put(hits, STAT_hits);
				mStatsLUT.put(minutesPlayed, STAT_minutesPlayed);
				mStatsLUT.put(penaltyMinutes, STAT_penaltyMinutes);
				mStatsLUT.put(plusMinus, STAT_plusMinus);
				mStatsLUT.put(saves, STAT_saves);
				mStatsLUT.put(shifts, STAT_shifts);
				mStatsLUT.put(shotsBlocked, STAT_shotsBlocked);
				mStatsLUT.put(points, STAT_points);
				mStatsLUT.put(goals, STAT_goals);
				mStatsLUT.put(eventsPlayed, STAT_eventsPlayed);
				mStatsLUT.put(faceoffWinPercentage, STAT_faceoffWinPercentage);
				mStatsLUT.put(penaltyMajor, STAT_penaltyMajor);
				mStatsLUT.put(penaltyMinor, STAT_penaltyMinor);
				mStatsLUT.put(scoringChances, STAT_scoringChances);
				mStatsLUT.put(shutouts, STAT_shutouts);
				mStatsLUT.put(goals_against_average, STAT_goalsAgainstAverage);
				mStatsLUT.put(goals_power_play_allowed, STAT_goalsPowerPlayAllowed);
				mStatsLUT.put(goals_short_handed_allowed, STAT_goalsShortHandedAllowed);
				mStatsLUT.put(save_percentage, STAT_savePercentage);
				mStatsLUT.put(score_attempts_on_goal_opposing, STAT_scoreAttemptsOnGoalOpposing);
				mStatsLUT.put(score_opposing, STAT_scoreOpposing);
				mStatsLUT.put(average_time_on_ice, STAT_averageTimeOnIce);
				mStatsLUT.put(penaltyTotal, STAT_penaltyTotal);
			}
			// Names not in the table, and a null name, give 0, which setStats treats as "ignore
			// this attribute".
			if (mStatsLUT.containsKey(name))
				stat = mStatsLUT.get(name);
		}
		return stat;
	}

	/**
	 * @param atts
	 */
	public void parseHockeyStats(Attributes atts) {
		// Stores the recognised stat attributes without rebuilding any stat group or derived
		// value.
		setStats(atts);
	}

	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.Player#parseRating(org.xml.sax.Attributes)
	 */
	@Override
	public void parseRating(Attributes atts) {
		// Ratings are stored as HockeyRating so that the leader checks below can recognise them.
		mRatings.add(new HockeyRating(atts));
	}

	public boolean isGoalsLeader()
	{
		// Returns true at the first HockeyRating that marks a goals leader and skips entries of
		// other types. The assists and saves checks below work the same way.
		boolean out = false;
		for (int r = 0; r < mRatings.size(); r++)
		{
			Object rating = mRatings.get(r);
			if (rating instanceof HockeyRating)
			{
				if (((HockeyRating)rating).isGoalsLeader())
				{
					out = true;
					break;
				}
			}
		}
		return out;
	}

	public boolean isAssistsLeader()
	{
		boolean out = false;
		for (int r = 0; r < mRatings.size(); r++)
		{
			Object rating = mRatings.get(r);
			if (rating instanceof HockeyRating)
			{
				if (((HockeyRating)rating).isAssistsLeader())
				{
					out = true;
					break;
				}
			}
		}
		return out;
	}

	public boolean isSavesLeader()
	{
		boolean out = false;
		for (int r = 0; r < mRatings.size(); r++)
		{
			Object rating = mRatings.get(r);
			if (rating instanceof HockeyRating)
			{
				if (((HockeyRating)rating).isSavesLeader())
				{
					out = true;
					break;
				}
			}
		}
		return out;
	}

	private void processStats(int statgroup, int[] stat_ids) {
		// Does nothing until setStats has created the stats map.
		if (mStatsMap != null)
		{
			boolean bExists = false;
			ArrayList<SportsStat> statsList = new ArrayList<SportsStat>();
			// Builds the list in the order of stat_ids, adding a new empty SportsStat for each
			// missing id, so the list holds one entry per requested id.
			for (int s = 0; s < stat_ids.length; s++)
			{
				int id = stat_ids[s];
				SportsStat stat = getStatInternal(id);
				if (stat != null)
					bExists = true;
				else
					stat = new SportsStat(id);
				statsList.add(stat);
			}
			// A group is created or replaced only if at least one of its stats exists. For
			// example, a skater with no power-play stats gets no power-play group, but a skater
			// with goals-power-play alone gets all four entries.
			if (bExists)
			{
				// An existing group with the same key is reused and its list replaced, so parsing
				// again does not add a duplicate group.
				StatGroup sgroup = getStatGroupInternal(statgroup);
				if (sgroup == null)
				{
					sgroup = new StatGroup();
					sgroup.key = statgroup;
					mStatGroups.add(sgroup);
				}
				sgroup.stats.clear();
				sgroup.stats.addAll(statsList);
			}
		}
	}

	private void setStats(Attributes atts) {
		// Creates the map and list on first use; later calls keep adding to the same ones.
		if (mStatsMap == null)
		{
			mStatsMap = new HashMap<Integer, SportsStat>();
			mStatsList = new ArrayList<SportsStat>();
		}
		int len = atts.getLength();
		for (int a = 0; a < len; a++)
		{
			String value = atts.getValue(a);
			// Empty and missing values are skipped, so an empty attribute here never clears a stat
			// set earlier.
			if (value != null && value.length() > 0)
			{
				// The lookup uses the local name, so the attribute name must match a table key
				// exactly.
				String key = atts.getLocalName(a);
				int stat = HockeyPlayer.statFromName(key);
				if (stat != 0)
					setStat(stat, value);
			}
		}
	}

	private String getAverageTimeOnIce() {
		// Falls back to "0:00" when minutes played has no colon, when events played is missing or
		// empty, or when events played is 0.
		String averageTimeOnIce = "0:00";
		String eventsPlayed = getStat(STAT_eventsPlayed);
		String minutesPlayed = getStat(STAT_minutesPlayed);
		if (minutesPlayed != null && minutesPlayed.contains(":") && eventsPlayed != null && !eventsPlayed.equals(""))
		{
			// Minutes played is read as minutes and seconds. For example, "125:30" over 5 events
			// gives 7530 seconds, 1506 per event, shown as "25:06". A non-numeric part throws
			// NumberFormatException, which is not caught here.
			String[] elements = minutesPlayed.split(":");
			int minutesint = Integer.parseInt(elements[0]) * 60;
			minutesint += Integer.parseInt(elements[1]);
			int gamesint = Integer.parseInt(eventsPlayed);
			if (gamesint != 0)
			{
				// Integer division drops leftover seconds, so the average is rounded down.
				int avgtime = minutesint / gamesint;
				int avgmin = avgtime / 60;
				int avgsec = avgtime % 60;
				averageTimeOnIce = String.format("%1$d:%2$02d", avgmin, avgsec);
			}
		}
		return averageTimeOnIce;
	}
}
