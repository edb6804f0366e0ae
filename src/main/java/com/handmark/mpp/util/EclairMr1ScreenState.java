package com.handmark.mpp.util;

import android.content.Context;
import android.os.PowerManager;

/**
 *  This helper is needed because isScreenOn() is only available from the
 *  Eclair SDK on, and calling it directly would break older installations.
 *
 */
public class EclairMr1ScreenState {
	/**
	 * Call this only on SDK level 7 or later. VersionedScreenState performs that check.
	 */
	public static boolean isScreenOn(Context context) {
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

}
