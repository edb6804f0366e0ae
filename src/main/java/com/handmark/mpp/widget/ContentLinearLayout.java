/*
 * Shows one item of a ContentLayoutAdapter at a time in a vertical LinearLayout, as the
 * single-item IContentLayout counterpart of ContentListLayout. initialize must run before any
 * other call: it builds the adapter and restores the position saved by the hosting
 * BaseItemListActivity, which the context must be. updateView swaps in the adapter's view for a
 * position, reusing the previous view, and writes that position back to the activity so it
 * survives the next initialize. The long-press menu is picked from the current item's type, and
 * entries that do not fit the item's state are removed.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.ContentUtils;

public class ContentLinearLayout extends LinearLayout implements
		View.OnCreateContextMenuListener, IContentLayout {
	private static final String TAG = "ContentLinearLayout";
	
	/**
	 * Created in initialize; null until then, so the other methods that use it depend on
	 * initialize having run first.
	 */
	protected ContentLayoutAdapter mAdapter = null;
	/**
	 * Index of the item on screen, or -1 when none is chosen; shared with the activity through
	 * get/setListPosition.
	 */
	private int mPosition = -1;
	/**
	 * Last view returned by the adapter, handed back to it as the view to reuse on the next
	 * update.
	 */
	private View mStoryView;

	public ContentLinearLayout(Context context) {
		this(context, null);
	}

	public ContentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        
        LinearLayout.LayoutParams params = 
            new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(5, 5, 5, 0);
        setOnCreateContextMenuListener(this);
        setClickable(true);
	}

	@Override
	public ContentLayoutAdapter getAdapter() {
		return mAdapter;
	}
	
	public void initialize(String topBookmark, boolean bInitialAd) {
		mAdapter = new ContentLayoutAdapter(getContext(), topBookmark, bInitialAd);
		BaseItemListActivity activity = (BaseItemListActivity)getContext();
		mPosition = activity.getListPosition();
		
        // For example, a saved position of 7 with only 5 items becomes -1, and invalidateViews
        // then shows item 0.
        if (mPosition >= mAdapter.getItemsCount()) {
            mPosition = -1; // saved position is past the end of the current items
        }
        
		if (mAdapter != null) {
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
		
        // The menu describes the item on screen, not the view that was pressed.
        Object item = mAdapter.getItem(mPosition);
		
        if (item instanceof BaseItem) { 
			BaseItem nItem = (BaseItem) item;
			Context ctx = this.getContext();
			Activity activity = (Activity) ctx;
			MenuInflater inflater = activity.getMenuInflater();
			
			
			// These four kinds are cast to RssItem to read their descriptive names for the header.
			if (nItem.isMarket() || nItem.isStock() || nItem.isCommodity() ||nItem.isCurrency()) {
				RssItem rssitem = (RssItem) nItem;
				
				// Currency is tested before commodity and stock, so an item flagged as several
				// takes the first match; a market item with none of the other flags gets the index
				// menu.
				if (nItem.isCurrency()) {
					inflater.inflate(R.menu.currency_context_menu, menu);
					menu.setHeaderTitle(rssitem.getCurrencyDesc());
				}  else if (nItem.isCommodity()) {
					inflater.inflate(R.menu.commodity_context_menu, menu);
					menu.setHeaderTitle(rssitem.getCommodityDesc());
				} else if (nItem.isStock()) {
					inflater.inflate(R.menu.stock_context_menu, menu);
					menu.setHeaderTitle(rssitem.getCompanyName());
				} else {
					inflater.inflate(R.menu.indicie_context_menu, menu);
					menu.setHeaderTitle(rssitem.getCompanyName());
				}
				// With an empty link there is nothing to share, so the share entry is dropped.
				if (((BaseItem) item).getItemLink().equals("")) {
					menu.removeItem(R.id.share_stock);
				}
			

			} else if (nItem.isPhoto()) {
				inflater.inflate(R.menu.photos_context_menu, menu);
				menu.setHeaderTitle(nItem.getTitle());
				// Save and remove are exclusive: only the one that changes the saved state stays.
				if (nItem.isSaved()) {
					menu.removeItem(R.id.save_story);
				} else {
					menu.removeItem(R.id.remove_story);
				}
				if (!((BaseItem) item).isShareable()) {
					menu.removeItem(R.id.share_story);
				}
			} else if (nItem.isAudio()) {
				inflater.inflate(R.menu.audio_context_menu, menu);
				menu.setHeaderTitle(nItem.getTitle());
				// Only one of play and pause is kept, matching whether this item's audio URL is
				// the one playing now.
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
				if (!((BaseItem) item).isShareable()) {
					menu.removeItem(R.id.share_story);
				}
			} else if (nItem.isStore()) {
				inflater.inflate(R.menu.store_context_menu, menu);
				menu.setHeaderTitle(nItem.getTitle());
				if (!((BaseItem) item).isShareable()) {
					menu.removeItem(R.id.share_story);
				}
			} else if (nItem.isSoccerContent() || nItem.isFootballContent()) {
				inflater.inflate(R.menu.match_context_menu, menu);
				menu.setHeaderTitle(nItem.getTitle());
				if (nItem.isSaved()) {
					menu.removeItem(R.id.save_story);
				} else {
					menu.removeItem(R.id.remove_story);
				}
				if (!((BaseItem)item).isShareable()) {
					menu.removeItem(R.id.share_story);
				}
			} else if (nItem.isLocation()) {
				inflater.inflate(R.menu.weather_context_menu, menu);
				menu.setHeaderTitle(nItem.getTitle());
			} else {
				// Default menu for plain headline items; report_error is always removed here, and
				// read/unread and save/remove are each reduced to the one that changes state.
				inflater.inflate(R.menu.headlines_context_menu, menu);
				menu.setHeaderTitle(nItem.getTitle());
				menu.removeItem(R.id.report_error);
				if (!nItem.isVideo()) {
					menu.removeItem(R.id.playvideo);
				}
				if (nItem.isStoryRead()) {
					menu.removeItem(R.id.mark_item_read);
				} else {
					menu.removeItem(R.id.mark_item_unread);
				}
				if (nItem.isSaved()) {
					menu.removeItem(R.id.save_story);
				} else {
					menu.removeItem(R.id.remove_story);
				}
				if (!((BaseItem) item).isShareable()) {
					menu.removeItem(R.id.share_story);
				}
			}
		}
		return;
	}

	@Override
	public void setSelectionFromTop(int position, int t) {
		
		
	}

	@Override
	public void invalidateViews() {
		// A negative position means nothing was chosen yet, so -1 maps to the first item, 0.
		updateView(mPosition < 0 ? 0 : mPosition);
	}

	public void updateView(int position) {
		Diagnostics.i(TAG, "Set selection: " + position);
		// Children are cleared before asking the adapter for a view, so the reused view is
		// detached before it is added again.
		this.removeAllViews();
		mStoryView = mAdapter.getView(position, mStoryView, this);
		if(null != mStoryView)
			addView(mStoryView);
		mPosition = position;
		BaseItemListActivity activity = (BaseItemListActivity)getContext();
		// Saving the position in the activity lets initialize restore it later.
		activity.setListPosition(position);
	}

	@Override
	public int getItemPosition() {
		return mPosition;
	}
	
}
