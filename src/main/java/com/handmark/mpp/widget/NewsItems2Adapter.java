/*
 * Lays out one news item as a fixed square grid cell. It sets the enclosing grid's column width to
 * 150 units, reuses or inflates the cell view, and sizes the cell to the same square. It then
 * bolds the title by read state and passes the item to the thumbnail view. The constructor and all
 * other adapter behaviour come from NewsItems6Adapter.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class NewsItems2Adapter extends NewsItems6Adapter {
	/**
	 * Column width in pixels for 150 units, computed once when the class loads from the
	 * application context rather than the per-call context.
	 */
	private static int mColumnWidth = Utils.getPixels(Configuration.getApplicationContext(), 150);

	public NewsItems2Adapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId);
	}

	public static View getView(Context context, BaseItem nItem, BaseItemsAdapter adapter, int position, View convertView, ViewGroup parent) {
		// The parent is cast without a check, so this builder only works inside a
		// ContentGridLayout; any other parent throws ClassCastException.
		ContentGridLayout grid = (ContentGridLayout) parent;
		grid.setColumnWidth(mColumnWidth);
		
		View newView;
        // A recycled view is reused only when its id shows it came from this same layout;
        // otherwise a fresh one is inflated.
        if ((convertView != null) && (convertView.getId() == R.id.news_items_2_layout)) { 
        	newView = convertView;
        }
        else {
			LayoutInflater vi = LayoutInflater.from(context);
			newView = vi.inflate(R.layout.news_items_2, null);
        }
		
        int pixels = Utils.getPixels(context, 150);
		newView.setLayoutParams(new AbsListView.LayoutParams(pixels, pixels));
		
		TextView titleView = (TextView) newView.findViewById(R.id.headline_title);
		// Both branches set the typeface, so a recycled cell that last showed an unread item does
		// not keep a bold title.
		if(nItem.isStoryRead()) {
			titleView.setTypeface(Typeface.DEFAULT);
		} else {
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
		}
		titleView.setText(nItem.getTitle());
		
		ThumbnailImageView iView = (ThumbnailImageView) newView.findViewById(R.id.headline_image);
		iView.setThumbnail(adapter, nItem, 0);
		
		return newView;
	}

}
