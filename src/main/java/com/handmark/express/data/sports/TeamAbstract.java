/*
 * Holds a team's identity fields, plus an optional score and outcome for one game. The token
 * constructor reads the five identity fields in the order TeamList serializes them.
 */
package com.handmark.express.data.sports;

import com.handmark.express.common.ProxyServerBase;

import java.io.EOFException;

public class TeamAbstract
{
	private static final String WIN = "W";
	private static final String LOSS = "L";
	private static final String TIE = "T";

	public String TeamID    = null;
	public String City		= null;
	public String Name		= null;
	public String Conference= null;
	public String Division	= null;
	public String Score		= null;
	public String Outcome	= null;

	public TeamAbstract()
	{
		// default
	}

	public TeamAbstract(ProxyServerBase psBase) throws EOFException
	{
		TeamID = psBase.NextToken();
		City = psBase.NextToken();
		Name = psBase.NextToken();
		Conference = psBase.NextToken();
		Division = psBase.NextToken();
	}

	public String getDisplayName()
	{
		// The display name falls back from Name to City to "Unknown", using whichever is first
		// non-empty.
		String disp = Name.length() > 0 ? Name : City.length() > 0 ? City : "Unknown";
		return disp;
	}

	// 1 = win, 2 = loss, 3 = tie, 4 = no outcome
	public int getEventOutcome()
	{
		// A null or unrecognized outcome returns 4.
		if (Outcome != null)
		{
			if (Outcome.equals(WIN))
				return 1;
			if (Outcome.equals(LOSS))
				return 2;
			if (Outcome.equals(TIE))
				return 3;
		}
		return 4;
	}

	public String getScore()
	{
		return Score;
	}
}
