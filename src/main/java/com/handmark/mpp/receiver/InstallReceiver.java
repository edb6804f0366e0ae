package com.handmark.mpp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;

/**
 * Receives information from Android Market about the referrer that brought user
 * to market page.
 */
public class InstallReceiver extends BroadcastReceiver {

	private static final String TAG = "InstallReceiver";

	/**
	 * Receives the referrer information from the system
	 * 
	 * @param context The application's context
	 * @param intent The broadcasted intent with extras.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Configuration.setApplicationContext(context);
		String referrer = null;
		Bundle extras = intent.getExtras();
		// The referrer is read only for logging; the intent itself goes unchanged to the analytics
		// receiver.
		referrer = extras.getString("referrer");
		Diagnostics.v(TAG, "Installation referrer received: " + referrer);
		
		if (Configuration.isGoogleAnalyzed()) {
			// Forwards the same broadcast to the analytics library's receiver so it can record the
			// referrer.
			AnalyticsReceiver ga = new AnalyticsReceiver();
			ga.onReceive(context, intent);
		
			Diagnostics.v(TAG, "Notifying Google.");
			// One short session: started, one page view, dispatched at once and stopped, since a
			// receiver's work ends when onReceive returns.
			GoogleAnalyticsTracker ts = GoogleAnalyticsTracker.getInstance();
			ts.startNewSession(Configuration.getGoogleAnalyticsUA(), context);
			ts.trackPageView("/" + Configuration.getGoogleAnalyticsName());
			ts.dispatch();
			ts.stopSession();
		}
		
		Diagnostics.v(TAG, "Installation referrer tracked: " + referrer);
	}
}
