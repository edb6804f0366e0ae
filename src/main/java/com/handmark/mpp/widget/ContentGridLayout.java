/*
 * Shows content items in an auto-fitting grid, builds a long-press menu chosen by item kind, and
 * routes taps. The constructor registers the grid as its own menu and click listener. initialize
 * must run before any tap, because onItemClick reads mAdapter. A tap goes first to the hosting
 * BaseItemListActivity's navigator, then to in-place folder toggling, a new ContentSubActivity, or
 * the adapter itself. The context is cast to Activity for menus and to BaseItemListActivity for
 * taps, so the grid must live in such an activity.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.GroupListItem;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;

public class ContentGridLayout extends GridView
		implements View.OnCreateContextMenuListener, AdapterView.OnItemClickListener,
				IContentLayout {
	/**
	 * Stays null until initialize sets it.
	 */
	protected ContentLayoutAdapter mAdapter = null;
		
	public ContentGridLayout(Context context) {
		this(context, null);
	}
	
	public ContentGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// The same converted value of 5 is used for both spacings. Padding below uses 8 on the
		// left and top only; right and bottom stay 0.
		int pixels = Utils.getPixels(Configuration.getApplicationContext(), 5);
		setVerticalSpacing(pixels);
		setHorizontalSpacing(pixels);
		setSelector(R.drawable.highlight_selected);
		pixels = Utils.getPixels(Configuration.getApplicationContext(), 8);
		setPadding(pixels, pixels, 0, 0);
		// The column count follows the grid width, and NO_STRETCH keeps cells at their own width,
		// leaving any spare space unfilled.
		setNumColumns(GridView.AUTO_FIT);
		setStretchMode(GridView.NO_STRETCH);
		setOnCreateContextMenuListener(this);
		setOnItemClickListener(this);
	}
	
	public ContentLayoutAdapter getAdapter() {
		return mAdapter;
	}

	// Only navigator layouts 3 and 4 expand group folders in place.
	private boolean supportsFolderExpansion() {
		boolean bSupportExpansion = false;
		
		// The setting is read on each call, so a change applies to the next tap; any value other
		// than 3 or 4 gives false.
		final int nNavigator = AppSettings.getInstance().navigator_layout();
		switch (nNavigator) {
		case 3:
		case 4:
			bSupportExpansion = true;
			break;
		}
		return bSupportExpansion;
		
	}

	public void initialize(String topBookmark, boolean bInitialAd) {
		// Calling this again replaces the adapter with one built for the new bookmark.
		mAdapter = new ContentLayoutAdapter(getContext(), topBookmark, bInitialAd);
		setAdapter(mAdapter);

		if (null != mAdapter) {
			Drawable drawable = mAdapter.getBackgroundDrawable(getContext());
			// When the adapter offers no background, the current one is kept.
			if (null != drawable) {
				setBackgroundDrawable(drawable);
			}
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu);

		if (v instanceof IContentLayout) {
			// The position from the long-pressed cell indexes the adapter of the view that raised
			// the menu.
			AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Object item = ((IContentLayout) v).getAdapter().getItem(
					mInfo.position);

			if (item instanceof BaseItem) {
				final BaseItem nItem = (BaseItem) item;

				Context ctx = getContext();
				Activity activity = (Activity) ctx;
				MenuInflater inflater = activity.getMenuInflater();

				// Financial kinds are cast to RssItem. Currency is tested first, so an item that
				// is both currency and stock gets the currency menu; a market item falls through
				// to the indices menu.
				if (nItem.isMarket() || nItem.isStock() || nItem.isCommodity() || nItem.isCurrency()) {
					final RssItem rssitem = (RssItem) nItem;

					if (nItem.isCurrency()) {
						inflater.inflate(R.menu.currency_context_menu, menu);
						menu.setHeaderTitle(rssitem.getCurrencyDesc());
					} else if (nItem.isCommodity()) {
						inflater.inflate(R.menu.commodity_context_menu, menu);
						menu.setHeaderTitle(rssitem.getCommodityDesc());
					} else if (nItem.isStock()) {
						inflater.inflate(R.menu.stock_context_menu, menu);
						menu.setHeaderTitle(rssitem.getCompanyName());
					} else {
						inflater.inflate(R.menu.indicie_context_menu, menu);
						menu.setHeaderTitle(rssitem.getCompanyName());
					}

					// Without a link there is nothing to share, so the share entry is dropped.
					if (((BaseItem) item).getItemLink().equals(""))
						menu.removeItem(R.id.share_stock);

					
				} else if (nItem.isPhoto()) {
					inflater.inflate(R.menu.photos_context_menu, menu);
					menu.setHeaderTitle(nItem.getTitle());
					// The menu holds both save and remove entries; one is removed by saved state,
					// so exactly one shows.
					if (nItem.isSaved()) {
						menu.removeItem(R.id.save_story);
					} else {
						menu.removeItem(R.id.remove_story);
					}
					
					if (!((BaseItem) item).isShareable())
						menu.removeItem(R.id.share_story);
					
				} else if (nItem.isAudio()) {
					inflater.inflate(R.menu.audio_context_menu, menu);
					menu.setHeaderTitle(nItem.getTitle());
					// Play and pause work the same way: only the one matching the current playback
					// state of this URL stays.
					if (ContentUtils.isPlayingAudio(nItem.getAudioUrl())) {
						menu.removeItem(R.id.playaudio);
					} else {
						menu.removeItem(R.id.pauseaudio);
					}
					
					if (nItem.isSaved()) {
						menu.removeItem(R.id.save_story);
					} else {
						menu.removeItem(R.id.remove_story);
					}
					
					if (!((BaseItem) item).isShareable())
						menu.removeItem(R.id.share_story);
					
					
				} else if (nItem.isStore()) {
					inflater.inflate(R.menu.store_context_menu, menu);
					menu.setHeaderTitle(nItem.getTitle());
					
					if (!((BaseItem) item).isShareable())
						menu.removeItem(R.id.share_story);

				} else if (nItem.isSoccerContent() || nItem.isFootballContent()) {
					inflater.inflate(R.menu.match_context_menu, menu);
					menu.setHeaderTitle(nItem.getTitle());
					if (nItem.isSaved()) {
						menu.removeItem(R.id.save_story);
					} else {
						menu.removeItem(R.id.remove_story);
					}
					
					if (!((BaseItem) item).isShareable())
						menu.removeItem(R.id.share_story);


				} else if (nItem.isLocation()) {
					inflater.inflate(R.menu.weather_context_menu, menu);
					menu.setHeaderTitle(nItem.getTitle());
				} else {
					inflater.inflate(R.menu.headlines_context_menu, menu);
					menu.setHeaderTitle(nItem.getTitle());
					// The report entry is always dropped from this menu.
					menu.removeItem(R.id.report_error);

					// Remove options that are not appropriate.
					if (!nItem.isVideo()) {
						menu.removeItem(R.id.playvideo);
					}

					if (nItem.isStoryRead()) {// If the story is already read
						menu.removeItem(R.id.mark_item_read);
					} else {
						menu.removeItem(R.id.mark_item_unread);
					}

					if (nItem.isSaved()) {
						menu.removeItem(R.id.save_story);
					} else {
						menu.removeItem(R.id.remove_story);
					}
					
					if (!((BaseItem) item).isShareable())
						menu.removeItem(R.id.share_story);
				}
				
				
			}
		}
	}

	/**
	 * The body is empty, so scroll requests here, including the one after a folder toggle, leave
	 * the grid where it is.
	 */
	@Override
	public void setSelectionFromTop(int position, int y) {
	}

	@Override
	public int getItemPosition() {
        // In touch mode there may be no selection, and then this is AdapterView.INVALID_POSITION
        // (-1).
        return super.getSelectedItemPosition();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on disabled cells do nothing at all.
		if (mAdapter.isEnabled(position)) {
			BaseItemListActivity activity = (BaseItemListActivity) getContext();
			Object item = mAdapter.getItem(position);

			if (supportsFolderExpansion()) {
				// The position is stored before the navigator runs; after a folder toggle it is
				// reset to -1.
				activity.setListPosition(position);
			}
			
			activity.setGroupPosition(mAdapter.getCurrentItemPos());
			// The navigator gets the first chance and returns true when it has handled the item
			// itself.
			if (false == activity.getNavigator().onItemClicked(item)) {
				if (item instanceof GroupListItem) {
					if (supportsFolderExpansion()) {
						// A result of -1 means no position to scroll to.
						final int i = mAdapter.ToggleGroupItem(position);
						if (i != -1) {
							setSelectionFromTop(i, 0);
						}
						activity.setListPosition(-1);
					} else {
						String bookmarkId = ((GroupListItem) item).getId();
						Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
						
						Intent intent = new Intent(getContext(), ContentSubActivity.class);
						intent.putExtra("BOOKMARKID", bookmarkId);
						// The NAVIGATOR extra is added only when the cache knows the bookmark.
						if (null != bookmark) {
							intent.putExtra("NAVIGATOR", bookmark.navigator_layout());
						}

						getContext().startActivity(intent);
					}
				} else {
					// The adapter position is stored on the activity before the adapter handles
					// the click.
					activity.setAdapterPosition(mAdapter.getItemAdapterPosition(item));
					mAdapter.onItemClicked(item);
				}
			}
		}		
	}
}
