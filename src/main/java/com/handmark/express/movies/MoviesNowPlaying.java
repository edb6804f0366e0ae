/*
 * Builds the Supercall request for the movies feed and parses its pipe-delimited reply into a
 * DataCache, chosen by the near-me flag as either the near-me cache or the shared one.
 * ConstructURL puts the IDs of the theaters already in that cache into the request.
 * ProcessResponse later reads the reply token by token in one fixed order: a header, a theater
 * count, then for each theater its fields, an optional distance and its movies, each movie with
 * five actor slots and its show dates. After parsing, the shared cache (never the near-me one) is
 * saved and ItemsDataCache is told that items may have changed.
 */
package com.handmark.express.movies;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;

/**
 * Helper class for calling Supercall with the product id and command id
 */
public class MoviesNowPlaying implements ISupportSupercall {
	private static final String TAG = "MoviesNowPlaying"; 
	/**
	 * ProductID and FeedID join as "MOV_m_sl" in getCommand, and ProductID also keys both URL
	 * elements; Delimiter is set on the proxy server before the first token is read.
	 */
	protected String ProductID = "MOV";
	protected String FeedID = "m_sl";
	protected String Delimiter = "|";
	/**
	 * Selects the cache in getCache and keeps near-me results from being written by SaveToCache.
	 */
	protected boolean NearMe = false;
	
	public MoviesNowPlaying(boolean bNearMe) {
		NearMe = bNearMe;
	}

	@Override
	public int getCallId() {
		return 403;
	}
    public String getCommand() {return String.format("%s_%s", ProductID, FeedID);}
    public String getDesc() {return getCommand();}
    public Object getResponseContent() {return null;}

	/**
	 * Appends URL element 1, the literal "ta", URL element 2, then the theater list from
	 * buildLocationParam, all into the caller's builder.
	 */
	@Override
	public void ConstructURL(int id, StringBuilder sbURL) {
		SupercallProxyServer.SupercallURLElement(ProductID, id, 1, sbURL);
		sbURL.append("ta");
		SupercallProxyServer.SupercallURLElement(ProductID, id, 2, sbURL);
		buildLocationParam(sbURL);
	}

	/**
	 * Commas go only between IDs, so cached theaters with IDs 12 and 40 give "t=12,40", and an
	 * empty cache gives just "t=".
	 */
	protected void buildLocationParam(StringBuilder sbURL) {
		sbURL.append("t=");
		DataCache cache = getCache();
		int count = cache.getTheaterItemCount();
		for (int i = 0; i < count; ++i) {
			MovieTheater theater = cache.getTheaterItem(i);
			if (i > 0)
				sbURL.append(",");
			sbURL.append(theater.ID);
		}
	}

	/**
	 * Returns true whenever the header token lacks "error", even if it also lacks "start" and
	 * nothing is parsed; an error header goes to HandleError and the method returns false. Reads
	 * are strictly positional, so adding or dropping one field in the reply shifts every read
	 * after it; the declared EOFException passes straight to the caller.
	 */
	@Override
	public boolean ProcessResponse(MppServerBase ps) throws EOFException  {
		Diagnostics.d(TAG, "ProcessResponse");
		boolean bResult = false;
		
		// Validate the header in the file
		ProxyServerBase psBase = (ProxyServerBase)ps;
		psBase.setDelimiter(Delimiter);
		String str = psBase.NextToken();

		if (str.indexOf("error") < 0) {
			// parse movies and theaters
			if (str.indexOf("start") >= 0) {
				// theaters-xxx
				DataCache cache = getCache();				
				// Movies are cleared only after a "start" header, so an error reply leaves the
				// cache's earlier movies in place.
				cache.clearMovies();
				str = psBase.NextToken();
				int ndx = str.indexOf("theaters-");
				if (ndx >= 0) {
					// Nine is the length of "theaters-", so a token "theaters-3" yields the count
					// 3.
					String numbertheaters = str.substring(ndx+9);
					int theaters = Utils.ParseInteger(numbertheaters);
					
					for (int i = 0; i < theaters; i++) {
						String theaterID;
						MovieTheater theater;
						
						/* theater data */
						theaterID = psBase.NextToken(); //ID
						// The first token of each theater record is read and dropped; the second
						// is taken as the theater ID.
						theaterID = psBase.NextToken(); //ID
						theater = getTheaterFromCache(theaterID);
						theater.Name = psBase.NextToken(); //Name
						theater.Location = psBase.NextToken(); //Location
						theater.City = psBase.NextToken(); //City
						theater.State = psBase.NextToken(); //State
						theater.ZIP = psBase.NextToken(); //ZIP
						theater.Country = psBase.NextToken(); //Country
						theater.Market = psBase.NextToken(); //Market
						theater.setPhoneNumber(psBase.NextToken()); //PhoneNumber
						theater.Listening = psBase.NextToken(); //Listening
						theater.Disabled = psBase.NextToken(); //Disabled
						theater.Seating = psBase.NextToken(); //Seating
						theater.Closed = psBase.NextToken(); //Closed
						theater.Adult = psBase.NextToken(); //Adult
						theater.Senior = psBase.NextToken(); //Senior
						theater.Child = psBase.NextToken(); //Child
						theater.Address = psBase.NextToken(); //Address
						theater.NumScreens = psBase.NextToken(); //NumScreens
						theater.Ticketing = psBase.NextToken(); //Ticketing
                        // Show dates are emptied once per theater here and then refilled by each
                        // of its movies below, so the theater ends up holding only this reply's
                        // showings.
                        theater.ShowDates.clear(); //ShowDates
						/* potential distance from current location
						/* movies data count */
						String num1 = psBase.NextToken();// num1 could be movies or distance
						// The token after Ticketing is a distance only when it lacks "movies-"; in
						// that case the next token must be the movie count.
						if (num1.indexOf("movies-") == -1) {
							theater.DistanceFromLocation = num1;
							num1 = psBase.NextToken(); //movies-xxx
						}
						/* movie data */
						String numbermovies = num1.substring(7);
						int movies = Utils.ParseInteger(numbermovies);
						for (int j = 0; j < movies; j++) {
							String movieID = psBase.NextToken(); //MovieID
							movieID = psBase.NextToken(); //MovieID
							// A movie the cache already returns for this ID is reused and its
							// fields overwritten; otherwise a new one is made.
							ShowbizMovie movie = cache.getMovieById(movieID);
							if (movie == null)
								movie = new ShowbizMovie();
							movie.ID = movieID;
							movie.Name = psBase.NextToken(); //Name
							movie.Runtime = psBase.NextToken(); //Runtime
							movie.Genre1 = psBase.NextToken(); //Genre1
							movie.Genre2 = psBase.NextToken(); //Genre2
							movie.Rating = psBase.NextToken(); //Rating
							movie.Advisory = psBase.NextToken(); //Advisory
							movie.URL = psBase.NextToken(); //URL
							// Actors are cleared first so a reused movie keeps no earlier names;
							// exactly five actor tokens are always read, and empty ones are
							// skipped.
							movie.mActors.clear();
							str = psBase.NextToken(); //Actor0
							if (str.length() > 0)
								movie.mActors.add(str);
							str = psBase.NextToken(); //Actor1
							if (str.length() > 0)
								movie.mActors.add(str);
							str = psBase.NextToken(); //Actor2
							if (str.length() > 0)
								movie.mActors.add(str);
							str = psBase.NextToken(); //Actor3
							if (str.length() > 0)
								movie.mActors.add(str);
							str = psBase.NextToken(); //Actor4
							if (str.length() > 0)
								movie.mActors.add(str);
							movie.Director = psBase.NextToken(); //Director
							movie.Writer = psBase.NextToken(); //Writer
							movie.Producer = psBase.NextToken(); //Producer
							movie.Distributor = psBase.NextToken(); //Distributor
							movie.Release = psBase.NextToken(); //Release
                            movie.Stars = psBase.NextToken(); //Stars
							movie.Review = psBase.NextToken(); //Review
							movie.Photo = psBase.NextToken(); //Photo
							movie.Video = psBase.NextToken(); //Video
							movie.DVDRelease = psBase.NextToken(); //DVDRelease
							movie.VideoRelease = psBase.NextToken(); //VideoRelease
							movie.ASF56 = psBase.NextToken(); //ASF56
							movie.ASF100 = psBase.NextToken(); //ASF100
							movie.ASF300 = psBase.NextToken(); //ASF300
							movie.ASF700 = psBase.NextToken(); //ASF700
							movie.RM56 = psBase.NextToken(); //RM56
							movie.RM100 = psBase.NextToken(); //RM100
							movie.RM300 = psBase.NextToken(); //RM300
							movie.RM700 = psBase.NextToken(); //RM700
							/* ShowDates data */
							str = psBase.NextToken();
							// The show date count follows a fixed ten-character prefix, which is
							// dropped before parsing.
							String showdates = str.substring(10);
							int showdatecount = Utils.ParseInteger(showdates);
							for (int k = 0; k < showdatecount; k++) {
								// Each show date's own ID token is discarded and the movie's ID is
								// stored instead, which lets the theater later pick out showings
								// by movie.
								psBase.NextToken(); //ID
								MovieShowdate showdate = new MovieShowdate();
								showdate.ID = movie.ID;
								showdate.Date = psBase.NextToken(); //Date
								showdate.Time = psBase.NextToken(); //Time
								showdate.AllowPass = psBase.NextToken(); //AllowPass
								showdate.Sound = psBase.NextToken(); //Sound
								showdate.Comments = psBase.NextToken(); //Comments
								showdate.Screen = psBase.NextToken(); //Screen
								theater.addShowdate(showdate);
							}
							cache.addMovieItem(movie);
						}
					}
					// Only the shared cache is saved here; near-me results are not.
					if (!NearMe)
						DataCache.SaveToCache();
					// Listeners are notified only when a theater count token was found.
					ItemsDataCache.getInstance().notifyPossibleChanges();
				}
			}
			bResult = true;
		}
		else{
			psBase.HandleError(str);
		}		
		return bResult;
	}

	/**
	 * Every cache access in this class goes through here, so overriding it changes both the
	 * theater list sent in the URL and where parsed data lands.
	 */
	protected DataCache getCache() {
		return NearMe ? DataCache.nearMe() : DataCache.getInstance();
	}

	protected MovieTheater getTheaterFromCache(String id) {
		return getCache().getTheaterById(id);
	}

}
