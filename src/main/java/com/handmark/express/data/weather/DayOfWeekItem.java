/*
 * Holds one of the seven daily records filled by UnpackSevenDayForecast. DayOfWeek becomes a code
 * from "0" (Sunday) to "6" when the name is recognised, and "*" placeholders in optional fields
 * become empty strings.
 */
package com.handmark.express.data.weather;

//! Represents a single day of the week forecast   
public class DayOfWeekItem 
{
    public String DayOfWeek;
    public String Date;
    public String HighTemp;
    public String LowTemp;
    public String Humidity;
    public String Description;
    public String Comfort;
    public int Image;
    public String WindSpeed;
    public String WindDirection;
    public String DewPoint;
    public String UV_Index;
    public String UV_Description;
    public String Rainfall;
    public String Snowfall;
    public String Precip_Probability;
}
