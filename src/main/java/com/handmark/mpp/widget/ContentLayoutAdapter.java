/*
 * Drives a list that shows a folder's child bookmarks as group rows. When one row is expanded, it
 * splices the rows of a BaseItemsAdapter for that bookmark directly beneath it. initAdapter fills
 * mItems from GroupDataCache, ToggleGroupItem expands or collapses a row, and setItemAdapter
 * builds or refreshes the nested adapter and then records in mItemOffset where nested rows end.
 * getCount, getItem, getView, isEnabled and getItemViewType each turn a list position into either
 * an mItems index or a nested-adapter index using mCurrentItem and mItemOffset. Stale bookmark
 * data starts a background MppRSS load, and group icons that are not yet decoded arrive later
 * through onImageReady on the Handler.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.mpp.BrowseActivity;
import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.AdvertisingCache.AdvertisingItem;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.Group;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.GroupListItem;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the Enclosure image listener for group icons and as a MediaPlayer completion listener.
 * Most setting queries are passed to the nested adapter when there is one, and return fixed
 * defaults otherwise.
 */
public class ContentLayoutAdapter extends BaseAdapter  implements Enclosure.ImageReadyListener, 
	MediaPlayer.OnCompletionListener {
	
	private static final String TAG = "ContentLayoutAdapter";
	
	/**
	 * Group ids starting with this prefix are feed ids, for which initAdapter builds the nested
	 * adapter directly instead of listing child bookmarks.
	 */
	private static final String tagF = "F";
	public static final int TYPE_GROUP = 0;

	private boolean mInitialAd = false;
	/**
	 * Index in mItems of the expanded group row, or -1 when none is expanded; nested rows occupy
	 * list positions mCurrentItem+1 through mItemOffset.
	 */
	private int mCurrentItem = -1;
	/**
	 * Last list position covered by nested rows: mCurrentItem plus the nested count when a row is
	 * expanded, otherwise just the nested count. For example, mCurrentItem 2 with 5 nested rows
	 * gives 7, so list positions 3 to 7 are nested rows 0 to 4 and position 8 is mItems[3].
	 */
	private int mItemOffset = 0;
	private String mContentId = "";
	private Bookmark mCurrentBookmark = null;
	private final List<Object> mItems = new ArrayList<Object>();
	private BaseItemsAdapter mItemsAdapter = null;
	/**
	 * Set by initAdapter when an opening ad is wanted for a non-empty folder; insertAds consumes
	 * it once.
	 */
	private boolean mNeedFolderAd = false;

	public ContentLayoutAdapter(Context ctx, String groupId, boolean bInitialAd) {
		// Starts collapsed so initAdapter does not re-expand any row on the first fill.
		mCurrentItem = -1;
		mInitialAd = bInitialAd;
		initAdapter(groupId);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mItemsAdapter != null)
			mItemsAdapter.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle outState) {
		if (mItemsAdapter != null)
			mItemsAdapter.onRestoreInstanceState(outState);

	}

	public Drawable getBackgroundDrawable(Context context) {
		return mItemsAdapter != null ? mItemsAdapter.getBackgroundDrawable(context) : null;
	}
	
	public boolean isCustomAdapter() {
		return mItemsAdapter != null ? mItemsAdapter.isCustomAdapter() : false;
	}
	
	public boolean providesContainerSettings(){
		return mItemsAdapter != null ? mItemsAdapter.providesContainerSettings() : false;
	}
	
	public void configureContainer(ViewGroup parent){
		if(mItemsAdapter != null)
			mItemsAdapter.configureContainer(parent);
	}

	/**
	 * With a nested adapter the click is delegated. Otherwise only the two action items react,
	 * both opening BrowseActivity, and the method still returns false.
	 */
	public boolean onItemClicked(Object item) {
		boolean onItemClicked = false;
		if (mItemsAdapter != null)
			onItemClicked = mItemsAdapter.onItemClicked(item);
		else {
			if (item instanceof ListActionItem) {
				Context context = Configuration.getActivityContext();
				if (((ListActionItem)item).Id.equals("ActionEditFavs")) {
					//go to Browse Screen
					Intent intent = new Intent(context, BrowseActivity.class);
					context.startActivity(intent);
				}
				if (((ListActionItem)item).Id.equals("ActionAddFeed")) {
					//go to Browse Screen
					Intent intent = new Intent(context, BrowseActivity.class);
					context.startActivity(intent);
				}
			}
		}
		return onItemClicked;
	}

	public boolean onMenuItemSelected(MenuItem item, Object argItem) {
		if (mItemsAdapter != null)
			return mItemsAdapter.onMenuItemSelected(item, argItem);
		return false;
	}

	public boolean usesListItemDivider() {
		return (mItemsAdapter != null ? mItemsAdapter.usesListItemDivider() : true);
	}

	public boolean usesCustomSort() {
		return (mItemsAdapter != null ? mItemsAdapter.usesCustomSort(): false);
	}

	public BaseItemsAdapter getItemsAdapter() {
		return mItemsAdapter;
	}
	
	public String getItemsOrder() {
		return (mItemsAdapter != null ? mItemsAdapter.getItemsOrder() : "");
	}

	public int getCurrentItemPos() {
		return mCurrentItem;
	}

	public String getContentId() {
		return mContentId;
	}

	public int getItemsCount() {
		if (mItemsAdapter != null)
			return mItemsAdapter.getCount();
		return 0;
	}

	public String getItemsBookmark() {
		// Prefers the id of the expanded group row, so refreshItemAdapter reloads that group's
		// items.
		if (mItems.size() > 0 && mCurrentItem != -1) {
			Object item = mItems.get(mCurrentItem);
			if (item instanceof GroupListItem) {
				GroupListItem gItem = (GroupListItem) item;
				return gItem.getId();
			}
		}
		// Falls back to the bookmark chosen by initAdapter or ToggleGroupItem, then to the raw
		// content id.
		return mCurrentBookmark != null ? mCurrentBookmark.Id : mContentId;
	}

	/**
	 * Converts a list position to a nested-adapter index while a row is expanded: with
	 * mCurrentItem 2, list position 3 becomes 0. When collapsed, the position passes through
	 * unchanged.
	 */
	public int getItemPosition(int listPosition) {
		return (mCurrentItem >= 0 ? listPosition - mCurrentItem - 1 : listPosition);
	}

	public int getItemAdapterPosition(Object item) {
		if (mItemsAdapter != null)
			return mItemsAdapter.getItemAdapterPosition(item);
		return 0;
	}

	protected Handler mHandler = null;
	/**
	 * Posted to the Handler so the toast is shown on that Handler's thread. It is skipped when the
	 * Configuration device check is true or when the app runs under the one excluded package name.
	 */
	private Runnable onLoadingContent = new Runnable() {
		public void run() {
			Context context = Configuration.getApplicationContext();
			if (!Configuration.isNook() && !context.getPackageName().equals("com.handmark.express.horoscopes"))
				Toast.makeText(context, context.getResources().getText(R.string.select_edition_progress), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Checks the nested adapter's bookmark and, when it is stale, starts a refresh. Custom
	 * bookmarks go to CustomDataManager first, and any refresh it does not accept falls back to an
	 * MppRSS download on a new thread. The activity context is passed as progress reporter only if
	 * it implements ISupportProgress.
	 */
	public void onCheckStaleData() {
		if (mItemsAdapter != null) {
			String id = mItemsAdapter.getBookmarkId();
			BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(id);
			if(bItem != null && bItem.isStale()) {
				// A zero last-update time together with a zero TTL is treated as never loaded, so
				// the user sees a loading toast.
				if (bItem.getLastUpdated() == 0 && bItem.getTTL() == 0) {
					if (mHandler == null)
						mHandler = new Handler();
					mHandler.post(onLoadingContent);
				}
				boolean bHandled = false;
				Context context = Configuration.getActivityContext();
				if (bItem.isCustom()) {
					Bookmark bmark = GroupDataCache.getInstance().getBookmarkById(bItem.Id);
					if (bmark != null)
						bHandled = CustomDataManager.getInstance().requestDataUpdate(bmark.getAttribute(),
							context instanceof ISupportProgress ? (ISupportProgress)context : null);
				}
				if (!bHandled) {
					bItem.setLastUpdatedPending();
					ISupportProgress progress = null;
					if (context instanceof ISupportProgress)
						progress = (ISupportProgress)context;
					MppRSS rss = new MppRSS(progress, bItem.Id, true);
					new Thread(rss).start();
				}
			}
		}
	}

	public void initAdapter() {
		initAdapter(mContentId);
	}
	
	/**
	 * Rebuilds mItems for groupId. Feed ids get only a nested adapter, and other ids list their
	 * child bookmarks as group rows. A folder with no children becomes either a nested adapter of
	 * its own items or a single action row. mCurrentItem is kept, so a refill re-expands the same
	 * row index.
	 */
	public void initAdapter(String groupId) {
		
		mItems.clear();
		mContentId = groupId;
		mNeedFolderAd = false;

		if (groupId.startsWith(tagF)) {
			Feed feed = GroupDataCache.getInstance().getFeedById(groupId);
			if (feed != null) {
				mCurrentBookmark = GroupDataCache.getInstance().getBookmarkById(feed.BookmarkId);
				setItemAdapter(groupId, 0, mInitialAd);
			}
		} else {
			ArrayList<Bookmark> bItems = GroupDataCache.getInstance().getChildBookmarks(groupId);
			// The folder ad is only flagged here; insertAds adds it later.
			if (mInitialAd && bItems != null && bItems.size() > 0
				&& AppSettings.getInstance().ads_articles_show()) {
				mNeedFolderAd = true;
			}
			for (Bookmark bItem : bItems) {
				GroupListItem item = new GroupListItem(bItem.Id, bItem.Label);
				item.setImageEnclosure(bItem.getDefaultIcon());
				// When the row being added sits at the expanded index, it is marked expanded and
				// the existing nested adapter refreshes its items instead of being rebuilt.
				if (mCurrentItem != -1 && mCurrentItem == mItems.size()) {
					if (mItemsAdapter != null)
						mItemsAdapter.updateAvailableItems(true, true);
					item.Expanded = true;
				}
				mItems.add(item);
			}

			if (mItems.size() == 0) {
				Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(groupId);
				if (bookmark != null) {
					mCurrentBookmark = bookmark;
					// Bookmarks with feeds, custom data or a web view show their own items through
					// a nested adapter, with no ads.
					if (bookmark.feedsExist() || bookmark.isCustom())
						setItemAdapter(groupId, 0, false);
					else if (bookmark.isWebview()) {
						setItemAdapter(groupId, 0, false);
					} else {
						Context context = Configuration.getApplicationContext();
						// Otherwise a single action row is shown. Both ids open BrowseActivity in
						// onItemClicked; only the label differs.
						if (bookmark.isFeed()) {
							mItems.add(new ListActionItem(
									groupId, 
									"ActionAddFeed", 
									context.getResources().getString(R.string.feed_add_header), 
									R.drawable.add_action_item));
						} else {
							mItems.add(new ListActionItem(
									groupId, 
									"ActionEditFavs", 
									context.getResources().getString(R.string.more_categories), 
									R.drawable.add_action_item));
						}
					}
				} else {
					Diagnostics.e(TAG, "Something is WRONG." +
						" initAdapter() passed a bookmark that cannot be found!");
				}
			}
		}
	}

	/**
	 * Only navigator layouts 3 and 4 draw expand or collapse icons on group rows that have no
	 * image of their own.
	 */
	private boolean supportsFolderExpansion() {
		int nNavigator = AppSettings.getInstance().navigator_layout();
		switch (nNavigator) {
	       	case 3:
	       	case 4:
	       	{
	       		return true;
	       	}
		}
		return false;
	}
	
	/**
	 * Builds the rows taken from mItems: group rows, the folder ad and action rows. Positions past
	 * mItemOffset first have the nested count removed, and a position outside mItems yields a null
	 * view.
	 */
	private View getItemView(int position, View convertView, ViewGroup parent){
		Context context = parent.getContext();
		View newView = null;

		if (mItemOffset > 0 && position > mItemOffset)
			position -= getItemsCount();
		Object item = null;
		if (position >= 0  && position < mItems.size())
			item = mItems.get(position);

		if (item instanceof GroupListItem) {
			GroupListItem gItem = (GroupListItem) item;
			Bookmark bItem = GroupDataCache.getInstance().getBookmarkById(gItem.getId());
			// A recycled view is reused only if it is a group row. Otherwise the layout depends on
			// the bookmark's ItemsV10 attribute and on itemsviewer_layout() being 10.
			if (convertView != null && convertView.getId() == R.id.browse_group)
				newView = convertView;
			else if (!bItem.hasAttribute(Group.Attributes.ItemsV10)) {
				Configuration.getInstance(context);
				if (Configuration.itemsviewer_layout() != 10)
					newView = LayoutInflater.from(context).inflate(R.layout.group_list_item, null);
				else
					newView = LayoutInflater.from(context).inflate(R.layout.horoscope_group_list_item, null);
			} else
			{
				newView = LayoutInflater.from(context).inflate(R.layout.horoscope_group_list_item, null);
			}

			Drawable bkDrawable = newView.getBackground();
			// Drawable alpha runs from 0 to 255, so 220 leaves the row background slightly
			// see-through.
			if (bkDrawable != null)
				bkDrawable.setAlpha(220);

			TextView label = (TextView) newView.findViewById(R.id.group_title);
			label.setText(gItem.getLabel());

			ImageView imageView = (ImageView) newView.findViewById(R.id.group_image);
			imageView.setTag(gItem.getId());
			Enclosure imageEnclosure = gItem.getImageEnclosure();
			View imageLayout = newView.findViewById(R.id.group_image_layout);

			if (imageEnclosure != null) {
				// The icon is requested as a square of Utils.getPixels(context, 30) pixels.
				int pixels = Utils.getPixels(context, 30);
				Bitmap bitmap = imageEnclosure.getBitmap(new Rect(0, 0, pixels, pixels));
				if (bitmap != null) {
					imageLayout.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(bitmap);
				} else {
					// The Handler must exist before the listener is registered, because
					// onImageReady posts to it.
					if (mHandler == null)
						mHandler = new Handler();
					// The tag lets setThumbnail detect a recycled view that now shows another
					// group; the image area stays hidden until the bitmap arrives.
					imageView.setTag(gItem.getId());
					imageEnclosure.setImageReadyListener(this, imageView);
					imageLayout.setVisibility(View.GONE);
				}
			} else if (gItem.getIconResourceId() != 0) {
				imageView.setImageResource(gItem.getIconResourceId());
				imageLayout.setVisibility(View.VISIBLE);
			} else if (supportsFolderExpansion()) {
				imageView.setImageResource((gItem.Expanded ? R.drawable.group_expanded : R.drawable.group_collapsed));
				imageLayout.setVisibility(View.VISIBLE);
			} else {
				imageLayout.setVisibility(View.GONE);
			}
		} else if (item instanceof AdvertisingItem) {
			AdView adView;
			// Ad rows reuse any recycled AdView and are rebuilt for this AdvertisingItem.
			if (convertView != null && convertView instanceof AdView)
				adView = (AdView) convertView;
			else
				adView = new AdView(context);
			adView.setAdPlacement(1);
			adView.createAdView(((AdvertisingItem)item), "");
			newView = adView;
		} else if (item instanceof ListActionItem) {
			ListActionItem aItem = (ListActionItem) item;
			if (convertView != null && convertView.getId() == R.id.action_item)
				newView = convertView;
			else {
				LayoutInflater layout = LayoutInflater.from(context);
				newView = layout.inflate(R.layout.action_item, null);
			}
			ImageView iView = (ImageView) newView.findViewById(R.id.icon);
			iView.setImageResource(aItem.IconId);
			TextView tView = (TextView) newView.findViewById(R.id.label);
			tView.setText(aItem.Label);
		}
		return newView;
	}

	
	/**
	 * Expands or collapses the group row at a list position and returns its mItems index, or -1
	 * when the bookmark opened ContentSubActivity instead. The old nested adapter is always
	 * dropped, and a new one is built only for a row being expanded.
	 */
	public int ToggleGroupItem (int position) {
		
		// Converted while mItemOffset still describes the old layout; resetting it first would
		// break this mapping.
		if (mItemOffset > 0 && position > mItemOffset)
			position -= getItemsCount();

		mItemsAdapter = null;
		mItemOffset = 0;
		mCurrentBookmark = null;

		Object item = null;
		if (mCurrentItem != position) {
			if (mCurrentItem != -1) {
				item = mItems.get(mCurrentItem);
				if (item instanceof GroupListItem) {
					GroupListItem gItem = (GroupListItem) item;
					gItem.Expanded = false;
				}
			}
			// An out-of-range position is only logged.
			if (position < mItems.size())
				item = mItems.get(position);
			else
				Diagnostics.e(TAG, "position < mItems.size() FAILED");

			if (item instanceof GroupListItem) {
				GroupListItem gItem = (GroupListItem) item;
				Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(gItem.getId());
				if (bookmark != null) {
					// Three outcomes are possible. Feeds get a nested adapter with ads. Non-empty
					// content opens ContentSubActivity and leaves the list collapsed. Anything
					// else expands with an empty-list message chosen by bookmark type, defaulting
					// to no stories.
					if (bookmark.feedsExist()) {
						mCurrentBookmark = bookmark;
						mCurrentItem = position;
						gItem.Expanded = true;
						setItemAdapter(gItem.getId(), 0, true);
						notifyDataSetChanged();
					} else if (bookmark.getContent().length() > 0) {
						Context context = Configuration.getActivityContext();
						Intent intent = new Intent(context, ContentSubActivity.class);
						intent.putExtra("BOOKMARKID", bookmark.Id);
						intent.putExtra("NAVIGATOR", bookmark.navigator_layout());
		            	context.startActivity(intent);
		               	position = -1;
		               	mCurrentItem = -1;
		               	notifyDataSetChanged();
					} else {
						mCurrentBookmark = bookmark;
						mCurrentItem = position;
						gItem.Expanded = true;
						int noItemsId = R.string.no_stories_available;
						if (bookmark.isPhoto())
							noItemsId = R.string.no_photos_available;
						else if (bookmark.isSchedule())
							noItemsId = R.string.no_schedules_available;
						else if (bookmark.isSoccerTeams())
							noItemsId = R.string.no_standings_available;
						else if (bookmark.isSoccerScore())
							noItemsId = R.string.no_scores_available;
						setItemAdapter(gItem.getId(), noItemsId, true);
						notifyDataSetChanged();
					}
				}
			}
		} else {
			// Tapping the expanded row again collapses it; the nested adapter was already cleared
			// above.
			if (mCurrentItem != -1) {
				item = mItems.get(mCurrentItem);
				if (item instanceof GroupListItem) {
					GroupListItem gItem = (GroupListItem) item;
					gItem.Expanded = false;
				}
			}
			mCurrentItem = -1;
			notifyDataSetChanged();
		}
		
		return position;
	}

	/**
	 * Puts the pending folder ad at the top of mItems once. Without a pending ad, ad insertion is
	 * delegated to the nested adapter.
	 */
	public void insertAds() {
		Diagnostics.i(TAG, "insertAds");
		if (mNeedFolderAd) {
			if (mHandler == null)
				mHandler = new Handler();
			AdvertisingItem adItem = AdvertisingCache.getInstance().getNextAd(mContentId, 1);
			adItem.setAdPosition("body");
			mItems.add(0, adItem);
			notifyDataSetChanged();
			mNeedFolderAd = false;
		} else if (mItemsAdapter != null) {
			mItemsAdapter.insertAds();
			notifyDataSetChanged();
		}
	}
	
	public boolean refreshItemAdapter() {
		return setItemAdapter(getItemsBookmark(), 0, false);
	}
	
	/**
	 * Reuses the nested adapter when it already shows id and only refreshes it. Otherwise it
	 * builds a new one from mCurrentBookmark, so callers must set that field first. A new adapter
	 * triggers a stale-data check, and the method always returns true.
	 */
	private boolean setItemAdapter(String id, int noItemsStringId, boolean bInsertAds) {
		boolean bRefreshData = false;
		if (mItemsAdapter != null && mItemsAdapter.getBookmarkId().equals(id)) {
			bRefreshData = true;
		} else {
			mItemsAdapter = null;
			mItemsAdapter = BaseItemsAdapter.createItemsAdapter(this, mCurrentBookmark);
		}
		
		boolean bContent = true;
		if (mItemsAdapter != null) {
			mItemsAdapter.updateAvailableItems(bRefreshData, bInsertAds);
		}
		
		// Recomputed after the item update so the nested count is current.
		mItemOffset = (mCurrentItem == -1 
				? getItemsCount() : mCurrentItem + getItemsCount());

		if (!bRefreshData) {
			onCheckStaleData();
		}
		
		return bContent;
	}
	
	/**
	 * Lets callers resync the offset after the nested adapter's count changes.
	 */
	public void refreshAdapterOffsets() {
		mItemOffset = (mCurrentItem == -1
				? getItemsCount() : mCurrentItem + getItemsCount());
	}

	public boolean isEmpty() {
		return (getCount() == 0);
	}

	/**
	 * Group rows plus nested rows; for example, 4 groups with 5 nested rows give 9.
	 */
	public int getCount() {
		return (mItems.size() + getItemsCount());
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Nested rows answer for themselves, and group rows are always enabled while a row is
	 * expanded. With no nested adapter, app ads without a click URL are disabled.
	 */
	public boolean isEnabled(int position) {
		boolean enabled = true;
		if (mItemsAdapter != null) {
			if (mCurrentItem == -1)
				enabled = mItemsAdapter.isEnabled(position);
			else if (position > mCurrentItem && position <= mItemOffset)
				enabled = mItemsAdapter.isEnabled(position - mCurrentItem - 1);
		} else {
			Object item = getItem(position);
			if (item instanceof AdvertisingItem) {
				AdvertisingItem adItem = (AdvertisingItem)item;
				if (adItem.isMppAd() && adItem.AdImageClickUrl.length() <= 0)
					enabled = false;
			}
		}
		return enabled;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * One extra type is reserved for group rows while a row is expanded; with no nested adapter,
	 * every row counts as one type.
	 */
	public int getViewTypeCount() {
		return (mItemsAdapter != null 
			? (mCurrentItem == -1 ? mItemsAdapter.getViewTypeCount() : mItemsAdapter.getViewTypeCount() + 1) 
			: 1);
	}

	public int getItemViewType(int position) {
		if (mItemsAdapter != null) {
			if (mCurrentItem == -1)
				return mItemsAdapter.getItemViewType(position);
			else if (position <= mItemOffset && position > mCurrentItem)
				return mItemsAdapter.getItemViewType(position - mCurrentItem - 1);
		}
		return TYPE_GROUP;
	}

	/**
	 * Uses the same three ranges as getView: up to mCurrentItem from mItems, up to mItemOffset
	 * from the nested adapter, and beyond that from mItems after removing the nested count.
	 */
	public Object getItem(int position) {
		if (mItemsAdapter != null) {
			if (mCurrentItem == -1)
				return mItemsAdapter.getItem(position);
			else if (position <= mCurrentItem)
				return mItems.get(position);
			else if (position <= mItemOffset)
				return mItemsAdapter.getItem(position - mCurrentItem - 1);
			else {
				if (mItemOffset > 0 && position > mItemOffset)
					position -= getItemsCount();
			}
		}
		return mItems.get(position);
	}

	/**
	 * When collapsed with a nested adapter, every position belongs to that adapter; otherwise
	 * group rows come from getItemView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mItemsAdapter != null) {
			if (mCurrentItem == -1)
				return mItemsAdapter.getView(position, convertView, parent);
			else if (position <= mCurrentItem) 
				return getItemView(position, convertView, parent);
			else if (position <= mItemOffset)
				return mItemsAdapter.getView((position - mCurrentItem - 1), convertView, parent);
		}
		return getItemView(position, convertView, parent);
	}

	/**
	 * Called when an icon registered in getItemView has been decoded; the view update is posted to
	 * the Handler rather than done here.
	 */
	public void onImageReady(Enclosure item, Rect rc) {
		mHandler.post(new setThumbnail(item));
	}

	public void onImageError(Enclosure item, int errorcode) {}
		/**
		 * Applies a decoded icon only if the ImageView's tag still matches the enclosure's item
		 * id, since a recycled view may show another group by then. It also reveals the image
		 * layout that was hidden while loading.
		 */
		class setThumbnail implements Runnable {
		Enclosure mEnclosure;

		setThumbnail(Enclosure item) {
			mEnclosure = item;
		}

		public void run() {
			if (mEnclosure != null) {
				ImageView imageView = (ImageView)mEnclosure.getView(ContentLayoutAdapter.this);
				if (imageView != null) {
					if (((String)imageView.getTag()).equals(mEnclosure.getItemId())) {
						Bitmap bitmap = mEnclosure.getBitmap();
						if (bitmap != null) {
							((View)imageView.getParent()).setVisibility(View.VISIBLE);
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			}
		}
	}

	/**
	 * Invalidates the whole list when media playback finishes so that rows are redrawn.
	 */
	public void onCompletion(MediaPlayer mp) { 
		notifyDataSetInvalidated(); 
	}
}
