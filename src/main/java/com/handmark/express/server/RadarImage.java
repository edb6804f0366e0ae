/*
 * Requests a weather radar image from the proxy server and decodes the downloaded bytes into a
 * Bitmap. ConstructURL builds the request in a fixed order: the base URL, the common components
 * for the w_radar command, the encoded item id, and the screen size in pixels. getBitmap decodes
 * whatever the base class holds in data and returns null when nothing has been loaded yet.
 */
package com.handmark.express.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.handmark.express.common.NoAccountException;
import com.handmark.express.common.ProxyServerBase;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RadarImage extends ProxyServerBase {
	/**
	 * Command name handed to the base class when it builds the common URL components.
	 */
	private String Command = "w_radar";
	private String mItemId = "";
	
    public RadarImage(ISupportProgress iProgress, String itemId) {
    	super(iProgress);
        mBasePage = "express30_weather.php?";
        mItemId = itemId;
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        try {
            if (data != null) {
            	// Decoding errors, including OutOfMemoryError on a large image, are logged and
            	// make the method return null instead of throwing.
            	bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        catch (OutOfMemoryError e) {
            Diagnostics.w("express:ProxyServerBase", e);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            Diagnostics.w("express:ProxyServerBase", e);
        }
        catch (RuntimeException e) {
            Diagnostics.w("express:ProxyServerBase", e);
        }
        return bitmap;
    }
    
    @Override
    protected String ConstructURL() {
        StringBuilder strBuilder = new StringBuilder();

        try {
            strBuilder.append(super.ConstructURL());

            strBuilder.append(super.ConstructCommonURLComponents(Command));

        	// Item id
            strBuilder.append("&p1=");
            // Encoding keeps characters in the id from breaking the query string.
            strBuilder.append(URLEncoder.encode(mItemId, "UTF8"));
            
    		WindowManager wMgr =  (WindowManager)Configuration.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    		DisplayMetrics dm = new DisplayMetrics();
    		wMgr.getDefaultDisplay().getMetrics(dm);
        	strBuilder.append("&ims=");
        	// The display reports its current size, so a 480×800 screen adds "&ims=480x800".
        	strBuilder.append(dm.widthPixels);
        	strBuilder.append("x");
        	strBuilder.append(dm.heightPixels);
        } catch (NoAccountException e) {
            Diagnostics.e("express:ProxyServerBase", "No account");
            if (mProgress != null) {
            	mProgress.onAccountError(this);
            }
            // With no account, the partly built URL is dropped and an empty string is returned
            // after the progress listener has been told.
            strBuilder = new StringBuilder();
        } catch (UnsupportedEncodingException e) {
            // If the encoding fails, whatever was appended before it is still returned.
            e.printStackTrace();
        }
        return strBuilder.toString();
    }
}
