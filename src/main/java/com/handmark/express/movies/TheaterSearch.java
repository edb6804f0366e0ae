/*
 * Describes one theater search request and parses its reply. ConstructURL adds the query terms to
 * a supercall URL. The location comes from LatLong or from city, state and ZIP, followed by an
 * optional theater ID and name. ProcessResponse reads the "|"-delimited reply and appends one
 * MovieTheater per record to Theaters.
 */
package com.handmark.express.movies;

import android.content.Context;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TheaterSearch implements ISupportSupercall
{
	private static final String TAG = "pex:TheaterSearch";
	protected String ProductID = "MOV";
	protected String FeedID = "m_sl";
	protected String Delimiter = "|";
	public String ID = "";
	public String Name = "";
	public String City = "";
	public String State = "";
	public String ZIP = "";
	public String LatLong = "";
	public ArrayList<MovieTheater> Theaters = new ArrayList<MovieTheater>();

    protected Context mContext = null;
    
	@Override
	public String getDesc()
	{
		return getCommand();
	}

	@Override
	public String getCommand()
	{
		// With the default fields this gives "MOV_m_sl".
		return String.format("%s_%s", ProductID, FeedID);
	}

	@Override
	public int getCallId()
	{
		return 410;
	}

	@Override
	public Object getResponseContent()
	{
		return null;
	}
	
	@Override
	public void ConstructURL(int nIndex, StringBuilder sbURL)
	{
		SupercallProxyServer.SupercallURLElement(ProductID, nIndex, 1, sbURL);
		sbURL.append("ti");
		SupercallProxyServer.SupercallURLElement(ProductID, nIndex, 2, sbURL);
		// When LatLong is set, it replaces the city, state and ZIP terms entirely.
		if(LatLong.length() > 0)
		{
			sbURL.append("lbs=");
			sbURL.append(LatLong);
		}
		else
		{
			// Joins the location terms that are set with ":", each value URL-encoded, so City "San
			// Jose" and ZIP "95110" give "c=San+Jose:z=95110".
			StringBuilder sb = new StringBuilder();
			if(City.length() > 0)
			{
				if(sb.length() > 0) sb.append(":");
				sb.append("c=");
				sb.append(URLEncoder.encode(City));	
			}
			if(State.length() > 0)
			{
				if(sb.length() > 0) sb.append(":");
				sb.append("s=");
				sb.append(URLEncoder.encode(State));	
			}
			if(ZIP.length() > 0)
			{
				if(sb.length() > 0) sb.append(":");
				sb.append("z=");
				sb.append(URLEncoder.encode(ZIP));	
			}
			sbURL.append(sb);
		}
		// The ID and name terms always take a leading ":", even when no location term comes before
		// them.
		if(ID.length() > 0)
		{
			sbURL.append(":");
			sbURL.append("t=");
			sbURL.append(URLEncoder.encode(ID));
		}
		if(Name.length() > 0)
		{
			sbURL.append(":");
			sbURL.append("n=");
			sbURL.append(URLEncoder.encode(Name));
		}
		SupercallProxyServer.SupercallURLElement(ProductID, nIndex, 3, sbURL);
		sbURL.append("null");
	}
	
	@Override
	public boolean ProcessResponse(MppServerBase ps) throws EOFException
	{
		Diagnostics.d(TAG, "ProcessResponse");
		ProxyServerBase psBase = (ProxyServerBase) ps;
		psBase.setDelimiter(Delimiter);
		
		// The first token decides the outcome. One containing "error" goes to HandleError and the
		// call returns false; one without "start" returns true with no theaters added.
		String str = psBase.NextToken();
		if(str.indexOf("error") >= 0)
		{
			psBase.HandleError(str);
			return false;
		}
	
		if(str.indexOf("start") >= 0)
		{
			str = psBase.NextToken();
			int ndx = str.indexOf("theaters-");
			if(ndx >= 0)
			{
				// The count follows the nine-character "theaters-" marker, so "theaters-3" reads
				// three records.
				int nTheaters = Utils.ParseInteger(str.substring(ndx+9));
				for(int n = 0; n < nTheaters; n++)
				{
					// Each record is a skipped type token followed by 19 fields in fixed order. A
					// distance token is read only when LatLong was sent, matching how the request
					// was built, so the records stay aligned.
					str = psBase.NextToken(); // element type
					MovieTheater theater = new MovieTheater();
					theater.ID = psBase.NextToken();
					theater.Name = psBase.NextToken();
					theater.Location = psBase.NextToken();
					theater.City = psBase.NextToken();
					theater.State = psBase.NextToken();
					theater.ZIP = psBase.NextToken();
					theater.Country = psBase.NextToken();
					theater.Market = psBase.NextToken();
					theater.setPhoneNumber(psBase.NextToken());
					theater.Listening = psBase.NextToken();
					theater.Disabled = psBase.NextToken();
					theater.Seating = psBase.NextToken();
					theater.Closed = psBase.NextToken();
					theater.Adult = psBase.NextToken();
					theater.Senior = psBase.NextToken();
					theater.Child = psBase.NextToken();
					theater.Address = psBase.NextToken();
					theater.NumScreens = psBase.NextToken();
					theater.Ticketing = psBase.NextToken();
					if(LatLong.length() > 0)
						theater.DistanceFromLocation = psBase.NextToken();
					else
						theater.DistanceFromLocation = "";
					Theaters.add(theater);
				}
			}
		}
	
	return true;
	}
}
