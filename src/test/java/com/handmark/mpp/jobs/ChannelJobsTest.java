package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.ImageViewerActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.SettingsActivity;
import com.handmark.mpp.SingleTaskDialog;
import com.handmark.mpp.TextSizeActivity;
import com.handmark.mpp.VideoViewActivity;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;
import com.handmark.mpp.util.ContentUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: channels, reading, media and saved items, driven from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
	private Phone phone;
	private ContentListActivity home;

	@Before
	public void start() throws Exception {
		Phone.ensureServer();
		phone = new Phone();
		home = (ContentListActivity) StartApp.start(phone, "i11");
	}

	private ListView list(Activity a) {
		return (ListView) ((ContentListActivity) a).getContentView();
	}

	private ListView tab(String groupId) {
		home.getNavigator().setTopGroup(groupId);
		phone.idle(800);
		return list(home);
	}

	private static int pos(ListView l, String text) {
		ListAdapter ad = l.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			String t = o instanceof BaseItem ? ((BaseItem) o).getTitle() : String.valueOf(o);
			if (t.contains(text))
				return i;
		}
		throw new AssertionError("no row " + text);
	}

	private static View row(ListView l, int p) {
		l.setSelection(p);
		l.layout(0, 0, 480, 800);
		return l.getChildAt(p - l.getFirstVisiblePosition());
	}

	private Activity tap(ListView l, String text) {
		int p = pos(l, text);
		l.performItemClick(row(l, p), p, p);
		return phone.settle();
	}

	/** Long-presses a row and picks the entry titled so from the context menu the app builds. */
	private Activity context(ListView l, String text, String entry) {
		List<String> offered = contextMenu(l, text);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		int i = offered.indexOf(entry);
		assertTrue(entry + " not in " + offered, i >= 0);
		d.getListView().performItemClick(null, i, i);
		return phone.settle();
	}

	private List<String> contextMenu(ListView l, String text) {
		row(l, pos(l, text)).performLongClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++)
			out.add(String.valueOf(((MenuItem) d.getListView().getAdapter().getItem(i)).getTitle()));
		return out;
	}

	private static MenuItem option(Activity a, int id) {
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		return m.findItem(id);
	}

	private Activity choose(Activity a, int id) {
		MenuItem it = option(a, id);
		assertTrue(it.isVisible());
		a.onOptionsItemSelected(it);
		return phone.settle();
	}

	private Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return phone.settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void b2_subCategoryThenHome() throws Exception {
		Activity sub = tap(tab("G8"), "Football");
		assertTrue(sub instanceof ContentSubActivity);
		assertTrue(Phone.texts(sub).toString(), Phone.texts(sub).contains("Football"));
		Activity back = click(sub, R.id.nav_home);
		assertTrue(back instanceof ContentListActivity && !(back instanceof ContentSubActivity));
		assertTrue(sub.isFinishing() && home.isFinishing());
	}

	@Test
	public void b3_refreshShowsLastUpdatedAndNetworkDown() throws Exception {
		tab("G1");
		long before = System.currentTimeMillis();
		click(home, R.id.nav_refresh);
		long updated = ItemsDataCache.getInstance().getBookmarkItemById("G1").getLastUpdated();
		assertTrue(updated >= before);
		assertTrue(text(home, R.id.status_text).startsWith("Last updated"));
		Configuration.SetProperty("mpp-baseurl", "http://127.0.0.1:1");
		click(home, R.id.nav_refresh);
		assertEquals(home.getString(R.string.networkunavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void b4_downloadAllStories() throws Exception {
		Activity dlg = choose(home, R.id.get_all_stories);
		assertTrue(dlg instanceof SingleTaskDialog);
		click(dlg, R.id.action_btn);
		phone.until(dlg::isFinishing, 30000);
		assertEquals(home.getString(R.string.ready_offline_complete), ShadowToast.getTextOfLatestToast());
		BaseItem n3 = ItemsDataCache.getInstance().getBookmarkItemById("G1").getItem("n3");
		assertTrue(n3.getStoryText(), n3.getStoryText().contains("eight months"));
	}

	@Test
	public void b5_markReadUnread_c7_noReportError() throws Exception {
		ListView l = tab("G1");
		TextView title = row(l, pos(l, "robotics")).findViewById(R.id.headline_title);
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
		List<String> offered = contextMenu(l, "robotics");
		assertFalse(offered.contains(home.getString(R.string.error_report)));
		ShadowDialog.getLatestDialog().dismiss();
		context(l, "robotics", home.getString(R.string.mark_read));
		title = row(l, pos(l, "robotics")).findViewById(R.id.headline_title);
		assertEquals(Typeface.NORMAL, title.getTypeface().getStyle());
		context(l, "robotics", home.getString(R.string.mark_unread));
		title = row(l, pos(l, "robotics")).findViewById(R.id.headline_title);
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
	}

	@Test
	public void c1_readItemInViewer() throws Exception {
		Activity v = tap(tab("G1"), "City council");
		assertTrue(v instanceof ItemViewerActivity);
		phone.until(() -> Phone.texts(v).toString().contains("voted 7-2"), 10000);
		System.out.println("C1 " + Phone.texts(v));
	}

	@Test
	public void c2_fullStoryOpensBrowserOrWebView() throws Exception {
		Activity v = tap(tab("G1"), "City council");
		click(v, R.id.story_full);
		Intent out = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertTrue(out.getDataString(), out.getDataString().endsWith("/story/n1"));
		Configuration.SetProperty("NO_EXTERNAL_BROWSER", "1");
		Activity web = click(v, R.id.story_full);
		assertTrue(web instanceof GenericActivity);
		System.out.println("C2 " + shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void c3_photoGallerySlideshow() throws Exception {
		Activity g = tap(tab("G2"), "Sunrise");
		assertTrue(g instanceof ImageViewerActivity);
		System.out.println("C3 " + Phone.texts(g));
		choose(g, R.id.slide_show);
		phone.idle(3500);
		System.out.println("C3 " + Phone.texts(g));
	}

	@Test
	public void c4_playVideo() throws Exception {
		Activity v = tap(tab("G4"), "robotics champions");
		Activity player = click(v, R.id.story_video);
		assertTrue(String.valueOf(player), player instanceof VideoViewActivity);
		System.out.println("C4 " + Phone.texts(player));
	}

	@Test
	public void c5_audio() throws Exception {
		ListView l = tab("G3");
		tap(l, "Morning Briefing");
		BaseItem a1 = (BaseItem) l.getAdapter().getItem(pos(l, "Morning Briefing"));
		System.out.println("C5 " + ContentUtils.isPlayingAudio(a1.getAudioUrl()) + " " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void c6_textSize() throws Exception {
		Activity s = choose(home, R.id.settings);
		assertTrue(s instanceof SettingsActivity);
		System.out.println("C6 " + Phone.texts(s));
	}

	@Test
	public void d1_saveAndSavedItems() throws Exception {
		Activity v = tap(tab("G1"), "Storm brings");
		click(v, R.id.story_save);
		assertEquals(home.getString(R.string.save_toast), ShadowToast.getTextOfLatestToast());
		v.finish();
		phone.settle();
		Activity saved = choose(home, R.id.saved_items);
		assertTrue(saved instanceof ContentSubActivity);
		System.out.println("D1 " + Phone.texts(saved));
	}
}
