// Stand-in for the Rhythm ad SDK's device helpers (no ads served).
package com.qualara.sdk.util;

import android.content.Context;
import android.provider.Settings;

public class Util
{
    public static String getUdid(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
