/*
 * Shows a header for a single bookmark in sub mode, with its label and an enclosure icon filled in
 * later if not yet loaded. In top mode it only loads the children of "G000" into mTopBookmarks and
 * adds no views. There is no gallery, so setTopGroup does nothing.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class NavigatorLayout3 extends NavigatorLayoutBase
{
	protected View mSubNavigator = null;
	
    public NavigatorLayout3(Context context)
    {
    	this(context, null);
    }

    public NavigatorLayout3(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean isSubNavigator, String bookmarkId)
    {
    	if(isSubNavigator)
    	{
    		if(mSubNavigator != null)
    			removeView(mSubNavigator);
    		
    		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		
			// A null id skips the cache lookup, leaving the inflated header with its layout
			// defaults. An empty id gets no fallback here.
			Bookmark bookmark = null;
			if(bookmarkId != null)
				bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);

	        //add subnavigator
    		mSubNavigator = inflater.inflate(R.layout.subnavigator_layout_3, null);
    		if(bookmark != null)
    		{
                TextView tvLabel = (TextView)mSubNavigator.findViewById(R.id.label);
                tvLabel.setText(bookmark.Label);

     			Enclosure imageEnclosure = bookmark.getDefaultIcon();
     			if(imageEnclosure != null)
     			{
    	            ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
    				// The icon is requested as a square of 30 units via Utils.getPixels. If it is
    				// not ready, the view is tagged with the bookmark id and a listener is
    				// registered, with mHandler created first if missing.
    				int pixels = Utils.getPixels(getContext(), 30);
    	        	Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
    	        	if(bitmap != null)
        	            ivIcon.setImageBitmap(bitmap);
    	        	else
    	        	{
            	        if(mHandler == null)
            	        	mHandler = new Handler();
    	        		ivIcon.setTag(bookmark.Id);
    	        		imageEnclosure.setImageReadyListener(this, ivIcon);
    	        	}
     			}
    		}
 			addView(mSubNavigator);    		
    	}
    	else
    		mTopBookmarks = GroupDataCache.getInstance().getChildBookmarks("G000");

		// Set in both modes, and never cleared here before the rebuild starts.
		mInitialized = true;
    }

    @Override
    public void setTopGroup(String bookmarkId)
    {
    	//nothing to do here
    }
}
