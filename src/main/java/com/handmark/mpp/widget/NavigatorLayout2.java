/*
 * Builds a two-tier navigator. In top mode it shows a radio group of up to five tab buttons above
 * a horizontal gallery of the current tab's child groups. In sub mode it shows a header with one
 * bookmark's label and icon above the same kind of gallery. onCreate rebuilds the views with
 * mInitialized held false, so selection callbacks raised during setup are ignored. Checking a tab
 * reloads the adapter with that tab's children, selects its default or first item and notifies
 * listeners. A gallery selection or setTopGroup restyles the chosen item and reports its group,
 * and mActivePosition suppresses a repeat report for the same position.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.drawable.VersionedBitmapDrawable;
import com.handmark.mpp.util.Utils;

public class NavigatorLayout2 extends NavigatorLayoutBase implements AdapterView.OnItemSelectedListener
{
    private static final String TAG = "NavigatorLayout2";
    
	protected Gallery mSubGallery = null;
	protected RadioGroup mRadioGroup = null;
	protected View mSubNavigator = null;
	
    /**
     * Last gallery position reported through notifyOnGroupChanged. Starting at -1 means the first
     * real selection is reported, even at position 0.
     */
    private int mActivePosition = -1;

    public NavigatorLayout2(Context context)
    {
    	this(context, null);
    }

    public NavigatorLayout2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean isSubNavigator, String bookmarkId)
    {
    	// Cleared first so onItemSelected and the radio listener ignore callbacks raised while the
    	// views below are rebuilt, such as the setChecked calls in refreshButtons. It is set back
    	// to true only at the end.
    	mInitialized = false;

    	if(isSubNavigator)
    	{
    		// An empty id, but not a null one, falls back to the top tab saved in AppSettings.
    		if(bookmarkId != null && bookmarkId.length() == 0)
    		{
                AppSettings settings = AppSettings.getInstance();
                bookmarkId = settings.getTopTab();
    		}
    		mCurTopBookmarkId = bookmarkId;

    		// Removes the header from an earlier onCreate so that repeated calls do not stack
    		// headers.
    		if(mSubNavigator != null)
    			removeView(mSubNavigator);
    		
    		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    		//add subnavigator
    		Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
    		mSubNavigator = inflater.inflate(R.layout.subnavigator_layout_2, null);
    		// Without a cached bookmark the inflated header is still added, showing its layout's
    		// default label and image.
    		if(bookmark != null)
    		{
                TextView tvLabel = (TextView)mSubNavigator.findViewById(R.id.label);
                tvLabel.setText(bookmark.Label);

     			Enclosure imageEnclosure = bookmark.getDefaultIcon();
     			if(imageEnclosure != null)
     			{
    	            ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
    				// The icon is requested as a square of 30 units converted by Utils.getPixels.
    				// If no bitmap is ready yet, the view is tagged with the bookmark id and a
    				// listener is registered to supply the image later.
    				int pixels = Utils.getPixels(getContext(), 30);
    	        	Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
    	        	if(bitmap != null)
        	            ivIcon.setImageBitmap(bitmap);
    	        	else
    	        	{
            	        // mHandler is created lazily, only when an image-ready listener is about
            	        // to be registered.
            	        if(mHandler == null)
            	        	mHandler = new Handler();
    	        		ivIcon.setTag(bookmark.Id);
    	        		imageEnclosure.setImageReadyListener(this, ivIcon);
    	        	}
     			}
     			else if(bookmark.isFeed())
     	        {
     	            ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
     	            ivIcon.setImageResource(R.drawable.my_feeds);
     	        }
     			else if(bookmark.isSaved())
     	        {
     	            ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
     	            ivIcon.setImageResource(R.drawable.save_active);
     	        }
     			else
     			{
     	            // A bookmark with no icon that is neither a feed nor saved gets its image view
     	            // hidden, so the label stands alone.
     	            ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
     	            ivIcon.setVisibility(GONE);
     			}
    		}
 			addView(mSubNavigator);    		
    	}
    	else
    	{
    		// In top mode an empty id defaults to "G000", whose children become the tab bookmarks.
    		if(bookmarkId != null && bookmarkId.length() == 0)
    			bookmarkId = "G000";

    		mTopBookmarks = GroupDataCache.getInstance().getChildBookmarks(bookmarkId);

    		// If no current tab is set yet, the first child becomes current. mCurTopBookmarkId
    		// must be non-null here.
    		if(mCurTopBookmarkId.length() == 0 && mTopBookmarks.size() > 0)
    			mCurTopBookmarkId = mTopBookmarks.get(0).Id;

    		//add top buttons
    		addTopButtonsView();
    	}
    	
		//add gallery
		mAdapter = new NavigatorAdapter(getContext(), mCurTopBookmarkId);
		// Runs after the adapter is created, since addGalleryView hands mAdapter to the new
		// gallery.
		addGalleryView();
		
		mInitialized = true;
    }
    
    /**
     * Replaces any previous radio group with a freshly inflated one and fills it through
     * refreshButtons. When AppSettings has no top tab saved yet, it stores the current tab id,
     * which sub mode in onCreate later falls back to.
     */
    protected void addTopButtonsView()
    {
    	if(mRadioGroup != null)
    		removeView(mRadioGroup);
    	
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRadioGroup = (RadioGroup)inflater.inflate(R.layout.navigator_layout_2, null);

		// The listener is attached before refreshButtons checks a button, but it only acts once
		// mInitialized is true.
		mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		addView(mRadioGroup);
		refreshButtons();

        AppSettings settings = AppSettings.getInstance();
        String bookmarkid = settings.getTopTab();
        if(bookmarkid.length() == 0)
        	settings.setTopTab(mCurTopBookmarkId);
    }

    /**
     * Recreates the gallery on each call, removing the old one, and binds it to the current
     * mAdapter with this object as its selection listener.
     */
    protected void addGalleryView()
    {
    	if(mSubGallery != null)
    		removeView(mSubGallery);
    	
		mSubGallery = new Gallery(getContext());
		mSubGallery.setUnselectedAlpha(255.0f);
		// With fling callbacks off, onItemSelected fires only once a fling settles, not for every
		// item passed along the way.
		mSubGallery.setCallbackDuringFling(false);
		mSubGallery.setAdapter(mAdapter);
		mSubGallery.setOnItemSelectedListener(this);
		mSubGallery.setGravity(Gravity.CENTER_VERTICAL);
		mSubGallery.setSpacing(0);
		mSubGallery.setBackgroundResource(R.drawable.nav2_bottom_background);
		addView(mSubGallery);		
    }

	/**
	 * Resets every visible gallery child to normal type and the unfocused color, then rebinds and
	 * bolds the selected one. When v is null, the child is found by its offset from the first
	 * visible position: position 7 with first visible 5 gives child index 2. If that position is
	 * off screen, nothing is highlighted. Every gallery child is cast to TextView.
	 */
	protected void updateSelectedView(View v, int position)
	{
    	Diagnostics.d(TAG, "updateSelectedView position=" + position);
		
		int count = mSubGallery.getChildCount();
		int defaultColor = getResources().getColor(R.color.color_subtab_text_not_focus);
		for(int i = 0; i < count; i++)
		{
			TextView tView = (TextView)mSubGallery.getChildAt(i);
			tView.setTypeface(Typeface.DEFAULT);
			tView.setTextColor(defaultColor);
		}
		
		if(v == null)
			v = mSubGallery.getChildAt(position - mSubGallery.getFirstVisiblePosition());

		if(v != null)
		{
			// Rebinding through the adapter refreshes the view's content before the focus style is
			// applied on top.
			v = mAdapter.getView(position, v, mSubGallery);
			int color = getResources().getColor(R.color.color_subtab_text_focus);
			((TextView)v).setTypeface(Typeface.DEFAULT_BOLD);
			((TextView)v).setTextColor(color);
		}
	}
    
    /**
     * Fills the radio buttons from mTopBookmarks. It checks the current tab, applies default
     * bookmarks, and sets icons and labels. It then hides unused buttons or turns the fifth into
     * the more button.
     */
    protected void refreshButtons()
    {
		boolean bMoreRemoved = false;
		//prevent more button showing in case there are less than 7 top level bookmarks
		if(mTopBookmarks.size() < 7)
		{
			for(int i = 0; i < mTopBookmarks.size(); i++)
			{
				Bookmark bItem = mTopBookmarks.get(i);
				if(bItem.Id.equals("GMORE"))
				{
					mTopBookmarks.remove(bItem);
					bMoreRemoved = true;
					break;
				}
			}
		}

    	//fill in the first buttons
		int count = 0;
    	if(bMoreRemoved)
    		count = mTopBookmarks.size();
    	else
    		count = Math.min(4, mTopBookmarks.size());
    	
        for(int i = 0; i < count; i++)
        {
	    	Bookmark bItem = mTopBookmarks.get(i);
	    	RadioButton button = (RadioButton)mRadioGroup.getChildAt(i);

            // Unless defaults are ignored, a bookmark marked default becomes the current tab and
            // the saved top bookmark in AppSettings is cleared. If several filled bookmarks are
            // default, the last one wins.
            if(!mIgnoreDefaults && bItem.isDefault())
            {
            	mCurTopBookmarkId = bItem.Id;
            	AppSettings settings = AppSettings.getInstance();
            	settings.setTopBookmark("");
            }
            
            //check the button of the current tab
	        if(bItem.Id.equals(mCurTopBookmarkId))
	        	button.setChecked(true);
	        
	        Bitmap bitmap = null;
 			Enclosure imageEnclosure = bItem.getDefaultIcon();
 			// Buttons with an enclosure icon are tagged with their bookmark id and get a 30-unit
 			// square bitmap. Feed and saved bookmarks use fixed drawables instead.
 			if(imageEnclosure != null)
 			{
 				int pixels = Utils.getPixels(getContext(), 30);
 	        	bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
 	        	button.setTag(bItem.Id);
 			}
 			else if(bItem.isFeed())
	        {
	        	Drawable d = getContext().getResources().getDrawable(R.drawable.my_feeds);
	        	bitmap = ((BitmapDrawable)d).getBitmap();
	        }
	        else if(bItem.isSaved())
	        {
	        	Drawable d = getContext().getResources().getDrawable(R.drawable.save_active);
	        	bitmap = ((BitmapDrawable)d).getBitmap();
	        }
	        
	    	// When no bitmap is available, a blank drawable keeps the button's layout. For
	    	// enclosures, a listener is registered to supply the icon once it is loaded.
	    	if(bitmap != null)
	        	button.setCompoundDrawablesWithIntrinsicBounds(null, VersionedBitmapDrawable.newInstance(getContext(), bitmap), null, null);
	        else
	        {
	        	if(mHandler == null)
            		mHandler = new Handler();

	        	Drawable d = getContext().getResources().getDrawable(R.drawable.blank);
	        	bitmap = ((BitmapDrawable)d).getBitmap();
	        	button.setCompoundDrawablesWithIntrinsicBounds(null, VersionedBitmapDrawable.newInstance(getContext(), bitmap), null, null);
	        	if(imageEnclosure != null)
	        		imageEnclosure.setImageReadyListener(this, button);
	        }
	        
	        button.setText(bItem.Label);
        }

        //check the more button if it is the current tab
        if (mCurTopBookmarkId.equals("GMORE"))
        {
        	RadioButton button = (RadioButton)mRadioGroup.getChildAt(4);
        	button.setChecked(true);
        }

        //hide the unused buttons if there are less than 5 bookmarks
        if(mTopBookmarks.size() < 5)
        {
        	// Hides the surplus buttons from the end. With three bookmarks, 5 - 3 = 2, so indices
        	// 4 and 3 are hidden.
        	count = 5 - mTopBookmarks.size();
        	for(int j = 0; j < count; j++)
        	{
        		mRadioGroup.getChildAt(4 - j).setVisibility(View.GONE);
        	}
        }
        else
        {
        	RadioButton button = (RadioButton)mRadioGroup.getChildAt(4);
        	button.setVisibility(View.VISIBLE);
        	// count is 4 only when "GMORE" was kept, and then the fifth button gets the more icon
        	// and label. After a removal, count equals the list size, so the fifth button keeps
        	// the bookmark filled above.
        	if(count == 4)
        	{
        		Drawable d = getContext().getResources().getDrawable(R.drawable.more_active);
        		Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
        		button.setCompoundDrawablesWithIntrinsicBounds(null, VersionedBitmapDrawable.newInstance(getContext(), bitmap), null, null);
        		button.setText(R.string.more);
        	}
        }
    }

    /**
     * Rebuilds the "GMORE" bookmark's element list from the bookmarks beyond the first four,
     * skipping "GMORE" itself. With eight entries, indices 4 to 7 are added. It does nothing if
     * that bookmark is not cached.
     */
    protected void updateMoreBookmark()
    {
		Bookmark moreBookmark = GroupDataCache.getInstance().getBookmarkById("GMORE");
		if(moreBookmark != null)
		{
			moreBookmark.clearElements();
	    	int count = mTopBookmarks.size();
	        for(int i = 4; i < count; i++)
	        {
		    	Bookmark bItem = mTopBookmarks.get(i);
		    	if(!bItem.Id.equals("GMORE"))
		    		moreBookmark.addElement(bItem.Id);
	        }
		}
    }
    
    /**
     * Selects the gallery item for bookmarkId, or reapplies the current selection when the id is
     * empty. If the index equals the current selection, the gallery raises no new selection, so
     * the view is restyled directly; otherwise setSelection leads to onItemSelected. Recording idx
     * in mActivePosition stops that callback from reporting the group a second time.
     */
    @Override
    public void setTopGroup(String bookmarkId)
    {
    	Diagnostics.d(TAG, "setTopGroup bookmarkId=" + bookmarkId);
    	
 		if(mSubGallery != null)
 		{
    		int idx;
			int currentPos = mSubGallery.getSelectedItemPosition();
			if(bookmarkId.length() == 0)
				idx = currentPos;
			else
				idx = mAdapter.getGroupIndex(bookmarkId);

			if(idx == currentPos)
			{
				View v = mSubGallery.getSelectedView();
				if(v != null)
				{
					updateSelectedView(v, idx);
				}
			}
			else
				mSubGallery.setSelection(idx);
			
			notifyOnGroupChanged(bookmarkId);
			mActivePosition = idx;
 		} 		
    }

    /**
     * Ignored until onCreate finishes. It restyles on every selection but reports the group only
     * when the position differs from the last reported one. It clears mIgnoreDefaults after each
     * handled selection.
     */
    @Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
    	if(mInitialized)
    	{
    		Diagnostics.d(TAG, "onItemSelected position=" + position);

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
		Diagnostics.d(TAG, "onNothingSelected");
	}

    /**
     * Maps the checked button to a bookmark. Tabs 0 to 3 take the bookmark at that index if it
     * exists. The more tab takes the fifth bookmark when there are exactly five, otherwise "GMORE"
     * after refilling it. An empty id or the already current tab changes nothing.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
        @Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
        	if(mInitialized)
        	{
            	String bookmarkId = "";
        		if(checkedId == R.id.tab0)
        		{
        			if(mTopBookmarks.size() > 0)
        				bookmarkId = mTopBookmarks.get(0).Id;
        		}
        		else if(checkedId == R.id.tab1)
        		{
        			if(mTopBookmarks.size() > 1)
        				bookmarkId = mTopBookmarks.get(1).Id;
        		}
        		else if(checkedId == R.id.tab2)
        		{
        			if(mTopBookmarks.size() > 2)
        				bookmarkId = mTopBookmarks.get(2).Id;
        		}
        		else if(checkedId == R.id.tab3)
        		{
        			if(mTopBookmarks.size() > 3)
        				bookmarkId = mTopBookmarks.get(3).Id;
        		}
        		else if(checkedId == R.id.more_tab)
        		{
        			if(mTopBookmarks.size() == 5)
        				bookmarkId = mTopBookmarks.get(4).Id;
        			else
        			{
        				bookmarkId = "GMORE";
        				updateMoreBookmark();
        			}
        		}
        		
        		if(mAdapter != null && bookmarkId.length() > 0 && ! mCurTopBookmarkId.equals(bookmarkId))
        		{
        			mCurTopBookmarkId = bookmarkId;
        			// Reloads the adapter's items and reattaches it so the gallery rebuilds. It
        			// then selects the tab's default item, or position 0 when defaults are ignored
        			// or none exists. The group reported is that item's id, or the tab id when the
        			// item's id is empty.
        			mAdapter.updateAvailableItems(bookmarkId);
        			mSubGallery.setAdapter(mAdapter);
        			notifyOnTabChanged(bookmarkId);
        			int position = 0;
        			if(!mIgnoreDefaults)
        			{
	        			int dfltindex = mAdapter.getDefaultItemIndex();
	        			if(dfltindex != -1)
	        				position = dfltindex;
        			}
        			mSubGallery.setSelection(position);
        			String subbookmarkId = mAdapter.getGroupId(position);
        			if(subbookmarkId.length() != 0)
        				bookmarkId = subbookmarkId;
        			notifyOnGroupChanged(bookmarkId);
        			mActivePosition = position;
        		}
        	}
		}
	};    	
}
