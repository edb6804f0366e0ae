/*
 * Draws the image, then writes a frame rate in white at (20, 20). The rate is the number of draw
 * calls counted in the last window of just over one second; it reads 0 until the first window
 * closes.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FpsImageView extends ImageView {
	private int mFps;
	private int mCounter;
	private long mStartTime = -1;
	private final Paint mPaint;
	private static final String fps_label = " fps";
	
	public FpsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	mPaint = new Paint();
	mPaint.setColor(Color.WHITE);
	mPaint.setAntiAlias(true);
			
	}

	@Override
	public void draw(Canvas canvas) {
		// A -1 start time means the first draw, which opens the first counting window.
		if (mStartTime == -1) {
			mStartTime = SystemClock.elapsedRealtime();
			mCounter = 0;
		}
		long now = SystemClock.elapsedRealtime();
		long delay = now - mStartTime;
		super.draw(canvas);
		canvas.drawText(mFps + fps_label, 20, 20, mPaint);
		// When a window closes, its count becomes the shown rate. The increment below then counts
		// this frame as the first of the new window, so mCounter starts the window at 1.
		if (delay > 1000) {
		    mStartTime = now;
		    mFps = mCounter;
		    mCounter = 0;
		}
		mCounter++;
	}

}
