/*
 * Turns a "~"-delimited scoreboard feed into a ScoreboardScores and passes it to the listener.
 * parse reads the update interval and a "sports-N" count. For each sport it reads a "sport-"
 * marker and the sport name. UnpackSport then walks the previous, current and upcoming day blocks
 * in that fixed order, and UnpackDays reads each entry in a layout chosen by sport and day type.
 * All three methods share the token parser and the result object held in fields, and csLock lets
 * only one parse run at a time on an instance. If the tokens run out, the stack trace is printed
 * and the listener is not called.
 */
package com.handmark.express.data.sports;

import com.handmark.express.common.TokenParser;
import com.handmark.mpp.data.ContentParser;
import com.handmark.mpp.data.ParsedContentListener;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;
import java.util.Date;

public class ScoreboardParser implements ContentParser
{
	private static final String TAG = "express:ScoreboardParser";
	private static final String Delimiter = "~";

	private TokenParser tp = null;
	/**
	 * Guards tp and scores, which UnpackSport and UnpackDays read and write through the fields
	 * rather than through arguments.
	 */
	private Object csLock = new Object();
	private ScoreboardScores scores = null;

	public ScoreboardParser()
	{
		
	}

	@Override
	public void parse(byte[] content, ParsedContentListener pcl)
	{
		// Empty content logs a warning and returns without calling the listener.
		if (content.length == 0)
		{
			Diagnostics.w(TAG, "nothing to parse");
			return;
		}

		synchronized(csLock)
		{
			tp = new TokenParser(content);
			tp.SetDelimiter(Delimiter);

			scores = new ScoreboardScores();
			try
			{
				String token = tp.NextToken();
				scores.UpdateInterval = Utils.ParseInteger(token);
				Diagnostics.d(TAG, "ScoreboardUpdateInterval = " + token);
				token = tp.NextToken();
				// If this token does not start with "sports-", no sports are read, but the
				// listener still gets a result holding only the interval.
				if (token.indexOf("sports-") == 0)
				{
					// The text after the first "-" is the count, so "sports-3" gives 3.
					int nPos = token.indexOf("-");
					int nSports = Utils.ParseInteger(token.substring(nPos+1));
					int nItem = 0;
					while (nItem < nSports)
					{
						token = tp.NextToken();
						// A token that is not a "sport-" marker still uses up one of the nSports
						// slots.
						if (token.indexOf("sport-") == 0)
						{
							token = tp.NextToken();
							UnpackSport(token);
						}
						nItem += 1;
					}
				}

				if (pcl != null)
					pcl.onContentParsed(scores);
			}
			catch (EOFException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void UnpackSport(String sport) throws EOFException
	{
		String saw = tp.NextToken();
		// A sport with this marker has no day blocks.
		if (saw.equals("no-week-schedule"))
			return;

		int ndays = 0;
		// Each block that is present is followed by one more token read, which is checked for the
		// next block in order.
		if (saw.indexOf("pdays-") == 0)
		{
			int nPos = saw.indexOf("-");
			ndays = Utils.ParseInteger(saw.substring(nPos+1));
			UnpackDays(sport, ndays, 1); // previous
			saw = tp.NextToken();
		}
		if (saw.indexOf("cdays-") == 0)
		{
			int nPos = saw.indexOf("-");
			ndays = Utils.ParseInteger(saw.substring(nPos+1));
			UnpackDays(sport, ndays, 2); // current
			saw = tp.NextToken();
		}
		if (saw.indexOf("fdays-") == 0)
		{
			int nPos = saw.indexOf("-");
			ndays = Utils.ParseInteger(saw.substring(nPos+1));
			UnpackDays(sport, ndays, 3); // upcoming
		}
	}

	/**
	 * Each day is laid out as a day marker, a date, a "...-N" entry count, and then N entries,
	 * each starting with an entry marker.
	 */
	private void UnpackDays(String sport, int ndays, int dType) throws EOFException
	{
		int nday = 0;
		while (nday < ndays)
		{
			tp.NextToken(); //skip over ddate-num
			String sdate = tp.NextToken();
			Date tDate = Utils.ParseDateTime(sdate);

			String sdata = tp.NextToken();
			int nPos = sdata.indexOf("-");
			int nEntries = Utils.ParseInteger(sdata.substring(nPos+1));

			int nentry = 0;
			while (nentry < nEntries)
			{
				ScoreboardItem item = null;
				tp.NextToken(); //skip over entry-num

				// An unknown sport name maps to UNINITIALIZED: its entry is read in the team layout, so
				// the tokens after it stay in place, and is not added.
				int nSportsCode = SportsConstants.SportFromDesc(sport);
				// Race entries have six fields, with a seventh winner field only when dType is 1.
				if ((nSportsCode == SportsConstants.FORMULA1) || (nSportsCode == SportsConstants.NASCAR))
				{
					item = new ScoreboardItem();
					item.EventId = tp.NextToken();
					item.RaceName = tp.NextToken();
					item.Track = tp.NextToken();
					item.StartTime = tp.NextToken();
					item.TotalLaps = tp.NextToken();
					item.Status = tp.NextToken();
					// race scoreboards carry a winner only for previous days
					if (dType == 1)
						item.Winner = tp.NextToken();
				}
				else
				{
					item = new ScoreboardItem();
					// Soccer entries carry an event id before the two team codes.
					if (SportsConstants.isSoccerSport(nSportsCode))
						item.EventId = tp.NextToken();
					item.AwayTeamCode = tp.NextToken();
					item.HomeTeamCode = tp.NextToken();
					// Days of type 1 and 2 carry five result fields, and type 3 carries only a
					// start time. Any other dType reads just the team codes.
					if ((dType == 1) || (dType == 2))
					{
						item.Score = tp.NextToken();
						item.Results = tp.NextToken();
						item.Status = tp.NextToken();
						item.Period = tp.NextToken();
						item.TimeRemaining = tp.NextToken().toLowerCase();
					}
					else if (dType == 3)
					{
						item.StartTime = tp.NextToken();
					}
				}

				// Each stored item is tagged with its day type, sport code and day date.
				if (item != null && nSportsCode != SportsConstants.UNINITIALIZED)
				{
					item.DayType = dType;
					item.SportCategory = nSportsCode;
					item.tDate = tDate;
					scores.addScoreboardItem(item);
				}

				nentry += 1;
			}
			nday += 1;
		}
	}
}
