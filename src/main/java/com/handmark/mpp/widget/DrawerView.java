package com.handmark.mpp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The category drawer inside the sliding panel: one cell per navigator bookmark.
 */
public class DrawerView extends GridView {
	private DrawerAdapter mAdapter = null;

	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes a fresh copy of the navigator's items; called again whenever the navigator is rebuilt.
	 */
	public void init(NavigatorAdapter navAdapter) {
		mAdapter = new DrawerAdapter(getContext(), navAdapter);
		setAdapter(mAdapter);
	}

	@Override
	public DrawerAdapter getAdapter() {
		return mAdapter;
	}
}
