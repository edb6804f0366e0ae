/*
 * Fetches full-story HTML from the "content" servlet for a URL. The item constructor stores the
 * result in that item and marks its bookmark dirty. The URL/title constructor keeps the result in
 * StoryHtml. ProcessResponse accepts the body gzipped or plain and ignores it when it starts with
 * the error marker.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class MppContent extends MppServerBase {

	private static final String TAG = "MppContent";

	private static final String URL = "url";
	private static final String TITLE = "title";
	private static final String IM = "im";

	private static final String ERROR = "FULL_STORY_ERROR";

	public BaseItem sItem = null;
	public String sUrl = "";
	public String sTitle = "";

	public String StoryHtml = "";

	private boolean isStory = false;
	
	public MppContent(ISupportProgress progress, BaseItem item) {
		super(progress);
		SERVLET = "content?";
		// With a null item, isStory stays false and the URL stays empty.
		if (item != null) {
			sItem = item;
			isStory = true;
			sUrl = sItem.getFullStoryLink();
			sTitle = sItem.getTitleRaw();
		}
	}
	
	public MppContent(ISupportProgress progress, String url, String title) {
		super(progress);
		SERVLET = "content?";
		// sItem stays null here, so ConstructPOST never sends this title.
		isStory = false;
		sUrl = url;
		sTitle = title;
	}

	@Override
	protected String TAG() {
		return TAG;
	}
	
	public String getStoryHtml() {
		return StoryHtml;
	}

	@Override
	public int getCallId() {return 316;}
	
	@Override
	protected void initialze_proxy() {
		// nothing to do 
	}

	@Override
	protected String ConstructPOST() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());
		addParam(strBuilder, "pw", AppSettings.getInstance().getPassword());
		
		// Asks the server for no inline images when the configuration disallows them.
		if (!Configuration.supportInlineImages()) {
			addParam(strBuilder, IM, "none");
		}

		addParam(strBuilder, URL, sUrl);
		if (sItem != null) {
			addParam(strBuilder, TITLE, sTitle);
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
				// If the bytes are not a valid gzip stream, they are read as plain text.
				stm = new ByteArrayInputStream(data);
			}
			StringBuilder sb = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(stm));
			int c = in.read();
			while (c != -1) {
				sb.append((char)c);
				c = in.read();
			}
			// The body is kept unless it begins with FULL_STORY_ERROR. Text that only contains the
			// marker later on is still used.
			if (sb.indexOf(ERROR) != 0) {
				if (isStory) {
					BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(sItem.getBookmarkId());
					if (bItem != null) {
						// Marks the owning bookmark's data as changed before the story text is
						// set.
						bItem.SetDirty();
					}
					sItem.setHtmlText(sb);
				} else {
					StoryHtml = sb.toString();
				}
			}

		} catch (IOException e) {
			Diagnostics.e(TAG, e);
		}
		return true;
	}
}
