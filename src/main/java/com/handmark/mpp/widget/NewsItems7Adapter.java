/*
 * Builds a compact news list row with a title styled by read state, an optional author, an age
 * stamp and a 60-unit thumbnail. The row also shows paid and saved markers. The constructor and
 * other row behaviour come from NewsItems1Adapter. The onImageReady override sizes the image view
 * to 60 by 60, sets the bitmap and makes the view visible. Rows without a thumbnail keep an
 * invisible wrap-content image view instead of removing it.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class NewsItems7Adapter extends NewsItems1Adapter {

	public NewsItems7Adapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId);
	}

	@Override
	protected void onImageReady(View view, Bitmap bitmap) {
		// No per-call context is passed here, so sizes use the application context; the view's
		// params must be RelativeLayout params or the cast fails.
		Context context = Configuration.getApplicationContext();
		ImageView imageView = (ImageView)view;
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		lParams.height = Utils.getPixels(context, 60);
		lParams.width = Utils.getPixels(context, 60);
		imageView.setLayoutParams(lParams);		
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
		
	}
	
	public static View getView(Context context, BaseItem nItem, BaseItemsAdapter adapter, int position, View convertView, ViewGroup parent) {
		View newView;
        if ((convertView != null) && (convertView.getId() == R.id.news_items_7_layout)) { 
        	newView = convertView;
        } else {
			LayoutInflater vi = LayoutInflater.from(context);
			newView = vi.inflate(R.layout.news_items_7, null);
        }
		
		TextView titleView = (TextView) newView.findViewById(R.id.headline_title);
		// Stays empty, which blanks the timestamp, when ages are off or the item is undated.
		String formattedTime = "";
		if(nItem.isStoryRead()) {
			titleView.setTypeface(Typeface.DEFAULT);
		} else {
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
		}

		titleView.setText(nItem.getTitle());


		// With an author shown, the abbreviated age is used
		TextView authorView = (TextView) newView.findViewById(R.id.headline_author);
		String author = nItem.getAuthor();
		// An empty author is treated like a missing one and clears the author text, so a recycled
		// row does not keep a previous author.
		if(author != null && author.length() > 0) {
			if(adapter.mShowHeadlineAge && !nItem.isUndated()) {
				formattedTime = Utils.formatTimeSinceAbbreviated(context, adapter.mNow, nItem.getTimestampLong());
			}
			authorView.setText(author);
		} else {
			if(adapter.mShowHeadlineAge && !nItem.isUndated()) {
				formattedTime = Utils.formatTimeSince(context, adapter.mNow, nItem.getTimestampLong());
			}
			authorView.setText("");
		}
		TextView timestampView = (TextView) newView.findViewById(R.id.headline_timestamp);
		timestampView.setText(formattedTime);
		
		ThumbnailImageView iView = (ThumbnailImageView) newView.findViewById(R.id.headline_image);
		Enclosure thumb = nItem.getThumbnail();
		// Both branches write size and visibility, because a recycled row may have been set up for
		// the other case.
		if(thumb != null) {
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)iView.getLayoutParams();
			lParams.height = Utils.getPixels(context, 60);
			lParams.width = Utils.getPixels(context, 60);
			iView.setLayoutParams(lParams);
			iView.setVisibility(View.VISIBLE);
			iView.setThumbnail(adapter, nItem, 0);
		} else {
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)iView.getLayoutParams();
			// Without a thumbnail the view goes INVISIBLE rather than GONE, so it still takes
			// wrap-content space and the row's layout stays aligned.
			lParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			iView.setLayoutParams(lParams);
			iView.setVisibility(View.INVISIBLE);
		}
		
		if(nItem.isPaid()) {
			newView.findViewById(R.id.key).setVisibility(View.VISIBLE);
		} else {
			newView.findViewById(R.id.key).setVisibility(View.GONE);
		}
		
		View savedImage = (View) newView.findViewById(R.id.story_saved);
		// The null check lets layouts without a saved marker be used.
		if(savedImage != null) {
			if(nItem.isSaved()) {
				savedImage.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the marker's space reserved when the story is
				// not saved.
				savedImage.setVisibility(View.INVISIBLE);
			}
		}
	
		return newView;
		
	}
}
