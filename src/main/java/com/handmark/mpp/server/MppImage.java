/*
 * Requests an image from the "image" servlet at a given size and keeps the returned bytes as they
 * are. The main constructor picks the format from the URL and posts it along with the size. The
 * one-argument constructor instead turns off POST and sets the base URL directly, so ConstructPOST
 * returns null.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.AppSettings;

import java.io.EOFException;

public class MppImage extends MppServerBase {

	private static final String TAG = "MppImage";

	private static final String URL = "url";
	private static final String WIDTH = "w";
	private static final String HEIGHT = "h";
	private static final String IMAGEFORMAT = "if";
	private static final String IM = "im";
	private static final String SCHK = "schk";

	private static final String PNG = "png";
	private static final String JPEG = "jpeg";
	private static final String ICON = "icon";
	
	private static final String ICON_PROTOCOL = "icon://";

	private String mImageUrl = "";
	private String mImageFormat = JPEG;
	private int mWidth = 0;
	private int mHeight = 0;

	public byte[] Image = null;
	
	private boolean mSizeCheck = true;

	public MppImage(ISupportProgress iProgress, String url, int width, int height) {
		super(iProgress);
		mImageUrl = url;
		mWidth = width;
		mHeight = height;
		
		if (url.startsWith(ICON_PROTOCOL)) {
			mImageFormat = ICON;
		} else if (url.toLowerCase().contains(".png")) {
			mImageFormat = PNG;
		}
		SERVLET = "image?";
	}
	
	public MppImage(String url) {
		super(null);
		// No servlet is set on this path. The request goes to the given URL without a POST body.
		mDo_post = false;
		mUrl = url;
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected String ConstructPOST() {
		if (!mDo_post) return null;
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());
		addParam(strBuilder, "fmt", IM);
		addParam(strBuilder, "pw", AppSettings.getInstance().getPassword());
		addParam(strBuilder, URL, mImageUrl);
		addParam(strBuilder, WIDTH, "" + mWidth);
		addParam(strBuilder, HEIGHT, "" + mHeight);
		// Icon requests send neither the format nor the size-check flag, so setSizeCheck has no
		// effect for them.
		if (!mImageFormat.equals(ICON)) {
			addParam(strBuilder, IMAGEFORMAT, mImageFormat);
			if (mSizeCheck) {
				addParam(strBuilder, SCHK, "1");
			}
		}
		return strBuilder.toString();
	}
	
	public void setSizeCheck(boolean includeSizeCheck) {
		mSizeCheck = includeSizeCheck;
	}

	@Override
	public int getCallId() {return 306;}
	
	@Override
	protected void initialze_proxy() {
		// nothing to do
	}

	@Override
	public boolean ProcessResponse() throws EOFException {
		// Stores the response bytes without unzipping or decoding them.
		Image = data;
		return true;
	}
}
