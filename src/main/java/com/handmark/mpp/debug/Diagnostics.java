/*
 * Static helpers pass each message straight to android.util.Log at the matching level, without
 * testing the switch or the level. The instance methods read and write the diagnostics switch and
 * log level kept in AppSettings, so a caller that wants level filtering checks isEnabled(level)
 * itself.
 */
package com.handmark.mpp.debug;

import android.util.Log;

import com.handmark.mpp.data.AppSettings;

public class Diagnostics
{
	private static Diagnostics mInstance = null;
	private static final Object csLock = new Object();

	protected Diagnostics()
	{
	}

	public static Diagnostics getInstance()
	{
		synchronized(csLock)
		{
			if (mInstance == null)
				mInstance = new Diagnostics();
		}
		return mInstance;
	}

	// master switch: shows the diagnostics settings and the developer endpoints
	public boolean isEnabled()
	{
		return AppSettings.getInstance().getDiagnosticsEnabled();
	}

	public void setEnabled(boolean enabled, boolean persist)
	{
		// With persist false the call changes nothing, since the switch is held only in
		// AppSettings.
		if (persist)
			AppSettings.getInstance().setDiagnosticsEnabled(enabled);
	}

	// higher levels give more output: 2 warnings, 3 info, 4 debug, 5 verbose, 6 data usage
	public boolean isEnabled(int level)
	{
		// With log level 3, isEnabled(4) is false and isEnabled(2) is true.
		return level <= getLogLevel();
	}

	public int getLogLevel()
	{
		return AppSettings.getInstance().getDiagnosticsLoglevel();
	}

	public void setLogLevel(int level)
	{
		AppSettings.getInstance().setDiagnosticsLoglevel(level);
	}

	public static void v(String tag, String msg)
	{
		// String.valueOf logs a null message as the text "null".
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg)
	{
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg)
	{
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, Throwable t)
	{
		Log.w(tag, t);
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable t)
	{
		Log.e(tag, String.valueOf(t), t);
	}
}
