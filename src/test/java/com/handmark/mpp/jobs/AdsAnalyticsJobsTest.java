package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;
import com.handmark.mpp.widget.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs P1 (mpp banner ads and clicks), P2 (interstitial rules) and P3 (usage counters and analytics). */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsJobsTest {
	private Phone phone = new Phone();

	private static List<String> log(String file) throws Exception {
		return SettingsWidgetsPushJobsTest.log(file);
	}

	private static <T extends View> List<T> find(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v) && v.isShown())
			out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), c, out);
		return out;
	}

	/** The ad slot under this view that shows an ad's picture. */
	private static AdView shownAd(View root) {
		for (AdView a : find(root, AdView.class, new ArrayList<>()))
			if (a.getChildCount() > 0 && ((ImageView) a.getChildAt(0)).getDrawable() != null)
				return a;
		return null;
	}

	/** Taps the channel tab with this label in the home screen's navigator. */
	private void channel(Activity home, String label) {
		for (TextView t : find(home.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
			if (label.contentEquals(t.getText()) && t.getParent() instanceof AdapterView) {
				AdapterView<?> tabs = (AdapterView<?>) t.getParent();
				tabs.setSelection(tabs.getPositionForView(t));
				phone.idle(800);
				return;
			}
		throw new AssertionError("no channel " + label);
	}

	@Test
	public void p1p3ListAdShowsAndOpensItsLinkAndUsageReachesTheServer() throws Exception {
		Phone.ensureServer();
		Activity home = StartApp.start(phone, "i16ads");
		String user = AppSettings.getInstance().getUser();
		int pages = EventLog.getPageViewCount();
		channel(home, "Photos");
		channel(home, "News");
		assertEquals(pages + 2, EventLog.getPageViewCount());

		// P1: the News list holds an mpp ad after the third story; scrolled to, it shows the server's ad
		ListView list = null;
		for (ListView l : find(home.getWindow().getDecorView(), ListView.class, new ArrayList<>()))
			if (list == null && l.getAdapter().getCount() > 4)
				list = l;
		int pos = 0;
		while (!(list.getItemAtPosition(pos) instanceof AdvertisingCache.AdvertisingItem))
			pos++;
		assertEquals(4, pos);
		list.setSelection(pos);
		ListView news = list;
		phone.until(() -> shownAd(news) != null, 15000);
		phone.until(() -> {
			try {
				return log("ads.txt").stream().anyMatch(l -> l.startsWith("view,") && l.endsWith("|News|" + user));
			} catch (Exception e) {
				return false;
			}
		}, 10000);
		AdvertisingCache.AdvertisingItem ad = (AdvertisingCache.AdvertisingItem) list.getItemAtPosition(pos);
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		phone.idle(300);
		Intent browser = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ad.AdImageClickUrl, browser.getDataString());
		assertTrue(browser.getDataString().matches("http://127\\.0\\.0\\.1:" + Phone.PORT + "/story/ad\\d"));
		List<String> ads = log("ads.txt");
		assertTrue(ads.toString(), ads.get(ads.size() - 1).matches("click,.*\\|ad=" + browser.getDataString().replaceAll(".*ad", "") + "\\|News\\|" + user));

		// P3: a story read, then a refresh: the server gets the channel views and reads per bookmark
		list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 1);
		Activity viewer = phone.settle();
		assertTrue(viewer instanceof ItemViewerActivity);
		// the story's own ad slot at its top shows an mpp ad too; tapped, it opens the ad's link
		phone.until(() -> shownAd(viewer.getWindow().getDecorView()) != null, 15000);
		shownAd(viewer.getWindow().getDecorView()).performClick();
		phone.idle(300);
		assertTrue(phone.outside.get(phone.outside.size() - 1).getDataString().matches(".*/story/ad\\d"));
		assertTrue(log("ads.txt").get(log("ads.txt").size() - 1).startsWith("click,"));
		viewer.finish();
		phone.settle();
		int asked = log("usage.txt").size();
		home.findViewById(R.id.nav_refresh).performClick();
		phone.until(() -> {
			try {
				return log("usage.txt").size() > asked;
			} catch (Exception e) {
				return false;
			}
		}, 15000);
		String usage = log("usage.txt").get(asked);
		assertTrue(usage, usage.startsWith(user + "|") && usage.matches(".*\\|t5=[1-9].*") && usage.matches(".*reports=.*G1,[1-9],.*"));
		// the counters start again after they were sent
		assertEquals(0, com.handmark.mpp.data.ItemsDataCache.getInstance().getT0());
	}

	@Test
	public void p2ReturningLaunchAsksForAnInterstitialTriedWhenBackingOut() throws Exception {
		Phone.ensureServer();
		StartApp.start(phone, "i16ads").finish();
		phone.settle();
		phone = new Phone();
		Activity home = StartApp.start(phone, "i16ads2");
		channel(home, "Photos");
		channel(home, "News");
		assertTrue(EventLog.getPageViewCount() >= 2);
		// backing out of a sub-screen tries the interstitial; the stand-in network serves none, so
		// nothing shows and the user is back on the home screen
		home.onOptionsItemSelected(new RoboMenuItem(R.id.saved_items));
		Activity saved = phone.settle();
		assertTrue(saved instanceof ContentSubActivity);
		saved.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		saved.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(phone.settle() == home);
		assertEquals("[Interstitial ad not ready]", Phone.logs("AdvertisingCache").toString());
	}
}
