/*
 * Checks LocationUtils against Robolectric's shadow LocationManager. With the network and GPS
 * providers off, no request can be made, and the enable prompt still shows when it is asked for
 * from a worker thread. With GPS on, a last known fix older than 30 minutes is ignored. A fix
 * delivered through requestGeoLocation reaches the callback, and later getGeoLocation calls return
 * it.
 */
package com.handmark.mpp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.handmark.mpp.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The device position rules behind "use my current location" (I2). */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {
	/**
	 * Builds a fix at a fixed longitude whose time lies ageMs before now, so the age checks can be
	 * set to the millisecond.
	 */
	private static Location fix(String provider, double lat, long ageMs) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(-80.19);
		l.setTime(System.currentTimeMillis() - ageMs);
		return l;
	}

	@Test
	public void providersStalenessAndPrompt() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(LocationUtils.canRequestLocation(a));
		// asked from a worker thread (as the weather dialog does), the prompt still shows
		Thread t = new Thread(() -> LocationUtils.promptToEnableGeoLocation(a));
		t.start();
		t.join();
		// Idling the main looper runs the prompt that was posted from the worker thread before the
		// dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(LocationUtils.canRequestLocation(a));
		// At 31 minutes the fix is one minute past the 30-minute limit.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 25.0, 31 * 60 * 1000));
		assertNull(LocationUtils.getGeoLocation(a)); // older than 30 minutes
		assertFalse(LocationUtils.isGeoLocationAvailable());

		GeoLocation[] heard = new GeoLocation[1];
		LocationUtils.requestGeoLocation(a, loc -> heard[0] = loc);
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 25.77, 0));
		// The update is handed to the listener on the main looper, so the looper must idle before
		// heard[0] is set.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25.77, Double.parseDouble(heard[0].getLatitude()), 0.001);
		assertTrue(LocationUtils.isGeoLocationAvailable());
		assertEquals(heard[0], LocationUtils.getGeoLocation(a)); // kept: no new request
	}
}
