/*
 * Lists photos, opening the full-image viewer when one is tapped. The static getView binds one
 * row: the headline age, a thumbnail scaled to fill the ImageView's measured size with its aspect
 * ratio kept, the saved-story marker, and a caption. The caption comes from the image enclosure
 * and falls back to the item title. If the thumbnail is not loaded yet, the row shows a
 * placeholder, and the adapter is registered as the enclosure's listener with the ImageView as the
 * target.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;

import java.util.Date;

public class PhotosListAdapter extends NewsItems1Adapter{
	private static final String TAG = "PhotosListAdapter"; //$NON-NLS-1$

	public PhotosListAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId){
		// A noItemsStringId of 0 selects the default "no photos" string.
		super(bookmarkId, parent, noItemsStringId == 0 ? R.string.no_photos : noItemsStringId);		
	}
	
	public boolean onItemClicked(Object item) {
		boolean bReturnValue = false;
		if (item instanceof BaseItem) {
			// Only BaseItem clicks are handled; any other item returns false so the caller can
			// deal with it.
			ContentUtils.viewFullImages(Configuration.getApplicationContext(), item, this);
			bReturnValue = true;
		}
		return bReturnValue;
	}
	
	public static View getView(Context context, Object item, BaseItemsAdapter adapter, View convertView, int mExpandedPosition){
		BaseItem nItem = (BaseItem)item;
		View newView = null;
		if (convertView != null && convertView.getId() == R.id.photo_layout) { // reuse of view		
			newView = convertView;			
		}
		else {
			newView = LayoutInflater.from(context).inflate(R.layout.photo_item, null);	
		}	
		
		//set photo timestamp
		TextView timestampView = (TextView)newView.findViewById(R.id.headline_timestamp);
		// The age is hidden when the adapter turns headline ages off or the item has no date.
		if(adapter.mShowHeadlineAge && !nItem.isUndated()){
			timestampView.setText(Utils.formatTimeSince(context, (new Date()).getTime(), nItem.getTimestampLong()));
			timestampView.setVisibility(View.VISIBLE);			
		}
		else {
			timestampView.setVisibility(View.GONE);
		}		
		
        // add headline title
        TextView titleView = (TextView)newView.findViewById(R.id.headline_title);
        String caption= ""; //$NON-NLS-1$
        ImageView iView = (ImageView) newView.findViewById(R.id.headline_image);
		Drawable curDrawable = iView.getDrawable();
		if (curDrawable != null){
			curDrawable.setCallback(null);
		}
		
		Enclosure thumb = nItem.getArticleImage();	
		// Tagging with the item id lets the asynchronous load match the ImageView to the item.
		iView.setTag(nItem.getId());
		if (thumb != null){
			Bitmap bitmap = thumb.getBitmap();				
			if (bitmap != null) {
				int width = iView.getWidth();
				int height = iView.getHeight();
				// Before layout the view reports a size of 0, so the bitmap is shown unscaled.
				if ((width != 0) && (height !=0)) {
					int bw = bitmap.getWidth();
					int bh = bitmap.getHeight();
					// A portrait image is scaled to the view's width with its height kept in
					// proportion; e.g. a 200x400 bitmap in a 100-wide view becomes 100x200.
					if (bh>bw) { // vertical image
						int w = width;
						int h = (int)((double)bh/(double)bw*width);
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
						iView.setImageBitmap(scaledBitmap);
						// A recycled bitmap cannot be drawn again, so only the scaled copy is
						// usable afterwards; at the view's size already, the copy is the bitmap.
						if (scaledBitmap != bitmap)
							bitmap.recycle();
					} 
					else {						
						// A landscape or square image is scaled to the view's height; e.g. a
						// 400x200 bitmap in a 100-high view becomes 200x100.
						int h = height;
						int w = (int)((double)bw/(double)bh*height);
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
						iView.setImageBitmap(scaledBitmap);
						if (scaledBitmap != bitmap)
							bitmap.recycle();
					}
				}
				else {
					iView.setImageBitmap(bitmap);
				}
			}
			else {
				// The adapter's handler is set up before the listener is registered, so the ready
				// callback has a handler to post to.
				if (adapter!=null)
					adapter.initHandler();
				iView.setImageResource(R.drawable.photo_loading);					
				iView.setTag(nItem.getId());
				thumb.setImageReadyListener(adapter, iView);
				thumb.setItemId(nItem.getId());
			}	
			// The caption is taken from the enclosure even while its bitmap is still loading.
			caption = thumb.getContent();					
		}
		else { // no enclosures, show the image loading
			iView.setImageResource(R.drawable.photo_loading);
			Diagnostics.w(TAG, "no image enclosure");
		}
		
        // add saved story indicator
        ImageView savedImage = (ImageView)newView.findViewById(R.id.story_saved);
        if (nItem.isSaved()) {
        	savedImage.setVisibility(View.VISIBLE);
		}
        else {
        	savedImage.setVisibility(View.GONE);
		}
       	// An empty enclosure caption falls back to the item title; only the exact "<br/>" tag is
       	// stripped.
       	if (caption.length() == 0)
       		caption = nItem.getTitle();
	      caption = caption.replace("<br/>", ""); //$NON-NLS-1$ //$NON-NLS-2$
	      titleView.setText(caption); 
		return newView;
	}	
	
	
}
