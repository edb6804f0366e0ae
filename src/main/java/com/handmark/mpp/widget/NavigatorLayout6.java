/*
 * Builds a two-row navigator: a top Gallery of top-level bookmark tabs (TopAdapter, icon plus
 * label) and a sub Gallery of that bookmark's groups (NavigatorAdapter), or, in sub-navigator
 * mode, a header with label and icon in place of the top row. Picking a top tab reloads the sub
 * adapter, selects the default or first group and reports the tab and group changes. Picking a sub
 * tab restyles the tabs and reports the group only when its position differs from mActivePosition.
 * Icons not yet loaded register this layout as image-ready listener; onImageReady posts a
 * setThumbnail runnable to mHandler, which redraws the affected top tab or header icon.
 * AppSettings holds the stored top tab id.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.Group;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.drawable.VersionedBitmapDrawable;
import com.handmark.mpp.util.Utils;

public class NavigatorLayout6 extends NavigatorLayoutBase implements AdapterView.OnItemSelectedListener
{
	private static final String TAG = "NavigatorLayout6"; //$NON-NLS-1$
	
	protected Gallery mTopGallery = null;
	protected Gallery mSubGallery = null;
	
	/**
	 * Header view used in sub-navigator mode; setThumbnail updates its icon when no top row
	 * exists.
	 */
	protected View mSubNavigator = null;
	protected TopAdapter mTopAdapter = null;

	/**
	 * Sub-gallery position last reported through notifyOnGroupChanged, with -1 meaning none yet;
	 * comparing against it suppresses repeated reports for the same position.
	 */
	private int mActivePosition = -1;
	
	public NavigatorLayout6(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public NavigatorLayout6(Context context)
	{
		this(context, null);
	}

	/**
	 * Runnable that applies a newly loaded enclosure bitmap to the view showing it.
	 */
	class setThumbnail implements Runnable
	{
		Enclosure mEnclosure;
		setThumbnail(Enclosure item)
		{
			mEnclosure = item;
		}
		public void run()
		{
			if(mEnclosure != null)
			{
				if(mTopAdapter == null || mTopGallery == null)
				{
					// Sub-navigator mode has no top row; the header icon is updated instead.
					if(mSubNavigator != null)
					{
						ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
						// Requests the same 40dp thumbnail size that onCreate uses, so the header
						// icon keeps its size.
						int pixels = Utils.getPixels(getContext(), 40);
						Bitmap bitmap = mEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
						if(ivIcon != null && bitmap != null)
						{
							ivIcon.setImageBitmap(bitmap);
						}
					}
					return;
				}
				// Top-tab position whose id matches the enclosure's item id.
				int position = mTopAdapter.getPositionFromId(mEnclosure.getItemId());
				int indexOfFirst = mTopGallery.getFirstVisiblePosition();
				// Converts the adapter position to a child index, e.g. position 6 with first
				// visible 4 gives child 2; off-screen tabs give null and are skipped, and
				// rebinding with getView picks up the bitmap that is now available.
				View view = mTopGallery.getChildAt(position-indexOfFirst);
				if(view != null)
				{
					mTopAdapter.getView(position, view, mTopGallery);
				}
			}
		}
	}
	
	@Override
	public void onImageReady(Enclosure item, Rect rc) 
	{
		// Posting to mHandler runs the view update on the thread that created the handler rather
		// than in the caller of this callback.
		mHandler.post(new setThumbnail(item));
	}
		
    @Override
    public void onCreate(Bundle savedInstanceState, boolean isSubNavigator, String bookmarkId)
    {
    	// Cleared while the views are rebuilt, so selection callbacks raised by setSelection
    	// during setup are ignored.
    	mInitialized = false;
    	
    	if(isSubNavigator)
    	{
    		if(mSubNavigator != null)
    		{
    			this.removeView(mSubNavigator);
    		}
    		
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // A null bookmark leaves the inflated header without label or icon, and
            // mCurTopBookmarkId is left unchanged.
            Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
            mSubNavigator = inflater.inflate(R.layout.subnavigator_layout_6, null);
            if(bookmark != null)
            {
        		mCurTopBookmarkId = bookmark.Id;
        		TextView tvLabel = (TextView)mSubNavigator.findViewById(R.id.label);
        		tvLabel.setText(bookmark.Label);
	            Enclosure imageEnclosure = bookmark.getDefaultIcon();
                if(imageEnclosure != null)
                {
                	ImageView ivIcon = (ImageView)mSubNavigator.findViewById(R.id.image);
                	int pixels = Utils.getPixels(getContext(), 40);
                	Rect thumbnailRect = new Rect(0, 0, pixels, pixels);
                	Bitmap bitmap = imageEnclosure.getBitmap(thumbnailRect);
        	        if(bitmap != null)
        	        {     
        	            ivIcon.setImageBitmap(bitmap);
        	        }
        	        else 
        	        {
        	            // The handler must exist before the listener is registered, because
        	            // onImageReady posts to it.
        	            if(mHandler == null)
        	            {
        	            	mHandler = new Handler();
        	            }
        	            // The view is tagged with the bookmark id before its image-ready listener
        	            // is registered.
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
                	ivIcon.setImageResource(R.drawable.saved_on);
	    		}
            }
            this.addView(mSubNavigator);    		
        }    		
    	else
    	{
            // A null or empty id falls back to the root group's id.
            String s = ((bookmarkId == null || bookmarkId.length() == 0) ? "G000" : bookmarkId); //$NON-NLS-1$
            mTopBookmarks = GroupDataCache.getInstance().getChildBookmarks(s);
            // The stored top tab wins; if none is stored, the first child bookmark is used, and an
            // empty list leaves the id empty.
            mCurTopBookmarkId = AppSettings.getInstance().getTopTab();
            if(mCurTopBookmarkId.length() == 0)
            {
            	if(mTopBookmarks.size() > 0)
            	{
            		Bookmark bItem = mTopBookmarks.get(0);
            		mCurTopBookmarkId = bItem.Id;
            	}            	
            }

            addTopGalleryView();
            
            ImageView tabBar = new ImageView(getContext());
            tabBar.setImageResource(R.drawable.tab_bar);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            tabBar.setLayoutParams(params);
            tabBar.setPadding(0,0,0,0);
            this.addView(tabBar);
    	}
            
        // Create an adapter to describe the data set we're going to display.
        mAdapter = new NavigatorAdapter(getContext(), mCurTopBookmarkId);
        // mAdapter is built for the current top bookmark just before the sub gallery that binds it
        // is added.
        addSubGalleryView();

        mInitialized = true;
    }
    
    protected void addTopGalleryView()
    {
        if(mTopGallery != null)
        {
        	removeView(mTopGallery);
        }
        // A fresh TopAdapter is created with each new gallery, so it always reads the current
        // mTopBookmarks.
        mTopAdapter = new TopAdapter();
        mTopGallery = new Gallery(getContext());
        mTopGallery.setUnselectedAlpha(255.f);
        mTopGallery.setCallbackDuringFling(false);
        mTopGallery.setAdapter(mTopAdapter);
        mTopGallery.setOnItemSelectedListener(this);
        mTopGallery.setGravity(Gravity.CENTER_VERTICAL);
        mTopGallery.setSpacing(0);
		mTopGallery.setBackgroundResource(R.drawable.tab_bg);
		mTopGallery.setPadding(0,0,0,0);
        addView(mTopGallery);
        
		// A default tab found while defaults are honoured overrides mCurTopBookmarkId and clears
		// the stored top bookmark; otherwise the tab matching the current id is selected, and if
		// none matches, no explicit selection is made.
		int dfltIdx = mTopAdapter.getDefaultItemIndex();
		if(dfltIdx == -1 || mIgnoreDefaults)
		{
	        for(int i = 0; i < mTopAdapter.getCount(); i++)
	        {
	        	Bookmark bItem = (Bookmark)mTopAdapter.getItem(i);
	        	if(bItem.Id.equals(mCurTopBookmarkId))
	        	{
	        		mTopGallery.setSelection(i);
	        		break;
	        	}
	        }
		}
		else
		{
    		Bookmark bItem = (Bookmark)mTopAdapter.getItem(dfltIdx);
    		mCurTopBookmarkId = bItem.Id;
        	mTopGallery.setSelection(dfltIdx);
        	AppSettings.getInstance().setTopBookmark("");
		}
		
		// Persists the current top tab only when none is stored yet, so an existing stored choice
		// is kept.
		String bookmarkid = AppSettings.getInstance().getTopTab();
		if(bookmarkid.length() == 0)
		{
			AppSettings.getInstance().setTopTab(mCurTopBookmarkId);
		}
    }
    
    protected void addSubGalleryView()
    {
        if(mSubGallery != null)
        {
        	removeView(mSubGallery);
        }
        mSubGallery = new Gallery(getContext());
        mSubGallery.setUnselectedAlpha(255.f);
        mSubGallery.setCallbackDuringFling(false);
        mSubGallery.setAdapter(mAdapter);
        mSubGallery.setOnItemSelectedListener(this);
        mSubGallery.setGravity(Gravity.CENTER_VERTICAL);
        mSubGallery.setSpacing(0);
		mSubGallery.setBackgroundResource(R.drawable.nav6_bottom_background);
		mSubGallery.setPadding(0,0,0,0);
        addView(mSubGallery);
    }
    
	protected void updateSelectedView(View v, int position)
	{
		Diagnostics.d(TAG, "updateSelectedView position=" + position); //$NON-NLS-1$
		// All visible sub tabs are reset to the inactive background and plain text before the
		// chosen one is highlighted.
		int count = mSubGallery.getChildCount();
		int color = getResources().getColor(R.color.color_subtab_text_not_focus);
		for(int i=0; i<count; i++)
		{
			TextView tView = (TextView)mSubGallery.getChildAt(i);
			
			tView.setBackgroundResource(R.drawable.subtab6_background);
			tView.setTypeface(Typeface.DEFAULT);
			tView.setTextColor(color);
		}
		
		if(v == null)
		{
			// Off-screen positions map to no child, leaving every tab inactive.
			v = mSubGallery.getChildAt(position - mSubGallery.getFirstVisiblePosition());
		}
		
		if(v != null)
		{
			// Rebinds the view with current adapter data before applying the active background and
			// bold focus colour.
			v = mAdapter.getView(position, v, mSubGallery);
			v.setBackgroundResource(R.drawable.sub_tab_active);
			((TextView)v).setTypeface(Typeface.DEFAULT_BOLD);
			((TextView)v).setTextColor(getResources().getColor(R.color.color_subtab_text_focus));
		}		
	}

	@Override
	public void setTopGroup(String bookmarkId)
	{	
		Diagnostics.d(TAG, "setTopGroup bookmarkId=" + bookmarkId); //$NON-NLS-1$
		
		int currentPos = mSubGallery.getSelectedItemPosition();
		// An empty id keeps the current position; otherwise the group's index in mAdapter is the
		// target.
		int idx = (bookmarkId.length() == 0) ? currentPos : mAdapter.getGroupIndex(bookmarkId);
		if(idx == currentPos)
		{
			View v = mSubGallery.getSelectedView();
			if(v != null)
			{
				updateSelectedView(v, idx);
			}
		}
		else
		{
			mSubGallery.setSelection(idx);
		}
		// The given id is reported as-is, including an empty one, whether or not the selection
		// moved.
		notifyOnGroupChanged(bookmarkId);

		mActivePosition = idx;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		if(mInitialized)
		{
			Diagnostics.d(TAG, "onItemSelected position=" + position); //$NON-NLS-1$
			if(parent.equals(mTopGallery))
			{
				// Every visible top tab is rebound so the active styling moves to the newly
				// selected one; with first 2 and last 5, children 0 to 3 are redrawn.
				int first = mTopGallery.getFirstVisiblePosition();
                int last = mTopGallery.getLastVisiblePosition();
                for(int i = first; i <= last; ++i)
                {
                    mTopAdapter.getView(i, mTopGallery.getChildAt(i - first), mTopGallery);  
                }
				
				String bookmarkId = "";
				Bookmark bItem = (Bookmark)mTopAdapter.getItem(position);
				if(bItem != null)
				{
					bookmarkId = bItem.Id;
				}

				// if the home group is set as the top tab then reload
				if (bItem.hasAttribute(Group.Attributes.Home))
				{ 
					Intent intent = new Intent(getContext(), ContentListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(intent);
					((BaseActivity)getContext()).finish();
				}
				else if(bookmarkId.length() > 0 && !mCurTopBookmarkId.equals(bookmarkId))
				{
					mCurTopBookmarkId = bookmarkId;
					mAdapter.updateAvailableItems(bookmarkId);
					// The adapter is set again so the sub gallery rebuilds from the groups just
					// loaded for the new top bookmark.
					mSubGallery.setAdapter(mAdapter);	

					notifyOnTabChanged(bookmarkId);
					
					int i = 0;
					
					// The default group is honoured only while defaults are not being ignored;
					// otherwise, or with no default, position 0 is selected.
					if(!mIgnoreDefaults)
					{
						int dfltindex = mAdapter.getDefaultItemIndex();
						if(dfltindex != -1)
						{
							i = dfltindex;
						}
					}
					
					mSubGallery.setSelection(i);
					String subbookmarkId = mAdapter.getGroupId(i);
					// An empty group id at the chosen position falls back to reporting the top
					// bookmark id.
					notifyOnGroupChanged(subbookmarkId.length() == 0 ? bookmarkId : subbookmarkId);
					mActivePosition = i;
				}
			}
			else
			{
				updateSelectedView(v, position);
				// Reports only a real change of position, so a callback for the already active
				// group sends nothing.
				if(mAdapter != null && position != mActivePosition)
				{
					notifyOnGroupChanged(mAdapter.getGroupId(position));
					mActivePosition = position;
				}
				// After a sub-tab selection, default items are no longer suppressed.
				mIgnoreDefaults = false;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}	

    class TopAdapter extends BaseAdapter
    {
        LayoutInflater mInflater;
        
        public TopAdapter() {
        	mInflater = (LayoutInflater)NavigatorLayout6.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns the first bookmark flagged as default, or -1 when there is none or defaults are
         * being ignored.
         */
        public int getDefaultItemIndex()
		{
			if(!mIgnoreDefaults)
			{
				int count = mTopBookmarks.size();
				for(int i=0; i < count; i++)
				{
		        	Bookmark bItem = (Bookmark)getItem(i);
		        	if(bItem != null)
		        	{
		        		if(bItem.isDefault())
		        		{
		        			return i;
		        		}	        	
		        	}
				}
				return -1;
			}
			else
			{
				return -1;
			}
		}
        
		/**
		 * Linear search by id; returns -1 when no top bookmark matches.
		 */
		public int getPositionFromId(String itemId)
		{
			int count = mTopBookmarks.size();
			for(int i=0; i<count; i++)
			{
				Bookmark bookmark = mTopBookmarks.get(i);
				if(bookmark.Id.equals(itemId))
				{
					return i;
				}
			}
			return -1;
		}
		
        public int getCount()
        {
            return mTopBookmarks.size();
        }

        public Object getItem(int position) 
        {
        	if(position >= 0 && position < mTopBookmarks.size())
        	{
        		return (Object) mTopBookmarks.get(position);
        	}
        	else
        	{
        		return null;
        	}
        }

        public long getItemId(int position) 
        {
        	// The position doubles as the item id.
        	return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;
            Bookmark bItem = (Bookmark)getItem(position);
            // A tab's selected state comes from the gallery's current selection, so rebinding a
            // tab after the selection moves updates its look.
            boolean isSelected = (mTopGallery.getSelectedItemPosition() == position);
            
            Context context = getContext();
            String label = bItem.Label;
            
            // Only RelativeLayout views are reused; anything else is replaced by a newly inflated
            // button sized 80 by 67 dp.
            if (convertView != null && convertView instanceof RelativeLayout)
            {
            	view = convertView;
            }
            else
            {
            	view = mInflater.inflate(R.layout.nav6_top_button, null);
            	Gallery.LayoutParams params = new Gallery.LayoutParams(Utils.getPixels(getContext(), 80), Utils.getPixels(getContext(), 67));
            	view.setLayoutParams(params);
            }

            Bitmap bmpDefault = null;
            // Default icon: the enclosure's 40dp bitmap if already loaded; otherwise a blank
            // bitmap is shown and the layout is registered for the image-ready callback, while
            // bookmarks without an enclosure get the built-in feed or saved-off image.
            Enclosure imageEnclosure = bItem.getDefaultIcon();
            ImageView icon = (ImageView)view.findViewById(R.id.icon);
            if(imageEnclosure != null)
            {
            	int pixels = Utils.getPixels(context, 40);
    	    	Rect thumbnailRect = new Rect(0, 0, pixels, pixels);
            	bmpDefault = imageEnclosure.getBitmap(thumbnailRect);
            	icon.setTag(bItem.Id);
            }
            if(bmpDefault == null)
            {
	            if(mHandler == null)
	            {
	            	mHandler = new Handler();
	            }
	            
                android.graphics.drawable.Drawable d =
                                context.getResources().getDrawable(R.drawable.blank);
                bmpDefault = ((BitmapDrawable)d).getBitmap();
	            
          	    if(imageEnclosure != null)
          	    {
          	        imageEnclosure.setImageReadyListener(NavigatorLayout6.this, icon);
          	    }
          	    else if(bItem.isFeed())
          	    {
                    android.graphics.drawable.Drawable d1 =
                            context.getResources().getDrawable(R.drawable.my_feeds);
                    bmpDefault = ((BitmapDrawable)d1).getBitmap();
          	    }
          	    else if(bItem.isSaved())
          	    {
          	        android.graphics.drawable.Drawable d1 =                      
                            context.getResources().getDrawable(R.drawable.saved_off);
                    bmpDefault = ((BitmapDrawable)d1).getBitmap();
          	    }            
            }

            Bitmap bmpFocus = null;
            // Focus icon is resolved the same way, with the saved-on image used for saved
            // bookmarks.
            imageEnclosure = bItem.getFocusIcon();
            if(imageEnclosure != null)
            {
            	int pixels = Utils.getPixels(context, 40);
    	    	Rect thumbnailRect = new Rect(0, 0, pixels, pixels);
    	    	bmpFocus = imageEnclosure.getBitmap(thumbnailRect);
            	icon.setTag(bItem.Id);
            }
            if(bmpFocus == null)
            {
	            if(mHandler == null)
	            {
	            	mHandler = new Handler();
	            }
	            
                android.graphics.drawable.Drawable d =
                                context.getResources().getDrawable(R.drawable.blank);
                bmpFocus = ((BitmapDrawable)d).getBitmap();
	            
          	    if(imageEnclosure != null)
          	    {
          	        imageEnclosure.setImageReadyListener(NavigatorLayout6.this, icon);
          	    }
          	    else if(bItem.isFeed())
          	    {
                    android.graphics.drawable.Drawable d1 =
                            context.getResources().getDrawable(R.drawable.my_feeds);
                    bmpFocus = ((BitmapDrawable)d1).getBitmap();
          	    }
          	    else if(bItem.isSaved())
          	    {
          	        android.graphics.drawable.Drawable d1 =                      
                            context.getResources().getDrawable(R.drawable.saved_on);
                    bmpFocus = ((BitmapDrawable)d1).getBitmap();
          	    }            
            }
        	
            TextView lView = (TextView)view.findViewById(R.id.label);
            lView.setText(label);
            // The selected tab shows the focus bitmap when present, otherwise the default one,
            // with the active background and focus text colour.
            if(isSelected)
            {
                if(bmpFocus != null)
                { 
                	icon.setImageBitmap(bmpFocus);
                }
                else
                {
                	icon.setImageBitmap(bmpDefault);                	
                }
            	
            	lView.setTextColor(getResources().getColor(R.color.color_tab_text_focus));
            	view.setBackgroundResource(R.drawable.tab6_active);
            }
            else
            {
            	// The pressed state is added before the enabled state because a StateListDrawable
            	// uses the first matching entry, and a pressed tab is also enabled.
            	StateListDrawable i = new StateListDrawable();

            	if(bmpFocus != null)
                { 
            	    i.addState(new int[] { android.R.attr.state_pressed },
            	            VersionedBitmapDrawable.newInstance(NavigatorLayout6.this.getContext(), bmpFocus));
                }
                i.addState(new int[] { android.R.attr.state_enabled },
                        VersionedBitmapDrawable.newInstance(NavigatorLayout6.this.getContext(), bmpDefault));

                icon.setImageDrawable(i);
                lView.setTextColor(getResources().getColor(R.color.color_tab_text_not_focus));
            	view.setBackgroundResource(R.drawable.tab6_background);
            }
            
            return view;
        }
    }
}
