/*
 * Adapts a user's stock-symbol list to the generic bookmark list: it keeps the symbols in a cached
 * BookmarkItem, mirrors them into a "symbols" preference string, and fetches quotes through a
 * background SupercallStocks request whose callbacks rebuild the list. Before any quote request an
 * account must exist for the STOCKS channel, so initialize and UpdateData start account creation
 * when needed, and completion (handler call id 400 or onCreateSucceeded) reloads the symbols and
 * triggers the first update. An add-stocks dialog, reached through the "ActionAddItem" row,
 * appends typed symbols, requests an update and reports the result through Runnables posted on
 * mHandler.
 */
package com.handmark.express.stocks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.express.common.ExpressSettings;
import com.handmark.express.common.OnAccountCreateListener;
import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SuperCallAccountMgmt;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.express.data.StockItem;
import com.handmark.express.data.StockUpdateListener;
import com.handmark.express.server.SupercallStocks;
import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.BaseItemsAdapter;
import com.handmark.mpp.widget.ListActionItem;

import java.util.Comparator;
import java.util.Date;

public class StocksAdapter implements CustomDataManager.CustomDataHandler, OnAccountCreateListener, StockUpdateListener
{
    private static final String STOCK = "stock";
    private static final String TAG = "express:StocksAdapter";
    protected static final String CHANNEL = "STOCKS";
    private static final String SYMBOLS = "symbols";
 
    private Dialog mDialog;
    /**
     * Custom attribute stamped on items built in reloadPrefs and onStockItemUpdated;
     * setAdapterAttribute replaces it.
     */
    private String mAdapterAttribute = STOCK; // the data-source stock adapter is handling by default
    /**
     * Set by onEndItemsUpdate to the server's comma-separated unknown symbols, and read and
     * cleared by mFinishedProgressTask; null means every symbol was found.
     */
    private StringBuilder mInvalidSymbols = null;
    
    protected String mAttribute = "";
    protected BookmarkItem mBookmarkItem = null;
    /**
     * Created with the no-argument Handler constructor, so posted Runnables run on the looper of
     * the thread that builds this adapter.
     */
    protected MyHandler mHandler = new MyHandler();
    protected boolean mIsIndices = false; // flag set when this adapter is operating on an Indices-instance
    
    // number of symbols added to the BookmarkItem
    private int nSymbolsAdded = 0;
    
    /**
     * Writes each item id followed by a comma, only for bookmarks whose attributes contain
     * "stock". Ids US:AAPL and US:MSFT give "US:AAPL,US:MSFT,"; reloadPrefs splits this back into
     * two symbols because split drops the trailing empty string. An empty list writes "", which
     * makes reloadPrefs fall back to the "myStocks" property.
     */
    protected static void savePrefs(BookmarkItem bItem)
    {
    	if (bItem != null)
    	{
    		if (bItem.getAttributes().indexOf(STOCK) != -1)
    		{ // Stock only, not Indices
    			// we're only inserting symbols into the prefs file
    	        SharedPreferences settings = Configuration.getApplicationContext().getSharedPreferences(CHANNEL, Context.MODE_PRIVATE);
    	        SharedPreferences.Editor editor = settings.edit();
    			
    	        int nItems = bItem.getItemsCount();
    	        StringBuilder symbols = new StringBuilder();
    	        for (int i = 0; i < nItems; i++)
    	        {
    	        	symbols.append(bItem.getItem(i).getId()).append(",");
    	        }
    	        editor.putString(SYMBOLS, symbols.toString());

    	        editor.commit();
    		}
    	}
    }
    
    /**
     * Replaces the whole list with placeholder items, one per stored symbol, taking symbols from
     * preferences or from the "myStocks" configuration property when none are stored. The caller
     * must ensure mBookmarkItem is set, because it is cleared before use.
     */
    protected void reloadPrefs()
    {
        SharedPreferences settings = Configuration.getApplicationContext().getSharedPreferences(CHANNEL, Context.MODE_PRIVATE);
        String symbolsString = settings.getString(SYMBOLS, "");
        if (symbolsString == null || symbolsString.length() == 0)
        {
        	symbolsString = Configuration.getProperty("myStocks");
        }
        mBookmarkItem.clear();
        String[] symbols = symbolsString.split(",");
        for (String symbol : symbols)
        {
        	// adding symbol to BookmarkItem.. 
        	BaseItem newStock = new RssItem();
			newStock.setItemId(symbol);
			// the placeholder title embeds a copy of itself in parentheses
			StringBuilder title = new StringBuilder();
			title.append(symbol).append(" ");
			title.append("(").append(title).append(")").append(" ");
			title.append(" ").append(" ");
			title.append(" ").append(" ");
			newStock.setTitleRaw(title.toString());
			newStock.setItemLink(Configuration.getApplicationContext().getResources().getString(R.string.share_this_app_url));
			newStock.setAttribute(mBookmarkItem.getAttributes());
			newStock.setCustomAttribute(mAdapterAttribute);
			newStock.setAttribute(newStock.getAttributes());
	    
	    	Diagnostics.d(TAG, "loadedPref = " + symbol);
			mBookmarkItem.AddItem(newStock);
        }
    }
	
	/**
	 * Binds the adapter to the bookmark carrying the given attribute; if none exists,
	 * mBookmarkItem stays null and no account work starts.
	 */
	public void initialize(Context context, String attribute) 
	{
        Diagnostics.i(TAG, "initialize");
        mAttribute = attribute;
        
		// load bookmark list
		Bookmark noAdapterBookmark = GroupDataCache.getInstance().getBookmarkWithAttribute(mAttribute);
		if ( noAdapterBookmark != null )
		{
			// retrieve an instance of BookmarkItem from the cache..
			mBookmarkItem = ItemsDataCache.getInstance().getBookmarkItemById(noAdapterBookmark.Id);
			mBookmarkItem.StaleLimit = 120000;

			// tell it to load..
			mBookmarkItem.LoadBookmarkItem(false);
			mBookmarkItem.setExact(true);

			// With an account but an empty cached list, the list is seeded from preferences and
			// saved so later loads find it.
			if (ExpressSettings.getInstance().isAccountCreated(CHANNEL)) 
			{
				if (mBookmarkItem.getItemsCount() == 0)
				{
					reloadPrefs();
					mBookmarkItem.SaveBookmarkItem();
				}
			}
			else
			{
				// The shared in-process flag keeps a single account request running across
				// callers; a later caller only registers itself to hear onCreateSucceeded.
				if(!ExpressSettings.getInstance().isAccountCreateInProcess())
				{					
					// set flag indicating account create is in process
					ExpressSettings.getInstance().setAccountCreateInProcess(true);
					
					// create server specific command and initiate server request
					SupercallProxyServer ps = ProxyServerBase.InitializeAcctMgmtRequest(mHandler);
					SuperCallAccountMgmt.RequestAccountCreate(ps, CHANNEL);
					ps.setAllowNoAccount(true);
					Thread thread = (new Thread(ps));
					thread.start();
				}
				else
				{
					// account creation is already in process.. set the listener for when it completes
					SuperCallAccountMgmt.setOnAccountCreateListener(this);
				}
			}
		}
	}
	
	public void resetSession(){}

	/**
	 * Same sequence as the handler's call id 400 branch: rebuild the list from stored symbols,
	 * save it, request quotes, then write the symbols back to preferences.
	 */
	public void onCreateSucceeded()
	{
        Diagnostics.i(TAG, "onCreateSucceeded " + mAttribute);
		reloadPrefs();
		mBookmarkItem.SaveBookmarkItem();
		UpdateData(null);
		savePrefs(mBookmarkItem);
	}
	
	public void onCreateFailed() 
	{
        Diagnostics.i(TAG, "onCreateFailed " + mAttribute);
	}
	
	/**
	 * Handles only dialog id 9005, the id onItemClicked shows; each showing resets the counter,
	 * hides the progress bar, restores the usage hint and empties the input field.
	 */
	public boolean onPrepareDialog(int id, Dialog dialog) 
	{
		boolean bConsumed = false;
		
		if (id == 9005)
		{
			bConsumed = true;
			nSymbolsAdded = 0;
			mDialog = dialog;
            View progress = (View) mDialog.findViewById(R.id.stock_progress);
            if(progress != null)
            	progress.setVisibility(View.GONE);
        	TextView message = (TextView) mDialog.findViewById(R.id.stock_message);
        	if(message != null)
        		message.setText(mDialog.getContext().getResources().getString(R.string.usecommatoseparate));
        	EditText stocks = (EditText) mDialog.findViewById(R.id.stock_symbols);
        	if(stocks != null)
        		stocks.setText("");
		}
		return bConsumed;
	}

    /**
     * Builds the add-stocks dialog for id 9005 and wires its add button to mOnClickAdd; any other
     * id returns null so another handler can create it.
     */
    public Dialog onCreateDialog(Context context, int id) 
	{
    	Dialog dialog = null;
		if (id == 9005)
		{
			mDialog = new Dialog(context);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.express_add_stocks);
			
			Button button = (Button) mDialog.findViewById(R.id.stock_add);
			if (button != null)
				button.setOnClickListener(mOnClickAdd);
			
            ProgressBar progress = (ProgressBar) mDialog.findViewById(R.id.stock_progress);
            if(progress != null)
            	progress.setVisibility(View.GONE);
            
			dialog = mDialog;
		}
		return dialog;
	}

    public Drawable getItemsBackgroundDrawable(Context context) {
		// An empty property value means no custom background, so null is returned.
		String name = Configuration.getProperty("news_items_background");
		if (name.length() > 0)
			return Utils.getDrawable(context, name);
		return null;
	}

	public Drawable getDetailBackgroundDrawable(Context context) {
		return null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The list is stale once ten minutes (600000 ms) have passed since the last update. Updated 5
	 * minutes ago, remain is 300000 and the content is fresh; updated 9:59.5 ago, remain is 500,
	 * which is below one second and forced to 0, so it is stale. Older updates give negative
	 * values, also forced to 0. An empty list is never stale, and a null bookmark always is.
	 */
	public boolean isContentStale() 
	{
        boolean bStale = true;
        if (mBookmarkItem == null)
        {
            Diagnostics.w(TAG, "isContentStale with null mBookmarkItem");
        }
        else
        {
    		int itemsCount = mBookmarkItem.getItemsCount();
    		if (itemsCount > 0)
    		{
    			long threshold = 600000L;
    			long stale = threshold - (new Date().getTime() - mBookmarkItem.getLastUpdated());
    			if (stale < 1000)
    				stale = 0;
    			if (Diagnostics.getInstance().isEnabled(3)) 
    			{
    				Diagnostics.i(TAG, "staleness check -- remain=" + stale);
    			}
    			bStale = (stale == 0);
    		}
    		else
    		{
        		bStale = false;	 
    		}
        }
		return bStale;
	}	

	/**
	 * Always returns true, whether a request starts or not; a null bookmark does nothing at all.
	 */
	public boolean UpdateData(ISupportProgress progressListener)
	{
        Diagnostics.i(TAG, "UpdateData");

		if (mBookmarkItem != null)
		{
			if (ExpressSettings.getInstance().isAccountCreated(CHANNEL)) 
			{
				// Builds ids without a trailing comma, e.g. "US:AAPL,US:MSFT"; an empty list sends
				// "".
				StringBuilder keyList = new StringBuilder();
				

				int nItems = mBookmarkItem.getItemsCount();
				for (int i=0; i<nItems; i++)
				{
					BaseItem bItem = mBookmarkItem.getItem(i);
					if(i > 0)
						keyList.append(",");
					keyList.append(bItem.getId());
				}
				
				// mark the update as pending
				mBookmarkItem.setLastUpdatedPending();

				// kick off the update
				SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(progressListener);

				// Passes this adapter as the StockUpdateListener, so the request's results arrive
				// through onBeginItemsUpdate, onStockItemUpdated and onEndItemsUpdate.
				ps.Items.add((new SupercallStocks(keyList.toString(), this)));
				Thread thread = (new Thread(ps));
				thread.start();
			}
			else
			{
				// no account yet: 'piggy-back' account create
				if(!ExpressSettings.getInstance().isAccountCreateInProcess())
				{	
					// set flag indicating account create is in process
					ExpressSettings.getInstance().setAccountCreateInProcess(true);
					
					// create server specific command and initiate server request
					SupercallProxyServer ps = ProxyServerBase.InitializeAcctMgmtRequest(mHandler);
					SuperCallAccountMgmt.RequestAccountCreate(ps, CHANNEL);
					ps.setAllowNoAccount(true);	
					Thread thread = (new Thread(ps));
					thread.start();
				}
			}
		}
		return true;
	}

	public String getNoItemsString() {
		String noItems = Configuration.getApplicationContext().getResources().getString(R.string.nostocks_added);
		return noItems;
	}
	
    protected void setAdapterAttribute(String adapterAttribute)
    {
    	mAdapterAttribute = adapterAttribute;
    }

    /**
     * Receives the progress and command callbacks of server requests and moves dialog work onto
     * its own looper by posting Runnables.
     */
    private class MyHandler extends Handler implements ISupportProgress
    {    	
		public void onCommandCompleted(ISupportSupercall cmd) 
		{
			switch (cmd.getCallId())
			{
				// Account creation finished: load the stored symbols, save, fetch quotes, and
				// persist the symbol string.
				case 400:
				{
					reloadPrefs();
					mBookmarkItem.SaveBookmarkItem();
					UpdateData(null);
					savePrefs(mBookmarkItem);
					break;
				}
			}
		}
		
		public void onCommandError(ISupportSupercall cmd) 
		{
		}

		public void onAccountError(MppServerBase server) 
		{
		}

		/**
		 * Posts only while a dialog exists, since both progress tasks dereference mDialog.
		 */
		public void onFinishedProgress(MppServerBase server, int listSize) 
		{
			if (mDialog != null)
				post(mFinishedProgressTask);
		}
		
		public void onStartProgress(MppServerBase server) {
			if (mDialog != null)
				post(mStartProgressTask);
		}
    };

    /**
     * Shows the spinner and the retrieving-quotes text in white while a request runs.
     */
    private final Runnable mStartProgressTask = new Runnable()
    {
		public void run() 
		{	     
            View progress = (View) mDialog.findViewById(R.id.stock_progress);
            if(progress != null)
            	progress.setVisibility(View.VISIBLE);
        	TextView message = (TextView) mDialog.findViewById(R.id.stock_message);
        	if(message != null)
        	{
        		message.setText(R.string.retrievingquotes);
        		message.setTextColor(Color.WHITE);
        	}
		}  	
    };

	/**
	 * With no invalid symbols it toasts how many were added and closes the dialog. Otherwise it
	 * keeps the dialog open, puts the unknown symbols back in the input field and subtracts their
	 * count: entering three symbols with one unknown leaves nSymbolsAdded at 2.
	 */
	private final Runnable mFinishedProgressTask = new Runnable()
	{

		public void run() 
		{
			Context context = Configuration.getApplicationContext();
			if (mInvalidSymbols == null)
			{
				String complete = String.format(context.getResources().getString(R.string.symbolsadded), nSymbolsAdded);
				Toast.makeText(context, complete, Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
			}
			else
			{
                View progress = (View) mDialog.findViewById(R.id.stock_progress);
                if(progress != null)
                	progress.setVisibility(View.GONE);
            	TextView message = (TextView) mDialog.findViewById(R.id.stock_message);
            	if(message != null)
            		message.setText(R.string.symbolnotfound);
            	
            	EditText stocks = (EditText) mDialog.findViewById(R.id.stock_symbols);
            	stocks.setText(mInvalidSymbols);
            	
            	String[] invalidSymbols = mInvalidSymbols.toString().split(",");
            	nSymbolsAdded -= invalidSymbols.length;
            	mInvalidSymbols = null;
			}       
		}
	};

    
    View.OnClickListener mOnClickAdd = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{	     
    		
			EditText stocks = (EditText) mDialog.findViewById(R.id.stock_symbols);
			// Normalises the input before splitting: "aapl, lse:vod" becomes "AAPL,LSE:VOD" and
			// yields two symbols. An empty field yields one empty symbol.
			String[] symbols = stocks.getText().toString().toUpperCase().trim().replace(" ", "").split(",");			
			nSymbolsAdded = symbols.length;
    		
			if (mBookmarkItem != null)
			{
				for(String symbol : symbols)
				{
			    	BaseItem newStock = new RssItem();
					// Symbols without an exchange prefix default to US, so AAPL is stored as
					// US:AAPL while LSE:VOD is kept as typed.
					if (!symbol.contains(":"))
						symbol = "US:" + symbol;
					newStock.setItemId(symbol);
					// the placeholder title embeds a copy of itself in parentheses
					StringBuilder title = new StringBuilder();
					title.append(symbol).append(" ");
					title.append("(").append(title).append(")").append(" ");
					title.append(" ").append(" ");
					title.append(" ").append(" ");
					newStock.setTitleRaw(title.toString());
					newStock.setItemLink(Configuration.getApplicationContext().getResources().getString(R.string.share_this_app_url));
					newStock.setAttribute(mBookmarkItem.getAttributes());
					newStock.setCustomAttribute(STOCK);
					newStock.setAttribute(newStock.getAttributes());

					mBookmarkItem.AddItem(newStock);
				}
				
				// Asks CustomDataManager to refresh this bookmark with mHandler as progress
				// listener, which drives the two dialog tasks; the list and preferences are saved
				// right away with the new placeholders.
				CustomDataManager.getInstance().requestDataUpdate(mBookmarkItem.getAttributes(), mHandler);
				
				mBookmarkItem.SaveBookmarkItem();
				savePrefs(mBookmarkItem);
			}
		}
    };
    
	/**
	 * Only the "ActionAddItem" row inserted by updateAvailableItems is consumed; it opens dialog
	 * 9005 when the current activity context is a BaseActivity.
	 */
	public boolean onItemClicked(Object item) 
    {
    	boolean consumed = false;
    	
		if ((item instanceof ListActionItem))
		{
			if (((ListActionItem)item).Id.equals("ActionAddItem")) 
			{
				consumed = true;
				Context context = Configuration.getActivityContext();
				if (context instanceof BaseActivity)
					((BaseActivity) context).showDialog(9005);
				else
					Diagnostics.e(TAG, "onItemClicked not a BaseActivity");
			}
		}
		
        return consumed;
    }
    
	public void updateAvailableItems(BaseItemsAdapter baseItemsAdapter, boolean supportsPaging, boolean isPageNarrowing)
    {
        Diagnostics.i(TAG, "updateAvailableItems");
		// sort the items using a custom comparator
		baseItemsAdapter.applyCustomSort(new StocksComparator());

    	// if we're operating on the Indices stocks, we don't have an add-stock function
    	if (!mIsIndices)
    	{
			Context context = Configuration.getApplicationContext();
			String addStocks = context.getResources().getString(R.string.addstocks);
			if (mBookmarkItem != null)
			{
	            // Indices instances skip this block, so their lists offer no add row.
	            ListActionItem actionAdd = new ListActionItem(mBookmarkItem.Id, "ActionAddItem", addStocks, R.drawable.add_action_item);
				baseItemsAdapter.insertItem(baseItemsAdapter.getCount(), actionAdd);
			}
			else
			{
	            Diagnostics.w(TAG, "updateAvailableItems mBookmarkItem is null & attr =" +mAttribute);
			}
    	}    		
    }

	public boolean onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Object argItem) 
	{
		boolean bConsumed = false;
		return bConsumed;
	}

	/**
	 * Consumes only the remove_stock menu item, and only when the selected item is a BaseItem.
	 */
	public boolean onMenuItemSelected(MenuItem aItem, Object argItem) 
	{
    	boolean bConsumed = false;
    	
    	if (aItem.getItemId() == R.id.remove_stock)
    	{
    		if (argItem instanceof BaseItem)
    		{
    			bConsumed = true;
    			
        		BaseItem baseItem = (BaseItem) argItem;
        		removeStock(baseItem);
    		}
    	}
    	
    	return bConsumed;
	}

	public void configureContainer(ViewGroup container) {
		
	}

	public boolean isEnabled(Object item) {
		return true;
	}

	public boolean providesContainerSettings() {
		return false;
	}

	/**
	 * Returning null leaves list rows to the default rendering.
	 */
	public View getView(Object item, Context context, int position,
			View convertView, ViewGroup parent) 
	{
		// for stocks, we're not using the list area
		return null;
	}

	/**
	 * Reuses convertView only when it already is a PEXStockView; any non-BaseItem gets null.
	 */
	public View getDetailView(Object item, Context context, View convertView) {

        if (item instanceof BaseItem)
        {
        	if ((convertView == null) || !(convertView instanceof PEXStockView))
        	{ 
        		convertView = new PEXStockView(context); 
        	}
        } 
        else 
        	convertView = null;
        return convertView;
	}
	
	/**
	 * Static so it can be called without an adapter: it finds the bookmark through the item's own
	 * bookmark id, removes the item, saves the whole items cache, notifies observers and rewrites
	 * the preference symbols.
	 */
	static void removeStock(BaseItem baseItem)
	{
		Bookmark noAdapterBookmark = GroupDataCache.getInstance().getBookmarkById(baseItem.getBookmarkId());
		if ( noAdapterBookmark != null )
		{
			// retrieve an instance of BookmarkItem
			BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(noAdapterBookmark.Id);
			bItem.RemoveItem(baseItem);
			ItemsDataCache.SaveToCache();
			ItemsDataCache.getInstance().notifyPossibleChanges();
			savePrefs(bItem);
		}
	}

	/**
	 * Turns one quote into a list item: the title reads "CompanyName (RiCode) Trade Change ", the
	 * abstract holds the labelled values wrapped in bold tags, and the timestamp is the quote's
	 * LastUpdated. Items are appended in arrival order, and updateAvailableItems sorts them by id.
	 */
	public void onStockItemUpdated(StockItem sItem) {

    	BaseItem i = new RssItem();
    	i.setItemId(sItem.Id);
    	i.setAttribute(mBookmarkItem.getAttributes());
    	i.setCustomAttribute(mAdapterAttribute);
    	i.setAttribute(i.getAttributes());
    	
    	StringBuilder title = new StringBuilder();
    	title.append(sItem.CompanyName).append(" ");
    	title.append("(").append(sItem.RiCode).append(")").append(" ");
    	title.append(sItem.Trade).append(" ");
    	title.append(sItem.Change).append(" ");
    	i.setTitleRaw(title.toString());
    	
        StringBuilder body = new StringBuilder();
        
        body.append("Last:").append("<b>").append(sItem.Trade).append("</b>");
        body.append("Open:").append("<b>").append(sItem.Open).append("</b>");
        body.append("Change:").append("<b>").append(sItem.Change).append("</b>");
        body.append("Percent:").append("<b>").append(sItem.PercentChange).append("</b>");
        body.append("High:").append("<b>").append(sItem.DayHigh).append("</b>");
        body.append("Low:").append("<b>").append(sItem.DayLow).append("</b>");
        body.append("52-week range:").append("<b>").append(sItem.YearRange).append("</b>");
        body.append("Volume:").append("<b>").append(sItem.Volume).append("</b>");

        i.setAbstract(body.toString());
    	i.setTimestamp(sItem.LastUpdated);
    	i.setBookmarkId(mBookmarkItem.Id);
    	i.setItemLink(Configuration.getApplicationContext().getResources().getString(R.string.share_this_app_url));
    	
    	mBookmarkItem.AddItem(i);
	}

	/**
	 * Clearing here makes the incoming quote items replace the placeholders rather than sit beside
	 * them.
	 */
	public void onBeginItemsUpdate() {
		mBookmarkItem.clear();
		mBookmarkItem.setLastUpdatedNow();
	}

	/**
	 * An empty string means every symbol was found; otherwise each listed id is removed from the
	 * bookmark and the list is kept for mFinishedProgressTask. Here invalidSymbols is dereferenced
	 * directly, so a null string is not handled.
	 */
	public void onEndItemsUpdate(String invalidSymbols)
	{
		mInvalidSymbols = null;
		if (invalidSymbols.length() > 0)
		{
			mInvalidSymbols = new StringBuilder();
			mInvalidSymbols.append(invalidSymbols);
	    	String[] symbols = invalidSymbols.split(",");
	    	// remove invalid symbols from the BookmarkItem
	    	for (String symbol : symbols)
	    	{
				mBookmarkItem.RemoveItem(symbol);
	    	}				
		}
		
		// mark update/save/notify
		mBookmarkItem.setLastUpdatedNow();
		mBookmarkItem.SaveBookmarkItem();
		ItemsDataCache.getInstance().notifyPossibleChanges();
	}

	/**
	 * Orders items by id string, so US:AAPL precedes US:MSFT; comparisons involving a non-BaseItem
	 * return 0.
	 */
	class StocksComparator implements Comparator<Object> 
	{
		public int compare(Object b1, Object b2) {
			int compare = 0;  
			
	        if ((b1 instanceof BaseItem) && (b2 instanceof BaseItem))
	        {
	        	BaseItem bi1 = (BaseItem)b1;
	        	BaseItem bi2 = (BaseItem)b2;  		
	        	compare = bi1.getId().compareTo(bi2.getId());
	        }
	        return compare;
		}     
	}
}
