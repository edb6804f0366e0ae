package com.handmark.youtube.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The VideoQuery class defines a request to the YouTube Data Service which
 * retrieves a list of videos based on the given keywords and keeps the
 * links that point to Mobile YouTube.
 */

/*
  Here is the explanation of the query parameters:
	
	q=keywords
	max-results=N (we default to 1)
	start-index=N
	v=2
	format=6
	prettyprint=true
	
	We parse the returned XML manually.
 */

public class VideoQuery extends MppServerBase 
{
	
	/**
	 * Tag passed to every Diagnostics call from this request and its handler.
	 */
	private static final String TAG = "youtube:videoQuery";
	private ArrayList<String> resultUrl;
	private String searchTerms;

	// %1$s = encoded search terms, %2$s = maximum number of results, %3$s = base (property youtube_base_url)
	private static final String SERVER = "%3$s/feeds/api/videos?q=%1$s&v=2&format=6&prettyprint=true&max-results=%2$s&start-index=1";
	/**
	 * Fills %2$s in SERVER, so only one video is requested unless setMaxResults is called.
	 */
	private int mMaxResults = 1;  // default of one result

	// only links pointing to this host are kept as results
	private static final String MOBILE_YOUTUBE_SERVER = "m.youtube.com";
	
	private static final String link  = "link";
	private static final String HREF = "href";
	
	@Override
	protected String TAG() { return TAG; }

	@Override
	protected String ConstructURL() 
	{
		// the searchTerms are URL encoded prior to inclusion in the returned URL
		String base = Configuration.getProperty("youtube_base_url");
		return String.format(SERVER,URLEncoder.encode(searchTerms),mMaxResults,base.length() > 0 ? base : "http://gdata.youtube.com");	
	}
	
	@Override
	public int getCallId() { return 500; }

	@Override
	protected String ConstructPOST() { return null; }

	public boolean foundResults() {
		// True once at least one link pointing to m.youtube.com was collected.
		return resultUrl.size() == 0 ? false : true;
	}

	public String getFirstResult() {
		String s;
		if (resultUrl.size() == 0)
			s = "";
		else {
			// Only the first collected link is used; "details?" becomes "watch?", so
			// ".../details?v=x" turns into ".../watch?v=x". With no results an empty string is
			// returned, never null.
			s = resultUrl.get(0).replace("details?","watch?");
			Diagnostics.v(TAG,"found url " + s);
		}
		return s;
	}

	public void setMaxResults(int maxResultsRequested) {
		mMaxResults = maxResultsRequested;
	}

	public VideoQuery(String searchFor, ISupportProgress progress) {
		mProgress = progress;
		searchTerms = searchFor;  // this gets "URL encoded" prior to inclusion in the url
		mDo_post = false;		
		// Created here so foundResults and getFirstResult work even when no response was parsed.
		resultUrl = new ArrayList<String>();		
	}

	@Override
	public boolean ProcessResponse() throws EOFException 
	{
		// Every failure is only logged and the method still returns true, so the result list keeps
		// whatever links were collected before the failure.
		try {
			ByteArrayInputStream stm = new ByteArrayInputStream(data);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// External entities named in the response are not fetched; a parser that rejects
				// these features still parses the response with its defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support switching these features
			}
			YouTubeResponseHandler parser = new YouTubeResponseHandler(this);
			xr.setContentHandler(parser);
			xr.parse(new InputSource(stm));
			stm.close();
		} catch (IOException e) {
			Diagnostics.w(TAG, e);
		} catch (SAXException e) {
			Diagnostics.w(TAG, e);
		} catch (ParserConfigurationException e) {
			Diagnostics.w(TAG, e);
		} catch (Exception e) {
			Diagnostics.w(TAG, e);
		}
		return true;
	}

	/**
	 * This is the YouTubeResponseHandler.
	 *
	 * It collects the href of every Mobile YouTube link in the response
	 * into the request's result list.
	 */
	class YouTubeResponseHandler extends DefaultHandler
	{
		private VideoQuery mRequest = null;

		public YouTubeResponseHandler(VideoQuery req) {
			mRequest = req;
			// The constructor already creates the list, so this only applies if it was set to
			// null.
			if (mRequest.resultUrl == null)
				mRequest.resultUrl = new ArrayList<String> ();
		}

		@Override
		public void startElement(String uri, String name, String qName, Attributes atts) 
		{
			// Any link whose href contains the mobile host anywhere is kept; duplicates are kept
			// in document order.
			if (name.equals(link)) {
				String s = atts.getValue(HREF);
				if (s != null && s.indexOf( MOBILE_YOUTUBE_SERVER ) != -1)
					mRequest.resultUrl.add(s);
			}
		}

	}
}
