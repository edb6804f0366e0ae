/*
 * A single stock quote, read field by field from a proxy token stream or created holding only a
 * symbol. The token constructor also derives LastUpdated from the date string and PercentChange
 * from the change and trade values, which getChange, isUp and isDown use for display.
 * getLastUpdated formats the timestamp once and caches the text.
 */
package com.handmark.express.data;

import android.content.Context;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;
import java.util.Date;

public class StockItem
{
	/**
	 * Numeric RiCodes that the token constructor replaces with the index names below.
	 */
	private static final String GDAXI_CODE = "1876534";
	private static final String FCHI_CODE = "1804546";
	private static final String GDAXI = "GDAXI";
	private static final String FCHI = "FCHI";
	
	public String Id;
	public String CompanyName;
	public String Trade;
	public String Change;
	public String PreviousClose;
	public String DateString;
	public String DayLow;
	public String DayHigh;
	public String Volume;
	public String Bid;
	public String Ask;
	public String YearRange;
	public String Open;
	public String RiCode;
	public float PercentChange = 0.0f;
	public long LastUpdated = 0;
	
	/**
	 * Cache for getLastUpdated; it is never reset, so changing LastUpdated after the first call
	 * does not change the returned text.
	 */
	private String strUpdated = null;
	
	public StockItem()
	{
	}

	public StockItem(ProxyServerBase ps)
		throws EOFException
	{
		ps.NextToken(); // leading token is skipped

		Id = ps.NextToken();
		Trade = ps.NextToken();
		DateString = ps.NextToken();
		Change = ps.NextToken();
		DayLow = ps.NextToken();
		DayHigh = ps.NextToken();
		PreviousClose = ps.NextToken();
		Volume = ps.NextToken();
		Bid = ps.NextToken();
		Ask = ps.NextToken();
		YearRange  = ps.NextToken();
		Open = ps.NextToken();
		CompanyName = ps.NextToken();
		RiCode = ps.NextToken();
		
		/* map ricodes for german and french stock indices to GDAXI and FCHI */
		if (RiCode.equals(GDAXI_CODE))
			RiCode = GDAXI;
		else if (RiCode.equals(FCHI_CODE))
			RiCode = FCHI;
		
		Date updated = Utils.ParseDateTime(DateString);
		LastUpdated = updated.getTime();
		
		float priceChange = Utils.ParseFloat(Change);
		float currentPrice = Utils.ParseFloat(Trade);
		// Percentage relative to the current trade price, e.g. Change "1.50" and Trade "30.00"
		// give 5.0; a trade of zero or less gives 0, which avoids dividing by zero.
		PercentChange = (currentPrice > 0) ? priceChange / currentPrice * 100 : 0;
	}
	
	public StockItem(String symbol)
	{
		Id = symbol;
	}
	
	public String getSymbol()
	{
		// Returns everything after the first colon, e.g. "X:ABC" gives "ABC"; an Id without a
		// colon is returned as is.
		int pos = Id.indexOf(":");
		return (pos != -1) ? Id.substring(pos + 1) : Id;
	}
	
	public String getLastUpdated()
	{
		if (strUpdated == null)
		{
			Context c = Configuration.getApplicationContext();
			Date dt = new Date(LastUpdated);
			strUpdated = Utils.formatDateShort(c, dt) + " " + Utils.formatTime(c, dt);
		}
		
		return strUpdated;
	}
	
	public String getChange()
	{
		// For example, Change "1.50" with PercentChange 5.0 gives "1.50 (5.00%)"; the default
		// locale decides the decimal separator.
		return Change + " (" + String.format("%4.2f%%", PercentChange) + ")";
	}
	
	public boolean isUp()
	{
		// Based on PercentChange, so an item built from just a symbol is neither up nor down.
		return PercentChange > 0;
	}
	
	public boolean isDown()
	{
		return PercentChange < 0;
	}
	
	@Override
	public String toString()
	{
		return Id + ", " + Trade + ", " + Change + ", " + Volume;
	}
}
