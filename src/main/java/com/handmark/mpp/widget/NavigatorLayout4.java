/*
 * Shows a gallery of the current bookmark's child groups, with a position container in top mode
 * and a bookmark header in sub mode. onCreate picks the bookmark id, builds the adapter and hands
 * off to addGalleryView. That method also shrinks this view to zero height when there are no
 * groups and restores the saved height when groups return. Selection through the gallery or
 * setTopGroup enlarges and recolors the chosen item, updates the position container and reports
 * the group. mActivePosition prevents a repeat report for the same position.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class NavigatorLayout4 extends NavigatorLayoutBase implements AdapterView.OnItemSelectedListener
{
    private static final String TAG = "NavigatorLayout4";
    private LinearLayout mPositionContainer = null;
    private Gallery mGroupsGallery = null;
    private View mSubNavigator = null;
    /**
     * mExpandedHeight keeps the layout height from before the first collapse. mCollapsed guards it
     * so a second collapse does not overwrite it with 0.
     */
    private boolean mCollapsed = false;
    private int mExpandedHeight = 0;
    /**
     * Last reported position. Because it starts at 0, a first selection of item 0 is not reported
     * through notifyOnGroupChanged.
     */
    private int mActivePosition = 0;

    public NavigatorLayout4(Context context)
    {
    	this(context, null);
    }

    public NavigatorLayout4(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        setBackgroundResource(R.drawable.nav4_background);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean isSubNavigator, String bookmarkId)
    {
    	// A null id keeps whatever mCurTopBookmarkId already holds. An empty id in top mode falls
    	// back to "G000" below.
    	if(bookmarkId != null)
			mCurTopBookmarkId = bookmarkId;

    	Context context = getContext();

    	boolean bAddPositionContainer = false;
    	if(isSubNavigator)
    	{
    		if(mSubNavigator != null)
    			removeView(mSubNavigator);

    		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    		//add subnavigator
    		Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
    		mSubNavigator = inflater.inflate(R.layout.subnavigator_layout_4, null);
    		if(bookmark != null)
    		{
                TextView tvLabel = (TextView)mSubNavigator.findViewById(R.id.label);
                tvLabel.setText(bookmark.Label);

     			Enclosure imageEnclosure = bookmark.getDefaultIcon();
     			if(imageEnclosure != null)
     			{
    	            ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
    	        	// The icon is fetched without a bounds rectangle, and the image view is not
    	        	// tagged.
    	        	Bitmap bitmap = imageEnclosure.getBitmap();
    	        	if(bitmap != null)
        	            ivIcon.setImageBitmap(bitmap);
    	        	else
    	        	{
            	        if(mHandler == null)
            	        	mHandler = new Handler();
    	        		imageEnclosure.setImageReadyListener(this, ivIcon);
    	        	}
     			}
    		}
 			addView(mSubNavigator);    		
    	}
    	else
    	{
    		if(mCurTopBookmarkId.length() == 0)
    			mCurTopBookmarkId = "G000";

    		// Only top mode gets the position container.
    		bAddPositionContainer = true;
    	}
    	
		//add gallery
		mAdapter = new NavigatorAdapter(context, mCurTopBookmarkId);
		addGalleryView(bAddPositionContainer);
		
		mInitialized = true;
    }

    protected void addGalleryView(boolean bAddPositionContainer)
    {
    	if(mPositionContainer != null)
    		removeView(mPositionContainer);
    	
    	Context context = getContext();
    	if(mAdapter != null)
    	{
    		// The position container is added only when there are at least two groups, and it is
    		// added before the gallery in child order.
    		if(bAddPositionContainer && mAdapter.getCount() > 1)
    		{
    			int toppadding = Utils.getPixels(context, 10);
    			int bottompadding = Utils.getPixels(context, 5);

				mPositionContainer = new LinearLayout(context);
				mPositionContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				mPositionContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mPositionContainer.setPadding(0, toppadding, 0, bottompadding);
				mPositionContainer.removeAllViews();
				addView(mPositionContainer);
    		}
    		
    		if(mGroupsGallery != null)
    			removeView(mGroupsGallery);
    		
			mGroupsGallery = new Gallery(context);
			mGroupsGallery.setUnselectedAlpha(255.0f);
			mGroupsGallery.setCallbackDuringFling(false);
			mGroupsGallery.setSpacing(0);
			mGroupsGallery.setAdapter(mAdapter);
			mGroupsGallery.setOnItemSelectedListener(this);
			mGroupsGallery.setGravity(Gravity.BOTTOM);
			addView(mGroupsGallery);
			
			//collapse the navigator when there are no groups
			if(mAdapter.getCount() == 0)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
				if(!mCollapsed)
				{
					// Height is saved only on the first collapse, so collapsing twice does not
					// replace it with 0.
					mExpandedHeight = params.height;
					mCollapsed = true;
				}
				params.height = 0;
				setLayoutParams(params);
			}
			else if(mCollapsed)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
				params.height = mExpandedHeight;
				mCollapsed = false;
				setLayoutParams(params);
			}
		}
    }
    
	/**
	 * Sets every visible item to size 12 and the unfocused color, then enlarges v to 20 with the
	 * focus color. A null v is not looked up, so nothing is highlighted in that case. If a
	 * position container exists, it is updated with the position and adapter count either way.
	 */
	protected void updateSelectedView(View v, int position)
	{
		if(mGroupsGallery != null)
		{
			int count = mGroupsGallery.getChildCount();
			int defaultColor = getResources().getColor(R.color.color_nav4_text_not_focus);
			for(int i = 0; i < count; i++)
			{
				TextView tView = (TextView)mGroupsGallery.getChildAt(i);
				tView.setTextSize(12.0f);
				tView.setTextColor(defaultColor);
			}

			if(mPositionContainer != null)
				Utils.setProgressBar(mPositionContainer, position, mAdapter.getCount(), getContext());
			
			if(v != null)
			{
				int color = getResources().getColor(R.color.color_nav4_text_focus);
				((TextView)v).setTextSize(20.0f);
				((TextView)v).setTextColor(color);
			}
		}
	}
	    
    /**
     * An empty id reapplies the current position. An equal index is restyled directly because no
     * new selection fires. mActivePosition is set so the resulting onItemSelected does not report
     * again.
     */
    @Override
    public void setTopGroup(String bookmarkId)
    {
    	Diagnostics.d(TAG, "setTopGroup bookmarkId=" + bookmarkId);
    	
 		if(mGroupsGallery != null)
 		{
    		int idx;
			int currentPos = mGroupsGallery.getSelectedItemPosition();
			if(bookmarkId.length() == 0)
				idx = currentPos;
			else
				idx = mAdapter.getGroupIndex(bookmarkId);

			if(idx == currentPos)
			{
				View v = mGroupsGallery.getSelectedView();
				if(v != null)
				{
					updateSelectedView(v, idx);
				}
			}
			else
				mGroupsGallery.setSelection(idx);
			
			notifyOnGroupChanged(bookmarkId);
			mActivePosition = idx;
 		} 		
    }

    /**
     * Ignored before onCreate completes. It reports only a position that differs from the last
     * one, then clears mIgnoreDefaults.
     */
    @Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
    	if(mInitialized)
    	{
    		updateSelectedView(v, position);
 
    		if(mAdapter != null && position != mActivePosition)
    		{
    			notifyOnGroupChanged(mAdapter.getGroupId(position));
    			mActivePosition = position;
    		}

    		mIgnoreDefaults = false;
    	}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
