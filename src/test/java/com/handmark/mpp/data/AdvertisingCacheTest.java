package com.handmark.mpp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.admarvel.android.ads.AdMarvelView;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.util.AdMobActivity;
import com.handmark.mpp.widget.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ad rules: P2 when an interstitial is asked for and may show (fresh JVM: no launch has asked yet); P1 slots of other networks. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingCacheTest {
	@Test
	public void interstitialIsAskedForOnlyWithinItsLimits() {
		Context app = RuntimeEnvironment.getApplication();
		Configuration.setApplicationContext(app);
		AppSettings.getInstance().setDiagnosticsLoglevel(4); // the developer's diagnostics tell why
		SharedPreferences ad = app.getSharedPreferences("ad_settings", 0);
		long hour = 3600000;
		// shown an hour ago, with ads_interstitial_limit=4 hours
		ad.edit().putLong("iad-last-displayed", System.currentTimeMillis() - hour).commit();
		AdvertisingCache.getInstance().requestInterstitialAd();
		// ads_interstitial_session_max=2 reached
		ad.edit().putLong("iad-last-displayed", System.currentTimeMillis() - 5 * hour).putInt("iad-ads-displayed", 2).commit();
		AdvertisingCache.getInstance().requestInterstitialAd();
		// a new session asks the network, which has none
		AdvertisingCache.resetSessionValues();
		AdvertisingCache.getInstance().requestInterstitialAd();
		shadowOf(Looper.getMainLooper()).idle();
		// no page viewed yet: ads_interstitial_session_initial=2 keeps it back
		AdvertisingCache.getInstance().showInterstitialAd("G1");
		List<String> why = Phone.logs("AdvertisingCache");
		assertTrue(why.get(0), why.get(0).startsWith("requestInterstitialAd, ads_interstitial_limit failed"));
		assertTrue(why.get(1), why.get(1).startsWith("requestInterstitialAd, ads_interstitial_session_max failed"));
		assertEquals("showInterstitialAd, ads_interstitial_session_initial failed, pageviews=0", why.get(2));
		assertEquals("[onWillRequestAd, onNoAdReceived, reason=noAd]", Phone.logs("InterstitialAdListener").toString());
	}

	/** P1: a slot of another network (its stand-in serves no ad) gives up after four misses and closes. */
	@Test
	public void admarvelSlotClosesAfterFourMisses() {
		Context app = RuntimeEnvironment.getApplication();
		Configuration.setApplicationContext(app);
		// the app-wide behaviors the content server sent: AdMarvel ads
		app.getSharedPreferences("app_settings", 0).edit().putString("ads_provider", "admarvel")
				.putString("admarvel_partnerID", "p1").putString("admarvel_siteID", "s1").commit();
		AdMobActivity host = Robolectric.buildActivity(AdMobActivity.class).create().get();
		AdView slot = new AdView(host);
		View close = new View(host);
		slot.setCloseButtonView(close);
		for (int i = 0; i < 4; i++) {
			slot.createAdView("G999", "");
			assertTrue(slot.getChildAt(0) instanceof AdMarvelView);
			shadowOf(Looper.getMainLooper()).idle();
		}
		slot.createAdView("G999", "");
		assertEquals(0, slot.getChildCount());
		assertEquals(View.GONE, close.getVisibility());
		slot.createAdView("G999", "");
		assertEquals(0, slot.getChildCount());
	}
}
