/*
 * Builds the POST body for a request that subscribes feed URLs. It sends them either as plain
 * "urladd" parameters or, when a title is given, as one "feedadd" parameter filed under a
 * bookmark. The constructors fix the command and the URL list, and ConstructPOST adds to the base
 * body from MppRSS.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.GroupDataCache;

import java.util.ArrayList;

public class MppRSSFeedAdd extends MppRSS {

	private static final String TAG = "MppRSSFeedAdd";
	private ArrayList<String> mFeedUrls = new ArrayList<String>();
	private String mFeedTitle = "";
	private String mBookmarkId = "";
	private String mBookmarkTitle = "";
	private String mCommand = "urladd";
	
	public MppRSSFeedAdd(ISupportProgress parent, String feedUrl) {
		super(parent,true);

		//add the one feed url we have.
		mFeedUrls.add(feedUrl);
		mSendNoItems = true;
	}

	public MppRSSFeedAdd(ISupportProgress parent, String feedUrl, String feedTitle) {
		super(parent,true);

		//add the one feed url we have.
		mFeedUrls.add(feedUrl);
		mFeedTitle = feedTitle;
		mBookmarkId = GroupDataCache.getInstance().getMyFeedsBookmark().Id;
		// The bookmark defaults to the cache's my-feeds bookmark. setBookmarkId can replace it
		// before the POST is built.
		mCommand = "feedadd";
		mSendNoItems = true;
	}
	
	public MppRSSFeedAdd(ISupportProgress parent, String[] feedUrls) {
		super(parent,true);

		//get all the feed urls passed in
		for ( String url : feedUrls ) {
			mFeedUrls.add(url);
		}
		mSendNoItems = true;
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public int getCallId() {
		return 313;
	}
	
	public void setBookmarkId(String bookmarkId) {
		mBookmarkId = bookmarkId;
	}

	public String getBookmarkId() {
		return mBookmarkId;
	}
	
	public void setBookmarkTitle(String title) {
		mBookmarkTitle= title;
	}

	public String getBookmarkTitle() {
		return mBookmarkTitle;
	}

	@Override
	protected void initialze_proxy() {
		return;
	}

	@Override
	protected String ConstructPOST() {

		final StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());
		
		if ( mCommand.equals("feedadd") ) {
			if ( mFeedUrls.size() == 1 ) {
				addParam(strBuilder, "feedadd", mBookmarkId.replace("G", "") + String.format("\r%s\r%s",mFeedTitle, mFeedUrls.get(0)));
			}
		}
		else {
			// Each URL becomes its own repeated "urladd" parameter.
			for ( String url : mFeedUrls ) {
				addParam(strBuilder, "urladd", url);
			}
		}
		return strBuilder.toString();
	}
	
}
