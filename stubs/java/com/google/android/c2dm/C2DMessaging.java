// Stand-in for Google's C2DM client helper: sends the platform's register/unregister intents and keeps the registration id.
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C2DMessaging {
	private static final String PREFS = "com.google.android.c2dm";
	private static final String REGISTRATION_ID = "dm_registration";

	public static void register(Context context, String senderId) {
		context.startService(request(context, "REGISTER").putExtra("sender", senderId));
	}

	public static void unregister(Context context) {
		context.startService(request(context, "UNREGISTER"));
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, 0).getString(REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFS, 0).edit().putString(REGISTRATION_ID, registrationId).commit();
	}

	private static Intent request(Context context, String action) {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).setPackage("com.google.android.gsf");
		return intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
	}
}
