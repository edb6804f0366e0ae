/*
 * Builds one part of a combined proxy call for a single game's details and passes the raw response
 * text to a listener. The constructors pick the feed from the sport code. ConstructURL writes
 * three parameters: the literal game_info, then either the event id or the game date, then either
 * "null" or the away and home team ids. ProcessResponse does not parse the game; after the start
 * token it hands over everything left in the response buffer.
 */
package com.handmark.express.server;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.express.data.sports.SportsGameListener;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;

import java.io.EOFException;
import java.util.Calendar;
import java.util.Date;

public class SupercallSportsGame implements ISupportSupercall {
    private static final String TAG = "express:SupercallSportsGame";
    
    protected String ProductID = "SPO";
    protected String FeedID = "bs_mlb";
    protected String Delimiter = "~";
    protected int mSportCode = 0;
    protected String mEventId = "";
    protected String mAwayTeamId = "";
    protected String mHomeTeamId = "";
    protected Date mDate = null;
    
    protected SportsGameListener mListener = null;
    
    private static final String GAME_INFO = "game_info";
    
    /**
     * Team-based request: mEventId stays "", so p2 becomes the date and p3 the team pair.
     */
    public SupercallSportsGame(int sportCode, String AwayTeamID, String HomeTeamID, Date Dt, SportsGameListener listener) {
    	mListener = listener;
    	mSportCode = sportCode;
    	mAwayTeamId = AwayTeamID;
    	mHomeTeamId = HomeTeamID;
    	mDate = Dt;
    	assignFeedID();
    }

	/**
	 * Event-based request: the team ids stay "", so p2 is the event id and p3 is "null".
	 */
	public SupercallSportsGame(int sportCode, String eventid, Date Dt, SportsGameListener listener) {
    	mListener = listener;
    	mSportCode = sportCode;
    	mEventId = eventid;
    	mDate = Dt;
    	assignFeedID();
    }
	
    /**
     * Unknown sport codes keep the default "bs_mlb". Codes 1, 2, 4, 5 and 14–17 all share the
     * soccer feed.
     */
    private void assignFeedID()
    {
    	switch (mSportCode)
    	{
    	case 13:
    		FeedID = "bs_nhl";
    		break;
    	case 6:
    		FeedID = "bs_mlb";
    		break;
    	case 8:
    		FeedID = "bs_nba";
    		break;
    	case 12:
    		FeedID = "bs_nfl";
    		break;
    	case 9:
    		FeedID = "bs_ncaaf";
    		break;
    	case 10:
    		FeedID = "bs_ncaab";
    		break;
    	case 11:
    		FeedID = "bs_ncaaw";
    		break;
    	case 1:
    	case 2:
    	case 4:
    	case 5:
    	case 14:
    	case 15:
    	case 16:
    	case 17:
    		FeedID = "bs_soccer";
    		break;
    	default:
    		break;
    	}
    }
    
    protected void ConstructP1(StringBuilder sbURL)
    {
    	sbURL.append(GAME_INFO);
    }
    
    protected void ConstructP2(StringBuilder sbURL)
    {
    	if(mEventId.length() > 0) {
    		sbURL.append(mEventId);
    	}
    	else {
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(mDate);
    		// Month and day only, with no year; Calendar.MONTH is zero-based. For example, 4 July
    		// gives "07-04".
    		sbURL.append(String.format("%02d-%02d", (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DATE)));
    	}
    }
    
    protected void ConstructP3(StringBuilder sbURL)
    {
    	// Away team first, then home team, for example "123-456".
    	if(!mEventId.equals(""))
    		sbURL.append("null");
    	else {
	    	sbURL.append(mAwayTeamId);
	    	sbURL.append("-");
	    	sbURL.append(mHomeTeamId);
    	}
    }
    
	@Override
	public String getDesc() {
		return getCommand();
	}

	@Override
	public String getCommand() {
		// For example, sport code 8 gives "SPO_bs_nba".
		return String.format("%s_%s", ProductID, FeedID);
	}

	@Override
	public int getCallId() {
		return 413;
	}
	
	@Override
	public Object getResponseContent() {
		return null;
	}

	@Override
	public void ConstructURL(int id, StringBuilder sbURL) {
		// p1 - request type
    	SupercallProxyServer.SupercallURLElement(ProductID, id, 1, sbURL);
    	ConstructP1(sbURL);
    	// p2 - event id or date
    	SupercallProxyServer.SupercallURLElement(ProductID, id, 2, sbURL);
    	ConstructP2(sbURL);
    	// p3 - away and home team, or null
    	SupercallProxyServer.SupercallURLElement(ProductID, id, 3, sbURL);
    	ConstructP3(sbURL);
	}
	
	@Override
	public boolean ProcessResponse(MppServerBase ps) throws EOFException {
		boolean result = false;
		
    	Diagnostics.d(TAG, "ProcessResponse");
    	ProxyServerBase psBase = (ProxyServerBase)ps;
    	psBase.setDelimiter(Delimiter);
        String token = psBase.NextToken();
        if (token.indexOf("error") >= 0)
        {
        	psBase.HandleError(token);
        }
        else if (token.indexOf("start") >= 0)
        {
        	// The content runs from the reader position after the start token to the end of data.
        	// It is decoded with the platform default charset.
        	int readPos = psBase.getReadPos();

        	String content =
        		new String(
        				psBase.data,
        				readPos,
        				psBase.data.length - readPos);
        	
        	if(mListener != null) {
        		mListener.onDetailsAvailable(mSportCode, content);
        	}
        	
        	// Only the start branch returns true; an error token, or a first token without
        	// "start", returns false.
        	result = true;
        }
        return result;
	}
}
