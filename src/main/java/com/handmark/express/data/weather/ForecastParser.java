/*
 * Turns a tilde-delimited forecast response into a LocationItem and passes it to a listener. parse
 * builds a new token reader and LocationItem under a lock. UnpackWeatherForecast then reads the
 * location header and dispatches to the seven-day, two-day detail, alert and marine readers and a
 * radar flag, each taking tokens in a fixed order from the shared reader. English or Spanish day
 * and segment names are mapped to short code strings. setItemId must be called before parse,
 * because the ID is read when the LocationItem is created.
 */
package com.handmark.express.data.weather;

import com.handmark.express.common.TokenParser;
import com.handmark.mpp.data.ContentParser;
import com.handmark.mpp.data.ParsedContentListener;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;

//! Parses weather forecast content into a LocationItem

public class ForecastParser implements ContentParser 
{
	/**
	 * Set as the separator on each new TokenParser built in parse.
	 */
	private static final String Delimiter = "~"; 
    private static final String UTF8 = "UTF8"; 
    
    private static final String TAG = "express:ForecastParser";

    /**
     * Codes returned by ParseDayOfWeek; Sunday is "0", so the week runs from "0" for Sunday to "6"
     * for Saturday.
     */
    public static final String MONDAY = "1";
    public static final String TUESDAY = "2";
    public static final String WEDNESDAY = "3";
    public static final String THURSDAY = "4";
    public static final String FRIDAY = "5";
    public static final String SATURDAY = "6";
    public static final String SUNDAY = "0";

    /**
     * Codes returned by ParseDaySegment; night and overnight both map to "3".
     */
    public static final String MORNING_SEGMENT = "0";
    public static final String AFTERNOON_SEGMENT = "1";
    public static final String EVENING_SEGMENT = "2";
    public static final String NIGHT_SEGMENT = "3";


    /**
     * Replaced on every parse and read by every Unpack method.
     */
    private TokenParser tp = null;
    
    /**
     * Serializes parse calls on one instance, since tp and location are shared fields overwritten
     * by each call.
     */
    private Object csLock = new Object();

    /**
     * Built anew for each call and handed to the listener only when unpacking finishes without an
     * EOFException.
     */
    private LocationItem location = null;
    private String itemId = "";
    
    
    /**
     * When true, a "*" current temperature aborts the parse; when false, it is only logged and "*"
     * is kept as the temperature.
     */
    private boolean throwBadDataException = true;
    
    public ForecastParser(boolean bThrowsEOF)
    {
    	throwBadDataException = bThrowsEOF;
    }

    /**
     * Takes effect on the next parse, which passes it to the new LocationItem and uses it in
     * bad-data messages.
     */
    public void setItemId(String id) {
    	this.itemId = id;
    }
    
    /**
     * Empty content only logs a warning, and the listener is not called. Otherwise the whole
     * parse, including the listener callback, runs while holding csLock.
     */
    public void parse(byte[] content, ParsedContentListener listener) {
    	
        if (content.length == 0) {
        	Diagnostics.w(TAG, "nothing to parse");
        } else {
            synchronized(csLock) {
            	tp = new TokenParser(content, UTF8);
                tp.SetDelimiter(Delimiter);
                
                location = new LocationItem(itemId);

                try {
	            	UnpackWeatherForecast();
                    if (listener != null) {
                    	listener.onContentParsed(location);
                    }
                } catch (EOFException e) {
					// Any EOFException, including the deliberate mismatches and bad-data cases,
					// ends the parse here, and the partly filled location is not delivered.
					e.printStackTrace();
				}
            }
        }
    }
    
    /**
     * After city, state, postal code and country, the sections must come in the order cf, df, ww,
     * dm, ria, each either as "w_x" with content or "no-w_x" without. A token that matches neither
     * form leaves that section unread and is tested against the next one.
     */
    protected void UnpackWeatherForecast() throws EOFException
    {
        String firstToken = tp.NextToken();
        // Rejected by throwing, which parse catches, so the listener is not called.
        if (firstToken.startsWith("mismatches-")) {
        	throw new EOFException("Mismatches response, not handled");
        }
        
        location.City = firstToken;
        location.State = tp.NextToken(); 
        location.PostalCode = tp.NextToken(); 
        
        location.Country = tp.NextToken();
        // State is kept only for US and CA; any other country clears it.
        if (!location.Country.equals("US") && !location.Country.equals("CA"))
        {
            location.State = "";
        }
        
        String token = tp.NextToken();
        if(token.equals("w_cf") || token.equals("no-w_cf"))
        {
            if(token.equals("w_cf"))	//** If contents parsing
                UnpackSevenDayForecast();

        	token = tp.NextToken();
        }

        if(token.equals("w_df") || token.equals("no-w_df"))
        {
            if(token.equals("w_df"))	//** If contents parsing
                UnpactTwoDayDetailed();

        	token = tp.NextToken();
        }

        if(token.equals("w_ww") || token.equals("no-w_ww"))
        {
            if(token.equals("w_ww"))	//** If contents parsing
                UnpackWeatherAlerts();

        	token = tp.NextToken();
        }

        if(token.equals("w_dm") || token.equals("no-w_dm"))
        {
            if(token.equals("w_dm"))	//** If contents parsing
                UnpackMarineForecast();

        	token = tp.NextToken();
        }

        // Reset to false for either marker and set true only when w_ria is followed by
        // "image-available"; with neither marker it is not assigned here. Nothing is read after
        // this.
        if(token.equals("w_ria") || token.equals("no-w_ria"))
        {
        	location.RadarImageAvailable = false;
            if(token.equals("w_ria"))	//** If contents parsing
            {
                if(tp.NextToken().equals("image-available"))
                {
                	location.RadarImageAvailable = true;
                }
            }
        }

    }
    
    /**
     * Expects a "watch" block and then a "warning" block. The marker token is consumed even when
     * it does not match, so the next token is always tested as the warning marker. The count token
     * is parsed whole.
     */
    protected void UnpackWeatherAlerts() throws EOFException
    {
        if (tp.NextToken().equals("watch"))
        {
            int count = Utils.ParseInteger(tp.NextToken());
            for (int i=0; i<count; i++) {
            	LocationAlert alert = new LocationAlert();
            	// Each alert is six tokens: a skipped value, then title, office, issue time,
            	// expiry time and description.
            	tp.NextToken();	//skip value
	            alert.Title = tp.NextToken();
	            alert.IssuingOffice = tp.NextToken();
	            alert.IssueTime = tp.NextToken();
	            alert.ExpirationTime = tp.NextToken();
	            // Each "..." becomes two newlines, so "RAIN...WIND" becomes RAIN, a blank line,
	            // then WIND.
	            alert.Description = tp.NextToken().replace("...", "\n\n");
	            location.addWatch(alert); 
            }
        }
       
        if (tp.NextToken().equals("warning"))
        {
            int count = Utils.ParseInteger(tp.NextToken());
            for (int i=0; i<count; i++) {
            	LocationAlert alert = new LocationAlert();
            	tp.NextToken();	//skip value
	            alert.Title = tp.NextToken();
	            alert.IssuingOffice = tp.NextToken();
	            alert.IssueTime = tp.NextToken();
	            alert.ExpirationTime = tp.NextToken();
	            alert.Description = tp.NextToken().replace("...", "\n\n");
	            location.addWarning(alert); 
            }
        }
    }


    /**
     * Skips three header tokens, then reads exactly eight segments of 19 tokens each (an index
     * plus 18 fields), 152 in all. There is no count token, so a shorter block misaligns
     * everything after it.
     */
    protected void UnpackMarineForecast() throws EOFException
    {
    	tp.NextToken();	// last update time
    	tp.NextToken();	// card/weather station
    	tp.NextToken();	// mariner...

    	for (int segnum=0; segnum<8; segnum++)
    	{
    		MarineItem item = new MarineItem();
    		tp.NextToken();	// index
    		item.DaySegment = tp.NextToken();
    		item.DayOfWeek = tp.NextToken();
    		item.WindDescription = tp.NextToken();
    		item.SeaState = tp.NextToken();
    		item.WaveDescription = tp.NextToken();
    		item.SurfDescription = tp.NextToken();
    		item.WindSpeed = tp.NextToken();
    		item.WindDirection = tp.NextToken();
    		item.WaveHeight = tp.NextToken();
    		item.MeanWaveDirection = tp.NextToken();
    		item.MeanWavePeriod = tp.NextToken();
    		item.WindWaveDirection = tp.NextToken();
    		item.WindWavePeriod = tp.NextToken();
    		item.PeakWaveDirection = tp.NextToken();
    		item.PeakWavePeriod = tp.NextToken();
    		item.SeaSurfaceTemp = tp.NextToken();
    		item.WaveImage = tp.NextToken();
    		item.WindImage = tp.NextToken();
    		
    		// Converted after reading; names that are not recognised are stored unchanged.
    		item.DayOfWeek = ParseDayOfWeek(item.DayOfWeek);
    		item.DaySegment = ParseDaySegment(item.DaySegment);
    		
    		location.addMarine(item);
    	}
    }
    
    /**
     * Reads three header tokens (the third is kept as LocalTimeAtUpdate), a count of 13-token
     * current records, then exactly seven 17-token daily records. A count of zero or less adds no
     * current records.
     */
    protected void UnpackSevenDayForecast() throws EOFException
    {
    	int dow;
    	
    	tp.NextToken();	// Last Updated time
    	tp.NextToken();	// Weather station / unit ID
    	location.LocalTimeAtUpdate = tp.NextToken();

    	// Current Observations
    	int nbr_loc = Utils.ParseInteger(tp.NextToken());
        while (nbr_loc > 0)
        {
        	CurrentItem item = new CurrentItem();
	        tp.NextToken();	// location ID
	        item.Name = tp.NextToken();
	        item.Description = tp.NextToken();
	        item.Temperature = tp.NextToken();
            // "*" marks a missing value. Temperature is the only field that can abort the parse;
            // humidity, dew point and the daily optional fields are just blanked.
            if (item.Temperature.equals("*"))
            {
            	Diagnostics.w("express:ForecastParser", "bad Temperature data for " + itemId);

                if (throwBadDataException)
                {
                    throw new EOFException("Bad data returned for " + itemId);
                }
            }
            item.Humidity = tp.NextToken();
            if (item.Humidity.equals("*"))
            {
                item.Humidity = "";
            }
	        item.ComfortLevel = tp.NextToken();
	        item.WindSpeed = tp.NextToken();
	        item.WindDirection = tp.NextToken();
	        item.BarometricPressure = tp.NextToken();
	        item.BarometricTendency = tp.NextToken();
	        item.DewPoint = tp.NextToken();
            if (item.DewPoint.equals("*"))
            {
        	    item.DewPoint = "";
            }
        	item.Visibility = tp.NextToken();
        	item.Image = Utils.ParseInteger(tp.NextToken());
        	
        	location.addCurrent(item);
        	nbr_loc--;
        }
       
        // Days of week
        dow = 0;
        while (dow < 7)
        {
        	DayOfWeekItem item = new DayOfWeekItem();
        	
	        // The segment token is discarded here, while the detail and marine readers keep and
	        // convert it.
	        tp.NextToken();	// Day Segment
	        item.Date = tp.NextToken();
	        item.DayOfWeek = tp.NextToken();
	        item.Description = tp.NextToken();
	        item.HighTemp = tp.NextToken();
	        item.LowTemp = tp.NextToken();
	        item.Humidity = tp.NextToken();
            if (item.Humidity.equals("*"))
            {
        	    item.Humidity = "";
            }
	        item.Comfort = tp.NextToken();
	        item.WindSpeed = tp.NextToken();
	        item.WindDirection = tp.NextToken();
	        item.DewPoint = tp.NextToken();
            if (item.DewPoint.equals("*"))
            {
        	    item.DewPoint = "";
            }
	        item.UV_Index = tp.NextToken();
	        item.UV_Description = tp.NextToken();
            if (item.UV_Description.equals("*"))
            {
        	    item.UV_Description = "";
            }
	        item.Rainfall = tp.NextToken();
            if (item.Rainfall.equals("*"))
            {
        	    item.Rainfall = "";
            }
            
	        item.Snowfall = tp.NextToken();
            if (item.Snowfall.equals("*"))
            {
        	    item.Snowfall = "";
            }
            
	        item.Precip_Probability = tp.NextToken();
	        if (item.Precip_Probability.equals("*"))
            {
        	    item.Precip_Probability = "";
            }
            
	        item.Image = Utils.ParseInteger(tp.NextToken());
	        
	        item.DayOfWeek = ParseDayOfWeek(item.DayOfWeek);
	        
	        location.addDow(item);

	        dow++;
	        
        }
    	
    }
    
    /**
     * Skips three header tokens, then reads exactly eight 15-token segments with no count token;
     * the first token of each segment is discarded.
     */
    protected void UnpactTwoDayDetailed() throws EOFException
    {
        tp.NextToken();	//	Last updated
        
        // Weather station / unit ID
        tp.NextToken();
        tp.NextToken();

        // Days
        int seg = 0;
        while (seg < 8)
        {
        	DetailItem item = new DetailItem();
	        tp.NextToken();

	        item.DaySegment = tp.NextToken();
	        item.DayOfWeek = tp.NextToken();
	        item.Description = tp.NextToken();
	        item.HighTemp = tp.NextToken();

	        item.Humidity = tp.NextToken();
            if (item.Humidity.equals("*"))
            {
        	    item.Humidity = "";
            }

	        item.Comfort = tp.NextToken();
	        item.WindSpeed = tp.NextToken();
	        item.WindDirection = tp.NextToken();
	        item.DewPoint = tp.NextToken();
            if (item.DewPoint.equals("*"))
            {
        	    item.DewPoint = "";
            }

	        item.Visibility = tp.NextToken();

	        item.Rainfall = tp.NextToken();
            if (item.Rainfall.equals("*"))
            {
        	    item.Rainfall = "";
            }

	        item.Snowfall = tp.NextToken();
            if (item.Snowfall.equals("*"))
            {
        	    item.Snowfall = "";
            }

	        item.Precip_Probability = tp.NextToken();
            if (item.Precip_Probability.equals("*"))
            {
        	    item.Precip_Probability = "";
            }
            
	        item.Image = Utils.ParseInteger(tp.NextToken());
	        
	        item.DayOfWeek = ParseDayOfWeek(item.DayOfWeek);
	        item.DaySegment = ParseDaySegment(item.DaySegment);
	        
	        location.addDetail(item);

	        seg++;
        }
    }


    /**
     * Checks run in order, so "Por la noche" matches the evening branch first and yields "2",
     * while "Night" and "Overnight" give "3". Any other value is returned unchanged.
     */
    protected String ParseDaySegment(String inValue)
    {
        if (inValue.equals("Morning") || inValue.equals("Por la ma\u00f1ana"))
        	inValue = MORNING_SEGMENT;
        else if (inValue.equals("Afternoon") || inValue.equals("Por la tarde"))
        	inValue = AFTERNOON_SEGMENT;
        else if (inValue.equals("Evening") || inValue.equals("Por la noche"))
        	inValue = EVENING_SEGMENT;
        else if (inValue.equals("Night") || inValue.equals("Por la noche"))
        	inValue = NIGHT_SEGMENT;
        else if (inValue.equals("Overnight") || inValue.equals("Por la noche"))
        	inValue = NIGHT_SEGMENT;
        
        return inValue;
    }


    /**
     * Maps English or Spanish day names to "0" (Sunday) through "6" (Saturday) by exact match; any
     * other text is returned unchanged.
     */
    protected String ParseDayOfWeek(String inValue)
    {
        if (inValue.equals("Sunday") || inValue.equals("Domingo"))
        	inValue = SUNDAY;
        else if (inValue.equals("Monday") || inValue.equals("Lunes"))
        	inValue = MONDAY;
        else if (inValue.equals("Tuesday") || inValue.equals("Martes"))
        	inValue = TUESDAY;
        else if (inValue.equals("Wednesday") || inValue.equals("Mi\u00e9rcoles"))
        	inValue = WEDNESDAY;
        else if (inValue.equals("Thursday") || inValue.equals("Jueves"))
        	inValue = THURSDAY;
        else if (inValue.equals("Friday") || inValue.equals("Viernes"))
        	inValue = FRIDAY;
        else if (inValue.equals("Saturday") || inValue.equals("S\u00e1bado"))
        	inValue = SATURDAY;
        
        return inValue;
    }

}
