/*
 * Requests feed items from the rss servlet and merges the reply into the shared GroupDataCache and
 * ItemsDataCache. A constructor picks what to ask for: a group's feeds, a list of feed ids,
 * favourite feeds, or tokens with no items. ConstructPOST and ConstructURL turn that choice, plus
 * timing values and pending reports, into the request. ProcessResponse parses the GZIP reply with
 * MppRSSHandler, rebuilds the group cache when the account changed, and saves both caches. When
 * the server returns a further remain list, it starts a new MppRSS on its own thread;
 * ProcessFailure resets last-updated marks so the same bookmarks are requested again later.
 */
package com.handmark.mpp.server;

import android.util.Log;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MppRSS extends MppRSSBase {
	protected static final String F = "F";
	private static final String DUPITEMS = "dupitems";
	protected static final String G = "G";
	private static final String IM = "im";
	

	protected GroupDataCache gCache = null;
	protected ItemsDataCache iCache = null;
	protected String mBookmarkId = "";
	/**
	 * Holds comma-separated feed ids without the F prefix, sent as remain; null means no remain
	 * parameter.
	 */
	protected String mRemain = null;
	protected String Reporting = null;
	/**
	 * The token string is filled lazily from GroupDataCache on the first ConstructPOST and then
	 * kept, so getTokens returns what was actually sent.
	 */
	protected String mTokens = null;
	protected boolean mSendTokens = true;
	protected boolean mSendNoItems = false;
	protected boolean mFavFeeds = false;
	protected int mItemsCount = -1;
	protected boolean mSendNotifications = true;

	private static final String T1 = "t1";
	private static final String T2 = "t2";
	private static final String T5 = "t5";

	private static final String TAG = "MppRSS";
	
	protected String  TAG()
	{
		return TAG;
	}

	public MppRSS(ISupportProgress iProgress, String value, boolean bSendTokens) {

		super(iProgress);

		// A value starting with G names a group: for example "G5" becomes mBookmarkId, and its
		// feed ids "F3,F7" become mRemain "3,7". Any other non-null value is taken as a feed-id
		// list and only has F removed.
		if (value != null && value.startsWith(G)) {
			mBookmarkId = value;
			mRemain = GroupDataCache.getInstance().getFeedIds(value).replace(F, "");
		} else if (value != null) {
			mRemain = value.replace(F, "");
		}
		mSendTokens = bSendTokens;

		// With tokens off and no feeds there is nothing to ask for, so the request switches to
		// noitems mode: it sends the fixed token string "-1;" and no remain.
		if (!bSendTokens && (mRemain == null || mRemain.length() == 0)) {
			mSendNoItems = true;
			mSendTokens = true;
			mRemain = null;
			mTokens = "-1;";
		}

		// Pending reports are captured here and appended verbatim to the POST; ProcessResponse
		// clears them from the cache.
		Reporting = ItemsDataCache.getInstance().getReports();
	}

	public MppRSS(ISupportProgress iProgress, boolean favFeed) {
		super(iProgress);
		mFavFeeds = favFeed;
		// Favourite-feed requests skip tokens, unless dup items are enabled; that setting forces
		// tokens on and noitems off, whatever favFeed is.
		if (favFeed)
			this.mSendTokens = false;
		mSendNoItems = Configuration.initialcall_send_noitems();
		if (Configuration.dupItemsEnabled()) {
			mSendTokens = true;
			mSendNoItems = false;
		}

		Reporting = ItemsDataCache.getInstance().getReports();
		mRetryCount = 1;
	}

	public String getTokens() {
		return mTokens;
	}

	public int getCallId() {
		return 300;
	}

	protected void initialze_proxy() {
		;
	}

	protected String ConstructBaseURL() {
		return super.ConstructPOST();
	}

	protected String ConstructURL() {
		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append(super.ConstructURL());

		// Each timing value from ItemsDataCache is added only when non-zero; getT0 is sent under
		// the name t5.
		int t1 = ItemsDataCache.getInstance().getT1();
		if (t1 != 0)
			addParam(strBuilder, T1, "" + t1);
		t1 = ItemsDataCache.getInstance().getT2();
		if (t1 != 0)
			addParam(strBuilder, T2, "" + t1);
		t1 = ItemsDataCache.getInstance().getT0();
		if (t1 != 0)
			addParam(strBuilder, T5, "" + t1);

		return strBuilder.toString();
	}

	/**
	 * Overrides virtual from mpp server
	 */
	protected String ConstructPOST() {
		StringBuilder strBuilder = new StringBuilder();

		// Make sure to initialize base class settings.
		strBuilder.append(super.ConstructPOST());

		// remain and favfeed never go together: favfeed=1 is sent only when there is no remain
		// list and mFavFeeds was set by the favourite constructor.
		if (mRemain != null)
		{
			addParam(strBuilder, REMAIN, mRemain);
		}
		else {
			if(mFavFeeds )
			{
				addParam(strBuilder, FAVFEED, "1");
			}
		}
		// Add all params.
		addParam(strBuilder, MAXITEMS, "" + AppSettings.getInstance().getNumStories());
		addParam(strBuilder, MAXSIZE, Configuration.getMaxSize());
		addParam(strBuilder, IM, "1");

		if (Configuration.dupItemsEnabled()) {
			addParam(strBuilder, DUPITEMS, "1");
		}

		if (mSendTokens) {
			if (mTokens == null) {
				String tokens = GroupDataCache.getInstance().getTokens().replace(F, "");
				mTokens = tokens;
			}
			addParam(strBuilder, TOKENS, mTokens);
		}
		if (mSendNoItems)
			addParam(strBuilder, NOITEMS, "1");

		addParam(strBuilder, TF, "1");

		if (Reporting != null)
			strBuilder.append(Reporting);

		return strBuilder.toString();
	}

	public void ProcessFailure() {
		Diagnostics.w("MppRSS", "Request failed.  Resetting bookmark for future update request.");
		
		if (mBookmarkId != null && mBookmarkId.length() > 0)
		{
			BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId);
			if (bItem != null)
				bItem.resetLastUpdated();
		}
		else if (mRemain != null && mRemain.length() > 0)
		{
			// Each feed id is mapped back to its bookmark, and lastId skips only consecutive feeds
			// of the same bookmark. For example, remain "3,7,9" with 3 and 7 in G1 and 9 in G2
			// resets G1 once and G2 once.
			String[] feeds = mRemain.split(",");
			String lastId = "";
			for (String fId : feeds)
			{
				String id = "F" + fId;
				Feed feed = GroupDataCache.getInstance().getFeedById(id);
				
				if (feed != null && !lastId.equals(feed.BookmarkId))
				{
					lastId = feed.BookmarkId;
					BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(feed.BookmarkId);
					if (bItem != null)
						bItem.resetLastUpdated();
				}
			}
		}
	}

	public boolean ProcessResponse() throws EOFException {

		MppRSSHandler handler = null;

		gCache = GroupDataCache.getInstance();

		iCache = ItemsDataCache.getInstance();
		// The reports were already attached to this request's POST, so they are cleared before the
		// reply is parsed.
		iCache.resetReports();

		GZIPInputStream gs = null;
		try {

            ByteArrayInputStream stm = new ByteArrayInputStream(data);

            gs = new GZIPInputStream(stm);

    	    XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

    	    handler = new MppRSSHandler(this);
    	    xr.setContentHandler(handler);

            xr.parse(new InputSource(gs));

            stm.close();

		} catch (IOException e) {
			Diagnostics.e(TAG, e);
		} catch (SAXException e) {
			Diagnostics.e(TAG, e);
		} catch (ParserConfigurationException e) {
			Diagnostics.e(TAG, e);
		} catch (Exception ex) {
			Diagnostics.e(TAG, ex);
		} finally {
			if (gs != null) {
				try {
					gs.close();
				} catch (IOException e) {
					Diagnostics.e(TAG, e);
				}
			}
		}


		if (handler != null)
		{
			// The group cache is replaced only when the handler both saw an account change and
			// completed the free-news part. The old tokens are read first so they can be reapplied
			// to the new cache.
			if (handler.getAccountChanged() && handler.getFreeNewsComplete())
			{
				Log.d(TAG, "handler.getAccountChanged() == true && handler.getFreeNewsComplete() == true");
				String existingTokens = gCache.getTokens();
	
				GroupDataCache.replaceInstance(handler.getNewCache());
				gCache = GroupDataCache.getInstance();
	
				gCache.applyTokenList(existingTokens);
	
				CustomDataManager.getInstance().resetHandlers();
				CustomDataManager.getInstance().initializeHandlers();
				
				gCache.createSavedFolder();
				gCache.createMoreFolder();
				
				// Items are collected first and removed after the loop, so the index walk over
				// getBookmarkItem is not shifted by removals.
				ArrayList<BookmarkItem> removeItems = new ArrayList<BookmarkItem>();
				
				int count = iCache.getBookmarksItemsCount();
				for (int i = 0; i < count; i++) {
					BookmarkItem bItem = iCache.getBookmarkItem(i);
					if (bItem != null) {
					    
						if (gCache.getBookmarkById(bItem.Id) == null) { 
							removeItems.add(bItem);
						}
						else
						{
						    Bookmark bookmark1 = gCache.getBookmarkById(bItem.Id);
						    // Bookmarks that survive the swap but are not custom and have no
						    // content get their last-updated reset, so they are fetched again.
						    if( !bookmark1.isCustom() && bookmark1.getContent().length() == 0 )
						        bItem.resetLastUpdated();
						}
					}
				}
				
				for (BookmarkItem item : removeItems)
					iCache.removeBookmarkItem(item);
				
				// If the saved item is missing after the swap, it is recreated with its label from
				// the app's saved string resource and marked dirty.
				if (iCache.getBookmarkItemById("GSAVED") == null) {
					BookmarkItem savedBItem = new BookmarkItem("GSAVED");
					savedBItem.Label = Configuration.getApplicationContext().getString(R.string.saved);
					savedBItem.SetDirty();
					iCache.AddBookmarkItem(savedBItem);
				}
				
				GroupDataCache.getInstance().setParentAccountModifiedFlag();
			}
		}

		if (mBookmarkId != null && mBookmarkId.length() > 0)
		{
			BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId);
			// Only a bookmark still marked pending is stamped as updated now; this step runs even
			// when parsing failed, since every exception above is caught.
			if (bItem != null && bItem.isStillPending())
				bItem.setLastUpdatedNow();
		}
		
		ItemsDataCache.SaveToCache();
		GroupDataCache.SaveToCache();

		// A non-empty mResponse after a good reply is the next remain list. It is handed to a new
		// MppRSS on a new thread, and each such call repeats this until the server returns none.
		if (!isResponeError() && mResponse != null && mResponse.length() > 0) {
			Diagnostics.d(TAG, "**********************************************");
			Diagnostics.d(TAG, "NEXT RSS CALL remain=" + mResponse);
			Diagnostics.d(TAG, "**********************************************");
			MppRSS next = new MppRSS(mProgress, mResponse, true);
			new Thread(next).start();
		}
		
		if (mSendNotifications)
		{
			if (mBookmarkId != null && mBookmarkId.length() > 0)
				Diagnostics.d(TAG, "notifyPossibleChanges bookmarkid=" + mBookmarkId);
			
			ItemsDataCache.getInstance().notifyPossibleChanges();
			GroupDataCache.getInstance().resetNotifications();
		}
		
		return true;
	}
}
