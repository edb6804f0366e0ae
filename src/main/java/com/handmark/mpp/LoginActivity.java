/*
 * Runs a sign-in dialog for one of two account kinds, chosen by an integer action: 2 uses the
 * Twitter icon and stored user, 5 the Delicious icon and stored user and password. onStart fills
 * the fields from AppSettings. A non-empty user name turns the button into sign-out, which clears
 * the stored credentials. Sign-in runs a server object on a new thread, passing this activity as
 * its progress listener. The onStartProgress and onFinishedProgress callbacks hop to the UI thread
 * to show progress, then either store the credentials and finish with RESULT_OK and the action, or
 * show the response in red.
 */
package com.handmark.mpp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppDelicious;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.server.MppTwitter;

public class LoginActivity  extends Activity implements ISupportProgress
{
    EditText username;
    EditText password;
    LinearLayout mProgress;
    /**
     * Only 2 and 5 do anything; any other value shows no account, and sign-in starts nothing. It
     * survives recreation through the saved state.
     */
    int mAction = 0;
	/**
	 * Written on the worker thread in onFinishedProgress before mLoginFailed is posted to display
	 * it.
	 */
	protected String mResponse;
    protected boolean mAccountExist = false;
    AppSettings mSettings = null;
    
    View.OnClickListener signInListener = new View.OnClickListener()
    {
		public void onClick(View arg0)
		{
			signIn();
		}
    };
    
    View.OnClickListener signOutListener = new View.OnClickListener()
    {
		public void onClick(View arg0)
		{
			// Sign-out clears only what sign-in stored: the user for 2, the user and password for
			// 5.
			switch (mAction)
			{
				case 2:
					mSettings.setTwitterUser("");
					break;
					
				case 5:
					mSettings.setDUser("");
					mSettings.setDPassword("");				
			}

			Intent intent = new Intent();
			LoginActivity.this.setResult(RESULT_OK, intent);
			// The caller receives the action code, so it can tell which account changed.
			intent.putExtra("action", mAction);
			finish();
		}
    };
    
    private final Runnable mLoginSuccess = new Runnable()
    {
        public void run()
        {
        	switch (mAction)
        	{
        		case 2:
        	    	// For action 2, only the user name is saved; the typed password is not.
        	    	mSettings.setTwitterUser(username.getText().toString());
        			break;

        		case 5:
        	    	mSettings.setDUser(username.getText().toString());
        			mSettings.setDPassword(password.getText().toString());				
        	}
        	
			Intent intent = new Intent();
			LoginActivity.this.setResult(RESULT_OK, intent);
			intent.putExtra("action", mAction);
			finish();
        }
    };

    private final Runnable mLoginFailed = new Runnable()
    {
        public void run()
        {
            // Hides the spinner but leaves the verify area visible, so the error stays next to the
            // fields.
            ProgressBar progress = (ProgressBar)findViewById(R.id.progress);
            progress.setVisibility(View.GONE);
            TextView tv = (TextView)findViewById(R.id.verify_text);
            tv.setTextColor(Color.RED);
            tv.setText(mResponse);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_login);

        mProgress = (LinearLayout)findViewById(R.id.verify);
        username = (EditText)findViewById(R.id.username);
        password = (EditText)findViewById(R.id.password);

        if (savedInstanceState != null)
        {
        	// A saved action wins; the intent is read only when the action is still 0.
        	mAction = savedInstanceState.getInt("action");
        }
        if (mAction == 0)
        	mAction = getIntent().getIntExtra("action", 0);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Button signIn = (Button)findViewById(R.id.login_btn);
    	mSettings = AppSettings.getInstance();
        ImageView iView = (ImageView)findViewById(R.id.icon);

		switch (mAction)
        {
        	case 2:
        		iView.setImageResource(R.drawable.twitter);
        		username.setText(mSettings.getTwitterUser());
        		password.setText(AppSettings.getInstance().getTwitterPassword());
        		break;

    		case 5:
        		iView.setImageResource(R.drawable.delicious);
        		username.setText(mSettings.getDUser());
        		password.setText(AppSettings.getInstance().getDPassword());
        		break;

        }
        
        // A prefilled user name means the account is already signed in, so the button signs out
        // instead.
        if (!username.getText().toString().equals(""))
        {
            signIn.setText(R.string.login_out);
            signIn.setOnClickListener(signOutListener);
        }
        else
        {
            signIn.setOnClickListener(signInListener);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	outState.putInt("action", mAction);
    	super.onSaveInstanceState(outState);
    }
    
    private void signIn()
    {
        switch (mAction)
        {
        	case 2:
            {
            	// Each attempt gets its own thread, and all UI changes come back through
            	// runOnUiThread.
            	MppServerBase ps = new MppTwitter(this, true, getUserName(), getPassword());
            	Thread thread = new Thread(ps);
            	thread.start();            	
            }
            	break;
            	
    		case 5:
            {
            	MppServerBase ps = new MppDelicious(this, getUserName(), getPassword());
            	Thread thread = new Thread(ps);
            	thread.start();            	
            }
    			break;            	

        }
    }

    private String getUserName()
    {
        return username.getText().toString();
    }

    private String getPassword()
    {
        return password.getText().toString();
    }
    
    public void onCommandCompleted(ISupportSupercall sc)
    {
    }

    public void onCommandError(ISupportSupercall sc)
    {
    }

    public void onAccountError(MppServerBase ps)
    {
    	
    }
    
    /**
     * Called off the UI thread; the response is captured first, so both runnables can read
     * mResponse.
     */
    public void onFinishedProgress(MppServerBase ps, int iResponeCode)
    {
        mResponse = ps.getResponeString();
        if (ps.isResponeError())
        {
            runOnUiThread(mLoginFailed);
        }
        else
            runOnUiThread(mLoginSuccess);
    }

    /**
     * Shows the verify area with a spinner and the progress text in light gray.
     */
    public Runnable ShowProgress = new Runnable()
    {

        
        public void run()
        {
        	mProgress.setVisibility(View.VISIBLE);
            ProgressBar progress = (ProgressBar)findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
            TextView tv = (TextView)findViewById(R.id.verify_text);
            tv.setText(R.string.login_verify_progress);
            tv.setTextColor(Color.LTGRAY);
        }

    };
    
    public void onStartProgress(MppServerBase ps)
    {
        runOnUiThread(ShowProgress);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // if they tapped outside the dialog bounds to dismiss it
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // An ACTION_DOWN outside the window's hit rectangle closes the dialog, and the event is
        // still dispatched.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY()))
        {
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
            {
                finish();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
