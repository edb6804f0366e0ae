/*
 * Holds one marine forecast entry as public string fields for wind, waves, sea state, sea-surface
 * temperature and surf, plus the day segment and day of week they apply to.
 */
package com.handmark.express.data.weather;

public class MarineItem {
	public String DaySegment;
	public String DayOfWeek;
	public String WindSpeed;
	public String WindDirection;
	public String WindWaveDirection;
	public String WindWavePeriod;
	public String MeanWaveDirection;
	public String MeanWavePeriod;
	public String PeakWaveDirection;
	public String PeakWavePeriod;
	public String WindImage;
	public String WaveImage;
	public String WindDescription;
	public String WaveDescription;
	public String WaveHeight;
	public String SeaState;
	public String SeaSurfaceTemp;
	public String SurfDescription;
}
