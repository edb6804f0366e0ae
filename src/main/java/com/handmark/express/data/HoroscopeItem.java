/*
 * One horoscope entry (id, name, date range, message and star rating), filled by DailyHoroscope's
 * string parser or read from a proxy token stream, with static lookups that map an id constant to
 * its drawable and string resources.
 */
package com.handmark.express.data;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;

public class HoroscopeItem
{
	public static final String ARIES = "ARIES";
	public static final String TAURUS = "TAURUS";
	public static final String GEMINI = "GEMINI";
	public static final String CANCER = "CANCER";
	public static final String LEO = "LEO";
	public static final String VIRGO = "VIRGO";
	public static final String LIBRA = "LIBRA";
	public static final String SCORPIO = "SCORPIO";
	public static final String SAGITTARIUS = "SAGITTARIUS";
	public static final String CAPRICORN = "CAPRICORN";
	public static final String AQUARIUS = "AQUARIUS";
	public static final String PISCES = "PISCES";
	/**
	 * Not a zodiac sign; the lookups map it to the birthday icon and the celebrity-birthdays
	 * label.
	 */
	public static final String BIRTHDAYS = "BIRTHDAYS";
	
	public String Id;
	public String Name;
	public String Date;
	public String Message;
	public int Stars = 0;
		
	public HoroscopeItem()
	{}
	
	/**
	 * Reads six tokens in fixed order; the third and fourth are joined with "-", so "Mar 21" and
	 * "Apr 19" give Date "Mar 21-Apr 19". An EOFException from NextToken propagates and no object
	 * is created.
	 */
	public HoroscopeItem(ProxyServerBase ps) throws EOFException
	{
		Id = ps.NextToken();
		Name = ps.NextToken();
		Date = ps.NextToken() + "-" + ps.NextToken();
		Message = ps.NextToken().trim();
		Stars = Utils.ParseInteger(ps.NextToken());
	}
	
	/**
	 * Exact, case-sensitive comparison against the upper-case constants; any other id returns 0,
	 * which callers must treat as no resource, and a null id throws NullPointerException.
	 */
	public static int getDrawableId(String id)
	{
		return id.equals(ARIES) ? R.drawable.aries :
			id.equals(TAURUS) ? R.drawable.taurus :
			id.equals(GEMINI) ? R.drawable.gemini :
			id.equals(LEO) ? R.drawable.leo :
			id.equals(VIRGO) ? R.drawable.virgo :
			id.equals(LIBRA) ? R.drawable.libra :
			id.equals(CANCER) ? R.drawable.cancer :
			id.equals(SCORPIO) ? R.drawable.scorpio :
			id.equals(SAGITTARIUS) ? R.drawable.sagittarius :
			id.equals(CAPRICORN) ? R.drawable.capricorn :
			id.equals(AQUARIUS) ? R.drawable.aquarius :
			id.equals(PISCES) ? R.drawable.pisces : 
			id.equals(BIRTHDAYS) ? R.drawable.birthday : 0;
	}
	
	/**
	 * Same matching as getDrawableId but resolving string resources; an unknown id returns 0.
	 */
	public static int getStringId(String id)
	{
		return id.equals(ARIES) ? R.string.aries :
			id.equals(TAURUS) ? R.string.taurus :
			id.equals(GEMINI) ? R.string.gemini :
			id.equals(LEO) ? R.string.leo :
			id.equals(VIRGO) ? R.string.virgo :
			id.equals(LIBRA) ? R.string.libra :
			id.equals(CANCER) ? R.string.cancer :
			id.equals(SCORPIO) ? R.string.scorpio :
			id.equals(SAGITTARIUS) ? R.string.sagittarius :
			id.equals(CAPRICORN) ? R.string.capricorn :
			id.equals(AQUARIUS) ? R.string.aquarius :
			id.equals(PISCES) ? R.string.pisces :
			id.equals(BIRTHDAYS) ? R.string.celebrity_birthdays : 0;
	}
}
