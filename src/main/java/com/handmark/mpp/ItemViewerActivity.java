/*
 * Builds an adapter for the bookmark's items, picks the starting page and hands both to the
 * ContentViewGroup. After each scroll, and on resume, onFinishedScroll brings mCurrentScreen, the
 * position bar, the navigator buttons and the action bar in line with the shown page. Navigator
 * buttons, dialogs, stale-data checks, saved state and subscription results go to the current page
 * when it is an ItemView, and otherwise fall back to the base class. Back from a widget or a push
 * message opens the app's screen for the bookmark instead of only closing.
 */
package com.handmark.mpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.BaseItemsAdapter;
import com.handmark.mpp.widget.ContentViewGroup;
import com.handmark.mpp.widget.ItemView;
import com.handmark.mpp.widget.StoryAdapter;
import com.handmark.mpp.widget.StoryView;

/**
 * Pages the detail views of a bookmark's items ("BOOKMARKID", in the order of "ITEMS_ORDER" when
 * given). The views come from StoryAdapter, or from the detail adapter class named by
 * "CUSTOMADAPTER". The first page is "ITEMPOSITION" when above 0, else the item "STORY_ID".
 */
public class ItemViewerActivity extends BaseActivity implements ContentViewGroup.ViewChangeListener
{
	private static final String TAG = "ItemViewerActivity";
	private static final String CURRENTSCREEN = "currentScreen";

	/**
	 * Request code of the subscription login started from a story.
	 */
	public static final int ITEM_RC_SUBSCRIPTION = 120;

	private BaseItemsAdapter mAdapter;
	private ContentViewGroup mContentLayout;
	private String mBookmarkId;
	/**
	 * -1 means no page has been chosen yet; onCreate uses this to tell whether saved state already
	 * supplied a page.
	 */
	private int mCurrentScreen = -1;
	/**
	 * Above 0 when opened from a widget; onKeyDown then handles Back itself.
	 */
	private int mAppWidgetId;

	public ItemViewerActivity()
	{
		super();
		setActivityLayoutId(R.layout.itemdetail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mBookmarkId = intent.getStringExtra("BOOKMARKID");
		String itemsOrder = intent.getStringExtra("ITEMS_ORDER");
		mAppWidgetId = intent.getIntExtra("widgetId", 0);
		if (mAppWidgetId > 0)
			CustomDataManager.getInstance().initializeHandlers();

		String adapterName = intent.getStringExtra("CUSTOMADAPTER");
		try {
			// A custom adapter needs a public (String bookmarkId, String itemsOrder) constructor.
			// Any failure, such as a missing class, a missing constructor or a class that is not a
			// BaseItemsAdapter, is logged and falls back to StoryAdapter.
			mAdapter = (adapterName != null)
					? (BaseItemsAdapter)Class.forName(adapterName).getConstructor(String.class, String.class).newInstance(mBookmarkId, itemsOrder)
					: new StoryAdapter(mBookmarkId, itemsOrder);
		} catch (Exception e) {
			Diagnostics.e(TAG, "adapter not loaded: " + adapterName);
			mAdapter = new StoryAdapter(mBookmarkId, itemsOrder);
		}

		// widgets ask for a fresh start ("restoreState" false)
		if (savedInstanceState != null && intent.getBooleanExtra("restoreState", true))
			mCurrentScreen = savedInstanceState.getInt(CURRENTSCREEN, -1);
		// ITEMPOSITION counts only when above 0. For example, ITEMPOSITION 3 opens page 3. With
		// ITEMPOSITION 0 and a STORY_ID found at adapter position 5, page 5 opens. If the story is
		// not found, page 0 opens.
		if (mCurrentScreen == -1)
		{
			mCurrentScreen = intent.getIntExtra("ITEMPOSITION", 0);
			if (mCurrentScreen <= 0)
			{
				BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId);
				BaseItem story = (bItem != null) ? bItem.getItem(intent.getStringExtra("STORY_ID")) : null;
				mCurrentScreen = (story != null) ? mAdapter.getItemPosition(story) : 0;
			}
		}

		Drawable background = mAdapter.getBackgroundDrawable(this);
		View container = findViewById(R.id.item_detail_rlayout);
		// The adapter's background replaces the container's only when both exist.
		if (background != null && container != null)
			container.setBackgroundDrawable(background);
		mContentLayout = (ContentViewGroup)findViewById(R.id.content_layout);
		mContentLayout.setAdapter(mAdapter);
		mContentLayout.setViewChangeListener(this);
		mContentLayout.setCurrentScreen(mCurrentScreen);
	}

	/**
	 * The page is set up after the base class has reset the navigator buttons.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The first page gets the same setup as a page reached by scrolling.
		onFinishedScroll(getCurrentView());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// onCreate reads this back unless the intent sets "restoreState" to false.
		outState.putInt(CURRENTSCREEN, mCurrentScreen);
		if (getCurrentView() instanceof ItemView)
			((ItemView)getCurrentView()).onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (getCurrentView() instanceof ItemView)
			((ItemView)getCurrentView()).onRestoreInstanceState(savedInstanceState);
	}

	public View getCurrentView()
	{
		return mContentLayout.getCurrentScreenView();
	}

	/**
	 * Called by the ContentViewGroup after a scroll and by onResume. The page index is read from
	 * the layout, not from the view passed in. The navigator buttons are set up first; then an
	 * ItemView gets its action bar, is asked for its details and is told the scroll ended.
	 */
	public void onFinishedScroll(View view)
	{
		mCurrentScreen = mContentLayout.getCurrentScreen();
		LinearLayout position = (LinearLayout)findViewById(R.id.story_position_container);
		if (position != null)
			Utils.setProgressBar(position, mCurrentScreen, mAdapter.getCount(), this);
		setupNavigatorButtons(view);
		if (view instanceof ItemView)
		{
			ItemView itemView = (ItemView)view;
			adjustButtonBar(itemView);
			itemView.requestItemDetails();
			itemView.onFinishedScroll();
		}
		else
		{
			adjustButtonBar(null);
		}
	}

	/**
	 * Photo items open the full image viewer when the page is tapped.
	 */
	public void onLayoutClicked()
	{
		Object item = mAdapter.getItem(mContentLayout.getCurrentScreen());
		if (item instanceof BaseItem && ((BaseItem)item).isPhoto())
			ContentUtils.viewFullImages(this, mBookmarkId, ((BaseItem)item).getId(), 0);
	}

	/**
	 * Fills the action bar with the buttons of the view, or hides it when none of them shows.
	 */
	public void adjustButtonBar(ItemView view)
	{
		LinearLayout actionBar = (LinearLayout)findViewById(R.id.action_bar);
		if (actionBar == null)
			return;
		// Cleared first, so buttons of the previous page never remain.
		actionBar.removeAllViews();
		int resId = (view != null) ? view.getButtonBarContentId() : 0;
		int nVisible = 0;
		if (resId > 0)
		{
			LayoutInflater.from(this).inflate(resId, actionBar, true);
			// The view may hide some of the inflated buttons, so visibility is counted afterwards.
			// For example, 3 buttons with all 3 hidden give nVisible 0, and the bar is hidden.
			view.updateButtonBarButtons(actionBar);
			for (int i = 0; i < actionBar.getChildCount(); i++)
			{
				if (actionBar.getChildAt(i).getVisibility() == View.VISIBLE)
					nVisible++;
			}
		}
		actionBar.setVisibility((nVisible == 0) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected boolean onIsNavButtonEnabled(int buttonId, View contentview)
	{
		// Pages that are not ItemViews have every navigator button disabled.
		return (contentview instanceof ItemView) && ((ItemView)contentview).isNavButtonEnabled(buttonId);
	}

	@Override
	protected void onClickNavButtonShare()
	{
		clickNavButton(R.id.nav_share);
	}

	@Override
	protected void onClickNavButtonRefresh()
	{
		clickNavButton(R.id.nav_refresh);
	}

	@Override
	protected void onClickNavButtonSave()
	{
		clickNavButton(R.id.nav_save);
	}

	@Override
	protected void onClickNavButtonUnsave()
	{
		clickNavButton(R.id.nav_unsave);
	}

	private void clickNavButton(int buttonId)
	{
		View view = getCurrentView();
		if (view instanceof ItemView)
		{
			((ItemView)view).onClickNavButton(buttonId);
			// The buttons are set up again because the click may change which of them the page
			// enables.
			setupNavigatorButtons(view);
		}
	}

	@Override
	protected void onHandleCheckStaleData()
	{
		if (getCurrentView() instanceof ItemView)
			((ItemView)getCurrentView()).onCheckRealtimeData();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The current ItemView may create the dialog first; null falls back to the base class.
		Dialog dialog = (getCurrentView() instanceof ItemView) ? ((ItemView)getCurrentView()).onCreateDialog(id) : null;
		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// The base class prepares the dialog only when the page does not report it as handled.
		if (!(getCurrentView() instanceof ItemView) || !((ItemView)getCurrentView()).onPrepareDialog(id, dialog))
			super.onPrepareDialog(id, dialog);
	}

	/**
	 * The story image's context menu: zoom, slide show of the item's images, caption.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		View view = getCurrentView();
		// Only a StoryView has the image menu; any other page, or an unknown menu item, goes to
		// the base class.
		if (!(view instanceof StoryView))
			return super.onContextItemSelected(item);
		BaseItem story = ((StoryView)view).getNewsItem();
		if (item.getItemId() == R.id.zoom_image)
			((StoryView)view).handleZoomImage();
		else if (item.getItemId() == R.id.slide_show)
			ContentUtils.viewFullImages(this, mBookmarkId, story.getId(), 0);
		else if (item.getItemId() == R.id.view_caption)
			new AlertDialog.Builder(this).setMessage(story.getArticleImage().getContent()).show();
		else
			return super.onContextItemSelected(item);
		return true;
	}

	/**
	 * After a subscription login the page asks for its full content again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ITEM_RC_SUBSCRIPTION && resultCode == RESULT_OK && getCurrentView() instanceof ItemView)
			((ItemView)getCurrentView()).requestItemDetails();
	}

	/**
	 * Opened from a widget or a push message, Back goes to the app's screen of the bookmark.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key except Back, and Back outside a widget or push launch, goes to the base class.
		if (keyCode != KeyEvent.KEYCODE_BACK || (mAppWidgetId <= 0 && !getIntent().getBooleanExtra("FROMPUSHMESSAGE", false)))
			return super.onKeyDown(keyCode, event);

		// If the bookmark is not in the group cache, Back opens ContentListActivity with no
		// extras.
		Intent intent = new Intent(this, ContentListActivity.class);
		Bookmark bMark = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);
		if (bMark != null)
		{
			int layout = AppSettings.getInstance().navigator_layout();
			// For navigator layouts 7, 8 and 10, Back opens ContentSubActivity on the bookmark's
			// container. For other layouts, Back opens ContentListActivity after storing the top
			// tab and the top bookmark.
			if (layout == 7 || layout == 8 || layout == 10)
			{
				intent = new Intent(this, ContentSubActivity.class);
				intent.putExtra("BOOKMARKID", bMark.containerId);
				intent.putExtra("NAVIGATOR", bMark.navigator_layout());
				intent.putExtra("SUBNAVIGATOR", false);
			}
			else
			{
				// A bookmark in container "G000" becomes the top tab with an empty top bookmark.
				// For example, B1 in G000 gives tab B1 and bookmark "". B2 in container C5 gives
				// tab C5 and bookmark B2.
				boolean top = bMark.containerId.equals("G000");
				AppSettings.getInstance().setTopTab(top ? mBookmarkId : bMark.containerId);
				AppSettings.getInstance().setTopBookmark(top ? "" : mBookmarkId);
			}
		}
		startActivity(intent);
		// Finished so that Back from the opened screen does not come back here.
		finish();
		return true;
	}
}
