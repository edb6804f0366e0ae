/*
 * Holds one current-conditions record filled by ForecastParser.UnpackSevenDayForecast; values stay
 * as read text except Image, which is parsed to an int.
 */
package com.handmark.express.data.weather;

//! Represents a single current condition
public class CurrentItem 
{
    public String Name;
    public String Description;
    public String Temperature;
    public String Humidity;
    public String ComfortLevel;
    public int Image;
    public String WindSpeed;
    public String WindDirection;
    public String DewPoint;
    public String BarometricPressure;
    public String BarometricTendency;
    public String Visibility;
}
