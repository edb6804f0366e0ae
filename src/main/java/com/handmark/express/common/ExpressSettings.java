/*
 * Singleton holding app-wide Express state. Trial start, authentication flag, last auth-check
 * time, account-created flags and AUID persist in the private "express_settings" shared
 * preferences. The location-use and account-creation-in-progress flags live only in memory. Each
 * persisted accessor does nothing, or returns its default, when Configuration has no application
 * context. isAuthenticated and setAuthenticationStatus share the check timestamp, so a stored
 * "true" counts for at most five minutes after the last check.
 */
package com.handmark.express.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;

public class ExpressSettings
{
	
	private static final String PREFS_NAME = "express_settings";
	private static final String TRIALSTART = "trialstart";
	private static final String ACCOUNT_CREATED  = "account_created";
	private static final String AUID = "AUID";
	private static final String AUTHENTICATED = "authenticated";
	private static final String AUTHCHECKED = "authchecked";
	
	/**
	 * The null check and creation happen under csLock, so concurrent first calls create only one
	 * instance.
	 */
	public static ExpressSettings getInstance()
	{
		synchronized(csLock)
		{
			if( mInstance == null )
			{
				mInstance = new ExpressSettings();
			}
		}
		
		return mInstance;
	}
	
	/**
	 * Protected, so the shared instance comes from getInstance.
	 */
	protected ExpressSettings()
	{
	}
	
	
	/**
	 * The first call with no stored start time records now and returns false; later calls return
	 * true once more than two days have passed. Example: start at T, called at T plus 3 days gives
	 * 259,200,000 > 172,800,000, so true.
	 */
	public boolean isTrialExpired()
	{
		if ( Diagnostics.getInstance().isEnabled(3))
		{
			Diagnostics.i(TAG, "isTrialExpired");
		}
		
		Context ctx = Configuration.getApplicationContext();

		if ( ctx != null )
		{
			SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			long lTrialStart = settings.getLong(TRIALSTART, 0);
			long currentTime = System.currentTimeMillis();

			if ( lTrialStart > 0 )
			{
				// 172,800,000 ms is computed in int arithmetic and still fits below the int limit
				// before widening to long.
				long trialduration = 1000*60*60*24*2;	//2 days
				long remaining = currentTime - lTrialStart;
				if ( Diagnostics.getInstance().isEnabled(3))
				{
					Diagnostics.i(TAG, "trialduration remaining=" + remaining);
				}
				if (remaining > trialduration)
				{
					Diagnostics.w(TAG, "2 day trial is expired");
					return true;
				}
			}
			else
			{
				if ( Diagnostics.getInstance().isEnabled(3))
				{
					Diagnostics.i(TAG, "starting new trial");
				}
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong(TRIALSTART, currentTime);
				editor.commit();
			}
		}
			
		return false;
	}

	/**
	 * Returns false once more than five minutes (300,000 ms) have passed since the stored check
	 * time, so the caller re-checks. The very first call stamps and commits the time, then returns
	 * the stored flag, which defaults to false.
	 */
	public boolean isAuthenticated()
	{
    	boolean bRet = false;
		
		Context ctx = Configuration.getApplicationContext();
		
    	if (ctx != null)
    	{
			SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    		
			SharedPreferences.Editor editor = settings.edit();
			
			long lAuthLastChecked = settings.getLong(AUTHCHECKED, 0);
			long currentTime = System.currentTimeMillis();
			
			if(lAuthLastChecked > 0 ){
				long checkduraction = 1000*60*5;  //5 minutes
				long remaining = currentTime - lAuthLastChecked;
				if ( Diagnostics.getInstance().isEnabled(3))
				{
					Diagnostics.i(TAG, "lAuthLastChecked, remaining=" + remaining);
				}
				if(remaining > checkduraction ){
					if ( Diagnostics.getInstance().isEnabled(3))
					{
						Diagnostics.i(TAG,"isAuthenticated, 24hr check expired");
					}
					editor.putLong(AUTHCHECKED,currentTime);
					return false;
				}
			}
			else{
				editor.putLong(AUTHCHECKED,currentTime);
				editor.commit();
			}
			
	    	bRet = settings.getBoolean(AUTHENTICATED, false);
    	}
    	
    	return bRet;
	}
	
	/**
	 * Also stamps the check time, so a fresh result restarts the five-minute window read by
	 * isAuthenticated.
	 */
	public void setAuthenticationStatus(boolean auth)
	{
		if ( Diagnostics.getInstance().isEnabled(3))
		{
			Diagnostics.i(TAG, "setAuthenticationStatus=" + auth);
		}
		
		Context ctx = Configuration.getApplicationContext();

		if ( ctx != null )
		{
			SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();

			editor.putBoolean(AUTHENTICATED, auth);
			editor.putLong(AUTHCHECKED, System.currentTimeMillis());
			editor.commit();
		}
	}
	
	/**
	 * In memory only: the location flags start false on each new instance and, once set, have no
	 * way back to false.
	 */
	public boolean isLocationUseAllowed()
	{
		return mLocationUseAllowed;
	}
	
	public void setLocationUseAllowed()
	{
		mLocationUseAllowed = true;
	}
	
	public boolean isLocationUseRequested()
	{
		return mLocationUseRequested;
	}
	
	public void setLocationUseRequested()
	{
		mLocationUseRequested = true;
	}
    
	public boolean isAccountCreateInProcess()
	{
		synchronized (csAcct)
		{
			return mAccountCreateInproc;
		}
	}
	
	/**
	 * Set and read under csAcct, the same lock that setAccountCreated uses to clear the flag.
	 */
	public void setAccountCreateInProcess(boolean bInproc)
	{
		synchronized (csAcct)
		{
			mAccountCreateInproc = bInproc;
		}
	}
	
	/**
	 * The channel argument is not used; the global created flag is stored and the in-progress flag
	 * is cleared together under csAcct.
	 */
	public void setAccountCreated(String channel)
	{
		synchronized (csAcct)
		{
			mAccountCreateInproc = false;
		
			Context ctx = Configuration.getApplicationContext();
	
			if ( ctx != null )
			{
				SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(ACCOUNT_CREATED, true );
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns false when there is no context or neither the per-channel key nor the global flag is
	 * true.
	 */
	public boolean isAccountCreated(String channel)
	{
		synchronized (csAcct)
		{
			Context ctx = Configuration.getApplicationContext();
	
			if ( ctx != null )
			{
				SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				
				// a per-channel flag also counts as created
				if ( settings.getBoolean(channel, false) )
				{
					return true;
				}
				else if ( settings.getBoolean(ACCOUNT_CREATED, false) )
				{
					return true;
				}
			}	
			return false;
		}
	}
	
	public void setAUID(String value)
	{
		Context ctx = Configuration.getApplicationContext();

		if ( ctx != null )
		{
			SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(AUID, value );
			editor.commit();
		}
	}
	
	/**
	 * Returns "" when no AUID has been stored or there is no context.
	 */
	public String getAUID()
	{
		String auid = "";
		Context ctx = Configuration.getApplicationContext();

		if ( ctx != null )
		{
			SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			auid = settings.getString(AUID, "");	
		}
		return auid;
	}
	
	private static final String TAG = "ExpressSettings";
	
	private boolean mLocationUseAllowed = false;
	private boolean mLocationUseRequested = false;
	private boolean mAccountCreateInproc = false;
	
	private static ExpressSettings mInstance = null;
	private static Object csLock = new Object();
	/**
	 * Per-instance lock guarding mAccountCreateInproc and the account-created preference calls.
	 */
	private Object csAcct = new Object();

}
