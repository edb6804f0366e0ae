package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.debug.Diagnostics;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Call 318: fetches the XML that a "video/xml" enclosure names and keeps the url attribute of its
 * first element that has one as the playable video URL ("" when there is none).
 */
public class MppVideo extends MppServerBase
{
	private static final String TAG = "MppVideo";
	private String mVideoUrl = "";

	public MppVideo(ISupportProgress progress, String url)
	{
		super(progress);
		mUrl = url;
		mDo_post = false;
		disableGzipEncoding();
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public int getCallId() {
		return 318;
	}

	public String getVideoUrl() {
		return mVideoUrl;
	}

	/**
	 * No parameters: the URL is fetched as it is.
	 */
	@Override
	protected String ConstructPOST() {
		return null;
	}

	@Override
	public boolean ProcessResponse() throws EOFException {
		try {
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(new DefaultHandler() {
				@Override
				public void startElement(String uri, String name, String qName, Attributes atts) {
					String url = atts.getValue("url");
					if (mVideoUrl.length() == 0 && url != null)
						mVideoUrl = url;
				}
			});
			xr.parse(new InputSource(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			Diagnostics.w(TAG, e);
		}
		return true;
	}
}
