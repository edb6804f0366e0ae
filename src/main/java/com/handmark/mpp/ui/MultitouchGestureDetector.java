/*
 * Wraps a platform ScaleGestureDetector and forwards each of its callbacks to the given listener,
 * passing this wrapper in place of the platform detector, so listeners read the gesture only
 * through this class's getters. Those getters report the gesture the platform detector is tracking
 * now. Touches reach the detector only through onTouchEvent, so the owning view must pass its
 * events on.
 */
package com.handmark.mpp.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Two-finger scale detection on the platform detector, reporting to listeners that take this class.
 * While onScale returns false the scale factor keeps growing from the start of the gesture.
 */
public class MultitouchGestureDetector {

	public interface OnScaleGestureListener {
		boolean onScale(MultitouchGestureDetector detector);
		boolean onScaleBegin(MultitouchGestureDetector detector);
		void onScaleEnd(MultitouchGestureDetector detector);
	}

	/**
	 * Accepts every gesture start; a subclass overrides only the callbacks it needs.
	 */
	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		public boolean onScale(MultitouchGestureDetector detector) {
			return false;
		}

		public boolean onScaleBegin(MultitouchGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(MultitouchGestureDetector detector) {
		}
	}

	private final ScaleGestureDetector mDetector;

	public MultitouchGestureDetector(Context context, final OnScaleGestureListener listener) {
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector d) {
				// The listener's answer goes back to the platform detector, which decides from it
				// whether the next factor is measured from this event or from the start.
				return listener.onScale(MultitouchGestureDetector.this);
			}

			public boolean onScaleBegin(ScaleGestureDetector d) {
				return listener.onScaleBegin(MultitouchGestureDetector.this);
			}

			public void onScaleEnd(ScaleGestureDetector d) {
				listener.onScaleEnd(MultitouchGestureDetector.this);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return mDetector.onTouchEvent(ev);
	}

	public boolean isInProgress() {
		return mDetector.isInProgress();
	}

	public float getScaleFactor() {
		return mDetector.getScaleFactor();
	}

	/**
	 * The focus is the point between the touching fingers, in the view's coordinates.
	 */
	public float getFocusX() {
		return mDetector.getFocusX();
	}

	public float getFocusY() {
		return mDetector.getFocusY();
	}
}
