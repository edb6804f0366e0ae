/*
 * Settings are read once from XML attributes in the constructor. onFinishInflate finds the handle,
 * content and lug children, closes the panel at once and passes handle touches to a gesture
 * detector. Every open or close goes through move: an animated one makes the content visible,
 * slides the whole panel on the next pass of the message loop, and only at the animation's end
 * calls show, which sets the content's visibility, the lug drawable and READY. Because move acts
 * only in READY, taps and flings during a slide are ignored.
 */
package com.handmark.mpp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.handmark.mpp.dev.R;

/**
 * A panel whose content view slides in and out at one edge (attribute position: top, bottom, left,
 * right). A tap on the handle toggles it, a fling opens or closes it; the lug of the handle shows
 * the openedHandle or closedHandle drawable.
 */
public class SlidingPanel extends LinearLayout {

	/**
	 * READY is at rest; ANIMATING is a tap or setOpen slide; FLYING is a fling slide.
	 */
	public enum State { READY, ANIMATING, FLYING }

	/**
	 * Position codes below LEFT lay out vertically; even codes sit at the top or left edge, odd
	 * ones at the bottom or right.
	 */
	private static final int LEFT = 2;

	private final int mDuration;
	private final int mPosition;
	private final boolean mLinearFlying;
	private final Drawable mOpenedHandle;
	private final Drawable mClosedHandle;
	private final int mHandleId;
	private final int mLugId;
	private final int mContentId;
	private View mContent;
	private View mLug;
	private State mState = State.READY;
	private Interpolator mInterpolator = null;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel);
		// Defaults: a 750 ms slide and position 1, a bottom panel.
		mDuration = a.getInteger(R.styleable.SlidingPanel_animationDuration, 750);
		mPosition = a.getInteger(R.styleable.SlidingPanel_position, 1);
		mLinearFlying = a.getBoolean(R.styleable.SlidingPanel_linearFlying, false);
		mOpenedHandle = a.getDrawable(R.styleable.SlidingPanel_openedHandle);
		mClosedHandle = a.getDrawable(R.styleable.SlidingPanel_closedHandle);
		mHandleId = a.getResourceId(R.styleable.SlidingPanel_handle, 0);
		mLugId = a.getResourceId(R.styleable.SlidingPanel_handleLug, 0);
		mContentId = a.getResourceId(R.styleable.SlidingPanel_content, 0);
		a.recycle();
		setOrientation(mPosition < LEFT ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View handle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		// Without a lug id, or when the handle holds no such view, the whole handle shows the lug
		// drawable.
		mLug = mLugId != 0 && handle.findViewById(mLugId) != null ? handle.findViewById(mLugId) : handle;
		// The panel starts closed, with the content GONE.
		show(false);

		// top and left panels open towards positive coordinates, bottom and right ones towards negative
		final GestureDetector gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector receive the rest of the gesture, so
				// taps and flings are recognised.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return setOpen(!isOpen(), true);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Bottom panel, position 1: an upward fling has vy < 0, so false == false and it
				// opens. Top panel, position 0: a downward fling has vy > 0, so true == true and
				// it opens.
				boolean open = ((mPosition < LEFT ? vy : vx) > 0) == (mPosition % 2 == 0);
				return move(open, State.FLYING, mLinearFlying ? new LinearInterpolator() : mInterpolator);
			}
		});
		handle.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestures.onTouchEvent(event);
			}
		});
	}

	public boolean setOpen(boolean open, boolean animate) {
		// Without animation the state is null, which makes move switch at once.
		return move(open, animate ? State.ANIMATING : null, mInterpolator);
	}

	public boolean isOpen() {
		// Open means the content is visible; an opening slide makes it visible at its start, a
		// closing one hides it only at its end.
		return mContent.getVisibility() == VISIBLE;
	}

	public State getState() {
		return mState;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	/**
	 * Changes nothing unless the panel is at rest and not already in the wanted state. With a null
	 * state the change is immediate; otherwise the content slides once it is laid out.
	 */
	private boolean move(final boolean open, State state, final Interpolator interpolator) {
		if (mState != State.READY || isOpen() == open)
			return false;
		if (state == null) {
			show(open);
			return true;
		}
		mState = state;
		// The content must be visible to be laid out, so its size is known when the posted code
		// runs.
		mContent.setVisibility(VISIBLE);
		post(new Runnable() {
			public void run() {
				boolean vertical = mPosition < LEFT;
				// A bottom panel with 200 px content gets d = 200, so opening slides up from 200
				// to 0; a top panel gets -200 and slides down.
				float d = (vertical ? mContent.getHeight() : mContent.getWidth()) * (mPosition % 2 == 0 ? -1 : 1);
				float from = open ? d : 0;
				float to = open ? 0 : d;
				// startAnimation acts on the whole panel, so the handle slides with the content.
				Animation a = new TranslateAnimation(vertical ? 0 : from, vertical ? 0 : to, vertical ? from : 0, vertical ? to : 0);
				a.setDuration(mDuration);
				if (interpolator != null)
					a.setInterpolator(interpolator);
				a.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						// On closing, the content stays visible until here and only then becomes
						// GONE.
						show(open);
					}
				});
				startAnimation(a);
			}
		});
		return true;
	}

	private void show(boolean open) {
		mState = State.READY;
		mContent.setVisibility(open ? VISIBLE : GONE);
		Drawable d = open ? mOpenedHandle : mClosedHandle;
		// With no drawable given for this state, the lug keeps its current background.
		if (d != null)
			mLug.setBackgroundDrawable(d);
	}
}
