/*
 * Feeds rss replies straight into MppRSS.ProcessResponse and checks what the data layer builds
 * from them: bookmark flags and adapters in GroupDataCache, item order, staleness, saving and
 * purging in ItemsDataCache, usage counts in the next request, custom bookmarks and stock fields.
 * The answer helper wraps the XML in a freenews root, gzips it into rss.data and processes it, so
 * no network call is made. Before each test the ItemsDataCache singleton is cleared by reflection
 * and GroupDataCache is unloaded, so each test sees only the replies it feeds. The call helper
 * reaches the private URL and POST builders.
 */
package com.handmark.mpp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.handmark.express.common.ExpressSettings;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppRSSStocks;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.widget.BaseItemsAdapter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer's rules as MppRSS/MppRSSHandler, ContentUtils and the adapters use them, fed rss reply strings. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	/**
	 * G1 carries itemsv1, nav12 and Frame and has two feeds. G2 is an alert bookmark, G84 a hockey
	 * weekly-matches bookmark and G72 a stock bookmark.
	 */
	static final String TREE = "<bookmark id=\"1\"><behavior itemsv1=\"1\" nav12=\"1\" Frame=\"1\"/><title>News</title>"
			+ "<feed id=\"101\"><title>Top_Stories</title></feed><feed id=\"102\"><title>World</title></feed></bookmark>"
			+ "<bookmark id=\"2\"><behavior alert=\"1\"/><title>Ranked</title><feed id=\"201\"/></bookmark>"
			+ "<bookmark id=\"84\"><behavior sports-icehockey-matches-week=\"1\"/><title>Scores</title><feed id=\"841\"/></bookmark>"
			+ "<bookmark id=\"72\"><behavior stock=\"1\"/><title>My Stocks</title><feed id=\"721\"/></bookmark>";
	/**
	 * t gives each item's time and p its position, and h is the title hash. Item d in channel 102
	 * repeats b's hash hb, while g1 and g2 in the sports channel share the hash "same".
	 */
	static final String ITEMS = "<channel id=\"101\" ttl=\"900\">" + item("a", "t=\"100\"", "ha") + item("b", "t=\"300\"", "hb")
			+ item("c", "t=\"200\"", "hc") + "</channel><channel id=\"102\">" + item("d", "t=\"400\"", "hb") + item("e", "t=\"50\"", "he")
			+ "</channel><channel id=\"201\">" + item("p2", "t=\"900\" p=\"2\"", "x2") + item("p1", "t=\"100\" p=\"1\"", "x1")
			+ "</channel><channel id=\"841\">" + item("g1", "t=\"10\"", "same") + item("g2", "t=\"20\"", "same") + "</channel>";

	/**
	 * Each item gets the title "Story <id>" and the description "About <id>", so titles and ids
	 * can be matched in the assertions.
	 */
	static String item(String id, String atts, String h) {
		return "<item id=\"" + id + "\" " + atts + "><title h=\"" + h + "\">Story " + id + "</title><description>About " + id + "</description></item>";
	}

	static <T extends MppRSS> T answer(T rss, String xml) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The try-with-resources closes the gzip stream before toByteArray, which writes the gzip
		// trailer; read earlier, the bytes would be an incomplete stream.
		try (GZIPOutputStream g = new GZIPOutputStream(b)) {
			g.write(("<freenews>" + xml + "</freenews>").getBytes("UTF-8"));
		}
		rss.data = b.toByteArray();
		rss.ProcessResponse();
		return rss;
	}

	/**
	 * getDeclaredMethod sees only methods declared by that exact class, so the loop climbs the
	 * superclasses until one declares the no-argument method. If none does, the walk passes Object
	 * and ends in a NullPointerException.
	 */
	static String call(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			try {
				Method m = c.getDeclaredMethod(name);
				m.setAccessible(true);
				return (String) m.invoke(o);
			} catch (NoSuchMethodException e) {
			}
	}

	/**
	 * Nulling the private static instance makes the next getInstance build a fresh cache; the
	 * restart test relies on this to load from the saved files.
	 */
	static void restartItemsCache() throws Exception {
		Field f = ItemsDataCache.class.getDeclaredField("_SingleInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Returns the bookmark's item ids in list order, which is the order the ordering assertions
	 * compare against.
	 */
	static List<String> ids(String bookmarkId) {
		List<String> l = new ArrayList<>();
		for (BaseItem i : ItemsDataCache.getInstance().getBookmarkItemById(bookmarkId).getItems())
			l.add(i.getId());
		return l;
	}

	@Before
	public void freshCaches() throws Exception {
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		restartItemsCache();
		GroupDataCache.Unload();
	}

	@Test
	public void attributeKeysBecomeFlagsThatPickLayoutsAndAdapters() throws Exception {
		// The full tree and every channel arrive in one reply; the later assertions read the flags
		// and items built from it.
		answer(new MppRSS(null, true), TREE + ITEMS);
		GroupDataCache tree = GroupDataCache.getInstance();
		Bookmark news = tree.getBookmarkById("G1");
		// nav12 becomes navigator layout 12 and itemsv1 becomes items-viewer layout 1.
		assertEquals(12, news.navigator_layout());
		assertEquals(1, news.itemsviewer_layout());
		assertEquals(2, news.link_open_with()); // "Frame": keys ignore case
		// Feeds share their bookmark's attribute, so items from F101 get G1's flags.
		assertEquals(news.getAttribute(), tree.getFeedById("F101").getAttribute());
		assertSame(tree.getBookmarkById("G2"), tree.getBookmarkWithAttribute("[alert]")); // raw names stay testable
		assertTrue(tree.getBookmarkById("G2").isAlert());
		Bookmark hockey = tree.getBookmarkById("G84");
		// The one behavior key sets several flags at once, yet not the teams flag.
		assertTrue(hockey.isHockeyGame() && hockey.isSportsScore() && hockey.isSportsContent() && !hockey.isSportsTeams());
		assertEquals("HockeyScoresAdapter", BaseItemsAdapter.createItemsAdapter(null, "G84").getClass().getSimpleName());
		assertEquals("MarketListAdapter", BaseItemsAdapter.createItemsAdapter(null, "G72").getClass().getSimpleName());
		assertEquals("SavedItemsAdapter", BaseItemsAdapter.createItemsAdapter(null, "GSAVED").getClass().getSimpleName());
		// items inherit the flags: sports items ignore the title hash, other stories with one hash are kept once
		assertTrue(ItemsDataCache.getInstance().getBookmarkItemById("G84").getItem("g1").isSportsContent());
		// g2 (t=20) comes before g1 (t=10), and both are kept although they share a hash, because
		// sports items skip the hash check.
		assertEquals(List.of("g2", "g1"), ids("G84"));
		// The list merges channels 101 and 102 by t: b 300, c 200, a 100, e 50. Item d, though
		// newer at 400, is dropped because b came first with the same hash.
		assertEquals(List.of("b", "c", "a", "e"), ids("G1")); // newest first, "d" repeats "b"
		// p1 comes before p2 by position, even though p2 has the larger t (900 against 100).
		assertEquals(List.of("p1", "p2"), ids("G2")); // "p" switches the bookmark to position order
	}

	@Test
	public void stalenessPendingAndPurges() throws Exception {
		answer(new MppRSS(null, true), TREE + ITEMS);
		ItemsDataCache cache = ItemsDataCache.getInstance();
		BookmarkItem news = cache.getBookmarkItemById("G1");
		// The TTL comes from channel 101's ttl attribute.
		assertEquals(900, news.getTTL());
		assertFalse(news.isStale());
		cache.markAllStale();
		assertTrue(news.isStale() && cache.getBookmarkItemById("G2").isStale());
		news.setLastUpdatedPending(); // as ContentLayoutAdapter does before its MppRSS
		assertFalse(news.isStale());
		// An empty reply to a G1 request is enough to clear pending without making the bookmark
		// stale.
		MppRSS refresh = answer(new MppRSS(null, "G1", true), "");
		assertFalse(news.isStillPending() || news.isStale());
		// A failed request marks the bookmark stale again.
		refresh.ProcessFailure();
		assertTrue(news.isStale());

		// c is saved before the purge so the saved copy can be checked after c leaves G1.
		ContentUtils.SaveStory(null, news.getItem("c"), "G1");
		// F102 left G1 and the channel keeps only a and b: e and c go, the saved copy of c stays
		answer(new MppRSS(null, true), TREE.replace("<feed id=\"102\"><title>World</title></feed>", "")
				+ "<channel id=\"101\"><articles>a,b</articles></channel>");
		// Only the ids in the articles list survive, still newest first.
		assertEquals(List.of("b", "a"), ids("G1"));
		assertEquals(List.of("c"), ids("GSAVED"));
	}

	@Test
	public void savedCloneAndCacheFilesSurviveARestart() throws Exception {
		answer(new MppRSS(null, true), TREE + ITEMS);
		BaseItem c = ItemsDataCache.getInstance().getBookmarkItemById("G1").getItem("c");
		ContentUtils.SaveStory(null, c, "G1");
		BaseItem copy = ItemsDataCache.getInstance().getBookmarkForSaved().getItem("c");
		// Saving clones the item, and both the original and the clone report saved.
		assertNotSame(c, copy);
		assertTrue(c.isSaved() && copy.isSaved());
		// Writes the caches to files so that the restart below reloads from them instead of from a
		// reply.
		ItemsDataCache.SaveToCache();

		restartItemsCache();
		GroupDataCache.Unload();
		// The tree is rebuilt without any reply being fed, so its flags came back from the files.
		assertEquals(12, GroupDataCache.getInstance().getBookmarkById("G1").navigator_layout());
		BookmarkItem news = ItemsDataCache.getInstance().getBookmarkItemById("G1");
		assertEquals(900, news.getTTL());
		assertFalse(news.isStale());
		assertEquals(List.of("b", "c", "a", "e"), ids("G1"));
		assertTrue(news.getItem("c") instanceof RssItem && news.getItem("c").isSaved());
		assertEquals("Story c", news.getItem("c").getTitle());
		copy = ItemsDataCache.getInstance().getBookmarkForSaved().getItem("c");
		// The saved copy keeps the bookmark it was saved from.
		assertEquals("G1", copy.getBookmarkId());

		ContentUtils.SaveStory(null, copy, "GSAVED"); // unsave from the saved list
		assertEquals(0, ItemsDataCache.getInstance().getBookmarkForSaved().getItemsCount());
		// Unsaving through the copy also clears the flag on the item in G1.
		assertFalse(news.getItem("c").isSaved());
	}

	@Test
	public void usageCountsGoOutWithTheNextRssCallOnce() throws Exception {
		answer(new MppRSS(null, true), TREE + ITEMS);
		ItemsDataCache cache = ItemsDataCache.getInstance();
		BaseItem a = cache.getBookmarkItemById("G1").getItem("a");
		// Two addT0 calls, one abstract view, one full-story view and one addT4 call are expected
		// to show as t1=1, t2=1 and t5=2 in the URL and as "G1,2,1,1,1" in the POST.
		cache.addT0("G1");
		cache.addT0("G1");
		a.reportAbstractView();
		a.reportFullStoryView();
		cache.addT4("G1");
		MppRSS rss = new MppRSS(null, "G1", true);
		String url = call(rss, "ConstructURL");
		assertTrue(url, url.contains("&t1=1") && url.contains("&t2=1") && url.contains("&t5=2"));
		assertTrue(call(rss, "ConstructPOST").endsWith("&reports=G1,2,1,1,1"));
		// Processing the reply of the request that carried the counts is what clears them.
		answer(rss, "");
		MppRSS next = new MppRSS(null, "G1", true);
		// The regex finds none of t1, t2 or t5 in the next URL, so each count is sent once.
		assertFalse(call(next, "ConstructURL").matches(".*&t[125]=.*"));
		assertFalse(call(next, "ConstructPOST").contains("reports"));
	}

	@Test
	public void customBookmarksRouteToTheirHandlersAndStockFieldsParse() throws Exception {
		ExpressSettings.getInstance().setAccountCreateInProcess(true); // no express account call here
		// The finally block resets the flag because ExpressSettings is a singleton that would keep
		// it for other tests.
		try {
			answer(new MppRSS(null, true), TREE + "<bookmark id=\"10\"><behavior custom=\"1\" weather=\"1\"/><title>Weather</title></bookmark>"
					+ "<bookmark id=\"11\"><behavior custom=\"1\" mystocks=\"1\"/><title>Quotes</title></bookmark>"
					+ "<bookmark id=\"12\"><behavior custom=\"1\" indices=\"1\"/><title>Indices</title></bookmark>");
		} finally {
			ExpressSettings.getInstance().setAccountCreateInProcess(false);
		}
		CustomDataManager cdm = CustomDataManager.getInstance();
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		// The attribute lists are matched with or without spaces, and with extra keys such as
		// location.
		assertEquals(ctx.getString(R.string.nolocations_added), cdm.getNoItemsString("[custom,weather,location]"));
		assertEquals(ctx.getString(R.string.nostocks_added), cdm.getNoItemsString("[ custom, mystocks ]"));
		assertEquals(ctx.getString(R.string.noindices_added), cdm.getNoItemsString("[custom,indices]"));
		// A non-custom attribute yields null rather than a message.
		assertNull(cdm.getNoItemsString("[item]"));
		assertFalse(cdm.requestDataUpdate("[item]", null)); // not custom: the caller asks the rss server
		assertTrue(ItemsDataCache.getInstance().getBookmarkItemById("G10").isCustom());

		// Each field is a label followed by its value in bold. It is escaped below so the markup
		// arrives as text inside the description.
		String d = "Last:<b>183.38</b>Open:<b>181.26</b>Change:<b>-2.12</b>Percent:<b>-1.17%</b>High:<b>184.10</b>Low:<b>180.92</b>"
				+ "52-week range:<b>164.08 - 199.62</b>Volume:<b>58100000</b>";
		MppRSSStocks stocks = answer(new MppRSSStocks(null, "G72"), "<channel id=\"721\"><item id=\"aapl\" t=\"5\"><title>Apple Inc. (AAPL) 183.38 -2.12</title><description>"
				+ d.replace("<", "&lt;") + "</description></item><item id=\"xyz\" t=\"5\"><title>N/A (XYZ)</title><description></description></item></channel>");
		// XYZ, whose title is "N/A (XYZ)", is reported as invalid.
		assertEquals("XYZ", stocks.getInvalidStocks());
		RssItem aapl = (RssItem) ItemsDataCache.getInstance().getBookmarkItemById("G72").getItem(0);
		// The symbol and company name come from the title "Apple Inc. (AAPL) 183.38 -2.12"; the
		// other fields come from the labels in the description.
		assertEquals(List.of("AAPL", "Apple Inc.", "183.38", "-2.12", "-1.17%", "181.26", "180.92", "184.10", "164.08 - 199.62", "58100000"),
				List.of(aapl.getSymbol(), aapl.getCompanyName(), aapl.getPrice(), aapl.getChange(), aapl.getPercentChange(), aapl.getMarketOpen(),
						aapl.getMarketLow(), aapl.getMarketHigh(), aapl.getMarketWeekRange(), aapl.getMarketVolume()));
		// The change of -2.12 is negative, so the direction is -1.
		assertEquals(-1, aapl.getChangeDir());
		// There is no Dividend label in the description, so the dividend is empty, not null.
		assertEquals("", aapl.getMarketDividend());
		// The POST ends with feed 721, the type "stock" and the kept symbols, separated by
		// URL-encoded carriage returns (%0D).
		assertTrue(call(new MppRSSStocks(null, "G72"), "ConstructPOST").endsWith("&feedtypeupdate=721%0D%0Dstock%0DAAPL"));
		MppRSSStocks add = new MppRSSStocks(null, "G72");
		add.addStocksItem("aa"); // a symbol that is part of one already kept is still added
		// The new symbol is upper-cased and joined to the kept one with an encoded comma (%2C).
		assertTrue(call(add, "ConstructPOST").endsWith("stock%0DAAPL%2CAA"));
	}
}
