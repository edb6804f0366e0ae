// Stand-in for the Google Analytics (v1) tracker: records nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return sInstance;
	}

	public void startNewSession(String accountId, Context context) {
	}

	public void trackPageView(String page) {
	}

	/**
	 * Sends nothing; the real tracker sends queued hits.
	 */
	public void dispatch() {
	}

	public void stopSession() {
	}
}
