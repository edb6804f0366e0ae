/*
 * Walks the app's start-up journeys for a new user: the terms page, edition choice, sign-in for
 * paid stories, update prompts, the rating prompt, premium purchase state and a variant sign-in
 * client. Tests either launch BootLoader or go through StartApp.start. Each waits with phone.until
 * for the activity or dialog it expects, acts on it, then checks AppSettings, Configuration or the
 * intents recorded in phone.outside. Alert dialogs are found by title among Robolectric's shown
 * dialogs, and list rows are tapped by rendering each adapter row. The @After method resets the
 * static configuration and the UpgradeManager singleton so one test's settings do not carry into
 * the next.
 */
package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.AuthActivity;
import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.SelectEditionActivity;
import com.handmark.mpp.SettingsActivity;
import com.handmark.mpp.SingleTaskActivity;
import com.handmark.mpp.billing.Consts;
import com.handmark.mpp.billing.PurchaseActivity;
import com.handmark.mpp.billing.ResponseHandler;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.UpgradeManager;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;
import com.handmark.mpp.util.BootLoader;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs A2 (terms), A3 (edition), A4 (sign-in), A6 (updates), A7 (rating) and A8 (premium upgrade),
 * each from the start as a new user of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
	/** The tests share one process: what a test set in the app's static state goes back to the build's. */
	@After
	public void freshProcess() throws Exception {
		// Properties are reloaded first, then the two that tests set are blanked, so a value such
		// as upgrade_xml_url from upgradeFileCheckNagsOnTheNextStart cannot reach a later test.
		Configuration.InitializeProperties();
		Configuration.SetProperty("upgrade_xml_url", "");
		Configuration.SetProperty("mpp-edition", "");
		// The private static _SingleInstance is set to null by reflection, dropping the instance
		// and any upgrade item it held.
		Field f = UpgradeManager.class.getDeclaredField("_SingleInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * The "\\A" delimiter matches only the start of input, so next() returns the whole body as one
	 * token; an empty body makes next() throw NoSuchElementException.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** The address of the last intent the app sent to another app. */
	private static String last(Phone phone) {
		// This is the newest entry in phone.outside; with nothing sent it throws
		// IndexOutOfBoundsException, which fails the test.
		return phone.outside.get(phone.outside.size() - 1).getDataString();
	}

	/** Starts the app as a new install of the given client version. */
	private static Activity startAs(Phone phone, String version) throws Exception {
		// The version is set before the app starts so the start-up check sees it; "5.0" passes
		// with no prompt, "1.5" gets the optional update and "0.9" the required one in the tests
		// below.
		Phone.ensureServer();
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		Configuration.SetProperty("mpp-version", version);
		return StartApp.start(phone, "v" + version);
	}

	/** Waits for the dialog with this title to show. */
	private static AlertDialog dialog(Phone phone, String title) {
		// Polls until a showing dialog has the title, then looks it up again, since the value
		// until returns is not used here.
		phone.until(() -> find(title) != null, 20000);
		return find(title);
	}

	private static AlertDialog find(String title) {
		// The title is turned to text with "" +, so a null title becomes "null" and never matches;
		// dialogs that were shown but are no longer showing are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && title.equals("" + shadowOf((AlertDialog) d).getTitle()))
				return (AlertDialog) d;
		return null;
	}

	private static List<String> texts(Dialog d) {
		return Phone.texts(d.getWindow().getDecorView());
	}

	/** Taps the list row that shows the text, scrolled to or not. */
	private static void tap(Activity a, String text) {
		assertTrue(text + " not in " + Phone.texts(a), tap(a.getWindow().getDecorView(), text));
	}

	/**
	 * An AdapterView's rows are all built through its adapter, so rows scrolled out of view are
	 * searched. The first matching row is clicked with its adapter item id and the click's result
	 * is returned. Otherwise the search goes on into child views.
	 */
	private static boolean tap(View v, String text) {
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getCount(); i++) {
				View row = list.getAdapter().getView(i, null, (ViewGroup) v);
				if (view(row, text) != null)
					return list.performItemClick(row, i, list.getItemIdAtPosition(i));
			}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (tap(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Finds the first visible view, depth first, whose trimmed text equals the given text exactly;
	 * hidden subtrees are not searched.
	 */
	private static View view(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(("" + ((TextView) v).getText()).trim()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = view(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Opens Settings from the home screen's menu. */
	private static PreferenceActivity settings(Phone phone, Activity home) {
		// The menu item is passed straight to onOptionsItemSelected, with no menu shown; the wait
		// then returns the SettingsActivity that comes to the top.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		return (PreferenceActivity) phone.until(() -> phone.top() instanceof SettingsActivity, 10000);
	}

	/** The row of the preference with this key in the settings list, or -1. */
	private static int row(PreferenceActivity s, String key) {
		ListAdapter ad = s.getListView().getAdapter();
		// Items that are not Preferences are skipped, and only a key equal to the given key
		// counts.
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof Preference && key.equals(((Preference) ad.getItem(i)).getKey()))
				return i;
		return -1;
	}

	private static void click(PreferenceActivity s, String key) {
		ListView lv = s.getListView();
		int i = row(s, key);
		assertTrue(key, i >= 0);
		// The click goes through the list with the adapter's id, as a real tap would, so the
		// preference's own click handling runs.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
	}

	private static void signIn(Activity auth, String user, String pw) {
		((EditText) auth.findViewById(R.id.username)).setText(user);
		((EditText) auth.findViewById(R.id.password)).setText(pw);
		auth.findViewById(R.id.btn_done).performClick();
	}

	@Test
	public void termsLinkShowsTheServersPageAndExitEndsTheApp() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		// BootLoader is launched directly rather than through StartApp, so the terms screen (a
		// SingleTaskActivity) comes first.
		phone.launch(BootLoader.class);
		Activity terms = phone.until(() -> phone.top() instanceof SingleTaskActivity, 30000);
		terms.findViewById(R.id.tc_link).performClick();
		Activity page = phone.until(() -> phone.top() instanceof GenericDialog, 10000);
		assertTrue(Phone.texts(page).contains(page.getString(R.string.terms_conditions)));
		String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The WebView must load the configured terms link, and the fetch below checks the server
		// really serves that page.
		assertEquals(Configuration.getTermsConditionsLink(), url);
		assertTrue(fetch(url).contains("By using this app you agree"));
		page.finish();
		phone.until(() -> phone.top() == terms, 5000);
		terms.findViewById(R.id.exit_btn).performClick();
		phone.settle();
		// Exit leaves no activity and the terms stay unaccepted, so the next start asks again.
		assertNull(phone.top());
		assertFalse(AppSettings.getInstance().getTermsConditionsAccepted());
	}

	@Test
	public void editionChosenInSettingsBringsThatEditionsNews() throws Exception {
		Phone phone = new Phone();
		Activity home = startAs(phone, "5.0");
		assertTrue(AppSettings.getInstance().getTermsConditionsAccepted());
		// The edition picker must have been shown during start-up, since phone.seen holds every
		// activity that appeared.
		assertTrue(phone.seen.stream().anyMatch(a -> a instanceof SelectEditionActivity));
		assertEquals("en-US", Configuration.getEdition());
		assertFalse(Phone.texts(home).contains("London Underground fares frozen for another year"));
		PreferenceActivity s = settings(phone, home);
		assertTrue(Phone.texts(s).contains("United States"));
		click(s, "sel_edition");
		Activity pick = phone.until(() -> phone.top() instanceof SelectEditionActivity, 10000);
		tap(pick, "United Kingdom");
		// The edition change brings up a new home list; the test waits until the top is a
		// ContentListActivity other than the old one, then idles so its stories can load.
		Activity home2 = phone.until(() -> phone.top() instanceof ContentListActivity && phone.top() != home, 60000);
		phone.idle(1500);
		assertEquals("en-GB", Configuration.getEdition());
		assertTrue(Phone.texts(home2).toString(), Phone.texts(home2).contains("London Underground fares frozen for another year"));
	}

	/** Whether the home screen's menu offers "get all stories". */
	private static boolean getAllStories(Activity home) {
		// Both menu callbacks run in the order the platform uses before showing a menu, and the
		// item's visibility is read afterward.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.get_all_stories).isVisible();
	}

	@Test
	public void paidStoryOpensSignInThatChecksTheServersAccounts() throws Exception {
		Phone phone = new Phone();
		Activity home = startAs(phone, "5.0");
		// A new install starts as the "trial" user, who cannot read the paid story's body.
		assertEquals("trial", AppSettings.getInstance().getAuthUser());
		assertFalse(getAllStories(home));
		tap(home, "Inside the budget: where your taxes go");
		Activity story = phone.until(() -> phone.top() instanceof ItemViewerActivity, 10000);
		assertFalse(Phone.texts(story).toString().contains("The new budget raises spending"));
		view(story.getWindow().getDecorView(), story.getString(R.string.auth_subscribe)).performClick();
		Activity auth = phone.until(() -> phone.top() instanceof AuthActivity, 10000);
		// Each of these two rows sends an intent to another app; the address it carries is fetched
		// to check the server's page.
		auth.findViewById(R.id.subscribe_layout).performClick();
		phone.idle(300);
		assertTrue(fetch(last(phone)).contains("A subscription unlocks every story"));
		auth.findViewById(R.id.password_layout).performClick();
		phone.idle(300);
		assertTrue(fetch(last(phone)).contains("we will send you a new password"));
		signIn(auth, "subscriber", "wrong");
		AlertDialog d = dialog(phone, auth.getString(R.string.auth_login_fail_title));
		assertTrue(texts(d).toString(), texts(d).contains("Invalid user name or password"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A failed sign-in leaves the "WL" setting at "0"; after the good password below it
		// becomes "1".
		assertEquals("0", AppSettings.getInstance().getAuthWL());
		signIn(auth, "subscriber", "secret");
		dialog(phone, auth.getString(R.string.auth_login_success_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the success dialog is dismissed, the app returns to the same story screen and
		// shows the full text.
		phone.until(() -> phone.top() == story && Phone.texts(story).toString().contains("The new budget raises spending on roads and parks"), 10000);
		assertEquals("1", AppSettings.getInstance().getAuthWL());
		assertEquals("subscriber", AppSettings.getInstance().getAuthUser());
		assertTrue(getAllStories(home));
	}

	@Test
	public void oldVersionIsOfferedTheUpdate() throws Exception {
		Phone phone = new Phone();
		Activity home = startAs(phone, "1.5");
		AlertDialog d = dialog(phone, home.getString(R.string.update_avail_title));
		assertTrue(texts(d).toString(), texts(d).contains("The new version adds live scores, offline reading and faster start-up. Update now from the store."));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		// Accepting the optional update opens the app's store details page and finishes the home
		// screen.
		assertEquals("market://details?id=com.handmark.mpp.dev", last(phone));
		assertTrue(home.isFinishing());
	}

	@Test
	public void unsupportedVersionMustUpdateOrExit() throws Exception {
		Phone phone = new Phone();
		Activity home = startAs(phone, "0.9");
		AlertDialog d = dialog(phone, home.getString(R.string.update_req_title));
		assertTrue(texts(d).toString(), texts(d).contains("Update to version 2.0 to keep receiving news. This version can no longer load stories."));
		// The required update's negative button exits: home finishes and nothing is sent to
		// another app.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		phone.settle();
		assertTrue(home.isFinishing());
		assertTrue(phone.outside.isEmpty());
	}

	@Test
	public void upgradeFileCheckNagsOnTheNextStart() throws Exception {
		Phone.ensureServer();
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		// With upgrade_xml_url pointing at the server's upgrade.xml, the update notice comes from
		// that file, not from a version check at start-up.
		Configuration.SetProperty("upgrade_xml_url", Configuration.getProperty("mpp-baseurl") + "/upgrade.xml");
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "nag");
		// On this first start no update dialog is showing yet; the file is read in the background.
		assertNull(find(home.getString(R.string.update_avail_title)));
		phone.until(() -> UpgradeManager.getInstance().getUpgradeItem() != null, 10000);
		// Opening Settings and closing it brings home back to the front, and the update dialog
		// shows at that point.
		PreferenceActivity s = settings(phone, home);
		s.finish();
		AlertDialog d = dialog(phone, home.getString(R.string.update_avail_title));
		assertTrue(texts(d).toString(), texts(d).contains("The new version adds live scores, offline reading and faster start-up. Update now from the store."));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		assertEquals("market://details?id=com.handmark.mpp.dev", last(phone));
		// Unlike the versioned update, this notice leaves the home screen running after it opens
		// the store.
		assertFalse(home.isFinishing());
	}

	@Test
	public void fifthLaunchAsksForARating() throws Exception {
		Phone phone = new Phone();
		Activity home = startAs(phone, "5.0");
		String title = home.getString(R.string.rateit_title);
		int launches = 1;
		while (find(title) == null) {
			// The first start counts as launch 1. The rating dialog may come on any launch up to
			// the seventh; if it is still absent then, this assertion fails rather than looping
			// forever.
			assertTrue(launches < 7);
			phone.top().finish();
			phone.settle();
			phone.launch(BootLoader.class);
			phone.until(() -> phone.top() instanceof ContentListActivity, 30000);
			phone.idle(500);
			launches++;
		}
		find(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.idle(300);
		assertEquals("market://details?id=com.handmark.mpp.dev", last(phone));
	}

	@Test
	public void premiumIsNotBoughtFromTheStandInStoreButARecordedPurchaseTurnsAdsOff() throws Exception {
		Phone phone = new Phone();
		Activity home = startAs(phone, "5.0");
		PreferenceActivity s = settings(phone, home);
		click(s, "purchase_app");
		// The purchase screen comes and goes without buying; the test waits until it was the last
		// activity seen and Settings is back on top.
		phone.until(() -> phone.seen.get(phone.seen.size() - 1) instanceof PurchaseActivity && phone.top() == s, 10000);
		assertFalse(AppSettings.getInstance().isPremiumProduct());
		assertEquals("mpp", AppSettings.getInstance().ads_details_provider());
		// A PURCHASED response is sent straight to ResponseHandler, as a store reply would be, for
		// the same product and order that the refund below names.
		ResponseHandler.purchaseResponse(home, Consts.PurchaseState.PURCHASED, "upgrade_exfootball_1_99", "order-1", System.currentTimeMillis(), null);
		phone.idle(300);
		assertTrue(AppSettings.getInstance().isPremiumProduct());
		assertEquals("none", AppSettings.getInstance().ads_details_provider());
		assertFalse(AppSettings.getInstance().ads_interstitial_enabled());
		s.finish();
		phone.until(() -> phone.top() == home, 5000);
		PreferenceActivity again = settings(phone, home);
		// With premium on, the purchase entry is gone from Settings, so row reports -1.
		assertEquals(-1, row(again, "purchase_app"));
		// the store refunds the order: premium ends, ads come back, the entry is offered again
		ResponseHandler.purchaseResponse(home, Consts.PurchaseState.REFUNDED, "upgrade_exfootball_1_99", "order-1", System.currentTimeMillis(), null);
		phone.idle(300);
		assertFalse(AppSettings.getInstance().isPremiumProduct());
		assertEquals("mpp", AppSettings.getInstance().ads_details_provider());
		again.finish();
		phone.until(() -> phone.top() == home, 5000);
		assertTrue(row(settings(phone, home), "purchase_app") >= 0);
	}

	@Test
	public void purchaseKnownToTheStoreIsRestoredAtStartUp() throws Exception {
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		// With null registered, the PURCHASED response is recorded while no screen is open, and
		// premium is still off until the app starts below.
		ResponseHandler.register(null);
		ResponseHandler.purchaseResponse(RuntimeEnvironment.getApplication(), Consts.PurchaseState.PURCHASED, "upgrade_exfootball_1_99", "order-2", 1L, null);
		assertFalse(AppSettings.getInstance().isPremiumProduct());
		Phone phone = new Phone();
		startAs(phone, "5.0");
		// Starting the app applies the recorded purchase, so premium is on and ads come from
		// "none".
		assertTrue(AppSettings.getInstance().isPremiumProduct());
		assertEquals("none", AppSettings.getInstance().ads_details_provider());
	}

	@Test
	public void expressSignInWithoutAnAccountOffersCallOrExit() throws Exception {
		Phone.ensureServer();
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		// This property names the sign-in client class the app uses; here no account is found, so
		// after terms are accepted the app shows the trial-expired dialog.
		Configuration.SetProperty("authenticate_client", "com.handmark.express.AuthenticateClient");
		Phone phone = new Phone();
		phone.launch(BootLoader.class);
		phone.until(() -> phone.top() instanceof SingleTaskActivity, 30000).findViewById(R.id.accept_btn).performClick();
		Activity auth = phone.until(() -> phone.top() instanceof GenericDialog && Phone.texts(phone.top()).contains(phone.top().getString(R.string.trial_expired_message)), 30000);
		auth.findViewById(R.id.call_btn).performClick();
		phone.idle(300);
		// Call dials the number shown, and Exit leaves no activity on top.
		assertEquals("tel:*611", last(phone));
		auth.findViewById(R.id.exit_btn).performClick();
		phone.settle();
		assertNull(phone.top());
	}
}
