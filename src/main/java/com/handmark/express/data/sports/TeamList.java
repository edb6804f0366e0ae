/*
 * Holds one sport's teams, keyed by team ID for lookup and kept in insertion order for
 * serialization. toString writes the team count, five fields per team and "DONE", and fromString
 * reads that text back. ScoreboardScores caches these lists by sports code.
 */
package com.handmark.express.data.sports;

import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamList
{
	private static final String Delimiter = "~";
	private int mSportsCode = 0;
	/**
	 * The map and the list are only updated together, in addTeam.
	 */
	private HashMap<String, TeamAbstract> mTeamMap = new HashMap<String, TeamAbstract>();
	private ArrayList<TeamAbstract> mTeamsList = new ArrayList<TeamAbstract>();

	public TeamList(int sportscode)
	{
		mSportsCode = sportscode;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		addElement(sb, mTeamsList.size());
		for (TeamAbstract team : mTeamsList)
		{
			addElement(sb, team.TeamID);
			addElement(sb, team.City);
			addElement(sb, team.Name);
			addElement(sb, team.Conference);
			addElement(sb, team.Division);
		}
		// Keeps the last team's empty trailing fields from being dropped by split.
		addElement(sb, "DONE");
		return sb.toString();
	}

	static public TeamList fromString(int sportscode, String data)
	{
		TeamList teamlist = new TeamList(sportscode);
		int index = 0;
		String[] elements = data.split(Delimiter);
		// Too few elements throws ArrayIndexOutOfBoundsException, which is not caught here.
		int nCount = Utils.ParseInteger(elements[index++]);
		for (int i = 0; i < nCount; i++)
		{
			TeamAbstract team = new TeamAbstract();
			team.TeamID = elements[index++];
			team.City = elements[index++];
			team.Name = elements[index++];
			team.Conference = elements[index++];
			team.Division = elements[index++];
			teamlist.addTeam(team);
		}
		return teamlist;
	}
	
/* accessor methods */
	
	public int getSportsCode()
	{
		return mSportsCode;
	}
	
	public void addTeam(TeamAbstract team)
	{
		// A duplicate team ID keeps the first team and drops the later one.
		if (mTeamMap.containsKey(team.TeamID) == false)
		{
			mTeamMap.put(team.TeamID, team);
			mTeamsList.add(team);
		}
	}
	
	public TeamAbstract getTeam(String teamcode)
	{
		if (mTeamMap.containsKey(teamcode))
			return mTeamMap.get(teamcode);
		return null;
	}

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
}
