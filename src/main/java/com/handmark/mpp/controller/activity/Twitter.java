package com.handmark.mpp.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.LoginActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.server.MppTwitter;

public class Twitter extends BaseActivityController
{
	private static final int MAX_TWEET_LENGTH = 140;
	private static final int MAX_TWEET_INPUT_LENGTH = 400;
	
	private String mUrl;
	private String mTitle;
	
	private TextWatcher mTextWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable e)
		{
			updateCharsRemain();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{		
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{			
		}
		
	};
	
	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState)
	{			
		super.onCreate(activity, savedInstanceState);
		
		//set up the tweet edittext
		EditText mTweet = (EditText)findViewById(R.id.message);
		mTweet.addTextChangedListener(mTextWatcher);
		mTweet.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_TWEET_INPUT_LENGTH)});
		
		//setup the share button
		findViewById(R.id.send_btn).setOnClickListener(sendTweetListener);
		
		//url for the story
		mUrl = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		mTitle = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		
		//truncate the length and set the default text
		if(mTitle.length() > MAX_TWEET_LENGTH)
		{
			//ellipsis at end to indicate truncation
			mTitle = mTitle.substring(0, MAX_TWEET_LENGTH-3)+"...";
		}
		mTweet.setText(mTitle); 
		
		//update the characters remaining
		updateCharsRemain();
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//create the menu
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.sharelogin_options_menu, menu);	
		
		return true;
	}
	
    /**
     * Opens the login activity for result.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
    	//edit login menu pressed
    	if(item.getItemId() == R.id.edit_login)
    	{
    		Intent intent = new Intent(getContext(), LoginActivity.class);
			intent.putExtra("action", 2);
			getActivity().startActivityForResult(intent, 1);
    	}
    
		return super.onOptionsItemSelected(item);
	}
    
    /**
     * Calculates the remaining characters in the twitter message.
     */
    private void updateCharsRemain()
    {
    	//get the remaining characters
    	EditText mTweet = (EditText)findViewById(R.id.message);
    	int remain = MAX_TWEET_LENGTH - mTweet.length();
    	TextView tv = (TextView)findViewById(R.id.count);
    	
    	//set the text
    	tv.setText(""+remain);    	
    	
    	//if we have exceeded the max, disable the send button
    	if(remain >= 0)
    	{
    		tv.setTextColor(Color.DKGRAY);
    		findViewById(R.id.send_btn).setEnabled(true);
    	}
    	else
    	{
    		tv.setTextColor(Color.RED);
    		findViewById(R.id.send_btn).setEnabled(false);
    	}	
    }
    
    /**
     * Listener for send tweet button
     */
    private View.OnClickListener sendTweetListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			//get message text
			EditText mTweet = (EditText)findViewById(R.id.message);
			
			//send tweet
			MppTwitter task = new MppTwitter(Twitter.this, false, mTweet.getText().toString(), mUrl);
			(new Thread(task)).start();
		}
	};
	
	@Override
	public void onStartProgress(final MppServerBase server)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				//let the user know we are working on it
				Toast.makeText(
					getContext(), 
					getResources().getText(R.string.share_twitter_sending), 
					Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onFinishedProgress(MppServerBase server, int completionCode)
	{
		switch(server.getCallId())
		{
		case 307:
			
			//get response
			final String response = server.getResponeString();
		
			//check for error
			if(server.isResponeError())
			{	
				//display error message
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
					}
				});				
			}
			else
			{				
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						//display success and close
						Toast.makeText(
								getContext(), 
								getResources().getText(R.string.share_twitter_sent), 
								Toast.LENGTH_SHORT).show();
	
						//close the dialog
						getActivity().finish();
					}
				});
			}
			
			break;
		}
	}
}
