/*
 * Checks two grid home layouts, each chosen the way a user would choose it. homeWithNavigator
 * turns diagnostics on from About, then picks the layout in Settings' navlayout list. It finishes
 * Settings and home and starts the app again, so the chosen layout builds the new home screen. The
 * tests read tile labels from the GridView adapters, click a tile, and check the activity or
 * outside intent that follows.
 */
package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;
import com.handmark.mpp.widget.ContentViewGroup;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job B1 on the grid navigators (7 tiles, 8 paged grid) and L1's store tile, chosen in Settings as a developer does. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorJobsTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own Phone.
	 */
	private final Phone phone = new Phone();

	/** Turns diagnostics on (About, long-press the splash), picks the navigator in Settings, starts the app again. */
	private Activity homeWithNavigator(String entry) throws Exception {
		Phone.ensureServer();
		Activity home = StartApp.start(phone, "nav");
		home.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		Activity about = phone.settle();
		about.findViewById(R.id.splash).performLongClick();
		phone.idle(200);
		// The positive button answers the diagnostics prompt raised by the long-press.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		about.finish();
		phone.settle();
		home.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		Activity settings = phone.settle();
		ListView lv = ((PreferenceActivity) settings).getListView();
		// The navlayout row is found by preference key and clicked with a null view, which opens
		// its list of layout choices.
		for (int i = 0; i < lv.getCount(); i++)
			if ("navlayout".equals(((Preference) lv.getItemAtPosition(i)).getKey()))
				lv.performItemClick(null, i, i);
		phone.idle(300);
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < choices.getCount(); i++)
			if (entry.equals(String.valueOf(choices.getItemAtPosition(i))))
				choices.performItemClick(choices.getChildAt(i), i, i);
		phone.idle(300);
		settings.finish();
		home.finish();
		phone.settle();
		// A second start builds home with the saved layout.
		return StartApp.start(phone, "nav-again");
	}

	/** The labels of a grid's tiles. */
	private static List<String> tiles(GridView g) {
		List<String> l = new ArrayList<>();
		// Every adapter item is cast to Bookmark.
		for (int i = 0; i < g.getCount(); i++)
			l.add(((Bookmark) g.getItemAtPosition(i)).Label);
		return l;
	}

	@Test
	public void pagedGridShowsTopChannelsAndOpensOne() throws Exception {
		Activity home = homeWithNavigator("8 Paged grid");
		ContentViewGroup pages = home.findViewById(R.id.navigator);
		GridView first = (GridView) pages.getCurrentScreenView();
		assertEquals(3, first.getNumColumns());
		assertEquals(List.of("News", "Photos", "Podcasts", "Video", "App Store", "Around Town"), tiles(first));
		pages.scrollToScreen(1);
		// computeScroll is called on each poll to advance the scroll until page 1 becomes current.
		phone.until(() -> {
			pages.computeScroll();
			return pages.getCurrentScreen() == 1;
		}, 5000);
		GridView second = (GridView) pages.getCurrentScreenView();
		assertEquals("Markets", tiles(second).get(0));
		int p = tiles(second).indexOf("Sports");
		second.performItemClick(second.getChildAt(p), p, p);
		Activity sports = phone.settle();
		assertTrue(sports instanceof ContentSubActivity);
		// The opened screen must carry the Sports tile's bookmark id.
		assertEquals("G8", sports.getIntent().getStringExtra("BOOKMARKID"));
		assertTrue(Phone.texts(sports).toString(), Phone.texts(sports).containsAll(List.of("Football", "Baseball", "Scores", "Standings")));
	}

	@Test
	public void storeTileOpensTheStoreInTheBrowser() throws Exception {
		Activity home = homeWithNavigator("7 Tiles");
		assertTrue(home instanceof ContentListActivity);
		GridView grid = home.findViewById(R.id.grid);
		int p = tiles(grid).indexOf("Web Store");
		grid.performItemClick(grid.getChildAt(p), p, p);
		phone.settle();
		Intent browser = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The expected URL uses the same Configuration values as the app, URL-encoded, with the
		// device id upper-cased.
		assertEquals("http://127.0.0.1:" + Phone.PORT + "/store?phone=" + URLEncoder.encode(Configuration.getPhoneNumber()) + "&meid="
			+ URLEncoder.encode(Configuration.getDeviceID().toUpperCase()) + "&ref_id=pextile", browser.getDataString());
	}
}
