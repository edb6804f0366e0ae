/*
 * Builds the POST body that creates a folder under a parent, adding one "catadd" parameter after
 * the base body from MppRSS.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;

public class MppRSSFolderAdd extends MppRSS {

	private static final String TAG = "MppRSSFolderAdd";
	private String mFolderTitle = "";
	private String mParentId = "";

	public MppRSSFolderAdd(ISupportProgress parent, String title, String parentid) {
		super(parent,true);

		mFolderTitle = title;
		mParentId = parentid;
		mSendNoItems = true;
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public int getCallId() {
		return 323;
	}
	
	@Override
	protected void initialze_proxy() {
		return;
	}

	@Override
	protected String ConstructPOST() {

		final StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());
		// Every "G" is removed from the parent id before it is joined to the title by a carriage
		// return, so "G7" and "News" give "7\rNews".
		addParam(strBuilder, "catadd", mParentId.replace("G", "") + "\r" + mFolderTitle);
		return strBuilder.toString();
	}
	
}
