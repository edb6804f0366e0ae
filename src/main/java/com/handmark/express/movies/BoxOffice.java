/*
 * Fetches the box-office ranking feed. ConstructURL builds the request URL, and ProcessResponse
 * reads the delimited reply token by token into BoxOfficeItem objects. These replace the ranking
 * held in the shared DataCache singleton, after which the items cache is notified and DataCache is
 * written to its file.
 */
package com.handmark.express.movies;

import android.content.Context;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;

public class BoxOffice implements ISupportSupercall 
{
	private static final String TAG = "pex:BoxOffice";
	
	protected String ProductID = "MOV";
	protected String FeedID = "m_sl";
	protected String Delimiter = "|";

	protected Context mContext = null;
	
	public BoxOffice()
	{
		
	}
	
	public String getDesc()
	{
		return this.getCommand();
	}
	
	public String getCommand()
	{
		return String.format("%s_%s", ProductID, FeedID);
	}

	public int getCallId()
	{
		return 412;
	}
	
	public Object getResponseContent() 
	{
		return null;
	}
	
	public void ConstructURL(int SubID, StringBuilder sbURL) 
	{
		// Each SupercallURLElement call precedes one value, so "box", "null" and "null" fill
		// positions 1 to 3 in that order.
		SupercallProxyServer.SupercallURLElement(ProductID, SubID, 1, sbURL);
		sbURL.append("box");
		SupercallProxyServer.SupercallURLElement(ProductID, SubID, 2, sbURL);
		sbURL.append("null");
		SupercallProxyServer.SupercallURLElement(ProductID, SubID, 3, sbURL);
		sbURL.append("null");
	}
	
	public boolean ProcessResponse(MppServerBase server) throws EOFException
	{
		Diagnostics.d(TAG, "ProcessResponse");

		boolean nResult = false;
		ProxyServerBase ps = (ProxyServerBase)server;
		ps.setDelimiter(Delimiter);
		String Token = ps.NextToken();
		if (Token.indexOf("error") >= 0)
		{
			ps.HandleError(Token);
		}
		else
		{
			nResult = true;
			// Any reply without "error" counts as success, even when it carries no ranking and the
			// cache is left untouched.
			if (Token.indexOf("start") >= 0)
			{
				Token = ps.NextToken();
				if (Token.indexOf("ranks-")>=0)
				{	
					DataCache.getInstance().clearBoxOfficeItems();
					// The count follows the six characters of "ranks-", so "ranks-10" gives 10
					// items.
					String strRanks = Token.substring(6);
					int nItems = Utils.ParseInteger(strRanks);
					for(int i = 0; i < nItems; i++)
					{
						// The first token of each record is read and discarded; the next ten fill
						// the fields in feed order.
						Token = ps.NextToken();
						BoxOfficeItem item = new BoxOfficeItem();
						item.MovieID = ps.NextToken();
						item.Name = ps.NextToken();
						item.PreviousRank = ps.NextToken();
						item.Gross = ps.NextToken();
						item.GrossPercentageChange = ps.NextToken();
						item.NumberOfTheaters = ps.NextToken();
						item.NumberOfTheatersChange = ps.NextToken();
						item.Average = ps.NextToken();
						item.Cumulative = ps.NextToken();
						item.Weeks  = ps.NextToken();
						item.Rank = i + 1;
						DataCache.getInstance().addBoxOfficeItem(item);
					}
					
					ItemsDataCache.getInstance().notifyPossibleChanges();
					DataCache.SaveToCache();
				}
			}
		}
		
		return nResult;
	}
}
