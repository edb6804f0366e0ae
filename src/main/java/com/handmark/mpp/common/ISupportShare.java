/*
 * One share target: the intent that launches it, its label and icon in three forms, an action
 * code, whether links get shortened first, and credential setup.
 */
package com.handmark.mpp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ISupportShare {

    public abstract Intent getIntent(Context ctx);

    public abstract String getLabel();

    public abstract Drawable getIconDrawable();

    public abstract Bitmap getIconBitmap();

    public abstract int getIconResourceId();

    public abstract boolean shortenUrl();

    public abstract int getAction();

    public abstract boolean credentialsSet();

    public abstract void configureCredentials(Activity referringActivity);
}
