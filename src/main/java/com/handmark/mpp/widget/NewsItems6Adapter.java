/*
 * Base for the square grid-cell news layouts. It turns off list dividers, date separators and ads,
 * and supplies a splash background drawable. Its builder first sets the enclosing grid's column
 * width to a 100-unit cell, then reuses or inflates the view and squares it. It then shows or
 * hides the title according to whether the thumbnail call returns true.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class NewsItems6Adapter extends BaseItemsAdapter {
	/**
	 * Computed once at class load with the application context; each subclass keeps its own
	 * private width for its own cell size.
	 */
	private static int mColumnWidth = Utils.getPixels(Configuration.getApplicationContext(), 100);

	public NewsItems6Adapter(String bookmarkId, BaseAdapter parent,  int noItemsStringId) {
		super(bookmarkId, parent,  noItemsStringId);
	}

	@Override
	public boolean usesListItemDivider() {
		return false;
	}
	
	/**
	 * Overridden to do nothing, so this adapter inserts no date separators among its cells.
	 */
	@Override
	public void insertDateSeparators() {

	}
	
	/**
	 * Overridden to do nothing, so no ads are inserted among the grid cells.
	 */
	@Override
	public void insertAds() {

	}
	
	@Override
	public Drawable getBackgroundDrawable(Context context) {
		return Utils.getDrawable(context, "splash_bg");
	}

	public static View getView(Context context, BaseItem nItem, BaseItemsAdapter adapter, int position, View convertView, ViewGroup parent) {
		
		// Casting without a check means the parent must be a ContentGridLayout.
		ContentGridLayout grid = (ContentGridLayout) parent;
		grid.setColumnWidth(mColumnWidth);
		
		View newView;
        if ((convertView != null) && (convertView.getId() == R.id.news_items_6_layout)) { 
        	newView = convertView;
        }
        else {
			LayoutInflater vi = LayoutInflater.from(context);
			newView = vi.inflate(R.layout.news_items_6, null);
        }
		
        // The square params are reapplied on every call, replacing those of an inflated or
        // recycled view.
        int pixels = Utils.getPixels(context, 100);
		newView.setLayoutParams(new AbsListView.LayoutParams(pixels, pixels));
		
		TextView titleView = (TextView) newView.findViewById(R.id.headline_title);
		titleView.setText(nItem.getTitle());
		
		// The title is only shown when no thumbnail is available
		ThumbnailImageView iView = (ThumbnailImageView) newView.findViewById(R.id.headline_image);
		// Visibility is set in both branches, since a recycled cell may carry the opposite state.
		if (iView.setThumbnail(adapter, nItem, 0)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
		
		return newView;
	}

}
