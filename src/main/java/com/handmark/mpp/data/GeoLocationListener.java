/*
 * Callback that receives a GeoLocation whenever the position changes.
 */
package com.handmark.mpp.data;

public interface GeoLocationListener {
	public void onLocationChanged(GeoLocation loc);
}
