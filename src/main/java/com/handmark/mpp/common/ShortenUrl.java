/*
 * Shortens a URL when run is called: it builds a request from a configurable host, a fixed query
 * prefix and the encoded URL, fetches the reply and digs the short link out of nested JSON. The
 * result stays in tinyUrl, empty until a reply is parsed, and goes to an optional listener that
 * must be set before run. Listener callbacks arrive on whatever thread executes run.
 */
package com.handmark.mpp.common;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortenUrl implements Runnable {
    private static final String TAG = "ShortenUrl";
    /**
     * The request is the host (property url_shortener_host, else serviceHost), this prefix and the
     * URL-encoded original URL.
     */
    private static final String serviceHost = "http://api.bit.ly";
    public static final String serviceApi = "/shorten?version=2.0.1&login=example_user&apiKey=YOUR_API_KEY&longUrl=";
    private final String  orgUrl; // original url
    private String tinyUrl; // shorten url
    public interface ShortenUrlListener {
        public void onUrlReady(String url);
        public void onUrlFailed();
    }
    private ShortenUrlListener urlListener = null;
    
    public ShortenUrl(String url) {
        super();
        this.orgUrl = url;
        this.tinyUrl = "";
    }
    
    public void setUrlListener(ShortenUrlListener l ) {
        this.urlListener = l;
    }
    
    public String geTinyUrl() {
        return this.tinyUrl;
    }
    public void run() {
        // return a shorten url
        String host = Configuration.getProperty("url_shortener_host");
        // An empty url_shortener_host property falls back to the built-in host; the original URL
        // is encoded so its own ? and & characters do not break the query.
        String rq = (host.length() > 0 ? host : serviceHost) + serviceApi + URLEncoder.encode(this.orgUrl); 
        HttpRequest httpRequest = new HttpRequest();
        try {
            // A positive count means a body arrived in httpRequest.data; zero or less is reported
            // as a failure below.
            int returnBytes =  httpRequest.doRequest(rq, false, null);
            if( returnBytes > 0 ) {
                this.tinyUrl = new String("");

                String strRet = new String( httpRequest.data); 
                JSONObject json = null;
                try {
                    // Expected shape: {"results": {"<original url>": {"shortUrl": "..."}}}; each
                    // level is turned back into a string and parsed again.
                    json = new JSONObject(strRet);
                    Diagnostics.d(TAG, "<jsonobject>\n"+json.toString()+"\n</jsonobject>");
                    strRet = json.get("results").toString();
                    Diagnostics.d(TAG, "<jsonobject>\n"+strRet+"\n</jsonobject>");
                    // try parsing the result
                    json = new JSONObject(strRet);
                    // Keyed by the original URL as given, not by the encoded form sent in the
                    // request.
                    strRet= json.get(this.orgUrl).toString();
                    json = new JSONObject(strRet);
                    this.tinyUrl = (String) json.get("shortUrl");
                } catch (JSONException e) {
                    // On any parse error the original URL is used instead, so the listener still
                    // gets a usable link through onUrlReady.
                    this.tinyUrl = this.orgUrl;    
                    Diagnostics.e(TAG, e);
                }

                if(this.urlListener != null ) {
                    if (this.tinyUrl != null ) {
                        if(this.tinyUrl.length() > 0 ) {
                            //shorten url succeeded
                            this.urlListener.onUrlReady(this.tinyUrl);
                            Diagnostics.d(TAG, this.tinyUrl+"");
                        }                    
                    } else {
                        if(this.urlListener != null ) {
                            this.urlListener.onUrlFailed();
                        }
                        Diagnostics.w(TAG, "Shorten Url Failed.");
                    }
                }
            } else {
                if(this.urlListener != null ) {
                    this.urlListener.onUrlFailed();
                }
                Diagnostics.w(TAG, "Shorten Url Failed.");
            }
        } catch (MalformedURLException e) {
            if(this.urlListener != null ) {
                this.urlListener.onUrlFailed();
            }
            Diagnostics.e(TAG, e);
        } catch (IOException e) {
            if(this.urlListener != null ) {
                this.urlListener.onUrlFailed();
            }
            Diagnostics.e(TAG, e);
        }
    }

 
}
