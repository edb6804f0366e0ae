/*
 * Fetches a weather forecast for one location through the supercall proxy and hands the raw
 * response text to a listener. ConstructURL writes two URL elements: parameter 1 carries the
 * URL-encoded location, and parameter 2 carries the fixed value "exacton". ProcessResponse reads
 * the first "~" token to detect an error or a start tag. After a start tag it stops tokenizing and
 * decodes the rest of the raw buffer as text, cut at the closing feed tag. Subclasses can change
 * either parameter by overriding ConstructP1 or ConstructP2.
 */
package com.handmark.express.server;

import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.express.data.weather.LocationUpdatedListener;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SupercallWeather implements ISupportSupercall {
    private static final String TAG = "express:SupercallWeather";
    private static final String ENGLISH = "en";
    protected String ProductID = "WEA";
    protected String FeedID = "w_wf";
    protected String Delimiter = "~";
    protected String Location = "";
    protected LocationUpdatedListener Listener = null;
    private static final String RESPONSE_ENCODING="ISO8859_1";
    private static final String UTF8="UTF8";
    private static final String end_delim="</WEA_w_wf>";
    /**
     * A regex for a literal "+", because replaceAll treats its first argument as a pattern.
     */
    private static final String ID_DELIM = "\\+";

    public SupercallWeather(String loc, LocationUpdatedListener listener) {
        Location = loc;
        Listener = listener;
    }

    public String getLocationId() {
        return Location;
    }

    protected void ConstructP1(StringBuilder sbURL) {
        try {
            // Turns "+" separators into commas before encoding, so "a+b" is sent as "a%2Cb".
            sbURL.append(URLEncoder.encode(Location.replaceAll(ID_DELIM, ","), UTF8));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, nothing is appended for this parameter and the URL is built
            // without it.
            e.printStackTrace();
        }
    }

    protected void ConstructP2(StringBuilder sbURL) {
        sbURL.append("exacton");
    }

    public void ConstructURL(int serverGroups, StringBuilder sbURL) {
        SupercallProxyServer.SupercallURLElement(ProductID, serverGroups, 1,
                sbURL);
        ConstructP1(sbURL);
        SupercallProxyServer.SupercallURLElement(ProductID, serverGroups, 2,
                sbURL);
        ConstructP2(sbURL);
    }

    public boolean ProcessResponse(MppServerBase ps) throws EOFException {
        Diagnostics.d(TAG, "ProcessResponse, " + Location);
        ProxyServerBase psBase = (ProxyServerBase) ps;
        psBase.setDelimiter(Delimiter);
        String str = psBase.NextToken();
        if (str.indexOf("error") >= 0) {
            psBase.HandleError(str);
            return false;
        }
        // check the tag - start
        if (str.indexOf("start") >= 0) {
            String responseStr;
            // Decoding starts at the tokenizer's current read position, so the first token is not
            // part of the text.
            int pos=psBase.getReadPos();
            try {
                responseStr=new String(psBase.data, pos, 
                        psBase.data.length-pos, RESPONSE_ENCODING);
                if(!Configuration.getLanguage().equals(ENGLISH)){
                    byte[] UTF8ContentArray=responseStr.getBytes(UTF8);
                    responseStr=new String(UTF8ContentArray,0,UTF8ContentArray.length,UTF8);
                }
            } catch (UnsupportedEncodingException e) {
                Diagnostics.e(TAG, e);
                return false;
            }

            // Everything from the closing tag onward is dropped; if the tag is missing, indexOf
            // gives -1 and substring throws StringIndexOutOfBoundsException.
            int idx=responseStr.indexOf(end_delim);
            responseStr=responseStr.substring(0,idx);

            if(Listener!=null){
                Listener.onLocationUpdated(Location,responseStr);
            }
            return true;
        }
        // A response with neither "error" nor "start" in its first token returns false without
        // calling HandleError.
        return false;
    }

    public int getCallId() {
        return 404;
    }

    public String getCommand() {
        return String.format("%s_%s", ProductID, FeedID);
    }

    public String getDesc() {
        return getCommand();
    }

    public Object getResponseContent() {
        return null;
    }
}
