/*
 * Builds a search request to the "search?" servlet for a key, and parses the gzip-compressed XML
 * reply into the item cache. ConstructURL appends the cache's t0, t1 and t2 values. ConstructPOST
 * adds the key, fixed limits, an optional token, the items flag and the reports string captured at
 * construction. ProcessResponse inflates the stored reply bytes, feeds them through an
 * MppRSSHandler bound to this object, saves the cache and, unless disabled, notifies the caches.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MppSearch extends MppRSSBase {
	private static final String TAG = "MppSearch";

	protected boolean mItemSearch = true;

	private static final String T0 = "t0";
	private static final String T1 = "t1";
	private static final String T2 = "t2";
	private static final String F = "F";
	private static final String FEED = "f";
	
	private static final String ITEMS = "items";
	private static final String KEY = "key";
	private static final String TOKEN = "token";

	protected GroupDataCache gCache = null;
	protected ItemsDataCache iCache = null;
	/**
	 * Subclasses can clear this to skip the change notification at the end of ProcessResponse.
	 */
	protected boolean mSendNotifications = true;
	protected String mToken = null;
	protected String mReporting;
	protected String mKey;

	public MppSearch(ISupportProgress progress, String key, boolean bItemsSearch) {
		super(progress);
		SERVLET = "search?";
		mItemSearch = bItemsSearch;
		// This is read once here, so reports added after construction are not sent with this
		// request.
		mReporting = ItemsDataCache.getInstance().getReports();
		mKey = key;
	}

	@Override
	protected String TAG() {
		return TAG;
	}
	
	@Override
	public int getCallId() {
		return 326;
	}

	@Override
	protected void initialze_proxy() {
	}

	protected String ConstructBaseURL() {
		return super.ConstructPOST();
	}

	@Override
	protected String ConstructURL() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructURL());

		int t0 = ItemsDataCache.getInstance().getT0();

		// Each of t0, t1 and t2 is sent only when non-zero; a zero value leaves that parameter
		// out.
		if (t0 != 0) {
			addParam(strBuilder, T0, ""+t0);
		}
		
		int t1 = ItemsDataCache.getInstance().getT1();

		if (t1 != 0) {
			addParam(strBuilder, T1, ""+t1);
		}
		
		int t2 = ItemsDataCache.getInstance().getT2();

		if (t2 != 0) {
			addParam(strBuilder, T2, ""+t2);
		}
		

		return strBuilder.toString();
	}

	@Override
	protected String ConstructPOST() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());
		// This evaluates to "100", which is "F100" with the "F" removed.
		addParam(strBuilder, FEED, (F+"100").replace(F, ""));
		addParam(strBuilder, KEY, mKey);
		
		addParam(strBuilder, "maxitems", "200");

		addParam(strBuilder, "maxsize", Configuration.getMaxSize());
		addParam(strBuilder, "tf", "1");
		// The token is sent only when it is set and non-empty.
		if (mToken != null && mToken.length() > 0) {
			addParam(strBuilder, TOKEN, mToken);
		}
		if (mItemSearch)
			addParam(strBuilder, ITEMS, "1");

		// This is appended raw, not through addParam.
		if (mReporting != null) {
			strBuilder.append(mReporting);
		}

		return strBuilder.toString();
	}

	@Override
	public boolean ProcessResponse() throws EOFException {
		gCache = GroupDataCache.getInstance();
		iCache = ItemsDataCache.getInstance();
		// The reports captured in mReporting went out with the request, so the cache's pending
		// reports are reset as soon as a reply is handled, even if parsing then fails.
		iCache.resetReports();

		GZIPInputStream gs = null;
		try {
			ByteArrayInputStream stm = new ByteArrayInputStream(data);
			gs = new GZIPInputStream(stm);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				// External entities are disabled where the parser supports it; an unsupported
				// feature is ignored, and parsing goes on with the defaults.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MppRSSHandler handler = new MppRSSHandler(this);
			xr.setContentHandler(handler);
			InputSource in = new InputSource(gs);
			xr.parse(in);
			stm.close();
		} catch (IOException e) {
			Diagnostics.e(TAG, e);
		} catch (SAXException e) {
			Diagnostics.e(TAG, e);
		} catch (ParserConfigurationException e) {
			Diagnostics.e(TAG, e);
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		} finally {
			// Closing the gzip stream also closes the byte stream beneath it, which covers the
			// paths where the earlier close was skipped.
			if (gs != null) {
				try {
					gs.close();
				} catch (IOException e) {
					Diagnostics.e(TAG, e);
				}
			}
		}

		ItemsDataCache.SaveToCache();

		if (mSendNotifications) {
			Diagnostics.d(TAG, "notifyPossibleChanges bookmarkid=GSEARCH");
			ItemsDataCache.getInstance().notifyPossibleChanges();
			GroupDataCache.getInstance().resetNotifications();
		}

		return true;
	}
}
