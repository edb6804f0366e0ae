/*
 * Holds one movie's listing fields, turns some of them into display values, and saves them in a
 * fixed binary order. requestDetails starts a background SupercallProxyServer run with a
 * MovieDetails item built on this object. This object receives that run's progress callbacks and
 * passes each one on to the listener given to requestDetails. The stars, runtime and release-time
 * getters parse their source string once and keep the result in a private field. Serialize and
 * Deserialize must stay in step field for field, because the stream carries no field names.
 */
package com.handmark.express.movies;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.handmark.express.common.SupercallProxyServer;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

class ShowbizMovie implements ISupportProgress
{
    private static final String TAG			  = "express:ShowbizMovie";
    private static final String VIDEO_QUERY_SEARCH = " official HD movie trailer";

	
	String			ID = "";
	String			Name = "";
	String			Runtime = "";
	String			Genre1 = "";
	String			Genre2 = "";
	String			Advisory = "";
	String			URL = "";
	String			Rating = "";
	String			Director = "";
	String			Writer = "";
	String			Producer = "";
	String			Distributor = "";
	String			Release = "";
	String			Stars = "";
	String			Review = "";
	String			Photo = "";
	String			Video = "";
	String			DVDRelease = "";
	String			VideoRelease = "";
	String			ASF56 = "";
	String			ASF100 = "";
	String			ASF300 = "";
	String			ASF700 = "";
	String			RM56 = "";
	String			RM100 = "";
	String			RM300 = "";
	String			RM700 = "";
	String			FullReview = "";
	
	/**
	 * Actor names in the order they were added; getCast and Serialize both walk this list in that
	 * order.
	 */
	ArrayList<String>	mActors = new ArrayList<String>();
	/**
	 * Cache used by getTheaters and by the save after a detail request; when null, the DataCache
	 * singleton is used instead.
	 */
	DataCache			mCache = null;
	ISupportProgress	mListener = null;
	/**
	 * Set by requestDetails so that a second call does not start another request.
	 * onFinishedProgress clears it only when the completion code is not 200, so a failed request
	 * can be started again.
	 */
	boolean				bDetailsRequested = false;
	private Enclosure	mPosterEnc = null;
	/**
	 * -1 marks the value as not yet parsed from Stars.
	 */
	private float		nStars = -1.0f;
	private String		strRuntime = null;
    /**
     * 0 marks the release time as not yet parsed; a Release that does not parse leaves it at 0, so
     * the parse is tried again on every call.
     */
    private long        releasetimestamp = 0;

	public void setCache(DataCache cache)
	{
		mCache = cache;
	}

	/**
	 * The listener is held only until onFinishedProgress drops it. The request runs on a new
	 * thread, and this method returns without waiting for it.
	 */
	public void requestDetails(ISupportProgress listener)
	{
		if(bDetailsRequested == false)
		{
			bDetailsRequested = true;
			mListener = listener;
			SupercallProxyServer s = SupercallProxyServer.InitializeContentRequest(this);
			s.Items.add(new MovieDetails(this));
			(new Thread(s)).start();
		}
	}


	/**
	 * Builds the poster enclosure on the first call from Photo and the movie ID, under a lock so
	 * that two threads create only one. Returns null while Photo is empty.
	 */
	public Enclosure getPoster()
	{
		synchronized(this)
		{
			if(mPosterEnc == null && Photo.length() > 0)
			{
				mPosterEnc = new Enclosure("image-direct",(new PosterImage()).getURL(Photo), ID);
			}
		}
		return mPosterEnc;
	}
	
	public float getStars()
	{
		if(nStars == -1.0f)
			nStars = Utils.ParseFloat(Stars);
		return nStars;
	}
	
	public String getRuntime()
	{
		if( strRuntime == null )
		{
			// For example "2:15" splits into "2" and "15" and becomes "2 hr 15 min", while "135"
			// has no colon and is returned unchanged.
			String[] temp = Runtime.split(":");
			strRuntime = temp.length > 1 ? temp[0] + " hr " + temp[1] + " min" : Runtime;
		}
		return strRuntime;
	}
    
    public long getReleaseTimestamp()
    {
        if( releasetimestamp == 0 )
        {
            Date dt = Utils.ParseDate(Release);
            if(dt != null)
            {
                releasetimestamp = dt.getTime();
            }
        }
        return releasetimestamp;
    }
    
    

    public String videoQueryString()
    {
        // For Name "Heat" and an empty Distributor this gives "Heat  official HD movie trailer",
        // with two spaces.
        return ( new StringBuilder(Name).append(" ").append(Distributor).append(VIDEO_QUERY_SEARCH) ).toString();
    }
    
    /**
     * Looks up the trailer URL by movie ID and returns false at once when there is none. Otherwise
     * it tries the YouTube app's PlayerActivity, then its WatchActivity, then any app that can
     * view the URL. It returns true on the first launch that does not throw.
     */
    public boolean playTrailer()
    {
        String url = TrailerUrlCache.getTrailerUrl(this.ID);
        if(url != null && url.length() > 0)
        {
            Diagnostics.v(TAG, "Play " + url);
            Context context = Configuration.getActivityContext();

            // Try the YouTube app first if it is installed.
            try
            {
                // Throws when the YouTube package is not installed, which skips both YouTube
                // attempts and goes straight to the browser fallback.
                context.getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
        
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName("com.google.android.youtube", "com.google.android.youtube.PlayerActivity");
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                }
                catch(Exception e)
                {
                    // Fall back to the other YouTube player activity.
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                        return true;
                    }
                    // Ignore any errors and continue.
                    catch(Exception ex) { }
                }
            }
            catch(Exception e) {  Diagnostics.e(TAG,e); }
    
            // Try the browser app then.
            try
            {
                // No class name is set here, so the system picks whichever installed app can view
                // the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                return true;
            }
            catch(Exception e) {  Diagnostics.e(TAG,e); }
        }
        return false;
    }

	
	/**
	 * Joins actor names with ", ", so ["A", "B"] gives "A, B" and an empty list gives "".
	 */
	public String getCast()
	{
		StringBuilder sb = new StringBuilder();
		for (String actor : mActors)
		{
			if (sb.length() > 0)
			{
				sb.append(",");
				sb.append(" ");
			}
			sb.append(actor);
		}
		return sb.toString();
	}
	
	public ArrayList<MovieTheater> getTheaters()
	{
		return (mCache != null ? mCache.getTheatersForMovie(ID) : DataCache.getInstance().getTheatersForMovie(ID));
	}

	
	/**
	 * Writes the 28 string fields with writeUTF, then the actor count, then each actor name.
	 * Deserialize reads in exactly this order, so any field added, removed or moved here must
	 * change there too. It always returns true; write failures surface as IOException.
	 */
	public boolean Serialize(DataOutputStream writer) throws IOException
	{
		writer.writeUTF(ID);
		writer.writeUTF(Name);
		writer.writeUTF(Runtime);
		writer.writeUTF(Genre1);
		writer.writeUTF(Genre2);
		writer.writeUTF(Advisory);
		writer.writeUTF(URL);
		writer.writeUTF(Rating);
		writer.writeUTF(Director);
		writer.writeUTF(Writer);
		writer.writeUTF(Producer);
		writer.writeUTF(Distributor);
		writer.writeUTF(Release);
		writer.writeUTF(Stars);
		writer.writeUTF(Review);
		writer.writeUTF(Photo);
		writer.writeUTF(Video);
		writer.writeUTF(DVDRelease);
		writer.writeUTF(VideoRelease);		
		writer.writeUTF(ASF56);
		writer.writeUTF(ASF100);
		writer.writeUTF(ASF300);
		writer.writeUTF(ASF700);
		writer.writeUTF(RM56);
		writer.writeUTF(RM100);
		writer.writeUTF(RM300);
		writer.writeUTF(RM700);
		writer.writeUTF(FullReview);
		
		writer.writeInt(mActors.size());
		for(String actor : mActors)
			writer.writeUTF(actor);
		
		return true;
	}
	
	/**
	 * Reads the layout written by Serialize, and appends the actors it reads to mActors.
	 */
	public boolean Deserialize(DataInputStream reader, int version) throws IOException
	{
		ID = reader.readUTF();
		Name = reader.readUTF();
		Runtime = reader.readUTF();
		Genre1 = reader.readUTF();
		Genre2 = reader.readUTF();
		Advisory = reader.readUTF();
		URL = reader.readUTF();
		Rating = reader.readUTF();
		Director = reader.readUTF();
		Writer = reader.readUTF();
		Producer = reader.readUTF();
		Distributor = reader.readUTF();
		Release = reader.readUTF();
		Stars = reader.readUTF();
		Review = reader.readUTF();
		Photo = reader.readUTF();
		Video = reader.readUTF();
		DVDRelease = reader.readUTF();
		VideoRelease = reader.readUTF();		
		ASF56 = reader.readUTF();
		ASF100 = reader.readUTF();
		ASF300 = reader.readUTF();
		ASF700 = reader.readUTF();
		RM56 = reader.readUTF();
		RM100 = reader.readUTF();
		RM300 = reader.readUTF();
		RM700 = reader.readUTF();
		FullReview = reader.readUTF();
		
		int nActors = reader.readInt();
		for(int a = 0; a < nActors; a++)
		{
			mActors.add(reader.readUTF());
		}
		
		return true;
	}

	/**
	 * This callback and the three after it only pass the event on to the requestDetails listener,
	 * if one is still held.
	 */
	@Override
	public void onStartProgress(MppServerBase ps)
	{
		if(mListener != null)
			mListener.onStartProgress(ps);		
	}

	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode)
	{
		if(mListener != null)
			mListener.onFinishedProgress(ps, completionCode);
		if(completionCode != 200)
			bDetailsRequested = false;
		// Drops the listener so it gets no later callbacks. It then saves the movie's cache, or
		// the singleton, whether the run succeeded or not.
		mListener = null;
		(mCache != null ? mCache : DataCache.getInstance()).InternalSaveToCache();
	}

	@Override
	public void onCommandCompleted(ISupportSupercall sc)
	{
		if(mListener != null)
			mListener.onCommandCompleted(sc);		
	}

	@Override
	public void onCommandError(ISupportSupercall sc)
	{
		if(mListener != null)
			mListener.onCommandError(sc);		
	}

	@Override
	public void onAccountError(MppServerBase ps)
	{
		if(mListener != null)
			mListener.onAccountError(ps);		
	}
}
