/*
 * Shares a story to Facebook. The URL, thumbnail, title and an optional message are read from
 * intent extras. The title is shown with the message on a second line, and the URL under it. Send
 * runs MppFacebook on a new thread with the stored extras. Completion with call id 308 shows
 * either the error response or a success toast; the menu opens LoginActivity with action 3.
 */
package com.handmark.mpp.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.LoginActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppFacebook;
import com.handmark.mpp.server.MppServerBase;

public class Facebook extends BaseActivityController {
	private static final String TAG = "Facebook";

	private String mUrl;
	private String mStoryThumb;
	private String mStoryTitle;
	/**
	 * Null when no EXTRA_SUBJECT was supplied; it is passed to MppFacebook as it is.
	 */
	private String mMsg = null;

	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);

		findViewById(R.id.send_btn).setOnClickListener(sendListener);

		mUrl = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		// A custom extra key, not an Intent constant.
		mStoryThumb = getIntent().getStringExtra("EXTRA_THUMB");
		mStoryTitle = getIntent().getStringExtra(Intent.EXTRA_TITLE);

		String title = mStoryTitle;

		mMsg = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
		// Example: title "Storm" with subject "Read this" displays as "Storm", then "Read this" on
		// the next line.
		if (mMsg != null) {
			title = mStoryTitle + "\n" + mMsg;
		}

		TextView tv = (TextView) findViewById(R.id.story_title);
		tv.setText(title);

		TextView tv2 = (TextView) findViewById(R.id.story_url);
		tv2.setText(mUrl);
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
			intent.putExtra("action", 3);
			getActivity().startActivityForResult(intent, 1);
		}
		return super.onOptionsItemSelected(item);
	}


	View.OnClickListener sendListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Sends the fields captured in onCreate, not the displayed text, so the TextViews are
			// display only.
			MppFacebook ps = new MppFacebook(Facebook.this, 0, 0, mMsg, mUrl, mStoryTitle, mStoryThumb);
			Thread th = new Thread(ps);
			th.start();
		}
	};

	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode) {
		int id = ps.getCallId();

		// Only call id 308 is handled; other ids fall to default and are ignored.
		switch (id) {
			case 308: {
				final String response = ps.getResponeString();
				Diagnostics.d(TAG, response);
				// On error the server response itself is toasted and the screen stays open.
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
							getResources().getText(R.string.share_facebook_sent), Toast.LENGTH_SHORT).show(); 
							// Finishing only on success lets a failed share be retried.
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
				getResources().getText(R.string.share_facebook_sending), Toast.LENGTH_SHORT).show(); 
			}
		});
	}

}
