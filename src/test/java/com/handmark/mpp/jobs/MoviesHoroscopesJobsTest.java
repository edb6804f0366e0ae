/*
 * Drives the app's movie, horoscope, store, Facebook and web channels through Robolectric as a
 * user would, checking what the screen shows and which intents leave the app. Each test gets a
 * fresh Phone and a location fix in start(), then moves on with channel(), tap() and
 * contextMenu(), which all end in settle() so queued work runs before the next step reads the
 * screen. Screen text comes from the recursive find() and shown() walks over the top activity's
 * decor view. Intents sent outside the app are read from the end of phone.outside, and feed bodies
 * are fetched from the local server through get().
 */
package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.ImageViewerActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.SettingsActivity;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;
import com.handmark.mpp.widget.ContentViewGroup;
import com.handmark.mpp.widget.HoroscopesChooseSignActivity;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J1-J7 (movies), K1-K2 (horoscopes), L1-L3 (store, Facebook and web channels), on a phone in Boston. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1400dp")
public class MoviesHoroscopesJobsTest {
	/**
	 * The five titles in alphabetical order; browseMovieLists expects Now Playing to list exactly
	 * this order, and movies() uses the list as its filter.
	 */
	static final List<String> MOVIES = Arrays.asList("Night Shift", "Paper Dragons", "Rocket Summer", "The Lighthouse Keeper", "The Long Road Home");
	Phone phone;
	Activity home;

	@Before
	public void start() throws Exception {
		Phone.ensureServer();
		phone = new Phone();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled before the app starts so the app can ask it for updates;
		// the fix itself is only simulated after StartApp.start returns.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		home = StartApp.start(phone, "movies");
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(42.356);
		here.setLongitude(-71.062);
		// The fix carries the current time rather than zero.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here); // the phone's first fix arrives
	}

	/** The user swipes the home screen's gallery to the channel. */
	Activity channel(String label) {
		// The gallery is the navigator's second child. Every position whose Bookmark label matches
		// gets selected, so with duplicate labels the last one wins. With no match nothing
		// changes, and settle() returns whichever activity is on top.
		Gallery g = (Gallery) ((ViewGroup) home.findViewById(R.id.navigator)).getChildAt(1);
		for (int i = 0; i < g.getCount(); i++)
			if (g.getItemAtPosition(i) instanceof Bookmark && ((Bookmark) g.getItemAtPosition(i)).Label.equals(label))
				g.setSelection(i);
		return settle();
	}

	/** The visible view showing the text; of a paged view only the page on screen counts. */
	static View find(View v, String text) {
		return find(v, text, false);
	}

	/**
	 * With part true the raw text only has to contain the target; with part false the trimmed text
	 * must equal it exactly. The walk is depth-first in child order, and the first match wins.
	 */
	static View find(View v, String text, boolean part) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && (part ? ((TextView) v).getText().toString().contains(text) : text.equals(((TextView) v).getText().toString().trim())))
			return v;
		// Only the page on screen is searched, so text on other pages is never found.
		if (v instanceof ContentViewGroup)
			return find(((ContentViewGroup) v).getCurrentScreenView(), text, part);
		// The instanceof test in the loop condition lets plain views fall through to null without
		// a cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), text, part);
			if (r != null)
				return r;
		}
		return null;
	}

	/**
	 * Collects trimmed, non-empty texts depth-first. movies() and the Box Office sublist check
	 * both depend on this order matching the on-screen order.
	 */
	static List<String> shown(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
			out.add(((TextView) v).getText().toString().trim());
		if (v instanceof ContentViewGroup)
			return shown(((ContentViewGroup) v).getCurrentScreenView(), out);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			shown(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	List<String> shown() {
		return shown(phone.top().getWindow().getDecorView(), new ArrayList<>());
	}

	void assertShows(String... texts) {
		// shown() is evaluated twice: once for the failure message and once for the check.
		assertTrue(shown().toString(), shown().containsAll(Arrays.asList(texts)));
	}

	/** Movie titles in the order the screen shows them. */
	List<String> movies() {
		List<String> l = new ArrayList<>(shown());
		// retainAll keeps screen order and drops every text that is not a known title; a title
		// shown twice stays in the list twice.
		l.retainAll(MOVIES);
		return l;
	}

	/** Taps the text once shown: a list row is clicked as a row, anything else through its clickable view. */
	Activity tap(String text) {
		// Lists fill asynchronously, so this waits up to 10000 ms for the text before looking it
		// up.
		phone.until(() -> find(phone.top().getWindow().getDecorView(), text) != null, 10000);
		View v = find(phone.top().getWindow().getDecorView(), text);
		// Walks up from the text view. At each level, a view whose parent is an AdapterView is
		// treated as a row and item-clicked with its position and id. Otherwise the first
		// clickable view met, possibly the text view itself, is clicked. The row test comes first
		// at each level.
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> av = (AdapterView<?>) c.getParent();
				int pos = av.getPositionForView(c);
				av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
				return settle();
			}
			if (c.isClickable())
				return click(c);
		}
		// Reached when the walk ends at the root with neither a row nor a clickable view.
		throw new AssertionError("can't tap " + text);
	}

	/** Long-presses the list row showing the text and picks the entry of its context menu. */
	void contextMenu(String row, String entry) {
		View v = find(phone.top().getWindow().getDecorView(), row);
		// Climbs to the direct child of the ListView, which is the row that
		// showContextMenuForChild needs.
		while (!(v.getParent() instanceof ListView))
			v = (View) v.getParent();
		assertTrue(((ListView) v.getParent()).showContextMenuForChild(v));
		// The context menu is read back as the latest AlertDialog's list.
		ListView l = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Every entry whose text matches is clicked, with the position also passed as the id.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i).toString().equals(entry))
				l.performItemClick(l.getChildAt(i), i, i);
		settle();
	}

	Activity click(View v) {
		v.performClick();
		return settle();
	}

	Activity settle() {
		// Returns whatever activity is on top after the pause, which is how tap and channel report
		// where the user landed.
		phone.idle(400);
		return phone.top();
	}

	Intent outside() {
		// The most recent intent sent outside the app; this throws if none has been sent.
		return phone.outside.get(phone.outside.size() - 1);
	}

	void back() {
		// Finishing the top activity stands in for the back key.
		phone.top().finish();
		settle();
	}

	static String get(String path) throws Exception {
		// Reads the raw body at this path, such as a feed, so tests can compare it with what the
		// app renders.
		try (InputStream in = new URL("http://127.0.0.1:" + Phone.PORT + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void browseMovieLists() {
		channel("Movies");
		tap("My Theaters");
		// Theaters arrive only after the location fix is handled, so the list is awaited.
		phone.until(() -> shown().contains("Harbor Cinema 12"), 10000); // found near the phone
		assertShows("Harbor Cinema 12", "10 Tremont St", "Back Bay Screens", "Cambridge Picture House", "Add a theater");
		assertFalse(shown().contains("Lakeshore Theatres")); // Chicago is not near
		// A second tap on a heading closes it before the next heading is opened.
		tap("My Theaters");
		tap("Now Playing");
		phone.until(() -> movies().size() == 5, 10000);
		assertEquals(MOVIES, movies()); // the saved theaters' movies, by title
		assertShows("Movie search", "PG", "1 hr 48 min");
		tap("Rating");
		assertEquals("Paper Dragons", movies().get(0)); // 4.5 stars
		assertEquals("Night Shift", movies().get(4)); // 3 stars
		tap("Now Playing");
		tap("Near Me");
		assertEquals(5, movies().size());
		tap("Near Me");
		tap("Box Office");
		List<String> s = shown();
		// Takes the text just before and just after the title, which reads as rank, title and
		// gross because shown() keeps screen order.
		assertEquals(List.of("1", "The Lighthouse Keeper", "$18.4M"), s.subList(s.indexOf("The Lighthouse Keeper") - 1, s.indexOf("The Lighthouse Keeper") + 2));
		tap("Gross");
		assertEquals(List.of("Night Shift", "The Lighthouse Keeper", "Paper Dragons"), movies().subList(0, 3)); // cumulative takings
		assertTrue(shown().contains("$71.5M"));
	}

	@Test
	public void findSaveAndRemoveTheater() {
		channel("Movies");
		tap("My Theaters");
		Activity dialog = tap("Add a theater");
		assertTrue(shown().contains("Theater search"));
		tap("Search near me"); // every theater near Boston is saved already
		// The expected message is built from the same string resources the dialog formats, so the
		// check does not depend on their wording.
		assertEquals(String.format(dialog.getString(R.string.unable_to_complete_search), dialog.getString(R.string.no_additional_results_found)),
				((TextView) dialog.findViewById(R.id.mov_search_message)).getText().toString());
		tap("Change location");
		tap("Illinois");
		tap("Chicago");
		tap("Lakeshore Theatres");
		assertEquals("Theater added to My Theaters", ShadowToast.getTextOfLatestToast());
		assertTrue(shown().contains("Lakeshore Theatres"));
		contextMenu("Lakeshore Theatres", "Remove from favorites");
		assertFalse(shown().contains("Lakeshore Theatres"));
		assertTrue(shown().contains("Harbor Cinema 12"));
	}

	@Test
	public void searchForMovie() {
		channel("Movies");
		tap("Now Playing");
		Activity dialog = tap("Movie search");
		tap("Search near me");
		assertTrue(shown().contains("Please enter a movie name."));
		((EditText) dialog.findViewById(R.id.mov_edit_search)).setText("zeppelin");
		tap("Search near me");
		// The no-results text is awaited because the search answers asynchronously.
		phone.until(() -> shown().contains(String.format(dialog.getString(R.string.unable_to_complete_search), dialog.getString(R.string.no_results_found))), 10000);
		((EditText) dialog.findViewById(R.id.mov_edit_search)).setText("rocket");
		tap("Search near me");
		phone.until(() -> shown().contains("Results for rocket"), 10000);
		assertEquals(List.of("Rocket Summer"), movies());
		Activity detail = tap("Rocket Summer");
		// CUSTOMADAPTER names the class that renders the detail screen.
		assertEquals("com.handmark.express.movies.SearchMovieDetailAdapter", detail.getIntent().getStringExtra("CUSTOMADAPTER"));
		assertShows("Rocket Summer", "Cambridge Picture House", "1:00,4:00,7:00,9:45", "Harbor Cinema 12");
	}

	@Test
	public void movieDetailsAndShowtimes() {
		channel("Movies");
		tap("Now Playing");
		Activity detail = tap("Paper Dragons");
		assertTrue(detail instanceof ItemViewerActivity);
		assertShows("Paper Dragons", "G", "View details", "Today", "Cambridge Picture House", "12:30,3:15,6:00,8:45", "Harbor Cinema 12", "1:00,4:00,7:00,9:45");
		tap("View details");
		assertShows("Gorgeous hand-drawn adventure.", "Animation, Adventure", "Mo Tanaka", "2024-04-05");
		back();
		tap("Harbor Cinema 12");
		assertEquals("com.handmark.express.movies.ShowdatesDetailAdapter", phone.top().getIntent().getStringExtra("CUSTOMADAPTER"));
		assertShows("Paper Dragons", "1:00", "4:00", "7:00", "9:45", "Buy tickets");
	}

	@Test
	public void theaterDetailsCallAndMap() {
		channel("Movies");
		tap("My Theaters");
		tap("Harbor Cinema 12");
		assertShows("Harbor Cinema 12", "0.1mi", "Night Shift", "Rocket Summer", "11:45AM,2:30,5:15,8:00,10:30");
		assertFalse(shown().contains("The Long Road Home")); // not shown at this theater
		tap("View details");
		assertShows("6175550101", "$14.50", "12", "Wheelchair access, Listening devices, Stadium");
		tap("6175550101");
		assertEquals("tel:6175550101", outside().getDataString());
		// The address text includes a line break, and find() must match the trimmed text exactly.
		tap("10 Tremont St\nBoston,MA US");
		assertTrue(outside().getDataString(), outside().getDataString().startsWith("geo:"));
		// Either encoding of spaces in the query is accepted.
		assertTrue(outside().getDataString().contains("10+Tremont+St") || outside().getDataString().contains("10%20Tremont%20St"));
	}

	@Test
	public void buyTickets() {
		channel("Movies");
		tap("My Theaters");
		tap("Harbor Cinema 12");
		tap("Rocket Summer");
		View time = find(phone.top().getWindow().getDecorView(), "2:30");
		// buy_tickets is looked up within the parent of the "2:30" text, which is that showtime's
		// own row.
		click(((View) time.getParent()).findViewById(R.id.buy_tickets));
		String url = outside().getDataString();
		// show_time=14%3A30 is 2:30 as a 24-hour time with the colon URL-encoded; show_date is
		// today's date in MMddyyyy.
		String today = new SimpleDateFormat("MMddyyyy").format(new Date());
		for (String p : new String[] {"house_id=101", "movie_id=12", "movie_name=Rocket+Summer", "rating=PG", "show_date=" + today, "show_time=14%3A30"})
			assertTrue(url + " lacks " + p, url.contains(p));
	}

	@Test
	public void watchTrailer() {
		channel("Movies");
		tap("Now Playing");
		View row = find(phone.top().getWindow().getDecorView(), "Rocket Summer");
		// Climbs until an ancestor contains a trailer view; that ancestor is the movie's row.
		while (row.findViewById(R.id.trailer) == null)
			row = (View) row.getParent();
		View trailer = row.findViewById(R.id.trailer);
		// The trailer only becomes visible once its search has finished, so the test waits for it.
		phone.until(() -> trailer.getVisibility() == View.VISIBLE, 10000); // the trailer search found one
		click(row.findViewById(R.id.poster_container));
		assertEquals(Intent.ACTION_VIEW, outside().getAction());
		assertEquals("http://127.0.0.1:" + Phone.PORT + "/m.youtube.com/watch?v=rks02", outside().getDataString());
	}

	/** Opens the sign tabs; on the first visit the app asks for the birthday, the user sets today's. */
	Activity yourHoroscope() {
		channel("Horoscopes");
		tap("Your Sign");
		tap("Your Horoscope");
		assertTrue(phone.top() instanceof HoroscopesChooseSignActivity);
		// The birthday dialog's Set button confirms the date the dialog offers.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSet).performClick();
		return settle();
	}

	@Test
	public void readHoroscopes() throws Exception {
		channel("Horoscopes");
		tap("All Signs Today");
		phone.until(() -> find(phone.top().getWindow().getDecorView(), "Aries, Mar 21 - Apr 19\n", true) != null, 10000); // a row's byline names its sign
		tap("All Signs Today"); // closes again
		Activity a = yourHoroscope();
		// The selected sign's feed index is used to build the feed path below.
		int sign = HoroscopesHelper.getSelectedSign().getFeedIndex();
		assertEquals(HoroscopesHelper.getFirstSign(), HoroscopesHelper.getSelectedSign()); // the sign of today's date
		assertShows(HoroscopesHelper.getSelectedSign().getName(a), "Yesterday", "Today", "Tomorrow", "Birthday");
		String feed = "";
		for (int tab : new int[] {1, 2}) {
			if (tab == 2)
				tap("Tomorrow");
			// Sign 4 on tab 2, for example, gives "/feed/930420": two zero-padded digits for the
			// sign, one for the tab, then a trailing 0.
			feed = get(String.format("/feed/93%02d%d0", sign, tab));
			// (?s) lets . span newlines, so the whole description body is captured.
			String text = feed.replaceAll("(?s).*<description>(.*)</description>.*", "$1");
			// The digit seven characters from the end is taken as the star count. When the count
			// is above 1, the last eight characters are cut before searching, so only the text
			// before them has to be on screen.
			int stars = text.charAt(text.length() - 7) - '0';
			View story = find(a.getWindow().getDecorView(), stars > 1 ? text.substring(0, text.length() - 8) : text, true);
			assertTrue(feed + " not in " + shown(), story != null);
			// The stars row is looked up beside the story text, inside the same parent.
			View starsRow = ((View) story.getParent()).findViewById(R.id.layout_stars);
			// The stars row must be visible exactly when the count is above 1.
			assertEquals(stars > 1, starsRow.getVisibility() == View.VISIBLE);
		}
		click(a.findViewById(R.id.nav_save));
		// After saving, the GSAVED bookmark holds one item.
		assertEquals(1, ItemsDataCache.getInstance().getBookmarkItemById("GSAVED").getItemsCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.nav_unsave).getVisibility());
		Activity share = click(a.findViewById(R.id.nav_share));
		assertTrue(share instanceof GenericDialog);
		// After the loop, feed still holds tab 2's body, so the shared text must begin with that
		// feed's author.
		assertTrue(share.getIntent().getStringExtra("StoryBody").startsWith(feed.replaceAll("(?s).*<author>(.*)</author>.*", "$1"))); // tomorrow's, with its byline
	}

	@Test
	public void chooseSignFromSettings() {
		// Selecting the menu item directly skips opening the options menu.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		Activity settings = settle();
		assertTrue(settings instanceof SettingsActivity);
		tap("Your sign");
		assertTrue(phone.top() instanceof HoroscopesChooseSignActivity);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNoThanks).performClick(); // no birthday: the list of signs
		settle();
		tap("Leo");
		// Picking a sign closes the chooser and returns to the same Settings instance.
		assertTrue(phone.top() == settings);
		assertEquals("Leo", HoroscopesHelper.getSelectedSign().getName(settings));
		assertTrue(shown().contains("Your sign is Leo"));
	}

	@Test
	public void storeChannel() {
		channel("App Store");
		assertShows("Chess Deluxe", "$2.99", "Sudoku Daily", "$0.99");
		Activity item = tap("Chess Deluxe");
		assertShows("Chess Deluxe", "$2.99", "Play against eight levels of computer opponents.");
		click(item.findViewById(R.id.full1));
		assertTrue(phone.top() instanceof ImageViewerActivity);
		back();
		tap("Buy");
		String url = outside().getDataString();
		// The buy link must point at the store item on the local server, with the app given as the
		// first query parameter.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + Phone.PORT + "/story/s1?app=chess&"));
		for (String p : new String[] {"mpp_id=u", "mppDN=", "l=en-US", "r_id=mpp"})
			assertTrue(url + " lacks " + p, url.contains(p));
	}

	@Test
	public void facebookChannel() {
		// the Facebook channel needs a build with a Facebook app id (the shipped one shares through the server)
		com.handmark.mpp.data.Configuration.SetProperty("facebook_app_id", "1");
		// The finally block resets the property even if an assertion fails, so it does not carry
		// into later tests.
		try {
			tap("More categories");
			View row = find(phone.top().getWindow().getDecorView(), "Facebook");
			while (!(row.getParent() instanceof ListView))
				row = (View) row.getParent();
			// The favorites icon on the Facebook row adds the channel to the home screen.
			row.findViewById(R.id.favorites_image).performClick(); // the user adds the channel
			settle();
			back();
			// Activities started from here on are taken to be the login attempts.
			int before = phone.seen.size();
			channel("Facebook");
			List<Activity> login = new ArrayList<>(phone.seen.subList(before, phone.seen.size()));
			assertFalse(login.isEmpty());
			for (Activity l : login) {
				// Every login activity must be the Facebook controller, cancelled and finishing.
				assertEquals("com.handmark.facebook.FacebookSimpleController", l.getIntent().getStringExtra("ACTIVITYCONTROLLER"));
				assertEquals(Activity.RESULT_CANCELED, shadowOf(l).getResultCode());
				assertTrue(l.isFinishing());
			}
			assertTrue(phone.top() == home);
			assertTrue(shown().contains("Loading headlines…")); // nothing comes without sign-in
		} finally {
			com.handmark.mpp.data.Configuration.SetProperty("facebook_app_id", "");
		}
	}

	@Test
	public void webChannel() {
		Activity a = channel("Around Town");
		assertShows("Around Town home page", "New parking rules downtown");
		WebView web = null;
		// Walks outward from the headline text, searching each ancestor's children for
		// webview_instance, and stops at the first one found.
		for (View v = find(a.getWindow().getDecorView(), "New parking rules downtown"); web == null; v = (View) v.getParent())
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount() && web == null; i++)
				if (((ViewGroup) v).getChildAt(i).findViewById(R.id.webview_instance) != null)
					web = ((ViewGroup) v).getChildAt(i).findViewById(R.id.webview_instance);
		assertEquals("http://127.0.0.1:" + Phone.PORT + "/story/w1", shadowOf(web).getLastLoadedUrl());
		String link = "http://127.0.0.1:" + Phone.PORT + "/story/w2";
		// A true return means the app handled the link itself instead of letting the web view load
		// it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link)); // the user taps a link in the page
		Activity page = settle();
		assertTrue(page instanceof GenericActivity);
		assertEquals(link, page.getIntent().getStringExtra("WebViewUrl"));
		// USENAVBAR asks the opened page to show its navigation bar.
		assertTrue(page.getIntent().getBooleanExtra("USENAVBAR", false));
	}
}
