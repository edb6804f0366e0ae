/*
 * Fetches the details of one movie through a supercall and fills the ShowbizMovie it was built
 * with. ConstructURL writes the request for that movie's ID. ProcessResponse then reads the
 * pipe-delimited reply token by token into the same object, so the fields are set only after a
 * reply has been processed. When the reply holds no full review, a localized no-review string
 * takes its place, taken from mContext or else from the application context.
 */
package com.handmark.express.movies;

import android.content.Context;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;

import java.io.EOFException;

public class MovieDetails implements ISupportSupercall {

	protected ShowbizMovie mMovie;
	
	protected String ProductID = "MOV";
	protected String FeedID = "m_sl";
	protected String Delimiter = "|";
	private static final String TAG = "pex:MovieDetails";
	protected Context mContext = null;

	public MovieDetails(ShowbizMovie item) {
		mMovie = item;
	}

	public String getDesc() {
		return getCommand();
	}
	public String getCommand() {
		return String.format("%s_%s", ProductID, FeedID);
	}
	public int getCallId() {
		return 411;
	}

	public Object getResponseContent() {
		return null;
	}

	/**
	 * Writes three values, each preceded by a SupercallURLElement call at position 1, 2 or 3:
	 * 'mi', then 'id=' with the movie's ID, then 'fr'.
	 */
	public void ConstructURL(int serverId, StringBuilder sbURL) {		
		
		SupercallProxyServer.SupercallURLElement(ProductID, serverId, 1, sbURL);
		sbURL.append("mi");
		
		SupercallProxyServer.SupercallURLElement(ProductID, serverId, 2, sbURL);
		sbURL.append("id=");
		sbURL.append(this.mMovie.ID);
		
		SupercallProxyServer.SupercallURLElement(ProductID, serverId, 3, sbURL);
		sbURL.append("fr");
	}

	/**
	 * Returns false only when the first token contains 'error'; a reply that starts with neither
	 * marker leaves the movie untouched and still returns true.
	 */
	public boolean ProcessResponse(MppServerBase ps) throws EOFException {
		Diagnostics.d(TAG, "ProcessResponse");
		boolean retVal = true;
		ProxyServerBase psBase = (ProxyServerBase)ps;
		psBase.setDelimiter(Delimiter);
		String token = psBase.NextToken();
		if (token.indexOf("error") >= 0) {
			psBase.HandleError(token);
			retVal = false;
		} else if (token.indexOf("start")>=0 
				&& psBase.NextToken().indexOf("movies-")>=0) {
			// two leading tokens are skipped
			psBase.NextToken();
			psBase.NextToken();
			
			// Because of the && short-circuit, the second token is read only when the first
			// contains 'start', and both must match for parsing to go on. From here fields are
			// read strictly by position, so adding or moving a field in the reply shifts every
			// later one.
			mMovie.Name = psBase.NextToken();
			mMovie.Runtime = psBase.NextToken();
			mMovie.Genre1 = psBase.NextToken();
			mMovie.Genre2 = psBase.NextToken();
			mMovie.Rating = psBase.NextToken();
			mMovie.Advisory = psBase.NextToken();
			mMovie.URL = psBase.NextToken();

			// All five actor slots are consumed even when empty, which keeps later fields aligned,
			// but only non-empty ones are kept: tokens 'A', '', 'B', '', '' give the list [A, B].
			mMovie.mActors.clear();
			token = psBase.NextToken();
			if(token.length()>0) {
				mMovie.mActors.add(token);
			} 
			
			token = psBase.NextToken();
			if(token.length()>0) {
				mMovie.mActors.add(token);
			}
			token = psBase.NextToken();
			if(token.length()>0) {
				mMovie.mActors.add(token);
			}
			token = psBase.NextToken();
			if(token.length()>0) {
				mMovie.mActors.add(token);
			}
			token = psBase.NextToken();
			if(token.length()>0) {
				mMovie.mActors.add(token);
			}
			
			mMovie.Director = psBase.NextToken();
			this.mMovie.Writer = psBase.NextToken();
			mMovie.Producer= psBase.NextToken();
			mMovie.Distributor = psBase.NextToken();
			
			mMovie.Release = psBase.NextToken();
			mMovie.Stars = psBase.NextToken();
			mMovie.Review = psBase.NextToken();

			mMovie.Photo = psBase.NextToken();
			mMovie.Video = psBase.NextToken();
			mMovie.DVDRelease = psBase.NextToken();
			mMovie.VideoRelease = psBase.NextToken();
			
			mMovie.ASF56 = psBase.NextToken();
            mMovie.ASF100= psBase.NextToken();
            mMovie.ASF300= psBase.NextToken();
            mMovie.ASF700= psBase.NextToken();
            mMovie.RM56= psBase.NextToken();
            mMovie.RM100= psBase.NextToken();
            mMovie.RM300= psBase.NextToken();
            mMovie.RM700= psBase.NextToken();
            mMovie.FullReview = psBase.NextToken();
            
            // An empty review is swapped for a string resource; with neither context available it
            // stays empty.
            if(mMovie.FullReview.length() ==0)
            {
            	Context context = mContext;
            	if(context==null) {
            		context =Configuration.getApplicationContext();
            	}
            	if(context!=null) {
            		
            		mMovie.FullReview = context.getString(R.string.no_review_available);
            	}
            }
		}
		return retVal;
	}
}
