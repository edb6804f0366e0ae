/*
 * Wraps a bitmap in a BitmapDrawable through the single-argument constructor, which takes no
 * Resources.
 */
package com.handmark.mpp.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class CupcakeBitmapDrawable {

	public static BitmapDrawable newInstance(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}
