/*
 * Wraps a bitmap in a BitmapDrawable without Resources, using the deprecated constructor with its
 * warning suppressed.
 */
package com.admarvel.android.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

@SuppressWarnings("deprecation")
class CreateBitmapDrawablePreAPI4 {
    static BitmapDrawable getInstance(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

}
