/*
 * Fetches the team list for one sport as part of a combined proxy call and builds a TeamList that
 * is passed to a listener. The sport code selects the feed and, for soccer sports, the league id
 * sent as p2. ProcessResponse scans tokens for a "teams-N" count. It then reads N teams,
 * discarding one token before each; TeamAbstract consumes the rest of each team's tokens from the
 * shared reader.
 */
package com.handmark.express.server;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.express.data.sports.SportsConstants;
import com.handmark.express.data.sports.SportsTeamListListener;
import com.handmark.express.data.sports.TeamAbstract;
import com.handmark.express.data.sports.TeamList;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;

public class SupercallSportsTeamList implements ISupportSupercall {

    private static final String TAG = "express:SupercallSportsTeamList";
    
    protected String ProductID = "SPO";
    protected String FeedID = "bs_mlb";
    protected String Delimiter = "~";

    protected SportsTeamListListener mListener = null;
    protected int mSportCode = 0;
    
    public SupercallSportsTeamList(int sportCode, SportsTeamListListener listener) {
    	mListener = listener;
    	mSportCode = sportCode;
    	assignFeedID();
    }
    
    /**
     * Same mapping as in SupercallSportsGame; unknown codes keep "bs_mlb".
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
		return 415;
	}
	
	@Override
	public Object getResponseContent() {
		return null;
	}

	@Override
	public void ConstructURL(int id, StringBuilder sbURL) {
    	SupercallProxyServer.SupercallURLElement(ProductID, id, 1, sbURL);
    	sbURL.append("team_list");
    	SupercallProxyServer.SupercallURLElement(ProductID, id, 2, sbURL);
    	// Soccer sports send their league id and every other sport sends the literal "team"; p3 is
    	// always "null".
    	if(SportsConstants.isSoccerSport(mSportCode)) {
    		sbURL.append(SportsConstants.soccerLeagueIDFromSport(mSportCode));
    	}
    	else {
    		sbURL.append("team");
    	}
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
        	int count = 0;
        	
        	// Skips tokens until one starts with "teams-", so "teams-30" gives a count of 30. An
        	// empty token ends the scan with the count still 0.
        	do {
        		token = psBase.NextToken();
        		if(token.indexOf("teams-") == 0) {
        			int n = token.indexOf("-");
        			count = Utils.ParseInteger(token.substring(n + 1));
        			break;
        		}
        	} while (token.length() != 0);
        	
        	// With a count of 0, whether the marker was missing or the list was empty, the method
        	// returns false and the listener is not called, even though "start" was seen.
        	if(count > 0) {
        		TeamList teamlist = new TeamList(mSportCode);

        		for(int i=0; i<count; ++i) {
        			// ignore first token
        			psBase.NextToken();
        			// The constructor reads the team's fields from psBase and advances it, so
        			// teams must be read one after another.
        			TeamAbstract team = new TeamAbstract(psBase);
        			teamlist.addTeam(team);
        		}

        		if(mListener != null) {
        			mListener.onTeamListAvailable(mSportCode, teamlist);
        		}
        		
        		result = true;
        	}
        }
        return result;
	}
}
