/*
 * Provides the base for sport-specific players and stores parsed attributes as named properties.
 * It keeps lazily created collections of event actions, stats and stat groups. The parse methods
 * copy SAX attributes into properties. setStat fills a map for lookup by key and a list in
 * first-insertion order. Subclasses supply the position, stat parsing and action sorting.
 */
package com.handmark.mpp.data.sports;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public abstract class Player extends Participant {

	/**
	 * An inner class whose name, position and sort methods read the enclosing Player's properties,
	 * so every group of one player returns the same values; key tells the groups apart.
	 */
	public class StatGroup
	{
		public int							key = 0;
		public ArrayList<SportsStat>		stats = new ArrayList<SportsStat>();
		
		public String getPosition() {
			return getPropertyValue(position_regular);
		}

		/**
		 * Joins first and last names. If both are empty it falls back to the full name, and if
		 * that splits into exactly two words, stores them as first and last so later calls use
		 * them; three words are left unsplit.
		 */
		public String getPlayerName() {
			String name = getFirstName() + " " + getLastName();
			
			if (name.trim().length() == 0) {
				name = getFullName();
				if (name.length() > 0) {
					String p[] = name.split(" ");
					if (p.length == 2) {
						setProperty(first, p[0]);
						setProperty(last, p[1]);
					}
				}
			}

			return name;
		}
		
		/**
		 * Groups sort by last name only.
		 */
		public String getAlphaSort() {
			return getLastName();
		}
	}
	
	public static final String full_name = "full";
	public static final String first = "first";
	public static final String last = "last";
	
	public static final String position_regular = "position-regular";
	public static final String status = "status";
	public static final String uniform_number = "uniform-number";
	public static final String nationality = "nationality";
	public static final String weight = "weight";
	public static final String height = "height";
	public static final String dob = "date-of-birth";
	public static final String player_icon_url = "player-icon-url";
	
	public static final String starter = "starter";
	public static final String bench = "bench";
	public static final String injured = "injured";
	public static final String reserve = "reserve";
	public static final String suspended = "suspended";
	public static final String unsigned = "unsigned";
	public static final String exempt = "exempt";
	
	public static final int STATUS_STARTER = 1;
	public static final int STATUS_BENCH = 2;
	public static final int STATUS_INJURED = 3;
	public static final int STATUS_RESERVE = 4;
	public static final int STATUS_SUSPENDED = 5;
	public static final int STATUS_UNSIGNED = 6;
	public static final int STATUS_EXEMPT = 7;
	
	protected ArrayList<SportsRating>			mRatings = new ArrayList<SportsRating>();
	protected SportsCareerPhase					mCareerPhase = null;

	protected boolean							mEventsSorted = false;
	/**
	 * 0 means the status has not been resolved yet; see getPlayerStatus.
	 */
	protected int								mPlayerStatus = 0;
	
	protected ArrayList<SportsAction>			event_actions = null;
	protected ArrayList<SportsPosition>			positions = null;

	protected HashMap<Integer, SportsStat>		mStatsMap = null;
	protected ArrayList<SportsStat>				mStatsList = null;
	
	protected ArrayList<StatGroup>				mStatGroups = null;
	
	public Player() {
		super();
	}
	
	public Player(Attributes atts) {
		super(atts);
	}
	
	/**
	 * Only sets the flag here; subclasses that need an order do the sorting.
	 */
	protected void SortActions()
	{
		mEventsSorted = true;
	}
	
	public String getIconUrl()
	{
		return getPropertyValue(player_icon_url);
	}
	public String getFullName()
	{
		return getPropertyValue(full_name);
	}
	
	public String getFirstName() {
		return getPropertyValue(first);
	}

	public String getLastName() {
		return getPropertyValue(last);
	}
	
	abstract public int getPlayerPosition();
	
	public String getPositionDesc(Context aContext, int aPosition) {
		return "";
	}
	
	public String getPositionAbbr(Context aContext, int aPosition) {
		return "";
	}
	
	/**
	 * Maps the status property to a STATUS_ constant and caches it, so "injured" gives 3. An
	 * unrecognized or empty status leaves 0, and the lookup is repeated on every call.
	 */
	public int getPlayerStatus() { 
		if (mPlayerStatus == 0)
		{
			String s = getPropertyValue(status);
			if (!s.equals("")) {
				if (s.equals(starter)) mPlayerStatus = STATUS_STARTER;
				else if (s.equals(bench)) mPlayerStatus = STATUS_BENCH;
				else if (s.equals(injured)) mPlayerStatus = STATUS_INJURED;
				else if (s.equals(reserve)) mPlayerStatus = STATUS_RESERVE;
				else if (s.equals(suspended)) mPlayerStatus = STATUS_SUSPENDED;
				else if (s.equals(unsigned)) mPlayerStatus = STATUS_UNSIGNED;
				else if (s.equals(exempt)) mPlayerStatus = STATUS_EXEMPT;
			}
		}
		return mPlayerStatus;
	}
	
	/*
	 * Empty by default; stats differ between sports, so
	 * sport-specific player classes parse their own.
	 */
	public void parsePlayerStats(Attributes atts) {}
	/**
	 * Property keys are the same strings as the attribute names they come from.
	 */
	public void parseMetadata(Attributes atts) {
		setProperty(position_regular, atts.getValue("position-regular"));
		setProperty(status, atts.getValue("status"));
		setProperty(uniform_number, atts.getValue("uniform-number"));
		setProperty(nationality, atts.getValue("nationality"));
		setProperty(weight, atts.getValue("weight"));
		setProperty(height, atts.getValue("height"));
		setProperty(dob, atts.getValue("date-of-birth"));
	}
	public void parseName(Attributes atts) { 
		setProperty(full_name, atts.getValue("full"));
		setProperty(first, atts.getValue("first"));
		setProperty(last, atts.getValue("last"));
	}
	public void parseRating(Attributes atts) {
		mRatings.add(new SportsRating(atts));
	}
	/**
	 * Empty here, so mCareerPhase stays null unless a subclass sets it.
	 */
	public void parseCareerPhase(Attributes atts) {}
	
	public ArrayList<SportsRating> getRatings() {
		return mRatings;
	}
	
	public SportsCareerPhase getCareerPhase() {
		return mCareerPhase;
	}
	
	/**
	 * Adding an action clears the sorted flag, so the next getEventAction sorts again.
	 */
	public void addEventAction(SportsAction anAction) {
		if (event_actions == null) {
			event_actions = new ArrayList<SportsAction>();
		}
		event_actions.add(anAction);
		mEventsSorted = false;
	}
	
	public int getEventActionsCount() {
		return ((event_actions != null) ? event_actions.size() : 0);
	}
	
	/**
	 * Returns null when there are no actions; an out-of-range position throws from ArrayList.get.
	 */
	public SportsAction getEventAction(int position) {
		SportsAction result = null;
		if (event_actions != null) {
			if (!mEventsSorted)
				SortActions();
			
			result = event_actions.get(position);
		}
		return result;
	}
	
	/**
	 * A stat that was never set reads as "".
	 */
	public String getStat(int aStat) {
		SportsStat s = null;
		if (mStatsMap != null && mStatsMap.containsKey(aStat)) {
			s = mStatsMap.get(aStat);
		}
		
		return ((s != null) ? (String)s.value : "");
	}

	protected SportsStat getStatInternal(int aStat) {
		SportsStat s = null;
		if (mStatsMap != null && mStatsMap.containsKey(aStat)) {
			s = mStatsMap.get(aStat);
		}
		return s;
	}

	/**
	 * Joins two stat values under the first stat's key, so "3", "/" and a second stat of "5" give
	 * "3/5". If the second stat is missing the result is "3/". The result is not stored in the
	 * map.
	 */
	protected SportsStat createCombinedStat(SportsStat aStat, int aStat2, String separator) {

		SportsStat s = new SportsStat();
		s.key = aStat.key;
		s.value = aStat.value + separator;
		
		if (mStatsMap.containsKey(aStat2)) {
			SportsStat t = mStatsMap.get(aStat2);
			s.value += t.value;
		}

		return s;
	}

	/**
	 * The map and list are created together. Updating an existing key changes the same object, so
	 * the list sees the new value. aValue must not be null, since equals is called on it.
	 */
	public void setStat(int aStat, String aValue) {
		if (mStatsMap == null) {
			mStatsMap = new HashMap<Integer, SportsStat>();
			mStatsList = new ArrayList<SportsStat>();
		}
		SportsStat s;
		if (!mStatsMap.containsKey(aStat)) {
			s = new SportsStat();
			s.key = aStat;
			mStatsMap.put(Integer.valueOf(aStat), s);
			mStatsList.add(s);
		}
		else
			s = mStatsMap.get(aStat);
		
		// "NaN" is stored as "0".
		s.value = (aValue.equals("NaN") ? "0" : aValue);
	}
	
	public int getStatGroupCount() {
		return (mStatGroups != null) ? mStatGroups.size() : 0;
	}
	
	/**
	 * Out-of-range indexes and a missing list give null.
	 */
	public StatGroup getStatGroup(int index) {
		return (mStatGroups != null && index >= 0 && index < mStatGroups.size()) ? mStatGroups.get(index) : null;
	}
	
	/**
	 * Creates an empty list if needed but never adds to it. Returns the first group whose key
	 * matches, or null, because g is reset after each miss.
	 */
	public StatGroup getStatGroupInternal(int group) {

		if (mStatGroups == null)
			mStatGroups = new ArrayList<Player.StatGroup>();
		
		StatGroup g = null;
		
		for (int i = 0; i < mStatGroups.size(); i++)
		{
			g = mStatGroups.get(i);
			
			if (g.key == group)
				break;
			
			g = null;
		}
		
		return g;
	}

}
