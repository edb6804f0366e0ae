// Stand-in for Google's C2DM client helper service: hands REGISTRATION and RECEIVE intents to the app's callbacks.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {
	public C2DMBaseReceiver(String name) {
		super(name);
	}

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	public abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(this, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String id = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			// Errors go straight to onError here, whereas the C2DM helper library retries
			// SERVICE_NOT_AVAILABLE with exponential backoff.
			if (error != null) {
				onError(this, error);
			} else if (intent.getStringExtra("unregistered") != null) {
				C2DMessaging.setRegistrationId(this, "");
				onUnregistered(this);
			} else if (id != null) {
				C2DMessaging.setRegistrationId(this, id);
				onRegistered(this, id);
			}
		}
	}
}
