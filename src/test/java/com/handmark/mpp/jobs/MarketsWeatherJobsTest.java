/*
 * Walks the markets and weather channels as a user would under Robolectric: opening the category
 * drawer, tapping rows, long-pressing for context menus, and checking the texts that lists,
 * dialogs and detail pages show. The static helpers build on each other: channel returns the
 * home's content ListView, show scrolls a row with a given text into view, shown maps an adapter
 * position to its on-screen child, and tap and menu use both to click. After each action a helper
 * calls phone.idle or phone.until, so the main looper and server replies catch up before the next
 * read. The HostGeocoder shadow answers reverse geocoding only near one point, which the location
 * test feeds in.
 */
package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.express.common.ExpressSettings;
import com.handmark.express.stocks.PEXStockView;
import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.PreparedDialogs;
import com.handmark.mpp.host.StartApp;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.StockView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs H1-H4 (markets) and I1-I3 (weather), run from the home screen on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = { MarketsWeatherJobsTest.HostGeocoder.class, PreparedDialogs.class })
public class MarketsWeatherJobsTest {
	/** Goes to a channel as the user does: opens the category drawer by its handle and taps the channel. */
	static ListView channel(Phone phone, Activity home, String label) {
		// The handle gets a down event and an up event 40 ms apart at the same point, a tap rather
		// than a drag.
		View handle = home.findViewById(R.id.topPanelHandle);
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
		phone.idle(300);
		AdapterView<?> drawer = home.findViewById(R.id.category_list);
		// Clicks every drawer row whose Bookmark label matches; the child index subtracts the
		// first visible position because getChildAt counts only views on screen. With no match
		// nothing is clicked and the current content view is returned.
		for (int i = 0; i < drawer.getCount(); i++)
			if (drawer.getItemAtPosition(i) instanceof Bookmark && ((Bookmark) drawer.getItemAtPosition(i)).Label.equals(label))
				drawer.performItemClick(drawer.getChildAt(i - drawer.getFirstVisiblePosition()), i, i);
		phone.idle(500);
		// Assumes home is a BaseItemListActivity whose content view is a ListView; otherwise a
		// cast throws.
		return (ListView) ((BaseItemListActivity) home).getContentView();
	}

	/** The texts of every row of the list, in order. */
	static List<String> rows(ListView lv) {
		List<String> l = new ArrayList<>();
		// Builds each row fresh from the adapter with no convert view, so rows off screen are
		// included; the result is one flat list of texts, not one entry per row.
		for (int i = 0; i < lv.getCount(); i++)
			l.addAll(Phone.texts(lv.getAdapter().getView(i, null, lv)));
		return l;
	}

	/** Scrolls the first row showing the text into view and returns its position. */
	static int show(Phone phone, ListView lv, String text) {
		// Searches adapter views rather than visible children, then setSelection brings the match
		// on screen; with no match the AssertionError lists every row's texts.
		for (int i = 0; i < lv.getCount(); i++)
			if (Phone.texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
				lv.setSelection(i);
				phone.idle(100);
				return i;
			}
		throw new AssertionError(text + " not in " + rows(lv));
	}

	static View shown(ListView lv, int i) {
		// Valid only after show has scrolled position i on screen; otherwise the index falls
		// outside the visible children.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	static void tap(Phone phone, ListView lv, String text) {
		int i = show(phone, lv, text);
		// Passes the adapter's item id so click listeners receive the same id a real tap would.
		lv.performItemClick(shown(lv, i), i, lv.getAdapter().getItemId(i));
		phone.idle(400);
	}

	/** Long-presses the row and picks the context menu entry; returns the menu's texts. */
	static List<String> menu(Phone phone, ListView lv, String text, String entry) {
		// The long-press must open a menu, and the latest dialog is taken to be that menu; the
		// first ListView found in its decor view holds the entries.
		assertTrue(lv.showContextMenuForChild(shown(lv, show(phone, lv, text))));
		ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Entries are read before one is tapped, so the returned texts are those the menu offered.
		List<String> shown = rows(items);
		tap(phone, items, entry);
		return shown;
	}

	// Depth-first search: returns the view itself if it matches, else the first match among the
	// children in order, else null.
	static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), c);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Waits until the list shows (or no longer shows) the text. */
	static void until(Phone phone, ListView lv, String text, boolean shows) {
		// Polls up to 20 seconds until whether the rows contain the text equals shows, so it
		// serves both for a row to appear and for one to go.
		phone.until(() -> rows(lv).contains(text) == shows, 20000);
	}

	static List<String> texts(Dialog d) {
		return Phone.texts(d.getWindow().getDecorView());
	}

	/** The host's geocoder (Robolectric has none): the phone's position in Miami has a street address. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.US);
			a.setLocality("Miami");
			a.setAdminArea("FL");
			a.setCountryCode("US");
			// The max argument is not used. A point counts when the sum of its distances in
			// degrees from latitude 25.77 and longitude -80.19 is under 0.1: 25.77, -80.19 gives 0
			// and the one Miami address, while 41.88, -87.63 gives 16.11 + 7.44 = 23.55 and an
			// empty list.
			return Math.abs(lat - 25.77) + Math.abs(lon + 80.19) < 0.1 ? Arrays.asList(a) : new ArrayList<Address>();
		}
	}

	@Test
	public void marketListsShowQuotesAndToggleChange() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "h1");
		ListView lv = channel(phone, home, "Markets");
		assertTrue(Phone.texts(home).toString(), Phone.texts(home).containsAll(Arrays.asList("Indices", "My Stocks", "Commodities", "Currencies")));
		tap(phone, lv, "Indices");
		// Waits for a quote value because the index rows fill in only after the server answers.
		until(phone, lv, "38675.68", true);
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList(".DJI", "Dow Jones Industrial Average", "38675.68", "0.32%", ".SPX", "S&P 500")));
		// the change box cycles percent and points
		shown(lv, show(phone, lv, ".DJI")).findViewById(R.id.item_change).performClick();
		phone.idle(300);
		// Looks the row up again after the click, so the assertion reads the view the list shows
		// now.
		TextView change = shown(lv, show(phone, lv, ".DJI")).findViewById(R.id.item_change);
		// After one click the .DJI box shows points, 125.08, instead of the 0.32% listed before.
		assertEquals("125.08", change.getText().toString());
		assertEquals(android.graphics.Color.WHITE, change.getCurrentTextColor()); // reads on the green and red boxes
		assertEquals(Arrays.asList("View details", "Share index"), menu(phone, lv, ".SPX", "Share index"));
		assertTrue(phone.top() instanceof GenericDialog);
		// Share passes name, symbol, price and change as the story title to GenericDialog.
		assertEquals("S&P 500 (.SPX) 5127.79 9.64", phone.top().getIntent().getStringExtra(Utils.STORYTITLE));
		phone.top().finish();
		// Closing the share screen and settling brings the list back on top before the next tap.
		phone.settle();
		tap(phone, lv, "Commodities");
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList("Gold", "USD per ounce", "2301.70", "Crude Oil")));
		tap(phone, lv, "Currencies");
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList("Euro / US Dollar", "1.0762", "USD", "JPY")));
	}

	@Test
	public void addAndRemoveStockSymbolsThenStockDetail() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "h2");
		ListView lv = channel(phone, home, "Markets");
		tap(phone, lv, "My Stocks");
		tap(phone, lv, "Add stocks");
		Activity add = phone.top();
		add.findViewById(R.id.stock_help).performClick();
		phone.idle(300);
		// The help button opens a web page whose URL ends in symbols.html.
		assertTrue(shadowOf((WebView) phone.top().findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/symbols.html"));
		phone.top().finish();
		phone.settle();
		EditText field = add.findViewById(R.id.stock_symbols);
		// Input is lowercase and comma separated; the rejected symbol comes back as ZZZZ, in upper
		// case.
		field.setText("ibm, zzzz");
		add.findViewById(R.id.stock_add).performClick();
		// the server took IBM; the unknown symbol is put back for editing
		phone.until(() -> field.getText().toString().equals("ZZZZ"), 20000);
		assertTrue(Phone.texts(add).contains("Symbol not found:"));
		field.setText("GOOG");
		add.findViewById(R.id.stock_add).performClick();
		phone.until(() -> add.isFinishing(), 20000);
		// The toast counts both rounds: IBM from the first add and GOOG from the second.
		assertEquals("2 symbols added", ShadowToast.getTextOfLatestToast());
		phone.settle();
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList("MSFT", "IBM", "International Business Machines", "GOOG", "Alphabet Inc.")));
		// The context menu for a stock offers three entries; picking Remove stock must take MSFT
		// out of the list, which the next wait checks.
		assertEquals(Arrays.asList("View details", "Share stock", "Remove stock"), menu(phone, lv, "MSFT", "Remove stock"));
		until(phone, lv, "MSFT", false);

		// H3: the stock's detail, its related news, share, and remove from the detail
		tap(phone, lv, "IBM");
		View stock = ((ItemViewerActivity) phone.top()).getCurrentView();
		assertTrue(stock instanceof StockView);
		assertTrue(Phone.texts(stock).toString(), Phone.texts(stock).containsAll(Arrays.asList("International Business Machines", "166.20", "0.55 (0.33%)",
				"165.08 - 167.00", "120.55 - 199.18", "3900000", "International Business Machines market report")));
		((ViewGroup) stock.findViewById(R.id.relatednews_layout)).getChildAt(0).performClick();
		phone.idle(300);
		WebView web = phone.top().findViewById(R.id.web_view);
		// Related news is loaded with loadDataWithBaseURL, so the wait reads the HTML passed
		// rather than a URL.
		phone.until(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("last traded at 166.20"), 20000);
		phone.top().finish();
		phone.settle();
		stock.findViewById(R.id.stock_share).performClick();
		phone.idle(300);
		assertEquals("International Business Machines (IBM) 166.20 0.55", phone.top().getIntent().getStringExtra(Utils.STORYTITLE));
		phone.top().finish();
		phone.settle();
		stock.findViewById(R.id.stock_remove).performClick();
		until(phone, lv, "IBM", false);
		// the page still shares the stock that the list no longer holds
		stock.findViewById(R.id.stock_share).performClick();
		phone.idle(300);
		assertEquals("International Business Machines (IBM) 166.20 0.55", phone.top().getIntent().getStringExtra(Utils.STORYTITLE));
		phone.top().finish();
		phone.settle();
		// Finishes the stock detail itself, after the share screen above was closed.
		phone.top().finish();
		// the server keeps the list: a refresh brings the same symbols
		home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		// The refresh reloads the list from the server; AAPL and GOOG are there while IBM and MSFT
		// are gone, so both removals reached the server.
		phone.idle(1500);
		List<String> after = rows(lv);
		assertTrue(after.toString(), after.containsAll(Arrays.asList("AAPL", "GOOG")) && !after.contains("IBM") && !after.contains("MSFT"));
	}

	@Test
	public void myStocksAndIndicesOnTheExpressChannel() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "h4");
		ListView lv = channel(phone, home, "My Stocks Live");
		// Opening this channel must have created the STOCKS account in ExpressSettings.
		assertTrue(ExpressSettings.getInstance().isAccountCreated("STOCKS"));
		until(phone, lv, "MSFT", true); // the quotes replace the symbols' placeholders
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList("AAPL", "Apple Inc.", "183.38", "IBM", "MSFT", "Add stocks")));
		tap(phone, lv, "Add stocks");
		Dialog add = ShadowDialog.getLatestDialog();
		EditText field = add.findViewById(R.id.stock_symbols);
		field.setText("goog, zzzz");
		add.findViewById(R.id.stock_add).performClick();
		// On this channel the rejected symbol returns with a US: prefix, and the known one is
		// added to the list while the dialog stays open.
		phone.until(() -> field.getText().toString().equals("US:ZZZZ"), 20000);
		assertTrue(texts(add).contains("Symbol not found:"));
		until(phone, lv, "Alphabet Inc.", true);
		assertFalse(rows(lv).contains("US:ZZZZ"));
		add.dismiss();
		assertEquals(Arrays.asList("View details", "Share stock", "Remove stock"), menu(phone, lv, "IBM", "Remove stock"));
		assertFalse(rows(lv).contains("IBM"));
		tap(phone, lv, "AAPL");
		View stock = ((ItemViewerActivity) phone.top()).getCurrentView();
		assertTrue(stock instanceof PEXStockView);
		assertTrue(Phone.texts(stock).toString(), Phone.texts(stock).containsAll(Arrays.asList("Apple Inc.", "183.38", "180.92 - 184.10", "58100000")));
		stock.findViewById(R.id.stock_remove).performClick();
		phone.top().finish();
		phone.settle();
		// Exact rows after IBM and AAPL are removed: a Today header, then symbol, name, price and
		// change for each stock, then the add row.
		assertEquals(Arrays.asList("Today", "GOOG", "Alphabet Inc.", "168.99", "1.0355642", "MSFT", "Microsoft Corp.", "406.66", "-0.78198004", "Add stocks"), rows(lv));
		// The STOCKS preferences hold the remaining symbols with a US: prefix, each followed by a
		// comma.
		assertEquals("US:MSFT,US:GOOG,", RuntimeEnvironment.getApplication().getSharedPreferences("STOCKS", 0).getString("symbols", ""));
		lv = channel(phone, home, "Market Indices Live");
		until(phone, lv, ".SPX", true);
		// The indices channel lists quotes but has no Add stocks row.
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList("Dow Jones Industrial Average", "38675.68", ".IXIC", ".SPX")) && !rows(lv).contains("Add stocks"));
	}

	@Test
	public void weatherForSavedLocationsInTheChosenUnits() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "i1");
		ListView lv = channel(phone, home, "Weather");
		assertTrue(ExpressSettings.getInstance().isAccountCreated("WEATHER"));
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList("Chicago, IL", "51°", "New York, NY", "64°", "Add a location")));
		// The Chicago row shows its alert icon.
		assertEquals(View.VISIBLE, shown(lv, show(phone, lv, "Chicago, IL")).findViewById(R.id.alert_icon).getVisibility());
		assertEquals(Arrays.asList("Remove location", "Share weather"), menu(phone, lv, "New York, NY", "Share weather"));
		// The shared weather text carries New York's temperature.
		assertTrue(phone.top().getIntent().getStringExtra(Utils.STORYBODYSHORT), phone.top().getIntent().getStringExtra(Utils.STORYBODYSHORT).contains("64°"));
		phone.top().finish();
		phone.settle();
		// Settings: temperatures in Celsius
		home.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		phone.idle(300);
		PreferenceActivity settings = (PreferenceActivity) phone.top();
		ListView prefs = settings.getListView();
		int at = -1;
		// Finds the position of the celcius preference by identity; if it is absent, at stays -1.
		for (int i = 0; i < prefs.getCount(); i++)
			if (prefs.getItemAtPosition(i) == settings.findPreference("celcius"))
				at = i;
		prefs.setSelection(at);
		phone.idle(100);
		prefs.performItemClick(shown(prefs, at), at, at);
		settings.finish();
		phone.settle();
		// Once settings close, the list shows the temperatures in Celsius.
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList("10°", "17°")));
	}

	static Location at(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Stamps the fix with the current time.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Add a location: the city list, country then state then city. */
	static Dialog pickCity(Phone phone, ListView lv, String state, String city) {
		// Opens the add dialog, then the city picker, and taps the state and then the city in the
		// picker's list.
		tap(phone, lv, "Add a location");
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.cityPicker).performClick();
		phone.idle(300);
		ListView pick = find(phone.top().getWindow().getDecorView(), ListView.class);
		tap(phone, pick, state);
		tap(phone, pick, city);
		return add;
	}

	@Test
	public void addAWeatherLocationHereOrFromTheCityListAndRemoveOne() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "i2");
		ListView lv = channel(phone, home, "Weather");
		LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, asking for the current location shows the services-off dialog
		// instead of adding a place.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(phone, lv, "Add a location");
		Dialog add = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Add a location", "Use my current location", "Choose a city"), texts(add));
		add.findViewById(R.id.currentLocation).performClick();
		phone.idle(500);
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Location services are turned off. Turn them on to use your current location."));
		assertFalse(add.isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// the user turns location on and asks again; the phone finds itself in Miami
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		tap(phone, lv, "Add a location");
		add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.currentLocation).performClick();
		phone.idle(500);
		// The simulated fix lies at the point HostGeocoder answers for, so the new place resolves
		// to Miami, FL, US.
		shadowOf(lm).simulateLocation(at(25.77, -80.19));
		// the new place's weather opens (which page shows first races the list's refresh under this host)
		phone.until(() -> phone.top() instanceof ItemViewerActivity, 20000);
		assertFalse(add.isShowing());
		// The story id joins city, state and country with plus signs.
		assertEquals("Miami+FL+US", phone.top().getIntent().getStringExtra("STORY_ID"));
		phone.top().finish();
		phone.settle();
		// a city the weather service doesn't know is not added
		add = pickCity(phone, lv, "California", "San Diego");
		// A separate variable for the lambda, since add is assigned again.
		Dialog unknown = add;
		phone.until(() -> texts(unknown).contains("Unable to add this location."), 20000);
		assertFalse(rows(lv).toString(), rows(lv).contains("San Diego, CA"));
		add.dismiss();
		pickCity(phone, lv, "California", "Los Angeles");
		phone.until(() -> phone.top() instanceof ItemViewerActivity, 20000);
		assertEquals("Los Angeles+CA+US", phone.top().getIntent().getStringExtra("STORY_ID"));
		phone.top().finish();
		phone.settle();
		assertEquals(Arrays.asList("Remove location", "Share weather"), menu(phone, lv, "Chicago, IL", "Remove location"));
		List<String> now = rows(lv);
		assertTrue(now.toString(), now.containsAll(Arrays.asList("Los Angeles, CA", "72°", "Miami, FL", "84°", "New York, NY")) && !now.contains("Chicago, IL"));
		// The WEATHER preferences hold the saved places in this order, each followed by a comma,
		// with Chicago gone.
		assertEquals("New York+NY+US,Miami+FL+US,Los Angeles+CA+US,", RuntimeEnvironment.getApplication().getSharedPreferences("WEATHER", 0).getString("locations", ""));
	}

	@Test
	public void weatherDetailTabsRadarAndAlerts() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "i3");
		ListView lv = channel(phone, home, "Weather");
		tap(phone, lv, "New York, NY");
		ItemViewerActivity viewer = (ItemViewerActivity) phone.top();
		View w = viewer.getCurrentView();
		assertTrue(Phone.texts(w).toString(), Phone.texts(w).containsAll(Arrays.asList("New York, NY", "64°", "Sunny", "48 hours", "7 days", "Marine", "Radar")));
		// one alert: shown in place
		w.findViewById(R.id.wea_alert_icon).performClick();
		phone.idle(300);
		List<String> alert = texts(ShadowDialog.getLatestDialog());
		assertTrue(alert.toString(), alert.containsAll(Arrays.asList("Coastal Flood Watch", "National Weather Service")));
		ShadowDialog.getLatestDialog().dismiss();
		// current conditions, a day of the 7-day tab and the marine forecast each open their list
		w.findViewById(R.id.wea_currentGroup).performClick();
		phone.idle(300);
		assertTrue(Phone.texts(phone.top()).containsAll(Arrays.asList("Feels like: 63°", "Humidity: 55%", "Wind: 9 mph SW")));
		phone.top().finish();
		phone.settle();
		w.findViewById(R.id.wea_7day_tab).performClick();
		phone.idle(300);
		// The 7-day tab must show exactly seven day abbreviations.
		assertEquals(7, Phone.texts(w).stream().filter(t -> t.matches("Sun|Mon|Tue|Wed|Thu|Fri|Sat")).count());
		View third = ((ViewGroup) w.findViewById(R.id.wea_segmentGroup)).getChildAt(2);
		String day = ((TextView) third.findViewById(R.id.wea_segment_day)).getText().toString();
		third.performClick();
		phone.idle(300);
		// The opened list begins with the label of the day that was tapped.
		assertTrue(Phone.texts(phone.top()).get(0).startsWith(day));
		phone.top().finish();
		phone.settle();
		w.findViewById(R.id.wea_marine_tab).performClick();
		phone.idle(300);
		((ViewGroup) w.findViewById(R.id.wea_segmentGroup)).getChildAt(0).performClick();
		phone.idle(300);
		assertTrue(Phone.texts(phone.top()).contains("Sea temperature: 61°"));
		phone.top().finish();
		phone.settle();
		w.findViewById(R.id.wea_radar_tab).performClick();
		// Choosing the radar tab shows an update toast before the image arrives.
		assertEquals("Updating radar…", ShadowToast.getTextOfLatestToast());
		ImageView radar = w.findViewById(R.id.wea_radarImage);
		phone.until(() -> radar.getDrawable() != null, 20000);
		radar.performClick();
		phone.idle(300);
		Dialog big = ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) big.findViewById(9006)).getDrawable());
		big.dismiss();
		// Clears the image so the wait below shows that the refresh loaded it again.
		radar.setImageDrawable(null);
		viewer.findViewById(R.id.nav_refresh).performClick();
		phone.until(() -> radar.getDrawable() != null, 20000);
		viewer.findViewById(R.id.nav_share).performClick();
		phone.idle(300);
		assertTrue(phone.top().getIntent().getStringExtra(Utils.STORYBODYSHORT).contains("New York"));
		phone.top().finish();
		phone.settle();
		viewer.finish();
		phone.settle();
		// two alerts: the alert list
		tap(phone, lv, "Chicago, IL");
		((ItemViewerActivity) phone.top()).getCurrentView().findViewById(R.id.wea_alert_icon).performClick();
		phone.idle(300);
		// Chicago has two alerts, so the alert icon opens a screen listing both.
		assertTrue(Phone.texts(phone.top()).containsAll(Arrays.asList("Lake Effect Snow Warning", "Wind Chill Watch")));
	}
}
