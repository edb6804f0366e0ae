/*
 * Builds a BitmapDrawable by platform level: below SDK 5 it uses the Resources-free wrapper,
 * otherwise the Context-based one.
 */
package com.handmark.mpp.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

public class VersionedBitmapDrawable {

	public static BitmapDrawable newInstance(Context context, Bitmap bitmap) {
		// Build.VERSION.SDK is a string, so it is parsed first; for example "4" takes the Cupcake
		// path and "5" the Eclair one.
		if(Integer.parseInt(Build.VERSION.SDK) < 5)
			return CupcakeBitmapDrawable.newInstance(bitmap);
		return EclairBitmapDrawable.newInstance(context, bitmap);
	}
}
