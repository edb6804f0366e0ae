/*
 * Reports whether the screen is on; below SDK level 7 it always answers true without the newer
 * call.
 */
package com.handmark.mpp.util;

import android.content.Context;
import android.os.Build;

public class VersionedScreenState {
    
    public static boolean isScreenOn(Context context)
    {                
        return (Integer.parseInt(Build.VERSION.SDK) >= 7) ? EclairMr1ScreenState.isScreenOn(context) : true;
    }

}
