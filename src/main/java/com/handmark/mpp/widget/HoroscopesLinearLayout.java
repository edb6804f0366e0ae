/*
 * Wraps a ListView that shows a bookmark's items through a ContentLayoutAdapter and handles their
 * long-presses and clicks. initialize builds the adapter and picks the divider style. A click goes
 * to the hosting activity's navigator first, and an unhandled group item either expands inline or
 * opens ContentSubActivity, depending on the app's navigator layout setting. A long-press is
 * forwarded to the adapter's items adapter, which builds the menu.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.GroupListItem;
import com.handmark.mpp.dev.R;

public class HoroscopesLinearLayout extends LinearLayout implements View.OnCreateContextMenuListener,
		AdapterView.OnItemClickListener, IContentLayout {

	protected ListView mListView = null;
	protected TextView mTextView = null;
	protected ContentLayoutAdapter mAdapter = null;

	public HoroscopesLinearLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		// The list and the text view share the layout's attributes; only the list is added as a
		// child.
		mListView = new ListView(context, attrs);
		mTextView = new TextView(context, attrs);
		
		LinearLayout.LayoutParams pLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(pLayout);
 		pLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		mListView.setLayoutParams(pLayout);
		mTextView.setLayoutParams(pLayout);
		// This layout handles the list's clicks and context menus.
		mListView.setOnCreateContextMenuListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A zero cache colour hint lets the background show through the list while it scrolls.
		mListView.setCacheColorHint(0);
		mListView.setSelector(R.drawable.horoscopes_selector);
		addView(mListView);
	}

	public HoroscopesLinearLayout(Context context) {
		this(context, null);
	}

	public ContentLayoutAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Navigator layouts 3 and 4 expand groups in place; any other value opens groups in a
	 * sub-activity.
	 */
	private boolean supportsFolderExpansion() {
		
		boolean bExpand = false;
		int nNavigator = AppSettings.getInstance().navigator_layout();
		switch(nNavigator) {
		case 3:
		case 4:
			bExpand = true;
			break;
		}
		return bExpand;
	}

	public void initialize(String topBookmark, boolean bInitialAd) {
		// The adapter uses the list's context, which onItemClick later casts to
		// BaseItemListActivity.
		mAdapter = new ContentLayoutAdapter(mListView.getContext(), topBookmark, bInitialAd);
		mListView.setAdapter(mAdapter);
		if(mAdapter != null) {
			// Container settings are applied only when the adapter offers them.
			if(mAdapter.providesContainerSettings()) {
				mAdapter.configureContainer(mListView);
			}
		}

		// The GMORE bookmark gets no divider drawable but a 3-pixel gap; the height is set after
		// setDivider because setDivider resets the height from the drawable. Otherwise a light
		// divider is drawn only when the adapter has more than one row.
		if (topBookmark!= null && topBookmark.equals("GMORE")) {
			mListView.setDivider(null);
			mListView.setDividerHeight(3);

		}else if (mAdapter.getCount() > 1) {
			Drawable divider = getResources().getDrawable(
					R.drawable.dialog_divider_horizontal_light);
			mListView.setDivider(divider);				
		} else
			mListView.setDivider(null);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu);

		// Only long-presses on the list are handled; the item at the pressed position is passed
		// with the menu to the items adapter, which fills the menu.
		if (v instanceof ListView && mAdapter != null) {
			AdapterContextMenuInfo mInfo = (AdapterContextMenuInfo) menuInfo;
			BaseItemsAdapter adapter = mAdapter.getItemsAdapter();
			if(adapter != null) {
				Object item = adapter.getItem(mInfo.position);
				adapter.onCreateContextMenu(menu, v, menuInfo, item);
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mAdapter.isEnabled(position)) {
			BaseItemListActivity activity = (BaseItemListActivity) mListView
					.getContext();
			Object item = mAdapter.getItem(position);
			// With inline expansion, the clicked position is remembered before the navigator runs.
			if (this.supportsFolderExpansion()) {
				activity.setListPosition(position);
			}
			if (!activity.getNavigator().onItemClicked(item)) {

				// Non-group items that the navigator declines are ignored.
				if(item instanceof GroupListItem) {
					if (this.supportsFolderExpansion()) {						
						// Toggles the group open or closed; -1 means there is no new position to
						// pass on, and the list position is cleared afterwards.
						int newPosition = mAdapter.ToggleGroupItem(position);
						if (newPosition != -1)
							setSelectionFromTop(newPosition, 0);
						activity.setGroupPosition(mAdapter.getCurrentItemPos());
						activity.setListPosition(-1);
					}
					else {
						// treat this as a group item in new activity, subactivity will retrieve the group
						// item and display it
						String boomkarId = ((GroupListItem) item).getId();
						// The NAVIGATOR extra is added only when the bookmark is found in the
						// cache.
						Bookmark bItem = GroupDataCache.getInstance().getBookmarkById(boomkarId);							
						Intent intent = new Intent(mListView.getContext(),
								ContentSubActivity.class);
						intent.putExtra("BOOKMARKID", boomkarId);
						if (bItem != null) {
							int navigator = bItem.navigator_layout();
							intent.putExtra("NAVIGATOR", navigator);
						}
						mListView.getContext().startActivity(intent);
					}
				}
			}
		}
	}

	public void invalidateViews() {
	}

	public void setSelectionFromTop(int position, int top) {
	}

	public int getItemPosition() {
		// Returns the list's selected position, which is AdapterView.INVALID_POSITION when nothing
		// is selected.
		return mListView.getSelectedItemPosition();		
	}
	
}
