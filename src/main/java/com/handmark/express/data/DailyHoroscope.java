/*
 * Holds one day's horoscope data (timestamp, formatted date, lucky numbers, birthday message,
 * celebrity birthdays and per-sign HoroscopeItem entries) and converts it to and from a single
 * "~"-delimited string. toString writes the fields in exactly the order the private string
 * constructor reads them back through fromString, so any change to one side must be made to the
 * other. A static lock shared by all instances makes parsing and serialization run one at a time.
 * isStale decides whether a refresh is worthwhile from the timestamp and network connectivity.
 */
package com.handmark.express.data;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Date;

public class DailyHoroscope
{
	private static final String Delimiter = "~";
	private static final Object csLock = new Object();
	
	public String Timestamp;
	public String FormattedDate;
	public String LuckyNumbers;
	public String BirthdayMessage;
	public ArrayList<Celebrity> Celebs = new ArrayList<Celebrity>();
	public ArrayList<HoroscopeItem> Months = new ArrayList<HoroscopeItem>();
	
	public class Celebrity
	{
		public String Name;
		public String Age;
	}
	
	public DailyHoroscope()
	{}
	
	/* DailyHoroscope Format:
	 * Timestamp ~
	 * Formatted Date ~
	 * Birthday Message ~
	 * Lucky Numbers ~
	 * CelebCount ~
	 */
	private DailyHoroscope(String content)
	{
		synchronized (DailyHoroscope.csLock)
		{
			try 
			{
				// String.split treats the delimiter as a regex, which here matches a literal
				// tilde, and it drops trailing empty strings; a value that itself contains "~"
				// shifts every later field.
				String[] elements = content.split(Delimiter);
				int Index = 0;
				
				Timestamp = elements[Index++];
				FormattedDate = elements[Index++];
				BirthdayMessage = elements[Index++];
				LuckyNumbers = elements[Index++];
				// Number of celebrity entries that follow, each taking two elements (name, then
				// age).
				int count = Integer.parseInt(elements[Index++]);
				
				for (int i = 0; i < count; i++)
				{
					Celebrity celeb = new Celebrity();
					celeb.Name = elements[Index++];
					celeb.Age = elements[Index++];
					
					Celebs.add(celeb);
				}
				
				// Exactly twelve items are read no matter how many Months toString wrote; if the
				// string runs short, the exception below ends parsing and keeps whatever was read
				// so far.
				for (int i = 0; i < 12; i++)
				{
					HoroscopeItem item = new HoroscopeItem();
					// The item is added before its fields are filled, so on a short string the
					// last item stays in Months with some fields null.
					Months.add(item);
					
					item.Id = elements[Index++];
					item.Name = elements[Index++];
					item.Date = elements[Index++];
					item.Message = elements[Index++];
					item.Stars = Integer.parseInt(elements[Index++]);
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				// Only an index overrun is caught; a non-numeric count or stars value throws
				// NumberFormatException out of fromString.
				Diagnostics.w("DailyHoroscope", e);
			}
		}
	}
	
	@Override
	public String toString()
	{
		synchronized (DailyHoroscope.csLock)
		{
			StringBuilder sb = new StringBuilder();
	
			addElement(sb, Timestamp);
			addElement(sb, FormattedDate);
			addElement(sb, BirthdayMessage);
			addElement(sb, LuckyNumbers);
			
			// The count goes before the pairs so the reader knows how many to consume, e.g. two
			// celebrities give "2~A~30~B~41~".
			sb.append(Celebs.size());
			sb.append(Delimiter);
			
			for (Celebrity celeb : Celebs)
			{
				addElement(sb, celeb.Name);
				addElement(sb, celeb.Age);
			}
	
			for (HoroscopeItem item : Months)
			{
				addElement(sb, item.Id);
				addElement(sb, item.Name);
				addElement(sb, item.Date);
				addElement(sb, item.Message);
	
				sb.append(item.Stars);
				sb.append(Delimiter);
			}
	
			return sb.toString();
		}
	}
	
	public static DailyHoroscope fromString(String content)
	{
		return new DailyHoroscope(content);
	}
	
	/**
	 * Every value is followed by the delimiter, so the output ends with "~"; a null value is
	 * written as "null".
	 */
	private void addElement(StringBuilder sb, String element)
	{
		sb.append(element);
		sb.append(Delimiter);
	}
	
	public boolean isStale()
	{
		Date dt = Utils.ParseDate(Timestamp);
		// Stale only when the timestamp is not today and the device is connected; when offline
		// this is false, so old data is kept rather than refetched.
		return !Utils.isToday(dt) ? Utils.isNetworkConnected(Configuration.getApplicationContext()) : false;
	}
	
	public void addCeleb(String name, String age)
	{
		Celebrity celeb = new Celebrity();
		celeb.Name = name;
		celeb.Age = age;
		Celebs.add(celeb);
	}
	
	public void addMonth(HoroscopeItem item)
	{
		Months.add(item);
	}
	
	public int getMonthCount()
	{
		return Months.size();
	}
	
	public HoroscopeItem getMonth(String id)
	{
		for (HoroscopeItem item : Months)
		{
			// Matches the argument against each item's Name, not its Id; the first match wins, and
			// no match gives null.
			if (item.Name.equals(id))
				return item;
		}
		
		return null;
	}
	
	public HoroscopeItem getMonth(int index)
	{
		// An out-of-range index returns null instead of throwing.
		return (index >= 0) && (index < Months.size()) ? Months.get(index) : null;
	}
}
