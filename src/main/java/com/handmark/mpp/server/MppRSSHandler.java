/*
 * A SAX handler that turns the server's XML response into cache entries. Bookmark and feed
 * elements build a new bookmark tree in the temp GroupDataCache. Channel and item elements attach
 * items to BookmarkItems in the ItemsDataCache. Tokens, errors and remain text go to AppSettings
 * or to the MppRSS or MppSearch that owns the handler. startElement picks the current bookmark,
 * feed, item or enclosure and opens sbToken for elements that carry text; characters fills it, and
 * endElement uses the text and then always resets sbToken to null.
 */
package com.handmark.mpp.server;

import android.util.Log;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.data.saxAttributesWrapper;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MppRSSHandler extends DefaultHandler {
	private static final String TAG = "MppRSSHandler";

	private static final String tagArticles = "articles";
	private static final String tagFreenews = "freenews";

	private static final String tagChannel = "channel";
	private static final String tagBookmark = "bookmark";
	private static final String tagFeed = "feed";
	private static final String tagEnclosure = "enclosure";

	private static final String tagItem = "item";
	private static final String tagTitle = "title";
	private static final String tagLink = "link";
	private static final String tagAuthor = "author";
	private static final String tagDesc = "description";
	private static final String tagDate = "date";

	private static final String tagWeb = "web";

	private static final String tagError = "error";
	private static final String tagRemain = "remain";
	private static final String tagAuth = "authorization";
	private static final String tagToken = "token";
	private static final String tagBehavior = "behavior";
	private static final String tagTwitterLink = "twitterlinkurl";
	private static final String tagByline = "byline";
	
	
	
	/**
	 * Prefixes added to server ids: "G" for bookmarks, "F" for feeds and channels, so id "5"
	 * becomes "G5" or "F5".
	 */
	private static final String grpPrfx = "G";
	private static final String catPrfx = "F";

	// attributes
	private static final String id = "id";
	private static final String ttl = "ttl";
	private static final String timestamp = "t";
	private static final String dup = "dup";
	private static final String guid = "guid";
	private static final String exact = "exact";
	private static final String token = "token";
	private static final String auth = "auth";
	private static final String feed = "feed";
	private static final String headline = "hl";
	private static final String position = "p";
	private static final String paid = "paid";

	// Tag values
	private static final String HVALUE = "h";
	private static final String UVALUE = "u";
	private static final String FVALUE = "f";
	private static final String TVALUE = "t";
	private static final String UNDERSCORE = "_";
	private static final String HTTPVALUE = "http://";

	/**
	 * These hold the item, feed or channel, and enclosure being filled. endElement sets
	 * currentItem back to null at item end, and currentFeed at feed or channel end.
	 */
	private RssItem currentItem = null;
	private Feed currentFeed = null;
	private Enclosure currentEnclosure = null;

	/**
	 * The buffer is non-null only from a text-bearing start tag to the next end tag, so characters
	 * outside those spans are dropped.
	 */
	private StringBuilder sbToken = null;

	private ItemsDataCache iCache = null;
	private GroupDataCache gCache = null;
	/**
	 * gCacheTemp receives the tree built from this response. gCache is the live cache, used for
	 * channel lookups until a bookmark has been seen.
	 */
	private GroupDataCache gCacheTemp = null;
	/**
	 * Only the one set by the constructor used is non-null. Error and remain text is routed to it.
	 */
	private MppRSS mMppRSS = null;
	private MppSearch mMppSearch = null;

	private Bookmark currentBookmark = null;

	private BookmarkItem bookmarkItem = null;

	/**
	 * Set at the first bookmark element. It makes a root bookmark appear once and switches channel
	 * lookups to the temp cache.
	 */
	private boolean accountChanged = false;
	private boolean freeNewsComplete = false;
	/**
	 * Once an authorization element sets inAuth, it stays set for the rest of the parse. inChannel
	 * keeps titles inside a channel from renaming the feed.
	 */
	private boolean inAuth = false;
	private boolean inChannel = false;

	private boolean dupItemsEnabled = Configuration.dupItemsEnabled();
	
	// the last dup feed resolved, and its bookmark, so that consecutive
	// dup items from the same feed skip the cache lookup
	private String curDupFeed = "";
	private String curDupBookmark = "";
	/**
	 * Text of the last byline in the current channel. It is reset at each channel start and
	 * applied as the author of items added afterwards.
	 */
	private String byline = null;
	
	/**
	 * A copy of behavior attributes that arrive before any bookmark exists. It is applied to the
	 * temp cache through AppSettings when freenews closes.
	 */
	private saxAttributesWrapper behaviorAttributes = null;

	public MppRSSHandler(MppRSS m) {

		// Initialize
		iCache = ItemsDataCache.getInstance();
		gCache = GroupDataCache.getInstance();
		// Use the temp instance of items cache
		gCacheTemp = GroupDataCache.getTempInstance();
		mMppRSS = m;
	}

	/**
	 * Same caches as the MppRSS constructor, but error and remain text go to a search request, and
	 * item ids lose their first two characters.
	 */
	public MppRSSHandler(MppSearch m) {

		// Initialize
		iCache = ItemsDataCache.getInstance();
		gCache = GroupDataCache.getInstance();
		// Use the temp instance of items cache
		gCacheTemp = GroupDataCache.getTempInstance();
		mMppSearch = m;
	}

	public GroupDataCache getNewCache() {
		return gCacheTemp;
	}

	public boolean getAccountChanged() {
		return accountChanged;
	}

	public boolean getFreeNewsComplete() {
		return freeNewsComplete;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {

		if (localName.equals(tagFreenews)) {
			String rootToken = atts.getValue(token);
			if (rootToken != null) {
				// Only stored when the attribute is present; an absent token leaves the previous
				// root token.
				AppSettings.getInstance().setRootToken(rootToken);
			}

		} else if (localName.equals(tagBookmark)) {

			if (!accountChanged) {
				// On the first bookmark, the "G000" root is created in the temp cache so every
				// later bookmark has a parent.
				Log.d(TAG, "!accountChanged: creating root bookmark");
				Configuration.clear_upgrade_flag();
				// create a root bookmark and add it to the cache
				// also changes the currentBookmark to be this root
				// bookmark
				Bookmark rootBookmark = new Bookmark();
				rootBookmark.Label = "All Bookmarks";
				rootBookmark.Id = "G000";
				gCacheTemp.addBookmark(rootBookmark);
				currentBookmark = rootBookmark;
				accountChanged = true;
			}

			// Each bookmark is linked both ways: it records the current bookmark as its parent and
			// is added to that parent's content. It then becomes current until its end tag
			// restores the parent. The "f" image is read only when a "u" image exists.
			String bID = grpPrfx + atts.getValue(id);
			String url = atts.getValue(UVALUE);
			Bookmark bookmark = new Bookmark();
			bookmark.Id = bID;
			if (url != null && !url.equals("")) {
				bookmark.addImageEnclosure(url);
				url = atts.getValue(FVALUE);
				if (url != null && !url.equals("")) {
					bookmark.addImageEnclosure(url);
				}
			}
			bookmark.setParentId(currentBookmark.Id);
			currentBookmark.addElement(bID);
			currentBookmark = bookmark;

			gCacheTemp.addBookmark(bookmark);

		} else if (localName.equals(tagFeed)) {

			String fID = catPrfx + atts.getValue(id);
			String fHeadline = atts.getValue(headline);

			// The feed is registered in the temp cache under the current bookmark and takes its
			// attribute. hl="1" marks it as a headline feed, and any other hl value clears that
			// mark.
			currentFeed = new Feed();

			if (currentBookmark != null) {
				currentFeed.BookmarkId = currentBookmark.Id;
				currentFeed.setAttribute(currentBookmark.getAttribute());
			}

			currentFeed.Id = fID;
			if (fHeadline != null) {
				if (Diagnostics.getInstance().isEnabled(3))
					Diagnostics.i(TAG,
							"hl=1, currentFeed.setHeadline(TRUE)");
				currentFeed.setHeadline(fHeadline.equals("1"));
			}
			if (Configuration.isPexCC())
				currentFeed.handleBehaviorAttributes(atts);

			gCacheTemp.addFeed(currentFeed);

		} else if (localName.equals(tagChannel)) {

			String fID = catPrfx + atts.getValue(id);
			String fToken = atts.getValue(token);
			String fExact = atts.getValue(exact);
			inChannel = true;

			// look the feed up in the temp cache once the account has changed
			if (accountChanged) {
				// The feed comes from the temp cache once this response has listed bookmarks, and
				// from the live cache otherwise. An unknown id leaves currentFeed null, so the
				// channel's items are skipped.
				currentFeed = gCacheTemp.getFeedById(fID);
			} else {
				currentFeed = gCache.getFeedById(fID);
			}

			if (currentFeed != null) {
				// we also need to get/add a BookmarkItem apiece
				bookmarkItem = iCache
						.getBookmarkItemById(currentFeed.BookmarkId);
				// One BookmarkItem per bookmark collects the items of all its feeds. It is created
				// the first time a channel needs it.
				if (bookmarkItem == null) {
					bookmarkItem = new BookmarkItem(currentFeed.BookmarkId);
					iCache.AddBookmarkItem(bookmarkItem);
				}
				// set the exact value
				if (fExact != null)
					currentFeed.setExact(fExact.equals("1"));
				else
					currentFeed.setExact(false);

				// If this feed is a headline feed, then we want to clear
				// any old items from the list of items.
				if (currentFeed.isHeadline()) {
					if (Diagnostics.getInstance().isEnabled(3))
						Diagnostics.i(TAG,
								"currentFeed.isHeadline(), "
										+ "clearing BookmarkItem");

					// Headline feeds replace their items on each response instead of adding to
					// them.
					bookmarkItem.clear();
				}
				bookmarkItem.setAttribute(currentFeed.getAttribute());

				if (Diagnostics.getInstance().isEnabled(4)) {
					Diagnostics.d(TAG, "Current Boookmark : "
							+ bookmarkItem.Id + ":" + bookmarkItem.Label);
				}
				String fTTL = atts.getValue(ttl);
				// A missing or empty ttl leaves the BookmarkItem's TTL as it was.
				if (fTTL != null && !fTTL.equals("")) {
					if (Diagnostics.getInstance().isEnabled(4)) {
						Diagnostics.d(TAG, "TTL = " + fTTL);
					}
					int ttl = Utils.ParseInteger(fTTL);
					bookmarkItem.setTTL(ttl);
				}

				bookmarkItem.LoadBookmarkItem(false);

				// update the tokens
				currentFeed.setToken(fToken);
			}
			byline = null;

		} else if (localName.equals(tagItem)) {

			// An item is built only when the channel's feed and its BookmarkItem are both known.
			// It takes the feed's attribute and both ids.
			if (bookmarkItem != null && currentFeed != null) {
				currentItem = new RssItem();
				currentItem.setAttribute(currentFeed.getAttribute());
				currentItem.setBookmarkId(bookmarkItem.Id);
				currentItem.setFeedId(currentFeed.Id);

				// search results carry a two-character prefix on the item id
				String itemid = atts.getValue(id);
				if (mMppSearch != null)
					itemid = itemid.substring(2);
				currentItem.setItemId(itemid);

				String str = atts.getValue(paid);
				if (str != null && str.equals("1"))
					currentItem.setPaid(true);

				str = atts.getValue(position);
				if (str != null) {
					// One item with p switches the whole BookmarkItem to position sort. Without p,
					// a headline feed numbers items by arrival: with two items already held, the
					// next gets position 3.
					bookmarkItem.setSortByPosition();
					currentItem.setPosition(str);
				} else {
					if (currentFeed.isHeadline()) {
						currentItem.setPosition(bookmarkItem.getItemsCount() + 1);
					}
				}

				str = atts.getValue(timestamp);
				if (str != null) {
					// t is in seconds and is stored in milliseconds, so "1000" becomes 1000000.
					currentItem.setTimestamp(Utils.ParseLong(str) * 1000);
				}
				if (currentItem.isStore()) {
					str = atts.getValue(guid);
					if (str != null)
						currentItem.setGUID(str);
				}

				// A dup item keeps the duplicated item's id. Its feed attribute is resolved to
				// that feed's bookmark.
				if (dupItemsEnabled) {
					str = atts.getValue(dup);
					if (str != null) {

						currentItem.setDupItemId(str);

						str = atts.getValue(feed);
						if (str != null) {

							if (str.equals(curDupFeed)) {

								currentItem.setDupBookmark(curDupBookmark);

							} else {

								// The live cache is checked first, then the temp cache. An unknown
								// feed is logged, and the item is left without a dup bookmark.
								String feedId = catPrfx + str;
								Feed feed = gCache.getFeedById(feedId);
								if ( feed == null ) {
									feed = gCacheTemp.getFeedById(feedId);
								}
								
								if (feed != null) {

									curDupFeed = feedId;
									currentItem.setDupBookmark(feed.BookmarkId);
									curDupBookmark = feed.BookmarkId;
								} else {
									Diagnostics.e(TAG,"Failed to find dup feed = " + feedId);
								}
							}

						} else {
							Diagnostics.e(TAG, "DUP FEED missing for item id=" + currentItem.getId());
						}
					}
				}
			}

		} else if (localName.equals(tagEnclosure)) {

			String url = atts.getValue(UVALUE);
			if (url == null)
				url = "";

			sbToken = new StringBuilder();

			// Without a current item, no enclosure is created, and its text is discarded at the
			// end tag.
			if (currentItem != null)
				currentEnclosure = new Enclosure(atts.getValue(TVALUE), url,
						currentItem.getId());
			else
				Diagnostics.w(TAG,
						"startElement - enclosure, currentItem is null!");

		} else if (localName.equals(tagTitle)) {

			sbToken = new StringBuilder();

			// The h attribute is kept as a title id only for non-exact bookmarks and non-sports
			// items.
			if (bookmarkItem != null && currentItem != null
					&& !bookmarkItem.isExact()
					&& !(currentItem.isSportsContent())) {
				// check to see if the title has an h
				String hash = atts.getValue(HVALUE);
				if (hash != null)
					currentItem.setTitleId(hash);
			}

		} else if (localName.equals(tagError)) {

			// clear the auth token when the error is flagged as an auth error
			String sauth = atts.getValue(auth);
			// auth="1" clears the stored auth token before the error text is collected.
			if (sauth != null && sauth.equals("1")) {
				AppSettings.getInstance().setAuthToken("");
			}
			sbToken = new StringBuilder();

		} else if (localName.equals(tagBehavior)) {

			// Inside a bookmark, the attributes apply to it directly. Before any bookmark, they
			// are copied, because a SAX Attributes object is only valid during this call.
			if (currentBookmark != null) {
				currentBookmark.handleBehaviorAttributes(atts);
			} else {
				behaviorAttributes = new saxAttributesWrapper();
				int count = atts.getLength();
				for (int i = 0; i < count; i++) {
					String attrName = atts.getLocalName(i);
					String attrValue = atts.getValue(i);
					behaviorAttributes.setAttribute(attrName, attrValue);
				}
			}

		} else if (localName.equals(tagAuth)) {
			// These elements only open a fresh buffer; their text is used in endElement.
			sbToken = new StringBuilder();
			inAuth = true;

		} else if (localName.equals(tagDesc)) {
			sbToken = new StringBuilder();

		} else if (localName.equals(tagAuthor)) {
			sbToken = new StringBuilder();

		} else if (localName.equals(tagLink)) {
			sbToken = new StringBuilder();

		} else if (localName.equals(tagDate)) {
			sbToken = new StringBuilder();

		} else if (localName.equals(tagWeb)) {
			sbToken = new StringBuilder();

		} else if (localName.equals(tagToken)) {
			sbToken = new StringBuilder();

		} else if (localName.equals(tagArticles)) {
			sbToken = new StringBuilder();

		} else if (localName.equals(tagRemain)) {
			sbToken = new StringBuilder();

		} else if (localName.equals(tagByline)) {
			sbToken = new StringBuilder();

		} else if (localName.equals(tagTwitterLink)) {
			sbToken = new StringBuilder();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Error text is logged and passed to the owning request. After an authorization element,
		// the auth flag is also set to "0".
		if (localName.equals(tagError)) {
			if (sbToken != null) {
				Diagnostics.e(TAG, sbToken.toString());
				if (mMppRSS != null)
					mMppRSS.setErrorResponse(sbToken);
				else if (mMppSearch != null)
					mMppSearch.setErrorResponse(sbToken);
			}

			if (inAuth) {
				AppSettings.getInstance().setAuthWL("0");
			}

		} else if (localName.equals(tagToken)) {
			if (sbToken != null) {
				// A token sets the auth flag to "1" and stores the token text.
				AppSettings.getInstance().setAuthWL("1");
				AppSettings.getInstance().setAuthToken(sbToken.toString());
			}

		} else if (localName.equals(tagBookmark)) {
			if (Diagnostics.getInstance().isEnabled(4))
				Diagnostics.d(TAG, "End Bookmark:" + currentBookmark);

			// When a bookmark closes, its BookmarkItem drops feeds no longer in its content.
			// currentBookmark then moves back to the parent, found in the temp cache.
			BookmarkItem bItem = iCache
					.getBookmarkItemById(currentBookmark.Id);
			if (bItem != null) {
				bItem.purgeInvalidFeeds(currentBookmark.getContent());
			}

			currentBookmark = gCacheTemp.getBookmarkById(currentBookmark
					.getParentId());

		} else if (localName.equals(tagFeed)) {
			if (currentFeed != null) {

				if (Diagnostics.getInstance().isEnabled(4))
					Diagnostics.d(TAG, "End Feed:" + currentFeed.toString());

				// The feed joins the current bookmark's content. If no BookmarkItem exists yet,
				// one is created, marked dirty and given the bookmark's label.
				currentBookmark.addElement(currentFeed.Id);
				//
				// When we have a Feed, we may not have a BookmarkItem yet
				BookmarkItem bItem = iCache
						.getBookmarkItemById(currentFeed.BookmarkId);
				if (bItem == null) {
					bItem = new BookmarkItem(currentFeed.BookmarkId);
					iCache.AddBookmarkItem(bItem);
					bItem.SetDirty();
					bItem.Label = currentBookmark.Label;
				}
				currentFeed = null;
			}

		} else if (localName.equals(tagChannel)) {

			// update bookmark and add to article bookmark cache
			if (bookmarkItem != null) {
				// Stamped and sorted only when the channel closes, after all its items are in.
				bookmarkItem.setLastUpdatedNow();
				bookmarkItem.Sort();
			}

			currentFeed = null;
			inChannel = false;

		} else if (localName.equals(tagItem)) {
			if (bookmarkItem != null && currentItem != null) {

				// An item whose dup bookmark equals its own bookmark is logged and dropped. Other
				// items are added, and a channel byline replaces any author set earlier by an
				// author element.
				if (currentItem.isDupItem()
						&& currentItem.getBookmarkId().equals(
								currentItem.getDupBookmark())) {
					// we have a dup with a dup
					Diagnostics.e(TAG, "INVALID DUP item, Bookmark=DupBookmark, " 
							+  currentItem.toString());
				} else {
					// add the item
					if (Diagnostics.getInstance().isEnabled(5))
						Diagnostics
								.v(TAG, bookmarkItem.toString()
										+ " - AddItem "
										+ currentItem.toString());
					bookmarkItem.AddItem(currentItem);
					if(byline != null){
						currentItem.setAuthor(byline);
					}
				}

			}
			currentItem = null;

		} else if (localName.equals(tagEnclosure)) {
			if (currentItem != null && currentEnclosure != null) {
				String content = sbToken.toString();
				if (content.startsWith(HTTPVALUE))
					currentEnclosure.setUrl(content);
				else
					currentEnclosure.setContent(content);

				currentEnclosure.setBookmark(currentItem.getBookmarkId());
				currentItem.addEnclosure(currentEnclosure);
				currentEnclosure = null;
			}

		} else if (localName.equals(tagTitle)) {
			// A title names the open item. Failing that, outside a channel it names the feed with
			// underscores removed, so "My_Feed " becomes "MyFeed". With no feed open, it names the
			// current bookmark.
			if (currentItem != null && sbToken != null) {
				currentItem.setTitleRaw(sbToken.toString());
			} else if (sbToken != null) {
				if (currentFeed != null) {
					if (!inChannel)
						currentFeed.Label = sbToken.toString()
								.replaceAll(UNDERSCORE, "").trim();
				} else if (currentBookmark != null) {
					currentBookmark.Label = sbToken.toString().trim();
				}
			}

		} else if (localName.equals(tagWeb)) {
			if (currentFeed != null && sbToken != null) {
				currentFeed.Web = sbToken.toString();
			}

		} else if (localName.equals(tagLink)) {
			// Inside an item, the link belongs to the item; otherwise it becomes the feed's link.
			if (currentItem != null && sbToken != null) {
				currentItem.setItemLink(sbToken.toString());
			} else if (currentFeed != null && sbToken != null) {
				currentFeed.Link = sbToken.toString();
			}

		} else if (localName.equals(tagDesc)) {
			if (currentItem != null && sbToken != null) {
				currentItem.setAbstract(sbToken);
			}

		} else if (localName.equals(tagAuthor)) {
			if (currentItem != null && sbToken != null) {
				currentItem.setAuthor(sbToken.toString());
			}

		} else if (localName.equals(tagDate)) {
			if (currentItem != null && sbToken != null) {
				currentItem.setTimestamp(sbToken.toString());
			}

		} else if (localName.equals(tagArticles)) {
			// Runs only while a channel with a known feed and BookmarkItem is open.
			if (bookmarkItem != null && currentFeed != null) {
				bookmarkItem.purgeInvalidArticles(currentFeed.Id,
						sbToken.toString());
			}

		} else if (localName.equals(tagRemain)) {
			// Remain text goes to whichever request owns this handler.
			if (mMppRSS != null)
				mMppRSS.setResponeString(sbToken);
			else if (mMppSearch != null)
				mMppSearch.setResponeString(sbToken);

		} else if (localName.equals(tagFreenews)) {
			// Closing freenews ends the response: buffered behavior attributes are applied to the
			// temp cache, and completion is flagged.
			if ( behaviorAttributes != null ) {
				AppSettings.getInstance().handleBehaviorAttributes(gCacheTemp, behaviorAttributes);
			}
			Log.d(TAG, "Found </freenews>.");
			freeNewsComplete = true;
		} else if (localName.equals(tagTwitterLink)) {
			if ( currentItem != null && currentFeed != null
					&& sbToken != null ) {
				// Only applied when a channel feed is open; this overrides any link element
				// already set on the item.
				currentItem.setItemLink(sbToken.toString());

			}

		} else if (localName.equals(tagByline)) {
			// Kept for items that close later in the same channel.
			if (currentFeed != null && sbToken != null) {
				byline = sbToken.toString();
			}
		}

		// Reset after every end tag, so text between elements is not appended to a stale buffer.
		sbToken = null;

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (sbToken != null) {
			// SAX may split one element's text over several calls, so appending collects all of
			// it.
			sbToken.append(ch, start, length);
		}
	}
}
