/*
 * Builds a two-level navigator: a row of radio tabs for top-level bookmark groups (or one header
 * for a single group) above a horizontal Gallery listing the current group's sub-groups. onCreate
 * rebuilds the views and sets mInitialized last, so the tab and gallery listeners ignore events
 * fired while views are being built. A tab change swaps the adapter's items, resets the gallery
 * selection and reports the tab and group. Gallery selections and setTopGroup restyle the chosen
 * item and report its group, with mActivePosition holding the last reported position.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import com.handmark.mpp.util.Utils;

public class NavigatorLayout1 extends NavigatorLayoutBase implements AdapterView.OnItemSelectedListener
{
	private static final String TAG = "NavigatorLayout1";
	protected Gallery mSubGallery = null;
	protected RadioGroup mRadioGroup = null;
	protected View mSubNavigator = null;
	/**
	 * -1 means no position reported yet, so the first gallery selection always notifies.
	 */
	private int mActivePosition = -1;
	
	public NavigatorLayout1(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public NavigatorLayout1(Context context)
	{
		this(context, null);
	}

    @Override
	public void onCreate(Bundle menuSet, boolean single, String bookmarkId)
	{
		Bookmark bItem;
		
		// Cleared while views are rebuilt so setChecked or setSelection calls made during
		// construction do not trigger notifications.
		mInitialized = false;
    	
		if (single)
		{
			// In single mode an empty id falls back to the saved top tab; a null id passes through
			// unchanged.
			if (bookmarkId != null && bookmarkId.length() == 0)
				bookmarkId = AppSettings.getInstance().getTopTab();
			
			mCurTopBookmarkId = bookmarkId;
			
			// Removing the previous header keeps repeated onCreate calls from stacking views.
			if (mSubNavigator != null)
				removeView(mSubNavigator);
    		
    		LayoutInflater inflator = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		bItem = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
    		mSubNavigator = inflator.inflate(R.layout.subnavigator_layout_1, null);
    		
    		if (bItem != null)
    		{
				TextView tvLabel = (TextView)mSubNavigator.findViewById(R.id.label);
				tvLabel.setText(bItem.Label);
				Enclosure imageEnclosure = bItem.getDefaultIcon();
				if (imageEnclosure != null)
				{
					ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
					int pixels = Utils.getPixels(getContext(), 30);
					Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0,0,pixels,pixels));
					if (bitmap != null)
						ivIcon.setImageBitmap(bitmap);
					else
					{
						// The Handler is created only when an icon has no bitmap yet and must wait
						// for the image-ready callback.
						if (mHandler == null)
							mHandler = new Handler();
						ivIcon.setTag(bItem.Id);
						imageEnclosure.setImageReadyListener(this, ivIcon);
					}
				}
    		}
			addView(mSubNavigator);
		}
		else
		{
			if (bookmarkId != null && bookmarkId.length() == 0)
				bookmarkId = "G000";
			
			mTopBookmarks = GroupDataCache.getInstance().getChildBookmarks(bookmarkId);
			// With no current tab yet, the first child bookmark becomes the current one.
			if (mCurTopBookmarkId.length() == 0 && mTopBookmarks.size() > 0)
				mCurTopBookmarkId = mTopBookmarks.get(0).Id;
			    		
    		addTopButtonsView();
		}
		
		// Built after mCurTopBookmarkId is settled in either branch, so the gallery lists that
		// group's children.
		mAdapter = new NavigatorAdapter(getContext(), mCurTopBookmarkId);
		addGalleryView();
    	
		mInitialized = true;
	}

	protected void addTopButtonsView()
	{
		if (mRadioGroup != null)
			removeView(mRadioGroup);
		LayoutInflater inflator = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int count;
		mRadioGroup = (RadioGroup)inflator.inflate(R.layout.navigator_layout_1, null);
    	mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    	
    	addView(mRadioGroup);
    	
    	// Tab count by bookmark total: 5 gives count 4, so the fourth bookmark is written onto the
    	// more button (child 6); 6 or more gives 3 tabs plus "More >"; 4 gives 3 tabs plus "More
    	// >"; fewer gives one tab per bookmark.
    	if (mTopBookmarks.size() == 5)
    		count = 4;
    	else if (mTopBookmarks.size() > 5)
    		count = 3;
    	else
    		count = Math.min(3, mTopBookmarks.size());
 
    	for (int i = 0; i < count; i++)
    	{
    		Bookmark bItem = mTopBookmarks.get(i);
    		// Radio buttons sit at even child indices 0, 2, 4 and 6, with index 6 being the more
    		// button.
    		RadioButton button = (RadioButton)mRadioGroup.getChildAt(i*2);
    		if (bItem.Id.equals(mCurTopBookmarkId))
    			button.setChecked(true);
    		button.setText(bItem.Label);
    	}
    	
    	RadioButton button = (RadioButton)mRadioGroup.getChildAt(6);
    	if (mCurTopBookmarkId.equals("GMORE"))
    		button.setChecked(true);
    	// Three or fewer bookmarks all fit in the regular tabs, so the more button is hidden.
    	if (mTopBookmarks.size() <= 3)
    		button.setVisibility(View.GONE);
    	else
    	{
        	button.setVisibility(View.VISIBLE);
        	if (count == 3)
        	{
        		String text = getContext().getString(R.string.more) + " >";
        		button.setText(text);
        	}
    	}

    	// The current tab is saved as the top tab only when none has been saved yet.
    	String bookmarkid = AppSettings.getInstance().getTopTab();
    	if (bookmarkid.length() == 0)
    		AppSettings.getInstance().setTopTab(mCurTopBookmarkId);
	}
    
	protected void addGalleryView() 
	{
		if (mSubGallery != null)
			removeView(mSubGallery);
		mSubGallery = new Gallery(getContext());
		// Full opacity keeps unselected items visible; selection is shown by bold text and colour
		// in updateSelectedView instead.
		mSubGallery.setUnselectedAlpha(255);
		mSubGallery.setCallbackDuringFling(false);
		mSubGallery.setAdapter(mAdapter);
		mSubGallery.setOnItemSelectedListener(this);
    	mSubGallery.setGravity(Gravity.CENTER_VERTICAL);
		mSubGallery.setSpacing(0);
		mSubGallery.setBackgroundResource(R.drawable.nav1_bottom_background);
		
    	addView(mSubGallery);
	}

	protected void updateSelectedView(View v, int position)
	{
		Diagnostics.d(TAG, "updateSelectedView position=" + position);
		
		// Every visible child is reset to the default style first, then only the item at position
		// is highlighted.
		int count = mSubGallery.getChildCount();
		int defaultColor = getResources().getColor(R.color.color_subtab_text_not_focus);
		
		for (int i = 0; i < count; i++)
		{
			TextView tView = (TextView)mSubGallery.getChildAt(i); 
    		tView.setTypeface(Typeface.DEFAULT);
    		tView.setTextColor(defaultColor);
		}
		
		// Without a view, the adapter position is mapped to a child index, e.g. position 7 with
		// first visible 5 gives child 2.
		if (v == null)
			v = mSubGallery.getChildAt(position - mSubGallery.getFirstVisiblePosition());
		if (v != null)
		{
			// Rebinding through the adapter refreshes the view's content before it is restyled.
			v = mAdapter.getView(position, v, mSubGallery);
			int color1 = getResources().getColor(R.color.color_subtab_text_focus);
			((TextView)v).setTypeface(Typeface.DEFAULT_BOLD);
			((TextView)v).setTextColor(color1);
		}
	}
	
	// Fills the "more" bookmark with the top bookmarks that have no tab of their own
	protected void updateMoreBookmark()
	{
        Bookmark moreBookmark = GroupDataCache.getInstance().getBookmarkById("GMORE");
        if (moreBookmark != null)
        {
        	// Cleared first so repeated taps on the more tab do not add the same ids twice;
        	// entries from index 3 onward are those without their own tab.
        	moreBookmark.clearElements();
        	int count = this.mTopBookmarks.size(); 
    		if (count > 3)
        	{
				for (int i = 3; i < count; i++)
		    	{
		    		Bookmark bItem = mTopBookmarks.get(i);
		    		if (!bItem.Id.equals("GMORE"))
		    			moreBookmark.addElement(bItem.Id);
		    	}
			}
        }
	}
	
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() 
	{
		public void onCheckedChanged(RadioGroup group, int checkedId) 
		{
            // Ignores checks fired while onCreate is still building the tabs.
            if (mInitialized)
            {
                String bookmarkId = "";
                
        		if (checkedId == R.id.tab0)
        		{
        			if (mTopBookmarks.size() > 0)
        				bookmarkId = mTopBookmarks.get(0).Id; 
        		}
        		else if (checkedId == R.id.tab1)
        		{
        			if (mTopBookmarks.size() > 1)
        				bookmarkId = mTopBookmarks.get(1).Id;
        		}
        		else if (checkedId == R.id.tab2)
        		{
        			if (mTopBookmarks.size() > 2)
        				bookmarkId =mTopBookmarks.get(2).Id;
        		}
        		else if (checkedId == R.id.more_tab)
        		{
        			// With exactly five bookmarks the more button stands for the fourth one;
        			// otherwise it selects the GMORE group, refilled from the overflow bookmarks.
        			if (mTopBookmarks.size() == 5)
        				bookmarkId = mTopBookmarks.get(3).Id;
        			else
        			{
        				bookmarkId = "GMORE";
            			updateMoreBookmark();
        			}
        		}
        		
    			// Nothing happens when no bookmark matched the button or the tab is already
    			// current.
    			if (mAdapter != null && bookmarkId.length() > 0 && !mCurTopBookmarkId.equals(bookmarkId))
    			{
    				mCurTopBookmarkId = bookmarkId;
    				mAdapter.updateAvailableItems(bookmarkId);

    				// Setting the adapter again makes the gallery rebuild its items for the new
    				// group.
    				mSubGallery.setAdapter(mAdapter);
    				notifyOnTabChanged(bookmarkId);
    				
    				int position = 0;
        			// When mIgnoreDefaults is set, position 0 is used instead of the adapter's
        			// default item; onItemSelected clears the flag.
        			if (!mIgnoreDefaults)
        			{
            			int dfltindex = mAdapter.getDefaultItemIndex();
            			if (dfltindex != -1)
            				position = dfltindex;
        			}

    				mSubGallery.setSelection(position);

    				// Reports the sub-group at that position, falling back to the tab's own id
    				// when the adapter returns an empty id.
    				String subbookmarkId = mAdapter.getGroupId(position);
    				if (subbookmarkId.length() != 0)
    					bookmarkId = subbookmarkId;
    				notifyOnGroupChanged(bookmarkId);
    				mActivePosition = position;
    			}
            }
		}
	};

	@Override
	public void setTopGroup(String bookmarkId)
	{
		Diagnostics.d(TAG, "setTopGroup bookmarkId=" + bookmarkId);
		if (mSubGallery != null)
		{
	    	int currentPos = mSubGallery.getSelectedItemPosition();
	    	
	    	int idx;
	    	
	    	// An empty id keeps the current position.
	    	if (bookmarkId.length() == 0)
	    		idx = currentPos;
	    	else
	    		idx = mAdapter.getGroupIndex(bookmarkId);

	    	// At the current position the selection does not move, so the view is restyled here;
	    	// otherwise setSelection moves it and styling follows in onItemSelected.
	    	if (idx == currentPos)
	    	{
	    		View v = mSubGallery.getSelectedView();
	    		if (v != null)
	    			updateSelectedView(v, idx);
	    	}
	    	else
	    		mSubGallery.setSelection(idx);

	    	notifyOnGroupChanged(bookmarkId);
	    	// Recording idx before the resulting onItemSelected arrives keeps that callback from
	    	// reporting the same group again.
	    	mActivePosition = idx;
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		if (mInitialized)
		{
			Diagnostics.d(TAG, "onItemSelected position=" + position);
			updateSelectedView(v, position);
			if (mAdapter != null)
			{
				// Reports only when the position differs from the last one reported.
				if (position != mActivePosition)
				{
					notifyOnGroupChanged(mAdapter.getGroupId(position));
					mActivePosition = position;
				}
			}
			// Cleared after the first handled selection so later tab changes pick the adapter's
			// default item.
			mIgnoreDefaults = false;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
