/*
 * Startup activity that stores the application context, optionally registers with TapjoyConnect,
 * then routes to AccountSetup. When no AdMobActivity instance is held, it starts that activity
 * first and opens AccountSetup only from onActivityResult after it returns. Otherwise it opens
 * AccountSetup and finishes at once.
 */
package com.handmark.mpp.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.handmark.mpp.AccountSetup;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.tapjoy.TapjoyConnect;

public class BootLoader extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Done before the Configuration checks below, so they run with the context already set.
		Configuration.setApplicationContext(getApplicationContext());
		/*
		 * Activate Tap Joy
		 */
		if (Configuration.isTapJoyAnalyzed()) {
			Diagnostics.v("BootLoader", "Notifying TapJoy.");
			TapjoyConnect.requestTapjoyConnect(this,
					Configuration.getTapJoyAppId(),
					Configuration.getTapJoySecret());
		}
		/*
		 * Start the AdMob activity first unless it is already running.
		 */
		if (AdMobActivity.AdMobMemoryLeakWorkAroundActivity == null) {
			AdMobActivity.startAdMobActivity(this);
		} else {
			Intent intent = new Intent(this, AccountSetup.class);
			startActivity(intent);
			finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, whatever its request or result code, ends this activity and opens
		// AccountSetup.
		finish();
		/*
		 * Finish this and launch Account Setup activity.
		 */
		Intent intent = new Intent(this, AccountSetup.class);
		startActivity(intent);
	}
}
