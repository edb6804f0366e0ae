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

	static void fix(double lat, double lon) {
		android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		android.location.Location l = new android.location.Location("network");
		l.setLatitude(lat); l.setLongitude(lon); l.setTime(System.currentTimeMillis());
		org.robolectric.Shadows.shadowOf(lm).setProviderEnabled("network", true);
		org.robolectric.Shadows.shadowOf(lm).simulateLocation(l);
	}

	static void p(String tag, Phone phone) { System.out.println("EXPLORE " + tag + " " + phone.top() + " " + Phone.texts(phone.top())); }

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Phone.ensureServer();
		Phone phone = new Phone();
		fix(0, 0);
		Activity home = StartApp.start(phone, "j");
		fix(42.356, -71.062);
		phone.idle(1500);
		Activity a = channel(phone, home, "Movies");
		for (String b : new String[] {"My Theaters", "Now Playing", "Near Me"}) {
			a = tap(phone, a, b);
			phone.idle(1500);
			p(b, phone);
			a = tap(phone, phone.top(), b);
		}
		a = tap(phone, a, "My Theaters");
		a = tap(phone, a, "Add a theater");
		p("add", phone);
		a = tap(phone, a, "Change location");
		p("pick", phone);
		a = tap(phone, phone.top(), "Illinois");
		p("pick2", phone);
		a = tap(phone, phone.top(), "Chicago");
		phone.idle(1500);
		p("results", phone);
		a = tap(phone, phone.top(), "Lakeshore Theatres");
		p("added", phone);
		phone.top().finish();
		phone.idle(1500);
		p("back", phone);
	}
}
