/*
 * Searches for a movie by name, either near the device or in a given city and state. It reuses the
 * now-playing request and adds the name as a third URL element. Theaters met in the reply are kept
 * in the separate search cache.
 */
package com.handmark.express.movies;

import android.content.Context;

import com.handmark.express.common.SupercallProxyServer;
import com.handmark.mpp.data.GeoLocation;
import com.handmark.mpp.data.LocationUtils;

import java.net.URLEncoder;

public class MovieSearch extends MoviesNowPlaying{

	private String mMovieName;
	private String mCity;
	private String mState;
	protected Context mContext = null;
	
	public MovieSearch(String movieName){  
		super(true); 
		mMovieName = movieName;
	}
	
	public MovieSearch(String movieName, String city, String state) { 
		super(false);
		mMovieName = movieName;
		mCity = city;
		mState = state;
	}
	
	public int getCallId() {
		return 409;
	}
	
	@Override
	protected DataCache getCache()
	{
		return DataCache.searchCache();
	}
	
	@Override
	protected MovieTheater getTheaterFromCache(String id)
	{
		// Looks the ID up in the search cache and, if it is missing, stores a new theater holding
		// only that ID, so later lookups of the same ID return the same object.
		MovieTheater theaterItem = getCache().getTheaterById(id);
        if(theaterItem==null)
        {
        	theaterItem = new MovieTheater();
        	theaterItem.ID =id;
        	getCache().addTheaterItem(theaterItem);
        }
        return theaterItem;
	}
	
	@Override
	protected void buildLocationParam(StringBuilder sbURL)
	{
		// Near-me requests send 'lbs=' with the device location; otherwise the URL-encoded city
		// and state go out as 'c=...:s=...'.
		if(NearMe){ 
			GeoLocation geoloc = LocationUtils.getGeoLocation(null);
			sbURL.append("lbs=");
			sbURL.append(geoloc.toString());
		}
		else
		{
			sbURL.append("c=").append(URLEncoder.encode(mCity))
				.append(":s=").append(URLEncoder.encode(mState));
		}
	}

	public void ConstructURL(int serverId, StringBuilder sbURL) {
		super.ConstructURL(serverId, sbURL);
		SupercallProxyServer.SupercallURLElement(ProductID, serverId, 3, sbURL);
		sbURL.append(URLEncoder.encode(mMovieName));
	}
}
