/*
 * Static helpers shared across the app: network and locale checks, tolerant number and date
 * parsing, and localised formatting of dates, elapsed time and sports periods. They also build
 * email and share intents and look up drawables by name through reflection. Parsing methods never
 * throw on bad input: they fall back to 0, a caller's default, or the epoch held in MinimumDate,
 * and the date formatters treat that epoch as "no date" by returning an empty string. Four shared
 * SimpleDateFormat instances are used only inside static synchronized methods, so those parses are
 * serialised on the class lock. A few results are cached in static fields on first use: the
 * feed-to-subject lists, the high-density flag and the display scale.
 */
package com.handmark.mpp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.common.Base64;
import com.handmark.mpp.crypto.RSAEngine;
import com.handmark.mpp.crypto.RSAKeyParameters;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
	/**
	 * Tag passed to every Diagnostics call in this class.
	 */
	private static final String TAG = "Utils";
	
	/**
	 * Intent extra names written by the share and web launchers below; whatever reads those
	 * intents must use the same strings.
	 */
	public static final String DIALOGTITLEID = "DialogTitleId";
	public static final String STORYTITLE = "StoryTitle";
	public static final String STORYTITLE_ARRAY = "StoryTitle_array";
	public static final String STORYBODYSHORT = "StoryBodyShort";
	public static final String STORYBODY = "StoryBody";
	public static final String STORYURL = "StoryUrl";
	public static final String STORYURL_ARRAY = "StoryUrl_array";
	/**
	 * SHARE_ACTION carries one of SHAREITEM, SHAREALL or SHAREAPP. These tell the share screen
	 * whether it receives one story's fields, parallel title and URL arrays, or no story fields at
	 * all.
	 */
	public static final String SHARE_ACTION = "ShareAction";
	public static final String WEBVIEWURL = "WebViewUrl";
	public static final String STORYTHUMBURL = "StoryThumbUrl";
	public static final String SHAREITEM = "share_item";
	public static final String SHAREALL = "share_all";
	public static final String SHAREAPP = "share_app";
	
	/**
	 * The epoch is what ParseTimestamp, ParseDateTime and ParseDate return on any failure.
	 * formatDateShort and formatDateLong recognise it through getTime() == 0 and then yield an
	 * empty string.
	 */
	public static final java.util.Date MinimumDate = new java.util.Date(0);
	public static final java.util.Date MaximumDate = new java.util.Date(9999,12,31,23,59);
	
	/**
	 * These formatters keep mutable parse state, so they are only touched from the synchronized
	 * Parse methods. Patterns without a zone read text in the device's default time zone.
	 */
	private static final SimpleDateFormat gFormatTS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private static final SimpleDateFormat gFormatTSNoTZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); // ex: "2009-05-07T03:00:00"
	private static final SimpleDateFormat gFormatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat gFormatDate = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * isHighDensity() fills isHighDensity once, and sets bDensitySet only after it has read real
	 * display metrics.
	 */
	private static boolean bDensitySet = false;
	private static boolean isHighDensity = false;

	/**
	 * Parallel lists loaded lazily by getSubjectFromFeedId: the subject at index i belongs to the
	 * feed name at index i.
	 */
	private static ArrayList<String> feedList = new ArrayList<String>(); 
	private static ArrayList<String> subjList = new ArrayList<String>();
	
	/**
	 * Lazily cached system display density used by getDIP; null means it has not been read yet.
	 */
	private static Double mScale = null;
	
	/**
	 * True only when an active network exists and reports itself connected; having no active
	 * network gives false rather than an exception.
	 */
	public static boolean isNetworkConnected(Context context)
	{
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        return (info != null && info.isConnected());
	}
	
	/**
	 * Returns a task instead of showing the toast, so the caller decides when and on which thread
	 * it runs. A null context falls back to the application context, captured at this call.
	 */
	public static Runnable getNetworkUnavailableToast(Context context) {

		final Context c;
		if(context == null) {
			c = Configuration.getApplicationContext();
		} else {
			c = context;
		}
		return new Runnable()
		{
			public void run()
			{
				Toast.makeText(c, R.string.networkunavailable, Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	/**
	 * Updates this context's Resources configuration in place, so strings fetched from these
	 * Resources afterwards use the new locale. The code is lowercased first, so "EN" and "en" give
	 * the same Locale.
	 */
	public static void ChangeLocale(Context ctx, String language_code) {
	    Resources res = ctx.getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    android.content.res.Configuration conf = res.getConfiguration();
	    conf.locale = new Locale(language_code.toLowerCase());
	    res.updateConfiguration(conf, dm);
	}
	/**
	 * Reads the locale from the same Configuration that ChangeLocale updates.
	 */
	public static Locale getLocale(Context ctx) {
	    Resources res = ctx.getResources();
	    android.content.res.Configuration conf = res.getConfiguration();
	    return conf.locale;
	}
	
	/**
	 * Keeps only the major and minor parts: "2.3.1" gives the prefix "2.3" and so 2.3f, and "4.1"
	 * gives 4.1f. A string with no dot, such as "4", gives 0 because the branch is never entered.
	 * An unparsable prefix also gives 0 through ParseFloat.
	 */
	public static float getVersionFromString(String ver)
	{
		float version = 0f;
		int idx = ver.indexOf(".");
		if (idx != -1)
		{
			idx = ver.indexOf(".", idx+1);
			// no second dot: use the whole string
			if (idx == -1)
				idx = ver.length();
			version = ParseFloat( ver.substring(0, idx) );
		}
		
		return version;
	}
	
	public static String getTimezoneOffset()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		// ZONE_OFFSET and DST_OFFSET are both in milliseconds, so their sum is the current total
		// offset from UTC, including daylight saving when it applies now.
		int offset = cal.get( Calendar.ZONE_OFFSET) + cal.get( Calendar.DST_OFFSET);
		int seconds = offset / 1000;
		int tot_minutes = seconds/60;
		int tot_hours = tot_minutes/60;
		// Removes the whole hours to leave the leftover minutes; these keep the sign of the offset
		// and are made positive by Math.abs below.
		int rem_minutes = tot_minutes - tot_hours*60;
		
		// The hours carry their sign and the minutes none: five hours behind UTC gives "-0500",
		// three and a half behind "-0330", two hours ahead "+0200".
		String tz_offset = String.format("%+03d%02d", tot_hours, Math.abs(rem_minutes));
		return tz_offset;
		
	}
	
	/**
	 * Compares the configuration property with "true" exactly, so any other value, including
	 * "TRUE", means currency is supported.
	 */
	public static boolean isCurrencyNotSupported()
	{
		return Configuration.getProperty("mpp-nocurrency").equals("true");
	}
	
	///=======================================
	///	CHECK DATES
	///=======================================
	
	public static boolean isToday(Date dt)
	{
		// Compares against the current moment, using day of year and year in the default time
		// zone.
		return isSameDay(new Date(), dt);
	}
	
	public static boolean isThisMonth(Date dt)
	{
		return isSameMonth(new Date(), dt);
	}
	
	/**
	 * True when dt falls on a calendar day before today: an earlier year, or the same year with an
	 * earlier day of year. Today itself and any later day give false. With today as day 100, dt on
	 * day 99 of the same year gives true and day 100 gives false.
	 */
	public static boolean isDayPast(Date dt)
	{
		boolean ret = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int day1 = cal.get(Calendar.DAY_OF_YEAR);
		int year1 = cal.get(Calendar.YEAR);
		
		cal.setTime(dt);
		int day2 = cal.get(Calendar.DAY_OF_YEAR);
		int year2 = cal.get(Calendar.YEAR);
		
		// A later year, or the same year with a day not before today, sets ret to false; only an
		// earlier day survives both tests.
		if (year1 <= year2)
			if (year1 != year2 || day2 >= day1)
				ret = false;
		
		return ret;
	}
	
	/**
	 * Day of year comes from the Calendar and the year from Date.getYear(), both in the default
	 * time zone, so the check is by local calendar date. The same day of year in different years
	 * does not match.
	 */
	public static boolean isSameDay(Date dt1, Date dt2)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt1);
		int day1 = cal.get(Calendar.DAY_OF_YEAR);
		
		cal.setTime(dt2);
		int day2 = cal.get(Calendar.DAY_OF_YEAR);
		
		return (day1 == day2 && dt1.getYear() == dt2.getYear());
	}

	/**
	 * Same pattern as isSameDay with the month in place of the day of year; the year check keeps
	 * March of one year apart from March of the next.
	 */
	public static boolean isSameMonth(Date dt1, Date dt2)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt1);
		int month1 = cal.get(Calendar.MONTH);
		
		cal.setTime(dt2);
		int month2 = cal.get(Calendar.MONTH);
		
		return (month1 == month2 && dt1.getYear() == dt2.getYear());
	}
	
	///=======================================
	///	BUILD URLS
	///=======================================
	
	public static void addParam(StringBuilder sb, String key, String value)
	{
		// Always prefixes "&", so sb must already hold a query with its first parameter. The value
		// is encoded with the one-argument URLEncoder.encode, which turns a space into "+": key
		// "phn" with value "a b" appends "&phn=a+b".
		sb.append("&");
		sb.append(key);
		sb.append("=");
		sb.append( URLEncoder.encode(value) );
	}
	
	/**
	* Encrypts the key with a fixed RSA public key and returns the result
	* Base64-encoded, or null if encryption fails.
	*/
	public static String hashUnique(String uniqueKey)
	{	
		BigInteger PUBMODULUS;
		BigInteger PUBEXPONENT;
		String s = null;

		PUBMODULUS = new BigInteger("93265698485094182236068098624162236419853545444096144244679264973436968950546271497378008543315370080429116991494073884922571067009392354716888092225543897397506118924422690957393040862326319915661122298201465562031085947919884866349139332616031798190656276244018199198817654473624095617658413327672282213997");
		PUBEXPONENT = new BigInteger("17");
		
		try
		{
			// The key's bytes, in the platform default charset, are encrypted as one block with
			// the fixed modulus and exponent above. The output bytes are then Base64-encoded into
			// text. Any exception is logged and leaves s null.
			RSAKeyParameters params = new RSAKeyParameters(false, PUBMODULUS, PUBEXPONENT);
			RSAEngine engine = new RSAEngine();

			engine.init(params);
			byte[] block = uniqueKey.getBytes();
			byte[] outBlock = engine.processBlock(block, 0, block.length);
			s = new String(Base64.encode(outBlock));
		}
		catch(Exception e)
		{
			Diagnostics.e(TAG, e);
		}
		
		return s;
	}
	
	
	///=======================================
	///	FORMAT DATES
	///=======================================
	
	public static String formatTime(Context context, Date dt)
	{
		// Calendar.HOUR runs 0 to 11, so 0 is shown as 12 below. 13:05 gives "1:05", then the PM
		// string, then the zone name. The zone suffix is the short name of the default zone, in
		// its daylight form when the date's DST offset is positive.
		Resources res = context.getResources();

		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		int am_pm = cal.get(Calendar.AM_PM);
		int dst = cal.get(Calendar.DST_OFFSET);
		int hour = cal.get(Calendar.HOUR);
		int minute = cal.get(Calendar.MINUTE);
		
		if (hour == 0)
			hour = 12;
		
		String strAMPM;
		if (am_pm == Calendar.AM)
			strAMPM = res.getString(R.string.am);
		else
			strAMPM = res.getString(R.string.pm);
		
		String sTZ = TimeZone.getDefault().getDisplayName(dst > 0, TimeZone.SHORT);
		
		return (String.format("%d:%02d", hour, minute) + " " + strAMPM + " " + sTZ);
	}
	
	/**
	 * Gives the month name from resources plus the day of month, such as the March string followed
	 * by " 7". An epoch date gives an empty string instead.
	 */
	public static String formatDateShort(Context context, Date dt)
	{
		String month = "";
		String s;
		
		if (dt.getTime() == 0)
		{
			s = "";
		}
		else
		{
			Resources res = context.getResources();
	
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
	
			// Calendar.MONTH is zero-based: 0 is January and 11 is December.
			switch (cal.get(Calendar.MONTH))
			{
				case 0:
					month = res.getString(R.string.january);
					break;
				case 1:
					month = res.getString(R.string.february);
					break;
				case 2:
					month = res.getString(R.string.march);
					break;
				case 3:
					month = res.getString(R.string.april);
					break;
				case 4:
					month = res.getString(R.string.may);
					break;
				case 5:
					month = res.getString(R.string.june);
					break;
				case 6:
					month = res.getString(R.string.july);
					break;
				case 7:
					month = res.getString(R.string.august);
					break;
				case 8:
					month = res.getString(R.string.september);
					break;
				case 9:
					month = res.getString(R.string.october);
					break;
				case 10:
					month = res.getString(R.string.november);
					break;
				case 11:
					month = res.getString(R.string.december);
					break;
			}
			
			s = month + " " + cal.get(Calendar.DAY_OF_MONTH);
		}
		
		return s;
	}
	
	/**
	 * Builds the day-of-week abbreviation, month name and day, and appends ", " and the year when
	 * bIncludeYear is set. The epoch, which the parse helpers return on failure, gives an empty
	 * string.
	 */
	public static String formatDateLong(Context context, Date dt, boolean bIncludeYear)
	{
		String dow = "";
		String month = "";
		String s;
		
		if (dt.getTime() == 0)
		{
			s = "";
		}
		else
		{
			Resources res = context.getResources();
	
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
	
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
			switch (cal.get(Calendar.DAY_OF_WEEK))
			{
				case 1:
					dow = res.getString(R.string.sunday_abbr);
					break;
				case 2:
					dow = res.getString(R.string.monday_abbr);
					break;
				case 3:
					dow = res.getString(R.string.tuesday_abbr);
					break;
				case 4:
					dow = res.getString(R.string.wednesday_abbr);
					break;
				case 5:
					dow = res.getString(R.string.thursday_abbr);
					break;
				case 6:
					dow = res.getString(R.string.friday_abbr);
					break;
				case 7:
					dow = res.getString(R.string.saturday_abbr);
					break;
			}
	
			switch (cal.get(Calendar.MONTH))
			{
				case 0:
					month = res.getString(R.string.january);
					break;
				case 1:
					month = res.getString(R.string.february);
					break;
				case 2:
					month = res.getString(R.string.march);
					break;
				case 3:
					month = res.getString(R.string.april);
					break;
				case 4:
					month = res.getString(R.string.may);
					break;
				case 5:
					month = res.getString(R.string.june);
					break;
				case 6:
					month = res.getString(R.string.july);
					break;
				case 7:
					month = res.getString(R.string.august);
					break;
				case 8:
					month = res.getString(R.string.september);
					break;
				case 9:
					month = res.getString(R.string.october);
					break;
				case 10:
					month = res.getString(R.string.november);
					break;
				case 11:
					month = res.getString(R.string.december);
					break;
			}
			
			StringBuilder sb = new StringBuilder();
	
			sb.append(dow);
			sb.append(" ");
			sb.append(month);
			sb.append(" ");
			sb.append(cal.get(Calendar.DAY_OF_MONTH));
	
			if (bIncludeYear)
			{
				sb.append(",");
				sb.append(" ");
				sb.append(cal.get(Calendar.YEAR));
			}
			
			s = sb.toString();
		}
		
		return s;
	}
	
	/**
	 * Same day-of-week, month and day text as formatDateLong without the year. There is no epoch
	 * check, so an unparsed date prints as the epoch's day in the default zone.
	 */
	public static String formatDateSeparator(Context context, Date dt)
	{
		String dow = "";
		String month = "";
		Resources res = context.getResources();

		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		switch (cal.get(Calendar.DAY_OF_WEEK))
		{
			case 1:
				dow = res.getString(R.string.sunday_abbr);
				break;
			case 2:
				dow = res.getString(R.string.monday_abbr);
				break;
			case 3:
				dow = res.getString(R.string.tuesday_abbr);
				break;
			case 4:
				dow = res.getString(R.string.wednesday_abbr);
				break;
			case 5:
				dow = res.getString(R.string.thursday_abbr);
				break;
			case 6:
				dow = res.getString(R.string.friday_abbr);
				break;
			case 7:
				dow = res.getString(R.string.saturday_abbr);
				break;
		}

		switch (cal.get(Calendar.MONTH))
		{
			case 0:
				month = res.getString(R.string.january);
				break;
			case 1:
				month = res.getString(R.string.february);
				break;
			case 2:
				month = res.getString(R.string.march);
				break;
			case 3:
				month = res.getString(R.string.april);
				break;
			case 4:
				month = res.getString(R.string.may);
				break;
			case 5:
				month = res.getString(R.string.june);
				break;
			case 6:
				month = res.getString(R.string.july);
				break;
			case 7:
				month = res.getString(R.string.august);
				break;
			case 8:
				month = res.getString(R.string.september);
				break;
			case 9:
				month = res.getString(R.string.october);
				break;
			case 10:
				month = res.getString(R.string.november);
				break;
			case 11:
				month = res.getString(R.string.december);
				break;
		}
		
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		return dow + " " + month + " " + day;
	}

	/**
	 * Gives the month name followed by the full year, for example the May string then " 2013".
	 */
	public static String formatDateSeparatorByMonth(Context context, Date dt)
	{
		String month = "";
		Resources res = context.getResources();

		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		switch (cal.get(Calendar.MONTH))
		{
			case 0:
				month = res.getString(R.string.january);
				break;
			case 1:
				month = res.getString(R.string.february);
				break;
			case 2:
				month = res.getString(R.string.march);
				break;
			case 3:
				month = res.getString(R.string.april);
				break;
			case 4:
				month = res.getString(R.string.may);
				break;
			case 5:
				month = res.getString(R.string.june);
				break;
			case 6:
				month = res.getString(R.string.july);
				break;
			case 7:
				month = res.getString(R.string.august);
				break;
			case 8:
				month = res.getString(R.string.september);
				break;
			case 9:
				month = res.getString(R.string.october);
				break;
			case 10:
				month = res.getString(R.string.november);
				break;
			case 11:
				month = res.getString(R.string.december);
				break;
		}
		
		int year = cal.get(Calendar.YEAR);
		
		return month + " " + year;
	}
	
	/**
	 * Walks up units by integer division, and each step truncates: minutes, then hours, days and
	 * weeks, with no unit above weeks. A gap of 90 minutes gives 1 hour and the singular hour
	 * string; 150 minutes gives 2 and the formatted hour string. Ten days give 14400 minutes, 240
	 * hours, 10 days and finally 1 week.
	 */
	public static String formatTimeSince(Context context, long now, long date)
	{
		String strTS;
		Resources res = context.getResources();

		long diff = now - date;
		
		//millisecond to minute
		long mins = (diff/1000L)/60L;

		// At each level a count of 1 or less uses the singular string and a larger count fills the
		// _fmt pattern. A difference under two minutes, including a negative one when date is
		// after now, gives the singular minute string.
		if (mins <= 1L)
		{
			strTS = res.getString(R.string.minuteago);
		}
		else
		{
			if (mins < 60L)
			{
				String strFormat = res.getString(R.string.minuteago_fmt);
				strTS = String.format(strFormat, mins);
			}
			else
			{
				mins /= 60L;

				if (mins <= 1L)
				{
					strTS = res.getString(R.string.hourago);
				}
				else
				{
					if (mins < 24L)
					{
						String strFormat = res.getString(R.string.hourago_fmt);
						strTS = String.format(strFormat, mins);
					}
					else
					{
						mins /= 24L;

						if (mins <= 1L)
						{
							strTS = res.getString(R.string.dayago);
						}
						else
						{
							if (mins < 7L)
							{
								String strFormat = res.getString(R.string.dayago_fmt);
								strTS = String.format(strFormat, mins);
							}
							else
							{
								mins /= 7L;

								if (mins <= 1L)
								{
									strTS = res.getString(R.string.weekago);
								}
								else
								{
									String strFormat = res.getString(R.string.weekago_fmt);
									strTS = String.format(strFormat, mins);
								}
							}
						}
					}
				}
			}
		}
			
		return strTS;
	}

	/**
	 * Same as formatTimeSince() but returns the relative time using the abbreviated
	 * minute, hour, day and week strings.
	 * @param context	Current context
	 * @param now	Current time in milliseconds
	 * @param date	Time to compare in milliseconds
	 * @return The elapsed time in an abbreviated format
	 */
	public static String formatTimeSinceAbbreviated(Context context, long now, long date)
	{
		// Same cascade and thresholds as formatTimeSince, so a given gap lands on the same unit
		// and count; only the resource strings differ.
		String strTS;
		Resources res = context.getResources();

		long diff = now - date;
		
		//millisecond to minute
		long mins = (diff/1000L)/60L;

		if (mins <= 1L)
		{
			strTS = res.getString(R.string.minuteabv);
		}
		else
		{
			if (mins < 60L)
			{
				String strFormat = res.getString(R.string.minuteabv_fmt);
				strTS = String.format(strFormat, mins);
			}
			else
			{
				mins /= 60L;

				if (mins <= 1L)
				{
					strTS = res.getString(R.string.hourabv);
				}
				else
				{
					if (mins < 24L)
					{
						String strFormat = res.getString(R.string.hourabv_fmt);
						strTS = String.format(strFormat, mins);
					}
					else
					{
						mins /= 24L;

						if (mins <= 1L)
						{
							strTS = res.getString(R.string.dayabv);
						}
						else
						{
							if (mins < 7L)
							{
								String strFormat = res.getString(R.string.dayabv_fmt);
								strTS = String.format(strFormat, mins);
							}
							else
							{
								mins /= 7L;

								if (mins <= 1L)
								{
									strTS = res.getString(R.string.weekabv);
								}
								else
								{
									String strFormat = res.getString(R.string.weekabv_fmt);
									strTS = String.format(strFormat, mins);
								}
							}
						}
					}
				}
			}
		}
			
		return strTS;
	}
	
	public static String formatPeriodShort(Context context, String period, int eventStyle)
	{
		// Delegates with an empty half, which only matters for event style 4.
		return formatPeriodShort(context, "", period, eventStyle);
	}
	
	/**
	 * Formats a short period label for the given event style.
	 * @param context	Current context
	 * @param half	Half of the inning for event style 4 ("top", "bottom" or "middle")
	 * @param period	Period
	 * @param eventStyle	Event style
	 * @return The formatted period
	 */
	public static String formatPeriodShort(Context context, String half, String period, int eventStyle)
	{	
		String string;
		// special case shootout
		if( (period != null) && period.equals("shootout") )
		{
			// The literal "shootout" is checked before numeric parsing, since ParseInteger would
			// turn it into 0.
			string = context.getString(R.string.headerSo);
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			// ParseInteger gives 0 both for text and for "0", so both land in the next branch.
			// Non-numeric text is shown as given, prefixed by the raw half for style 4. An empty
			// string or "0" shows the in-progress string.
			int per = ParseInteger(period);
			if(per == 0)
			{
				if(period.length() > 0 && !period.equals("0"))
				{	
					if (eventStyle == 4)
					{
						sb.append(half + " ");
					}
					sb.append(period);
				}
				else
				{
					sb.append(context.getString(R.string.sports_inprogress));
				}
			}
			else
			{
				// Style 1 has two regulation halves, style 2 four quarters and style 3 three
				// periods, and any number past those counts overtime periods. For style 2, period
				// 5 gives just the overtime string and period 6 gives "2" before it.
				if(eventStyle==1)
				{
					switch(per)
					{
						case 1:
						case 2:
							sb.append( context.getResources().getString(R.string.sports_h) );
							sb.append(per);
							break;
						
						default:
							int ot_per = per - 2;
							if(ot_per > 1)
								sb.append(ot_per);
							sb.append( context.getResources().getString(R.string.sports_ot) );
					}
				}
				else if(eventStyle==2)
				{
					switch(per)
					{
						case 1:
						case 2:
						case 3:
						case 4:
							sb.append( context.getResources().getString(R.string.sports_q) );
							sb.append(per);
							break;
						
						default:
							int ot_per = per - 4;
							if(ot_per > 1)
								sb.append(ot_per);
							sb.append( context.getResources().getString(R.string.sports_ot) );
					}
				}
				else if(eventStyle==3)
				{
					switch(per)
					{
						case 1:
						case 2:
						case 3:
							sb.append( context.getResources().getString(R.string.periodAbbreviation) );
							sb.append(per);
							break;
						
						default:
							int ot_per = per - 3;
							if(ot_per > 1)
								sb.append(ot_per);
							sb.append( context.getResources().getString(R.string.sports_ot) );
					}
				}
				// half inning followed by the ordinal inning
				else if (eventStyle == 4)
				{
					// Known halves are matched case-insensitively and replaced by localised text;
					// anything else is used unchanged. Half "bottom" with period "7" gives the
					// bottom-half string, a space and "7th".
					if (eventStyle == 4)
					{
						String translatedHalf = half;
						if (half.toLowerCase().equals("bottom"))
						{
							translatedHalf = context.getString(R.string.bottomHalf);
						}
						else if (half.toLowerCase().equals("top"))
						{
							translatedHalf = context.getString(R.string.topHalf);
						}
						else if (half.toLowerCase().equals("middle"))
						{
							translatedHalf = context.getString(R.string.middleHalf);
						}
						sb.append(translatedHalf + " ");
					}
					sb.append(convertCardinalToOrdinal(period));
				}
				else
				{
					// Any other style prints the bare period number.
					sb.append(per);
				}
			}
			string = sb.toString();
		}
		
		return string;
	}
	
	/**
	 * Teens endings are tested first, so 11, 12 and 13, and also 111 or 212, take "th". Otherwise
	 * the last digit decides: "21" gives "21st", "22" gives "22nd", "23" gives "23rd", "40" gives
	 * "40th". The input is not checked to be numeric, so any string gets a suffix.
	 */
	public static String convertCardinalToOrdinal(String cardinal)
	{
		String ordinal = null;
		if (cardinal.endsWith("11") || cardinal.endsWith("12") || cardinal.endsWith("13"))
		{
			ordinal = cardinal + "th";
		}
		else if (cardinal.endsWith("1"))
		{
			ordinal = cardinal + "st";
		}
		else if (cardinal.endsWith("2"))
		{
			ordinal = cardinal + "nd";
		}
		else if (cardinal.endsWith("3"))
		{
			ordinal = cardinal + "rd";
		}
		else
		{
			ordinal = cardinal + "th";
		}
		
		return ordinal;
	}
	
	/**
	 * Scales by this context's display density and truncates toward zero: 10 dips at density 1.5
	 * give 15, and 3 dips give 4 because 4.5 is truncated. Unlike getDIP, there is no rounding and
	 * no cache.
	 */
	public static int getPixels(Context context, int dips) 
	{
	   float density = context.getResources().getDisplayMetrics().density;
	   return (int)(dips * density);
	  }
	
	///=======================================
	///	PARSING DATA
	///=======================================

	public static String ParseHTML(String htmlText)
	{
		// Html.fromHtml renders the markup and toString drops the spans, leaving plain text with
		// entities decoded.
		Spanned spanned = Html.fromHtml(htmlText);
		
		return spanned.toString();
	}
	
	/**
	* Converts the String to an integer. Returns 0 for a null or empty
	* string or if the string is not a number.
	* 
	* @param s The string to convert
	* @return The int representation of the String
	*/
	public static int ParseInteger(String s)
	{
		// Values outside the int range also throw NumberFormatException and so give 0, as does
		// "1.5". Leading or trailing spaces also make Integer.parseInt fail.
		int val = 0;
		
		if (s != null)
		{
			try
			{
				if (s.equals("") == false)
					val = Integer.parseInt(s);
			}
			catch(NumberFormatException e) {}
		}
		
		return val;
	}

	/**
	* Converts the String to an integer. Returns the default value for a
	* null or empty string or if the string is not a number.
	* 
	* @param s The string to convert
	* @param defaultValue value to return if the string can't be converted
	* @return The int representation of the String
	*/
	public static int ParseInteger(String s, int defaultValue)
	{
		// Same parsing as ParseInteger(String) but with the caller's fallback: ParseInteger("x",
		// -1) gives -1 and ParseInteger("7", -1) gives 7.
		int val = defaultValue;
		
		if (s != null)
		{
			try
			{
				if (s.equals("") == false)
					val = Integer.parseInt(s);
			}
			catch(NumberFormatException e) {}
		}
		
		return val;
	}

	/**
	* Converts the String to a long. Returns 0 for a null or empty
	* string or if the string is not a number.
	* 
	* @param s The string to convert
	* @return The long representation of the String
	*/
	public static long ParseLong(String s)
	{
		// Out-of-range or non-integer text gives 0, as with ParseInteger.
		long val = 0;
		
		if (s != null)
		{
			try
			{
				if (s.equals("") == false)
					val = Long.parseLong(s);
			}
			catch(NumberFormatException e) {}
		}
		
		return val;
	}
	
	/**
	* Converts the String to a float. Returns 0 for a null or empty
	* string or if the string is not a number.
	* 
	* @param s The string to convert
	* @return The float representation of the string
	*/
	public static float ParseFloat(String s)
	{
		// Float.parseFloat also accepts forms such as "1e3" and "NaN", which pass through. A value
		// too large for float becomes Infinity rather than failing.
		float val = 0.0f;
		
		if (s != null)
		{
			try
			{
				if (s.equals("") == false)
					val = Float.parseFloat(s);
			}
			catch(NumberFormatException e) {}
		}
		
		return val;
	}
	
	/**
	* Convenience function that converts the String to a double.
	* 
	* @param s The string to convert
	* @return The double representation of the string
	*/
	public static double ParseDouble(String s)
	{
		// Like ParseFloat, this returns 0.0 for null, empty or unparsable text rather than
		// throwing.
		double val = 0.0;
		
		if (s != null)
		{
			try
			{
				if (s.equals("") == false)
					val = Double.parseDouble(s);
			}
			catch(NumberFormatException e) {}
		}
		
		return val;
	}
	
	/**
	 * Convenience function that converts the String to a date.  The format is:
	 * yyyy-MM-dd'T'HH:mm:ssZ (ex: 2009-06-04T15:17:07-0700)
	 * 
	 * @param s The string to convert
	 * @return The date representation of the string
	 */
	public static synchronized Date ParseTimestamp(String s)
	{
		// if anything goes wrong, returns the epoch
		Date val = MinimumDate;
			
		// Exactly ten characters is taken as a date only, parsed at local midnight; anything else
		// must carry a numeric zone offset such as "-0700". DateFormat.parse reads from the start
		// and can stop before the end, so trailing text after a valid prefix is ignored.
		if(s != null && s.equals("") == false)
		{
			try
			{
				if(s.length() == 10) {
					// only contains date - "yyyy-mm-dd"
					val = gFormatDate.parse(s);
				} else {
					val = gFormatTS.parse(s);
				}
			}
			catch(ParseException e)
			{
				// date was not in correct format, return the epoch
				Diagnostics.w(TAG, e);
			}
			catch(RuntimeException e)
			{
				// Other runtime exceptions from the formatter are also logged and leave the epoch
				// as the result.
				Diagnostics.w(TAG, e);
			}
		}

		return val;
	}
	
	/**
	 * Convenience function that converts the String to a date.  The format is:
	 * yyyy-MM-dd HH:mm:ss (ex: 2013-04-06 04:02:17)
	 * 
	 * @param s The string to convert
	 * @return The date representation of the string
	 */
	public static synchronized Date ParseDateTime(String s)
	{
		// if anything goes wrong, returns the epoch
		Date val = MinimumDate;
			
		// Chooses the pattern by shape. Ten characters is a plain date, and 19 characters
		// containing 'T' is a zone-less ISO timestamp such as "2009-05-07T03:00:00". Anything else
		// must match "yyyy-MM-dd HH:mm:ss". All three are read in the default time zone.
		if(s != null && (s.equals("") == false))
		{
			try
			{
				if(s.length() == 10) {
					// only contains date - "yyyy-mm-dd"
					val = gFormatDate.parse(s);
				} else if (s.indexOf('T') != -1 && s.length() == 19) {
					// parse ISO 8601 string
					val = gFormatTSNoTZ.parse(s);
				} else {
					val = gFormatDateTime.parse(s);
				}
			}
			catch(ParseException e)
			{
				// date was not in correct format, return the epoch
				Diagnostics.w(TAG, e);
			}
		}

		return val;
	}
	
	/**
	 * Convenience function that converts the String to a date.  The format is:
	 * yyyy-MM-dd (ex: 2013-03-21)
	 * 
	 * @param s The string to convert
	 * @return The date representation of the string
	 */
	public static synchronized Date ParseDate(String s)
	{
		// if anything goes wrong, returns the epoch
		Date val = MinimumDate;

		if(s != null && s.equals("") == false)
		{
			try
			{
				// Only the leading date is read, so "2013-03-21 10:00" also parses, to local
				// midnight of that day.
				val = gFormatDate.parse(s);
			}
			catch(ParseException e)
			{
				// date was not in correct format, return the epoch
				Diagnostics.w(TAG, e);
			}
		}

		return val;
	}
	
	/**
	 * Calculates the age in years from a date of birth in MM/dd/yyyy format,
	 * comparing the month and day.
	 * 
	 * @param date Date of birth
	 * @return The age, or an empty string if the date can't be parsed
	 */
	public static String getAgeFromDOB(String date)
	{
		// A new formatter on each call keeps this method out of the shared formatters' lock. A
		// parse failure is logged at info level and gives an empty string.
		String s;
		try
		{
			Calendar birth = new GregorianCalendar();
			Calendar today = Calendar.getInstance();
			Date birthDate = new SimpleDateFormat("MM/dd/yyyy").parse(date);
			birth.setTime(birthDate);
			// The year difference is reduced by one when today's month and day come before the
			// birthday's. Born 03/15/2000 and checked on 03/10/2020, the result is 19.
			int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			int tm = today.get(Calendar.MONTH), bm = birth.get(Calendar.MONTH);
			if (tm < bm || (tm == bm && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)))
				age -= 1;
			s = String.valueOf(age);
		}
		catch(ParseException e)
		{
			Diagnostics.i(TAG, "getAgeFromDOB '" + date + "' not in format mm/dd/yyyy");
			s = "";
		}
		return s;
	}
	
	/**
	 * Redraws lView as page dots, showing at most ten at once, with arrows when more pages exist.
	 * With 25 items and selNdx 13: nMod is 3 and nDiv is 1, and the second page holds 25 - 10 = 15
	 * items, capped to 10 dots. Dot 3 is focused; because 20 < 25 the next arrow shows, and nDiv >
	 * 0 shows the previous arrow. With selNdx 23 the third page has 5 dots and no next arrow.
	 */
	public static void setProgressBar(LinearLayout lView, int selNdx, int totalcount, Context ctx)
	{
		int nPerPage = 10;
		boolean bLastPage = false;
		boolean bPrevArrow = false, bNextArrow = false;
		
		// page in chunks of 10
		int nMod = selNdx % nPerPage;
		int nDiv = selNdx / nPerPage;
		int nCount = totalcount;
		
		// The configured padding is in dips and is converted to pixels; zero leaves the views'
		// default padding alone.
		int padding = getPixels(ctx, Configuration.page_indicator_padding());
		
		// With ten items or fewer all dots show and selNdx stays absolute; otherwise selNdx
		// becomes the position within the current page of ten.
		if(totalcount <= nPerPage) // if we have less than nPerPage, show 'em all in one shot
		{
			nCount = totalcount;
		}
		else // otherwise, page in 10's
		{
			// total number of remaining items
			nCount = (totalcount - (nDiv * nPerPage));
			if(nCount > nPerPage) // trim to nPerPage if necessary
				nCount = nPerPage;
			selNdx = nMod;
		}
		
		// With ten items or fewer and selNdx below ten, nDiv is 0 and this test is true, so
		// neither arrow appears.
		bLastPage = ( ((nDiv+1)*nPerPage >= totalcount) );
		bPrevArrow = (nDiv > 0); // if not the first page
		bNextArrow = !(bLastPage); // if not the last page
			
		// Clearing first makes repeated calls replace the indicators rather than append to them.
		lView.removeAllViews();
		
		if(bPrevArrow)
		{
			ImageView view = new ImageView( ctx );
			view.setImageResource(R.drawable.left_indicator);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			if (padding != 0)
				view.setPadding(padding, 0, padding, 0);

			lView.addView(view);
		}

		// Dot i is focused when it equals the page-relative selNdx; a selNdx at or past nCount
		// leaves every dot unfocused.
		for(int i = 0; i < nCount; i++)
		{
			ImageView view = new ImageView( ctx );
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			if(i == selNdx)
				view.setImageResource(R.drawable.page_indicator_focused);
			else
				view.setImageResource(R.drawable.page_indicator);

			if (padding != 0)
				view.setPadding(padding, 0, padding, 0);

			lView.addView(view);
		}
		if(bNextArrow)
		{
			ImageView view = new ImageView( ctx );
			view.setImageResource(R.drawable.right_indicator);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			if (padding != 0)
				view.setPadding(padding, 0, padding, 0);

			lView.addView(view);
		}
	}
	
	/**
	 * Composes a problem-report email about one item: version, signed-in account, device model, OS
	 * release and build, then the item's title and abstract. If no app can handle the send intent,
	 * the ActivityNotFoundException is swallowed and nothing happens.
	 */
	public static void SendReport(Context ctx, BaseItem item)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String[] mailto = { "reports@mail.example" };
		
		String separator = "\n";
		
		String versionName = Configuration.getVersionName();
		String user = AppSettings.getInstance().getUser();
		String s = Build.MODEL;
		String s1 = Build.VERSION.RELEASE;
		String s2 = Build.DISPLAY;
		
		String title = item.getTitle();
		String abstractText = item.getAbstractText();
		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.feedback_subj) );
		sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		
		sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n--------------ver:" + versionName + separator + "acct:" + user + separator + separator + "p:" + s + separator + "os:" + s1 + separator + "build#:" + s2 + "\n\n" + title + "\n" + abstractText );
		// This MIME type asks the chooser for apps that handle email messages.
		sendIntent.setType("message/rfc822");
		
		try
		{
			ctx.startActivity(Intent.createChooser(sendIntent, ctx.getText(R.string.feedback_subj)));
		}
		catch (android.content.ActivityNotFoundException ex)
		{
		}
	}
	
	/**
	 * Same send pattern as SendReport. The recipient, template, issue text and comments come from
	 * string resources, followed by a labelled block of version, platform, device, OS, account and
	 * distribution.
	 */
	public static void SendFeedBack(Context ctx)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String[] mailto = { ctx.getString(R.string.feedback_email) };
		
		String FeedBackTemplate = ctx.getString(R.string.feedback_template);
		String TechnicalIssue = ctx.getString(R.string.customer_support_issue);
		String SysInfo = ctx.getString(R.string.system_info);
		String VersionName = Configuration.getVersionName();
		String Platform = "Android";
		String Device = Build.MODEL;
		String OS = Build.VERSION.RELEASE;
		String Account = AppSettings.getInstance().getUser();
		String Dist = Configuration.getDistribution();
		String Comments = ctx.getString(R.string.feedback_comments);
		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.feedback_subj) );
		sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		sendIntent.putExtra(Intent.EXTRA_TEXT, FeedBackTemplate + "\n" + TechnicalIssue + "\n\n" + SysInfo + "\nVersion: " + VersionName + "\nPlatform: " + Platform + "\nDevice: " + Device + "\nOS: " + OS + "\nAccount: " + Account + "\nDist: " + Dist + "\n" + Comments + "\n" );
		sendIntent.setType("message/rfc822");
		
		try
		{
			ctx.startActivity(Intent.createChooser(sendIntent, ctx.getText(R.string.feedback_subj)));
		}
		catch (android.content.ActivityNotFoundException ex)
		{
		}
	}
	
	/**
	 * Mails the detailed session data-usage text from MppServerBase. Unlike the other senders,
	 * this one catches any exception and logs it.
	 */
	public static void SendUsage(Context ctx)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String[] mailto = { "devteam@mail.example" };

		sendIntent.putExtra(Intent.EXTRA_SUBJECT,  "Data Usage for " + ctx.getString(R.string.nameLong) );
		sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		sendIntent.putExtra(Intent.EXTRA_TEXT, MppServerBase.getSessionUsageDetailed() );
		sendIntent.setType("message/rfc822");
		
		try
		{
			ctx.startActivity(Intent.createChooser(sendIntent, "Data Usage Report"));
		}
		catch (Exception e)
		{
			Diagnostics.e(TAG, "Unable to send report: " + e.getMessage());
		}
	}
		
	/**
	 * Support variant of SendFeedBack: the same system-info block, but with the support address,
	 * template, subject and comments resources and no issue line.
	 */
	public static void SendContactSupport(Context ctx)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String[] mailto = { ctx.getString(R.string.support_email) };

		String SupportTemplate = ctx.getString(R.string.support_template);
		String SysInfo = ctx.getString(R.string.system_info);
		String VersionName = Configuration.getVersionName();
		String Platform = "Android";
		String Device = Build.MODEL;
		String OS = Build.VERSION.RELEASE;
		String Account = AppSettings.getInstance().getUser();
		String Dist = Configuration.getDistribution();
		String Comments = ctx.getString(R.string.support_comments);
		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,  ctx.getString(R.string.support_subj) );
		sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		sendIntent.putExtra(Intent.EXTRA_TEXT, SupportTemplate + "\n\n" + SysInfo + "\nVersion: " + VersionName + "\nPlatform: " + Platform + "\nDevice: " + Device + "\nOS: " + OS + "\nAccount: " + Account + "\nDist: " + Dist + "\n" + Comments + "\n" );
		sendIntent.setType("message/rfc822");
		
		try
		{
			ctx.startActivity(Intent.createChooser(sendIntent, ctx.getText(R.string.support_subj)));
		}
		catch (android.content.ActivityNotFoundException ex)
		{
		}
	}
	
	/**
	 * The recipient comes from AppSettings at call time; the body is only the resource template.
	 */
	public static void SendUserGeneratedContent(Context ctx)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String[] mailto = { AppSettings.getInstance().getUserGeneratedContentEmail() };

		String FeedBackTemplate = ctx.getString(R.string.usercontent_body);

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.usercontent_subject) );
		sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		sendIntent.putExtra(Intent.EXTRA_TEXT, FeedBackTemplate + "\n" );
		sendIntent.setType("message/rfc822");
		
		try
		{
			ctx.startActivity(Intent.createChooser(sendIntent, ctx.getText(R.string.usercontent_subject)));
		}
		catch (android.content.ActivityNotFoundException ex)
		{
		}
	}
	
	public static void showHelp(Context ctx, String catID)
    {
		// GenericActivity receives the controller class name and the layout to inflate through the
		// two string-keyed extras.
		Intent intent = new Intent(ctx, GenericActivity.class );
		intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Help");
		intent.putExtra("LAYOUT_ID", R.layout.help);
		ctx.startActivity(intent);
    }
    
    /**
     * Builds the store URL from the configured base and RF id. When sending is enabled and a
     * number is known, it adds the phone number both plain and in hashUnique's encrypted form. It
     * then opens the URL in the in-app web controller under the WEBVIEWURL extra.
     */
    public static void getMoreApps(Context ctx, String catID)
    {
    	StringBuilder strBuilder = new StringBuilder();
    	strBuilder.append( Configuration.getWapStoreUrl() );
		strBuilder.append("&");
		strBuilder.append( Configuration.getWapStoreRFId() );
		
		String phone = Configuration.getPhoneNumber();
		if(Configuration.isWapStoreSendPhone() && !phone.equals(""))
		{
			addParam(strBuilder, "phn", phone);
			addParam(strBuilder, "enc_phn", hashUnique(phone));
		}
		
		Intent intent = new Intent(ctx, GenericActivity.class );
		intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Web");
		intent.putExtra("LAYOUT_ID", R.layout.webview_activity);
		intent.putExtra(WEBVIEWURL,  strBuilder.toString());
		ctx.startActivity(intent);
    }
	
	/**
	 * Opens the share dialog for one caller-supplied story, passing every text field as given.
	 */
	public static void ShareCustomStory( Context ctx, String title, String shortMsg, String fullMsg, String url, String thumbUrl )
	{
		Intent intent = new Intent( ctx, GenericDialog.class );
		intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Share");
		intent.putExtra("LAYOUT_ID", R.layout.share_story);
		intent.putExtra(SHARE_ACTION, SHAREITEM);
		intent.putExtra(STORYTITLE,  title);
		intent.putExtra(STORYBODYSHORT, shortMsg);
		intent.putExtra(STORYBODY, fullMsg);
		intent.putExtra(STORYURL, url);
		intent.putExtra(STORYTHUMBURL, thumbUrl);
		ctx.startActivity(intent);
	}
	
	/**
	 * Opens the share dialog for a feed item; when the item has no thumbnail, an empty string is
	 * passed instead of null.
	 */
	public static void ShareStory( Context ctx, BaseItem item )
	{
		Intent intent = new Intent( ctx, GenericDialog.class );
		intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Share");
		intent.putExtra("LAYOUT_ID", R.layout.share_story);
		intent.putExtra(SHARE_ACTION, SHAREITEM);
		intent.putExtra(STORYTITLE, item.getTitle());
		intent.putExtra(STORYURL, item.getItemLink());
		String urlThumb = "";
		Enclosure thumb = item.getThumbnail();
		if(thumb != null)
			urlThumb = thumb.getUrl();
		intent.putExtra(STORYTHUMBURL, urlThumb);
		ctx.startActivity(intent);
	}
	
	/**
	 * Only SHAREAPP is sent, with no story fields.
	 */
	public static void ShareApp( Context ctx )
	{
		Intent intent = new Intent( ctx, GenericDialog.class );
		intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Share");
		intent.putExtra("LAYOUT_ID", R.layout.share_story);
		intent.putExtra(SHARE_ACTION, SHAREAPP);
		ctx.startActivity(intent);
	}
	
	/**
	 * Loads the bookmark's items, keeps only shareable ones, and sends their titles and links as
	 * two String arrays. The arrays have equal length and the same order, so index i of one
	 * matches index i of the other. An unknown bookmark id, or one with no shareable items, opens
	 * nothing.
	 */
	public static void ShareAllItems(Context ctx, String bookmarkid)
	{
		BookmarkItem itemscache = ItemsDataCache.getInstance().getBookmarkItemById(bookmarkid);
		
		if(itemscache != null)
		{
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<String> links = new ArrayList<String>();
			
			// The items must be loaded before getItems() is read below.
			itemscache.LoadBookmarkItem(false);
	
			ArrayList<BaseItem> items = itemscache.getItems();
			
			for(BaseItem item : items)
			{
				if(item.isShareable())
				{
					titles.add(item.getTitle());
					links.add(item.getItemLink());
				}
			}
			
			if(titles.size() > 0)
			{
				Intent intent = new Intent( ctx, GenericDialog.class );
				intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Share");
				intent.putExtra("LAYOUT_ID", R.layout.share_story);
				intent.putExtra(SHARE_ACTION, SHAREALL);
				
				String[] array = new String[titles.size()];
				int i = 0;
				for(String s : titles)
				{
					array[i++] = s;
				}
				intent.putExtra(STORYTITLE_ARRAY, array);
				
				array = new String[titles.size()];
				i = 0;
				for(String s : links)
				{
					array[i++] = s;
				}
				intent.putExtra(STORYURL_ARRAY, array);
				
				ctx.startActivity(intent);
			}
		}
	}
	
	/**
	 * Maps a bookmark to a drawable resource id through its subject. "GSAVED" uses subject "0";
	 * otherwise it takes the first feed's SubjectId, or the subject for the bookmark label when
	 * that feed is missing. Unknown bookmarks keep "1". Subject "1" maps to "thumb" and any other
	 * to "s" plus the subject, with "_mono" added for headlines, so subject "12" for a headline
	 * looks up "s12_mono". A missing field is logged and gives 0.
	 */
	public static int getDrawableResource( Context context, String bookmarkId, boolean bForHeadline )
	{
		int res = 0;
		String subject = "1";
		
		if( bookmarkId.equals("GSAVED") )
		{
			subject = "0";
		}
		else
		{
			Bookmark b = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
			if(b != null)
			{
				// use the first feed in bookmark
				Feed cat = GroupDataCache.getInstance().getFeedById(b.firstFeed());
				if(cat != null)
				{
					if(cat.SubjectId.length() == 0)
					{
						// Writes the looked-up subject back onto the cached Feed, so later calls
						// for this feed skip the lookup.
						cat.SubjectId = getSubjectFromFeedId(context, cat.Label);
					}
					subject = cat.SubjectId;
				}
				else
				{
					subject = getSubjectFromFeedId(context, b.Label);
				}
			}
		}
	
		boolean defaultImage = subject.equals("1");
		String resName = defaultImage ? "thumb" : "s" + subject;
		
		if(bForHeadline && !defaultImage)
		{
			resName += "_mono";
		}
		Class<R.drawable> c = R.drawable.class; 
		try 
		{
			Field f = c.getField(resName);
			
			// R.drawable fields are static, so the object passed to getInt is ignored and the
			// value read is the resource id.
			res = f.getInt(f);
		}
		catch(Exception e)
		{
			Diagnostics.e(TAG, e);
		}
		
		return res;
	}
	
	/**
	 * Accepts either kind of id: "GSAVED", other ids starting with "G" as bookmarks, and
	 * everything else as a feed id. Unlike getDrawableResource, the default subject "1" maps to
	 * "s1" through getDrawableFromSubject, not to "thumb".
	 */
	public static Drawable getDrawableFromCategory( Context context, String id, boolean bForHeadline )
	{
		String subject = "1";
		
		if( id.equals("GSAVED") )
		{
			subject = "0";
		}
		else if (id.startsWith("G"))
		{
			Bookmark b = GroupDataCache.getInstance().getBookmarkById(id);
			if(b != null)
			{
				// use the first feed in bookmark
				Feed cat = GroupDataCache.getInstance().getFeedById(b.firstFeed());
				if(cat != null)
				{
					if(cat.SubjectId.length() == 0)
					{
						cat.SubjectId = getSubjectFromFeedId(context, cat.Label);
					}
					subject = cat.SubjectId;
				}
				else
				{
					subject = getSubjectFromFeedId(context, b.Label);
				}
			}
		}
		else
		{
			Feed cat = GroupDataCache.getInstance().getFeedById(id);
			if(cat != null)
			{
				if(cat.SubjectId.length() == 0)
				{
					cat.SubjectId = getSubjectFromFeedId(context, cat.Label);
				}
				subject = cat.SubjectId;
			}
		}

		return getDrawableFromSubject( context, subject, bForHeadline );
	}
	
	/**
	 * Subject "5" gives the drawable named "s5", or "s5_mono" for headlines; the result is null if
	 * no such drawable exists.
	 */
	public static Drawable getDrawableFromSubject( Context context, String subject, boolean bForHeadline )
	{
		String resName = "s" + subject;
		
		if(bForHeadline)
		{
			resName += "_mono";
		}

		return Utils.getDrawable(context, resName);
	}
	
	/**
	 * Resolves a drawable name to its resource id by reflection; an unknown name is logged and
	 * gives 0.
	 */
	public static int getDrawableResourceId( Context context, String name )
	{
		Class<R.drawable> c  = R.drawable.class; 
		int id = 0;
		
		try 
		{
			Field f = c.getField(name);
			
			id = f.getInt(f);
		}
		catch(Exception e)
		{
			Diagnostics.e(TAG, e);
		}
		
		return id;
	}
	
	/**
	 * Returns null on any failure. A missing name is only logged as a warning. Running out of
	 * memory while loading is logged, and a garbage collection is requested before returning.
	 */
	public static Drawable getDrawable( Context context, String name )
	{
		Class<R.drawable> c  = R.drawable.class; 
		Drawable d = null;
		
		try 
		{
			Field f = c.getField(name);
			
			int id = f.getInt(f);
			d = context.getResources().getDrawable(id);
		}
		catch(OutOfMemoryError e)
		{
			Diagnostics.e(TAG, e);
			System.gc();
		}
		catch(NoSuchFieldException e)
		{
			Diagnostics.w(TAG, e.getMessage());
		}
		catch(Exception e)
		{
			Diagnostics.e(TAG, e);
		}
		
		return d;
	}
	
	/**
	 * The first call fills feedList and subjList from the feed_names and subject_ids arrays, which
	 * must match in length and order; later calls reuse them. A feed name found at index i returns
	 * the subject at index i, and an unknown name returns "1".
	 */
	public static String getSubjectFromFeedId( Context ctx, String feed )
	{
		if (feedList.size() == 0)
		{
			String[] fArray = ctx.getResources().getStringArray(R.array.feed_names);
			
			for (int i = 0; i < fArray.length; i++)
				feedList.add(fArray[i]);
			
			String[] sArray = ctx.getResources().getStringArray(R.array.subject_ids);
			
			for (int i = 0; i < sArray.length; i++)
				subjList.add(sArray[i]);
		}
		
		return feedList.contains(feed) ? subjList.get(feedList.indexOf(feed)) : "1";
	}
	
	/**
	 * Reads the density once, and 240 dpi or more counts as high density. If the application
	 * context is not available yet, false is returned and nothing is cached, so a later call tries
	 * again.
	 */
	public static boolean isHighDensity()
	{
		if(!bDensitySet)
		{
			Context context = Configuration.getApplicationContext();
			if(context != null)
			{
				int density=context.getResources().getDisplayMetrics().densityDpi;
				isHighDensity = density >= 240;
				bDensitySet = true;
			}
		}
		
		return isHighDensity;
	}
	
	/**
	 * True when at least one activity matches the bare action with the default category; the probe
	 * intent has no data or type set.
	 */
	public static boolean isIntentAvailable(Context context, String action) 
	{
	    final PackageManager packageManager = context.getPackageManager();
	    final Intent intent = new Intent(action);
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	
	/**
	 * Opens the store page for this package through a market: URI. If no app handles it, the
	 * exception is logged and the call returns quietly.
	 */
	public static void rateApp(Context ctx)
	{
		try
		{
			String uri = "market://details?id=" + ctx.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			ctx.startActivity(intent);
		}
		catch (Exception e)
		{
			Diagnostics.w(TAG, e);
		}
	}
	
	/**
	 * A Wi-Fi connection with an assigned IP address means the device is not limited. Otherwise
	 * the answer is whether the phone's current data network type is 1xRTT. Wi-Fi that is enabled
	 * but not connected falls through to the telephony check.
	 */
	public static boolean only1xRttAvailable()
	{		
		boolean does1xOnly = false;
		Context context = Configuration.getApplicationContext();
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		if(wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) // wifi must be enabled
		{
			WifiInfo info = wifi.getConnectionInfo();
			
			// connected to an access point, so not limited to 1xRTT
			if(info != null && info.getIpAddress() != 0)
				return does1xOnly;
		}
		
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		does1xOnly = (tMgr.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT);
		
		return does1xOnly;
	}
	
	/**
	 * Uses the system Resources rather than an app context, so no Context is needed; the density
	 * is read once and cached.
	 */
	public static double getScale()
	{
		if (mScale == null)
			mScale = (double)Resources.getSystem().getDisplayMetrics().density;
		return mScale;
	}
	
	/**
	 * Rounds to the nearest pixel: 3 dips at scale 1.5 give 5 because 4.5 rounds up, where
	 * getPixels would give 4.
	 */
	public static int getDIP(double p)
	{
		return (int)Math.round( getScale() * p );
	}
	
	/**
	 * Same test as isNetworkConnected(Context), using the application context from Configuration.
	 */
	public static boolean isNetworkConnected()
	{
        ConnectivityManager connMgr = (ConnectivityManager) Configuration.getApplicationContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        return (info != null && info.isConnected());
	}
}
