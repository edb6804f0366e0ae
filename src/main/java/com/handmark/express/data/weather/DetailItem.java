/*
 * Holds one of the eight segments filled by UnpactTwoDayDetailed; DaySegment and DayOfWeek become
 * ForecastParser code strings when recognised, and Image is parsed to an int.
 */
package com.handmark.express.data.weather;

//! Represents a single segment for the 2 day detail forecast   
public class DetailItem 
{
    public String DaySegment;
    public String DayOfWeek;
    public String HighTemp;
    public String Humidity;
    public String Description;
    public String Comfort;
    public int Image;
    public String WindSpeed;
    public String WindDirection;
    public String DewPoint;
    public String Visibility;
    public String Rainfall;
    public String Snowfall;
    public String Precip_Probability;
}
