/*
 * Builds the rows of a bookmark's list from its cached items and picks the adapter that draws
 * them. mItems is one mixed list of content items, ads, action rows and date separators. The
 * constructor resolves the bookmark, its optional feed filter, the headline layout number and the
 * items cache. updateAvailableItems rebuilds mItems from that cache, and insertDateSeparators and
 * insertAds then splice extra rows into it. getView sends each row, by item kind, to a static
 * helper of a per-kind adapter or to the numbered headline layout; image loads come back through
 * onImageReady and are applied on mHandler. The static createItemsAdapter factories choose the
 * subclass for a bookmark.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.BrowseActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.AdvertisingCache.AdvertisingItem;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.Enclosure.ImageReadyListener;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Adapter to bind items into a visual representation. This class is responsible
 * for returning views for each row representing a {@see BaseItem}
 */
public class BaseItemsAdapter extends BaseAdapter implements ImageReadyListener, OnCompletionListener
{
	/**
	 * Ads taken out of the list by updateAvailableItems when refreshing; insertAds places these
	 * again before asking AdvertisingCache for new ones, then empties the list.
	 */
	protected final List<AdvertisingItem> mAds = new ArrayList<AdvertisingItem>();
	/**
	 * Rows in display order: BaseItem, AdvertisingItem, ListActionItem and GroupSeparator objects
	 * mixed together, so every reader checks the type of each entry.
	 */
	protected final ArrayList<Object> mItems = new ArrayList<Object>();

	protected static final String TAG = "BaseItemsAdapter";
	/**
	 * A bookmark id starting with this prefix is treated as a feed id by the constructor, which
	 * then limits the list to that feed.
	 */
	protected static final String tagF = "F";
	protected static final String CONNECTIONERROR = "CONNECTIONERROR";
	protected static final String NODATA = "NODATA";
	protected static final String BR = "<br/>";

	public final static String ACTION_EDIT_FAVS = "ActionEditFavs";
	public static final String ACTION_ADD_FEED = "ActionAddFeed";
	public static final String ACTION_ADD_ITEM = "ActionAddItem";
	public static final String ACTION_NO_DATA = "ActionNoData";

	/**
	 * Values returned by getItemViewType for items that have their own row kind; the HEALINES
	 * values below map the headline layout number to a row type.
	 */
	public static final int PHOTO_VIEW = 12;
	public static final int AUDIO_VIEW = 13;
	public static final int STORE_VIEW = 14;
	public static final int SPORT_SCORE_VIEW = 21;
	public static final int SPORT_SCHEDULE_VIEW = 22;
	public static final int SPORT_STANDINGS_VIEW = 23;
	public static final int SPORT_STATS_VIEW = 24;
	public static final int SPORT_ROSTER_VIEW = 25;
	public static final int SPORT_DEPTHCHART_VIEW = 26;
	public static final int MARKET_VIEW = 11;

	public static final int HEALINES1_VIEW = 101;
	public static final int HEALINES2_VIEW = 102;
	public static final int HEALINES3_VIEW = 103;
	public static final int HEALINES4_VIEW = 104;
	public static final int HEALINES5_VIEW = 105;
	public static final int HEALINES6_VIEW = 106;
	public static final int HEALINES7_VIEW = 107;
	public static final int HEALINES8_VIEW = 108;
	public static final int HEALINES10_VIEW = 110;

	/**
	 * Null until initHandler runs; onImageReady and onChange do nothing while it is null, so image
	 * results and parent refreshes are dropped until then.
	 */
	protected Handler mHandler = null;
	protected String mBookmarkId = "";
	/**
	 * Non-empty only when the adapter was built for a single feed; updateAvailableItems then keeps
	 * only items whose feed id equals it.
	 */
	protected String mLimitFeedId = "";
	protected String mBookmarkLabel = "";
	protected BookmarkItem mItemsCache = null;

	protected boolean mDisplayCatImg = false;
	protected boolean mShowHeadlineAge = true;
	/**
	 * True when the list is limited to a feed or after applyCustomSort; updateAvailableItems sets
	 * it back to false when it rebuilds the list.
	 */
	private boolean mCustomSortDefined = false;

	protected int mInitialDisplayIndex = 0;
	/**
	 * Number of rows inserted ahead of the first content item by insertDateSeparators and
	 * insertAds.
	 */
	protected int mFirstContentItemIndex = 0;
	/**
	 * Size of the list right after it is rebuilt from the cache, before any separators, ads or the
	 * empty placeholder are added.
	 */
	protected int mContentItemCount = 0;
	/**
	 * String resource for the empty list; 0 from the caller means the constructor picks a default.
	 */
	protected int mNoItemsStringId = 0;
	/**
	 * Current time taken once at construction, not refreshed later.
	 */
	protected long mNow = 0;

	/**
	 * Adapter that onChange notifies, rather than this one.
	 */
	BaseAdapter mParentAdapter = null;

	/**
	 * Headline layout number taken from the bookmark, or from the app settings when the bookmark
	 * gives 0; createNewsItemViewer and getItemViewType switch on it.
	 */
	private int NewsItemViewer = 0;

	/**
	 * Resolves everything the later calls depend on: the real bookmark id, the layout number, the
	 * empty-list text and the cache entry. The cache is looked up once here, so later changes to
	 * ItemsDataCache for this id are not seen through mItemsCache.
	 */
	public BaseItemsAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId)
	{
		// A feed id is kept as the filter and swapped for the id of the bookmark that owns it. If
		// the feed is not found, the feed id itself is used as the bookmark id and the filter
		// stays set.
		if ((null != bookmarkId) && bookmarkId.startsWith(tagF))
		{
			mLimitFeedId = bookmarkId;
			final Feed feed = GroupDataCache.getInstance().getFeedById(bookmarkId);
			if (null != feed)
			{
				bookmarkId = feed.BookmarkId;
				mCustomSortDefined = true;
			}
		}

		mBookmarkId = bookmarkId;
		mParentAdapter = parent;

		mDisplayCatImg = Configuration.categoryImagesEnabled();
		mShowHeadlineAge = Configuration.show_timestamp_headlines();
		mNoItemsStringId = noItemsStringId;
		mNow = new Date().getTime();

		final Bookmark bmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
		if (null != bmark)
		{
			if (bmark.isAlert())
			{
				int pushAlertsNoneText = R.string.push_alerts_none_text;
			}

			NewsItemViewer = bmark.itemsviewer_layout();
			mBookmarkLabel = bmark.Label;
		}

		// see if we have a local/custom setting
		if (0 == NewsItemViewer)
		{
			// A bookmark with no layout of its own uses the app-wide layout setting.
			NewsItemViewer = AppSettings.getInstance().itemsviewer_layout();
		}

		if (0 == mNoItemsStringId)
		{
			// Default empty-list text: saved-items text for the GSAVED bookmark, general text for
			// all others.
			mNoItemsStringId = ((bookmarkId != null && bookmarkId.equals("GSAVED")) ? R.string.no_saved_items : R.string.no_stories);
		}

		mItemsCache = ItemsDataCache.getInstance().getBookmarkItemById(bookmarkId);
	}

	public BookmarkItem getItemsCache() {
		return mItemsCache;
	}

	public Drawable getBackgroundDrawable(Context context){
		return null;
	}

	public String getLabel()
	{
		// Empty string when no cache entry was found for the bookmark.
		return (null != mItemsCache ? mItemsCache.Label : "");
	}

	/**
	 * The bucket methods return nothing here; subclasses that group items in buckets override
	 * them.
	 */
	public int getBucketCount() { return 0; }

	public int getBucketItemsCount(int bucketpos) {
		return 0;
	}

	public Object getBucketItem(int bucketpos, int index) {
		return null;
	}

	/**
	 * Creates the handler only once, on the calling thread; image updates and parent refreshes are
	 * later posted to that thread.
	 */
	public void initHandler() {
		if (null == mHandler)
			mHandler = new Handler();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle outState) {
	}

	/**
	 * Builds the long-press menu for one row. CustomDataManager gets the first chance; only when
	 * it declines is a menu inflated for a BaseItem, chosen by the item's kind, and then trimmed
	 * by removing the entries that do not apply.
	 */
	public void onCreateContextMenu(ContextMenu menu1, View v, ContextMenuInfo menuInfo, Object item)
	{
		boolean menuHandled = CustomDataManager.getInstance().onCreateContextMenu(mBookmarkId, menu1, v, menuInfo, item);
		if (!menuHandled  && (item instanceof BaseItem))
		{
			BaseItem nItem = (BaseItem) item;
			Activity activity = (Activity) v.getContext();
			MenuInflater inflater = activity.getMenuInflater();
			// A duplicate item is swapped for the item it refers to before its kind, title and
			// saved state are read.
			if (nItem.isDupItem())
				nItem = nItem.resolveDupItem();

			// Market-type items are read as RssItem for their header titles; currency, commodity
			// and stock each have their own menu, and any other market item gets the index menu.
			if (nItem.isMarket()	|| nItem.isStock() || nItem.isCommodity() || nItem.isCurrency()) {

				RssItem rssitem = (RssItem)nItem;
				if (nItem.isCurrency()) {
					inflater.inflate(R.menu.currency_context_menu, menu1);
					menu1.setHeaderTitle(rssitem.getCurrencyDesc());
				} else if (nItem.isCommodity()) {
					inflater.inflate(R.menu.commodity_context_menu, menu1);
					menu1.setHeaderTitle(rssitem.getCommodityDesc());
				} else if (nItem.isStock()) {
					inflater.inflate(R.menu.stock_context_menu, menu1);
					menu1.setHeaderTitle(rssitem.getCompanyName());
				} else {
					inflater.inflate(R.menu.indicie_context_menu, menu1);
					menu1.setHeaderTitle(rssitem.getCompanyName());
				}
				// Shareability is read from the item as passed in, not from the resolved
				// duplicate.
				if(!((BaseItem)item).isShareable()){
					menu1.removeItem(R.id.share_stock);
				}
			}
			else if (nItem.isPhoto()) {
				inflater.inflate(R.menu.photos_context_menu, menu1);
				menu1.setHeaderTitle(nItem.getTitle());

				// The inflated menu holds both save and remove entries; the one not matching the
				// saved state is removed so only one toggle shows.
				if (nItem.isSaved()){
					menu1.removeItem(R.id.save_story);
				} else{
					menu1.removeItem(R.id.remove_story);
				}

				if(!((BaseItem)item).isShareable()){
					menu1.removeItem(R.id.share_story);
				}

			} else if (nItem.isAudio()) {
				inflater.inflate(R.menu.audio_context_menu, menu1);
				menu1.setHeaderTitle(nItem.getTitle());

				// Play and pause are both in the menu; which one stays depends on whether this
				// item's audio URL is the one playing now.
				if (ContentUtils.isPlayingAudio(nItem.getAudioUrl()))
					menu1.removeItem(R.id.playaudio);
				else
					menu1.removeItem(R.id.pauseaudio);

				if (nItem.isSaved()){
					menu1.removeItem(R.id.save_story);
				} else{
					menu1.removeItem(R.id.remove_story);
				}

				if(!((BaseItem)item).isShareable()){
					menu1.removeItem(R.id.share_story);
				}

			} else if (nItem.isStore()) {
				inflater.inflate(R.menu.store_context_menu, menu1);
				menu1.setHeaderTitle(nItem.getTitle());

				if(!((BaseItem)item).isShareable()){
					menu1.removeItem(R.id.share_story);
				}

			} else if (nItem.isSportsContent()) {
				inflater.inflate(R.menu.match_context_menu, menu1);
				menu1.setHeaderTitle(nItem.getTitle());

				if (nItem.isSaved()){
					menu1.removeItem(R.id.save_story);
				} else{
					menu1.removeItem(R.id.remove_story);
				}
				if(!((BaseItem)item).isShareable()){
					menu1.removeItem(R.id.share_story);
				}

			} else {
				inflater.inflate(R.menu.headlines_context_menu, menu1);
				menu1.setHeaderTitle(nItem.getTitle());
				// Headline menu: error reporting is always removed, play video stays only for
				// video items, and the read and unread marks are trimmed so only the opposite of
				// the current state stays.
				menu1.removeItem(R.id.report_error);

				if (!nItem.isVideo()){
					menu1.removeItem(R.id.playvideo);
				}

				if (nItem.isStoryRead()){
					menu1.removeItem(R.id.mark_item_read);
				} else{
					menu1.removeItem(R.id.mark_item_unread);
				}

				// Items that cannot be saved lose both the save and remove entries.
				if (nItem.isSavable())
				{
					if (nItem.isSaved()){
						menu1.removeItem(R.id.save_story);
					} else{
						menu1.removeItem(R.id.remove_story);
					}
				}
				else
				{
					menu1.removeItem(R.id.save_story);
					menu1.removeItem(R.id.remove_story);
				}
				if(!((BaseItem)item).isShareable()){
					menu1.removeItem(R.id.share_story);
				}

			}
		}
	}

	/**
	 * Opens an item: photos go to the full-image viewer, other content items to the detail screen,
	 * ads to the ad handler, and the edit-favourites and add-feed action rows each start their
	 * screen. Other action rows, such as the no-data row, do nothing.
	 */
	public boolean onItemClicked(Object item)
	{
		Context context = Configuration.getActivityContext();
		if (item instanceof BaseItem)
		{
			if (((BaseItem)item).isPhoto())
				ContentUtils.viewFullImages(context, item, this);
			else
				ContentUtils.viewItemDetail(context, item, this);
		}
		else if (item instanceof AdvertisingItem)
		{
			ContentUtils.showAd(context, (AdvertisingItem) item);
		}
		else if (item instanceof ListActionItem)
		{
			ListActionItem lItem = (ListActionItem)item;
			if (lItem.Id.equals(ACTION_EDIT_FAVS))
			{
				Intent intent = new Intent(context, BrowseActivity.class);
				context.startActivity(intent);
			}
			else if (lItem.Id.equals(ACTION_ADD_FEED))
			{
				Intent intent = new Intent(context, GenericDialog.class);
				intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.AddAtomFeed");
				intent.putExtra("LAYOUT_ID", R.layout.add_feed);
				intent.putExtra("BOOKMARKID", lItem.ParentId);
				context.startActivity(intent);
			}
		}

		// Returns true for every item, including ones that started nothing.
		return (true);
	}
	/**
	 * Handles a context-menu choice for an item and returns whether it was handled. The share,
	 * save and video branches cast the item to BaseItem.
	 */
	public boolean onMenuItemSelected(MenuItem item, Object argItem)
	{
		boolean processed = false;
		Context context = Configuration.getActivityContext();
		if ((item.getItemId() == R.id.view_details) || (item.getItemId() == R.id.readitem))
		{
			processed = onItemClicked(argItem);
		}
		else if ((item.getItemId() == R.id.share_stock) ||  (item.getItemId() == R.id.share_story) )
		{
			BaseItem baseItem = (BaseItem) argItem;
			// Horoscopes are shared as a custom story whose text comes from
			// NewsItems10Adapter.ParseStoryText; the thumbnail URL stays empty when the item has
			// none.
			if (((BaseItem)argItem).isHoroscopes()){

				String urlThumbnail = "";
				if(baseItem.getThumbnail() != null){
					urlThumbnail = baseItem.getThumbnail().getUrl();
				}
				String storyText = NewsItems10Adapter.ParseStoryText(baseItem.getFeedId(),baseItem.getStoryText(), baseItem.getAuthor(),baseItem.getTimestampLong());
				Utils.ShareCustomStory(context, baseItem.getTitle(), storyText, storyText, baseItem.getItemLink(), urlThumbnail);
			} else {
				Utils.ShareStory(context, (BaseItem) argItem);
			}

			processed = true;

		}
		else if ((item.getItemId() == R.id.save_story) ||   (item.getItemId() == R.id.remove_story))
		{
			// Save and remove both go to the same SaveStory call, with the bookmark id passed
			// along.
			ContentUtils.SaveStory(context, (BaseItem)argItem, mBookmarkId);
			processed = true;
		}
		else if (item.getItemId() == R.id.playvideo)
		{
			String url = ((BaseItem)argItem).getVideoUrl();
			String type = ((BaseItem) argItem).getVideoType();

			// Both a URL and a type are needed; if either is null nothing is played and the method
			// returns false. The full view is reported before the video opens.
			if ((url != null) && (type != null))
			{
				((BaseItem)argItem).reportFullStoryView();

				// YouTube items open in the browser; all other videos go to the player with their
				// URL and type.
				if (((BaseItem)argItem).isYouTube())
				{
					ContentUtils.openInBrowser(context, (BaseItem)argItem);
					processed = true;
				}
				else
				{
					ContentUtils.playVideo(context, url, type);
					processed = true;
				}
			}
		}

		return (processed);
	}



	public boolean isCustomAdapter() {
		return (false);
	}

	public boolean providesContainerSettings() {
		return (false);
	}

	public void configureContainer(ViewGroup parent) {
		// do nothing
	}

	public String getBookmarkId() {
		return (mBookmarkId);
	}

	public boolean usesCustomSort() {
		return (mCustomSortDefined);
	}

	/**
	 * Sorts the rows in place, ads and separators included, so the comparator must accept every
	 * row type; the flag stays true until the next rebuild.
	 */
	public void applyCustomSort(Comparator<Object> comparator)
	{
		Collections.sort(mItems, comparator);
		mCustomSortDefined = true;
	}

	/**
	 * Returns the ids of the BaseItem rows in display order, joined with commas and skipping other
	 * rows; for ids a, b and c it gives "a,b,c", and an empty string when there are none.
	 */
	public String getItemsOrder()
	{
		String result = "";

		StringBuilder sbOrder = new StringBuilder();
		for (Object item : mItems)
		{
			if (item instanceof BaseItem)
			{
				if (sbOrder.length() > 0)
					sbOrder.append(",");
				sbOrder.append(((BaseItem)item).getId());
			}
		}
		result = sbOrder.toString();
		return (result);
	}

	public int getInitialDisplayIndex()
	{
		return (mInitialDisplayIndex);
	}

	public int getContentItemCount()
	{
		return (mContentItemCount);
	}

	/**
	 * override to prevent images
	 */
	public boolean getDisplayCatImages() {
		return mDisplayCatImg;
	}

	/**
	 * called to update Items based on config settings before adapter is bound
	 * to list
	 */
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds)
	{
		// The GMORE bookmark is left as it is; for every other bookmark the list is rebuilt from
		// the cache.
		if (!mBookmarkId.equals("GMORE"))
		{
			// Old ads are kept for reuse only when bRefreshData is true; otherwise they are
			// dropped and insertAds fetches new ones.
			mAds.clear();

			if (bRefreshData)
			{
				for (Object item : mItems)
				{
					if (item instanceof AdvertisingItem)
						mAds.add((AdvertisingItem)item);
				}
			}

			// The rebuilt list is in cache order, so any earlier custom sort no longer applies.
			mCustomSortDefined = false;

			mFirstContentItemIndex = 0;
			mContentItemCount = 0;
			mItems.clear();

			if (Diagnostics.getInstance().isEnabled(4))
				Diagnostics.d(TAG, "update Available items:" + mBookmarkId + " " + mBookmarkLabel);

			if (null != mItemsCache)
			{

				// With a feed filter only that feed's items are copied; null entries are skipped
				// on both paths.
				if (mLimitFeedId.length() > 0){

					ArrayList<BaseItem> items = mItemsCache.getItems();
					for(BaseItem s : items)
					{
						if(s != null && s.getFeedId().equals(mLimitFeedId))
							mItems.add(s);
					}
				}else{

					ArrayList<BaseItem> items = mItemsCache.getItems();
					for(BaseItem s : items)
					{
						if(s != null)
							mItems.add(s);
					}
				}
			}


			// Counted before onEmptyBookmarkItem may add its placeholder, so the placeholder is
			// never counted as content.
			mContentItemCount = mItems.size();

			if (Diagnostics.getInstance().isEnabled(4))
				Diagnostics.d(TAG, "update Available items:" + mItems.size());

			// determine if we have any content and give message
			if (mItems.size() == 0)
			{
				// An empty list may get a loading row; see onEmptyBookmarkItem.
				onEmptyBookmarkItem();
			}

		}
	}

	public boolean usesListItemDivider()
	{
		return true;
	}

	/**
	 * inserts a date separator in front of each day's first item
	 */
	public void insertDateSeparators()
	{
		// Does nothing unless date groups are enabled in Configuration.
		Context context = Configuration.getApplicationContext();
		if (Configuration.articleDateGroupsEnabled())
		{
			// Starts from Utils.MaximumDate, so the first dated item gets a separator unless it
			// falls on that same day.
			Date curDate = Utils.MaximumDate;
			for (int i = 0; i < mItems.size(); i++)
			{
				Object item = mItems.get(i);
				if (item instanceof BaseItem)
				{
					BaseItem sItem = (BaseItem)item;
					Date dt = new Date(sItem.getTimestampLong());
					// A new day starts a group. Inserting the separator at i moves the item to i +
					// 1, and the next pass meets it again, now on curDate's day, so it gets no
					// second separator.
					if (!Utils.isSameDay(curDate, dt))
					{
						String label;
						if (Utils.isToday(dt))
						{
							label = context.getString(R.string.today);
						}
						else
						{
							label = Utils.formatDateSeparator(context, dt);
						}

						// A separator placed at index 0 or 1 sits ahead of the first content, so
						// the first content index moves down by one.
						if (i < 2)
						{
							mFirstContentItemIndex++;
						}

						// Each separator is labelled "today" or with the formatted date of its
						// day.
						mItems.add(i, new GroupSeparator(label));
						curDate = dt;
					}
				}
			}
		}
	}

	/**
	 * called to update position of ads and/or cycle the div
	 */
	public void insertAds()
	{
		// Places ads in the rows per the article ad settings: the first after a set number of
		// content items, then one after every so many more, up to a maximum. If an ad already sits
		// at the first slot, the ads in place are only counted and refreshed.
		Object item;

		if (Diagnostics.getInstance().isEnabled(4))
			Diagnostics.i(TAG, "insertAds " + mBookmarkId);

		// Airplane mode or ads turned off in the settings leaves the list unchanged.
		if (Configuration.AirplaneMode) return;

		// check ads enabled in global settings
		AppSettings settings = AppSettings.getInstance();
		if (!settings.ads_articles_show()) return;

		// The offset setting counts from 1, so 1 puts the first ad before the first item and 3
		// puts it after two items.
		int initial_offset = settings.ads_articles_show_offset() - 1;
		int max_count = settings.ads_articles_show_max();

		int idx = 0;
		int offset = 0;
		int ad_count = 0;
		int every;

		// calculate offset where we can place first ad
		while ((initial_offset >= 0) && (idx < mItems.size()))
		{
			// Walks forward until the first ad slot is found. With a setting of 3 and only content
			// rows, initial_offset goes 2, 1, 0, -1 over indexes 0, 1 and 2, so offset ends at 3
			// and the ad goes after three items.
			item = mItems.get(idx++);
			// On reaching an ad the loop stops without moving offset, so offset points at that ad
			// and the code below takes the counting branch.
			if (item instanceof AdvertisingItem) break;

			if (item instanceof BaseItem)
				initial_offset--;

			// Action rows do not advance offset; every other row does, whether counted as content
			// or not.
			if (!(item instanceof ListActionItem))
				offset++;
		}

		// only if no ad already sits at that position
		if ((mItems.size() > offset) && !(mItems.get(offset) instanceof AdvertisingItem))
		{
			// Inserts ads until max_count is reached or the slot passes the end of the list.
			AdvertisingItem adItem;
			while (ad_count < max_count)
			{
				adItem = null;
				//Make sure we don't exceed the collection of headlines.
				if(offset >= mItems.size()){
					break;
				}

				// Ads kept from the last refresh are used first; expired ones are reset for this
				// bookmark before reuse.
				if (mAds.size() > 0)
				{
					adItem = mAds.remove(0);
					if ((adItem != null) && adItem.isExpired())
					{
						adItem.reset(mBookmarkId);
					}
				}

				// otherwise, get next item from cycle
				if (adItem == null)
				{
					// When no kept ad is left, the next ad is taken from AdvertisingCache and
					// marked as a body placement.
					adItem = AdvertisingCache.getInstance().getNextAd(mBookmarkId, 1);
					adItem.setAdPosition("body");
				}

				// An ad at index 0 sits ahead of all content, so the first content index moves
				// down.
				if (offset==0){
					mFirstContentItemIndex++;
				}

				// offset moves past the new ad so the spacing count starts at the row after it.
				mItems.add(offset++, adItem);
				ad_count++;

				// calculate every
				every = settings.ads_articles_show_every();
				// Skips ahead by the "every" setting in content items. With every = 5 and an ad
				// just put at 3, offset goes from 4 past five BaseItems to 9, where the next ad
				// goes; ads and separators passed on the way are not counted.
				while ((every > 0) && (offset < mItems.size()))
				{
					item = mItems.get(offset++);
					if (item instanceof BaseItem)
						every--;
				}
			}

			// Any kept ads not placed are dropped here.
			mAds.clear();
		}

		// figure out how many ads we currently hold
		else
		{
			// An ad already holds the first slot: count the ads in the list and reset any that
			// expired.
			for (Object obj : mItems)
			{
				if (obj instanceof AdvertisingItem)
				{
					AdvertisingItem adItem = (AdvertisingItem) obj;
					ad_count++;

					if (adItem.isExpired())
					{
						adItem.reset(mBookmarkId);
					}
				}
			}
		}

		// if we have not yet found an ad to display, grab anyone we can find
		if ((max_count > 0) && (ad_count == 0))
		{
			// With ads allowed but none in the list, for example when the list is shorter than the
			// offset, one ad is added at the end.
			AdvertisingItem adItem = AdvertisingCache.getInstance().getNextAd(mBookmarkId, 1);
			adItem.setAdPosition("body");
			mItems.add(adItem);
		}
	}

	public void clear()
	{
		mItems.clear();
	}

	/**
	 * These edit the row list directly; no change is announced to the list, so callers do that.
	 */
	public Object removeItem(int location) {
		return (mItems.remove(location));
	}

	public void insertItem(int location, Object item) {
		mItems.add(location, item);
	}

	public boolean containsItem(Object item) {
		return (mItems.contains(item));
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return (mItems.size());
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		// Returns null for an index outside the list instead of throwing.
		return (position >=0 && position < mItems.size() ? mItems.get(position) : null);
	}

	/**
	 * @return the position of the item in the items list
	 */
	public int getItemPosition(Object item) {
		int position = 0;
		// Returns 0 when the item is absent, which cannot be told apart from the first row.
		if (mItems.contains(item))
			position = mItems.indexOf(item);

		return (position);
	}

	/**
	 * @return position of the item in the bookmark items cache, or 0 if there is no cache
	 */
	public int getItemAdapterPosition(Object item) {
		int position = 0;
		// Position comes from the cache, not from the displayed rows, so ads and separators do not
		// shift it; 0 without a cache.
		if (null != mItemsCache)
			position = mItemsCache.getItemPosition(item);

		return (position);
	}

	/**
	 * photo, audio, store and soccer score items get their own view types,
	 * other items get the headlines view type of the items viewer, else 0
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	public int getItemViewType(int position)
	{
		// Photo, audio, store and soccer score rows have their own types; other content rows get
		// the type of the headline layout, and layouts 9 or unknown, like all non-content rows,
		// give 0.
		Object item = getItem(position);
		if (item instanceof BaseItem)
		{
			final BaseItem nItem = (BaseItem)item;
			if (nItem.isPhoto())
				return (PHOTO_VIEW);

			if (nItem.isAudio())
				return (AUDIO_VIEW);

			if (nItem.isStore())
				return (STORE_VIEW);

			if (nItem.isSoccerScore())
				return (SPORT_SCORE_VIEW);

			switch (NewsItemViewer)
			{
			case 1:
				return (HEALINES1_VIEW);
			case 2:
				return (HEALINES2_VIEW);
			case 3:
				return (HEALINES3_VIEW);
			case 4:
				return (HEALINES4_VIEW);
			case 5:
				return (HEALINES5_VIEW);
			case 6:
				return (HEALINES6_VIEW);
			case 7:
				return (HEALINES7_VIEW);
			case 8:
				return (HEALINES8_VIEW);
			case 10:
				return (HEALINES10_VIEW);
			default:
				break;
			}
		}

		return (0);
	}

	public long getItemId(int position)
	{
		// The id is the row index, so it changes whenever rows are inserted or removed.
		return (position);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return (false);
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Content rows can be clicked; separators, action rows and null rows cannot. Ads can be
		// clicked except MPP ads with an empty click URL.
		boolean enabled = true;

		Object item = getItem(position);

		if (!(item instanceof BaseItem))
		{
			if (item instanceof AdvertisingItem)
			{
				// MPP ads without a click url are disabled
				AdvertisingItem adItem = (AdvertisingItem) item;
				if (adItem.isMppAd())
					enabled = ((adItem.AdImageClickUrl.length() > 0));
			}
			else
			{
				enabled = false;
			}
		}

		return (enabled);
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Builds or reuses the view for one row by its kind. A null item is logged and no branch
		// matches, so the returned view is null.
		View newView = null;

		Context context = parent.getContext();
		Object item = getItem(position);

		if (item == null)
		{
			Diagnostics.e(TAG, "item at position[" + position+"] is NULL");
		}

		if (item instanceof BaseItem)
		{
			// The checks run in this order and the first match wins, so an item that is both photo
			// and audio is drawn as a photo. Scores are checked before schedules for each sport.
			BaseItem nItem = (BaseItem)item;

			// CUSTOM VIEWs here
			if (nItem.isPhoto())
				newView = PhotosListAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isAudio())
				newView = AudioListAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isStore())
				newView = StoreListAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isMarket() || nItem.isStock() || nItem.isCommodity() || nItem.isCurrency())
				newView = MarketListAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isBaseballGame())
				newView = BaseballScoresAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isBaseballSchedule())
				newView = BaseballScheduleAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isSoccerScore())
				newView = SoccerScoresAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isFootballGame())
				newView = FootballScoresAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isFootballSchedule())
				newView = FootballScheduleAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isBasketballGame())
				newView = BasketballScoresAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isBasketballSchedule())
				newView = BasketballScheduleAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isHockeyGame())
				newView = HockeyScoresAdapter.getView(context, item, this, convertView, position);

			else if (nItem.isHockeySchedule())
				newView = HockeyScheduleAdapter.getView(context, item, this, convertView, position);

			else if(nItem.isSchedule())
				newView = NewsItems1Adapter.getView(context, nItem, this, position, convertView, parent);
			else if(nItem.isTwitter())
				newView = NewsItems7Adapter.getView(context, nItem, this, position, convertView, parent);

			else if(nItem.isHoroscopes())
				newView = NewsItems10Adapter.getView(context, nItem, this, position, convertView, parent);

			else if(nItem.isCustom())
				newView = CustomDataManager.getInstance().getView(nItem.getAttributes(), context, nItem, position, convertView, parent);

			// When no kind-specific helper matched, or the custom manager returned null, the
			// headline layout draws the row.
			if (null == newView)
				newView = createNewsItemViewer(context, nItem, position, convertView, parent);

		}
		else if (item instanceof ListActionItem)
		{
			// The add-item row reuses a recycled view only when its id is the action-item layout;
			// the icon is set only when IconId is not -1.
			ListActionItem aItem = (ListActionItem)item;
			if (aItem.Id.equals(ACTION_ADD_ITEM))
			{
				if ((convertView != null) && (convertView.getId() == R.id.action_item))
				{
					newView = convertView;
				}
				else
				{
					LayoutInflater layout = LayoutInflater.from(context);
					newView = layout.inflate(R.layout.action_item, null);
				}

				if (aItem.IconId != -1)
				{
					ImageView iView = (ImageView) newView.findViewById(R.id.icon);
					iView.setImageResource(aItem.IconId);
				}
				TextView tView = (TextView) newView.findViewById(R.id.label);
				tView.setText(aItem.Label);
			}
			else
			{
				// Other action rows show their label in a plain centered TextView, reused only
				// when the recycled view is a TextView.
				if ((convertView == null) || !(convertView instanceof TextView))
				{
					newView = new TextView(context);

					// exnews branding
					String brand = Configuration.getProperty("mpp-branding");
					// Only the ".exnews" branding, compared in lower case, sets the background
					// from getBackgroundDrawable, which is null here unless a subclass overrides
					// it.
					if ((brand != null) && brand.toLowerCase().equals(".exnews"))
					    ((TextView)newView).setBackgroundDrawable(getBackgroundDrawable(context));

					((TextView)newView).setTextSize(20);
					((TextView)newView).setHeight(Utils.getPixels(context, 58));
					((TextView)newView).setGravity(Gravity.CENTER);
					// Text is white when a subclass reports a dark background, else the window
					// text color.
					int color = context.getResources().getColor(R.color.color_window_text);
					if (isDarkBackground()) color = context.getResources().getColor(R.color.white);
					((TextView)newView).setTextColor(color);
				}
				else
				{
					newView = convertView;
				}
				((TextView)newView).setText(aItem.Label);
			}
		}
		else if (item instanceof AdvertisingItem)
		{
			AdView adView;
			AdvertisingItem adItem = (AdvertisingItem) item;

			// Ad rows reuse any recycled AdView; ads that are neither MPP nor Xad are reset with a
			// null bookmark before each draw.
			if ((convertView != null) && (convertView instanceof AdView))
			{
				adView = (AdView) convertView;
			}
			else
			{
				adView = new AdView(context);
			}

			if (!adItem.isMppAd() && !adItem.isXadAd())
				adItem.reset(null);

			adView.setAdPlacement(1);
			adView.createAdView(adItem, "");
			newView = adView;
		}
		else if (item instanceof GroupSeparator)
		{
			GroupSeparator sItem = (GroupSeparator)item;
			// Separators reuse a recycled view whose id is the separator layout, and set the day
			// label on it.
			if ((convertView != null) && (convertView.getId() == R.id.group_separator))
			{
				newView = convertView;
			}
			else
			{
				LayoutInflater layout = LayoutInflater.from(context);
				newView = layout.inflate(R.layout.group_separator, null);
			}
			TextView tv = (TextView) newView.findViewById(R.id.group_label);
			tv.setText(sItem.Label);
		}

		return (newView);
	}

	protected boolean isDarkBackground() {
		return false;
	}

	public void onEmptyBookmarkItem()
	{
		// Adds a loading row only when the cache entry exists, is stale and is not GSAVED;
		// otherwise the list stays empty.
		if ((null != mItemsCache) && mItemsCache.isStale())
		{
			if (!mItemsCache.Id.equals("GSAVED"))
			{
				Context context = Configuration.getApplicationContext();
				String label = context.getResources().getString(R.string.loading_headlines);
				ListActionItem actionNoData = new ListActionItem(mBookmarkId, ACTION_NO_DATA, label, -1);
				mItems.add(actionNoData);
			}
		}
	}

	/**
	 * Called when an enclosure image has loaded; the work is posted to mHandler so the view is
	 * touched on that handler's thread.
	 */
	public void onImageReady(Enclosure item, Rect imageSize) {
		if (mHandler == null)
		{
			return;
		}

		mHandler.post(new setThumbnail(item));
	}

	public void onImageError(Enclosure item, int errorCode) {
	}

	/**
	 * Applies a loaded image to the view the enclosure is linked to, but only while that view's
	 * tag still equals the enclosure's item id, so a recycled row showing another item is left
	 * alone.
	 */
	class setThumbnail implements Runnable {
		Enclosure mEnclosure;

		setThumbnail(Enclosure item) {
			mEnclosure = item;
		}

		public void run() {
			if (mEnclosure == null) {
				return;
			}

			View view = mEnclosure.getView(BaseItemsAdapter.this);
			if (view == null) {
				return;
			}

			// The view tag is expected to be a String item id, or null once the view shows another
			// item's image; another tag type fails this cast.
			if (view.getTag() != null && ((String) view.getTag()).equals(mEnclosure.getItemId())) {
				Bitmap bitmap = mEnclosure.getBitmap();
				if (bitmap != null) {
					onImageReady(view, bitmap);
				}
			}
		}
	}

	/**
	 * Shows the bitmap and makes the view visible when it is an ImageView; other views are
	 * ignored. Subclasses can override it.
	 */
	protected void onImageReady(View view, Bitmap bitmap)
	{
		if (view instanceof ImageView)
		{
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes the parent adapter, not this one, on the handler thread; with no handler or no
	 * parent nothing happens.
	 */
	public void onChange()
	{
		if (mHandler != null)
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					if (mParentAdapter != null)
					{
						if (Diagnostics.getInstance().isEnabled(4))
							Diagnostics.d(TAG, "INVALIDATING ITEMS");
						mParentAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * When playback ends the whole list is invalidated so rows are rebuilt, including the play or
	 * pause state shown for audio.
	 */
	public void onCompletion(MediaPlayer mp)
	{
		notifyDataSetInvalidated();
	}

	/**
	 * Draws a headline row with the numbered layout after resolving a duplicate to its target
	 * item. Layout 8 has no case here, so it takes the default branch with an error log and layout
	 * 1.
	 */
	protected View createNewsItemViewer(Context context, final BaseItem argItem, int position, View convertView, ViewGroup parent)
	{
		View view = null;

		final BaseItem nItem = argItem.isDupItem() ? argItem.resolveDupItem() : argItem;
		switch (NewsItemViewer)
		{
		case 1:
			view = NewsItems1Adapter.getView(context, nItem, this, position, convertView, parent);
			break;

		case 2:
			view = NewsItems2Adapter.getView(context, nItem, this, position, convertView, parent);
			break;

		case 3:
			view = NewsItems3Adapter.getView(context, nItem, this, position, convertView, parent);
			break;

		case 4:
			view = NewsItems4Adapter.getView(context, nItem, this, position, convertView, parent);
			break;

		case 5:
			view = NewsItems5Adapter.getView(context, nItem, this, position, convertView, parent);
			break;

		case 6:
			view = NewsItems6Adapter.getView(context, nItem, this, position, convertView, parent);
			break;

		case 7:
			view = NewsItems7Adapter.getView(context, nItem, this, position, convertView, parent);
			break;

		case 9:
			// Layout 9 builds a new adapter on each call, with layout 0, so the settings pick it,
			// and lets that adapter draw the row.
			BaseItemsAdapter adp = getAdapterFromItemsv(mBookmarkId, this, 0);
			view = adp.getView(position, convertView, parent);
			break;

		case 10:
			view = NewsItems10Adapter.getView(context, nItem, this, position, convertView, parent);
			break;

		default:
			Diagnostics.e(TAG, "UNKNOWN ItemsViewer! = " + NewsItemViewer);
			view = NewsItems1Adapter.getView(context, nItem, this, position, convertView, parent);
			break;
		}

	    return (view);
	}


	/**
	 * Looks the bookmark up by id; an unknown id gives a null bookmark and so a null adapter.
	 */
	public static BaseItemsAdapter createItemsAdapter(BaseAdapter parent, String bookmarkid)
	{
		final Bookmark bmark = GroupDataCache.getInstance().getBookmarkById(bookmarkid);
		return (createItemsAdapter(parent, bmark));
	}

	/**
	 * Picks the adapter for a bookmark. A layout set on the bookmark wins over its type; otherwise
	 * the first matching type in this chain decides, and any bookmark matching none gets a
	 * headline adapter from the settings.
	 */
	public static BaseItemsAdapter createItemsAdapter(BaseAdapter parent, final Bookmark bookmark)
	{
		BaseItemsAdapter result = null;
		if (null != bookmark)
		{
			int itemviewer = bookmark.itemsviewer_layout();
			if (0 != itemviewer)
				result = getAdapterFromItemsv(bookmark.Id, parent, itemviewer);
			else if (bookmark.isPhoto())
				result = new PhotosListAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isAudio())
				result = new AudioListAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isStore())
				result = new StoreListAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isMarket() || bookmark.isStock() || bookmark.isCommodity() || bookmark.isCurrency())
				result = new MarketListAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isBaseballSchedule())
				result = new BaseballScheduleAdapter(bookmark.Id, parent, 0, 0);
			else if (bookmark.isBaseballGame())
				result = new BaseballScoresAdapter(bookmark.Id, parent, 0, 1);
			else if (bookmark.isBaseballTeams())
				result = new BaseballStandingsAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isBaseballStatsTeam())
				result = new BaseballStatsTeamAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isBaseballStatsPlayer())
				result = new BaseballStatsPlayerAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isSoccerMatchesTeam())
				result = new SoccerScoresAdapter(bookmark.Id, parent, 0, 2);
			else if (bookmark.isSoccerMatchesWeek())
				result = new SoccerScoresAdapter(bookmark.Id, parent, 0, 1);
			else if (bookmark.isSoccerMatchesStage())
				result = new SoccerScoresAdapter(bookmark.Id, parent, 0, 3);
			else if (bookmark.isSoccerTeams())
				result = new SoccerStandingsAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isFootballSchedule())
				result = new FootballScheduleAdapter(bookmark.Id, parent, 0, 0);
			else if (bookmark.isFootballGame())
				result = new FootballScoresAdapter(bookmark.Id, parent, 0, 1);
			else if (bookmark.isFootballTeams())
				result = new FootballStandingsAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isFootballDepthChart())
				result = new FootballDepthChartAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isFootballRoster())
				result = new FootballRosterAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isFootballStatsTeam())
				result = new FootballStatsTeamAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isFootballStatsPlayer())
				result = new FootballStatsPlayerAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isBasketballSchedule())
				result = new BasketballScheduleAdapter(bookmark.Id, parent, 0, 0);
			else if (bookmark.isBasketballGame())
				result = new BasketballScoresAdapter(bookmark.Id, parent, 0, 1);
			else if (bookmark.isBasketballTeams())
				result = new BasketballStandingsAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isBasketballStatsTeam())
				result = new BasketballStatsTeamAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isBasketballStatsPlayer())
				result = new BasketballStatsPlayerAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isHockeySchedule())
				result = new HockeyScheduleAdapter(bookmark.Id, parent, 0, 0);
			else if (bookmark.isHockeyGame())
				result = new HockeyScoresAdapter(bookmark.Id, parent, 0, 1);
			else if (bookmark.isHockeyTeams())
				result = new HockeyStandingsAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isHockeyStatsTeam())
				result = new HockeyStatsTeamAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isHockeyStatsPlayer())
				result = new HockeyStatsPlayerAdapter(bookmark.Id, parent, 0);
			else if (bookmark.isSportsTeamsPoll())
				result = new SportsTeamsPollAdapter(bookmark.Id, parent, 0);

			else if (bookmark.isSchedule())
				result = new ScheduleListAdapter(bookmark.Id, parent, 0);

			else if (bookmark.isSaved()){
				// Saved items use a headline adapter on Nook devices and the saved-items adapter
				// everywhere else.
				if( Configuration.isNook()){
					result = getAdapterFromItemsv(bookmark.Id, parent, itemviewer);
				}else
					result = new SavedItemsAdapter(bookmark.Id, parent, 0);
			}
			else if (bookmark.isCustom())
				result = new CustomItemsAdapter(bookmark.Id, parent, 0);

			else
				result = getAdapterFromItemsv(bookmark.Id, parent, itemviewer);
		}

		return (result);
	}

	/**
	 * Creates the headline adapter for a layout number; 0 means the app settings decide, and
	 * unknown numbers log an error and use layout 1.
	 */
	private static BaseItemsAdapter getAdapterFromItemsv(String bookmarkid, BaseAdapter parent, int itemviewer)
	{
		BaseItemsAdapter adapter = null;
		if (0 == itemviewer)
		{
			AppSettings appSettings = AppSettings.getInstance();
			itemviewer = appSettings.itemsviewer_layout();
		}

		switch (itemviewer)
		{
		case 1:
			adapter = new NewsItems1Adapter(bookmarkid, parent, 0);
			break;

		case 2:
			adapter = new NewsItems2Adapter(bookmarkid, parent, 0);
			break;

		case 3:
			adapter = new NewsItems3Adapter(bookmarkid, parent, 0);
			break;

		case 4:
			adapter = new NewsItems4Adapter(bookmarkid, parent, 0);
			break;

		case 5:
			adapter = new NewsItems5Adapter(bookmarkid, parent, 0);
			break;

		case 6:
			adapter = new NewsItems6Adapter(bookmarkid, parent, 0);
			break;

		case 7:
			adapter = new NewsItems7Adapter(bookmarkid, parent, 0);
			break;

		case 8:
			adapter = new NewsItems8Adapter(bookmarkid, parent, 0);
			break;

		case 9:
			adapter = getNewsItems9Adapter(bookmarkid, parent, 0);
			break;

		case 10:
			adapter = new NewsItems10Adapter(bookmarkid, parent, 0);
			break;

		default:
			Diagnostics.e(TAG, "UNKNOWN ItemsViewer! = " + itemviewer);
			adapter = new NewsItems1Adapter(bookmarkid, parent, 0);
			break;
		}

		return (adapter);
	}

	/**
	 * Loads NewsItems9Adapter by name and calls its constructor taking String, BaseAdapter and
	 * int. Any exception is caught, so the result is null when the class or constructor cannot be
	 * found or created.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static BaseItemsAdapter getNewsItems9Adapter(String bookmarkid, BaseAdapter parent, int itemviewer)
	{
		BaseItemsAdapter adapter = null;
		try
		{
			Class classDefinition = Class.forName("com.handmark.mpp.widget.NewsItems9Adapter");
			Class[] partypes = new Class[] { String.class, BaseAdapter.class, int.class };
			Constructor ctr = classDefinition.getConstructor(partypes);
			adapter = (BaseItemsAdapter) ctr.newInstance(bookmarkid, parent, 0);
		}
		catch(Exception e)
		{
			// swallow
		}
		return (adapter);
	}
}
