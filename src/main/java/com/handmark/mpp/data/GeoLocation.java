/*
 * Holds a latitude and longitude pair with its creation time, and reports the pair as stale 30
 * minutes after the object was built.
 */
package com.handmark.mpp.data;

public class GeoLocation {
	
	private static final long MAX_AGE = (30 * 60 * 1000);
	private double mLatitude = 0.0f;
	private double mLongitude = 0.0f;
	private long mTimeCreated;
	
	public GeoLocation() {
		mTimeCreated = System.currentTimeMillis();
	}
	
	public GeoLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
		mTimeCreated = System.currentTimeMillis();
	}
	
	@Override
	public String toString() {
		// Zero for both values is treated as having no position, so an empty string is returned.
		if ((mLatitude == 0) && (mLongitude == 0))
			return "";
		
		return mLatitude + "," + mLongitude;
	}
	
	/**
	 * The creation time is not reset, so isStale still counts from construction.
	 */
	public void setLatLong(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}
	
	public String getLatitude() {
		return "" + mLatitude;
	}
	
	public String getLongitude() {
		return "" + mLongitude;
	}
	
	public boolean isStale() {
		return ((System.currentTimeMillis() - mTimeCreated) >= MAX_AGE);
	}
}
