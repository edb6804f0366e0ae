/*
 * Integer codes for the supported sports, with static conversions between those codes and feed
 * sport names, soccer league IDs and another numbering produced by mppSportFromCode. Lookups that
 * find no match return UNINITIALIZED (0). The name lookup map is built the first time
 * SportFromDesc is called.
 */
package com.handmark.express.data.sports;

import java.util.HashMap;

public class SportsConstants
{
	// supported sports codes
	public final static int UNINITIALIZED	= 0;
	public final static int BUND			= 1;
	public final static int EPL				= 2;
	public final static int FORMULA1		= 3;
	public final static int LIGA			= 4;
	public final static int FRAN			= 5;
	public final static int MLB				= 6;
	public final static int NASCAR			= 7;
	public final static int NBA			= 8;
	public final static int NCAAF			= 9;
	public final static int NCAAB			= 10;
	public final static int NCAAW			= 11;
	public final static int NFL			= 12;
	public final static int NHL			= 13;
	public final static int SCOT			= 14;
	public final static int SERI			= 15;
	public final static int CHLG			= 16;
	public final static int UEFA			= 17;

	// supporting objects
	private static HashMap<String, Integer> descToConstMap = null;

	/**
	 * Several codes collapse into one value here: all eight soccer codes give one value, and both
	 * racing codes give another. The result therefore cannot be mapped back to a single sport.
	 */
	static public int mppSportFromCode(int sportcode)
	{
		int mppSport = UNINITIALIZED;
		switch (sportcode)
		{
		case BUND:
		case EPL:
		case LIGA:
		case FRAN:
		case SCOT:
		case SERI:
		case CHLG:
		case UEFA:
			mppSport = 9;
			break;
		case FORMULA1:
		case NASCAR:
			mppSport = 7;
			break;
		case MLB:
			mppSport = 2;
			break;
		case NBA:
			mppSport = 3;
			break;
		case NCAAF:
			mppSport = 91;
			break;
		case NCAAB:
			mppSport = 92;
			break;
		case NCAAW:
			mppSport = 93;
			break;
		case NFL:
			mppSport = 1;
			break;
		case NHL:
			mppSport = 6;
			break;
		default:
			mppSport = 0;
			break;
		}
		return mppSport;
	}

	static public int SportFromDesc(String desc)
	{
		if (descToConstMap == null)
		{
			descToConstMap = new HashMap<String, Integer>();
			descToConstMap.put("BUND", BUND);
			descToConstMap.put("CHLG", CHLG);
			descToConstMap.put("EPL", EPL);
			descToConstMap.put("FORMULA1", FORMULA1);
			descToConstMap.put("FRAN", FRAN);
			descToConstMap.put("LIGA", LIGA);
			descToConstMap.put("MLB", MLB);
			descToConstMap.put("NASCAR", NASCAR);
			descToConstMap.put("NBA", NBA);
			descToConstMap.put("NCAAB", NCAAB);
			descToConstMap.put("NCAAF", NCAAF);
			descToConstMap.put("NCAAW", NCAAW);
			descToConstMap.put("NFL", NFL);
			descToConstMap.put("NHL", NHL);
			descToConstMap.put("SCOT", SCOT);
			descToConstMap.put("SERI", SERI);
			descToConstMap.put("UEFA", UEFA);
		}
		// Matching ignores case because the input is uppercased, so "nfl" gives NFL (12) and an
		// unknown name gives 0.
		String name = desc.toUpperCase();
		if (descToConstMap.containsKey(name))
			return descToConstMap.get(name);
		return UNINITIALIZED;
	}

	/**
	 * Covers the same two codes that ScoreboardParser reads in the race layout.
	 */
	static public boolean isRacing(int sportscode)
	{
		boolean bRacing = false;
		if ((sportscode == FORMULA1) || (sportscode == NASCAR))
			bRacing = true;
		return bRacing;
	}
	
	static public boolean isSoccerSport(int sportcode)
	{
		switch (sportcode)
		{
		case EPL:
		case LIGA:
		case FRAN:
		case BUND:
		case CHLG:
		case SCOT:
		case SERI:
		case UEFA:
			return true;
		default:
			return false;
		}
	}
	
	static public int sportFromSoccerLeagueID(String league)
	{
		// Integer.parseInt throws NumberFormatException on text that is not a number.
		return sportFromSoccerLeagueID(Integer.parseInt(league));
	}
	
	/**
	 * League IDs 1 to 8 map to soccer codes, so "3" gives BUND. soccerLeagueIDFromSport is the
	 * reverse and returns 0 for anything else.
	 */
	static public int sportFromSoccerLeagueID(int league)
	{
		int sport = UNINITIALIZED;

		switch(league)
		{
		case 1:
			sport = EPL;
			break;
		case 2:
			sport = SCOT;
			break;
		case 3:
			sport = BUND;
			break;
		case 4:
			sport = LIGA;
			break;
		case 5:
			sport = FRAN;
			break;
		case 6:
			sport = SERI;
			break;
		case 7:
			sport = UEFA;
			break;
		case 8:
			sport = CHLG;
			break;
		default:
			sport = UNINITIALIZED;
			break;
		}

		return sport;
	}
	
	static public int soccerLeagueIDFromSport(int sportscode)
	{
		int league = 0;
		switch(sportscode)
		{
		case EPL:
			league = 1;
			break;
		case SCOT:
			league = 2;
			break;
		case BUND:
			league = 3;
			break;
		case LIGA:
			league = 4;
			break;
		case FRAN:
			league = 5;
			break;
		case SERI:
			league = 6;
			break;
		case UEFA:
			league = 7;
			break;
		case CHLG:
			league = 8;
			break;
		default:
			league = 0;
		}

		return league;
	}
}
