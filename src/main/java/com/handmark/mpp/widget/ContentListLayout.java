/*
 * Lists the items of a ContentLayoutAdapter in a single-choice ListView and turns taps and long
 * presses into navigation. initialize builds the adapter, attaches it, then sets dividers and
 * background from it. A tap first goes to the activity's navigator; if the navigator does not take
 * it, a group row either expands in place (navigator layouts 3 and 4, read from AppSettings on
 * every call) or opens ContentSubActivity for that group's bookmark, while any other row is passed
 * to the adapter. Long presses are handed to the adapter's items adapter.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.GroupListItem;
import com.handmark.mpp.dev.R;

public class ContentListLayout extends ListView implements View.OnCreateContextMenuListener, AdapterView.OnItemClickListener, IContentLayout {
	
	protected ContentLayoutAdapter mAdapter = null;
	
	public ContentListLayout(Context context) {
		this(context, null);
	}

	public ContentListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        
        setLayoutParams(params);
        setOnCreateContextMenuListener(this);
        setBackgroundColor(0);
        setOnItemClickListener(this);
        setItemsCanFocus(false);
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public ContentLayoutAdapter getAdapter() {
		return mAdapter;
	}
	
	private boolean supportsFolderExpansion() {
		int nNavigator = AppSettings.getInstance().navigator_layout();
		boolean bReturn = false;
		
		// navigator layouts 3 and 4 expand folders in place
		switch (nNavigator) {
		case 3:
		case 4:
			bReturn = true;
			break;
		default:
			bReturn = false;			
		}
		
		return bReturn;
	}
	
	public void initialize(String topBookmark, boolean bInitialAd) {
		mAdapter = new ContentLayoutAdapter(getContext(), topBookmark, bInitialAd);
		
		setAdapter(mAdapter);
		
		if (mAdapter != null) {
            // When the adapter configures the container itself, the divider choice below is
            // skipped.
            if (mAdapter.providesContainerSettings()) {
                mAdapter.configureContainer(this);
            } else {
                if (!mAdapter.usesListItemDivider()) {
                  setDivider(null);
                } else {
                  Drawable divider = getContext().getResources().getDrawable(R.drawable.divider_horizontal_bright);
                  setDivider(divider);
                }
            }

            Drawable drawable = mAdapter.getBackgroundDrawable(getContext());
			if (drawable != null) {
				setBackgroundDrawable(drawable);
			}
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu);
		// Menus are built only for presses on the list itself and only after initialize has
		// created the adapter.
		if (!(v instanceof ListView) || mAdapter == null) {
			return;
		}
		
		// The menu info's position selects the item, and building the menu is left to the items
		// adapter.
		AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		BaseItemsAdapter adapter = mAdapter.getItemsAdapter();
		if (adapter != null) {
			Object item = mAdapter.getItem(mInfo.position);
			adapter.onCreateContextMenu(menu, v, menuInfo, item);
		}
		return;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Taps on disabled rows are ignored.
      if (mAdapter.isEnabled(position)) {
          BaseItemListActivity activity = (BaseItemListActivity)getContext();
          Object item = mAdapter.getItem(position);
          if (supportsFolderExpansion()) {
              // The tapped row is stored before the navigator sees it, and only in layouts that
              // expand folders in place.
              activity.setListPosition(position);
          }
          
          // A true result means the navigator handled the item and nothing else runs.
          if (!activity.getNavigator().onItemClicked(item)) {
              if (item instanceof GroupListItem) {
                  if (supportsFolderExpansion()) {
    				   // The returned index is where the list scrolls to so the toggled group
    				   // shows at the top; -1 means no scroll.
    				   int i = mAdapter.ToggleGroupItem(position);
                      if (i != -1) {
                           setSelectionFromTop(i, 0);
                      }
                    activity.setGroupPosition(mAdapter.getCurrentItemPos());
                    // The current group's position is kept and the list position reset to -1, as
                    // the list contents changed.
                    activity.setListPosition(-1);
                    // The background is read again after the toggle so it follows the adapter's
                    // new state.
                    Drawable drawable = mAdapter.getBackgroundDrawable(getContext());
                    if (drawable != null) {
                        setBackgroundDrawable(drawable);
                    }
                  } else {
                      String boomkarId = ((GroupListItem)item).getId();
                      Bookmark bItem = GroupDataCache.getInstance().getBookmarkById(boomkarId); 
                      Intent intent = new Intent(getContext(), ContentSubActivity.class);
                      intent.putExtra("BOOKMARKID", boomkarId);
                      if( null != bItem )
                          intent.putExtra("NAVIGATOR", bItem.navigator_layout());
                      getContext().startActivity(intent);
                  }
              } else {
                  // The item's position in its items adapter is saved on the activity before the
                  // adapter handles the click.
                  activity.setAdapterPosition(mAdapter.getItemAdapterPosition(item));
                  mAdapter.onItemClicked(item);
              }
          }
      }
	}

	@Override
	public int getItemPosition() {
		// Unlike the single-item layout, the position comes from the ListView's own selection.
		return super.getSelectedItemPosition();
	}
	
}
