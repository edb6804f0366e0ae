/*
 * Drives the app from its home screen through channels, stories, photos, video, audio, settings
 * and saved items, against the local server Phone starts. Before each test, start() makes a new
 * Phone and answers the first-run screens until the home ContentListActivity shows. The helpers
 * build on one another: tab() selects a top group, pos() and row() find and lay out a row, and
 * tap(), context(), choose(), click() and pref() each perform one action, then call next(). next()
 * idles the phone until it is quiet and returns the screen on top, so each action's result is the
 * screen the app left showing.
 */
package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.ImageViewerActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.SingleTaskDialog;
import com.handmark.mpp.TextSizeActivity;
import com.handmark.mpp.VideoViewActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupListItem;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.ContentViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Channels, reading, media and saved items, driven from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
	/**
	 * A new Phone per test clears the app's cached singletons when the Robolectric application is
	 * new, so each test starts as a fresh install.
	 */
	private Phone phone;
	private ContentListActivity home;

	@Before
	public void start() throws Exception {
		// The server process starts only when nothing answers on Phone.PORT, so later tests reuse
		// it.
		Phone.ensureServer();
		phone = new Phone();
		home = (ContentListActivity) StartApp.start(phone, "i11");
	}

	/** Lets the phone run until it is quiet for a moment; returns the screen on top. */
	private Activity next() {
		// 400 ms of quiet is long enough here for started activities to be followed and list loads
		// to finish.
		phone.idle(400);
		return phone.top();
	}

	/**
	 * This helper is also used on ContentSubActivity screens, so the cast needs those to be
	 * ContentListActivity as well.
	 */
	private ListView list(Activity a) {
		return (ListView) ((ContentListActivity) a).getContentView();
	}

	private ListView tab(String groupId) {
		// Group ids such as "G1" or "G8" select the channel. The 800 ms idle lets its list load
		// before the list is read.
		home.getNavigator().setTopGroup(groupId);
		phone.idle(800);
		return list(home);
	}

	/**
	 * Matches by substring against story titles or group labels. Any other kind of row is treated
	 * as having an empty title. The first match wins, and no match fails the test.
	 */
	private static int pos(ListView l, String text) {
		ListAdapter ad = l.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			String t = o instanceof BaseItem ? ((BaseItem) o).getTitle() : o instanceof GroupListItem ? ((GroupListItem) o).getLabel() : "";
			if (t.contains(text))
				return i;
		}
		throw new AssertionError("no row " + text);
	}

	private static View row(ListView l, int p) {
		// setSelection scrolls the row into view and layout() makes the list build its child views
		// at a 480x800 size. The child index is then the position minus the first visible
		// position; for example, p=7 with first visible 5 gives child 2.
		l.setSelection(p);
		l.layout(0, 0, 480, 800);
		return l.getChildAt(p - l.getFirstVisiblePosition());
	}

	/** Swipes the pager to that page; the phone draws frames until the scroll ends. */
	private void page(ContentViewGroup pages, int screen) {
		// scrollToScreen only starts the scroll, and no frames are drawn. Each pass of until()
		// calls computeScroll() to step it until the pager reports the target page.
		pages.scrollToScreen(screen);
		phone.until(() -> {
			pages.computeScroll();
			return pages.getCurrentScreen() == screen;
		}, 5000);
		next();
	}

	private Activity tap(ListView l, String text) {
		int p = pos(l, text);
		l.performItemClick(row(l, p), p, p);
		return next();
	}

	/** Long-presses a row and picks the entry titled so from the context menu the app builds. */
	private Activity context(ListView l, String text, String entry) {
		// The dialog's rows are in the same order as the titles collected, so the entry's index in
		// that list is its adapter position.
		List<String> offered = contextMenu(l, text);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		int i = offered.indexOf(entry);
		assertTrue(entry + " not in " + offered, i >= 0);
		d.getListView().performItemClick(null, i, i);
		return next();
	}

	private List<String> contextMenu(ListView l, String text) {
		// A long press makes the app show its context menu as an AlertDialog, which ShadowDialog
		// hands back as the latest dialog.
		row(l, pos(l, text)).performLongClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++)
			out.add(String.valueOf(((MenuItem) d.getListView().getAdapter().getItem(i)).getTitle()));
		return out;
	}

	/**
	 * Builds a fresh menu and runs both create and prepare, so an item's visibility reflects the
	 * app's current state, such as being signed in.
	 */
	private static MenuItem option(Activity a, int id) {
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		return m.findItem(id);
	}

	private Activity choose(Activity a, int id) {
		MenuItem it = option(a, id);
		// The item must be visible, so a hidden option fails here instead of being selected
		// anyway.
		assertTrue(it.isVisible());
		a.onOptionsItemSelected(it);
		return next();
	}

	private Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return next();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the settings entry with this key (PreferenceScreen rows are its list's items). */
	private Activity pref(Activity settings, String key) {
		// The list holds the screen's Preference rows. Only those rows are compared by key, and
		// the first match is tapped.
		ListView lv = ((PreferenceActivity) settings).getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Preference && key.equals(((Preference) lv.getAdapter().getItem(i)).getKey())) {
				lv.performItemClick(null, i, i);
				return next();
			}
		throw new AssertionError("no setting " + key);
	}

	/** The subscriber signs in from Settings, Account. */
	private void signIn() {
		// The Account entry in Settings opens the sign-in screen, whose fields are filled before
		// Done is tapped.
		Activity auth = pref(choose(home, R.id.settings), "manage_subscription");
		((TextView) auth.findViewById(R.id.username)).setText("subscriber");
		((TextView) auth.findViewById(R.id.password)).setText("secret");
		click(auth, R.id.btn_done);
		// Waits for the server's reply dialog and confirms it. The screen then left on top is
		// closed so the home screen shows again.
		phone.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.top().finish();
		next();
	}

	@Test
	public void b2_subCategoryThenHome() throws Exception {
		// The Football row in group G8 opens a sub-category screen.
		Activity sub = tap(tab("G8"), "Football");
		assertTrue(sub instanceof ContentSubActivity);
		assertTrue(Phone.texts(sub).toString(), Phone.texts(sub).containsAll(Arrays.asList("Football", "Scores")));
		// nav_home closes both the sub screen and the old home screen. The screen returned is
		// therefore a new home screen, not a sub screen.
		Activity back = click(sub, R.id.nav_home);
		assertTrue(back instanceof ContentListActivity && !(back instanceof ContentSubActivity));
		assertTrue(sub.isFinishing() && home.isFinishing());
	}

	@Test
	public void b3_staleCheckAndRefreshShowLastUpdated_503ShowsNetworkUnavailable() throws Exception {
		tab("G1");
		BookmarkItem news = ItemsDataCache.getInstance().getBookmarkItemById("G1");
		news.resetLastUpdated(); // the stories have outlived their ttl
		// getLastUpdated() becomes positive again only once the stale check has reloaded the
		// stories.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the stale check's interval
		phone.until(() -> news.getLastUpdated() > 0, 10000);
		// A refresh must stamp a time no earlier than this, so the status line read afterwards
		// shows the refresh's own time.
		long before = System.currentTimeMillis();
		click(home, R.id.nav_refresh);
		phone.until(() -> news.getLastUpdated() >= before, 10000);
		next();
		assertEquals(home.getString(R.string.last_updated_fmt, Utils.formatTime(home, new Date(news.getLastUpdated()))), text(home, R.id.status_text));
		String server = Configuration.getProperty("mpp-baseurl");
		try {
			// Port 1 refuses connections. The finally block restores the base URL even when the
			// wait for the toast times out.
			Configuration.SetProperty("mpp-baseurl", "http://127.0.0.1:1"); // the server can't be reached
			click(home, R.id.nav_refresh);
			phone.until(() -> home.getString(R.string.networkunavailable).equals(ShadowToast.getTextOfLatestToast()), 10000);
		} finally {
			Configuration.SetProperty("mpp-baseurl", server);
		}
	}

	@Test
	public void b4_downloadAllStoriesForOffline() throws Exception {
		assertFalse(option(home, R.id.get_all_stories).isVisible()); // subscribers only
		signIn();
		// The option becomes visible once signed in. It opens a SingleTaskDialog screen.
		Activity dlg = choose(home, R.id.get_all_stories);
		assertTrue(dlg instanceof SingleTaskDialog);
		// Tapping the action button starts the download, and while it runs the same button reads
		// as stop.
		click(dlg, R.id.action_btn);
		assertEquals(home.getString(R.string.stop_action), text(dlg, R.id.action_btn));
		// The dialog screen finishes itself when every story is downloaded. The test allows up to
		// 30 s.
		phone.until(dlg::isFinishing, 30000);
		assertEquals(home.getString(R.string.ready_offline_complete), ShadowToast.getTextOfLatestToast());
		BaseItem n3 = ItemsDataCache.getInstance().getBookmarkItemById("G1").getItem("n3");
		// Story n3's full text has arrived in the cache.
		assertTrue(n3.getStoryText(), n3.getStoryText().contains("eight months"));
	}

	@Test
	public void b5_markReadUnread_c7_reportErrorNotOffered() throws Exception {
		ListView l = tab("G1");
		// An unread story's title is bold.
		assertEquals(Typeface.BOLD, titleStyle(l, "robotics"));
		// The menu is opened here only to read its entries. It is dismissed so the next long press
		// shows a dialog of its own.
		assertFalse(contextMenu(l, "robotics").contains(home.getString(R.string.error_report)));
		ShadowDialog.getLatestDialog().dismiss();
		context(l, "robotics", home.getString(R.string.mark_read));
		assertEquals(Typeface.NORMAL, titleStyle(l, "robotics"));
		context(l, "robotics", home.getString(R.string.mark_unread));
		assertEquals(Typeface.BOLD, titleStyle(l, "robotics"));
	}

	private static int titleStyle(ListView l, String text) {
		// Reads the style of the headline's typeface in the row's current view.
		return ((TextView) row(l, pos(l, text)).findViewById(R.id.headline_title)).getTypeface().getStyle();
	}

	@Test
	public void c1_readItemsInViewer() throws Exception {
		Activity v = tap(tab("G1"), "City council");
		assertTrue(v instanceof ItemViewerActivity);
		// The story's text shows with its HTML tags removed.
		phone.until(() -> Phone.texts(v).toString().contains("voted 7-2"), 10000);
		assertFalse(Phone.texts(v).toString().contains("<p>"));
		ContentViewGroup pages = v.findViewById(R.id.content_layout);
		page(pages, 1);
		phone.until(() -> Phone.texts(pages.getCurrentScreenView()).toString().contains("slow-moving storm"), 10000);
		page(pages, 3); // the paid story: no full text before subscribing
		assertTrue(Phone.texts(pages.getCurrentScreenView()).toString().contains("subscriber-only look"));
		assertFalse(Phone.texts(pages.getCurrentScreenView()).toString().contains("raises spending"));
	}

	@Test
	public void c1_webViewerOffersNoFullStoryTabWhenTheFullStoryDidNotCome() throws Exception {
		// The layout setting changes before the tab is opened, so the viewer built on the tap uses
		// it.
		AppSettings.getInstance().set_detailviewer_layout("2");
		ListView news = tab("G1");
		String base = Configuration.getProperty("mpp-baseurl");
		View page;
		try {
			// With the base URL unreachable, the story page shows its no-connection view. The base
			// URL is restored before the last assertion.
			Configuration.SetProperty("mpp-baseurl", "http://127.0.0.1:1");
			page = ((ContentViewGroup) tap(news, "City council").findViewById(R.id.content_layout)).getCurrentScreenView();
			phone.until(() -> page.findViewById(R.id.noconnection_layout).isShown(), 10000);
		} finally {
			Configuration.SetProperty("mpp-baseurl", base);
		}
		assertFalse(page.findViewById(R.id.abstract_fullstory_bar).isShown());
	}

	@Test
	public void c2_fullStoryInBrowserOrWebView() throws Exception {
		Activity v = tap(tab("G1"), "City council");
		click(v, R.id.story_full);
		// By default the full story goes to another app as an ACTION_VIEW intent for the story's
		// URL.
		Intent out = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertTrue(out.getDataString(), out.getDataString().endsWith("/story/n1"));
		Activity web;
		try {
			// With NO_EXTERNAL_BROWSER set to "1", the same button opens GenericActivity, whose
			// WebView loads that same URL.
			Configuration.SetProperty("NO_EXTERNAL_BROWSER", "1");
			web = click(v, R.id.story_full);
			assertTrue(web instanceof GenericActivity);
			assertEquals(out.getDataString(), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		} finally {
			Configuration.SetProperty("NO_EXTERNAL_BROWSER", "");
		}
		// Both screens are closed before the next tab is opened from home.
		web.finish();
		v.finish();
		Activity event = tap(tab("G14"), "Farmers market");
		click(event, R.id.story_schedule); // a schedule item's link: here a phone number
		assertEquals("tel:6175550199", phone.outside.get(phone.outside.size() - 1).getDataString());
	}

	@Test
	public void c3_photoGalleryCaptionSlideshow() throws Exception {
		Activity g = tap(tab("G2"), "Sunrise");
		assertTrue(g instanceof ImageViewerActivity);
		assertTrue(Phone.texts(g).toString(), Phone.texts(g).contains("Boats leave the harbor at first light."));
		// Choosing the caption option hides the caption text.
		choose(g, R.id.caption);
		assertFalse(Phone.texts(g).contains("Boats leave the harbor at first light."));
		choose(g, R.id.slide_show);
		// The counter reaches 2 of 3 once the slideshow moves past the first picture. The menu
		// then offers to stop it.
		phone.until(() -> "2 of 3".equals(text(g, R.id.title_count)), 10000);
		assertEquals(g.getString(R.string.image_stop_slide), option(g, R.id.slide_show).getTitle().toString());
		g.finish();
		Activity story = tap(tab("G1"), "Storm brings");
		// Tapping the story's photo opens an image viewer holding both of the story's pictures.
		View photo = ((ContentViewGroup) story.findViewById(R.id.content_layout)).getCurrentScreenView().findViewById(R.id.full_images);
		phone.until(photo::isShown, 10000);
		photo.performClick();
		Activity images = next();
		assertTrue(images instanceof ImageViewerActivity);
		assertEquals(2, ((ContentViewGroup) images.findViewById(R.id.content_layout)).getAdapter().getCount());
	}

	@Test
	public void c4_playVideo_xmlResolved_badLinkFails() throws Exception {
		Activity v = tap(tab("G4"), "robotics champions");
		ContentViewGroup pages = v.findViewById(R.id.content_layout);
		// The first two pages play the given media paths, and the third (null) must show the video
		// failure text.
		String[] want = { "/media/v1.mp4", "/media/v2.mp4", null };
		for (int i = 0; i < want.length; i++) {
			String path = want[i];
			page(pages, i);
			System.out.println("C4 " + Phone.texts(pages.getCurrentScreenView()));
			assertTrue(v.findViewById(R.id.story_video).isShown());
			Activity player = click(v, R.id.story_video);
			assertTrue(String.valueOf(player), player instanceof VideoViewActivity);
			// String.valueOf turns a still-unset path into "null", so the wait polls without
			// failing.
			if (path != null)
				phone.until(() -> String.valueOf(shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoPath()).endsWith(path), 10000);
			else
				phone.until(() -> Phone.texts(player).contains(player.getString(R.string.video_failed)), 10000);
			// The player is closed, and the phone settles before the next page is swiped.
			player.finish();
			next();
		}
		v.finish();
		assertFalse(tap(tab("G1"), "City council").findViewById(R.id.story_video).isShown()); // not a video
	}

	@Test
	public void c5_playPauseAudio() throws Exception {
		ListView l = tab("G3");
		BaseItem a1 = (BaseItem) l.getAdapter().getItem(pos(l, "Morning Briefing"));
		// Gives the shadow media player a 60 s source for this audio URL, so the tap can start
		// playback.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a1.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		tap(l, "Morning Briefing");
		assertTrue(ContentUtils.isPlayingAudio(a1.getAudioUrl()));
		// While the audio plays, the context menu offers pause. A second tap pauses it, and the
		// menu then offers play.
		assertTrue(contextMenu(l, "Morning Briefing").contains(home.getString(R.string.pause_audio)));
		ShadowDialog.getLatestDialog().dismiss();
		tap(l, "Morning Briefing");
		assertFalse(ContentUtils.isPlayingAudio(a1.getAudioUrl()));
		context(l, "Morning Briefing", home.getString(R.string.play_audio));
		assertTrue(ContentUtils.isPlayingAudio(a1.getAudioUrl()));
	}

	@Test
	public void c6_articleTextSize() throws Exception {
		Activity settings = choose(home, R.id.settings);
		Activity sizes = pref(settings, "text_size");
		assertTrue(sizes instanceof TextSizeActivity);
		((ListView) sizes.findViewById(R.id.content)).performItemClick(null, 2, 2);
		click(sizes, R.id.ok_btn);
		assertEquals("Large", ((PreferenceActivity) settings).findPreference("text_size").getSummary().toString());
		settings.finish();
		Activity v = tap(tab("G1"), "City council");
		// Text size in pixels divided by scaledDensity gives sp; for example, 18 px at
		// scaledDensity 1.0 gives 18 sp for Large.
		assertEquals(18f, ((TextView) v.findViewById(R.id.story_text)).getTextSize() / v.getResources().getDisplayMetrics().scaledDensity, 0.01);
	}

	@Test
	public void d1_saveAndViewSavedItems() throws Exception {
		Activity v = tap(tab("G1"), "Storm brings");
		// Saving shows the save toast. next() then brings home back on top before Saved Items is
		// opened.
		click(v, R.id.story_save);
		assertEquals(home.getString(R.string.save_toast), ShadowToast.getTextOfLatestToast());
		v.finish();
		next();
		Activity saved = choose(home, R.id.saved_items);
		assertTrue(saved instanceof ContentSubActivity);
		assertTrue(Phone.texts(saved).toString(), Phone.texts(saved).contains("Storm brings heavy rain to the coast"));
		// Removing the story from its context menu shows the removal toast and drops its row from
		// the saved list.
		context(list(saved), "Storm brings", home.getString(R.string.save_story_remove));
		assertEquals(home.getString(R.string.save_toast_remove), ShadowToast.getTextOfLatestToast());
		assertFalse(Phone.texts(saved).contains("Storm brings heavy rain to the coast"));
	}
}
