/*
 * Base LinearLayout for navigator screens, supplying no-op lifecycle, dialog and key hooks, a
 * registry of GroupChanged listeners and shared thumbnail handling. mAdapter and mTopBookmarks are
 * protected so subclasses can fill them; onCreate and setTopGroup here only log a warning.
 * initializeTopGroup picks a starting bookmark from mAdapter and hands it to setTopGroup. As an
 * Enclosure.ImageReadyListener it queues a setThumbnail task on mHandler for each ready image.
 * That task applies the bitmap to the enclosure's view only when the view's tag still matches the
 * enclosure's item id.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.mpp.GroupChanged;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.drawable.VersionedBitmapDrawable;

import java.util.ArrayList;

public class NavigatorLayoutBase extends LinearLayout implements NavigatorLayout, Enclosure.ImageReadyListener
{
	private static final String TAG = "NavigatorLayoutBase";
	
	/**
	 * Created lazily by addNotifyListener; while it is null the notify methods do nothing.
	 */
	protected ArrayList<GroupChanged> mListeners = null;
	protected NavigatorAdapter mAdapter = null;
	/**
	 * Created with the view, so posted tasks run on the looper of the thread that constructed the
	 * layout.
	 */
	protected Handler mHandler = new Handler();
	protected String mCurTopBookmarkId = "";
	
	protected ArrayList<Bookmark> mTopBookmarks = null;

	/**
	 * Set by ignoreDefaultAttributes; it makes initializeTopGroup disregard the adapter's default
	 * item.
	 */
	protected boolean mIgnoreDefaults = false;
	protected boolean mInitialized = false;
	
	
	public NavigatorLayoutBase( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public NavigatorLayoutBase( Context context )
	{
		this( context, null );
	}
	
	/**
	 * Precondition: the view's context must be an Activity, or the cast throws ClassCastException.
	 */
	public Activity getActivity()
	{
		return (Activity)getContext();
	}
	
	public boolean onIsNavButtonEnabled( int button, View contentview )
	{
		return false;
	}
	
	public boolean onItemClicked( Object item )
	{
		return false;
	}
	
	protected void notifyOnTabChanged( String bookmarkId )
	{
		if ( mListeners != null )
		{
			for ( GroupChanged listener : mListeners )
				listener.onTabChanged( bookmarkId );
		}
	}
	
	protected void notifyOnGroupChanged( String bookmarkId )
	{
		if ( mListeners != null )
		{
			for ( GroupChanged listener : mListeners )
				listener.onGroupChanged( bookmarkId );
		}
	}
	
	/**
	 * Adds the listener at most once; registering the same listener again has no effect.
	 */
	public void addNotifyListener( GroupChanged listener )
	{
		if ( mListeners == null )
		{
			mListeners = new ArrayList<GroupChanged>();
		}
		
		if ( ! mListeners.contains(listener) )
			mListeners.add( listener );
	}
	
	public void removeNotifyListener( GroupChanged listener )
	{
		if ( mListeners != null && mListeners.contains(listener) )
			mListeners.remove( listener );
	}
	
	public Dialog onCreateDialog( int id )
	{
		return null;
	}
	
	public boolean onPrepareDialog( int id, Dialog dialog )
	{
		return false;
	}

	public NavigatorAdapter getAdapter()
	{
		return mAdapter;
	}
	
    public void onCreate( Bundle savedInstanceState, boolean isSubNavigator, String bookmarkId )
	{
		Diagnostics.w(TAG, "onCreate E_NOTIMPL");
	}
    
    public boolean onBackKeyPressed()
    {
    	return false;
    }
    
	public void onResume()
	{
	}
	
	public void onStart()
	{
	}

	public void onPause()
	{
	}
	
	public void onSaveInstanceState( Bundle outState )
	{		
	}
	
	public void onRestoreInstanceState( Bundle savedInstanceState )
	{
	}
	
	public void onHandleCheckStaleData()
	{
	}

	public void ignoreDefaultAttributes()
	{
		mIgnoreDefaults = true;
	}
	
	/**
	 * Chooses the starting group and passes it to setTopGroup; with no adapter nothing happens at
	 * all.
	 */
	public void initializeTopGroup( String bookmarkId )
	{
		if ( mAdapter != null )
		{
			// With defaults ignored or no default (index -1), the given id stands, except that an
			// empty id falls back to the adapter's first group when the adapter has items; with
			// zero items the empty id is passed on.
			if ( mIgnoreDefaults || (mAdapter == null || mAdapter.getDefaultItemIndex() == -1) )
			{
				if ( bookmarkId.length() == 0 && mAdapter != null && mAdapter.getCount() > 0 )
                    bookmarkId = mAdapter.getGroupId(0);
			}
			else
			{
				// Otherwise the default item overrides the given id, e.g. default index 2 selects
				// the Id of item 2; a null item leaves the given id unchanged.
				Bookmark bItem = (Bookmark) mAdapter.getItem(mAdapter.getDefaultItemIndex());
				if ( bItem != null )
					bookmarkId = bItem.Id;
			}

			setTopGroup( bookmarkId );
		}
	}
	
	public void setTopGroup( String bookmarkId )
	{
		Diagnostics.w( TAG, "setTopGroup E_NOTIMPL" );
	}

    /**
     * Each image callback becomes a setThumbnail task on mHandler, so views are touched only from
     * that handler's thread.
     */
    public void onImageReady( final Enclosure item, Rect rc )
    {
    	if ( mHandler != null )
    		mHandler.post( new setThumbnail( item ) );
    }
    public void onImageError( final Enclosure item, int errorcode )
    {
    }

	/**
	 * Applies a ready enclosure bitmap to whichever view the enclosure reports for this layout.
	 */
	private class setThumbnail implements Runnable
	{
		Enclosure mEnclosure;

		setThumbnail( Enclosure item )
		{
			mEnclosure = item;
		}

		public void run()
		{
			if ( mEnclosure != null )
			{
				View view = mEnclosure.getView(NavigatorLayoutBase.this);
				if ( view instanceof ImageView )
				{
					ImageView iView = (ImageView) view;
					// Matching tag and item id keeps a recycled view that now shows another item
					// from receiving this image; a null bitmap leaves the view unchanged.
					if ( ((String) iView.getTag()).equals(mEnclosure.getItemId()) )
					{
						Bitmap bitmap = mEnclosure.getBitmap();
						if ( bitmap != null )
						{
							iView.setImageBitmap( bitmap );
							iView.setVisibility( VISIBLE );
						}
					}
				}
                else if ( view instanceof RadioButton )
                {
                    // RadioButton is a TextView subclass, so it has to be tested before the
                    // TextView branch; it gets the bitmap as its top compound drawable.
                    RadioButton rButton = (RadioButton) view;
                    if ( ((String) rButton.getTag()).equals(mEnclosure.getItemId()) )
                    {
                        Bitmap bitmap = mEnclosure.getBitmap();
                        if ( bitmap != null )
                        {
                            rButton.setCompoundDrawablesWithIntrinsicBounds( null, VersionedBitmapDrawable.newInstance(getContext(), bitmap), null, null );
                            rButton.setVisibility(RadioButton.VISIBLE);
                        }
                    }
                }
                else if ( view instanceof TextView )
                {
                    // Any other TextView gets the same top drawable and is made visible.
                    TextView rButton = (TextView) view;
                    if ( ((String) rButton.getTag()).equals(mEnclosure.getItemId()) )
                    {
                        Bitmap bitmap = mEnclosure.getBitmap();
                        if ( bitmap != null )
                        {
                            rButton.setCompoundDrawablesWithIntrinsicBounds( null, VersionedBitmapDrawable.newInstance(getContext(), bitmap), null, null );
                            rButton.setVisibility(RadioButton.VISIBLE);
                        }
                    }
                }
			}
		}
	}    
}
