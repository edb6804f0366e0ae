package com.handmark.mpp.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

/**
 * The device position: the last fix is kept for 30 minutes (GeoLocation.isStale); a request asks
 * the network provider, or GPS when that is off, for one new fix.
 */
public class LocationUtils {
	private static final String TAG = "LocationUtils";
	private static GeoLocation sLocation = null;

	private static LocationManager manager(Context context) {
		if (context == null)
			context = Configuration.getApplicationContext();
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private static String provider(LocationManager lm) {
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			return LocationManager.NETWORK_PROVIDER;
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
	}

	public static boolean canRequestLocation(Context context) {
		LocationManager lm = manager(context);
		return lm != null && provider(lm) != null;
	}

	/**
	 * Callers may be on a worker thread: the prompt is shown on the main thread.
	 */
	public static void promptToEnableGeoLocation(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context)
					.setMessage(R.string.location_settings_disabled)
					.setPositiveButton(R.string.open_location_setttings, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
			}
		});
	}

	public static boolean isGeoLocationAvailable() {
		return sLocation != null && !sLocation.isStale();
	}

	private static GeoLocation store(Location loc) {
		sLocation = new GeoLocation(loc.getLatitude(), loc.getLongitude());
		return sLocation;
	}

	/**
	 * The listener hears the next fix, on the main thread.
	 */
	public static void requestGeoLocation(Context context, final GeoLocationListener listener) {
		final LocationManager lm = manager(context);
		try {
			lm.requestLocationUpdates(provider(lm), 0, 0, new LocationListener() {
				public void onLocationChanged(Location loc) {
					lm.removeUpdates(this);
					listener.onLocationChanged(store(loc));
				}
				public void onStatusChanged(String provider, int status, Bundle extras) {}
				public void onProviderEnabled(String provider) {}
				public void onProviderDisabled(String provider) {}
			}, Looper.getMainLooper());
		} catch (Exception e) {
			Diagnostics.w(TAG, e);
		}
	}

	/**
	 * The kept fix, else the provider's last known one (kept if younger than 30 minutes); may be
	 * null.
	 */
	public static GeoLocation getGeoLocation(Context context) {
		if (!isGeoLocationAvailable()) {
			try {
				LocationManager lm = manager(context);
				Location loc = lm.getLastKnownLocation(provider(lm));
				if (loc != null && System.currentTimeMillis() - loc.getTime() < 30 * 60 * 1000)
					store(loc);
			} catch (Exception e) {
				Diagnostics.w(TAG, e);
			}
		}
		return sLocation;
	}
}
