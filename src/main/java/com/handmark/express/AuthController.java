/*
 * Drives the authentication dialog. After a short delay it runs an Authenticate task on a new
 * thread, and onFinishedProgress decides the outcome. On success it records an authenticated
 * status and finishes with RESULT_OK. On a response error it shows the expired-trial message with
 * exit and call buttons. The back key and the exit button both record a failed status and finish
 * with RESULT_CANCELED. The callback's UI work is posted to mHandler.
 */
package com.handmark.express;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.express.common.Authenticate;
import com.handmark.express.common.ExpressSettings;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.ContentUtils;

public class AuthController extends BaseActivityController
{

	public AuthController()
	{
		super();
	}

	@Override
	public void onStart()
	{

		// After 500 ms the runnable starts a separate thread, so Authenticate does not run on the
		// handler's thread.
		mHandler.postDelayed(new Runnable()
		{

			public void run()
			{
				Authenticate auth = new Authenticate(AuthController.this);
				(new Thread(auth)).start();
			}

		}, 500);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retValue = false;
		// Only the back key is consumed; every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ExpressSettings.getInstance().setAuthenticationStatus(false);
			getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
			getActivity().finish();
			retValue = true;
		}
		return retValue;
	}

	View.OnClickListener mOnClickExit = new View.OnClickListener()
	{
		
		public void onClick(View v)
		{
			ExpressSettings.getInstance().setAuthenticationStatus(false);
			getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
			getActivity().finish();
		}
	};
	
	View.OnClickListener mOnClickCall = new View.OnClickListener()
	{
		
		public void onClick(View v)
		{
			// Dials the fixed number through ContentUtils.
			ContentUtils.dialPhone("*611");
		}
	};
	
	@Override
	public void onFinishedProgress(MppServerBase server, int completionCode)
	{
		// completionCode is not consulted; only isResponeError decides between the two branches.
		if (server.isResponeError())
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					TextView tv = (TextView) findViewById(R.id.message);
					tv.setText(R.string.trial_expired_message);
					findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
					findViewById(R.id.exit_btn).setOnClickListener(mOnClickExit);
					findViewById(R.id.call_btn).setOnClickListener(mOnClickCall);
				}
			});
		} else
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					ExpressSettings.getInstance().setAuthenticationStatus(true);
					getActivity().setResult(Activity.RESULT_OK, new Intent());
					getActivity().finish();
				}
			});
		}
	}
	
}
