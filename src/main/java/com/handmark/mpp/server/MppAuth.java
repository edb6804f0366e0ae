/*
 * Authenticates a user against the secure server endpoint and stores either a token or an error
 * message from the XML reply in mResponse. ConstructURL builds the secure URL from the endpoint,
 * the client property and the servlet, with the version and optional branding. ConstructPOST
 * appends user and pw to the base POST body. ProcessResponse tries gzip first, falls back to the
 * raw bytes, and runs a SAX parse whose handler sets mResponse and isError. When the reply yields
 * no usable response, a localized auth error is substituted.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MppAuth extends MppServerBase {

	private static final String TAG = "MppAuth";

	// MppAuth is always secure
	public MppAuth(ISupportProgress progress, String user, String password) {
		super(progress);
		mUser = user;
		mPassword = password;
		SERVLET = "auth?";
	}

	String mUser;
	String mPassword;

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public int getCallId() {
		return 322;
	}

	@Override
	protected void initialze_proxy() {
	}

	@Override protected String ConstructURL() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(getSecureServerEndpoint());
		// A slash is added only when missing, so an endpoint ending in api with client c becomes
		// api/c/auth? with exactly one separator each time.
		if(!strBuilder.toString().endsWith("/"))
		{
			strBuilder.append("/");
		}
		strBuilder.append(Configuration.getProperty("mpp-client"));
		if(!strBuilder.toString().endsWith("/"))
		{
			strBuilder.append("/");
		}
		strBuilder.append(SERVLET);
		addParam(strBuilder, "v", Configuration.getMppVersion());
		String br = Configuration.getProperty("mpp-branding");
		// getProperty must return non-null here because length() is called on it; an empty
		// branding value is left out.
		if(br.length() > 0)
		{
			addParam(strBuilder, "br", br);
		}
		return strBuilder.toString();
	}

	@Override protected String ConstructPOST() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());

		addParam(strBuilder, "user", mUser);
		addParam(strBuilder, "pw", mPassword);
		return strBuilder.toString();
	}

	@Override public boolean ProcessResponse() throws EOFException
	{
		// try to unzip first, fall back to the raw data
		try {
			InputStream stm;
		    try {
				// GZIPInputStream reads the header in its constructor, so data that is not gzip
				// throws IOException here and the raw bytes are parsed instead.
				stm = new GZIPInputStream(new ByteArrayInputStream(data));
		    } catch (IOException e) {
				stm = new ByteArrayInputStream(data);
		    }
			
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
				Diagnostics.e(TAG, e);
			}
			// Create a new ContentHandler and apply it to the XML-Reader
			myXmlHandler handler = new myXmlHandler();
			xr.setContentHandler(handler);

			xr.parse(new InputSource(stm));

			// Replaces the response with the localized auth error when no error was reported and
			// nothing was received, or when the text received is empty.
			if( (isError == false && mResponse == null) || mResponse.length() == 0)
			{
				mResponse = Configuration.getApplicationContext().getString(R.string.auth_error);
				isError = true;
			}
		} catch (IOException e) {
			Diagnostics.e(TAG, e);
		} catch (SAXException e) {
			Diagnostics.e(TAG, e);
		} catch (ParserConfigurationException e) {
			Diagnostics.e(TAG, e);
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		}

		// Returns true in every case; failures surface only through isError, mResponse and the
		// log.
		return true;
	}

	/**
	 * Each error or token element gets a fresh builder, and the last element to close sets
	 * mResponse.
	 */
	private class myXmlHandler extends DefaultHandler {

		private static final String tagError = "error";
		private static final String tagToken = "token";
		private boolean inError = false;
		private boolean inToken = false;

		StringBuilder sbValue = null;
		
		@Override
		public void startElement(String uri, String name, String qName, Attributes atts)
		{
			if(name.equals(tagError) ){
				sbValue = new StringBuilder();
				inError = true;
				// isError is set as soon as an error element opens, before any of its text
				// arrives.
				isError = true;
			} else if (name.equals(tagToken)) {
				sbValue = new StringBuilder();
				inToken = true;
			}
		}

		@Override
		public void endElement(String uri, String name, String qName) throws SAXException {
			if(name.equals(tagError) ) {
				// sbValue can be null when a nested error or token has already closed and cleared
				// it.
				if(sbValue != null) {
					mResponse = sbValue.toString();
				}
				Diagnostics.e(TAG, "Auth Error:" + mResponse);
				inError = false;
				sbValue = null;
			} else if (name.equals(tagToken)) {
				if(sbValue != null) {
					mResponse = sbValue.toString();
				}
				Diagnostics.d(TAG, "Auth token received");
				inToken = false;
				sbValue = null;
			}
		}

		public void characters(char ch[], int start, int length) {
			// Text outside an error or token element is ignored.
			if(sbValue != null) {
				if(inError == true) {
					sbValue.append(ch, start, length);
				} else if (inToken) {
					sbValue.append(ch, start, length);
				}
			}
		}
	}
}
