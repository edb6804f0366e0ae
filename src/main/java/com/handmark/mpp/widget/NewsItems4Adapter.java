/*
 * Builds a fixed 150-unit square grid cell showing a news item's title and thumbnail. Before
 * building it, it sets the enclosing grid's column width to the same size. The title's typeface is
 * left as the layout has it, whatever the read state. The constructor and remaining adapter
 * behaviour come from NewsItems6Adapter.
 */
package com.handmark.mpp.widget;

import android.content.Context;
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

public class NewsItems4Adapter extends NewsItems6Adapter {
	private static int mColumnWidth = Utils.getPixels(Configuration.getApplicationContext(), 150);

	public NewsItems4Adapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId);
	}

	public static View getView(Context context, BaseItem nItem, BaseItemsAdapter adapter, int position, View convertView, ViewGroup parent) {
		// Casting without a check means the parent must be a ContentGridLayout.
		ContentGridLayout grid = (ContentGridLayout) parent;
		grid.setColumnWidth(mColumnWidth);
		
		View newView;
        // Only a view from this same layout, recognised by its id, is reused.
        if ((convertView != null) && (convertView.getId() == R.id.news_items_4_layout)) { 
        	newView = convertView;
        }
        else {
			LayoutInflater vi = LayoutInflater.from(context);
			newView = vi.inflate(R.layout.news_items_4, null);
        }
		
        // The square layout params are set on every call, replacing whatever the inflated or
        // recycled view carried.
        int pixels = Utils.getPixels(context, 150);
		newView.setLayoutParams(new AbsListView.LayoutParams(pixels, pixels));
		
		TextView titleView = (TextView) newView.findViewById(R.id.headline_title);
		titleView.setText(nItem.getTitle());
		
		ThumbnailImageView iView = (ThumbnailImageView) newView.findViewById(R.id.headline_image);
		iView.setThumbnail(adapter, nItem, 0);
		
		return newView;
	}

}
