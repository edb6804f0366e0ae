/*
 * Describes one share option (icon resource, label and action code) and turns the action code into
 * two things: the Intent that launches the share, and a check of whether the user's stored
 * credentials allow it. Email and system share use ACTION_SEND, SMS uses ACTION_VIEW with the
 * mms-sms type, and Twitter, Facebook and Delicious open GenericDialog with a controller class
 * name and layout id as extras. Callers can check credentialsSet first and, when it returns false,
 * call configureCredentials to start a login screen for a result.
 */
package com.handmark.mpp.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.handmark.mpp.FBLoginActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.LoginActivity;
import com.handmark.mpp.common.ISupportShare;
import com.handmark.mpp.dev.R;

public class ShareItem implements ISupportShare {

	// Supported/Known Actions
	public static final int EmailAction = 0;
	public static final int SMSAction = 1;
	public static final int TwitterAction = 2;
	public static final int FaceBookAction = 3;
	public static final int SystemAction = 4;
	public static final int DeliciousAction = 5;
	public static final int CustomAction = 99;
	
	/**
	 * Built on the first getIntent call and reused afterwards, so the Context passed on later
	 * calls is ignored.
	 */
	private Intent mIntent;
	private boolean mShortenUrl = false;
	private int mIcon;
	private String mTitle;
	private String mDescr;
	/**
	 * A value of -1 matches none of the action constants, so credentialsSet would return true and
	 * getIntent null for it.
	 */
	private int mAction = -1; // default action
	
	public ShareItem( int icon, String title, int action, boolean shortenUrl )
	{
		this.mIcon = icon;
		this.mTitle = title;
		this.mAction = action;
		this.mShortenUrl = shortenUrl;
	}
	
	@Override
	public String getLabel() {
		return this.mTitle;
	}

	public String getDescription()
	{
		return this.mDescr;
	}
	
	@Override
	public int getAction() {
		return this.mAction;
	}

	@Override
	public int getIconResourceId() {
		return this.mIcon;
	}

	/**
	 * No bitmap or drawable icon is offered, so getIconResourceId is the only icon source.
	 */
	@Override
	public Bitmap getIconBitmap() {
		return null;
	}

	@Override
	public Drawable getIconDrawable() {
		return null;
	}

	@Override
	public boolean shortenUrl() {
		return this.mShortenUrl;
	}
	
	/**
	 * Email, SMS, system share and unknown codes report true. Twitter and Delicious need a
	 * non-empty stored user name, Facebook needs a stored session only while the Facebook SDK is
	 * off, and CustomAction always reports false.
	 */
	public boolean credentialsSet()
	{
		boolean setted = true;
		switch( this.mAction )
		{
		case EmailAction:
			break;
		case SMSAction:
			 break;
		case TwitterAction:
			if (AppSettings.getInstance().getTwitterUser().equals(""))
				setted = false;
			break;
		case FaceBookAction:
			if ( Configuration.facebookSDKEnabled() == false
					&& AppSettings.getInstance().getFBSession().equals("") )
				setted = false;
			break;
		case SystemAction:
			 break;
		case DeliciousAction:
			if ( AppSettings.getInstance().getDUser().equals("") )
				setted = false;
			 break;
		case CustomAction:
			setted = false;
		}
		return setted;
	}
	
	public Intent getIntent( Context ctx )
	{
		// CustomAction or an unknown code leaves mIntent null, so each such call re-runs the
		// switch and returns null.
		if ( this.mIntent == null )
		{	
			switch (this.mAction) {
			case EmailAction:
				this.mIntent = new Intent(android.content.Intent.ACTION_SEND);
				this.mIntent.setType("message/rfc822");
				break;
			case SMSAction:
				this.mIntent = new Intent(Intent.ACTION_VIEW);
				this.mIntent.setType("vnd.android-dir/mms-sms");
				break;
			case TwitterAction:
				this.mIntent = new Intent(ctx,com.handmark.mpp.GenericDialog.class);
				this.mIntent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Twitter");
				this.mIntent.putExtra("LAYOUT_ID", R.layout.twitter);
				this.mIntent.setType("text/plain");
				break;
			case FaceBookAction:
				this.mIntent = new Intent(ctx,com.handmark.mpp.GenericDialog.class);
				// With the SDK on, the SDK controller is named and LAYOUT_ID -1 is sent instead of
				// the bundled facebook layout.
				if ( Configuration.facebookSDKEnabled() == true )
				{
					this.mIntent.putExtra("ACTIVITYCONTROLLER", "com.handmark.facebook.FacebookSimpleController");
					this.mIntent.putExtra("LAYOUT_ID", -1);
				}
				else
				{
					this.mIntent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Facebook");
					this.mIntent.putExtra("LAYOUT_ID", R.layout.facebook);
				}
				this.mIntent.setType("text/plain");
				break;
			case SystemAction:
				this.mIntent = new Intent(android.content.Intent.ACTION_SEND);
				this.mIntent.setType("text/plain");
				break;
			case DeliciousAction:
				this.mIntent = new Intent(ctx, com.handmark.mpp.GenericDialog.class);
				this.mIntent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Delicious");
				this.mIntent.putExtra("LAYOUT_ID", R.layout.delicious);
				this.mIntent.setType("text/plain");
				break;
			case CustomAction:
				this.mIntent = null;
			}
		}
		return this.mIntent;
	}
	
	public void configureCredentials( final Activity activity )
	{
		Intent i = null;
		// Facebook gets its own login activity; every other action, including ones that need no
		// credentials, goes to LoginActivity.
		if ( this.getAction() == FaceBookAction )
		{
			i = new Intent(activity, FBLoginActivity.class);
		}
		else
		{
			i = new Intent(activity, LoginActivity.class);
		}	
		
		// The action code travels as the "action" extra with request code 1, so the result returns
		// to the caller's onActivityResult with code 1.
		i.putExtra("action", this.getAction() );
		activity.startActivityForResult(i, 1);
	}
}
