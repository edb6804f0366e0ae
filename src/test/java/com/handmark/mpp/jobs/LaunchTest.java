/*
 * Drives the app's start on a simulated phone under Robolectric and checks which activities come
 * up, what account and channel tree the app keeps, and how setup reacts when the server is
 * unreachable or sends an unreadable reply. The normal-path tests call Phone.ensureServer and then
 * StartApp.start with a run label, and read results from Phone.seen and the AppSettings and
 * GroupDataCache singletons. The error tests go through startAgainst, which points the mpp-baseurl
 * property at another address for one start and restores the old value in a finally block, so
 * later tests see the usual server.
 */
package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.handmark.mpp.AccountSetup;
import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;
import com.handmark.mpp.util.AdMobActivity;
import com.handmark.mpp.util.BootLoader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs A1 (launch), A5 (account and channel tree) and B1 (home screen), and the start's error paths. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Maps each activity recorded in phone.seen to its simple class name and keeps the recorded
	 * order, so a test can check the first screen by index.
	 */
	private static List<String> names(Phone phone) {
		List<String> l = new ArrayList<>();
		for (Activity a : phone.seen)
			l.add(a.getClass().getSimpleName());
		return l;
	}

	@Test
	public void launchGoesFromBootLoaderThroughSplashToHome() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "a1");
		List<String> seen = names(phone);
		// The first recorded activity must be the boot loader; the last assertion also requires it
		// to be finishing once home is shown.
		assertEquals(BootLoader.class.getSimpleName(), seen.get(0));
		// the ad activity is started once per process and stays behind; then the splash
		assertNotNull(AdMobActivity.AdMobMemoryLeakWorkAroundActivity);
		assertTrue(seen.toString(), seen.contains(AccountSetup.class.getSimpleName()));
		assertTrue(home instanceof ContentListActivity);
		assertTrue(phone.seen.get(0).isFinishing());
	}

	@Test
	public void newUserGetsAnAccountAndTheServersChannelTree() throws Exception {
		Phone.ensureServer();
		StartApp.start(new Phone(), "a5");
		String user = AppSettings.getInstance().getUser();
		// A non-empty user id shows the new-user request succeeded; the unreadable-reply test
		// checks the opposite, an empty id.
		assertTrue(user.length() > 0);
		// Reads the children of the cached root bookmark, which the first start filled from the
		// server's tree.
		ArrayList<Bookmark> top = GroupDataCache.getInstance().getChildBookmarks(GroupDataCache.getInstance().getRootBookmark().Id);
		List<String> labels = new ArrayList<>();
		for (Bookmark b : top)
			labels.add(b.Label);
		assertTrue(labels.toString(), labels.contains("News") && labels.contains("Photos"));

		// a second start is the existing user's: same account, the cached tree, no new account
		Phone again = new Phone();
		again.launch(BootLoader.class);
		// Waits up to 60 seconds for the home list without StartApp, so the account and cache left
		// by the first start are reused.
		again.until(() -> again.top() instanceof ContentListActivity, 60000);
		assertEquals(user, AppSettings.getInstance().getUser());
		// No activity whose class name contains Edition may appear on the second start.
		for (Activity a : again.seen)
			assertFalse(a.getClass().getSimpleName(), a.getClass().getSimpleName().contains("Edition"));
	}

	@Test
	public void homeScreenShowsTheFirstChannelsItemsFromTheServer() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "b1");
		List<String> texts = Phone.texts(home);
		assertTrue(texts.toString(), texts.contains("News"));
		assertTrue(texts.toString(), texts.contains("City council approves new riverside park"));
		assertNotNull(home.findViewById(R.id.content_layout));
	}

	/** A new install started against the given server, until setup shows a dialog or the home screen comes. */
	private static Phone startAgainst(String base, String run) throws Exception {
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		// Keeps the current base URL so the finally block can restore it even if the start throws.
		String server = Configuration.getProperty("mpp-baseurl");
		Configuration.SetProperty("mpp-baseurl", base);
		Phone phone = new Phone();
		try {
			// The wait ends on whichever comes first, any alert dialog or the home list on top;
			// the callers then tell which by the top activity.
			StartApp.start(phone, run, () -> ShadowAlertDialog.getLatestAlertDialog() != null || phone.top() instanceof ContentListActivity);
		} finally {
			Configuration.SetProperty("mpp-baseurl", server);
		}
		return phone;
	}

	@Test
	public void noServerAnsweringShowsNoConnection() throws Exception {
		// The test expects no server to answer at this address, so the connection fails during
		// account setup.
		Phone phone = startAgainst("http://127.0.0.1:1", "noserver");
		assertTrue(phone.top() instanceof AccountSetup);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dlg);
		// The title is compared with the no_connection string resolved from the top activity, so
		// the check follows the app's resources.
		assertEquals(phone.top().getString(R.string.no_connection), org.robolectric.Shadows.shadowOf(dlg).getTitle().toString());
	}

	@Test
	public void unreadableNewUserReplyShowsNoConnection() throws Exception {
		// Port 0 lets the system pick a free port; the bound port is read back when the base URL
		// is built.
		HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers 200 with a fixed body that the app cannot read as a reply.
		garbled.createContext("/", x -> {
			byte[] b = "not a reply".getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		garbled.start();
		Phone phone;
		try {
			phone = startAgainst("http://127.0.0.1:" + garbled.getAddress().getPort(), "garbled");
		} finally {
			// Stops the server with no delay whether or not the start finished.
			garbled.stop(0);
		}
		assertTrue(phone.top() instanceof AccountSetup);
		// No user id is stored when the new-user reply can't be read.
		assertEquals("", AppSettings.getInstance().getUser());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
