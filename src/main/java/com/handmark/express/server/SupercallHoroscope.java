/*
 * One part of a combined proxy request. It fetches the daily astrology feed for a given date and
 * turns the response into a DailyHoroscope passed to a listener. ConstructURL adds a single
 * parameter, the date. ProcessResponse reads "!@~"-delimited tokens from the shared
 * ProxyServerBase in a fixed order: a section check and the timestamp, which must match the
 * requested date, then celebrities, a birthday message, lucky numbers and twelve HoroscopeItem
 * entries. Each step consumes the reader's tokens, so the order cannot change.
 */
package com.handmark.express.server;

import android.content.Context;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.express.data.DailyHoroscope;
import com.handmark.express.data.HoroscopeItem;
import com.handmark.express.data.HoroscopeUpdateListener;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.io.EOFException;
import java.util.Calendar;
import java.util.Date;

public class SupercallHoroscope implements ISupportSupercall {

    private static final String TAG = "express:SupercallHoroscope";
    static final String sAstrology = "Astrology";

    
    protected String ProductID = "ASTR";
    protected String FeedID = "astrology";
    protected Context mContext = null;
    protected Date mDate = null;
    protected HoroscopeUpdateListener mListener = null;
    
    public SupercallHoroscope(Context context, Date dt, HoroscopeUpdateListener listener) {
    	mListener = listener;
    	mContext = context;
    	mDate = dt;
    }
    
	@Override
	public String getDesc() {
		return getCommand();
	}

	@Override
	public String getCommand() {
		// Gives "ASTR_astrology".
		return String.format("%s_%s", ProductID, FeedID);
	}

	
	@Override
	public Object getResponseContent() {
		return null;
	}

	@Override
	public int getCallId() {
		return 401;
	}

	@Override
	public void ConstructURL(int id, StringBuilder sbURL) {
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		// Date.getMonth is zero-based, hence the +1, while year and day come from the Calendar.
		// For example, 5 March 2011 becomes "2011-03-05".
		int month = mDate.getMonth() + 1;
		// p1 = date
    	SupercallProxyServer.SupercallURLElement(ProductID, id, 1, sbURL);
    	sbURL.append(String.format("%d-%02d-%02d",
			c.get(Calendar.YEAR),
			month,
			c.get(Calendar.DATE)));
	}

	@Override
	public boolean ProcessResponse(MppServerBase ps) throws EOFException {
		
		boolean result = false;
		
    	Diagnostics.d(TAG, "ProcessResponse");
    	ProxyServerBase psBase = (ProxyServerBase)ps;
    	psBase.setDelimiter("!@~");
        String token = psBase.NextToken();
        if (token.indexOf("error") >= 0)
        {
        	// An error token goes to HandleError and the method returns false.
        	psBase.HandleError(token);
        }
        else
        {
        	// A first token with neither "error" nor "start" parses nothing but still returns
        	// true.
        	if (token.indexOf("start") >= 0)
        	{
    		// The section name must be exactly "Astrology"; otherwise the method returns false and
    		// the listener is not called.
    		if(!psBase.NextToken().equals(sAstrology)) {
    			return result;
    		}

    		DailyHoroscope theHoroscope = new DailyHoroscope();
    		
    		// The token after the section name is skipped; the one after it is the timestamp.
    		token = psBase.NextToken();
    		theHoroscope.Timestamp = psBase.NextToken();
    		
    		// validate the timestamp
    		Calendar c = Calendar.getInstance();
    		c.setTime(mDate);
    		
    		// The timestamp must have three dash-separated parts. Each part is compared
    		// numerically with the requested date, so "2011-03-05" and "2011-3-5" both match 5
    		// March 2011. Any mismatch returns false before the listener hears anything.
    		String[] elements = theHoroscope.Timestamp.split("-");
    		if(elements.length != 3) {
    			Diagnostics.w(TAG, "invalid date returned");
    			return result;
    		}
    		
    		int value = Utils.ParseInteger(elements[0]);
    		if(value != c.get(Calendar.YEAR)) {
    			Diagnostics.w(TAG, "wrong year returned");
    			return result;
    		}
    		value = Utils.ParseInteger(elements[1]);
    		if(value != c.get(Calendar.MONTH) + 1) {
    			Diagnostics.w(TAG, "wrong month returned");
    			return result;
    		}
    		value = Utils.ParseInteger(elements[2]);
    		if(value != c.get(Calendar.DATE)) {
    			Diagnostics.w(TAG, "wrong day of month returned");
    			return result;
    		}
    		
    		// format the date for display
    		switch(c.get(Calendar.MONTH)) {
    	        case Calendar.JANUARY:
    	        	token = mContext.getString(R.string.january);
    	        	break;
    	        case Calendar.FEBRUARY:
    	        	token = mContext.getString(R.string.february);
        	        break;
    	        case Calendar.MARCH:
    	        	token = mContext.getString(R.string.march);
        	        break;
    	        case Calendar.APRIL:
    	        	token = mContext.getString(R.string.april);
        	        break;
    	        case Calendar.MAY:
    	        	token = mContext.getString(R.string.may);
        	        break;
    	        case Calendar.JUNE:
    	        	token = mContext.getString(R.string.june);
        	        break;
    	        case Calendar.JULY:
    	        	token = mContext.getString(R.string.july);
        	        break;
    	        case Calendar.AUGUST:
    	        	token = mContext.getString(R.string.august);
        	        break;
    	        case Calendar.SEPTEMBER:
    	        	token = mContext.getString(R.string.september);
        	        break;
    	        case Calendar.OCTOBER:
    	        	token = mContext.getString(R.string.october);
        	        break;
    	        case Calendar.NOVEMBER:
    	        	token = mContext.getString(R.string.november);
        	        break;
    	        case Calendar.DECEMBER:
    	        	token = mContext.getString(R.string.december);
        	        break;
    			default:
    				break;
    		}

    		// Joins the localized month name with the day, for example "March 5".
    		theHoroscope.FormattedDate = String.format("%s %d", token, c.get(Calendar.DATE));
    		
    		// now parse the celebs
    		int nCelebrities = Utils.ParseInteger(psBase.NextToken());
    		// A count token comes first, then that many pairs of tokens; each token is trimmed
    		// before addCeleb.
    		for(int i=0; i<nCelebrities; ++i) {
    			theHoroscope.addCeleb(psBase.NextToken().trim(), psBase.NextToken().trim());
    		}
    		
    		// skip one token
    		psBase.NextToken();
    		
    		// now the birthday message
    		theHoroscope.BirthdayMessage = psBase.NextToken().trim();

    		// now the lucky numbers
    		theHoroscope.LuckyNumbers = psBase.NextToken().replace("Your numbers are", "").trim();
    		
    		// now parse for each month
    		for(int i=0; i<12; ++i) {
    			// Each HoroscopeItem reads its own tokens from psBase, so the twelve are built in
    			// stream order.
    			theHoroscope.addMonth(new HoroscopeItem(psBase));
    		}
    		
    		// tell the listener
    		if(mListener != null) {
    			// The listener gets the horoscope only after every date check has passed.
    			mListener.onHoroscopeUpdated(theHoroscope);
    		}
        	}
        	result = true;
        }
        
        return result;
	}

}
