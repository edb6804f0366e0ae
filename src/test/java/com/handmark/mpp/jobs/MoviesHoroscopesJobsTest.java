package com.handmark.mpp.jobs;

import android.app.Activity;
import android.widget.Gallery;

import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w320dp-h1000dp")
public class MoviesHoroscopesJobsTest {
	static Activity channel(Phone phone, Activity home, String label) {
		Gallery g = (Gallery) ((android.view.ViewGroup) home.findViewById(R.id.navigator)).getChildAt(1);
		for (int i = 0; i < g.getCount(); i++)
			if (String.valueOf(g.getItemAtPosition(i) instanceof Bookmark ? ((Bookmark) g.getItemAtPosition(i)).Label : g.getItemAtPosition(i)).equals(label))
				g.setSelection(i);
		return phone.settle();
	}

	static android.view.View find(android.view.View v, String text) {
		if (v.getVisibility() != android.view.View.VISIBLE) return null;
		if (v instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) v).getText()).trim())) return v;
		if (v instanceof com.handmark.mpp.widget.ContentViewGroup)
			return find(((com.handmark.mpp.widget.ContentViewGroup) v).getCurrentScreenView(), text);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View r = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	static Activity tap(Phone phone, Activity a, String text) {
		android.view.View v = find(a.getWindow().getDecorView(), text);
		if (v == null) throw new AssertionError("no " + text + " in " + Phone.texts(a));
		for (android.view.View c = v; c.getParent() instanceof android.view.View; c = (android.view.View) c.getParent()) {
			android.view.View p = (android.view.View) c.getParent();
			if (p instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) p;
				int pos = av.getPositionForView(c);
				av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
				return phone.settle();
			}
			if (c.isClickable()) { c.performClick(); return phone.settle(); }
		}
		throw new AssertionError("can't tap " + text);
	}

	static android.view.View find2(android.view.View v) {
		if (v instanceof android.webkit.WebView) return v;
		if (v instanceof com.handmark.mpp.widget.ContentViewGroup) return find2(((com.handmark.mpp.widget.ContentViewGroup) v).getCurrentScreenView());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View r = find2(((android.view.ViewGroup) v).getChildAt(i));
				if (r != null) return r;
			}
		return null;
	}

	static void fix(double lat, double lon) {
		android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		android.location.Location l = new android.location.Location("network");
		l.setLatitude(lat); l.setLongitude(lon); l.setTime(System.currentTimeMillis());
		org.robolectric.Shadows.shadowOf(lm).setProviderEnabled("network", true);
		org.robolectric.Shadows.shadowOf(lm).simulateLocation(l);
	}

	static void p(String tag, Phone phone) { System.out.println("EXPLORE " + tag + " " + phone.top() + " " + shown(phone.top().getWindow().getDecorView(), new java.util.ArrayList<String>()).toString().replace('\n', '/')); }

	static java.util.List<String> shown(android.view.View v, java.util.List<String> out) {
		if (v == null || v.getVisibility() != android.view.View.VISIBLE) return out;
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().trim().length() > 0) out.add(((android.widget.TextView) v).getText().toString().trim());
		if (v instanceof com.handmark.mpp.widget.ContentViewGroup)
			return shown(((com.handmark.mpp.widget.ContentViewGroup) v).getCurrentScreenView(), out);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) shown(((android.view.ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "j");
		Activity a = channel(phone, home, "App Store");
		p("store", phone);
		a = tap(phone, a, "Chess Deluxe");
		p("storeview", phone);
		phone.top().finish(); a = phone.settle();
		a = channel(phone, home, "Around Town");
		p("town", phone);
		android.webkit.WebView wv = (android.webkit.WebView) find2(a.getWindow().getDecorView());
		System.out.println("EXPLORE wv " + org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl());
		org.robolectric.Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1:" + Phone.PORT + "/story/w2");
		a = phone.settle();
		p("web", phone);
		phone.top().finish(); a = phone.settle();
		a = tap(phone, a, "More categories");
		p("browse", phone);
	}
}
