/*
 * Holds parsed scoreboard items with their update interval and last-update time, plus a static
 * team-list cache keyed by sports code that every instance shares. toString and fromString use the
 * same "~" field order: the timestamp, the interval, the item count, sixteen fields per item, and
 * then "DONE". isStale weighs the time elapsed against the interval, and getRequiredUpdates asks
 * for team lists the cache lacks. The item list is locked on Scores and the cache on tlMap.
 */
package com.handmark.express.data.sports;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ScoreboardScores
{
	private static final String TAG = "express:ScoreboardScores";
	private static final String Delimiter = "~";

	// supporting objects
	private static HashMap<Integer, TeamList> tlMap = new HashMap<Integer, TeamList>();
	private static ArrayList<TeamList> tlArray = new ArrayList<TeamList>();
	
	public Date LastUpdated = null;
	public int UpdateInterval = 0;
	private ArrayList<ScoreboardItem> Scores = new ArrayList<ScoreboardItem>();

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		// Serializing stamps an unset LastUpdated with the current time, so toString changes the
		// object.
		if (LastUpdated == null)
			LastUpdated = new Date();

		addElement(sb, LastUpdated.getTime());
		addElement(sb, UpdateInterval);
		addElement(sb, Scores.size());
		for (ScoreboardItem item : Scores)
		{
			addElement(sb, item.SportCategory);
			addElement(sb, item.DayType);
			addElement(sb, item.tDate.getTime());
			// Null string fields are appended as the text "null" and come back from fromString as
			// that text.
			addElement(sb, item.StartTime);
			addElement(sb, item.Status);
			addElement(sb, item.EventId);
			addElement(sb, item.RaceName);
			addElement(sb, item.Track);
			addElement(sb, item.TotalLaps);
			addElement(sb, item.Winner);
			addElement(sb, item.AwayTeamCode);
			addElement(sb, item.HomeTeamCode);
			addElement(sb, item.Score);
			addElement(sb, item.Results);
			addElement(sb, item.Period);
			addElement(sb, item.TimeRemaining);
		}
		// Items are read by count, so fromString never reads the trailer. The trailer also stops
		// split from dropping the empty fields at the end of the last item.
		addElement(sb, "DONE");
		return sb.toString();
	}

	public static ScoreboardScores fromString(String content)
	{
		ScoreboardScores scores = new ScoreboardScores();
		int index = 0;
		String[] elements = content.split(Delimiter);
		try
		{
			// Fields must be read in exactly the order toString writes them.
			long lDateTime = Utils.ParseLong(elements[index++]);
			scores.LastUpdated = new Date(lDateTime);
			scores.UpdateInterval = Utils.ParseInteger(elements[index++]);
			int nCount = Utils.ParseInteger(elements[index++]);
			for (int i = 0; i < nCount; i++)
			{
				ScoreboardItem item = new ScoreboardItem();
				item.SportCategory = Utils.ParseInteger(elements[index++]);
				item.DayType = Utils.ParseInteger(elements[index++]);
				lDateTime = Utils.ParseLong(elements[index++]);
				item.tDate = new Date(lDateTime);
				item.StartTime = elements[index++];
				item.Status = elements[index++];
				item.EventId = elements[index++];
				item.RaceName = elements[index++];
				item.Track = elements[index++];
				item.TotalLaps = elements[index++];
				item.Winner = elements[index++];
				item.AwayTeamCode = elements[index++];
				item.HomeTeamCode = elements[index++];
				item.Score = elements[index++];
				item.Results = elements[index++];
				item.Period = elements[index++];
				item.TimeRemaining = elements[index++];

				scores.addScoreboardItem(item);
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			Diagnostics.e(TAG, e);
			scores = null;
		}

		return scores;
	}

	public boolean isStale()
	{
		boolean bStale = false;
		// A missing update time is treated as Utils.MinimumDate.
		if (LastUpdated == null)
			LastUpdated = Utils.MinimumDate;
		// UpdateInterval is in seconds. With an interval of 60, span is 60000 ms. If the last
		// update was 59500 ms ago, remain is 500, which is rounded down to 0 and counts as stale.
		// Negative remainders also become 0.
		long span = UpdateInterval * 1000;
		long lNow = System.currentTimeMillis();
		long remain = span - (lNow - LastUpdated.getTime());
		if (remain < 1000) remain = 0;
		Diagnostics.i(TAG, "ScoreboardScores staleness check -- remain="+remain);
		if (remain == 0) bStale = true;

		// it is stale, but if the network is not connected don't return it as stale
		if(bStale && (!Utils.isNetworkConnected(Configuration.getApplicationContext())))
		{
			bStale = false;
		}
		return bStale;
	}

	public boolean eventsInProgress()
	{
		synchronized(Scores)
		{
			for (ScoreboardItem item : Scores)
			{
				if (item.inProgress())
					return true;
			}
		}

		return false;
	}

	/**
	 * Appends one team-list request per sports code that has items but no cached list. For
	 * example, items NFL, NFL, NBA with neither list cached add two requests.
	 */
	public void getRequiredUpdates(ArrayList<SportsRequest> updates)
	{
		ArrayList<Integer> teamlists = new ArrayList<Integer>();
		int nCount = getCount();
		for (int i=0; i < nCount; i++)
		{
			ScoreboardItem item = getItem(i);
			if (!isTeamListAvailable(item.SportCategory) && !teamlists.contains(item.SportCategory))
			{
				// 415 requests the team list for the sport
				updates.add(new SportsRequest(item.SportCategory, 415));
				teamlists.add(item.SportCategory);
			}
		}
	}

/* accessor methods */

	// team list methods
	public static void addTeamList(TeamList teamlist)
	{
		synchronized(tlMap)
		{
			int nSportscode = teamlist.getSportsCode();
			// A list for a code that is already cached is ignored.
			if (!tlMap.containsKey(nSportscode))
			{
				tlMap.put(nSportscode, teamlist);
				tlArray.add(teamlist);
			}
		}
	}

	public static boolean isTeamListAvailable(int sportscode)
	{
		synchronized(tlMap)
		{
			if (tlMap.containsKey(sportscode))
				return true;
		}
		return false;
	}

	// scoreboard items
	public void addScoreboardItem(ScoreboardItem item)
	{
		synchronized(Scores)
		{
			Scores.add(item);
		}
	}
	
	public int getCount()
	{
		int nCount = 0;
		synchronized(Scores)
		{
			nCount = Scores.size();
		}
		return nCount;
	}

	public ScoreboardItem getItem(int nIndex)
	{
		ScoreboardItem item = null;
		synchronized(Scores)
		{
			if ((nIndex >= 0) && (nIndex < Scores.size()))
				item = Scores.get(nIndex);
		}
		return item;
	}

	public class SingleLeagueScores
	{
		public ArrayList<ScoreboardItem> scores = null;
		public int sportscode = 0;
	}

	/**
	 * Returns a new filtered list, but the items in it are the same objects held here.
	 */
	public SingleLeagueScores getScoresForSportsCode(int code)
	{
		SingleLeagueScores sls = null;
		
		synchronized(Scores)
		{
			sls = new SingleLeagueScores();
			sls.sportscode = code;
			sls.scores = new ArrayList<ScoreboardItem>();

			int nCount = Scores.size();
			for (int i = 0; i < nCount; i++)
			{
				ScoreboardItem item = Scores.get(i);
				if (item.SportCategory == code)
					sls.scores.add(item);
			}
			return sls;
		}
	}

	/**
	 * Only consecutive repeats are collapsed. Items ordered NFL, NBA, NFL give [12, 8, 12], so
	 * codes are distinct only when each sport's items are contiguous.
	 */
	public ArrayList<Integer> getAvailableSportsCodes()
	{
		ArrayList<Integer> codes = new ArrayList<Integer>();
		int curCode = -1;

		synchronized(Scores)
		{
			int nCount = Scores.size();
			for (int i = 0; i < nCount; i++)
			{
				ScoreboardItem item = Scores.get(i);
				if (item.SportCategory != curCode)
				{
					codes.add(item.SportCategory);
					curCode = item.SportCategory;
				}
			}
		}
		return codes;
	}

	/**
	 * Returns null when no list is cached for the sport or the team code is not in it.
	 */
	public static TeamAbstract getTeam(int sportcode, String teamCode)
	{
		TeamAbstract team = null;
		synchronized(tlMap)
		{
			if (tlMap.containsKey(sportcode))
			{
				TeamList tl = tlMap.get(sportcode);
				team = tl.getTeam(teamCode);
			}
		}
		
		return team;
	}

	/**
	 * Every value is followed by the delimiter, so serialized text ends with "~".
	 */
	private void addElement(StringBuilder sb, String element)
	{
		sb.append(element);
		sb.append(Delimiter);
	}

	private void addElement(StringBuilder sb, int element)
	{
		sb.append(element);
		sb.append(Delimiter);
	}

	private void addElement(StringBuilder sb, long element)
	{
		sb.append(element);
		sb.append(Delimiter);
	}
}
