/*
 * Keeps a comma-separated, upper-case list of stock symbols for one group's bookmark and sends it
 * to the server as a feed-type update. After the reply it reloads that bookmark's items and drops
 * the ones flagged as invalid stocks. The constructor seeds the list from the cached items, and
 * addStocksItem and removeStocksItem edit it before ConstructPOST writes it out. ProcessResponse
 * clears the cached item, lets the parent parse the reply, then records the removed symbols for
 * getInvalidStocks.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.debug.Diagnostics;

import java.io.EOFException;
import java.util.List;

public class MppRSSStocks extends MppRSS {
	private static final String TAG = "MppRSSStocks";
	private String mSymbols = "";
	private String mInvalidStocks = ""; // symbols removed from stocks list
										// because invalid

	public MppRSSStocks(ISupportProgress progress, String groupID) {
		super(progress, true);
		mBookmarkId = groupID;
		mSymbols = getCurrentStocks();

		// These request flags are cleared here, and ProcessResponse below still notifies the
		// caches directly.
		mSendTokens = false;
		mSendNoItems = false;
		mSendNotifications = false;
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public int getCallId() {
		return 311;
	}

	@Override
	protected void initialze_proxy() {
	}

	/**
	 * Only items that are both stocks and valid contribute; for example items AAPL, an invalid XYZ
	 * and msft give "AAPL,MSFT". The trailing comma is trimmed only when something was appended,
	 * so no matching items yields an empty string.
	 */
	private String getCurrentStocks() {
		StringBuilder sb = new StringBuilder();
		BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(
				mBookmarkId);
		List<BaseItem> items = bItem.getItems();
		for (BaseItem story : items) {
			RssItem item = (RssItem) story;
			if (item.isStock() && item.isValidStock()) {
				sb.append(item.getSymbol()).append(",");
			}
		}

		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);

		return sb.toString().toUpperCase();
	}

	public void addStocksItem(String symbol) {
		String s = symbol.toUpperCase();
		// Wrapping both sides in commas makes this a whole-symbol match: with "AAPL,IBM", adding
		// "ibm" finds ",IBM," and is skipped, while "IB" is not taken for a match.
		if (!("," + mSymbols + ",").contains("," + s + ",")) {
			if (!mSymbols.equals("")) {
				mSymbols = mSymbols + ",";
			}
			mSymbols = mSymbols + s;
		}
	}

	public void removeStocksItem(String symbol) {
		String value = mSymbols;
		if (!value.equals("")) {
			String[] stocks = value.split(",");
			value = "";
			for (int i = 0; i < stocks.length; i++) {
				// The comparison is exact and case-sensitive; every matching entry is dropped, and
				// the rest keep their order.
				if (!stocks[i].equals(symbol)) {
					if (!value.equals(""))
						value = value + ",";
					value = value + stocks[i];
				}
			}
			mSymbols = value;
		}
	}

	private void searchForInvalidStockItems() {
		BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(
				mBookmarkId);
		StringBuilder sb = new StringBuilder();
		List<BaseItem> items = bItem.getItems();

		for (BaseItem story : items) {
			RssItem item = (RssItem) story;
			if (item.isStock() && !item.isValidStock()) {
				sb.append(item.getSymbol()).append(",");
				bItem.RemoveItem(story);
				Diagnostics.i(TAG, "Remove invalid stock symbol "
						+ item.getSymbol());
			}
		}
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);

		// The symbols are stored as the items report them, without upper-casing.
		mInvalidStocks = sb.toString();
	}

	public String getInvalidStocks() {
		return mInvalidStocks;
	}

	@Override
	protected String ConstructPOST() {
		Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(
				mBookmarkId);
		if (bookmark != null) {
			String[] content = bookmark.getContent().split(",");
			// The last comma-separated entry of the bookmark content, with every "F" removed,
			// becomes mRemain; if the bookmark is missing, mRemain keeps whatever it held before.
			String myStocksFeed = content[content.length - 1].replace("F", "");
			mRemain = myStocksFeed;
		}
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());

		// The value is mRemain, two carriage returns, "stock", one carriage return, then the
		// symbol list.
		addParam(strBuilder, "feedtypeupdate", mRemain
				+ "\r" + "\r"
				+ "stock" + "\r" + mSymbols);

		return strBuilder.toString();
	}

	@Override
	public boolean ProcessResponse() throws EOFException {
		// This is reset first so that a throwing parse leaves no symbols from an earlier reply.
		// Clearing the bookmark item before the parent parses means only items from this reply are
		// scanned for invalid stocks.
		mInvalidStocks = "";
		BookmarkItem bookmarkItem = ItemsDataCache.getInstance()
				.getBookmarkItemById(mBookmarkId);
		if (bookmarkItem != null)
			bookmarkItem.clear();
		super.ProcessResponse();
		searchForInvalidStockItems();
		ItemsDataCache.getInstance().notifyPossibleChanges();
		GroupDataCache.getInstance().resetNotifications();
		return true;
	}
}
