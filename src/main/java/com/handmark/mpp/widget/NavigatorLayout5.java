/*
 * Builds a one-row navigator: outside sub-navigator mode it loads the root group's child bookmarks
 * from GroupDataCache, picks the current top bookmark and shows its label in an inflated header,
 * then adds a Gallery of that bookmark's groups backed by a NavigatorAdapter. Gallery selections
 * restyle the tab views through updateSelectedView and report the chosen group id through
 * notifyOnGroupChanged. onCreate must run before setTopGroup or onItemSelected, because it creates
 * mAdapter and mGroupsGallery; selection callbacks are ignored until mInitialized is set at its
 * end.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

public class NavigatorLayout5 extends NavigatorLayoutBase implements AdapterView.OnItemSelectedListener
{
	private static final String TAG = "NavigatorLayout5"; //$NON-NLS-1$
	
	/**
	 * Replaced, not reused, by each addGalleryView call, so it always refers to the gallery
	 * currently attached to this layout.
	 */
	private Gallery mGroupsGallery = null;
	
	protected View mSubNavigator = null;
	
	public NavigatorLayout5(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public NavigatorLayout5(Context context)
	{
		this(context, null);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState, boolean isSubNavigator, String bookmarkId)
    {
    	// A null id keeps whatever mCurTopBookmarkId already holds.
    	if(bookmarkId != null)
    	{
    		mCurTopBookmarkId = bookmarkId;
    	}
    	
    	// Sub-navigator mode only detaches an earlier sub view; no header is inflated on this
    	// path.
    	if(isSubNavigator)
    	{
    		if(mSubNavigator != null)
    		{
    			this.removeView(mSubNavigator);
    		}    		
    	}
    	else
    	{
            mTopBookmarks = GroupDataCache.getInstance().getChildBookmarks("G000"); //$NON-NLS-1$
            // With no current id the first child becomes current; if the child list is empty the
            // id stays empty.
            if(mCurTopBookmarkId.length() == 0)
            {
            	if(mTopBookmarks.size() > 0)
            	{
            		Bookmark bItem = mTopBookmarks.get(0);
            		mCurTopBookmarkId = bItem.Id;
            	}
            }
            
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View navLayout = inflater.inflate(R.layout.navigator_layout_5, null);
            navLayout.setOnClickListener(mOnClickTopBookmark);
            Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(mCurTopBookmarkId);
	        TextView tvBookmark = (TextView)navLayout.findViewById(R.id.bookmark_title);
	        tvBookmark.setText(bookmark.Label);
            this.addView(navLayout);    		
    	}

        // Create an adapter to describe the data set we're going to display.
        mAdapter = 
            			new NavigatorAdapter(getContext(), mCurTopBookmarkId);
        // mAdapter is assigned just above because addGalleryView binds the new gallery to it.
        addGalleryView();
        
        mInitialized = true;
    }
    
    protected void addGalleryView()
    {
        // Detaching the old gallery first keeps repeated calls from stacking several galleries in
        // the layout.
        if(mGroupsGallery != null)
        {
        	removeView(mGroupsGallery);
        }
        mGroupsGallery = new Gallery(getContext());
        // Full alpha keeps unselected tabs opaque, so the bold text and focus colour set by
        // updateSelectedView are the only selection cue; with fling callbacks off, selection is
        // reported only once a fling settles.
        mGroupsGallery.setUnselectedAlpha(255.f);
        mGroupsGallery.setCallbackDuringFling(false);
        mGroupsGallery.setAdapter(mAdapter);
        mGroupsGallery.setOnItemSelectedListener(this);
        mGroupsGallery.setGravity(Gravity.CENTER_VERTICAL);
        mGroupsGallery.setSpacing(0);
        addView(mGroupsGallery);
    }
    
    private OnClickListener mOnClickTopBookmark = new OnClickListener()
    {        
		@Override
		public void onClick(View v) 
		{	
		}        	
    };

	/**
	 * Resets every gallery child to the plain style, then bolds v; all children are cast to
	 * TextView. A null v is looked up from position relative to the first visible position.
	 */
	protected void updateSelectedView(View v, int position)
	{
		Diagnostics.d(TAG, "updateSelectedView position=" + position); //$NON-NLS-1$
		// Every visible child is reset to the plain style first, so only one tab stays bold after
		// the call.
		int count = mGroupsGallery.getChildCount();
		int color = getResources().getColor(R.color.color_subtab_text_not_focus);
		for(int i=0; i<count; i++)
		{
			TextView tView = (TextView)mGroupsGallery.getChildAt(i);
			tView.setTypeface(Typeface.DEFAULT);
			tView.setTextColor(color);
		}
		
		if(v == null)
		{
			// Gallery children are indexed from the first visible item: position 5 with first
			// visible position 3 maps to child 2; an off-screen position yields null and nothing
			// is bolded.
			v = mGroupsGallery.getChildAt(position - mGroupsGallery.getFirstVisiblePosition());
		}
		
		if(v != null)
		{
			int color1 = getResources().getColor(R.color.color_subtab_text_focus);
			((TextView)v).setTypeface(Typeface.DEFAULT_BOLD);
			((TextView)v).setTextColor(color1);
		}		
	}

	@Override
	public void setTopGroup(String bookmarkId)
	{	
		Diagnostics.d(TAG, "setTopGroup bookmarkId=" + bookmarkId); //$NON-NLS-1$
		// An empty id rebuilds the gallery and then keeps the current position as the target.
		if(bookmarkId.length() == 0)
		{
			addGalleryView();
		}
		
		int currentPos = mGroupsGallery.getSelectedItemPosition();
		int idx = (bookmarkId.length() == 0) ? currentPos : mAdapter.getGroupIndex(bookmarkId);
		// When the target is already selected, the selected view is restyled here directly;
		// otherwise setSelection moves the gallery and the restyle and group report happen in
		// onItemSelected.
		if(idx == currentPos)
		{
			View v = mGroupsGallery.getSelectedView();
			if(v != null)
			{
				updateSelectedView(v, idx);
			}
		}
		else
		{
			mGroupsGallery.setSelection(idx);
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		if(mInitialized)
		{
			Diagnostics.d(TAG, "onItemSelected position=" + position); //$NON-NLS-1$
			updateSelectedView(v, position);
			if(mAdapter != null)
			{
				notifyOnGroupChanged(mAdapter.getGroupId(position));
			}
			// After the first handled selection, later default-item lookups are no longer
			// suppressed.
			mIgnoreDefaults = false;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}
}
