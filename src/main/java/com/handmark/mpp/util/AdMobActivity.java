package com.handmark.mpp.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Long-lived activity on which ad views are built, so that they hold no short-lived screen. It is
 * started in a task of its own: such a start for a result answers RESULT_CANCELED to the caller at
 * once, and this activity moves its task to the back and stays alive.
 */
public class AdMobActivity extends Activity {
	public static AdMobActivity AdMobMemoryLeakWorkAroundActivity = null;

	public static void startAdMobActivity(Activity caller) {
		Intent intent = new Intent(caller, AdMobActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		caller.startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdMobMemoryLeakWorkAroundActivity = this;
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		if (AdMobMemoryLeakWorkAroundActivity == this)
			AdMobMemoryLeakWorkAroundActivity = null;
		super.onDestroy();
	}
}
