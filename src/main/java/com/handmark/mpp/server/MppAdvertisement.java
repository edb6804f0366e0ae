/*
 * Either requests an advertisement from the ad servlet or reports a view or click on one, then
 * parses the gzip-compressed XML reply into public fields. ConstructPOST adds to the base POST
 * body. A report request carries the report string and a timestamped view or click type. A fetch
 * request carries the product id, screen size, user agent and device id. ProcessResponse runs a
 * SAX parse whose inner handler writes the time-to-live, end time, image source and text fields
 * straight into this object. Failures are logged and ProcessResponse still returns true.
 */
package com.handmark.mpp.server;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MppAdvertisement extends MppServerBase {
	
	private static final String TAG = "MppAdvertisement";
	
	private static final String ADTAB = "tab";
	private static final String NOAD = "noad";
	private static final String REPORT = "report";
	private static final String ADTYPE = "type";
	private static final String UDID = "udid";
	private static final String PRODUCTID = "productid";
	private static final String WIDTH = "w";
	private static final String HEIGHT = "h";
	private static final String click = "click,";
	private static final String view = "view,";
	
	/**
	 * Time-to-live taken from the ads element's ttl attribute and stored in milliseconds; it stays
	 * 0 when the attribute is absent.
	 */
	public long    mTTL = 0;
	/**
	 * Set from the ad element's end attribute, so it becomes null when an ad element lacks that
	 * attribute.
	 */
	public String  mTimeStamp = "";
	public String  mImage = "";
	public String  mLink = "";
	public String  mText = "";
	public String  mAltText = "";
	public String  mAudit = "";
	public String  mReport = "";
	
	/**
	 * An AdReportType of -1 marks a fetch request; 0 reports a view and any other value reports a
	 * click, with AdReport sent as the report parameter.
	 */
	public String AdReport = "";
	public int AdReportType = -1;
	public String AdTab = "";

	/**
	 * Fetch request for a tab; AdReportType stays -1, so ConstructPOST sends the screen and device
	 * parameters instead of a report.
	 */
	public MppAdvertisement(String AdTab) {
		this.AdTab = AdTab;
		SERVLET = "adserver/ads?";
		mAppendClient = false;		// do not include <client from configuration file
	}

	/**
	 * Report request; an empty AdTab leaves the tab parameter out.
	 */
	public MppAdvertisement(String AdReport, int AdReportType, String AdTab) {
		this.AdReport = AdReport;
		this.AdReportType = AdReportType;
		this.AdTab = AdTab;
		SERVLET = "adserver/ads?";
		mAppendClient = false;
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public int getCallId() {
		return 312;
	}

	@Override
	protected void initialze_proxy() {
	}

	@Override protected String ConstructPOST() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());

		// The edition is always sent, while the tab goes out only when it is non-empty.
		addParam(strBuilder, "l", Configuration.getEdition());
		
		if (AdTab.length() > 0) {
			addParam(strBuilder, ADTAB, AdTab);
		}
		
		// The report branch sends noad=1, so the server is asked for no new ad alongside the
		// report.
		if (AdReportType != -1) {
			addParam(strBuilder, NOAD, "1");
			addParam(strBuilder, REPORT, AdReport);
			
			// IMPORTANT: java Date returns Year after 1900!!!!!
			Date dt = new Date();
			// Local time to the minute with the seconds fixed at 00; getMonth is zero-based, so
			// month index 2 is written as 03.
			String dtFmt = String.format("%d-%02d-%02dT%02d:%02d:00", dt.getYear() + 1900, dt.getMonth() + 1, dt.getDate(), dt.getHours(), dt.getMinutes());
			// The type value is the prefix followed by the timestamp, as in view,<timestamp> for 0
			// and click,<timestamp> for every other non -1 value.
			if (AdReportType == 0) {
				addParam(strBuilder, ADTYPE, view + dtFmt);
			} else {
				addParam(strBuilder, ADTYPE, click + dtFmt);
			}
		}
		else {
			// Reads the pixel size of the default display through the application context, which
			// Configuration must already hold.
			WindowManager wMgr = (WindowManager)Configuration.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wMgr.getDefaultDisplay().getMetrics(dm);

			String productid = AppSettings.getInstance().getProductid();
			// An empty product id is left out of the request rather than sent as an empty
			// parameter.
			if (productid.length() > 0) {
				addParam(strBuilder, PRODUCTID, productid);
			}

			addParam(strBuilder, WIDTH, "" + dm.widthPixels);
			addParam(strBuilder, HEIGHT, "" + dm.heightPixels);
	
			addParam(strBuilder, "ua", Configuration.getUserAgent());
			addParam(strBuilder, UDID, Configuration.getDeviceID());
		}
		return strBuilder.toString();
	}


	/**
	 * Returns true whether or not parsing succeeds; any exception is only logged, and the fields
	 * keep whatever the handler had set before the failure.
	 */
	@Override public boolean ProcessResponse() throws EOFException
	{
		try {
		    ByteArrayInputStream stm = new ByteArrayInputStream(data);
		    // The reply must be gzip-compressed: GZIPInputStream reads the header here, so
		    // uncompressed data throws IOException and is only logged.
		    GZIPInputStream gs = new GZIPInputStream(stm);
		    
			// Get a SAXParser from the SAXPArserFactory.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			// Get the XMLReader of the SAXParser we created.
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities where the parser allows turning them off
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// A parser that does not support these features throws here; the error is logged
				// and parsing goes on with its defaults.
				Diagnostics.e(TAG, e);
			}
			// Create a new ContentHandler and apply it to the XML-Reader
			myXmlHandler handler = new myXmlHandler();
			xr.setContentHandler(handler);

			xr.parse(new InputSource(gs));
			gs.close();
		} catch (IOException e) {
			Diagnostics.e(TAG, e);
		} catch (SAXException e) {
			Diagnostics.e(TAG, e);
		} catch (ParserConfigurationException e) {
			Diagnostics.e(TAG, e);
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		}

		return true;
	}
	
	/**
	 * Maps elements onto the outer fields. Attribute values are copied when an element starts.
	 * Text for link, text, alttext, audit and report is collected in a builder while its flag is
	 * set, then copied out when the element ends. The builders are never cleared, so a repeated
	 * element yields the joined text of every occurrence.
	 */
	private class myXmlHandler extends DefaultHandler {

		private static final String tagError = "error";
		
		private static final String tagAds = "ads";
		private static final String attrTTL = "ttl";
		
		private static final String tagAd = "ad";
		private static final String attrEnd = "end";
		
		private static final String tagImage = "img";
		private static final String attrSrc = "src";

		private static final String tagLink = "link";
		private static final String tagText = "text";
		private static final String tagAltText = "alttext";
		private static final String tagAudit = "audit";
		private static final String tagReport = "report";
		
		private boolean inLink = false;
		private boolean inText = false;
		private boolean inAltText = false;
		private boolean inAudit = false;
		private boolean inReport = false;

		private boolean inError = false;
		StringBuilder currentError = new StringBuilder();

		public StringBuilder mLinkBuilder = new StringBuilder();
		public StringBuilder mTextBuilder = new StringBuilder();
		public StringBuilder mAltTextBuilder = new StringBuilder();
		public StringBuilder mAuditBuilder = new StringBuilder();
		public StringBuilder mReportBuilder = new StringBuilder();
		
		@Override
		public void startElement(String uri, String name, String qName, Attributes atts)
		{
			if (name.equals(tagAds)) {
				String str = atts.getValue(attrTTL);
				if (str != null) {
					// Multiplied by 1000, so ttl="30" gives mTTL 30000.
					mTTL = Utils.ParseInteger(str) * 1000;
				}
			} else if (name.equals(tagAd)) {
				mTimeStamp = atts.getValue(attrEnd);
			} else if (name.equals(tagImage)) {
				mImage = atts.getValue(attrSrc);
			} else if (name.equals(tagLink)) {
				inLink = true;
			} else if (name.equals(tagText)) {
				inText = true;
			} else if (name.equals(tagAltText)) {
				inAltText = true;
			} else if (name.equals(tagAudit)) {
				inAudit = true;
			} else if (name.equals(tagReport)) {
				inReport = true;
			} else if (name.equals(tagError)) {
				inError = true;
			}
		}

		@Override
		public void endElement(String uri, String name, String qName) throws SAXException {
			if (name.equals(tagLink)) {
				mLink = mLinkBuilder.toString();
				inLink = false;
			} else if (name.equals(tagText)) {
				mText = mTextBuilder.toString();
				inText = false;
			} else if (name.equals(tagAltText)) {
				mAltText = mAltTextBuilder.toString();
				inAltText = false;
			} else if (name.equals(tagAudit)) {
				mAudit = mAuditBuilder.toString();
				inAudit = false;
			} else if (name.equals(tagReport)) {
				mReport = mReportBuilder.toString();
				inReport = false;
			} else if (name.equals(tagError)) {
				// The error text is only logged and does not change the ad fields.
				Diagnostics.e(TAG, currentError.toString());
				inError = false;
			}
		}

		/**
		 * SAX may deliver one element's text in several calls, hence appending; when flags overlap
		 * through nesting, text goes to the first set flag in the order link, text, alttext,
		 * audit, report, error.
		 */
		public void characters(char ch[], int start, int length) {
			if (inLink) {
				mLinkBuilder.append(ch, start, length);
			} else if (inText) {
				mTextBuilder.append(ch, start, length);
			} else if (inAltText) {
				mAltTextBuilder.append(ch, start, length);
			} else if (inAudit) {
				mAuditBuilder.append(ch, start, length);
			} else if (inReport) {
				mReportBuilder.append(ch, start, length);
			} else if (inError) {
				currentError.append(ch, start, length);
			}
		}
	}
}
