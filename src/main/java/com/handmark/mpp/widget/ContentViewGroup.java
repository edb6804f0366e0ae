/*
 * A horizontally paging container that shows one full-width screen at a time and keeps only a
 * small window of child views around the current screen. When an Adapter is set,
 * setCurrentScreenInternal binds the previous, current and next screens as children, and
 * mBaseScreen records which screen child 0 stands for. Horizontal drags are taken over in
 * onInterceptTouchEvent, followed in onTouchEvent, then settled by scrollToScreen. scrollToScreen
 * starts the Scroller, and computeScroll commits mNextScreen once the animation ends. From API 8 a
 * MultitouchGestureDetector also reports pinch and two-finger swipe gestures through
 * SimpleScaleListener.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.ui.MultitouchGestureDetector;

import java.util.ArrayList;

public class ContentViewGroup extends ViewGroup
{
	private static final String TAG = "ContentViewGroup";

	/**
	 * Receives callbacks from SimpleScaleListener: onScale repeatedly during a pinch, then at the
	 * gesture's end either a single swipe direction or onEndScale.
	 */
	public interface OnGestureListener
	{
		void onScale(float scale);
		void onSwipeDown();
		void onSwipeLeft();
		void onSwipeRight();
		void onSwipeUp();
		void onEndScale();
	}
	
	public interface ViewChangeListener
	{
		/**
		 * Called from computeScroll once an animated scroll settles on a different screen.
		 */
		void onFinishedScroll(View view);
		/**
		 * Called from onInterceptTouchEvent when a finger lifts while the touch state is still at
		 * rest.
		 */
		void onLayoutClicked();
	}
	
    private boolean mFirstLayout = true;

    private int mBaseScreen; // First visible view's index
    private int mCurrentScreen; // Currently selected view
    /**
     * Set by scrollToScreen and reset by computeScroll once the Scroller finishes.
     */
    private int mNextScreen = INVALID_SCREEN; // Scrolling to requested view

    /**
     * Set on each touch down and cleared by the first move past the touch slop.
     */
    private boolean mAllowLongPress;
    
    private static final int INVALID_SCREEN = -1;

    /**
     * At rest nothing is dragging, and scrolling means this view owns a horizontal drag. The
     * deferred state marks a mostly vertical move that is left to the children.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final int TOUCH_STATE_SCROLLING_DEFERRED = 2;

    /**
     * Pixels per second, matching the 1000 ms units passed to computeCurrentVelocity.
     */
    private static final int SNAP_VELOCITY = 500;
    
    private int mTouchState = TOUCH_STATE_REST;
    private float mLastMotionX, mLastMotionY;
    private ViewChangeListener mListener = null;
	private OnGestureListener mGestureListener = null;
    /**
     * Obtained lazily in onTouchEvent and recycled when a horizontal drag ends.
     */
    private VelocityTracker mVelocityTracker;
    private Adapter mAdapter = null;
    /**
     * Stays null below API 8, so every use is null-checked.
     */
    private MultitouchGestureDetector mGestureDetector = null;
    
    private boolean mTouchEventsEnabled = true;
    
    private final Scroller mScroller;
    
    private View.OnLongClickListener mLongClickListener;
    private View.OnClickListener mClickListener;

	public void setViewChangeListener(ViewChangeListener listener)
	{
		mListener = listener;
	}
	
	public void setOnGestureListener(OnGestureListener listener)
	{
		mGestureListener = listener;
	}

    public ContentViewGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        mScroller = new Scroller(getContext());
        
        // Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8)
    		mGestureDetector = new MultitouchGestureDetector(context, new SimpleScaleListener());
    }

    public ContentViewGroup(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ContentViewGroup(Context context)
    {
        this(context, null, 0);
    }
    
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l)
    {
    	mLongClickListener = l;
    	updateOnLongClickListener();
    }
    
    /**
     * Applies the stored listener only to the children present at call time.
     */
    private void updateOnLongClickListener()
    {
    	int count = getChildCount();
        for (int i = 0; i < count; ++i)
        {
        	getChildAt(i).setOnLongClickListener(mLongClickListener);
        }
    }
    
    @Override
    public void setOnClickListener(View.OnClickListener l)
    {
    	mClickListener = l;
    	updateOnClickListener();
    }
    
    private void updateOnClickListener()
    {
    	int count = getChildCount();
        for (int i = 0; i < count; ++i)
        {
        	getChildAt(i).setOnClickListener(mClickListener);
        }
    }
    
    @Override
    public void computeScroll()
    {
        // While the animation runs, each frame moves the scroll position and asks for another
        // frame. Once the animation is done, a pending target screen is committed exactly once.
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        else if (mNextScreen != INVALID_SCREEN)
        {
        	if (mNextScreen != mCurrentScreen)
        	{
        		final int nextScreen = mNextScreen;
        		mNextScreen = INVALID_SCREEN;
	            // Clamped again because the screen count may have changed during the animation.
	            setCurrentScreenInternal(Math.max(0, Math.min(nextScreen, getScreenCount() - 1)));
	            if (mListener != null)
	            	mListener.onFinishedScroll(getCurrentScreenView());
        	}
        	else
        		mNextScreen = INVALID_SCREEN;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Each child gets the parent's width spec unchanged, so every screen is as wide as this
        // view, while its height spec subtracts the vertical padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(child == null) continue;
            
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // Children without layout params default to filling the parent.
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                child.setLayoutParams(lp);
            }
            final int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
            
            child.measure(widthMeasureSpec, childHeightSpec);            
        }
        
        // Only the first measure positions the scroll on the current screen, because scroll x
        // equals screen × width.
        if (mFirstLayout)
        {
            scrollTo(mCurrentScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
            mFirstLayout = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    	try
    	{    
	        // Child i is placed at (mBaseScreen + i) × width, so scrollTo(screen × width) shows
	        // that screen. For example, with base 4 and width 480 the first child starts at x =
	        // 1920.
	        int childLeft = mBaseScreen * getWidth();
	        final int count = getChildCount();
	        for (int i = 0; i < count; i++) {
	            final View child = getChildAt(i);
	            if(child == null) continue; 
	            
	            if(child.getVisibility() == View.GONE) continue;
	            
	            final int childWidth = child.getMeasuredWidth();
	            child.layout(childLeft, getPaddingTop(), childLeft + childWidth, getPaddingTop() + child.getMeasuredHeight());
	            childLeft += childWidth;
	        }
    	}
    	catch(ClassCastException ex)
    	{
    		Diagnostics.e(TAG, ex);
    	}
        catch(Exception ex)
        {
            Diagnostics.e(TAG, ex);
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate)
    {
        int screen = indexOfChild(child);
        // Returning true reports the request as handled. This happens while animating or for a
        // child that is not the current screen, so no scroll toward that child occurs.
        if (screen != mCurrentScreen - mBaseScreen || !mScroller.isFinished())
        {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect)
    {
        if (getChildCount() > 0)
        {
        	// A pending target screen takes precedence over the current one while a scroll is
        	// under way.
        	int focusableScreen = mBaseScreen;
        	if (mNextScreen != INVALID_SCREEN)
        		focusableScreen = mNextScreen;
        	else
        		focusableScreen = mCurrentScreen;
            View v = getChildAt(focusableScreen - mBaseScreen);
            if (v != null)
            	v.requestFocus(direction, previouslyFocusedRect);
        }
        return false;
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction)
    {
        // Arrow-key focus leaving the current screen turns into a page scroll when a neighboring
        // screen exists.
        if (direction == View.FOCUS_LEFT)
        {
            if (getCurrentScreen() > 0)
            {
            	scrollToScreen(getCurrentScreen() - 1);
                return true;
            }
        }
        else if (direction == View.FOCUS_RIGHT)
        {
            if (getCurrentScreen() < getScreenCount() - 1)
            {
            	scrollToScreen(getCurrentScreen() + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction)
    {
    	// Offers the current screen's focusables, plus those of the adjacent child in the search
    	// direction.
    	View cView = getChildAt(mCurrentScreen - mBaseScreen);
    	if (cView != null)
    	{
    		getChildAt(mCurrentScreen - mBaseScreen).addFocusables(views, direction);
	        if (direction == View.FOCUS_LEFT)
	        {
	            if (mCurrentScreen - mBaseScreen > 0)
	                getChildAt(mCurrentScreen - mBaseScreen - 1).addFocusables(views, direction);
	        }
	        else if (direction == View.FOCUS_RIGHT)
	        {
	            if (mCurrentScreen - mBaseScreen < getChildCount() - 1)
	                getChildAt(mCurrentScreen - mBaseScreen + 1).addFocusables(views, direction);
	        }
    	}
    	else
    	{
    		Diagnostics.e(TAG, "addFocusables - view is null" );
    	}
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (!mTouchEventsEnabled) return false;
		
		// ACTION_MASK strips the pointer index bits so multitouch actions compare correctly.
		final int action = (ev.getAction() & MotionEvent.ACTION_MASK);

		// A drag that is already horizontal keeps being intercepted without further checks.
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState == TOUCH_STATE_SCROLLING))
		{
			return true;
		}
		
		if (mGestureDetector != null)
		{
			// Sees every event, and once a multitouch gesture is in progress the events are
			// intercepted so children never get them.
			mGestureDetector.onTouchEvent(ev);
		
			if (mGestureDetector.isInProgress())
			{
				return true;
			}
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				mAllowLongPress = true;

				// A touch that lands during an animation catches it as a drag instead of passing
				// to a child.
				mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
				break;

			case MotionEvent.ACTION_MOVE:
			{
				final int xDiff = (int) Math.abs(x - mLastMotionX);
				final int yDiff = (int) Math.abs(y - mLastMotionY);

				// Movement past the slop on x only starts a horizontal drag, and on y only defers
				// to the children. When both axes exceed the slop, the state is left unchanged.
				final int touchSlop = ViewConfiguration.getTouchSlop();
				boolean xMoved = xDiff > touchSlop;
				boolean yMoved = yDiff > touchSlop;

				if (xMoved || yMoved)
				{
					if (xMoved && !yMoved)
					{
						mTouchState = TOUCH_STATE_SCROLLING;
					}
					if (yMoved && !xMoved)
					{
						mTouchState = TOUCH_STATE_SCROLLING_DEFERRED;
					}

					// The first significant movement cancels any pending long press on the current
					// child.
					if (mAllowLongPress)
					{
						mAllowLongPress = false;
						View currentScreen = getChildAt(mCurrentScreen - mBaseScreen);
						currentScreen.cancelLongPress();
					}
				}

				break;
			}
			case MotionEvent.ACTION_UP:
				// A finger lifted with no drag counts as a tap on the whole layout.
				if (mListener != null)
				{
					if (mTouchState == TOUCH_STATE_REST)
						mListener.onLayoutClicked();
				}
				
				mTouchState = TOUCH_STATE_REST;
				break;
			case MotionEvent.ACTION_CANCEL:
				mTouchState = TOUCH_STATE_REST;
		}

		// Returning true only for horizontal drags sends later events to onTouchEvent, and the
		// child receives a cancel.
		return (mTouchState == TOUCH_STATE_SCROLLING);
	}

	/**
	 * Enables or disables handling of touch events
	 * 
	 * @param value
	 *            Enables/disables user interactions
	 */
	public void setTouchEventsEnabled(boolean value)
	{
		mTouchEventsEnabled = value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// The gesture detector also sees events reaching this view directly, not only intercepted
		// ones.
		if (mGestureDetector != null)
		{
			mGestureDetector.onTouchEvent(ev);
		}
		
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = (ev.getAction() & MotionEvent.ACTION_MASK);
		final float x = ev.getX();

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				// A touch down stops any running scroll animation where it is.
				if (!mScroller.isFinished())
				{
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTouchState == TOUCH_STATE_SCROLLING)
				{
					// deltaX is positive when the finger moves left, which scrolls content right.
					final int deltaX = (int) (mLastMotionX - x);
					mLastMotionX = x;
					final int mScrollX = getScrollX();

					if (deltaX < 0)
					{
						if (mScrollX > 0)
						{
							// Clamped so the scroll never goes below 0. For example, with scrollX
							// 100 and deltaX -150 it scrolls by -100.
							scrollBy(Math.max(-mScrollX, deltaX), 0);
						}
					}
					else if (deltaX > 0)
					{
						// Remaining distance before the last child's right edge reaches the view's
						// right edge.
						final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - mScrollX - getWidth();

						if (availableToScroll > 0)
						{
							scrollBy(Math.min(availableToScroll, deltaX), 0);
						}
					}
				}

				break;

			case MotionEvent.ACTION_UP:
				if (mTouchState == TOUCH_STATE_SCROLLING)
				{
					final VelocityTracker velocityTracker = mVelocityTracker;
					// Velocity in pixels per second, and a positive value means the finger moved
					// right, toward the previous screen.
					velocityTracker.computeCurrentVelocity(1000);
					int velocityX = (int) velocityTracker.getXVelocity();

					if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0)
					{
						scrollToScreen(mCurrentScreen - 1);
					}
					else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getScreenCount() - 1)
					{
						scrollToScreen(mCurrentScreen + 1);
					}
					else
					{
						final int screenWidth = getWidth();
						// Without a fling, the screen nearest to the scroll position is chosen.
						// For example, with width 480 and scrollX 700 the result is (700 + 240) /
						// 480 = 1.
						int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
						scrollToScreen(whichScreen);
					}

					if (mVelocityTracker != null)
					{
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}
				}

				mTouchState = TOUCH_STATE_REST;
				break;
			case MotionEvent.ACTION_CANCEL:
				mTouchState = TOUCH_STATE_REST;
				break;
		}

		// Every event is consumed so the gesture keeps arriving here.
		return true;
	}

	public void scrollLeft()
	{
		// Ignored while a target screen is pending or an animation runs, so repeated calls cannot
		// stack.
		if (mNextScreen == INVALID_SCREEN && mCurrentScreen > 0 && mScroller.isFinished())
			scrollToScreen(mCurrentScreen - 1);
	}

	public void scrollRight()
	{
		if (mNextScreen == INVALID_SCREEN && mCurrentScreen < getScreenCount() - 1 && mScroller.isFinished())
			scrollToScreen(mCurrentScreen + 1);
	}

	public void scrollToScreen(int whichScreen)
	{
		// The clamp and target are set here, while the child rebinding waits for computeScroll
		// after the animation.
		whichScreen = Math.max(0, Math.min(whichScreen, getScreenCount() - 1));
		final boolean changingScreens = whichScreen != mCurrentScreen;

		mNextScreen = whichScreen;

		// Focus fix
		final View focusedChild = getFocusedChild();
		// Clears focus held by the outgoing screen so it does not stay on a view that is about to
		// be recycled.
		if (focusedChild != null && changingScreens
				&& focusedChild == getChildAt(mCurrentScreen - mBaseScreen))
		{
			focusedChild.clearFocus();
		}

		final int mScrollX = getScrollX();
		final int newX = whichScreen * getWidth();
		final int delta = newX - mScrollX;
		// Duration is 2 ms per pixel, so a 480 px move takes 960 ms.
		mScroller.startScroll(mScrollX, 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}
	
    public boolean allowLongPress()
    {
    	return mAllowLongPress;
    }

	public int getCurrentScreen()
	{
		return mCurrentScreen;
	}

    public View getCurrentScreenView()
    {
		// Child index equals screen index minus mBaseScreen. The neighbor getters may return null
		// at the ends of the window.
		return getChildAt(mCurrentScreen - mBaseScreen);
    }
    
    public View getNextScreenView()
    {
		return getChildAt(mCurrentScreen - mBaseScreen + 1);
    }
    
    public View getPrevScreenView()
    {
		return getChildAt(mCurrentScreen - mBaseScreen - 1);
    }
    
    /**
     * Remove screen for given index
     * and calls setCurrentScreen
     *
     * @param screen Screen to remove
     */
    public void removeScreen(int screen)
    {
    	((BaseItemsAdapter)mAdapter).removeItem(screen);
    	// Dropping all children makes setCurrentScreen(0) rebuild the whole window from the
    	// adapter.
    	removeAllViews();
    	setCurrentScreen(0);
    }

    public void setCurrentScreen(int currentScreen)
	{
        // Clamps and rebinds, then jumps to the screen without animation.
        setCurrentScreenInternal(Math.max(0, Math.min(currentScreen, getScreenCount() - 1)));
        scrollTo(mCurrentScreen * getWidth(), 0);
        invalidate();
	}

	/**
	 * Moves the child window so it covers the previous, current and next screens. A step of one
	 * reuses the child that falls out of the window as the convert view for the new edge screen,
	 * while larger jumps or an empty view rebuild everything. For example, with screens 0–9 and
	 * current 4, the children are 3, 4, 5 with base 3. Moving to 5 removes child 3, rebinds it to
	 * 6 and sets base 4.
	 */
	private void setCurrentScreenInternal(int currentScreen)
	{
		int oldCurrentScreen = mCurrentScreen;
	    mCurrentScreen = currentScreen;
	    
	    if (mAdapter != null)
	    {
	    	if (mCurrentScreen == 0)
	    	{
	    		// Screen 0 has no previous screen, so child 0 is the current screen itself.
	    		mBaseScreen = 0;
	    	}
	    	else
	    	{
	    		mBaseScreen = mCurrentScreen - 1;
	    	}
	    	
	    	// A step of zero with existing children falls through both branches and leaves the
	    	// children as they are.
	    	if ((getChildCount() != 0) && (Math.abs(mCurrentScreen - oldCurrentScreen) == 1))
	    	{
	    		// just shift children and add one view if needed
	    		View v = null;
	    		if (mCurrentScreen - oldCurrentScreen == 1)
	    		{
	    			// add View at the end
	    			if (getChildCount() > 2)
	    			{
	    				// remove the view at location 0 and rebind it to the next screen
	    				v = getChildAt(0);
	    				removeViewAt(0);
	    			}
	    			else
	    			{
	    				// for one child when the current screen is the last one
	    				if (getChildCount() == 1)
	    				{
	    					// With a single child, the current view is added when the new screen
	    					// is the last one.
	    					if (mCurrentScreen == getScreenCount() - 1)
	    					{
	    						addView(mAdapter.getView(mCurrentScreen, v, this));
	    					}
	    				}
	    			}
	    			if (mCurrentScreen < getScreenCount() - 1)
	    			{
	    				addView(mAdapter.getView(mCurrentScreen + 1, v, this));
	    			}
	    		}
	    		else
	    		{
	    			// add View at the beginning
	    			if (getChildCount() > 2)
	    			{
	    				// remove the view at location 2 and rebind it to the previous screen
	    				v = getChildAt(2);
	    				// Removing index 2 before inserting at 0 keeps the order previous,
	    				// current, next.
	    				removeViewAt(2);
	    			}
	    			if (mCurrentScreen > 0)
	    			{
	    				addView(mAdapter.getView(mCurrentScreen - 1, v, this), 0);
	    			}
	    		}
	    	}
	    	else
	    	{
	    		// no children yet, or jumped by more than one screen
	    		if ((getChildCount() == 0) || (Math.abs(mCurrentScreen - oldCurrentScreen) > 1))
	    		{
	    			View v1 = null; // prev
	    			View v2 = null; // current
	    			View v3 = null; // next
	    			
	    			// Old children are taken as convert views by position before all are removed.
	    			if (getChildCount() > 0) v1 = getChildAt(0);
	    			if (getChildCount() > 1)
	    			{
	    				v2 = getChildAt(1);
	    			}
	    			if (getChildCount() > 2) v3 = getChildAt(2);
	    			
	    			removeAllViews();
	    			// add all views if we removed all
	    			v2 = mAdapter.getView(mCurrentScreen, v2, this);
	    			if (mCurrentScreen < getScreenCount() - 1)
	    			{
	    				v3 = mAdapter.getView(mCurrentScreen + 1, v3, this); 
	    			}
	    			else
	    			{
	    				v3 = null;
	    			}
	    			if (mCurrentScreen > 0)
	    			{
	    				v1 = mAdapter.getView(mCurrentScreen - 1, v1, this);
	    			}
	    			else
	    			{
	    				v1 = null;
	    			}
	    			// Null views at either end are skipped, so the first and last screens have
	    			// only two children.
	    			if (v1 != null) addView(v1);
	    			if (v2 != null) addView(v2);
	    			if (v3 != null) addView(v3);
	    		}
	    	}
	    }
	    else
	    {
	    	// Without an adapter, children are added directly and all are laid out from screen 0.
	    	mBaseScreen = 0;
	    }
	}
    
    public int getScreenCount()
    {
    	// The adapter's count, not the child count, is the number of screens whenever an adapter
    	// is set.
    	return mAdapter != null ? mAdapter.getCount() : getChildCount();
    }

	public Adapter getAdapter()
	{
		return mAdapter;
	}

	public void setAdapter(Adapter adapter)
	{
		mAdapter = adapter;
		// Clears the children so the next setCurrentScreen rebuilds them from the new adapter.
		// mCurrentScreen is not reset.
		removeAllViews();
	}
    
	/**
	 * Turns the detector's callbacks into OnGestureListener calls. It compares the focus point and
	 * scale factor at the start and end of a gesture.
	 */
	class SimpleScaleListener extends MultitouchGestureDetector.SimpleOnScaleGestureListener
	{
		private float mStartX = 0F;
		private float mStartY = 0F;
		private float mStartF = 0F;
		@Override
		public boolean onScale(MultitouchGestureDetector detector)
		{
			if (mGestureListener == null) return false;

			// Returning false keeps the detector from resetting its baseline, so getScaleFactor
			// stays relative to the gesture start.
			mGestureListener.onScale(detector.getScaleFactor());
			return false;
		}

		@Override
		public boolean onScaleBegin(MultitouchGestureDetector detector)
		{
			// Records the focus point and factor used by onScaleEnd to classify the gesture.
			mStartX = detector.getFocusX();
			mStartY = detector.getFocusY();
			mStartF = detector.getScaleFactor();
			return true;
		}

		@Override
		public void onScaleEnd(MultitouchGestureDetector detector)
		{
			if (mGestureListener == null) return;

			float endX = detector.getFocusX();
			float endY = detector.getFocusY();
			float endF = detector.getScaleFactor();
			
			// Start minus end, so a negative xdiff means the focus ended to the right of where it
			// began.
			float xdiff = mStartX - endX;
			float ydiff = mStartY - endY;
			float fdiff = mStartF - endF;
		
			// filter out swipes that are actually scaling operations
			if (Math.abs(fdiff) < 0.4F)
			{
    			// horizontal or vertical swipe
				if (Math.abs(xdiff) > Math.abs(ydiff))
				{
					// The larger axis of focus movement decides the direction, and the sign picks
					// the side.
					if (xdiff < 0F)
					{
						mGestureListener.onSwipeRight();
					}
					else
					{
						mGestureListener.onSwipeLeft();
					}
				}
				else
				{
					if (ydiff < 0F)
					{
						mGestureListener.onSwipeDown();
					}
					else
					{
						mGestureListener.onSwipeUp();
					}
				}
			}
			else
			{
				// A factor change of 0.4 or more counts as a pinch. For example, a factor going
				// from 1.0 to 1.5 gives fdiff −0.5, which triggers onEndScale.
				mGestureListener.onEndScale();
			}
		}
	}
}
