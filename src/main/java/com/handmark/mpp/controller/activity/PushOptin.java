/*
 * Shows the push-alert opt-in prompt. onCreate labels the accept and decline buttons and records
 * that the prompt has been shown. Accept turns push alerts on and, when multi-feed push is off,
 * adds all alerts first. Decline turns push alerts off. Both then finish the activity.
 */
package com.handmark.mpp.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppAlerts;

public class PushOptin extends BaseActivityController {

	public PushOptin() {

	}

	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);

		// Button texts come from string resources here rather than from the layout.
		Button btnAccept = (Button) activity.findViewById(R.id.accept_btn);
		btnAccept.setText(activity.getResources().getString(
				R.string.push_prompt_accept));
		btnAccept.setOnClickListener(mOnClickAccept);
		Button btnExit = (Button) activity.findViewById(R.id.exit_btn);
		btnExit.setText(activity.getResources().getString(
				R.string.push_prompt_decline));
		btnExit.setOnClickListener(mOnClickExit);
		// set a flag that we've seen this
		AppSettings.getInstance().setPushOptinShown();
	}

	View.OnClickListener mOnClickAccept = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// add all alerts if multi-feed isn't enabled
			if (!Configuration.pushMultiFeed()) {
				MppAlerts.addAll();
			}
			// make sure push is enabled.
			AppSettings.getInstance().setPushAlertsEnabled(true);
			// Both buttons return RESULT_OK with an empty Intent, so the result itself does not
			// say which button was pressed; the choice is kept only in AppSettings.
			getActivity().setResult(Activity.RESULT_OK, new Intent());
			getActivity().finish();
		}
	};

	View.OnClickListener mOnClickExit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// disable push alerts and close
			AppSettings.getInstance().setPushAlertsEnabled(false);
			getActivity().setResult(Activity.RESULT_OK, new Intent());
			getActivity().finish();
		}
	};

}
