package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.GroupDataCache;

/**
 * This derivation of the BaseItemsAdapter class wraps the CustomDataManager
 * to provide additional behavior for custom bookmarks.
 *
 * @see com.handmark.mpp.data.CustomDataManager
 */
public class CustomItemsAdapter extends BaseItemsAdapter {

	/**
	 * Stays empty when the bookmark lookup finds nothing, so the CustomDataManager calls below
	 * still get a non-null value.
	 */
	protected String mAttributes = "";

	/**
	 * Constructor.
	 * @param bkmarkId Bookmark ID string to uniquely identify the bookmark
	 * @param parent Parent adapter
	 * @param noItemsStringId Resource ID for "No Items" message string
	 */
	public CustomItemsAdapter(String bkmarkId, BaseAdapter parent,
			int noItemsStringId) {
		super(bkmarkId, parent, noItemsStringId);
		// The attributes are read once here; later changes to the bookmark are not picked up by
		// this adapter.
		Bookmark bmark = GroupDataCache.getInstance().getBookmarkById(bkmarkId);
		if (bmark != null) {
			mAttributes = bmark.getAttribute();
		}
	}
	
	/**
	 * Indicates that this is a custom adapter.
	 */
	@Override
	public boolean isCustomAdapter() {
		return true;
	}

	/**
	 * Delegates to the CustomDataManager to provide the items background.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public Drawable getBackgroundDrawable(Context context) {
		return CustomDataManager.getInstance().getItemsBackgroundDrawable(mAttributes, context);
	}

	/**
	 * A given container is described as providing container settings if the
	 * CustomDataManager indicates that it does.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean providesContainerSettings() {
		return CustomDataManager.getInstance().providesContainerSettings(mAttributes);
	}

	/**
	 * Delegates to the CustomDataManager to configure the supplied container.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void configureContainer(ViewGroup parent) {
		CustomDataManager.getInstance().configureContainer(mAttributes, parent);
	}
	
	/**
	 * Delegates to the CustomDataManager to determine whether a given row is
	 * enabled (can be selected).
	 * 
	 * @param position Index into the current items list
	 * @return true if the item is currently enabled; otherwise false
	 */
	public boolean isEnabled(int position) {
		// The manager decides from the item at the position, not from the index.
		return CustomDataManager.getInstance().isEnabled(mAttributes, getItem(position));
	}

	/**
	 * Allows handling of basic item clicked events.
	 * 
	 * @param item Item that was clicked.
	 * @return true if handled; otherwise false to indicate that the base class
	 * should handle it.
     */
	@Override
	public boolean onItemClicked(Object item) {
		// The CustomDataManager gets the click first; the base class sees it only when the manager
		// returns false.
		if (!CustomDataManager.getInstance().onItemClicked(mAttributes, item)) {
			return super.onItemClicked(item);
		} else {
			return true;
		}
	}
	
	/**
	 * Allows customization of menu item selection handling.
	 * 
	 * @param item MenuItem that was selected
	 * @param argItem Argument item that owns the menu
	 * 
	 * @return true if handled; otherwise the result of the base class handling.
	 */
	@Override
	public boolean onMenuItemSelected(MenuItem item, Object argItem) {
		// The same order applies to menu selections: the manager first, then the base class.
		if (!CustomDataManager.getInstance().onMenuItemSelected(mAttributes, item, argItem)) {
			return super.onMenuItemSelected(item, argItem);
		} else {
			return true;
		}
	}

	/**
	 * Allows customization of handling of the items and ads associated
	 * with the given behavior.
	 * 
	 * @param bRefreshData If true, the caller desires that the items be
	 * regenerated.
	 * @param bInsertAds If true, ads are inserted even if none were present.
	 */
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {
		// Let the base class build the items without ads; ads are inserted below
		super.updateAvailableItems(bRefreshData, false);

		// Runs after the base class has built the ad-free list, so the manager can reshape the
		// items before the no-data entry, separators and ads are added.
		CustomDataManager.getInstance().updateAvailableItems(mAttributes, this, bRefreshData, bInsertAds);

		// Ensure that the list size is not zero by adding the no data entry if it
		// has shrunk to zero
		if (mItems.size() == 0) {
			String label = CustomDataManager.getInstance().getNoItemsString(mAttributes);

			Context context = Configuration.getApplicationContext();
			// A label from the manager wins; a null or empty one falls back to the adapter's
			// resource string.
			if (label == null || label.length() == 0) {
				label = context.getResources().getString(mNoItemsStringId);
			}
			
			ListActionItem actionNoData = new ListActionItem(mBookmarkId, 
					"ActionNoData", label, -1);
			mItems.add(actionNoData);
		}
		
		// Separators go in after the no-data entry and before any ads.
		insertDateSeparators();

		// Finally, update the ads if desired
		if ((mAds.size() > 0) || bInsertAds) {
			insertAds();
		}
	}

	/**
	 * Allows the returned view to be customized by the CustomDataManager.
	 * If it does not return a view of its own, the base class
	 * implementation is used.
	 * 
	 * @param parent Parent view group that owns the returned view.
	 * 
	 * @return View to represent the data at the specified position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Let the CustomDataManager provide the view if appropriate.
		View newView = CustomDataManager.getInstance().getView(mAttributes, parent.getContext(), 
				getItem(position), position, convertView, parent);
		
		// If the CustomDataManager did not provide the view, we'll do it...
		if (newView == null) {
			// A null from the manager means it has no custom view for this row.
			newView = super.getView(position, convertView, parent);
		}
		return newView;
	}

}
