/*
 * Holds one listing built while parsing SAX: the id, action, bid, rating and review count come
 * from the element's attributes. The parser then adds named properties using the public key
 * constants, URLs and an attribution. Getters turn the raw strings into numbers or defaults.
 */
package com.handmark.xad;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

class XadListing
{
	private static final String l_id = "l_id";
	private static final String action = "action";
	private static final String bid = "bid";
	private static final String r_count = "r_count";
	private static final String rating = "rating";
	
	private static final String EMPTY = "";
	
	public static final String country = "co";
	public static final String dist = "dist";
	public static final String l_name = "name";
	public static final String s_name = "s_name";
	public static final String l_desc = "l_desc";
	public static final String s_desc = "s_desc";
	public static final String d_phone = "d_phone";
	public static final String s_num = "s_num";
	public static final String city = "city";
	public static final String state = "state";
	public static final String zip = "zip";
	public static final String phone = "phone";
	public static final String latitude = "lat";
	public static final String longitude = "long";
	public static final String more_info = "more_info";
	private String mID;
	private String mAction;
	private String mBid;
	private String mRating;
	private String mReviews;
	
	private HashMap<String, String> mProperties = new HashMap<String, String>();
	private ArrayList<XadUrl> mUrls = new ArrayList< XadUrl >();
	private XadAttribution mAttribution = null;
	
	public XadListing(Attributes atts)
	{
	
		mID = atts.getValue(l_id);
		mAction = atts.getValue(action);
		mBid = atts.getValue(bid);
		mRating = atts.getValue(rating);
		mReviews = atts.getValue(r_count);
	}
	
	public String getID()
	{
		return mID;
	}
	
	public String getAction()
	{
		return mAction;
	}

	public String getBid()
	{
		return mBid;
	}
	
	/**
	 * A fractional rating is truncated, so "4.7" gives 4, and a missing or empty value gives 0.
	 * Text that is not a number makes Float.parseFloat throw NumberFormatException.
	 */
	public int getRating()
	{
		int rating = 0;
		if (mRating != null && mRating.length() > 0)
		{
			float ratingf = Float.parseFloat(mRating);
			rating = (int)ratingf;
		}
		return rating;
	}

	/**
	 * Only whole numbers parse, so "12" gives 12, while "12.0" throws NumberFormatException.
	 */
	public int getReviewCount()
	{
		int numReviews = 0;
		if (mReviews != null && mReviews.length() > 0)
		{
			numReviews = Integer.parseInt(mReviews);
		}
		return numReviews;
	}
	
	public boolean hasLatLong()
	{
		if (mProperties.containsKey(latitude) && mProperties.containsKey(longitude))
		{
			return true;
		}
		
		return false;
	}
	
	public String getLatLong()
	{
		// With values "40.7" and "-74.0" this returns "40.7,-74.0". A key that is missing is
		// concatenated as "null", so call hasLatLong first.
		return (String)mProperties.get(latitude) + "," + (String)mProperties.get(longitude);
	}
	
	public XadAttribution getAttribution()
	{
		return mAttribution;
	}
	
	public void setAttribution(XadAttribution attribution)
	{
		mAttribution = attribution;
	}

	public void setProperty(String name, String value)
	{
		// A null or empty value is ignored, so any earlier value for that name stays, and
		// getProperty returns "" for a name that was never stored.
		if (value != null && value.length() > 0)
		{
			mProperties.put(name,value);
		}
	}
	
	public String getProperty(String name)
	{
		return mProperties.containsKey(name) ? (String)(mProperties.get(name)) : EMPTY;
	}
	
	public void addUrl(XadUrl url)
	{
		mUrls.add(url);
	}
	
	public XadUrl getUrl(String type)
	{
		// Returns the first URL of that type in the order it was added, or null when none matches.
		for (XadUrl url : mUrls)
		{
			if (url.isType(type))
			{
				return url;
			}
		}
		return null;
	}
}
