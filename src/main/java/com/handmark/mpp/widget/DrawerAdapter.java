/*
 * Mirrors the navigator adapter's items into a local list and draws each one as a category row
 * showing its label and, when category images are enabled in configuration, its category image.
 * onChanged reloads the list from the navigator adapter and then notifies each registered
 * observer, so a change in the navigator reaches this adapter's listeners.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class DrawerAdapter extends BaseCustomListAdapter {
	private Context mContext = null;
	private NavigatorAdapter mNavAdapter = null;
    LayoutInflater mLayoutInflater = null;
    private boolean bDisplayCatImg;
    private static final int BookmarkItemViewType = 0;

	public DrawerAdapter(Context ctx, NavigatorAdapter navAdapter) {
		mContext = ctx;
        mNavAdapter = navAdapter;
		// Filling the list before the image flag and the inflater are set works because
		// updateAvailableItems uses neither of them.
		updateAvailableItems();
        bDisplayCatImg = Configuration.categoryImagesEnabled();
        mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void updateAvailableItems() {
        // Clearing first keeps the list an exact copy of the navigator's current items. A null
        // navigator leaves the list empty.
        mItems.clear();
		if (mNavAdapter != null) {
	    	int count = mNavAdapter.getCount();
	    	for (int i = 0; i < count; i++) {
	    		mItems.add(mNavAdapter.getItem(i));
	    	} 
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Every item is cast to Bookmark, so the navigator adapter must supply Bookmark items.
        Bookmark bItem = (Bookmark) getItem(position);

        View newView = null;
        // A recycled view is reused only if it is a category row. Any other view is replaced by a
        // fresh inflate.
        if (convertView == null || convertView.getId() != R.id.category_layout) {
            newView = mLayoutInflater.inflate(R.layout.category, null);
        } else {
            newView = convertView;
        }

        TextView tView = (TextView) newView.findViewById(R.id.category_title);
        tView.setText(bItem.Label);
        
        // Ensure cat image hidden if needed
        ImageView iView = (ImageView) newView.findViewById(R.id.category_image);
        if(bDisplayCatImg) {
            iView.setImageDrawable(Utils.getDrawableFromCategory(mContext, bItem.Id, false));
        } else {
            // When the image is hidden, 5 pixels of top and bottom padding are added in its place.
            newView.setPadding(0, 5, 0, 5);
            iView.setVisibility(View.GONE);
        }

        return newView;
	}
		
	public void onChanged() {
		updateAvailableItems();
		if (observers != null) {
			int count = observers.size();
			for (int i = 0; i < count; i++) {
				observers.get(i).onChanged();
			}
		}
	}

    public int getItemViewType(int position) {
        return BookmarkItemViewType;
    }

    public int getViewTypeCount() {
        return 2;
    }

}
