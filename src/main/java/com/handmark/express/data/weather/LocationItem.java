package com.handmark.express.data.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Html;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;

/**
 * Represents a forecast for a location.
 *
 */
public class LocationItem {
	/**
	 * Tag used in Diagnostics log messages from this class.
	 */
	private static final String TAG = "LocationItem";
	
	/**
	 * Location text fields start as empty strings, never null, so getLocation() can call length()
	 * on them without checks.
	 */
	public String City = "";
	public String State = "";
	public String PostalCode = "";
	public String Country = "";
	public String LocalTimeAtUpdate = "";
	public boolean RadarImageAvailable = false;
	public Bitmap RadarImage = null;
	
	private String mItemId = "";
	private ArrayList<LocationAlert> mWatches = null;
	private ArrayList<LocationAlert> mWarnings = null;
	private ArrayList<MarineItem> mMarineItems = null;
	private ArrayList<DetailItem> mDetailItems = null;
	private ArrayList<CurrentItem> mCurrentItems = null;
	private ArrayList<DayOfWeekItem> mDowItems = null;
	
	/**
	 * The id is also the display name that getLocation() falls back to when City is empty.
	 */
	public LocationItem(String id) {
		mItemId = id;
	}
	
	/**
	 * Builds the image url for the current image settings.
	 */
	public static String getImageUrl(final String imageName, final boolean large) {
		// The base url is appended as is, with no separator added, so any trailing slash must be
		// part of the property. Example: image "12", large, high density gives base +
		// "hires/large/12.png"; on a Nook it gives base + "large_icons/weather_large_12.jpg".
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getProperty("weather_image_base_url"));
		if (Configuration.isNook()) {
			// Use the "nook" images.  The "large" parm will be ignored, and the 
			// size will be forced to be large.
		    url.append("large_icons/weather_large_");
		    url.append(imageName).append(".jpg");
		} else {
			boolean highRes = Utils.isHighDensity();
			
		    url.append(highRes ? "hires/" : "lowres/");
		    url.append(large ? "large/" : "small/");
		    url.append(imageName).append(".png");
		}
		   
		return url.toString();
	}
	
	/**
	 * The number is used without padding: 7 becomes "7", not "07".
	 */
	public static String getImageUrl(final int imageNumber, final boolean large) {
		return getImageUrl(Integer.toString(imageNumber), large);
	}
	
	/**
	 * Retrieves an abbreviation for the day of week.
	 * @param context The current context.
	 * @param sDay The numerical representation of the day of week.
	 * @return A string representing the day of week abbreviation, or empty string if not found.
	 */
	public static String getDOWAbbrev(final Context context, final String sDay) {
		String rc = "";
		int day = Utils.ParseInteger(sDay);
		try {
			Resources res = context.getResources();
			// 0 is Sunday through 6 for Saturday; any other value leaves rc empty.
			switch (day) {
			case 0:
				rc = res.getString(R.string.sunday_abbr);
				break;
			case 1:
				rc = res.getString(R.string.monday_abbr);
				break;
			case 2:
				rc = res.getString(R.string.tuesday_abbr);
				break;
			case 3:
				rc = res.getString(R.string.wednesday_abbr);	
				break;
			case 4:
				rc = res.getString(R.string.thursday_abbr);
				break;
			case 5:
				rc = res.getString(R.string.friday_abbr);
				break;
			case 6:
				rc = res.getString(R.string.saturday_abbr);
				break;
            default:
                break;
			}		
		} catch (Exception e) {
			Diagnostics.e(TAG, "getDOWAbbrev error for " + sDay);
		}
		return rc;
	}
	
	/**
	 * Retrieves a resource id of an image based on the day segment value.
	 * @param daySegment The day segment defined in the weather feed.
	 * @return A resource id for the segment.
	 */
	public static int getBackgroundIdByDaySegment(String daySegment) {
		// daySegment must not be null. Every value other than "0", "1" or "2", including an empty
		// string, maps to the night background.
		if (daySegment.equals("0")) {
			return R.drawable.wea_detail_background_morning;
		} else if (daySegment.equals("1")) {
			return R.drawable.wea_detail_background_noon;
		} else if (daySegment.equals("2")) {
			return R.drawable.wea_detail_background_evening;
		} else {
			return R.drawable.wea_detail_background_night;
		}
	}
	
	/**
	 * Retrieves a resource id of an image based on a current time.
	 * @param time The current time.
	 * @return A resource id for the time of day.
	 */
	public static int getBackgroundIdByTime(final String time) {
		// Noon is the result for null, empty or colon-less input.
		int rc = R.drawable.wea_detail_background_noon;
		if (time != null && time.length() != 0) {
			int i = time.indexOf(":");
		    if (i == -1)
		        return rc;
		
		    // parseInt is not guarded, so a non-numeric hour such as "x:30" throws
		    // NumberFormatException. Example: "14:05" gives hour 14, noon. Hours 0 to 5 and values
		    // above 23 also give noon.
		    int nHour = Integer.parseInt(time.substring(0, i));
		    if (nHour > 5 && nHour <= 11) //morning?
		    	rc = R.drawable.wea_detail_background_morning;
		    else if (nHour > 11 && nHour <= 16) //noon?
		    	rc = R.drawable.wea_detail_background_noon;
		    else if (nHour > 16 && nHour <= 23) //evening?
		    	rc = R.drawable.wea_detail_background_evening;
		    else //night, so make it noon...
		    	rc = R.drawable.wea_detail_background_noon;
		}
	    
	    return rc;
	}
	
	/**
	 * Indicates whether or not the radar image is loaded for this LocationItem.
	 * @return True if the radar image is loaded for this LocationItem, else false.
	 */
	public boolean isRadarImageAvailable() {
		return RadarImageAvailable;
	}
	
	/**
	 * Retrieves the item id for this location.
	 * @return The id for this location.
	 */
	public String getId() {
		return mItemId;
	}
	
	/**
	 * Retrieves the location name.
	 * @return A string representing this location.
	 */
	public String getLocation() {
		StringBuilder locName = new StringBuilder();
		// Priority is City+State, then City+Country, then City with an optional PostalCode, then
		// the item id. Example: "Austin, TX".
		if (City.length() > 0 && State.length() > 0) {
			locName.append(City);
			locName.append(",");
			locName.append(" ");
			locName.append(State);				
		} else if (City.length() > 0 && Country.length() > 0) {
			locName.append(City);
			locName.append(",");
			locName.append(" ");
			locName.append(Country);							
		} else if (City.length() > 0) {
			locName.append(City);
			if(PostalCode.length() > 0) {
				locName.append(",");
				locName.append(" ");
				locName.append(PostalCode);
			}
		} else {
			locName.append(mItemId);
		}

		return locName.toString();
	}
	
	/**
	 * Retrieves the description for the current item.
	 * @return Description of the current item.
	 */
	public String getDescription() {
		String description = "";
		if (mCurrentItems != null) {
			// Lists are created only by the add methods, so a non-null list holds at least one
			// entry and get(0) cannot go out of range. Only the first current item is used.
			CurrentItem item = mCurrentItems.get(0);
			description = item.Description;
		}
		return description;
	}

	/**
	 * Retrieves the image for the current item.
	 * @return Image defined for the current item.
	 */
	public int getImage() {
		// 0 means no current item has been added.
		int image = 0;
		if (mCurrentItems != null) {
			CurrentItem item = mCurrentItems.get(0);
			image = item.Image;
		}
		return image;
	}

	/**
	 * Retrieves the temperature for the current item.
	 * @return Temperature defined for the current item.
	 */
	public String getTemperature() {
		StringBuilder temperature = new StringBuilder();
		if (mCurrentItems != null) {
			CurrentItem item = mCurrentItems.get(0);
			// Temperature is treated as Fahrenheit and converted only when the Celsius setting is
			// on.
			if (AppSettings.getInstance().isCelcius()) {
				temperature.append(AppSettings.getInstance().fahrenheitToCelcius(item.Temperature));
			} else {
				temperature.append(item.Temperature);
			}
			// The entity decodes to a degree sign, so the result looks like "72°". It is empty
			// when there is no current item.
			temperature.append(Html.fromHtml("&#176;"));
		}

		return temperature.toString();
	}
	
	/**
	 * Retrieves the comfort level for this location.
	 * @return Comfort level for this location.
	 */
	public String getComfort() {
		StringBuilder comfort = new StringBuilder();
		if (mCurrentItems != null) {
			CurrentItem item = mCurrentItems.get(0);
			// A missing or empty comfort level yields an empty string rather than a bare degree
			// sign.
			if (item.ComfortLevel != null && item.ComfortLevel.length() > 0) {
				comfort.append(item.ComfortLevel);
				comfort.append(Html.fromHtml("&#176;"));
			}
		}
		return comfort.toString();
	}
	
	/* DOW-specific methods below */
	
	/**
	 * Retrieves the number of DOW items.
	 * @return The number of DOW items.
	 */
	public int getDowCount() {
		return (mDowItems != null) ? mDowItems.size() : 0;
	}
	
	/**
	 * Retrieves the DOW item at the specified index position.
	 * @param index The index for the item to retrieve.
	 * @return The DOW item for the specified position.
	 */
	public DayOfWeekItem getDow(int index) {
		// Returns null only when nothing has been added. Otherwise an out-of-range index throws
		// IndexOutOfBoundsException.
		return (mDowItems != null) ? mDowItems.get(index) : null;
	}
	
	/**
	 * Adds the given DOW object to the list of items.
	 * @param dow The DOW item to add.
	 */
	public void addDow(DayOfWeekItem dow) {
		// Created lazily on the first add.
		if (mDowItems == null)
			mDowItems = new ArrayList<DayOfWeekItem>();
		
		mDowItems.add(dow);
	}
	
	/* current-specific methods below */
	
	/**
	 * Retrieves the number of Current items for this location.
	 * @return The number of CurrentItems.
	 */
	public int getCurrentCount() {
		return (mCurrentItems != null) ? mCurrentItems.size() : 0;
	}
	
	/**
	 * Retrieves the CurrentItem at the specified index.
	 * @param index The index of the CurrentItem to retrieve.
	 * @return A CurrentItem object.
	 */
	public CurrentItem getCurrent(int index) {
		return (mCurrentItems != null) ? mCurrentItems.get(index) : null;
	}
	
	/**
	 * Adds a CurrentItem to the CurrentItem collection.
	 * @param current The CurrentItem to add.
	 */
	public void addCurrent(CurrentItem current) {
		if (mCurrentItems == null)
			mCurrentItems = new ArrayList<CurrentItem>();
		
		mCurrentItems.add(current);
	}
	
	/* detail-specific methods below */
	
	/**
	 * Retrieves the number of DetailItems.
	 * @return The number of Detail items.
	 */
	public int getDetailCount() {
		return (mDetailItems != null) ? mDetailItems.size() : 0;
	}
	
	/**
	 * Retrieves the DetailItem at the specified index.
	 * @param index The index of the DetailItem to retrieve.
	 * @return The DetailItem found at the index.
	 */
	public DetailItem getDetail(int index) {
		return (mDetailItems != null) ? mDetailItems.get(index) : null;
	}
	
	/**
	 * Adds the specified DetailItem to the DetailItem collection.
	 * @param detail The DetailItem to add.
	 */
	public void addDetail(DetailItem detail) {
		if (mDetailItems == null)
			mDetailItems = new ArrayList<DetailItem>();
		
		mDetailItems.add(detail);
	}
	
	/* marine-specific methods below */
	
	/**
	 * Retrieves the number of MarineItems.
	 * @return The number of MarineItems.
	 */
	public int getMarineCount() {
		return (mMarineItems != null) ? mMarineItems.size() : 0;
	}
	
	/**
	 * Retrieves the MarineItem at the specified index.
	 * @param index The index for the MarineItem to retrieve.
	 * @return The MarineItem at the specified index.
	 */
	public MarineItem getMarine(int index) {
		return (mMarineItems != null) ? mMarineItems.get(index) : null;
	}
	
	/**
	 * Adds the specified MarineItem to the collection.
	 * @param marine The MarineItem to add.
	 */
	public void addMarine(MarineItem marine) {
		if (mMarineItems == null)
			mMarineItems = new ArrayList<MarineItem>();
		
		mMarineItems.add(marine);
	}

	/* watch-specific methods below */
	
	/**
	 * Retrieves the number of watches for this location.
	 * @return The number of watches issued for this location.
	 */
	public int getWatchesCount() {
		return (mWatches != null) ? mWatches.size() : 0;
	}
	
	/**
	 * Retrieves the LocationAlert (weather watch) found at the specified index.
	 * @param index The LocationAlert index.
	 * @return The LocationAlert found at the index.
	 */
	public LocationAlert getWatch(int index) {
		return (mWatches != null) ? mWatches.get(index) : null;
	}
	
	/**
	 * Adds a LocationAlert to the "watch" collection of this LocationItem.
	 * @param watch The LocationAlert to add.
	 */
	public void addWatch(LocationAlert watch) {
		if (mWatches == null)
			mWatches = new ArrayList<LocationAlert>();
		
		mWatches.add(watch);
	}
	
	/**
	 * Indicates whether this location has any alerts (watches or warnings) in effect.
	 * @return True if either watches or warnings are in effect, else false.
	 */
	public boolean hasAlerts() {
		// True when at least one watch or warning has been added.
		return (getWarningsCount() + getWatchesCount()) > 0;
	}
	
	/* warnings-specific methods below */
	
	/**
	 * Retrieves the number of warnings for this location.
	 * @return The number of warnings issued for this location.
	 */
	public int getWarningsCount() {
		return (mWarnings != null) ? mWarnings.size() : 0;
	}
	
	/**
	 * Retrieves the LocationAlert (weather warning) found at the specified index.
	 * @param index The LocationAlert index.
	 * @return The LocationAlert found at the index.
	 */
	public LocationAlert getWarning(int index) {
		return (mWarnings != null) ? mWarnings.get(index) : null;
	}
	
	/**
	 * Adds a LocationAlert to the warning collection of this LocationItem.
	 * @param warning The LocationAlert to add.
	 */
	public void addWarning(LocationAlert warning) {
		if (mWarnings == null)
			mWarnings = new ArrayList<LocationAlert>();
		
		mWarnings.add(warning);
	}
}
