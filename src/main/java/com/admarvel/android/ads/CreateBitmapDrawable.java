/*
 * Wraps a bitmap in a BitmapDrawable whose density comes from the given Resources.
 */
package com.admarvel.android.ads;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class CreateBitmapDrawable {
    static BitmapDrawable getInstance(Resources res, Bitmap bitmap) {
        return new BitmapDrawable(res, bitmap);
    }
}
