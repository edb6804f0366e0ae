/*
 * Builds the POST body that deletes one feed, adding noitems, favfeed and feeddelete parameters to
 * the base body from MppRSS. The parent id and title setters only store values for callers to read
 * back.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;

public class MppRSSFeedDelete extends MppRSS {
	private static final String TAG = "MppRSSFeedDelete";
	
	private String feedDeleteID = "";
	private String mBookmarkId = "";
	private String mBookmarkTitle = "";
	
	public MppRSSFeedDelete(ISupportProgress parent, String feedID) {
		super(parent,true);

		// Drops the first character of the id, so a prefixed id such as "F42" is sent as "42".
		feedDeleteID = feedID.substring(1);
		mSendNoItems = true;
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}
	
	public void setParentId(String ParentId) {
		mBookmarkId = ParentId;
	}
	public String getParentId() {
		return mBookmarkId;
	}
	
	public void setParentTitle(String title) {
		mBookmarkTitle= title;
	}
	public String getParentTitle() {
		return mBookmarkTitle;
	}

	@Override
	public int getCallId() {
		return 314;
	}

	@Override
	protected void initialze_proxy() {
		return;
	}

	@Override
	protected String ConstructPOST() {

		final StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());
		addParam(strBuilder, "noitems", "1");
		addParam(strBuilder, "favfeed", "1");
		// The value is the stripped id and "rm", separated by a carriage return, for example
		// "42\rrm".
		addParam(strBuilder, "feeddelete", feedDeleteID + "\r" + "rm" );
		
		return strBuilder.toString();
	}
	
}
