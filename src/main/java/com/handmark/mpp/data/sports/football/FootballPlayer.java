/*
 * Turns the SAX attributes of an American football player's XML elements into stat values, stat
 * groups, depth-chart positions, a career phase and ratings, and maps position names and codes to
 * display strings. Each per-category parse method first copies every non-empty, recognised
 * attribute into the inherited stat map through setStats, then processStats assembles a fixed,
 * ordered list of stat ids into a keyed group, filling gaps with empty placeholders. Field goal
 * rows take a separate path and build "made/attempts" stats keyed by distance band. Position names
 * from the feed pass through a string-to-code chain, codes become localized strings, and the
 * player's own code is cached after the first lookup. The attribute-name lookup table is static,
 * built on first use and shared by every instance.
 */
package com.handmark.mpp.data.sports.football;

import android.content.Context;

import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsCareerPhase;
import com.handmark.mpp.data.sports.SportsPosition;
import com.handmark.mpp.data.sports.SportsStat;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * A Player subclass whose parse methods are each fed the attributes of one XML element, so calling
 * several of them on one object accumulates stats and groups in the inherited collections.
 */
public class FootballPlayer extends Player {

	public FootballPlayer()
	{
		super();
	}
	
	public FootballPlayer(Attributes atts)
	{
		super(atts);
	}
	
	/**
	 * Handles a passing row but also builds the receiving group from the same attributes, so one
	 * passing element can yield two groups. The order of ids in each array is the column order of
	 * the resulting group.
	 */
	public void parsePassingStats(Attributes atts)
	{
		setStats(atts);		
		int ids[] = {STAT_passes_completions,STAT_passes_yards_gross,STAT_passes_touchdowns,STAT_passes_interceptions,STAT_passer_rating};
		processStats(STATGROUP_PASSING,ids);		
		int rids[] = {STAT_receptions_total,STAT_receptions_yards,STAT_receptions_average_yards,STAT_receptions_longest,STAT_receptions_touchdowns};
		processStats(STATGROUP_RECEIVING,rids);
	}
	
	/**
	 * The rushing group is dropped entirely by processStats when rushing attempts are missing or
	 * empty.
	 */
	public void parseRushingStats(Attributes atts)
	{
		setStats(atts);		
		int ids[] = {STAT_rushes_attempts,STAT_rushes_yards,STAT_rushes_average_yards_per,STAT_rushes_longest,STAT_rushes_touchdowns};
		processStats(STATGROUP_RUSHING,ids);
	}


	/**
	 * Builds two groups from one element. The defensive group is abandoned when total tackles is
	 * "0", while the interceptions group is judged separately in its own processStats call.
	 */
	public void parseDefensiveStats(Attributes atts)
	{
		setStats(atts);		
		int ids[] = {STAT_tackles_total,STAT_tackles_solo,STAT_tackles_assists,STAT_sacks_total,STAT_fumbles_forced_defense};
		processStats(STATGROUP_DEFENSIVE,ids);
		
		int rids[] = {STAT_interceptions_total,STAT_interceptions_yards,STAT_interceptions_average,STAT_interceptions_longest,STAT_interceptions_touchdown};
		processStats(STATGROUP_INTERCEPTIONS,rids);		
	}
	
	/**
	 * Uses the same ids and group key as parseDefensiveStats, so it rebuilds the defensive group
	 * from whatever values the shared stat map now holds.
	 */
	public void parseFumblesStats(Attributes atts)
	{
		setStats(atts);		
		int ids[] = {STAT_tackles_total,STAT_tackles_solo,STAT_tackles_assists,STAT_sacks_total,STAT_fumbles_forced_defense};
		processStats(STATGROUP_DEFENSIVE,ids);		
	}	
	
	/**
	 * Same ids and group key as parseDefensiveStats, so the defensive group is rebuilt from the
	 * current contents of the shared stat map.
	 */
	public void parseSacksStats(Attributes atts)
	{
		setStats(atts);		
		int ids[] = {STAT_tackles_total,STAT_tackles_solo,STAT_tackles_assists,STAT_sacks_total,STAT_fumbles_forced_defense};
		processStats(STATGROUP_DEFENSIVE,ids);		
	}

	/**
	 * Builds three groups from one element; each group is kept only when at least one of its five
	 * ids has a real value.
	 */
	public void parseSpecialTeamsStats(Attributes atts)
	{
		setStats(atts);		
		int ids[] = {STAT_punts_total,STAT_punts_average,STAT_touchbacks_total,STAT_punts_inside_20,STAT_punts_longest};
		processStats(STATGROUP_PUNTING,ids);		

		int rids[] = {STAT_returns_punt_total,STAT_fair_catches,STAT_returns_punt_average,STAT_returns_punt_longest,STAT_returns_punt_touchdown};
		processStats(STATGROUP_PUNTRETURN,rids);		

		int kids[] = {STAT_returns_kickoff_total,STAT_returns_kickoff_yards,STAT_returns_kickoff_average,STAT_returns_kickoff_longest,STAT_returns_kickoff_touchdown};
		processStats(STATGROUP_KICKRETURN,kids);
	}
	
	/**
	 * Attribute names read directly by parseFieldgoalStats; the two distance names are also
	 * entries in the stat lookup table.
	 */
	private static final String fg_made = "made"; 
	private static final String fg_attempts = "attempts";
	private static final String fg_minimum_distance = "minimum-distance";
	private static final String fg_maximum_distance = "maximum-distance";
	/**
	 * Expects one call per distance band. Only minimum distances "1", "20", "30", "40" and "50"
	 * map to a band id; any other value, or a missing or empty made or attempts count, adds
	 * nothing. Example: made "3", attempts "4", minimum-distance "40" gives STAT_fg_40_49 with
	 * value "3/4".
	 */
	public void parseFieldgoalStats(Attributes atts)
	{
		String made = atts.getValue(fg_made);
		String attempt = atts.getValue(fg_attempts);
		if(made != null && made.length() > 0 && attempt != null && attempt.length()>0)
		{
			String mindist = atts.getValue(fg_minimum_distance);
			SportsStat stat = null;
			if(mindist != null && mindist.equals("1"))
			{
				stat = new SportsStat();
				stat.key = STAT_fg_1_19;
				stat.value = made + "/" + attempt;
			}
			else if(mindist != null && mindist.equals("20"))
			{
				stat = new SportsStat();
				stat.key = STAT_fg_20_29;
				stat.value = made + "/" + attempt;
			}			
			else if(mindist != null && mindist.equals("30"))
			{
				stat = new SportsStat();
				stat.key = STAT_fg_30_39;
				stat.value = made + "/" + attempt;
			}
			else if(mindist != null && mindist.equals("40"))
			{
				stat = new SportsStat();
				stat.key = STAT_fg_40_49;
				stat.value = made + "/" + attempt;
			}
			else if(mindist != null && mindist.equals("50"))
			{
				stat = new SportsStat();
				stat.key = STAT_fg_50_plus;
				stat.value = made + "/" + attempt;
			}
			// The stat is written straight into the map and list rather than through setStat; a
			// second row for the same band replaces the map entry but adds another entry to the
			// list.
			if(stat != null)
			{
				// Creates both collections together, matching setStats, so a field goal row can
				// arrive before any other stat row.
				if(mStatsMap == null)
				{
					mStatsMap = new HashMap<Integer, SportsStat>();
					mStatsList = new ArrayList<SportsStat>();
				}
				mStatsMap.put(stat.key, stat);
				mStatsList.add(stat);
				// Unlike processStats, this group is never cleared, so bands are appended in the
				// order their rows arrive.
				StatGroup sgroup = getStatGroupInternal(STATGROUP_FIELDGOAL);
				if(sgroup == null)
				{
					sgroup = new StatGroup();
					sgroup.key = STATGROUP_FIELDGOAL;
					mStatGroups.add(sgroup);
				}
				sgroup.stats.add(stat);
			}
		}

	}	
	
	/**
	 * Each call appends one depth-chart entry; the order of calls is the order of indexes seen by
	 * getDepthPosition.
	 */
	public void parseDepthChartPosition(Attributes atts)
	{
		if(positions == null)
			positions = new ArrayList<SportsPosition>();
		SportsPosition p = new SportsPosition(atts);
		positions.add(p);
	}
	
	/**
	 * Replaces any earlier career phase, so the last call wins.
	 */
	public void parseCareerPhase(Attributes atts)
	{
		mCareerPhase = new SportsCareerPhase(atts);
	}	
	
	/**
	 * The switch has only a default branch, so every source yields 0.
	 */
	public int getStatClassification(int source)
	{
		int classification = 0;
		
		switch(source)
		{
		default:
			break;
		}
		
		return classification;
	}
	
	/**
	 * Ratings are appended; the leader checks below scan this list.
	 */
	public void parseRating(Attributes atts)
	{
		mRatings.add(new FootballRating(atts));
	}
	
	/**
	 * Returns true as soon as any FootballRating in mRatings reports a passing leader; entries of
	 * other types are skipped and an empty list gives false.
	 */
	public boolean isPassingLeader()
	{
		boolean bLeader = false;
		
		for(int i=0; i< mRatings.size();i++)
		{
			Object r = mRatings.get(i);
			if(r instanceof FootballRating)
			{
				if(((FootballRating)r).isPassingLeader())
				{
					bLeader = true;					
					break;
				}
			}
		}
		return bLeader;
	}
	
	/**
	 * Same scan as isPassingLeader, asking each FootballRating about rushing instead.
	 */
	public boolean isRushingLeader()
	{
		boolean bLeader = false;
		
		for(int i=0; i< mRatings.size();i++)
		{
			Object r = mRatings.get(i);
			if(r instanceof FootballRating)
			{
				if(((FootballRating)r).isRushingLeader())
				{
					bLeader = true;					
					break;
				}
			}
		}
		return bLeader;		
	}
	
	/**
	 * Same scan as isPassingLeader, asking each FootballRating about receiving instead.
	 */
	public boolean isReceivingLeader()
	{
		boolean bLeader = false;
		
		for(int i=0; i< mRatings.size();i++)
		{
			Object r = mRatings.get(i);
			if(r instanceof FootballRating)
			{
				if(((FootballRating)r).isReceivingLeader())
				{
					bLeader = true;					
					break;
				}
			}
		}
		return bLeader;		
	}

	/**
	 * Position names as they arrive from the feed; getPlayerPosition(String) matches each exactly
	 * and case-sensitively.
	 */
	private static final String wide_receiver = "wide-receiver";
	private static final String wide_receiver_flanker = "wide-receiver-flanker";
	private static final String left_tackle_offensive = "left-tackle-offensive";
	private static final String guard_left = "guard-left";
	private static final String guard = "guard";
	private static final String center = "center";
	private static final String guard_right = "guard-right";
	private static final String right_tackle_offensive = "right-tackle-offensive";
	private static final String tackle_offensive = "tackle-offensive";
	private static final String tight_end = "tight-end";
	private static final String wide_receiver_splitend = "wide-receiver-splitend";
	private static final String quarterback = "quarterback";
	private static final String fullback = "fullback";
	private static final String running_back = "running-back";
	private static final String defensive_end = "defensive-end";
	private static final String left_defensive_end = "left-defensive-end";
	private static final String nose_tackle = "nose-tackle";
	private static final String left_tackle_defensive = "left-tackle-defensive";	
	private static final String right_tackle_defensive = "right-tackle-defensive";	
	private static final String right_defensive_end = "right-defensive-end";
	private static final String tackle_defensive = "tackle-defensive";
	private static final String defensive_back = "defensive-back";
	private static final String linebacker = "linebacker";
	private static final String linebacker_outside = "linebacker-outside";
	private static final String left_linebacker_outside = "left-linebacker-outside";	
	private static final String left_linebacker_inside = "left-linebacker-inside";	
	private static final String right_linebacker_outside = "right-linebacker-outside";
	private static final String right_linebacker_inside = "right-linebacker-inside";
	private static final String linebacker_middle = "linebacker-middle";
	private static final String linebacker_inside = "linebacker-inside";	
	private static final String left_cornerback = "left-cornerback";
	private static final String right_cornerback = "right-cornerback";
	private static final String cornerback = "cornerback";
	private static final String kicker = "kicker";
	private static final String punter = "punter";
	private static final String kick_returner = "kick-returner";
	private static final String punt_returner = "punt-returner";
	private static final String long_snapper = "long-snapper";
	private static final String holder = "holder";
	private static final String safety = "safety";
	private static final String safety_free = "safety-free";
	private static final String safety_strong = "safety-strong";

	/**
	 * Source names returned by SportsPosition.getSource, each paired with the code
	 * getPositionSource returns for it.
	 */
	public static final String offense = "offense";
	public static final int SOURCE_offense = 0;
	public static final String defense = "defense";
	public static final int SOURCE_defense = 1;
	public static final String special_teams = "special-teams";	
	public static final int SOURCE_special_teams = 2;	
	
	/**
	 * Position codes are not contiguous and do not follow the order of the names above: 28 is
	 * unused, right linebacker inside is 30 while outside is 31, and the safeties run 33 to 35. 0
	 * is left free to mean unknown or not yet computed.
	 */
	public static final int POSITION_wide_receiver = 1;
	public static final int POSITION_wide_receiver_flanker = 2;
	public static final int POSITION_left_tackle_offensive = 3;
	public static final int POSITION_guard_left = 4;
	public static final int POSITION_guard = 5;
	public static final int POSITION_center = 6;
	public static final int POSITION_guard_right = 7;
	public static final int POSITION_right_tackle_offensive = 8;
	public static final int POSITION_tackle_offensive = 9;
	public static final int POSITION_tight_end = 10;
	public static final int POSITION_wide_receiver_splitend = 11;
	public static final int POSITION_quarterback = 12;
	public static final int POSITION_fullback = 13;
	public static final int POSITION_running_back = 14;
	public static final int POSITION_defensive_end = 15;
	public static final int POSITION_left_defensive_end = 16;
	public static final int POSITION_nose_tackle = 17;
	public static final int POSITION_left_tackle_defensive = 18;
	public static final int POSITION_right_tackle_defensive = 19;	
	public static final int POSITION_right_defensive_end = 20;
	public static final int POSITION_tackle_defensive = 21;
	public static final int POSITION_defensive_back = 22;
	public static final int POSITION_linebacker = 23;
	public static final int POSITION_linebacker_outside = 24;
	public static final int POSITION_left_linebacker_outside = 25;	
	public static final int POSITION_left_linebacker_inside = 26;	
	public static final int POSITION_linebacker_middle = 27;
	public static final int POSITION_linebacker_inside = 29;
	public static final int POSITION_right_linebacker_outside = 31;
	public static final int POSITION_right_linebacker_inside = 30;	
	public static final int POSITION_left_cornerback = 32;	
	public static final int POSITION_right_cornerback = 36;
	public static final int POSITION_cornerback = 37;
	public static final int POSITION_kicker = 38;
	public static final int POSITION_punter = 39;
	public static final int POSITION_kick_returner = 40;
	public static final int POSITION_punt_returner = 41;
	public static final int POSITION_long_snapper = 43;
	public static final int POSITION_holder = 42;
	public static final int POSITION_safety = 35;
	public static final int POSITION_safety_free = 34;
	public static final int POSITION_safety_strong = 33;
	
	/**
	 * Each known code selects a string resource. An unmatched code, including 0, leaves idx at 0,
	 * so the method returns "" without touching the Context.
	 */
	public String getPositionDesc(Context c, int position)
	{
		String desc = "";
		int idx = 0;
		switch(position)
		{
		case POSITION_wide_receiver:
			idx = R.string.wide_receiver;
			break;
		case POSITION_wide_receiver_flanker:
			idx = R.string.wide_receiver_flanker;
			break;			
		case POSITION_left_tackle_offensive:
			idx = R.string.left_tackle_offensive;
			break;
		case POSITION_guard_left:
			idx = R.string.guard_left;
			break;			
		case POSITION_guard:
			idx = R.string.guard;
			break;			
		case POSITION_center:
			idx = R.string.center;
			break;			
		case POSITION_guard_right:
			idx = R.string.guard_right;
			break;			
		case POSITION_right_tackle_offensive:
			idx = R.string.right_tackle_offensive;
			break;			
		case POSITION_tackle_offensive:
			idx = R.string.tackle_offensive;
			break;			
		case POSITION_tight_end:
			idx = R.string.tight_end;
			break;			
		case POSITION_wide_receiver_splitend:
			idx = R.string.wide_receiver_splitend;
			break;			
		case POSITION_quarterback:
			idx = R.string.quarterback;
			break;			
		case POSITION_fullback:
			idx = R.string.fullback;
			break;			
		case POSITION_running_back:
			idx = R.string.running_back;
			break;			
		case POSITION_defensive_end:
			idx = R.string.defensive_end;
			break;			
		case POSITION_left_defensive_end:
			idx = R.string.left_defensive_end;
			break;			
		case POSITION_nose_tackle:
			idx = R.string.nose_tackle;
			break;			
		case POSITION_left_tackle_defensive:
			idx = R.string.left_tackle_defensive;
			break;			
		case POSITION_right_tackle_defensive:
			idx = R.string.right_tackle_defensive;
			break;			
		case POSITION_right_defensive_end:
			idx = R.string.right_defensive_end;
			break;			
		case POSITION_tackle_defensive:
			idx = R.string.tackle_defensive;
			break;			
		case POSITION_defensive_back:
			idx = R.string.defensive_back;
			break;			
		case POSITION_linebacker:
			idx = R.string.linebacker;
			break;			
		case POSITION_linebacker_outside:
			idx = R.string.linebacker_outside;
			break;			
		case POSITION_left_linebacker_outside:
			idx = R.string.left_linebacker_outside;
			break;			
		case POSITION_left_linebacker_inside:
			idx = R.string.left_linebacker_inside;
			break;			
		case POSITION_linebacker_middle:
			idx = R.string.linebacker_middle;
			break;			
		case POSITION_linebacker_inside:
			idx = R.string.linebacker_inside;
			break;			
		case POSITION_right_linebacker_inside:
			idx = R.string.right_linebacker_inside;
			break;			
		case POSITION_right_linebacker_outside:
			idx = R.string.right_linebacker_outside;
			break;			
		case POSITION_left_cornerback:
			idx = R.string.left_cornerback;
			break;			
		case POSITION_safety_strong:
			idx = R.string.safety_strong;
			break;			
		case POSITION_safety_free:
			idx = R.string.safety_free;
			break;			
		case POSITION_safety:
			idx = R.string.safety;
			break;			
		case POSITION_right_cornerback:
			idx = R.string.right_cornerback;
			break;			
		case POSITION_cornerback:
			idx = R.string.cornerback;
			break;			
		case POSITION_kicker:
			idx = R.string.kicker;
			break;			
		case POSITION_punter:
			idx = R.string.punter;
			break;			
		case POSITION_kick_returner:
			idx = R.string.kick_returner;
			break;			
		case POSITION_punt_returner:
			idx = R.string.punt_returner;
			break;			
		case POSITION_long_snapper:
			idx = R.string.long_snapper;
			break;			
		case POSITION_holder:
			idx = R.string.holder;
			break;
		}
		if(idx != 0)
			desc = c.getResources().getString(idx);
		return desc;
	}
	
	/**
	 * Returns "" for every code, so callers get no abbreviation from this class.
	 */
	public String getPositionAbbr(Context c, int position)
	{
		return "";
	}
	
	public int getParticipantType()
	{
		return 4;
	}
	
	/**
	 * Cached code for the player's regular position. 0 doubles as "not computed" and "unknown", so
	 * a player whose position is missing or unrecognised repeats the lookup on every call.
	 */
	protected int mPlayerPosition = 0;
	
	/**
	 * Reads the "position-regular" property only while the cache is 0 and stores the mapped code.
	 */
	public int getPlayerPosition()
	{
		if (mPlayerPosition == 0)
		{
			String position = getPropertyValue("position-regular");
			mPlayerPosition = getPlayerPosition(position);
		}
		return mPlayerPosition;
	}
	
	/**
	 * Static helper for depth-chart entries; a null position gives 0 rather than throwing.
	 */
	public static int getPlayerPosition(SportsPosition position)
	{
		return position != null ? getPlayerPosition(position.getPosition()) : 0;
	}
	
	/**
	 * Exact equality chain from feed name to code. Null or empty returns 0 early, and an unmatched
	 * name also ends as 0. Example: "safety-free" gives 34. Each name maps to its own constant, so
	 * reordering the checks would not change any result.
	 */
	private static int getPlayerPosition(String position)
	{
		int retVal = 0;

		if (position == null || position.equals("") )
			return retVal;

		if (position.equals(center))
			retVal = POSITION_center;
		else if (position.equals(guard))
			retVal = POSITION_guard;
		else if (position.equals(tackle_offensive))
			retVal = POSITION_tackle_offensive;
		else if (position.equals(tight_end))
			retVal = POSITION_tight_end;
		else if (position.equals(wide_receiver))
			retVal = POSITION_wide_receiver;
		else if (position.equals(fullback))
			retVal = POSITION_fullback;
		else if (position.equals(running_back))
			retVal = POSITION_running_back;
		else if (position.equals(quarterback))
			retVal = POSITION_quarterback;
		else if (position.equals(defensive_end))
			retVal = POSITION_defensive_end;
		else if (position.equals(tackle_defensive))
			retVal = POSITION_tackle_defensive;
		else if (position.equals(nose_tackle))
			retVal = POSITION_nose_tackle;
		else if (position.equals(linebacker_outside))
			retVal = POSITION_linebacker_outside;
		else if (position.equals(linebacker_middle))
			retVal = POSITION_linebacker_middle;
		else if (position.equals(linebacker_inside))
			retVal = POSITION_linebacker_inside;
		else if (position.equals(cornerback))
			retVal = POSITION_cornerback;
		else if (position.equals(safety_free))
			retVal = POSITION_safety_free;
		else if (position.equals(safety_strong))
			retVal = POSITION_safety_strong;
		else if (position.equals(kicker))
			retVal = POSITION_kicker;
		else if (position.equals(punter))
			retVal = POSITION_punter;
		else if (position.equals(long_snapper))
			retVal = POSITION_long_snapper;
		else if (position.equals(defensive_back))
			retVal = POSITION_defensive_back;
		else if (position.equals(safety))
			retVal = POSITION_safety;
		else if (position.equals(linebacker))
			retVal = POSITION_linebacker;
		else if (position.equals(punt_returner))
			retVal = POSITION_punt_returner;
		else if (position.equals(kick_returner))
			retVal = POSITION_kick_returner;
		else if (position.equals(holder))
			retVal = POSITION_holder;		
		else if(position.equals(wide_receiver_splitend))
			retVal = POSITION_wide_receiver_splitend;
		else if(position.equals(left_tackle_offensive))
			retVal = POSITION_left_tackle_offensive;		
		else if(position.equals(right_tackle_offensive))
			retVal = POSITION_right_tackle_offensive;
		else if(position.equals(guard_left))
			retVal = POSITION_guard_left;		
		else if(position.equals(guard_right))
			retVal = POSITION_guard_right;
		else if(position.equals(wide_receiver_flanker))
			retVal = POSITION_wide_receiver_flanker;		
		else if(position.equals(left_defensive_end))
			retVal = POSITION_left_defensive_end;
		else if(position.equals(right_defensive_end))
			retVal = POSITION_right_defensive_end;
		else if(position.equals(left_linebacker_outside))
			retVal = POSITION_left_linebacker_outside;
		else if(position.equals(left_linebacker_inside))
			retVal = POSITION_left_linebacker_inside;
		else if(position.equals(right_linebacker_outside))
			retVal = POSITION_right_linebacker_outside;
		else if(position.equals(right_linebacker_inside))
			retVal = POSITION_right_linebacker_inside;		
		else if(position.equals(left_cornerback))
			retVal = POSITION_left_cornerback;
		else if(position.equals(right_cornerback))
			retVal = POSITION_right_cornerback;		
		else if(position.equals(left_tackle_defensive))
			retVal = POSITION_left_tackle_defensive;
		else if(position.equals(right_tackle_defensive))
			retVal = POSITION_right_tackle_defensive;			
		return (retVal);
	}  

	/**
	 * Defaults to offense, so a null position and any unrecognised source string both give 0, the
	 * same code as a real offensive entry. Example: "special-teams" gives 2.
	 */
	public static int getPositionSource(SportsPosition position)
	{
		int retVal = SOURCE_offense;
		if (position != null)
		{
			String source = position.getSource();
			if (source.equals(defense))
				retVal = SOURCE_defense;
			else if (source.equals(offense))
				retVal = SOURCE_offense;
			else if (source.equals(special_teams))
				retVal = SOURCE_special_teams;
		}
		return retVal;		
	}
	
	/**
	 * Returns 0 when no depth-chart entry has been parsed yet.
	 */
	public int getDepthPositionCount()
	{
		return positions != null ? positions.size() : 0;
	}
	
	/**
	 * A negative or out-of-range index, or no parsed entries, returns null instead of throwing.
	 */
	public SportsPosition getDepthPosition(int index)
	{
		if(positions != null && index >= 0 && index < positions.size())
		{
			return positions.get(index);
		}
		return null;
	}

	/**
	 * Stat ids used as keys in mStatsMap and as group columns. 0 is not an id, because
	 * statFromName returns it for an unknown name. Ids 28 and 29 and 47 to 49 are unused, and
	 * interceptions yards takes 55 after the field goal bands.
	 */
	public static final int STAT_place_holder_stat = 9999;
	public static final int STAT_passes_completions = 1;
	public static final int STAT_passes_attempts = 2;
	public static final int STAT_passes_yards_gross = 3;	
	public static final int STAT_passes_interceptions = 4;
	public static final int STAT_passes_touchdowns = 5;
	public static final int STAT_passer_rating = 6;
	public static final int STAT_receptions_total = 7;
	public static final int STAT_receptions_yards = 8;
	public static final int STAT_receptions_average_yards = 9;
	public static final int STAT_receptions_touchdowns = 10;
	public static final int STAT_receptions_longest = 11;
	public static final int STAT_rushes_attempts = 12;
	public static final int STAT_rushes_yards = 13;	
	public static final int STAT_rushes_average_yards_per = 14;
	public static final int STAT_rushes_touchdowns = 15;
	public static final int STAT_rushes_longest = 16;
	public static final int STAT_tackles_total = 17;
	public static final int STAT_tackles_assists = 18;
	public static final int STAT_tackles_solo = 19;
	public static final int STAT_interceptions_total = 20;
	public static final int STAT_interceptions_average = 21;
	public static final int STAT_interceptions_longest = 22;
	public static final int STAT_interceptions_touchdown = 23;
	public static final int STAT_interceptions_yards = 55;
	public static final int STAT_sacks_total = 24;
	public static final int STAT_fumbles_forced_defense = 25;
	public static final int STAT_fg_minimum_distance = 26;
	public static final int STAT_fg_maximum_distance = 27;
	public static final int STAT_punts_total = 30;
	public static final int STAT_punts_average = 31;
	public static final int STAT_touchbacks_total = 32;
	public static final int STAT_punts_inside_20 = 33;
	public static final int STAT_punts_longest = 34;
	public static final int STAT_punts_blocked = 35;
	public static final int STAT_returns_punt_total = 36;
	public static final int STAT_returns_punt_average = 37;
	public static final int STAT_returns_punt_longest = 38;
	public static final int STAT_returns_punt_touchdown = 39;
	public static final int STAT_fair_catches = 40;
	public static final int STAT_returns_kickoff_total = 41;
	public static final int STAT_returns_kickoff_yards = 42;
	public static final int STAT_returns_kickoff_average = 43;
	public static final int STAT_returns_kickoff_longest = 44;
	public static final int STAT_returns_kickoff_touchdown = 45;
	public static final int STAT_sacks_against_total = 46;
	public static final int STAT_fg_1_19 = 50;
	public static final int STAT_fg_20_29 = 51;
	public static final int STAT_fg_30_39 = 52;
	public static final int STAT_fg_40_49 = 53;
	public static final int STAT_fg_50_plus = 54;
	
	/**
	 * Group keys passed to processStats and used for the field goal group; 4 is unused.
	 */
	public static final int STATGROUP_PASSING = 1;	
	public static final int STATGROUP_RUSHING = 2;
	public static final int STATGROUP_RECEIVING = 3;
	public static final int STATGROUP_DEFENSIVE = 5;	
	public static final int STATGROUP_FIELDGOAL = 6;
	public static final int STATGROUP_PUNTING = 7;
	public static final int STATGROUP_PUNTRETURN = 8;
	public static final int STATGROUP_KICKRETURN = 9;
	public static final int STATGROUP_INTERCEPTIONS = 10;	

	/**
	 * Attribute local names expected in the feed. The rushing average name begins with "rushing-",
	 * unlike the other rushing names, so the attribute must be spelled exactly that way to be
	 * recognised.
	 */
	private static final String passes_completions = "passes-completions";
	private static final String passes_attempts = "passes-attempts";
	private static final String passes_yards_gross = "passes-yards-gross";
	private static final String passes_touchdowns = "passes-touchdowns";
	private static final String passes_interceptions = "passes-interceptions";
	private static final String passer_rating = "passer-rating";
	private static final String place_holder_stat = "place-holder-stat";
	private static final String receptions_total = "receptions-total";
	private static final String receptions_yards = "receptions-yards";
	private static final String receptions_average_yards = "receptions-average-yards";
	private static final String receptions_touchdowns = "receptions-touchdowns";
	private static final String receptions_longest = "receptions-longest";
	private static final String rushes_attempts = "rushes-attempts";
	private static final String rushes_yards = "rushes-yards";
	private static final String rushes_average_yards_per = "rushing-average-yards-per";
	private static final String rushes_touchdowns = "rushes-touchdowns";
	private static final String rushes_longest = "rushes-longest";
	private static final String tackles_total = "tackles-total";
	private static final String tackles_assists = "tackles-assists";
	private static final String tackles_solo = "tackles-solo";
	private static final String interceptions_total = "interceptions-total";
	private static final String interceptions_yards = "interceptions-yards";
	private static final String interceptions_average = "interceptions-average";
	private static final String interceptions_longest = "interceptions-longest";
	private static final String interceptions_touchdown = "interceptions-touchdown";	
	private static final String sacks_total = "sacks-total";
	private static final String fumbles_forced_defense = "fumbles-forced-defense";
	private static final String punts_total = "punts-total";
	private static final String touchbacks_total = "touchbacks-total";	
	private static final String punts_average = "punts-average";
	private static final String punts_inside_20 = "punts-inside-20";
	private static final String punts_longest = "punts-longest";
	private static final String punts_blocked = "punts-blocked";
	private static final String returns_punt_total = "returns-punt-total";
	private static final String returns_punt_average = "returns-punt-average";
	private static final String returns_punt_longest = "returns-punt-longest";
	private static final String returns_punt_touchdown = "returns-punt-touchdown";
	private static final String returns_kickoff_total = "returns-kickoff-total";
	private static final String returns_kickoff_yards = "returns-kickoff-yards";
	private static final String returns_kickoff_average = "returns-kickoff-average";
	private static final String returns_kickoff_longest = "returns-kickoff-longest";
	private static final String returns_kickoff_touchdown = "returns-kickoff-touchdown";
	private static final String fair_catches = "fair-catches";
	private static final String sacks_against_total = "sacks-against-total";
	
	/**
	 * Maps attribute names to stat ids. It stays null until the first statFromName call fills it,
	 * and is then shared by all players.
	 */
	protected static HashMap<String,Integer> mStatsLUT = null;
	
	/**
	 * Returns 0 for a null or unknown name, which setStats uses to skip the attribute. The field
	 * goal "made" and "attempts" names are not in the table, so those attributes never enter the
	 * stat map through setStats.
	 */
	private static int statFromName(String name)
	{
		int ret = 0;
		if(name != null)
		{
			if(mStatsLUT == null)
			{
				mStatsLUT = new HashMap<String, Integer>();
				mStatsLUT.put(place_holder_stat, STAT_place_holder_stat);
				mStatsLUT.put(passes_completions, STAT_passes_completions);
				mStatsLUT.put(passes_attempts, STAT_passes_attempts);
				mStatsLUT.put(passes_yards_gross, STAT_passes_yards_gross);
				mStatsLUT.put(passes_interceptions, STAT_passes_interceptions);
				mStatsLUT.put(passes_touchdowns, STAT_passes_touchdowns);
				mStatsLUT.put(passer_rating, STAT_passer_rating);
				mStatsLUT.put(receptions_total, STAT_receptions_total);
				mStatsLUT.put(receptions_yards, STAT_receptions_yards);
				mStatsLUT.put(receptions_average_yards, STAT_receptions_average_yards);
				mStatsLUT.put(receptions_touchdowns, STAT_receptions_touchdowns);
				mStatsLUT.put(receptions_longest, STAT_receptions_longest);
				mStatsLUT.put(rushes_attempts, STAT_rushes_attempts);
				mStatsLUT.put(rushes_yards, STAT_rushes_yards);
				mStatsLUT.put(rushes_average_yards_per, STAT_rushes_average_yards_per);
				mStatsLUT.put(rushes_touchdowns, STAT_rushes_touchdowns);
				mStatsLUT.put(rushes_longest, STAT_rushes_longest);
				mStatsLUT.put(tackles_total, STAT_tackles_total);
				mStatsLUT.put(tackles_assists, STAT_tackles_assists);
				mStatsLUT.put(tackles_solo, STAT_tackles_solo);
				mStatsLUT.put(interceptions_total, STAT_interceptions_total);
				mStatsLUT.put(interceptions_average, STAT_interceptions_average);
				mStatsLUT.put(interceptions_longest, STAT_interceptions_longest);
				mStatsLUT.put(interceptions_touchdown, STAT_interceptions_touchdown);
				mStatsLUT.put(interceptions_yards, STAT_interceptions_yards);
				mStatsLUT.put(fumbles_forced_defense, STAT_fumbles_forced_defense);
				mStatsLUT.put(fg_minimum_distance, STAT_fg_minimum_distance);
				mStatsLUT.put(fg_maximum_distance, STAT_fg_maximum_distance);
				mStatsLUT.put(punts_total, STAT_punts_total);
				mStatsLUT.put(punts_average, STAT_punts_average);
				mStatsLUT.put(touchbacks_total, STAT_touchbacks_total);
				mStatsLUT.put(punts_inside_20, STAT_punts_inside_20);
				mStatsLUT.put(punts_longest, STAT_punts_longest);
				mStatsLUT.put(punts_blocked, STAT_punts_blocked);
				mStatsLUT.put(returns_punt_total, STAT_returns_punt_total);
				mStatsLUT.put(returns_punt_average, STAT_returns_punt_average);
				mStatsLUT.put(returns_punt_longest, STAT_returns_punt_longest);
				mStatsLUT.put(returns_punt_touchdown, STAT_returns_punt_touchdown);
				mStatsLUT.put(fair_catches, STAT_fair_catches);
				mStatsLUT.put(returns_kickoff_total, STAT_returns_kickoff_total);
				mStatsLUT.put(returns_kickoff_yards, STAT_returns_kickoff_yards);
				mStatsLUT.put(returns_kickoff_average, STAT_returns_kickoff_average);
				mStatsLUT.put(returns_kickoff_longest, STAT_returns_kickoff_longest);
				mStatsLUT.put(returns_kickoff_touchdown, STAT_returns_kickoff_touchdown);
				mStatsLUT.put(sacks_against_total, STAT_sacks_against_total);
				mStatsLUT.put(sacks_total, STAT_sacks_total);			
			}
			// Checking the key first avoids unboxing a null Integer for an unknown name.
			if(mStatsLUT.containsKey(name))
				ret = mStatsLUT.get(name);			
		}
		return ret;
	}
	
	/**
	 * String view of one stat. Completions are merged with attempts through createCombinedStat
	 * using "/" as the separator, and attempts alone returns "" because its value is shown inside
	 * completions. A missing stat or no map also gives "".
	 */
	public String getStat(int stat)
	{
		SportsStat s = null;
		if(mStatsMap != null && mStatsMap.containsKey(stat))
		{
			s = mStatsMap.get(stat);
			switch(s.key)
			{
			case STAT_passes_completions:				
				s = createCombinedStat(s,STAT_passes_attempts,"/");
				break;
			case STAT_passes_attempts:
				s = null; //don't return atts now that comps is combined.
				break;
			}			
		}
		return s != null ? s.value : "";
	}	
	
	/**
	 * Follows the same rules as getStat but returns the SportsStat or null, and is what
	 * processStats uses. For ids other than completions the returned object is the one held in
	 * mStatsMap, so changing its value changes the stored stat.
	 */
	protected SportsStat getStatInternal(int stat)
	{
		SportsStat s = null;
		if(mStatsMap != null && mStatsMap.containsKey(stat))
		{
			s = mStatsMap.get(stat);
			switch(s.key)
			{
			case STAT_passes_completions:				
				s = createCombinedStat(s,STAT_passes_attempts,"/");
				break;
			case STAT_passes_attempts:
				s = null; //don't return atts now that comps is combined.
				break;
			}
		}
		return s;
	}
	

	
	/**
	 * Rating text meaning no rating. It is an exact string compare, so "0" or "0.00" does not
	 * match.
	 */
	private static final String EMPTY_RATING = "0.0";
	/**
	 * Builds the ordered column list for one group. Nothing happens while mStatsMap is null, so
	 * setStats must run first. The group is created or replaced only when at least one id has a
	 * real stat, and replacing clears the old contents first so parsing again does not duplicate
	 * columns. Several checks return from the whole method, leaving any existing group untouched.
	 */
	private void processStats(int statgroup, int stat_ids[])
	{
		if(mStatsMap != null)
		{
			ArrayList<SportsStat> statsList = new ArrayList<SportsStat>();

			boolean bExists = false;
			int count = stat_ids.length;
			for(int i=0;i<count;i++)
			{
				int id = stat_ids[i];
				SportsStat s = getStatInternal(id);
				if(s != null)
				{
					// A "0.0" rating cancels the group. Otherwise one digit is kept after the
					// point: "95.83" has its point at index 2, so substring(0, 4) gives "95.8".
					// Because s is the stored object, the shortened text also replaces the stored
					// value; a value with no point, such as "100", is left unchanged.
					if(s.key == STAT_passer_rating)
					{
						if(s.value.equals(EMPTY_RATING))
							return;
						// only show one character past the decimal for the passer rating
						int per = s.value.indexOf('.');
						if(per != -1)
							s.value = s.value.substring(0, per+2);
					}
					else if(s.key == STAT_tackles_total)
					{
						// A total of "0" drops the whole defensive group even when sacks or forced
						// fumbles are non-zero.
						if(s.value.equals("0"))
							return;
					}
					else if(s.key == STAT_receptions_total)
					{
						// Zero receptions drops the receiving group, so a passing row for a
						// non-receiver yields only the passing group.
						if(s.value.equals("0"))
							return;						
					}
					else if(s.key == STAT_rushes_attempts)
					{
						// Empty rushing attempts cancel the rushing group.
						if(s.value.equals(""))
							return;						
					}
					
					bExists = true;
				}
				// instantiate stats sometimes requested but aren't available.
				else
				{
					// Missing rushing attempts cancel the group. Every other missing id gets a
					// placeholder SportsStat(id), keeping list positions aligned with the id
					// array.
					if(id == STAT_rushes_attempts)
						return;
					s = new SportsStat(id);					
				}
				statsList.add(s);
			}
			// bExists stays false when every entry is a placeholder, and then no group is created
			// or changed.
			if(bExists)
			{
				StatGroup sgroup = getStatGroupInternal(statgroup);
				if(sgroup == null)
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
	
	/**
	 * Creates the map and list on first use, then stores each non-empty attribute whose local name
	 * is in the lookup table through setStat. Unknown names and empty values are ignored, so an
	 * earlier value survives an empty attribute with the same name.
	 */
	private void setStats(Attributes atts)
	{
		if(mStatsMap == null)
		{
			mStatsMap = new HashMap<Integer, SportsStat>();
			mStatsList = new ArrayList<SportsStat>();
		}
		int count = atts.getLength();
		for(int i=0;i<count;i++)
		{
			String value = atts.getValue(i);
			if(value != null && value.length()>0)
			{
				// The local name is used for the lookup, so the table entries must match attribute
				// names without any namespace prefix.
				String key = atts.getLocalName(i);			
				int s = statFromName(key);
				if(s != 0)
					setStat(s, value);
			}
		}		
	}

}
