// Stand-in for the app's Facebook sign-in controller: no Facebook sign-in here; the dialog ends cancelled.
package com.handmark.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.controller.BaseActivityController;

public class FacebookSimpleController extends BaseActivityController {
	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		SessionEvents.onAuthFail("Facebook sign-in is not available");
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
