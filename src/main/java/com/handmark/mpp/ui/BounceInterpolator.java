package com.handmark.mpp.ui;

import android.view.animation.Interpolator;

/**
 * Bounce easing: OUT bounces into the end value, IN out of the start value, INOUT at both ends.
 */
public class BounceInterpolator implements Interpolator {
	private final EasingType.Type mType;

	public BounceInterpolator(EasingType.Type type) {
		mType = type;
	}

	public float getInterpolation(float t) {
		if (mType == EasingType.Type.IN)
			return 1 - out(1 - t);
		if (mType == EasingType.Type.INOUT)
			return t < 0.5f ? (1 - out(1 - t * 2)) / 2 : out(t * 2 - 1) / 2 + 0.5f;
		return out(t);
	}

	private static float out(float t) {
		if (t < 1 / 2.75f)
			return 7.5625f * t * t;
		if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + .75f;
		}
		if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + .9375f;
		}
		t -= 2.625f / 2.75f;
		return 7.5625f * t * t + .984375f;
	}
}
