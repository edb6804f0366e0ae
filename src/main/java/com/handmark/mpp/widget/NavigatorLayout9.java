/*
 * Shows the child bookmarks of one bookmark as a full-size list, one row per bookmark with its
 * label and a thumbnail. onCreate must run before the list is shown: it loads mTopBookmarks from
 * GroupDataCache, and both the adapter and the click listener index that list by row position. A
 * row whose thumbnail bitmap is not loaded yet registers a localImageListener. That listener posts
 * the bitmap onto the row's image once it is ready, using the image view's tag to match the
 * bookmark id. Tapping a row starts ContentSubActivity for that bookmark.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class NavigatorLayout9 extends NavigatorLayoutBase
{
	private static final String TAG = "NavigatorLayout9";
	
	public NavigatorLayout9( Context context )
	{
		this( context, null );
	}
	
	public NavigatorLayout9( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	@Override
	public void onCreate( Bundle savedInstanceState, boolean isSubNavigator, String bookmarkId )
	{
		if ( Diagnostics.getInstance().isEnabled(4) )
			Diagnostics.d(TAG, "onCreate");
		
		// The returned list is kept as mTopBookmarks and read live by the adapter and the click
		// listener, so its order fixes the row positions.
		mTopBookmarks = GroupDataCache.getInstance().getChildBookmarks(bookmarkId);
		
		mListview = new ListView(getContext());
		
        // Rows take no focus, so a tap reaches the list's item click listener instead of a child
        // view.
        mListview.setItemsCanFocus(false);
        mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListview.setVerticalScrollBarEnabled(false);
        // A transparent cache colour hint lets the layout's background show through while the list
        // scrolls.
        mListview.setCacheColorHint(Color.TRANSPARENT);        
        mListview.setOnItemClickListener( mOnItemClickListener );
		mListview.setAdapter( new ListAdapter() );
        addView( mListview, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT) );

        // Set only after the list is built and attached.
        mInitialized = true;
	}

    ListView mListview;
	
	/**
	 * Adapter over mTopBookmarks; item ids are plain list indices, so getItemId(2) returns 2.
	 */
	class ListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mTopBookmarks.size();
		}
		
		@Override
		public Object getItem( int position )
		{
			return mTopBookmarks.get(position);
		}
		
		@Override
		public long getItemId( int position )
		{
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			final Bookmark bookmark = mTopBookmarks.get(position);
			
			if ( bookmark != null )
			{
				final Context context = parent.getContext();
				
				// A recycled row is reused only if its root id matches the nav9 item layout; any
				// other view is replaced by a fresh inflation.
				if ( convertView == null || convertView.getId() != R.id.nav9_list_item )
				{
					convertView = LayoutInflater.from(context).inflate( R.layout.nav9_list_item, null );
				}
				
				TextView tv = (TextView) convertView.findViewById( R.id.folder_title );
				tv.setText( bookmark.Label );
				
				ImageView iView = (ImageView) convertView.findViewById( R.id.folder_image );
				// The tag records which bookmark this image belongs to now, so a late image
				// callback for a recycled row can be told apart.
				iView.setTag( bookmark.Id );
				Enclosure thumb = bookmark.getDefaultIcon();

				if ( thumb != null )
				{
				    // The thumbnail is requested in a square with this many pixels on each side.
				    int size = Utils.getPixels(context, 40);
				    Bitmap b = thumb.getBitmap( new Rect(0, 0, size, size) );
				    iView.setImageBitmap( b );
				    if ( b == null )
				    {
				    	// bitmap not loaded yet: show it once the listener reports it ready
				    	thumb.setItemId( bookmark.Id );
						iView.setTag(bookmark.Id);						

						thumb.setImageReadyListener( new localImageListener(iView), null );
						// Kept hidden until the listener shows it, so the row does not display a
						// picture left over from a recycled view.
						iView.setVisibility( View.INVISIBLE );
				    }
				    else
				    	iView.setVisibility( View.VISIBLE );
				}
				else
					iView.setVisibility( View.INVISIBLE );
			}
			
			return convertView;
		}
	}
	
    /**
     * Reads the bookmark at the tapped position and opens it in ContentSubActivity, passing its
     * id, a false sub-navigator flag and the navigator layout value the bookmark reports.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() 
    {
       @Override
       public void onItemClick(AdapterView<?> parent, View v, int position, long id)
       {
			final Bookmark bookmark = mTopBookmarks.get(position);
       	
           if (bookmark != null)
           {
           	Intent intent = new Intent(getContext(), ContentSubActivity.class);
           	intent.putExtra( "BOOKMARKID", bookmark.Id );
           	intent.putExtra( "SUBNAVIGATOR", false );
               intent.putExtra("NAVIGATOR", bookmark.navigator_layout() );
               getContext().startActivity(intent);
           }
       }
	};
	
	/**
	 * Image callback bound to one row's image view; it updates the view only while the view's tag
	 * still names the enclosure's item, or when the tag is unset.
	 */
	class localImageListener implements Enclosure.ImageReadyListener
	{
		View view;
		
		public localImageListener( View view )
		{
			this.view = view;
		}
		
        public void onImageReady( final Enclosure item, Rect rc )
        {
        	if ( item == null )
        	{
        		Diagnostics.e(TAG, "onImageReady... item==null");
        	}
        	else if ( view.getTag() == null || item.getItemId().equals((String)view.getTag()) )
    		{
        		Diagnostics.e(TAG, "onImageReady..." + item.getItemId());
        		
        		// post on this layout moves the view update onto the UI thread's message queue.
        		post( new  Runnable()
        		{
        			public void run()
					{
        				// An OutOfMemoryError while setting the bitmap is printed and swallowed,
        				// so the image stays hidden instead of the error propagating.
        				try
        				{
    				        if ( view instanceof ImageView )
    				        {
    				        	ImageView iv = (ImageView) view;
    				        	iv.setImageBitmap( item.getBitmap() );
    							iv.setVisibility( VISIBLE );
    				        }
        				}
						catch( OutOfMemoryError e)
						{
							e.printStackTrace();
						}
					}
				});
    		}
    		else 
    		{
    			// Tag and enclosure id differ, so the view now belongs to another bookmark and the
    			// image is dropped.
    			Diagnostics.w(TAG, " view id=" + (String) view.getTag() + " enclosure id=" + item.getItemId() );
    		}
        }

        public void onImageError( final Enclosure item, int errorcode )
        {
        	Diagnostics.w(TAG, "BAD: onImageError..." + item.getItemId() + " err:" + errorcode );
        }
    }	
}
