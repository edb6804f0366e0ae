/*
 * Drives the app's host activities through the Phone helper and checks where each launch lands. A
 * share intent opens a GenericDialog whose fields show the intent's extras and whose edit_login
 * menu item opens LoginActivity and returns to the same dialog. A boot whose distribution names an
 * auth controller class that is not present ends with the GenericDialog finishing and with every
 * seen screen but AdMobActivity finishing. Tapping rows of adapters built from a canned reply
 * opens ItemViewerActivity at the tapped story or roster page. Configuration is static and shared,
 * so the @After method reloads the properties after each test.
 */
package com.handmark.mpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ShareItem;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.util.AdMobActivity;
import com.handmark.mpp.util.BootLoader;
import com.handmark.mpp.widget.BaseItemsAdapter;
import com.handmark.mpp.widget.FootballRosterView;
import com.handmark.mpp.widget.StoryView;
import com.handmark.mpp.widget.SportsAdapterTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The hosts' rules: GenericDialog/GenericActivity load the controller the extra names, ItemViewerActivity the page and adapter. */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs after every test because the second test changes distribution and authenticate_client
	 * through SetProperty; without this the overrides would stay in the static Configuration for
	 * later tests.
	 */
	@After
	public void shipped() {
		Configuration.InitializeProperties();
	}

	/**
	 * Throws a NullPointerException if the id is not in the activity's layout, and a
	 * ClassCastException if it is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void controllerNamedByTheExtraFillsTheLayoutAndTakesTheMenu() throws Exception {
		Configuration.setApplicationContext(app);
		Phone phone = new Phone();
		// The Delicious share entry's intent is expected to open GenericDialog, with the share
		// action carried through to the login step checked at the end.
		Intent i = new ShareItem(0, "Delicious", ShareItem.DeliciousAction, false).getIntent(app);
		i.putExtra(Intent.EXTRA_TEXT, "http://h/story/n1").putExtra(Intent.EXTRA_TITLE, "City council");
		Activity d = phone.launch(i);
		assertTrue(d instanceof GenericDialog);
		// Joining both texts with a space lets one assertion check the url field and the title
		// field together.
		assertEquals("http://h/story/n1 City council", text(d, R.id.url) + " " + text(d, R.id.story_title));
		Menu m = new RoboMenu(d);
		// The menu must be filled before findItem can return the edit_login entry.
		assertTrue(d.onCreateOptionsMenu(m));
		d.onOptionsItemSelected(m.findItem(R.id.edit_login));
		Activity login = phone.settle();
		assertTrue(login instanceof LoginActivity);
		assertEquals(ShareItem.DeliciousAction, login.getIntent().getIntExtra("action", 0));
		login.finish(); // the cancelled sign-in comes back to the form
		// Reference equality shows the same dialog instance comes back to the top, not a new one,
		// and that it was not finished.
		assertTrue(phone.settle() == d && !d.isFinishing());
	}

	@Test
	public void missingControllerClosesItsHostSoTheCallerSeesACancel() throws Exception {
		Phone.ensureServer();
		Configuration.setApplicationContext(app);
		// the nook build signs in through com.handmark.express.nook.AuthController, which this build lacks
		Configuration.SetProperty("distribution", "nook");
		Configuration.SetProperty("authenticate_client", "com.handmark.express.AuthenticateClient");
		Phone phone = new Phone();
		phone.launch(BootLoader.class);
		// Waits up to 30000 ms for the SingleTaskActivity to reach the top before tapping
		// accept_btn; the launch settles asynchronously.
		phone.until(() -> phone.top() instanceof SingleTaskActivity, 30000).findViewById(R.id.accept_btn).performClick();
		phone.settle();
		// phone.seen holds every activity launched during the run, so a GenericDialog that has
		// already finished can still be found there.
		assertTrue(phone.seen.stream().anyMatch(a -> a instanceof GenericDialog && a.isFinishing()));
		// AccountSetup takes RESULT_CANCELED as "leave": no screen stays but the hidden ad host
		assertTrue(phone.seen.stream().allMatch(a -> a.isFinishing() || a instanceof AdMobActivity));
	}

	@Test
	public void viewerOpensAtTheTappedStoryOrPlayerWithTheNamedAdapter() throws Exception {
		// Bookmark 1 has three news items with t values 300, 200 and 100. Bookmark 16 has the
		// roster behavior and one item whose body lists players 28, 3 and 12, in that order.
		SportsAdapterTest.answer("<bookmark id=\"1\"><title>News</title><feed id=\"101\"/></bookmark>"
				+ "<bookmark id=\"16\"><behavior sports-football-roster=\"1\"/><title>Roster</title><feed id=\"161\"/></bookmark>"
				+ "<channel id=\"101\">" + SportsAdapterTest.item("a", 300, "Alpha news") + SportsAdapterTest.item("b", 200, "Bravo news")
				+ SportsAdapterTest.item("c", 100, "Charlie news") + "</channel><channel id=\"161\">" + SportsAdapterTest.item("r", 100,
						"<sports-content><team id=\"t\"><team-metadata><name full=\"Boston Bears\"/></team-metadata>" + player("28", "Leo Grant")
								+ player("3", "Eli Park") + player("12", "Max Turner") + "</team></sports-content>")
				+ "</channel>");
		Configuration.setActivityContext(app);
		Phone phone = new Phone();
		BaseItemsAdapter news = BaseItemsAdapter.createItemsAdapter(null, "G1");
		news.updateAvailableItems(false, false);
		// Rows are checked with instanceof because an adapter row need not be a BaseItem; only the
		// row with id "b" is clicked.
		for (int r = 0; r < news.getCount(); r++)
			if (news.getItem(r) instanceof BaseItem && ((BaseItem) news.getItem(r)).getId().equals("b"))
				news.onItemClicked(news.getItem(r)); // BOOKMARKID + STORY_ID
		ItemViewerActivity v = (ItemViewerActivity) phone.settle();
		assertTrue(v.getCurrentView() instanceof StoryView);
		assertTrue(Phone.texts(v.getCurrentView()).toString(), Phone.texts(v.getCurrentView()).contains("Bravo news"));

		BaseItemsAdapter roster = BaseItemsAdapter.createItemsAdapter(null, "G16");
		roster.updateAvailableItems(false, false);
		for (int p : new int[] { 1, 0 }) { // ITEMPOSITION 1; at 0 the STORY_ID (the team's item) is no page: the first
			roster.onItemClicked(roster.getItem(p));
			ItemViewerActivity card = (ItemViewerActivity) phone.settle();
			assertTrue(card.getCurrentView() instanceof FootballRosterView);
			// The players were given as 28, 3, 12, but the expected texts put #3 on the first page
			// and #12 on page 1. So position 1 lands on #12, and the team row at 0 falls back to
			// #3.
			assertTrue(Phone.texts(card.getCurrentView()).toString(), Phone.texts(card.getCurrentView()).contains(p == 1 ? "#12" : "#3"));
			// Finishing and settling before the next pass makes the next settle return the new
			// viewer rather than this one.
			card.finish();
			phone.settle();
		}
	}

	/**
	 * Builds one player element whose id is "p" plus the number, and whose uniform-number
	 * attribute is that number.
	 */
	static String player(String number, String name) {
		return "<player id=\"p" + number + "\"><player-metadata uniform-number=\"" + number + "\"><name full=\"" + name + "\"/></player-metadata></player>";
	}
}
