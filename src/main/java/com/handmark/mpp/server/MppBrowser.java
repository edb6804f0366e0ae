/*
 * Fetches the browsable catalog from the "browser" servlet and turns its gzipped XML reply into a
 * tree of Bookmark and Feed objects in a temporary GroupDataCache. ConstructPOST adds credentials,
 * the bsubs flag and the optional alert and root parameters. ProcessResponse unzips the reply and
 * streams it through the inner SAX handler. The handler builds the tree by keeping one current
 * bookmark, moving down on each opening bookmark tag and back up to its parent on each closing
 * one. When a root bookmark id is set, only a subtree is parsed.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.debug.Diagnostics;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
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

public class MppBrowser extends MppServerBase {

	private static final String TAG = "MppBrowser";

	private static final String BSUBS = "bsubs";
	private static final String ROOT = "root";
	private static final String ALERT = "alert";
	
	/**
	 * Filled by the handler during ProcessResponse. It is created only when responses are
	 * processed, so otherwise it stays null and getCatalogCache returns null.
	 */
	private GroupDataCache gCacheTemp = null;
	private boolean mProcessResponse = true;

	private boolean mUsesRoot = false;
	/**
	 * A non-empty id means a subtree is being parsed. The handler then creates no synthetic root,
	 * and ProcessResponse leaves the browseable setting alone.
	 */
	private String mRootBookmarkId = "";
	private String mRootTitle = "";

	protected boolean mAlerts = false;
	
	public MppBrowser(ISupportProgress progress, boolean processResponse) {
		super(progress);
		mProcessResponse = processResponse;
		if (processResponse)
			gCacheTemp = GroupDataCache.getTempInstance();
		SERVLET = "browser?";
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}

	public void enableRoot() {
		mUsesRoot = true;
	}
	/**
	 * Storing root parameters also turns on the root request parameter, so a separate enableRoot
	 * call is not needed.
	 */
	public void setRootParams(String rootId, String title) {
		mRootBookmarkId = rootId;
		mRootTitle = title;
		
		enableRoot();
	}
	public String getRootBookmarkId() {
		return mRootBookmarkId;
	}
	
	public GroupDataCache getCatalogCache() {
		return gCacheTemp;
	}

	@Override
	public int getCallId() {return 304;}
	
	@Override
	protected void initialze_proxy() {
		// nothing to do
	}

	@Override
	protected String ConstructPOST() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(super.ConstructPOST());

		String auth_t = AppSettings.getInstance().getAuthToken();
		// The auth token is sent only when it is non-empty. The password is always sent.
		if (auth_t.length() > 0)
			addParam(strBuilder, "auth_t", auth_t);
		addParam(strBuilder, "pw", AppSettings.getInstance().getPassword());
		addParam(strBuilder, BSUBS, "1");
		if (mAlerts)
			addParam(strBuilder, ALERT, "1");

		// The root parameter carries the title, not the bookmark id.
		if (mUsesRoot)
			addParam(strBuilder, ROOT, mRootTitle);
		return strBuilder.toString();
	}

	@Override
	public boolean ProcessResponse() throws EOFException {
		if (mProcessResponse) {
			try {
				ByteArrayInputStream stm = new ByteArrayInputStream(data);
				GZIPInputStream gs = new GZIPInputStream(stm);

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				myXmlHandler handler = new myXmlHandler();
				xr.setContentHandler(handler);
				xr.setEntityResolver(handler);
				xr.parse(new InputSource(gs));
				gs.close();

				// Only a full catalog fetch decides whether the app is browseable, based on
				// whether the temporary cache ended up with data.
				if (mRootBookmarkId.length() == 0) {
					AppSettings.getInstance().setIsBrowseable(gCacheTemp.isAvailable());
				}
				
			} catch (IOException e) {
				Diagnostics.e(TAG, e);
			} catch (SAXException e) {
				Diagnostics.e(TAG, e);
			} catch (ParserConfigurationException e) {
				Diagnostics.e(TAG, e);
			} catch (Exception e) { // need to catch some unexpected but still possible exceptions 
				Diagnostics.e(TAG, e);
			}
		}
		// Returns true even when parsing failed. Failures are only logged, and the cache keeps
		// whatever was added before the error.
		return true;
	}

	private class myXmlHandler extends DefaultHandler {

		private static final String tagTitle = "title";
		private static final String tagBookmark = "bookmark";
		private static final String tagLink = "link";
		private static final String tagFeed = "feed";
		private static final String tagBehavior = "behavior";

		private static final String id = "id";
		/**
		 * Prefixes keep feed ids ("F") and bookmark ids ("G") apart within one cache.
		 */
		private static final String catPrfx = "F";
		private static final String grpPrfx = "G";

		private static final String attrSubscribed = "s";

		private boolean accountChanged = false;

		private Bookmark currentBookmark = null;
		private Feed currentFeed = null;

		private StringBuilder sbToken = null;

		private boolean inFeed = false;
		/**
		 * True while the current bookmark is a cat-leaf. Its feeds, feed links and subscription
		 * flags are then skipped.
		 */
		private boolean inCatleaf = false;

		// external entities are never fetched
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String name, String qName,
				Attributes atts) {

			if (name.equals(tagBookmark)) {
				if (!accountChanged) {

					// On the first bookmark of a full fetch, a synthetic root "G000" is added and
					// made current, so top-level bookmarks get a parent.
					if (mRootBookmarkId.length() == 0) {
						Bookmark rootBookmark = new Bookmark();
						rootBookmark.Id = grpPrfx + "000";
						gCacheTemp.addBookmark(rootBookmark);
						currentBookmark = rootBookmark;
					}

					accountChanged = true;
				}

				// Nested tags become parent links. For example, bookmark id 5 containing id 7
				// gives G000 -> G5 -> G7, with each child's id added to its parent's element list.
				String bID = grpPrfx + atts.getValue(id);
				Bookmark bookmark = new Bookmark();
				bookmark.Id = bID;
				if (currentBookmark != null) {
					bookmark.setParentId(currentBookmark.Id);
					currentBookmark.addElement(bID);
				} else if (mRootBookmarkId.length() == 0) {
					Diagnostics.w(TAG, "currentBookmark == null");
				}

				if (!inCatleaf) {
					String sub = atts.getValue(attrSubscribed);
					if (sub != null) bookmark.Subscribed = sub.equals("1");
				}
				gCacheTemp.addBookmark(bookmark);
				// The new bookmark becomes current, so the tags it contains attach to it until its
				// closing tag.
				currentBookmark = bookmark;
			}

			else if (name.equals(tagFeed)) {
				if (!inCatleaf) {
					String fID = catPrfx + atts.getValue(id);
					currentFeed = new Feed();
					if (currentBookmark != null) {
						currentFeed.BookmarkId = currentBookmark.Id;
						// A feed inherits its enclosing bookmark's attribute value.
						currentFeed.setAttribute(currentBookmark.getAttribute());
					}
					String sub = atts.getValue(attrSubscribed);
					if (sub != null) currentFeed.Subscribed = sub.equals("1");
					currentFeed.Id = fID;
					gCacheTemp.addFeed(currentFeed);
				}
				// Set even for skipped cat-leaf feeds, so their title and link text is not taken
				// as bookmark text.
				inFeed = true;
			}

			else if (name.equals(tagBehavior)) {
				if (currentBookmark != null) {
					currentBookmark.handleBehaviorAttributes(atts);
					// The behavior tag arrives inside a bookmark and decides whether its contents
					// count as cat-leaf.
					inCatleaf = currentBookmark.isCatLeaf();
				}
			}

			else if (name.equals(tagTitle)) {
				sbToken = new StringBuilder();
			}

			else if (name.equals(tagLink) && !inCatleaf) {
				sbToken = new StringBuilder();
			}
		}

		@Override
		public void endElement(String uri, String name, String qName)
				throws SAXException {

			if (name.equals(tagBookmark)) {
				if (currentBookmark != null) {
					// Climbs back up by looking the parent id up in the cache. If the lookup gives
					// null, inCatleaf keeps its previous value.
					currentBookmark = gCacheTemp.getBookmarkById(currentBookmark
							.getParentId());
				} else
					Diagnostics.w(TAG, "currentBookmark == null");
				if (currentBookmark != null)
					inCatleaf = currentBookmark.isCatLeaf();
			}

			else if (name.equals(tagFeed)) {
				if (!inCatleaf && currentBookmark != null) {
					// The feed is linked to its bookmark only at its closing tag, after its title
					// and link have been read.
					currentBookmark.addElement(currentFeed.Id);
				}
				inFeed = false;
			}

			else if (name.equals(tagTitle)) {
				if (sbToken != null) {
					if (inFeed) {
						if (currentFeed != null && !inCatleaf)
							currentFeed.Label = sbToken.toString().replaceAll("_", "").trim();
					} else {
						if (currentBookmark != null)
							currentBookmark.Label = sbToken.toString().trim();
					}
				}
			}
			
			else if (name.equals(tagLink)) {
				if (inFeed) {
					if (sbToken != null) {
						currentFeed.Link = sbToken.toString();
					}
				}
			}

			// Cleared after every closing tag, so text is collected only between a title or link
			// start and the next end tag.
			sbToken = null;
		}

		@Override
		public void characters(char ch[], int start, int length) {
			if (sbToken != null)
				sbToken.append(ch, start, length);
		}
	}
}
