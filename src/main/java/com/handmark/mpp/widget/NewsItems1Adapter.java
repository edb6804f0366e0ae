/*
 * Builds rows for a plain headline list: title, age or schedule date, thumbnail and status icons.
 * updateAvailableItems fills mItems through the base adapter and adds a no-data action row when
 * the list is empty. It then inserts date separators, and ads after them. The static getView binds
 * one item into a recycled or newly inflated news_items_1 row, reading display settings such as
 * mShowHeadlineAge and the shared mNow from the adapter.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.Date;

public class NewsItems1Adapter extends BaseItemsAdapter
{	
	public NewsItems1Adapter( String bookmarkid, BaseAdapter parent, int noitems_stringid )
	{
		super( bookmarkid, parent, noitems_stringid );
	}
	
	@Override
	public void updateAvailableItems( boolean bRefreshData, boolean bInsertAds )
	{
		// The base pass never inserts ads; they are added last, after the placeholder and
		// separators.
		super.updateAvailableItems( bRefreshData, false );
		
		if ( mItems.size() == 0 )
		{
			Context context = Configuration.getApplicationContext();
			String label = context.getResources().getString(mNoItemsStringId);
			ListActionItem actionNoData = new ListActionItem( mBookmarkId, "ActionNoData", label, -1 );
			mItems.add( actionNoData );
		}
		
		insertDateSeparators();

		if ( mAds.size() > 0 || bInsertAds )
			insertAds();
	}
	
	public Drawable getBackgroundDrawable( Context context )
	{
		Drawable drawable = null;
		// An empty property value yields no background drawable.
		String name = Configuration.getProperty( "news_items_background" );
		if ( name.length() > 0 )
			drawable = Utils.getDrawable( context, name );
		return drawable;
	}

	public static View getView( Context context, BaseItem nItem, BaseItemsAdapter adapter, int position, View convertView, ViewGroup parent )
   {
       View newView;
       
		// A recycled view is reused only when its root id is the news_items_1 layout; otherwise a
		// fresh row is inflated.
		if ( convertView == null || convertView.getId() != R.id.news_items_1_layout )
			newView = LayoutInflater.from(context).inflate( R.layout.news_items_1, null);
		else
			newView = convertView;

		TextView titleView = (TextView) newView.findViewById(R.id.headline_title);
		// unbold read items
		if ( nItem.isStoryRead() )
			titleView.setTypeface( Typeface.DEFAULT );
		else
			titleView.setTypeface( Typeface.DEFAULT_BOLD );

		titleView.setText( nItem.getTitle() );

		TextView timestampView = (TextView) newView.findViewById(R.id.headline_timestamp);
		// Age appears only when the adapter enables it and the item has a date; schedule items
		// show a formatted date, others the time since adapter.mNow, a reference time that all
		// rows of one pass share.
		if ( adapter.mShowHeadlineAge && ! nItem.isUndated() )
		{
		    String formattedTime;
		    if ( nItem.isSchedule() )
		    	formattedTime = Utils.formatDateSeparator(context, new Date(nItem.getTimestampLong()));
		    else
		    	formattedTime = Utils.formatTimeSince(context, adapter.mNow, nItem.getTimestampLong());
			timestampView.setText( formattedTime );
		}
		else
			timestampView.setText( "" );

		ThumbnailImageView iView = (ThumbnailImageView) newView.findViewById(R.id.headline_image);
		// Binding and loading the thumbnail are left to ThumbnailImageView.
		iView.setThumbnail( adapter, nItem, 0 );
		
		// Show or hide the video icon
		if ( nItem.isVideo() && Configuration.getProperty( "news_video" ).equals("1") )
			newView.findViewById(R.id.video_image).setVisibility(View.VISIBLE);
		else
			newView.findViewById(R.id.video_image).setVisibility(View.GONE);
	
		// is this paid content
		if ( nItem.isPaid() )
			newView.findViewById(R.id.key).setVisibility(View.VISIBLE);
		else
			newView.findViewById(R.id.key).setVisibility(View.GONE);

		// the saved icon view is not present in every layout
		View savedImage = (View) newView.findViewById(R.id.story_saved);
		if (savedImage != null) {
			// Show or hide the saved icon
			if ( nItem.isSaved() )
				savedImage.setVisibility( View.VISIBLE );
			else
				savedImage.setVisibility( View.GONE );
		}
			
       return newView;
   }	
}
