package com.handmark.mpp.widget;

import android.database.DataSetObserver;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * List adapter over mItems that keeps its own observer list; subclasses build the rows and call
 * onChanged after changing the items.
 */
public abstract class BaseCustomListAdapter implements ListAdapter {
	protected ArrayList<Object> mItems = new ArrayList<Object>();
	/**
	 * Created by the first registerDataSetObserver, so it is null until then.
	 */
	protected ArrayList<DataSetObserver> observers = null;

	public void onChanged() {
		internalOnChanged();
	}

	protected void internalOnChanged() {
		if (observers != null) {
			for (int i = 0; i < observers.size(); i++) {
				observers.get(i).onChanged();
			}
		}
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		if (observers == null) {
			observers = new ArrayList<DataSetObserver>();
		}
		observers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return (position >= 0 && position < mItems.size()) ? mItems.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean hasStableIds() {
		return false;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean isEmpty() {
		return mItems.isEmpty();
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}
}
