/*
 * Shares a link to Delicious. The URL and title fields are filled from intent extras. Send builds
 * a DeliciousItem from the form and runs MppDelicious on a new thread, with this controller as its
 * listener. Both progress callbacks post their toasts through runOnUiThread, so they work when
 * called from the worker thread. The options menu opens LoginActivity with action 5.
 */
package com.handmark.mpp.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.LoginActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.DeliciousItem;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppDelicious;
import com.handmark.mpp.server.MppServerBase;

public class Delicious extends BaseActivityController {
	private static final String TAG = "Delicious";


	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);

		findViewById(R.id.send_btn).setOnClickListener(sendListener);

		// Either extra may be absent; the matching field then keeps its text from the layout.
		String strUrl = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		if(strUrl != null){
			TextView tv = (TextView) findViewById(R.id.url);
			tv.setText(strUrl);
		}

		String strTitle = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		if(strTitle != null){
			TextView tv = (TextView) findViewById(R.id.story_title);
			tv.setText(strTitle);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.sharelogin_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.edit_login) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			intent.putExtra("action", 5);
			// Starts the login screen with request code 1; the menu event still falls through to
			// the superclass.
			getActivity().startActivityForResult(intent, 1);
		}
		return super.onOptionsItemSelected(item);
	}


	View.OnClickListener sendListener = new View.OnClickListener() {
		public void onClick(View v) {

			CheckBox cb = (CheckBox) findViewById(R.id.share);
			// The checkbox state is sent as the int 1 or 0.
			int share = cb.isChecked()?1:0;

			String strTitle = ((TextView) findViewById(R.id.story_title)).getText().toString();
			String strUrl = ((TextView) findViewById(R.id.url)).getText().toString();
			String strTag = ((TextView) findViewById(R.id.tag)).getText().toString();
			String strNote = ((TextView) findViewById(R.id.note)).getText().toString();
			// The values are taken from the editable fields at the moment of sending, so user
			// edits to URL and title are included; the third argument is always an empty string.
			DeliciousItem item = new DeliciousItem(strTitle, strUrl, "", strTag, strNote, share);

			// Passing Delicious.this makes this controller receive onStartProgress and
			// onFinishedProgress for the request.
			MppDelicious ps = new MppDelicious(Delicious.this, item);
			Thread th = new Thread(ps);
			th.start();
		}
	};

	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode) {
		// Only call id 309 is handled; any other id is ignored.
		int id = ps.getCallId();

		switch (id) {
			case 309: {
				final String response = ps.getResponeString();
				Diagnostics.d(TAG, response);
				// On error the raw response text is shown and the form stays open, so the user can
				// send again.
				if (ps.isResponeError()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
						}
					});
				}
				else {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getContext(), 
							getResources().getText(R.string.share_d_sent), Toast.LENGTH_SHORT).show(); 
							// The screen closes only after a successful send.
							getActivity().finish();
						}
					});
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onStartProgress(MppServerBase ps) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getContext(), 
				getResources().getText(R.string.share_d_sending), Toast.LENGTH_SHORT).show(); 
			}
		});
	}

}
