/*
 * Implements IAuthenticate. isAuthenticated reads the stored flag from ExpressSettings, and
 * doAuthentication opens GenericDialog to host the controller class named in the
 * ACTIVITYCONTROLLER extra. That controller later sets the flag.
 */
package com.handmark.express;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.handmark.express.common.ExpressSettings;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.common.IAuthenticate;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;

public class AuthenticateClient implements IAuthenticate
{

	Context mContext;
	Handler mHandler = new Handler();
	
	public boolean isAuthenticated()
	{
		return ExpressSettings.getInstance().isAuthenticated();
	}

	public void doAuthentication(Context context)
	{
		// Non-Activity contexts are ignored because startActivityForResult needs an Activity;
		// request code 0 is used.
		if (context instanceof Activity)
		{

			Intent intent = null;
			if (Configuration.isNook())
			{
				intent = new Intent(context, GenericDialog.class);
				// The theme is looked up by name at runtime, and getIdentifier returns 0 if no
				// NookDialog style exists.
				int id = context.getResources().getIdentifier("NookDialog", "style", context.getPackageName());
				intent.putExtra("com.handmark.mpp.GenericDialog.Theme", id);
				intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.nook.AuthController");
			} else
			{
				intent = new Intent(context, GenericDialog.class);
				intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.AuthController");
			}
			intent.putExtra("LAYOUT_ID", R.layout.express_auth);
			((Activity)context).startActivityForResult(intent, 0);
		}
	}

}
