/*
 * Adds nothing to BaseItemsAdapter; the constructor passes all three arguments straight through.
 */
package com.handmark.mpp.widget;

import android.widget.BaseAdapter;

public class HoroscopesAdapter extends BaseItemsAdapter { 
	
	public HoroscopesAdapter (String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId);
	}
}
