/*
 * Talks to the "facebook" servlet in one of three modes, chosen by the perms and key constructor
 * arguments. It can request permissions, request a key, or share a link. Sharing uses the stored
 * session and the message, URL, title and tn values. ConstructURL builds the whole URL itself,
 * with the mode flag in the query string. ConstructPOST adds the share fields. ProcessResponse
 * parses the XML reply, setting the response text from a message or error element and the Facebook
 * URL from a facebookauth element's url attribute.
 */
package com.handmark.mpp.server;

import android.os.Build;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MppFacebook extends MppServerBase {

	private static final String TAG = "MppFacebook";

	private static final String SESSION = "sess";
	private static final String URL = "url";
	private static final String TITLE = "title";
	private static final String MESSAGE = "msg";
	private static final String TN = "tn";
	private static final String PERMS = "perms";
	private static final String KEY = "key";

	private String mTitle = "";
	private String mUrl = "";
	private String mMessage = "";
	private String mTn = "";
	private String mSession = "";
	private String mFBUrl = "";

	private int mKey = 0;
	private int mPerms = 0;

	public MppFacebook(ISupportProgress progress, int perms, int key, String msg, String url, String title, String tn) {

		super(progress);
		SERVLET = "facebook/?";

		mKey = key;

		mPerms = perms;

		// Share fields are kept only when both flags are 0. In either flag mode they stay empty
		// and are never posted.
		if ((mPerms + mKey) == 0) {
			mTitle = title;
			mMessage = msg;
			mTn = tn;
			mUrl = url;
			mSession = AppSettings.getInstance().getFBSession();
		}
	}

	@Override
	protected String TAG() {
		return TAG;
	}
	
	@Override
	public int getCallId() {return ((mPerms) == 1) ? 320 : ((mKey) == 1) ? 321 : 308;}
	
	@Override
	protected void initialze_proxy() {
		// nothing to do
	}
	
	@Override
	protected String ConstructURL() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(getServerEndpoint());
		// Adds a slash only if the endpoint lacks one, so "host/facebook/?" is built either way.
		if (!strBuilder.toString().endsWith("/")) strBuilder.append("/");
		strBuilder.append(SERVLET);
		addFirstParam(strBuilder, "device", Build.MODEL);
		
		String br = Configuration.getProperty("mpp-branding");
		if (br.length() > 0) {
			addParam(strBuilder, "br", br);
		}
		addParam(strBuilder, "pl", "and");
		addParam(strBuilder, "user", AppSettings.getInstance().getUser());
		addParam(strBuilder, "dist", AppSettings.getInstance().getDistribution());
		if ((mPerms) == 1) {
			addParam(strBuilder, PERMS, "1");
		} else if ((mKey) == 1) {
			addParam(strBuilder, KEY, "1");
		}
		return strBuilder.toString();
	}

	@Override
	protected String ConstructPOST() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());

		if ((mPerms + mKey) == 0) {
			// Without a stored session, no share fields are posted at all. Each other field is
			// added only when it is non-empty.
			if (mSession != null && mSession.length() > 0) {
				addParam(strBuilder, SESSION, mSession);
				if (mUrl != null && mUrl.length() > 0
						) {
					addParam(strBuilder, URL, mUrl);
				}
				if (mTitle != null && mTitle.length() > 0
						) {
					addParam(strBuilder, TITLE, mTitle);
				}
				if (mMessage != null && mMessage.length() > 0
						) {
					addParam(strBuilder, MESSAGE, mMessage);
				}
				if (mTn != null && mTn.length() > 0
						) {
					addParam(strBuilder, TN, mTn);
				}
			}
		}
		return strBuilder.toString();
	}

	@Override
	public boolean ProcessResponse() throws EOFException {

		try {
			InputStream stm;
			try {
				stm = new GZIPInputStream(new ByteArrayInputStream(data));
			} catch (IOException e) {
				stm = new ByteArrayInputStream(data);
			}

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			myXmlHandler handler = new myXmlHandler();
			xr.setContentHandler(handler);
			xr.setEntityResolver(handler);
			xr.parse(new InputSource(stm));

		} catch (IOException e) {
			// Any failure marks the call as an error but still returns true.
			isError = true;
			Diagnostics.e(TAG, e);
		} catch (SAXException e) {
			isError = true;
			Diagnostics.e(TAG, e);
		} catch (ParserConfigurationException e) {
			isError = true;
			Diagnostics.e(TAG, e);
		} catch (Exception e) { // need to catch some unexpected but still possible exceptions 
			isError = true;
			Diagnostics.e(TAG, e);
		}
		return true;
	}
	
	public void setFBUrl(String url) {
		mFBUrl = url;
	}
	
	public String getFBUrl() {
		return mFBUrl;
	}

	private class myXmlHandler extends DefaultHandler {

		StringBuilder message;
		StringBuilder error;

		private static final String tagMessage = "message";
		private static final String tagError = "error";
		private static final String tagFacebookauth = "facebookauth";

		private boolean inMessage = false;
		private boolean inError = false;

		public myXmlHandler() {}

		// external entities are never fetched
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
		
		@Override
		public void startElement(String uri, String name, String qName,
				Attributes atts) {

			if (name.equals(tagMessage)) {
				inMessage = true;
				message = new StringBuilder();
			} else if (name.equals(tagError)) {
				inError = true;
				// The error flag is raised as soon as an error element opens, whatever its text
				// turns out to be.
				isError = true;
				error = new StringBuilder();
			} else if (name.equals(tagFacebookauth)) {
				// Stores null when the element has no url attribute.
				mFBUrl =  atts.getValue(URL);
			}
		}

		@Override
		public void endElement(String uri, String name, String qName)
		throws SAXException {
			if (name.equals(tagMessage)) {
				inMessage = false;
				if (message != null) {
					mResponse = message.toString();
				}
			} else if (name.equals(tagError)) {
				inError = false;
				if (error != null) {
					Diagnostics.e(TAG, error.toString());
					// Error text is logged and also becomes the response, replacing any earlier
					// message text.
					mResponse = error.toString();
				}
			}
		}

		@Override
		public void characters(char ch[], int start, int length) {
			// The flags are cleared when their element closes, so text goes only to the element
			// that is currently open.
			if (inMessage) {
				message.append(ch, start, length);
			} else if (inError) {
				error.append(ch, start, length);
			}
		}
	}
}
