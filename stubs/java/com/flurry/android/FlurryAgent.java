// Stand-in for the Flurry analytics SDK: records nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void setUserId(String userId) {
	}

	/**
	 * Events are dropped here; Flurry itself records them.
	 */
	public static void onEvent(String event, Map<String, String> parameters) {
	}

	public static void onPageView() {
	}
}
