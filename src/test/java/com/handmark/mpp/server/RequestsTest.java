/*
 * Runs the content server's requests through the app's own Mpp request classes, executed by Calls.
 * Each test checks what a request leaves in AppSettings, GroupDataCache and ItemsDataCache. Before
 * each test a new account is made and its feed tree fetched, so both caches start filled for that
 * account. The tests add feeds and folders, send client parameters, point the base address at a
 * socket that never answers, and check the timezone offset text.
 */
package com.handmark.mpp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.host.Calls;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.util.Utils;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content server's calls through the app's own request classes, as its callers run them. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
	private final Calls calls = new Calls();
	private final AppSettings settings = AppSettings.getInstance();

	@Before
	public void newAccountAndTree() throws Exception {
		Phone.ensureServer();
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		// calls.run returns the HTTP status; 200 means the server accepted the call.
		assertEquals(200, calls.run(new MppNewUser(calls, false, true))); // a fresh account, as settings' "new account" makes
		assertEquals(200, calls.run(new MppRSS(calls, true)));
	}

	private static List<String> labels(String bookmarkId) {
		List<String> l = new ArrayList<>();
		// Labels are taken in the order the tree cache returns the children of the given bookmark.
		for (Bookmark b : GroupDataCache.getInstance().getChildBookmarks(bookmarkId))
			l.add(b.Label);
		return l;
	}

	@Test
	public void newUserThenRssFillBothCaches() throws Exception {
		String user = settings.getUser();
		// A new user name is "u" followed by digits, and a non-empty password comes with it.
		assertTrue(user, user.matches("u\\d+") && settings.getPassword().length() > 0);
		GroupDataCache tree = GroupDataCache.getInstance();
		assertTrue(labels("G000").toString(), labels("G000").containsAll(List.of("News", "Photos", "Markets", "Sports")));
		assertEquals("G1", tree.getFeedById("F101").BookmarkId);
		assertNull(tree.getFeedById("F103")); // in the catalog, not in a new account
		BookmarkItem news = ItemsDataCache.getInstance().getBookmarkItemById("G1");
		assertEquals("City council approves new riverside park", news.getItem("n1").getTitle());

		// the same device asking again (no recreate) gets its account back, marked as existing
		assertFalse(settings.getAccountExists());
		calls.run(new MppNewUser(calls, false, false));
		assertEquals(user, settings.getUser());
		assertTrue(settings.getAccountExists());

		// a wrong password is the server's error; the tree stays
		settings.setPassword("wrong");
		// The request runs even though it is refused; the error text comes back on the request
		// object and the cached tree is left as it was.
		MppRSS refused = new MppRSS(calls, true);
		calls.run(refused);
		assertTrue(refused.isResponeError());
		assertEquals("Unknown user or wrong password", refused.getResponeString());
		assertNotNull(GroupDataCache.getInstance().getFeedById("F101"));
	}

	@Test
	public void addCommandsChangeWhatTheNextReplyHolds() throws Exception {
		MppBrowser catalog = new MppBrowser(calls, true);
		calls.run(catalog);
		// The feed's link is read from the catalog's own cache, since F103 is not yet in the
		// account's tree.
		String tech = catalog.getCatalogCache().getFeedById("F103").Link;

		calls.run(new MppRSSFeedAdd(calls, tech));
		// The added feed is filed under folder G1, as is the folder added next.
		assertEquals("G1", GroupDataCache.getInstance().getFeedById("F103").BookmarkId);
		calls.run(new MppRSSFolderAdd(calls, "Clippings", "G1"));
		assertTrue(labels("G1").contains("Clippings"));

		// the next refresh of the folder holds the added feed's items
		calls.run(new MppRSS(calls, "G1", true));
		assertEquals("New phone batteries last twice as long", ItemsDataCache.getInstance().getBookmarkItemById("G1").getItem("n7").getTitle());
	}

	@Test
	public void clientCallSendsItsParametersForTheAccount() throws Exception {
		MppClient client = new MppClient();
		client.setClientParam("event", "launch");
		assertEquals(200, calls.run(client));
		// The reply body is gzip data; it is unpacked and compared whole, with the user name and
		// the sent parameters in it.
		assertEquals("<client><message>" + settings.getUser() + " {event=launch}</message></client>", gunzip(client.data));

		settings.setPassword("wrong");
		calls.run(client = new MppClient());
		// A new client object is used after the password changes, and the reply then carries an
		// error element.
		assertTrue(gunzip(client.data).contains("<error>"));
	}

	@Test
	public void folderRefreshWhoseEveryAttemptTimesOutIsAskedForAgain() throws Exception {
		BookmarkItem news = ItemsDataCache.getInstance().getBookmarkItemById("G1");
		// The folder is marked as just updated so the reset below shows the failed refresh reached
		// it.
		news.setLastUpdatedNow();
		String base = Configuration.getProperty("mpp-baseurl");
		// A ServerSocket on a free port accepts connections but never replies, so each read times
		// out after 300. With one retry both attempts fail, and the folder's last-updated time
		// drops to 0 so it is asked for again.
		try (ServerSocket silent = new ServerSocket(0)) {
			Configuration.SetProperty("mpp-baseurl", "http://127.0.0.1:" + silent.getLocalPort());
			MppRSS refresh = new MppRSS(calls, "G1", true);
			refresh.setReadTimeout(300);
			refresh.setRetryCount(1);
			refresh.run();
		} finally {
			// The base address is restored even if the request throws, so later tests reach the
			// server.
			Configuration.SetProperty("mpp-baseurl", base);
		}
		assertEquals(0, news.getLastUpdated());
	}

	@Test
	public void timezoneParameterCarriesItsSign() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// The offset keeps its sign and pads hours and minutes to two digits each: GMT+05:30
			// gives "+0530" and GMT-03:30 gives "-0330".
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
			assertEquals("+0530", Utils.getTimezoneOffset());
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
			assertEquals("-0330", Utils.getTimezoneOffset());
		} finally {
			// The default zone is process-wide, so it is put back for the tests that follow.
			TimeZone.setDefault(zone);
		}
	}

	private static String gunzip(byte[] b) throws Exception {
		// Decompresses the whole gzip body and decodes it as UTF-8.
		return new String(new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes(), "UTF-8");
	}
}
