/*
 * Builds the rows of a weather detail list from one story's parsed LocationItem. The constructor
 * fixes, once, which records are listed and which row layout is used, based on the viewer type.
 * getView inflates a new row on every call and hands it to one populate method per type; those
 * methods call small add helpers that hide a field when its value is empty. All text is built in
 * the one shared StringBuilder sb, so every use clears it first and all calls must stay on one
 * thread. Icons that are not yet loaded are fetched through Enclosure, and onImageReady posts a
 * setWeatherImage to mHandler to set the bitmap.
 */
package com.handmark.express.weather;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.express.data.weather.CurrentItem;
import com.handmark.express.data.weather.DayOfWeekItem;
import com.handmark.express.data.weather.DetailItem;
import com.handmark.express.data.weather.LocationAlert;
import com.handmark.express.data.weather.LocationItem;
import com.handmark.express.data.weather.MarineItem;
import com.handmark.express.weather.WeatherDetailController.ViewerType;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;

class WeatherDetailAdapter implements ListAdapter, Enclosure.ImageReadyListener 
{	
	
    /**
     * Log tag used when getDOW cannot parse a day value.
     */
    private static final String TAG = "express:WeatherDetailAdapter";

	/**
	 * Set once in the constructor; it decides the item list, the row layout and which populate
	 * method getView calls.
	 */
	private WeatherDetailController.ViewerType mType; 
    /**
     * Row layout for every row except the alert rows of the Current type, which getView inflates
     * from the alert layout itself.
     */
    private int layoutId;
    private BaseItem mStory;
    private LocationItem mLocation;
    private Context mContext;
    /**
     * Backs getCount and getItem. In Current mode it holds mixed types: all current conditions
     * first, then warnings, then watches, and getView and isEnabled depend on that order.
     */
    private ArrayList<Object> items;
    private Resources r;
    /**
     * Scratch buffer shared by every formatting method. Each user calls setLength(0) before
     * appending, so a String built from it must be taken with toString before another helper runs.
     */
    private StringBuilder sb = new StringBuilder();
    
    /**
     * Created with no looper argument, so posted runnables run on the thread that built the
     * adapter.
     */
    Handler mHandler = new Handler();

    public WeatherDetailAdapter(Context context, WeatherDetailController.ViewerType type, 
    		BaseItem story)
    {
    	mContext = context;
    	mType = type;
    	
    	mStory = story;
    	// The story's parsed content must be a LocationItem, or this cast throws
    	// ClassCastException.
    	mLocation = (LocationItem)mStory.getParsedContent();
    	
        r = mContext.getResources();
    	
        // Current order is conditions, warnings, watches; getView subtracts getCurrentCount and
        // getAlert expects warnings before watches, so changing this order breaks alert lookup.
        if (mType == ViewerType.Current)
        {
            layoutId = R.layout.weather_daysegment_listitem;

            items = new ArrayList<Object>();
            
            int size = mLocation.getCurrentCount();
            for (int i=0; i<size; ++i)
            {
            	// Add a weather condition
            	items.add(mLocation.getCurrent(i));
            }
            
            size = mLocation.getWarningsCount();
            for (int i=0; i<size; ++i)
            {
            	// Add a weather warning
            	items.add(mLocation.getWarning(i));
            }
            size = mLocation.getWatchesCount();
            for (int i=0; i<size; ++i)
            {
            	// Add a weather watch
            	items.add(mLocation.getWatch(i));
            }
        }
        else if (mType == ViewerType.Detail)
        {
        	layoutId = R.layout.weather_daysegment_listitem;
        	
        	// Detail mode leaves out the first detail entry. The loop starts at 1 and
        	// populate48HourView reads getDetail(position + 1) to match; with 5 details, row 0
        	// shows detail 1 and the list has 4 rows.
        	int size = mLocation.getDetailCount();
        	items = new ArrayList<Object>(size);
            
        	for (int i=1; i<size; ++i)
            {
            	// Add a weather condition
            	items.add(mLocation.getDetail(i));
            }
        }
        else if (mType == ViewerType.Day)
        {
        	layoutId = R.layout.weather_daysegment_listitem;
        	
        	// Day mode copies every day-of-week entry in order, so a list position is also the
        	// index populateDayView passes to getDow.
        	int size = mLocation.getDowCount();
        	items = new ArrayList<Object>(size);
            
            for (int i=0; i<size; ++i)
            {
            	items.add(mLocation.getDow(i));
            }
        }
        else if (mType == ViewerType.Alert)
        {
        	// Alert mode lists warnings then watches, the same order getAlert uses to turn a
        	// position into an alert.
        	layoutId = R.layout.weather_alert_listitem;

        	int size = mLocation.getWarningsCount();
        	items = new ArrayList<Object>(size);
            
        	for (int i=0; i<size; ++i)
            {
        		// Add a weather warning
            	items.add(mLocation.getWarning(i));
            }
            size = mLocation.getWatchesCount();
            for (int i=0; i<size; ++i)
            {
            	// Add a weather watch
            	items.add(mLocation.getWatch(i));
            }
        }
        else if (mType == ViewerType.Marine)
        {
        	layoutId = R.layout.weather_marinesegment_listitem;
 
        	// The last marine entry is left out: with 4 entries, rows 0 to 2 are listed. With a
        	// count of 0, size is -1 and the ArrayList constructor throws
        	// IllegalArgumentException.
        	int size = mLocation.getMarineCount() - 1;
        	items = new ArrayList<Object>(size);
            
            for (int i=0; i<size; ++i)
            {
            	items.add(mLocation.getMarine(i));
            }
        }
     }

    
 	/**
 	 * A new row is inflated on every call and convertView is never reused, so no state from an
 	 * earlier row carries over.
 	 */
 	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
 		boolean isAlert = false;
 		View detailView;
  		
 		// In Current mode, any item past the current conditions is a LocationAlert, which gets the
 		// alert layout and populateAlertView.
 		if((mType == ViewerType.Current) && (items.get(position) instanceof LocationAlert))
			isAlert = true;
		
		if(isAlert)
		{
		   LayoutInflater li = LayoutInflater.from(mContext);
		   detailView = li.inflate(R.layout.weather_alert_listitem, null);
		}
		else
		{
		   LayoutInflater li = LayoutInflater.from(mContext);
		   detailView = li.inflate(layoutId, null);
		}
		
		// Dispatches on the viewer type; each populate method reads the record from mLocation by
		// index rather than from items.
		if (mType == ViewerType.Detail)
    		populate48HourView(detailView, position);
    	else if (mType == ViewerType.Day)
    		populateDayView(detailView, position);
    	else if (mType == ViewerType.Marine)
    		populateMarineView(detailView, position);
    	else if (mType == ViewerType.Alert)
    		populateAlertView(detailView, position);
    	else if (mType == ViewerType.Current)
    		if(isAlert)
    			populateAlertView(detailView,(position-mLocation.getCurrentCount()));
    		else
    			populateCurrentView(detailView, position);

		return detailView;
	}

	/**
	 * Does not touch the view here; the update is posted to mHandler so it runs on the handler's
	 * thread.
	 */
	@Override
	public void onImageReady(Enclosure item, Rect rc) 
    {
        mHandler.post(new setWeatherImage(item));
    }

	
	/**
	 * Load errors are ignored, and the icon view keeps whatever image the layout gave it.
	 */
	@Override
	public void onImageError(Enclosure item, int errorcode) 
	{
	} 
	
	/**
	 * Fills a day-of-week row; wea_condition_group is used without a null check, so the layout
	 * must contain it.
	 */
	private void populateDayView(View detailView, int position) 
    {
    	DayOfWeekItem item = mLocation.getDow(position);

    	// Day Name    	
		TextView tview = (TextView)detailView.findViewById(R.id.wea_segment_name);
		if (tview != null)
			tview.setText(getDOW(item.DayOfWeek));
    	
    	// Day Condition
		View view = detailView.findViewById(R.id.wea_condition_group);
		// Day rows always take the background for segment "0" instead of a per-item segment.
		view.setBackgroundDrawable(r.getDrawable(
				PEXWeatherItemView.getBackgroundDrawableByDaySegment("0"))); 
		addIcon((ImageView)detailView.findViewById(R.id.wea_condition_icon), Integer.toString(item.Image));
		addUV((TextView)detailView.findViewById(R.id.wea_condition_visibility), item.UV_Index, item.UV_Description);
		addTemp((TextView)detailView.findViewById(R.id.wea_condition_temp), item.HighTemp);
		// The low temperature is shown after the high as "/ low°", hidden if empty.
		addTemp2((TextView)detailView.findViewById(R.id.wea_condition_temp2), item.LowTemp);
		addComfort((TextView)detailView.findViewById(R.id.wea_condition_comfort), item.Comfort);
		addPrecipitation((TextView)detailView.findViewById(R.id.wea_condition_precip), item.Precip_Probability, 
				item.Rainfall, item.Snowfall);
		addHumidity((TextView)detailView.findViewById(R.id.wea_condition_humidity), item.Humidity);
		addWind((TextView)detailView.findViewById(R.id.wea_condition_wind), item.WindSpeed, item.WindDirection);
		addDewPoint((TextView)detailView.findViewById(R.id.wea_condition_dewpoint), item.DewPoint);
		
		tview = (TextView)detailView.findViewById(R.id.wea_condition_desc);
        if (tview != null)
        	tview.setText(item.Description);    	
    }

    /**
     * Fills a marine row for entry position; the parsed DayOfWeek must be numeric, and DaySegment,
     * SeaState and WaveDescription must be non-null.
     */
    private void populateMarineView(View detailView, int position) 
    {
    	MarineItem item = mLocation.getMarine(position);

    	// Day Name    	
		TextView tview = (TextView)detailView.findViewById(R.id.wea_segment_name);
		if (tview != null)
		{
			sb.setLength(0);
			// Builds a label such as the day name, a space and the segment name. getDaySegment has
			// no catch, so a non-numeric segment throws NumberFormatException out of getView.
			sb.append(getDOW(item.DayOfWeek)).append(" ").append(getDaySegment(item.DaySegment));
			tview.setText(sb.toString());
		}
    	
    	// Day Condition
		View view = detailView.findViewById(R.id.wea_condition_group);
		view.setBackgroundDrawable(r.getDrawable(
				PEXWeatherItemView.getBackgroundDrawableByDaySegment(item.DaySegment))); 

		addIcon((ImageView)detailView.findViewById(R.id.wea_marine_waveicon), item.WaveImage);

		sb.setLength(0);
		// The argument is converted with toString before setTextView runs, which matters because
		// setTextView clears sb itself.
		setTextView((TextView)detailView.findViewById(R.id.wea_marine_temp), 
				r.getString(R.string.sea_temp), sb.append(item.SeaSurfaceTemp).append("\u00B0").toString());
		
		sb.setLength(0);
		setTextView((TextView)detailView.findViewById(R.id.wea_marine_height), 
				r.getString(R.string.wave_height), sb.append(item.WaveHeight).append(" ").append(r.getString(R.string.feet)).toString());

		sb.setLength(0);
		// Gives "direction / period" plus the seconds abbreviation; direction NW and period 8 give
		// "NW / 8 " followed by that abbreviation.
		sb.append(item.MeanWaveDirection).append(" ").append("/"); 
		sb.append(" ").append(item.MeanWavePeriod).append(" ").append(r.getString(R.string.second_abbrev));
		setTextView((TextView)detailView.findViewById(R.id.wea_marine_mean), 
				r.getString(R.string.mean_wave), sb.toString());

		sb.setLength(0);
		sb.append(item.PeakWaveDirection).append(" ").append("/");
		sb.append(" ").append(item.PeakWavePeriod).append(" ").append(r.getString(R.string.second_abbrev));
		setTextView((TextView)detailView.findViewById(R.id.wea_marine_peak), 
				r.getString(R.string.peak_wave), sb.toString());
	
		sb.setLength(0);
		sb.append(item.WindWaveDirection).append(" ").append("/");
		sb.append(" ").append(item.WindWavePeriod).append(" ").append(r.getString(R.string.second_abbrev));
		setTextView((TextView)detailView.findViewById(R.id.wea_marine_windwave), 
				r.getString(R.string.wind_wave), sb.toString());

		setTextView((TextView)detailView.findViewById(R.id.wea_marine_surf), 
				r.getString(R.string.surf), item.SurfDescription);

		sb.setLength(0);
		sb.append(item.WindSpeed).append(" ").append(r.getString(R.string.mph)).append(" ").append(item.WindDirection);
		setTextView((TextView)detailView.findViewById(R.id.wea_marine_wind), 
				r.getString(R.string.wind), sb.toString());
		
		sb.setLength(0);
		// Starts the summary with the sea state and adds the seas word only when the state does
		// not already end with it, so the word is not doubled.
		sb.append(item.SeaState);
		
		if(!item.SeaState.endsWith(r.getString(R.string.seas)))
		{
			sb.append(" ").append(r.getString(R.string.seas));
		}
		
		// Next come a period, a space and the wind description.
		sb.append(".").append(" ").append(item.WindDescription);

    	/*Handle Wave Descriptions*/
		String desc = item.WaveDescription; 
    	// A wave phrase is added, joined with the "and" string, only when WaveDescription is
    	// non-empty.
    	if(desc.length()>0)
		{
			sb.append(" ").append(r.getString(R.string.and)).append(" ");
			
			/*If the description ends with waves, use it unchanged.
			 * Otherwise, if it ends with the untranslated wave, cut off the
			 * last occurrence of it, then append waves. */
			if(desc.endsWith(r.getString(R.string.waves)))
			{
				sb.append(desc);		
			}
			else
			{
				String waveStr = r.getString(R.string.wave_no_translate);
				// When the text ends with the untranslated wave word, everything from the
				// character before its last occurrence is cut: "Moderate wave" becomes "Moderate"
				// before the waves word is added. If the text is exactly that word, lastIndexOf is
				// 0 and substring(0, -1) throws StringIndexOutOfBoundsException.
				if(desc.endsWith(waveStr))
					desc = desc.substring(0,(desc.lastIndexOf(waveStr)-1));
					
				sb.append(desc).append(" ").append(r.getString(R.string.waves));
			}
		}
		
		sb.append(".");
    	 
    	// An empty label makes setTextView show the summary with no "label: " prefix.
    	setTextView((TextView)detailView.findViewById(R.id.wea_marine_desc), "", sb.toString());
    }

    /**
     * position here is an alert index counting warnings then watches, not a list position; getView
     * has already offset it in Current mode.
     */
    private void populateAlertView(View detailView, int position) 
    {
    	// Stores the alert index as the row's content description, as a decimal string.
    	detailView.setContentDescription(String.valueOf(position));
    	// getAlert does no bounds check, so the index must be below the warning count plus the
    	// watch count.
    	LocationAlert alert = getAlert(position);
    	
    	// Alert Title
		TextView tview = (TextView)detailView.findViewById(R.id.wea_alertlist_title);
		if (tview != null)
		{
			if(mType != ViewerType.Alert)
			// Don't draw in black if in current view
			tview.setTextColor(Color.WHITE); 
			tview.setText(alert.Title);
		}
		    	
		// Alert Issue Time
		tview = (TextView)detailView.findViewById(R.id.wea_alertlist_issued);
		if (tview != null)
		{
			sb.setLength(0);
			sb.append(r.getString(R.string.issued)).append(":").append(" ").append(alert.IssueTime);
			if(mType != ViewerType.Alert )
				// Don't draw in black if in current view
				tview.setTextColor(Color.WHITE);
	    	tview.setText(sb.toString());
		}
    	
		// Alert Expire Time
		tview = (TextView)detailView.findViewById(R.id.wea_alertlist_expiration);
		if (tview != null)
		{
			sb.setLength(0);
			sb.append(r.getString(R.string.expires)).append(":").append(" ").append(alert.ExpirationTime);
			if(mType != ViewerType.Alert)
				// Don't draw in black if in current view
				tview.setTextColor(Color.WHITE);
	    	tview.setText(sb.toString());
		}
    }

    /**
     * position indexes the current conditions directly, since they are the first items in Current
     * mode.
     */
    private void populateCurrentView(View detailView, int position) 
    {
    	CurrentItem item = mLocation.getCurrent(position);

    	// Day Name    	
		TextView tview = (TextView)detailView.findViewById(R.id.wea_segment_name);
		if (tview != null)
			tview.setText(item.Name);
    	
    	// Day Condition
		View view = detailView.findViewById(R.id.wea_condition_group);
		// The current row's background comes from the location's local time at update, not from a
		// day segment.
		view.setBackgroundDrawable(PEXWeatherItemView.getBackgroundColorByTime(mLocation.LocalTimeAtUpdate));
		addIcon((ImageView)detailView.findViewById(R.id.wea_condition_icon), Integer.toString(item.Image));
		addTemp((TextView)detailView.findViewById(R.id.wea_condition_temp), item.Temperature);
		addComfort((TextView)detailView.findViewById(R.id.wea_condition_comfort), item.ComfortLevel);
		addHumidity((TextView)detailView.findViewById(R.id.wea_condition_humidity), item.Humidity);
		addWind((TextView)detailView.findViewById(R.id.wea_condition_wind), item.WindSpeed, item.WindDirection);
		addDewPoint((TextView)detailView.findViewById(R.id.wea_condition_dewpoint), item.DewPoint);
		addVisibility((TextView)detailView.findViewById(R.id.wea_condition_visibility), item.Visibility);
		addPressure((TextView)detailView.findViewById(R.id.wea_condition_pressure), 
				item.BarometricPressure, item.BarometricTendency);
		
		tview = (TextView)detailView.findViewById(R.id.wea_condition_desc);
        if (tview != null)
        	tview.setText(item.Description);    	
    }

    /**
     * Reads detail position + 1 to match the constructor, which skipped detail 0.
     */
    private void populate48HourView(View detailView, int position) 
    {
    	DetailItem item = mLocation.getDetail(position+1);
		
    	// Day Name    	
		TextView tview = (TextView)detailView.findViewById(R.id.wea_segment_name);
		if (tview != null)
		{
			sb.setLength(0);
			sb.append(getDOW(item.DayOfWeek)).append(" ").append(getDaySegment(item.DaySegment));
			tview.setText(sb.toString());
		}
		
		View view = detailView.findViewById(R.id.wea_condition_group);
		view.setBackgroundDrawable(r.getDrawable(
				PEXWeatherItemView.getBackgroundDrawableByDaySegment(item.DaySegment))); 
		addIcon((ImageView)detailView.findViewById(R.id.wea_condition_icon), Integer.toString(item.Image));
		addTemp((TextView)detailView.findViewById(R.id.wea_condition_temp), item.HighTemp);
		addComfort((TextView)detailView.findViewById(R.id.wea_condition_comfort), item.Comfort);
		addPrecipitation((TextView)detailView.findViewById(R.id.wea_condition_precip), item.Precip_Probability, 
				item.Rainfall, item.Snowfall);
		addHumidity((TextView)detailView.findViewById(R.id.wea_condition_humidity), item.Humidity);
		addWind((TextView)detailView.findViewById(R.id.wea_condition_wind), item.WindSpeed, item.WindDirection);
		addDewPoint((TextView)detailView.findViewById(R.id.wea_condition_dewpoint), item.DewPoint);
		addVisibility((TextView)detailView.findViewById(R.id.wea_condition_visibility), item.Visibility);
		
		tview = (TextView)detailView.findViewById(R.id.wea_condition_desc);
        if (tview != null)
        	tview.setText(item.Description);    	
    }

    /**
     * Maps an alert index to a warning or a watch. With 3 warnings, index 2 is warning 2 and index
     * 4 is watch 1.
     */
    public LocationAlert getAlert(int position)
    {
    	LocationAlert alert;
    	// Warnings come first, followed by watches
    	if(position>=mLocation.getWarningsCount())
    	{
    		int i = position - mLocation.getWarningsCount();
    		alert = mLocation.getWatch(i);
    	}
    	else
    		alert = mLocation.getWarning(position);
		
    	return alert;
    }
    
    /**
     * Shows "label: value", or just value when the label is empty, and hides the view when value
     * is null or empty. The label must be non-null, and sb is cleared here.
     */
    private void setTextView(TextView view, String label, String value)
    {
        if (view != null)
        {
        	if (value != null && value.length() > 0)
        	{
        		view.setVisibility(View.VISIBLE);
        		sb.setLength(0);
                
        		if (label.length() > 0)
        			sb.append(label).append(":").append(" "); 
        		sb.append(value);
        		view.setText(sb.toString());
        	}
        	else
        	{
        		view.setVisibility(View.GONE);
        	}
        }
    }

    /**
     * Builds an Enclosure for the icon URL tied to the story id. A bitmap that is already
     * available is set at once; otherwise this adapter and the view are registered, and
     * onImageReady later finds the view through getView(this). A null image leaves the layout's
     * default.
     */
    private void addIcon(ImageView iview, String image)
    {
        if (iview != null)
        {
        	if (image != null)
        	{
        		Enclosure weatherIcon = new Enclosure("image-direct", LocationItem.getImageUrl(image, true), mStory.getId());
        		
        		Bitmap icon = weatherIcon.getBitmap();
        		if (icon != null)
            	{
            		iview.setImageBitmap(icon);
            	}
        		else
        		{
        			weatherIcon.setImageReadyListener(this, iview);
        		}
        	}
        }
    }
    
    /**
     * Hidden when pressure is empty. tendency is appended as given, so a null tendency appears as
     * "null".
     */
    private void addPressure(TextView tview, String pressure, String tendency)
    {
        if (tview != null)
        {
        	if (pressure == null || pressure.length() == 0)
        	{
        		tview.setVisibility(View.GONE);
        	}
        	else
        	{
        		tview.setVisibility(View.VISIBLE);
        		sb.setLength(0);
                sb.append(r.getString(R.string.pressure)).append(":").append(" ");
                sb.append(pressure).append(" ").append(tendency);
        		tview.setText(sb.toString());
        	}
        }
    }
    
    private void addTemp(TextView tview, String temp)
    {
        if (tview != null)
        {
        	if (temp == null || temp.length() == 0)
        	{
        		tview.setVisibility(View.GONE);
        	}
        	else
        	{
        		tview.setVisibility(View.VISIBLE);
        		sb.setLength(0);
                // Passes the builder itself, not a String, to setText; the degree sign follows the
                // value.
                tview.setText(sb.append(temp).append("\u00B0"));
        	}
        }
    }
    
    /**
     * Formats a second temperature as "/ value°", used for the daily low.
     */
    private void addTemp2(TextView tview, String temp)
    {
        if (tview != null)
        {
        	if (temp == null || temp.length() == 0)
        	{
        		tview.setVisibility(View.GONE);
        	}
        	else
        	{
        		tview.setVisibility(View.VISIBLE);
        		sb.setLength(0);
                tview.setText(sb.append("/").append(" ").append(temp).append("\u00B0"));
        	}
        }
    }
    
    private void addComfort(TextView tview, String comfort)
    {
        if (tview != null)
        {
        	if (comfort == null || comfort.length() == 0)
        	{
        		tview.setVisibility(View.GONE);
        	}
        	else
        	{
        		tview.setVisibility(View.VISIBLE);
        		sb.setLength(0);
        		// The feels-like value is shown in degrees under the feels_like label.
        		sb.append(r.getString(R.string.feels_like)).append(":").append(" ").append(comfort).append("\u00B0");
        		tview.setText(sb.toString());
        	}
        }
    }
    
    /**
     * Hidden when the probability is empty. Otherwise it shows "probability% " and then the rain
     * amount if rain is non-empty, else the snow amount. Both strings must be non-null, and an
     * empty snow value still adds the units and snow word.
     */
    private void addPrecipitation(TextView tview, String precipProb, String rain, String snow)
    {
        if (tview != null)
        {
        	if (precipProb == null || precipProb.length() == 0)
        	{
        		tview.setVisibility(View.GONE);
        	}
        	else
        	{
        		tview.setVisibility(View.VISIBLE);
        		sb.setLength(0);
                sb.append(r.getString(R.string.precipitation)).append(":").append(" ");
                sb.append(precipProb).append("%");
                sb.append(" ");
                if (rain.length() > 0)
                	sb.append(rain).append(r.getString(R.string.inches)).append(" ").append(r.getString(R.string.rain)); 
                else
                	sb.append(snow).append(r.getString(R.string.inches)).append(" ").append(r.getString(R.string.snow));
        		tview.setText(sb.toString());
        	}
        }
    }
    
    private void addHumidity(TextView tview, String humidity)
    {
        if (tview != null)
        {
        	if (humidity == null || humidity.length() == 0)
        	{
        		tview.setVisibility(View.GONE);
        	}
        	else
        	{
        		tview.setVisibility(View.VISIBLE);
        		sb.setLength(0);
        		sb.append(r.getString(R.string.humidity)).append(":").append(" ");
                // Humidity is followed by a percent sign.
                sb.append(humidity).append("%");
        		tview.setText(sb.toString());
        	}
        }
    }
    
    private void addWind(TextView tview, String wind, String windDirection)
    {
        if (tview != null)
        {
        	// Wind needs both a speed and a direction; if either is missing the whole line is
        	// hidden.
        	if (wind == null || wind.length() == 0 || windDirection == null || windDirection.length() == 0)
        	{
        		tview.setVisibility(View.GONE);
        	}
        	else
        	{
        		tview.setVisibility(View.VISIBLE);
        		sb.setLength(0);
        		sb.append(r.getString(R.string.wind)).append(":").append(" ");
                sb.append(wind).append(" ").append(r.getString(R.string.mph)).append(" ").append(windDirection);
        		tview.setText(sb.toString());
        	}
        }
    }
    
    private void addDewPoint(TextView tview, String dewpoint)
    {
        if (tview != null)
        {
        	if (dewpoint == null || dewpoint.length() == 0)
        	{
        		tview.setVisibility(View.GONE);
        	}
        	else
        	{
        		tview.setVisibility(View.VISIBLE);
        		sb.setLength(0);
        		sb.append(r.getString(R.string.dew_point)).append(":").append(" ");
                // The dew point is shown in degrees.
                sb.append(dewpoint).append("\u00B0");
        		tview.setText(sb.toString());
        	}
        }
    }
    
    private void addUV(TextView tview, String uvIndex, String uvDescription)
    {
        if (tview != null)
        {
        	if (uvIndex == null || uvIndex.length() == 0)
        	{
        		tview.setVisibility(View.GONE);
        	}
        	else
        	{
        		tview.setVisibility(View.VISIBLE);
        		sb.setLength(0);
                sb.append(r.getString(R.string.uv_index)).append(":").append(" ");
                sb.append(uvIndex);
                // The UV description is optional but must be non-null, or length() throws.
                if (uvDescription.length() > 0)
        			sb.append(" ").append(uvDescription);
        		tview.setText(sb.toString());
        	}
        }
    }
     
    private void addVisibility(TextView tview, String vis)
    {
        if (tview != null)
        {
        	if (vis == null || vis.length() == 0)
        	{
        		tview.setVisibility(View.GONE);
        	}
        	else
        	{
        		tview.setVisibility(View.VISIBLE);
        		sb.setLength(0);
                sb.append(r.getString(R.string.visibility)).append(":").append(" ");
        		// Visibility is followed by a space and the mile abbreviation.
        		sb.append(vis).append(" ").append(r.getString(R.string.mile_abbrev));
        		tview.setText(sb.toString());
        	}
        }
    }
    
	/**
	 * Posted by onImageReady to put a finished bitmap into the view registered for this adapter.
	 * It does nothing when the view or the bitmap is null.
	 */
	class setWeatherImage implements Runnable
    {
        Enclosure mEnclosure;
        
        setWeatherImage(Enclosure item)
        {
            mEnclosure = item;
        }

        @Override
        public void run()
        {
            if (mEnclosure != null)
            {
                // Looks up the view that addIcon registered with this adapter as the key.
                ImageView imageView = (ImageView)mEnclosure.getView(WeatherDetailAdapter.this);
                if (imageView != null)
                {
                    Bitmap bitmap = mEnclosure.getBitmap();
                    if (bitmap != null)
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }
	
	@Override
	public boolean areAllItemsEnabled() 
	{
		// False because only alert rows can be clicked; isEnabled decides row by row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) 
	{
		// Enabled rows are every row in Alert mode and, in Current mode, the alert rows past the
		// conditions. With 2 conditions, positions 0 and 1 are disabled.
		return ((mType == ViewerType.Current && position >= mLocation.getCurrentCount()) 
				|| mType == ViewerType.Alert);
	}

	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position is used as the id; items never change after the constructor.
		return position;
	}

	@Override
	public int getItemViewType(int position) 
	{
		// In Current mode with alerts every row returns -1, the value of
		// AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not keep those rows for recycling.
		return (mType == ViewerType.Current && mLocation.hasAlerts()) ? -1 :R.id.wea_segment_item;
	}

	@Override
	public int getViewTypeCount() 
	{
		// Two view types only when Current rows mix conditions with alerts.
		return (mType == ViewerType.Current && mLocation.hasAlerts()) ? 2 : 1;
	}

	@Override
	public boolean hasStableIds() 
	{
		return true;
	}

	@Override
	public boolean isEmpty() 
	{
		// Also treats a null list as empty.
		return (items == null || items.size() == 0);
	}

	/**
	 * No observer is stored, so the adapter never reports changes; its data is fixed once the
	 * constructor ends.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) 
	{
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) 
	{
	}

	/**
	 * Maps "0" to "6" to Sunday through Saturday; "3" gives the Wednesday string. Values outside 0
	 * to 6 give "", and a parse failure is logged and also gives "".
	 */
	private String getDOW(String sday)
	{
		String sDOW = "";
		
		try
		{
			int day = Integer.parseInt(sday);
			
            // This local shadows the field r but reads from the same context's resources.
            Resources r = mContext.getResources();
            switch(day)
            {
                case 0:
                    sDOW = r.getString(R.string.sunday);
                    break;
                case 1:
                    sDOW = r.getString(R.string.monday);
                    break;
                case 2:
                    sDOW = r.getString(R.string.tuesday);
                    break;
                case 3:
                    sDOW = r.getString(R.string.wednesday);
                    break;
                case 4:
                    sDOW  = r.getString(R.string.thursday);
                    break;
                case 5:
                    sDOW  = r.getString(R.string.friday);
                    break;
                case 6:
                    sDOW  = r.getString(R.string.saturday);
                    break;
            }
		}
		catch(Exception e)
		{
			Diagnostics.e(TAG, "Unable to parse " + sday);
		}
		
		return sDOW;
	}

	/**
	 * Maps "0" to "3" to morning, afternoon, evening and night, and any other number to "". There
	 * is no catch, so a non-numeric value throws NumberFormatException to the caller.
	 */
	private String getDaySegment(String daySegment)
	{
		String segment = "";
		int seg = Integer.parseInt(daySegment);
		
        Resources r = mContext.getResources();
        switch(seg)
        {
            case 0:
            	segment = r.getString(R.string.morning);
                break;
            case 1:
            	segment = r.getString(R.string.afternoon);
                break;
            case 2:
            	segment = r.getString(R.string.evening);
                break;
            case 3:
            	segment = r.getString(R.string.night);
                break;
        }
		
		return segment;
	}

}
