/*
 * Requests quotes for a set of stock symbols through the supercall proxy and passes the parsed
 * results to a listener. ConstructURL appends the product's first URL element and then the
 * caller's symbol string unchanged. ProcessResponse reads "~"-delimited tokens, expects a start
 * token and then a "symbols-N" count, and builds N StockItem objects from the same token stream.
 * The listener sees onBeginItemsUpdate, one onStockItemUpdated per item, then onEndItemsUpdate
 * with the symbols that had no company name.
 */
package com.handmark.express.server;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.express.data.StockItem;
import com.handmark.express.data.StockUpdateListener;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;

public class SupercallStocks implements ISupportSupercall{
   
	private static final String TAG = "express:SupercallStocks";
	private static final String NOT_AVAILABLE = "N/A";
	
	protected String ProductID = "MON";
	protected String FeedID = "s_bl";
	protected String Delimiter = "~";
	protected String mSymbols = "";
	
	protected StockUpdateListener mListener = null;
	
	/**
	 * Comma-separated ids of items whose company name is empty or "N/A"; it is appended to on
	 * every ProcessResponse call on this instance.
	 */
	protected StringBuilder mInvalidSymbols;
	
	public SupercallStocks(String symbols, StockUpdateListener listener)
	{
		mInvalidSymbols = new StringBuilder();
		mListener = listener;
		mSymbols = symbols;
	}
	
	public int getCallId() {
		return 402;
	}
	
	public String getCommand() {
		return String.format("%s_%s", ProductID, FeedID);
	}
	
	public String getDesc() {
		return getCommand();
	}
	
	public Object getResponseContent() {
		return null;
	}
	
	public void ConstructURL(int serverGroups, StringBuilder sbURL)
	{
		SupercallProxyServer.SupercallURLElement(ProductID, serverGroups, 1, sbURL);
		sbURL.append(mSymbols);
	}
	
	public boolean ProcessResponse(MppServerBase ps) throws EOFException
	{
		Diagnostics.d(TAG, "ProcessResponse");
		ProxyServerBase psBase = (ProxyServerBase)ps;
		// The delimiter must be set before the first NextToken so that tokens split on "~".
		psBase.setDelimiter(Delimiter);
		String str = psBase.NextToken();
		if(str.indexOf("error") >= 0)
		{
			psBase.HandleError(str);
			return false;
		}
		
		// check the tag - start
		if(str.indexOf("start") >= 0)
		{
			str = psBase.NextToken();
			int iSymbolsCount = 0;
			
			if(str.indexOf("symbols-") == 0)
			{
				// Skips the 8 characters of "symbols-", so "symbols-3" gives 3; without that
				// prefix the count stays 0, no items are read, but begin and end callbacks still
				// fire.
				iSymbolsCount = Utils.ParseInteger(str.substring(8));
			}
			
			if(mListener != null)
			{
				mListener.onBeginItemsUpdate();
			}
			
			for (int i=0; i<iSymbolsCount; i++)
			{
				StockItem sItem = new StockItem(psBase);
				if(sItem.CompanyName.length() == 0 || sItem.CompanyName.equals(NOT_AVAILABLE))
				{
					// A comma goes only between ids, giving for example "AAA,BBB".
					if(mInvalidSymbols.length() > 0)
					{
						mInvalidSymbols.append(",");
					}
					mInvalidSymbols.append(sItem.Id);					
				}
				if(mListener != null)
				{
					mListener.onStockItemUpdated(sItem);
				}
			}
			
			if(mListener != null)
			{
				mListener.onEndItemsUpdate(mInvalidSymbols.toString());
			}
		}
		return true;
	}
}
