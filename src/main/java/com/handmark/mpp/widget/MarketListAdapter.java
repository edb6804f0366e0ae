/*
 * Adapts a market bookmark's items into list rows for stocks, market indexes, currencies and
 * commodities, and adds an action row that opens the add-symbols screen. updateAvailableItems
 * fills the list through the base adapter, adds the action row for stock bookmarks, then inserts
 * ads. onItemClicked and onMenuItemSelected handle the action row and stock removal, and fall back
 * to the base adapter for everything else. The static getView picks a layout by item kind. Its
 * change cell reads an app-wide display mode; a tap updates that mode and calls the adapter's
 * onChange.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSSStocks;

public class MarketListAdapter extends BaseItemsAdapter {

	public MarketListAdapter (String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId);
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row, including the action row, counts as enabled.
		return true;
	}

	@Override
	public boolean onItemClicked(Object item) {
		
        if (item instanceof ListActionItem) {
        	ListActionItem lItem = (ListActionItem)item; 
        	// Only the "ActionAddItem" row is handled here, and only when the configured activity
        	// context is an Activity. Otherwise the click goes to the base adapter.
        	if (lItem.Id.equals("ActionAddItem")) {
        		Context context = Configuration.getActivityContext();
        		if (context instanceof Activity)
        		{
        			Intent intent = new Intent(context, GenericDialog.class);
        			intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.AddSymbols");
        			intent.putExtra("LAYOUT_ID", R.layout.add_symbols);
        			// A context that is not a BaseActivity gets FLAG_ACTIVITY_NEW_TASK set on the
        			// intent.
        			if (!(context instanceof BaseActivity))
        			{
        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			}
        			// The intent carries the controller class name, the layout and the bookmark id
        			// for GenericDialog, and the result comes back to the launching activity under
        			// request code 101.
        			intent.putExtra("BOOKMARKID", mBookmarkId);
        			((Activity)context).startActivityForResult(intent, 101);
            		
        			return true; 
        		}
        	}
        }
    	
		return super.onItemClicked(item);
		
	}
	
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {

		// Ads are held back from the base fill and inserted at the end, after the action rows are
		// in place.
		super.updateAvailableItems(bRefreshData, false);
    	
    	Bookmark bmark = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);
    	if (bmark.isStock()) {
    		Context context = Configuration.getApplicationContext();
    		ListActionItem actionAdd = new ListActionItem(mBookmarkId, "ActionAddItem", context.getResources().getString(R.string.addstocks), R.drawable.add_action_item);
        	// Lists with more than seven entries get the action row at both top and bottom. For
        	// example, 10 stocks become 12 rows, while 5 stocks become 6 rows with the action row
        	// only at the end.
        	if (mItems.size() > 7) {
        		mItems.add(0, actionAdd);
        	}
    		mItems.add(actionAdd);
    	}
    	
    	// Ads are inserted when some are already loaded or when the caller asks for them.
    	if (mAds.size() > 0 || bInsertAds)
    	{
    		insertAds();
    	}
	}
	
	@Override
	public boolean onMenuItemSelected (MenuItem item, Object argItem) {

		boolean handled = false;

		// Only the remove_stock menu entry on an item is handled here. Other selections go to the
		// base adapter.
		if (item.getItemId () == R.id.remove_stock && argItem instanceof BaseItem) {
			handled = true;
			RssItem stock = (RssItem)argItem; 
	        // The removal request runs on a new thread, so this method returns true before the
	        // removal finishes.
	        MppRSSStocks ps = new MppRSSStocks (null, stock.getBookmarkId());
	        ps.removeStocksItem(stock.getSymbol());
	        (new Thread (ps)).start(); 
		}
		else {
			handled = super.onMenuItemSelected(item, argItem); 	
		}

		return handled;
	}
	
	
	
	View.OnClickListener mOnClickChange = new View.OnClickListener() {
		
		public void onClick(View v) {

			// Makes sure a handler exists before the change mode is updated and onChange is
			// called.
			if (mHandler == null) {
				mHandler = new Handler();
			}
			AppSettings.getInstance().setMarketChangeMode();
			onChange();
		}
	};
		
	/**
	 * Returns a row for an RssItem and reuses convertView only when its id matches the chosen
	 * layout's root id. Any other item, or an RssItem of none of the handled kinds, yields null.
	 */
	public static View getView(Context context, Object item, final BaseItemsAdapter adapter, View convertView, int position) {

		View newView = null; 
		
		if (item instanceof RssItem) {
			
			RssItem nItem = (RssItem)item;
			
			// Kinds are checked in order: currency first, then commodity, then stock or market.
			if (nItem.isCurrency()) {
				
				// currency template: rate, description, currency
				if (convertView == null || convertView.getId() != R.id.currency_layout)
				{
					LayoutInflater inflater = LayoutInflater.from(context);
					newView = inflater.inflate(R.layout.currency, null);
				}
				else
				{
					newView = convertView;
				}

				TextView rateView = (TextView) newView.findViewById(R.id.item_rate);
				rateView.setText(nItem.getPrice());

				TextView descrView = (TextView) newView.findViewById(R.id.item_descr);
				descrView.setText(nItem.getCurrencyDesc());

				TextView currencyView = (TextView) newView.findViewById(R.id.item_currency);
				currencyView.setText(nItem.getToCurrency());	
				
			}
			else if (nItem.isCommodity()) {
				
				// item template: name, desc, price
				if (convertView == null || convertView.getId() != R.id.commodity_layout)
				{
					LayoutInflater inflater = LayoutInflater.from(context);
					newView = inflater.inflate(R.layout.commodity, null);
				}
				else
				{
					newView = convertView;
				}
				
				TextView nameView = (TextView) newView.findViewById(R.id.item_name);
				nameView.setText(nItem.getCommodityName());
				
				TextView descView = (TextView) newView.findViewById(R.id.item_desc);
				descView.setText(nItem.getCommodityDesc());
				
				TextView priceView = (TextView) newView.findViewById(R.id.item_price);
				priceView.setText(nItem.getCommodityPrice());
			}
			else if (nItem.isStock() || nItem.isMarket()) {

				// stock template: symbolView, companyView, priceView, changeView
				if (convertView == null || convertView.getId() != R.id.market_layout)
				{
					LayoutInflater inflater = LayoutInflater.from(context);
					newView = inflater.inflate(R.layout.market, null);
				}
				else
				{
					newView = convertView;
				}
				
				TextView symbolView = (TextView) newView.findViewById(R.id.item_symbol);
				symbolView.setText(nItem.getSymbol());

				TextView companyView = (TextView) newView.findViewById(R.id.item_company);
				companyView.setText(nItem.getCompanyName());
				
				TextView priceView = (TextView) newView.findViewById(R.id.item_price);
				priceView.setText(nItem.getPrice());
				
				TextView changeView = (TextView) newView.findViewById(R.id.item_change);
				
				// Tapping any change cell updates the shared change mode and refreshes through the
				// adapter, so every row switches its display together.
				changeView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AppSettings.getInstance().setMarketChangeMode();
						adapter.initHandler();
						adapter.onChange();		
					}
				});
				
				// Mode 0 shows the percent change, and any other mode shows the absolute change.
				if (AppSettings.getInstance().getMarketChangeMode() == 0) {
					changeView.setText(nItem.getPercentChange());
				}
				else {
					changeView.setText(nItem.getChange());
				}

				// Directions -1, 0 and 1 select the down, unknown and up backgrounds. Any other
				// value leaves the background unchanged, which on a reused view is the previous
				// row's background.
				switch (nItem.getChangeDir()) {
				case -1:
					changeView.setBackgroundResource(R.drawable.change_down);
					break;
				case 0:
					changeView.setBackgroundResource(R.drawable.change_unk);
					break;
				case 1:
					changeView.setBackgroundResource(R.drawable.change_up);
					break;	
				}
			}
		}

		return newView;
	}
}
