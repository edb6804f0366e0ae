/*
 * Draws a channel-colored tab that shows a pressed, active or inactive state. onDraw paints three
 * layers in order. First comes the channel color, as a full fill when flat or otherwise as an
 * inset rounded rectangle cached per color in a static map. Next comes a state nine-patch picked
 * by getStateDrawable, and last a tiled pattern bitmap. The nine-patches and the pattern are
 * static: they are loaded lazily through loadStatics on each draw and shared by every instance
 * until clearStatics drops them. The setters and onTouchEvent only change mState and the flags
 * that getStateDrawable reads.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.HashMap;

public class GatewayChannelOverlay extends View
{
	private final static String TAG = "GatewayChannelOverlay";
	
    /**
     * Shared by all instances; each stays null until loadStatics succeeds for it.
     */
    private static NinePatchDrawable drawableactive = null;
    private static NinePatchDrawable drawableinactive = null;
    private static NinePatchDrawable drawablepressed = null;
	
    private static NinePatchDrawable drawableactive_flat = null;
    private static NinePatchDrawable drawableinactive_flat = null;
    private static NinePatchDrawable drawablepressed_flat = null;

    /**
     * Stays null if the resource is not a BitmapDrawable, and then onDraw skips the tiling.
     */
    private static Bitmap bmpcellpattern = null;
    
    private final static int ACTIVE = 1;
    private final static int INACTIVE = 2;
    private final static int PRESSED = 3;

	/**
	 * ARGB value, 0 until setChannelColor; its alpha of 0 makes the color layer transparent.
	 */
	private int mChannelColor = 0;
	/**
	 * 0 means no state chosen yet; unless the view is selected or always active, getStateDrawable
	 * then returns null and no nine-patch is drawn.
	 */
	private int mState = 0;
	/**
	 * When nonzero, onMeasure uses it in place of the shared mViewHeight.
	 */
	private int mHeight = 0;

	/**
	 * Static, so the first constructed instance fixes the default height for all later ones.
	 */
	private static int mViewHeight = 0;
	
	private boolean mIsFlat = false;
	private boolean mAlwaysActive = false;
	private boolean mSelected = false;

	private boolean mUseCellPattern = true;
    
	/**
	 * Maps an ARGB value to its rounded-rectangle drawable, so each distinct color builds one
	 * shape that all views then share.
	 */
	private static HashMap<Integer, Drawable> colorDrawables = null;
	
	
	public GatewayChannelOverlay(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	
		if (mViewHeight == 0) {
			if (Configuration.isXLargeLayout()) {
				mViewHeight = Utils.getDIP(56.0);
			} else if (Configuration.isLargeLayout()) {
				mViewHeight = Utils.getDIP(38.0);
			} else {
				mViewHeight = Utils.getDIP(42.0);
			}
		}
	}
	
	
    private void loadStatics() {
    	Resources res = getContext().getResources();
    	try {
    		// Each field is checked on its own, so anything still null after an earlier exception
    		// is retried on the next draw.
    		if (drawableactive == null) {
    			drawableactive = (NinePatchDrawable) res.getDrawable(R.drawable.ch_active);
    		}
    		if (drawableinactive == null) {		
    			drawableinactive = (NinePatchDrawable) res.getDrawable(R.drawable.ch_inactive);
    		}
    		if (drawablepressed == null) {
    			drawablepressed = (NinePatchDrawable) res.getDrawable(R.drawable.ch_pressed);
    		}

    		if (drawableactive_flat == null) {
    			drawableactive_flat = (NinePatchDrawable) res.getDrawable(R.drawable.ch_active_flat);
    		}
    		if (drawableinactive_flat == null) {		
    			drawableinactive_flat = (NinePatchDrawable) res.getDrawable(R.drawable.ch_inactive_flat);
    		}
    		if (drawablepressed_flat == null) {
    			drawablepressed_flat = (NinePatchDrawable) res.getDrawable(R.drawable.ch_pressed_flat);
    		}
    		
    		if (bmpcellpattern == null) {
    	    	Drawable d = res.getDrawable(R.drawable.story_cell_pattern);
    	    	if (d instanceof BitmapDrawable) {
    	    		bmpcellpattern = ((BitmapDrawable)d).getBitmap();
    	    	}
    		}
    	} catch (OutOfMemoryError e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * The next draw reloads the drawables and rebuilds the color shapes on demand.
     */
    public static void clearStatics() {
    	drawableactive = null;
    	drawableinactive = null;
    	drawablepressed = null;
    	drawableactive_flat = null;
    	drawableinactive_flat = null;
    	drawablepressed_flat = null;
    	bmpcellpattern = null;
    	if (colorDrawables != null) {
    		colorDrawables.clear();
    		colorDrawables = null;
    	}
    }

    public void setUseCellPattern(boolean usepattern) {
   		mUseCellPattern = usepattern;
    }

    public void setHeight(int height) {
    	mHeight = height;
    }
    
    /**
     * A flat view resets to inactive unless it is always active.
     */
    public void setIsFlat(boolean flat) {
    	mIsFlat = flat;
    	if (!mAlwaysActive) {
    		setInactive();
    	}
    }
    
    public void setAlwaysActive(boolean always) {
    	mAlwaysActive = always;
    	setActive();
    }
    
    /**
     * Overrides View.setSelected without calling super, so only this class's flag and mState
     * change.
     */
    public void setSelected(boolean selected) {
    	mSelected = selected;
    	if (selected) {
    		setActive();
    	} else {
    		setInactive();
    	}
    }
    
    public void setChannelColor(int color) {
		// Gives a view that has no state yet the inactive nine-patch, so a colored cell gets a
		// frame.
		if (mState == 0) { setInactive(); }
    	mChannelColor = color;
    }
    
    /**
     * Unlike the other setters, this one also calls invalidate to redraw.
     */
    public void resetState() {
   		if (mAlwaysActive) {
   			setActive();
   		} else {
   			setInactive();
   		}
    	invalidate();
    }
    
    private void setActive() {
    	mState = ACTIVE;
    }
    
    private void setInactive() {
    	mState = INACTIVE;
    }

    private void setPressed() { 
    	mState = PRESSED;
    }

	/**
	 * Pressed wins over everything. Selected, always-active or ACTIVE come next. INACTIVE comes
	 * last.
	 */
	private Drawable getStateDrawable() {
		loadStatics();
		
		Drawable drawable = null;

		if (mState == PRESSED) {
			// touchdown button
			drawable = (mIsFlat ? drawablepressed_flat : drawablepressed);
		} else if (mSelected || mAlwaysActive || mState == ACTIVE) {
			// active button
			drawable = (mIsFlat ? drawableactive_flat : drawableactive);
		} else {
			// Only reached with mState 0 or INACTIVE; state 0 returns null.
			if (mState == INACTIVE) {
				drawable = (mIsFlat ? drawableinactive_flat : drawableinactive);
			}
		}

		return drawable;
	}


	protected void onDraw(Canvas canvas)
    {
    	int mw = this.getWidth();
    	int mh = this.getHeight();
    	
    	Rect bounds = new Rect(0,0,mw,mh);
    	Drawable drawable;
    	
    	int a = Color.alpha(mChannelColor);
    	int r = Color.red(mChannelColor);
    	int g = Color.green(mChannelColor);
    	int b = Color.blue(mChannelColor);
		
		if (mIsFlat) {
			// The top of the story cell is flat and color goes top-to-bottom
			canvas.drawARGB(a,r,g,b);			
		} else {
			// Created on first non-flat draw and shared across instances.
			if (colorDrawables == null) { colorDrawables = new HashMap<Integer, Drawable>(); }

			Drawable d;
			
			if (colorDrawables.containsKey(mChannelColor)) {
				d = colorDrawables.get(mChannelColor);
			} else {
				// Eight values give the x and y radius of each of the four corners, 5px each.
				float[] outerR = new float[]{5f, 5f, 5f, 5f, 5f, 5f, 5f, 5f};
                RoundRectShape shape = new RoundRectShape(outerR, null,null);
                ShapeDrawable shapedrawable = new ShapeDrawable(shape);
                shapedrawable.getPaint().setColor(mChannelColor);
                d = shapedrawable;
                colorDrawables.put(mChannelColor,d);
			}
			
			if (d != null) {
				// Insets the fill by 4px on the sides and bottom and 5px on top; a 100x42 view
				// gets (4,5,96,38).
				Rect drect = new Rect(bounds.left + 4, bounds.top + 5, bounds.right - 4, bounds.bottom - 4);
				d.setBounds(drect);
				d.draw(canvas);
			}
		}

		// Drawn after the color so the frame overlays it; this call also runs loadStatics, so
		// bmpcellpattern is loaded before the tiling below.
		drawable = getStateDrawable();
		
    	if (drawable != null){
    		drawable.setBounds(bounds);  
    		drawable.draw(canvas);
    	}
    	    		
    	if (mUseCellPattern) {
    		if (bmpcellpattern != null) {
    			// apply cell pattern on top of color
    			int bmpwidth = bmpcellpattern.getWidth();
    			int bmpheight = bmpcellpattern.getHeight();
    			int xoffset;
    			int yoffset = 0;
    			int xcounter;

    			// Non-flat cells start the pattern 4px down, near the top of the inset fill.
    			if (!mIsFlat) { yoffset = 4; }
    			// Tiles row by row from the top-left; a 10x10 bitmap on a 320x42 view gives 32
    			// tiles per row.
    			while (yoffset < mh) {
    				xoffset = 0;
    				xcounter = 0;

    				while (xoffset < mw) {
    					canvas.drawBitmap(bmpcellpattern,xoffset,yoffset,null);
    					xoffset += bmpwidth;

						xcounter++;
						// Extra protection against a continuous loop
						if (xcounter > 100) {
							Diagnostics.e(TAG,"xcounter > 100 exceeded! mw=" + mw);
							return;
						}
    				}
    				yoffset += bmpheight;
    			}
    		}	
    	}
    }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

      // Takes the offered width whatever the measure mode is.
      final int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = mViewHeight;

      if (mHeight != 0) {
    	  height = mHeight;
      }
      setMeasuredDimension(width, height);
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev) {
   	  boolean bReturn;
   	  boolean bInvalidate = false;
      
   	  // Masking drops the pointer index bits so the switch sees only the plain action.
   	  final int action = ev.getAction() & MotionEvent.ACTION_MASK;
   	  switch (action) {
      case MotionEvent.ACTION_DOWN: {
       	  // Only clickable views show the pressed frame.
       	  if (isClickable()) {
       		  bInvalidate = true;
     		  setPressed();
       	  }
     	  break;
      }
      
      case MotionEvent.ACTION_UP: {
   		  // Selected or always-active views still draw the active frame after this, because
   		  // getStateDrawable checks those flags before mState.
   		  bInvalidate = true;
   		  setInactive();
   		  break;
      }

      case MotionEvent.ACTION_CANCEL: 
      case MotionEvent.ACTION_OUTSIDE: {
   		  setInactive();
   		  bInvalidate = true;
   		  break;
   	  }
      }
   	  
   	  // Pass it along
   	  bReturn = super.onTouchEvent(ev);
   	  
   	  if (bInvalidate) { invalidate(); }

   	  return bReturn;
   }

}
