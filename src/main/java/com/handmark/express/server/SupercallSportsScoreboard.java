/*
 * Requests the scoreboard for many leagues as one part of a combined proxy call and passes the raw
 * score text to a listener. ConstructURL sends "scores", a fixed comma-separated league list, and
 * "null". ProcessResponse takes the bytes after the start token and cuts them at this feed's
 * closing tag.
 */
package com.handmark.express.server;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.express.data.sports.SportsScoresUpdateListener;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;

import java.io.EOFException;

public class SupercallSportsScoreboard implements ISupportSupercall {
    private static final String TAG = "express:SupercallSportsScoreboard";
    
    protected String ProductID = "SPO";
    protected String FeedID = "bs_scoreboard";
    protected String Delimiter = "~";
    
    protected SportsScoresUpdateListener mListener = null;
    
    private static final String SCORES = "scores";
    /**
     * Closing tag that ends this feed's section within the shared response buffer.
     */
    private static final String end_delim = "</SPO_bs_scoreboard>";
    
    public SupercallSportsScoreboard(SportsScoresUpdateListener listener) {
    	mListener = listener;
    }
    
	@Override
	public String getDesc() {
		return getCommand();
	}

	@Override
	public String getCommand() {
		return String.format("%s_%s", ProductID, FeedID);
	}

	@Override
	public int getCallId() {
		return 414;
	}
	
	@Override
	public Object getResponseContent() {
		return null;
	}

	@Override
	public void ConstructURL(int id, StringBuilder sbURL) {
    	SupercallProxyServer.SupercallURLElement(ProductID, id, 1, sbURL);
    	sbURL.append(SCORES);
    	SupercallProxyServer.SupercallURLElement(ProductID, id, 2, sbURL);
    	// The ncaa entries carry a "TOP 25" qualifier that is already percent-encoded (%20), so
    	// the list is appended as is.
    	sbURL.append("nba,nfl,nhl,mlb,ncaaf:TOP%2025,ncaab:TOP%2025,ncaaw:TOP%2025,bund,epl,scot,liga,fran,seri,uefa,chlg");
    	SupercallProxyServer.SupercallURLElement(ProductID, id, 3, sbURL);
    	sbURL.append("null");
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
        	int readPos = psBase.getReadPos();

        	String content =
        		new String(
        				psBase.data,
        				readPos,
        				psBase.data.length - readPos);
        	
        	// For example, "…scores</SPO_bs_scoreboard>…rest" is cut to "…scores". If the tag is
        	// absent, the whole remainder is delivered.
        	int endPos = content.indexOf(end_delim);
        	if(endPos >= 0) {
        		content = content.substring(0, endPos);
        	}
        	
        	if(mListener != null) {
        		mListener.onScoresUpdated(content);
        	}
        	
        	// False is returned for an error token or for a first token without "start".
        	result = true;
        }
        return result;
	}
}
