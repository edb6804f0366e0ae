/*
 * Callback interface through which a DailyHoroscope is handed to a listener.
 */
package com.handmark.express.data;

public interface HoroscopeUpdateListener
{
	public void onHoroscopeUpdated(DailyHoroscope dh);
}
