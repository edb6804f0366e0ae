/*
 * Supplies the pages of an item-detail pager for one bookmark. The item list is either built from
 * a comma-separated id order or loaded by the base adapter, and getView picks a view class for
 * each item by its content type. Custom items may get a view from CustomDataManager; store, sport,
 * twitter, stock, photo and horoscope items get their own views; anything left uses the StoryView
 * variant chosen by the detailviewer_layout setting. A recycled convertView is reused only when it
 * is already of the chosen class. getBackgroundDrawable picks the page background through similar
 * content checks.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.lang.reflect.Constructor;

public class StoryAdapter extends BaseItemsAdapter  {

	private static final String TAG = "StoryAdapter";
	/**
	 * Read from AppSettings in the constructor. In getView, 1, 2 and 3 select StoryView1,
	 * StoryView2 or StoryView3, and any other value selects StoryView1.
	 */
	private int ItemDetailViewer = 1;
	
	public StoryAdapter(String bookmarkId, String itemsOrder) {
		
		super(bookmarkId, null, 0);

		ItemDetailViewer = AppSettings.getInstance().detailviewer_layout();
		updateAvailableItems(itemsOrder, false);
	}
	
	/**
	 * Returns 0 both for the first item and for an item that is not in the list.
	 */
	public int getItemPosition(BaseItem item) {
		int position = 0;
		if (mItems.contains(item))
		{
			position = mItems.indexOf(item);
		}
		return position;
	}
	
	/**
	 * Order of checks: a custom drawable from CustomDataManager; for sports content, a
	 * sport-specific property and then sports_detail_background; finally
	 * article_detail_background. An empty property name skips that step, and null is returned when
	 * no step yields a drawable name.
	 */
	@Override
	public Drawable getBackgroundDrawable(Context context)
	{
		Drawable detailBackgroundDrawable = null;
		
		if ( mItemsCache != null )
		{
			if ( mItemsCache.isCustom() )
			{
				detailBackgroundDrawable = CustomDataManager.getInstance().getDetailBackgroundDrawable( mItemsCache.getAttributes(), context );
				if ( detailBackgroundDrawable != null )
				{
					return detailBackgroundDrawable;
				}
			}
			if ( mItemsCache.isSportsContent() ) {
				if (mItemsCache.isFootballContent()){
					String name = Configuration.getProperty("soccer_detail_background");
					if (name.length() > 0) return Utils.getDrawable(context, name); 
				}
				else if (mItemsCache.isSoccerContent()){
					String name = Configuration.getProperty("football_detail_background");
					if (name.length() > 0) return Utils.getDrawable(context, name); 
				}
				String name = Configuration.getProperty("sports_detail_background");
				if (name.length() > 0) return Utils.getDrawable(context, name); 
			}
		}
		
		String name = Configuration.getProperty("article_detail_background");
		if (name.length() > 0) detailBackgroundDrawable = Utils.getDrawable(context, name); 
		
		return detailBackgroundDrawable;
	}
	
    /**
     * With a non-empty itemsOrder, ads and items are cleared and the list is rebuilt in that order
     * from the bookmark's items. Ids the bookmark does not know are skipped; for example, "a,b,zz"
     * with no item zz gives two items. bInsertAds is passed on only on the base-adapter path.
     */
    public void updateAvailableItems(String itemsOrder, boolean bInsertAds) {
		if (itemsOrder != null && itemsOrder.length() > 0) {

			mAds.clear();
			mItems.clear();
			
			Diagnostics.d(TAG, "update Available items:" + mBookmarkId);

			BookmarkItem bookmarkItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId);
			if (bookmarkItem != null) {
				BaseItem item = null;
				String[] itemids = itemsOrder.split(",");
				for (String id: itemids) { 
					item = bookmarkItem.getItem(id);
					if (item != null) mItems.add(item);
				}
			}
			Diagnostics.d(TAG, "update Available items:" + mItems.size());
			
			// Reached with an empty list when the bookmark is missing or no id matched.
			if (mItems.size() == 0) onEmptyBookmarkItem();
		} else {
			super.updateAvailableItems(false, bInsertAds);
		}
	}
	
   /**
    * There are two view types: 1 for market or stock items and 0 for all others.
    */
   @Override
   public int getItemViewType(int position) {
       BaseItem story = (BaseItem)getItem(position);
       return (story.isMarket() || story.isStock()) ? 1 : 0;
   }
   
	/**
	 * Returns the detail page for the item at position. If the item is not a BaseItem, newView
	 * stays null and null is returned.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		Object item = (Object) getItem(position);
		if(item == null) {
			Diagnostics.e(TAG, "Item is null at position:"+position);
		}
		View newView = null;
		if(item instanceof BaseItem) {
			BaseItem story = (BaseItem)item;
			// A duplicate item is replaced by the item it resolves to before any type check, so
			// both the view and the data come from the resolved item.
			if ( story.isDupItem() ) story = story.resolveDupItem();
			if ( story.isCustom() ) {
				newView = CustomDataManager.getInstance().getDetailView( story.getAttributes(), context, story, convertView );
			}
			if ( newView == null ) {
				// The type checks run in this order and the first match wins; for example, a store
				// item never reaches the sport or stock branches.
				if ( story.isStore() ) {
					if(convertView == null || !(convertView instanceof StoreView)) {
						newView = new StoreView(context);
					} else {
						newView = (StoreView)convertView;
					}
				}
				else if ( story.isBaseballContent() ) {
					if(convertView == null || !(convertView instanceof BaseballGameView)) {
						newView = new BaseballGameView(context);
					} else {
						newView = (BaseballGameView)convertView;
					}
				}
				else if ( story.isSoccerContent() ) {
					if(convertView == null || !(convertView instanceof SoccerMatchView)) {
						newView = new SoccerMatchView(context);
					} else {
						newView = (SoccerMatchView)convertView;
					}
				}
				else if ( story.isFootballContent() ) {
					if(convertView == null || !(convertView instanceof FootballGameView)) {
						newView = new FootballGameView(context);
					} else {
						newView = (FootballGameView)convertView;
					}
				}
				else if ( story.isBasketballContent() ) {
					if(convertView == null || !(convertView instanceof BasketballGameView)) {
						newView = new BasketballGameView(context);
					} else {
						newView = (BasketballGameView)convertView;
					}
				}
				else if ( story.isHockeyContent() ) {
					if(convertView == null || !(convertView instanceof HockeyGameView)) {
						newView = new HockeyGameView(context);
					} else {
						newView = (HockeyGameView)convertView;
					}
				}
				else if(story.isTwitter()) {
					if(convertView == null || !(convertView instanceof StoryView1)) {
						newView = new StoryView1(context);
					} else {
						newView = (StoryView1)convertView;
					}
				} 
				
				// Commodities and currencies fall through to the photo and horoscope checks
				else if ( (story.isMarket() || story.isStock()) && (!story.isCommodity()) && (!story.isCurrency())) {
					if(convertView == null || !(convertView instanceof StockView)) {
						newView = new StockView(context);
					} else {
						newView = (StockView)convertView;
					}
				} 
				else if(story.isPhoto()) {
					if(convertView == null || !(convertView instanceof PhotoView)) {
						newView = new PhotoView(context);
					} else {
						newView = (PhotoView)convertView;
					}
				} 
				else if(story.isHoroscopes()) {
					newView = NewsItems10Adapter.getView(context, (BaseItem)story, this, position, convertView, parent ); 
				}
				
				
			}
			// When no branch produced a view, the layout chosen by ItemDetailViewer is used.
			if ( newView == null ) {
				switch (ItemDetailViewer) {
				case 1:
	
					if(convertView == null || !(convertView instanceof StoryView1)) {
						newView = new StoryView1(context);
					} else {
						newView = (StoryView1)convertView;
					}
					break;
	
				case 2:
					if(convertView == null || !(convertView instanceof StoryView2)) {
						newView = new StoryView2(context);
					} else {
						newView = (StoryView2)convertView;
					}
					break;
	
				case 3:
					// StoryView3 is optional and loaded by name
					try {
						Class clazz = Class.forName("com.handmark.mpp.widget.StoryView3");
						// clazz.isInstance replaces instanceof because the class is known only at
						// run time; if loading or construction throws, newView stays null.
						if(convertView == null || !(clazz.isInstance(convertView))) {
							Constructor constructor = clazz.getConstructor(Context.class);
							Object obj = constructor.newInstance(context);
							newView = (View)obj;
						} else {
							newView = (View)convertView;
						}
					} catch(Exception e) {
					}
					break;
				default:
					if(convertView == null || !(convertView instanceof StoryView1)) {
						newView = new StoryView1(context);
					} else {
						newView = (StoryView1)convertView;
					}
				}
			}
			// The item is handed over before initialize, because initialize builds the page from
			// it. For example, StoreView.initialize reads mStory for its title, text and images.
			if (newView instanceof ItemView) {
				((ItemView)newView).setNewsItem((BaseItem)story);
				((ItemView)newView).initialize(mBookmarkId, "", position, mItems.size());
			}
		}
		return newView;
	}
}
