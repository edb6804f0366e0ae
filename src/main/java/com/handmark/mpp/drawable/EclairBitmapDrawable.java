/*
 * Wraps a bitmap in a BitmapDrawable built with the Resources of the given context, so the context
 * must be non-null.
 */
package com.handmark.mpp.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class EclairBitmapDrawable {

	public static BitmapDrawable newInstance(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
