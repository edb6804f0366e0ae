/*
 * Posts a bookmark to the "delicious" servlet, or only checks an account. The item constructor
 * uses the stored account and sends the item's fields. The user/password constructor sends the
 * test flag instead.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.DeliciousItem;

public class MppDelicious extends MppShare {

	private static final String lTAG = "MppDelicious";

	/**
	 * Passed to the base constructor in place of setting the inherited servlet field.
	 */
	private static final String SERVLET = "delicious?";

	private static final String duser = "duser";
	private static final String dpw = "dpw";
	private static final String title = "title";
	private static final String url = "url";
	private static final String date = "date";
	private static final String tag = "tag";
	private static final String noshare = "noshare";
	private static final String notes = "notes";
	private static final String noreplace = "noreplace";
	private static final String VERIFY = "test";

	DeliciousItem dItem;
	private final boolean mVerify;
	private final String mUser;
	private final String mPassword;

	public MppDelicious(ISupportProgress progress, DeliciousItem item) {
		super(progress, SERVLET);
		dItem = item;
		mVerify = false;
		mUser = AppSettings.getInstance().getDUser();
		mPassword = AppSettings.getInstance().getDPassword();
	}
	
	/**
	 * dItem stays null here. That is fine, because ConstructPOST reads it only when not verifying.
	 */
	public MppDelicious(ISupportProgress progress, String userName, String password) {
		super(progress, SERVLET);
		mVerify = true;
		mUser = userName;
		mPassword = password;
	}

	@Override
	protected String TAG() {
		return lTAG;
	}
	
	@Override
	public int getCallId() {return 309;}
	
	@Override
	protected void initialze_proxy() {
		// nothing to do
	}

	@Override
	protected String ConstructPOST() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());
		addParam(strBuilder, duser, mUser);
		addParam(strBuilder, dpw, mPassword);

		if (mVerify) {
			addParam(strBuilder, VERIFY, "1");
		} else {
			addParam(strBuilder, title, dItem.title);
			addParam(strBuilder, url, dItem.url);
			addParam(strBuilder, date, dItem.date);
			addParam(strBuilder, tag, dItem.tag);
			// noshare is sent only when share equals 1, and then with the value "1". Any other
			// share value leaves it out.
			if (dItem.share == 1) {
				addParam(strBuilder, noshare, ""+dItem.share);
			}
			addParam(strBuilder, notes, dItem.note);
			// noreplace is always "1" for posts.
			addParam(strBuilder, noreplace, "1");
		}
		return strBuilder.toString();
	}
}
