package com.handmark.mpp.jobs;

import android.app.Activity;
import android.widget.Gallery;
import android.widget.ListView;

import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SportsJobsTest {
	static <T> T find(android.view.View v, Class<T> c) {
		if (c.isInstance(v) && v.getVisibility() == 0) return c.cast(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(i), c);
				if (t != null) return t;
			}
		return null;
	}

	static void tap(Phone phone, String label) {
		ListView lv = (ListView) ((com.handmark.mpp.ContentListActivity) phone.top()).getContentView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			java.util.List<String> t = new java.util.ArrayList<>();
			android.view.View c = lv.getChildAt(i);
			if (Phone.texts(phone.top()).contains(label) && textsOf(c).contains(label)) {
				lv.performItemClick(c, lv.getFirstVisiblePosition() + i, 0);
				phone.settle();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	static java.util.List<String> textsOf(android.view.View v) {
		java.util.List<String> out = new java.util.ArrayList<>();
		if (v.getVisibility() != 0) return out;
		if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString().trim());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
		return out;
	}

	static java.util.List<String> screen(Phone phone) {
		return textsOf((android.view.View) ((com.handmark.mpp.ContentListActivity) phone.top()).getContentView());
	}

	@Test
	public void explore() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "g");
		Gallery g = find(home.getWindow().getDecorView(), Gallery.class);
		g.setSelection(7);
		phone.settle();
		System.out.println("SPORTS " + screen(phone));
		for (String sport : new String[] { "Football", "Baseball", "Basketball", "Hockey", "Soccer" }) {
			tap(phone, sport);
			Activity sub = phone.top();
			Gallery sg = find(sub.getWindow().getDecorView(), Gallery.class);
			for (int i = 0; i < sg.getCount(); i++) {
				sg.setSelection(i);
				phone.idle(1500);
				System.out.println("TAB " + sport + " " + i + " " + screen(phone));
				Phone.snap(phone.top(), "g-" + sport + "-" + i);
			}
			sub.finish();
			phone.settle();
		}
	}

	@Test
	public void explore2() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "g2");
		Gallery g = find(home.getWindow().getDecorView(), Gallery.class);
		g.setSelection(7);
		phone.settle();
		tap(phone, "College Poll");
		System.out.println("POLL " + screen(phone));
		tap(phone, "Football");
		System.out.println("FB " + screen(phone));
		tap(phone, "Atlanta Falcons");
		System.out.println("LIVE " + phone.top() + " " + Phone.texts(phone.top()));
		Phone.snap(phone.top(), "g-live");
		phone.top().finish();
		phone.settle();
		android.view.View left = phone.top().findViewById(com.handmark.mpp.dev.R.id.left_icon);
		System.out.println("LEFT " + left);
		left.performClick();
		phone.settle();
		System.out.println("FB0 " + screen(phone));
		tap(phone, "Boston Bears");
		phone.idle(3000);
		System.out.println("FINAL " + phone.top() + " " + Phone.texts(phone.top()));
		Phone.snap(phone.top(), "g-final");
	}

	static void sport(Phone phone, String sport, int tab) {
		tap(phone, sport);
		Gallery sg = find(phone.top().getWindow().getDecorView(), Gallery.class);
		sg.setSelection(tab);
		phone.idle(1500);
	}

	static java.util.List<String> cur(Phone phone) {
		return textsOf(((com.handmark.mpp.ItemViewerActivity) phone.top()).getCurrentView());
	}

	@Test
	public void explore3() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "g3");
		Gallery g = find(home.getWindow().getDecorView(), Gallery.class);
		g.setSelection(7);
		phone.settle();
		String[][] games = {};
		for (String[] gm : games) {
			sport(phone, gm[0], 0);
			android.view.View left = phone.top().findViewById(com.handmark.mpp.dev.R.id.left_icon);
			if (left != null && left.getVisibility() == 0 && !screen(phone).contains(gm[1])) { left.performClick(); phone.settle(); }
			if (gm[0].equals("Soccer") && !screen(phone).contains("Full time")) { left.performClick(); phone.settle(); }
			System.out.println("LIST " + gm[0] + " " + screen(phone));
			tap(phone, gm[1]);
			phone.idle(3000);
			System.out.println("DETAIL " + gm[0] + " " + cur(phone));
			Phone.snap(phone.top(), "g-d-" + gm[0]);
			if (gm[0].equals("Soccer")) {
				android.view.View v = ((com.handmark.mpp.ItemViewerActivity) phone.top()).getCurrentView();
				android.widget.RadioButton lineup = v.findViewById(com.handmark.mpp.dev.R.id.lineup_tab);
				lineup.performClick();
				System.out.println("LINEUP " + cur(phone));
				android.widget.TextView p = v.findViewById(com.handmark.mpp.dev.R.id.h_player);
				System.out.println("PLAYER " + p.getText());
				p.performClick();
				phone.settle();
				System.out.println("PSTATS " + phone.top() + " " + Phone.texts(phone.top()));
				Phone.snap(phone.top(), "g-pstats");
				phone.top().finish(); phone.settle();
			}
			phone.top().finish(); phone.settle();
			phone.top().finish(); phone.settle();
		}
		sport(phone, "Football", 5);
		phone.until(() -> screen(phone).toString().contains("Max Turner"), 20000);
		System.out.println("ROSTER " + screen(phone));
		tap(phone, "#12 Max Turner");
		phone.idle(2000);
		System.out.println("CARD " + phone.top() + " " + cur(phone));
		Phone.snap(phone.top(), "g-card");
		phone.top().finish(); phone.settle();
		phone.top().finish(); phone.settle();
		sport(phone, "Football", 0);
		phone.until(() -> screen(phone).toString().contains("Atlanta Falcons"), 20000);
		tap(phone, "Atlanta Falcons");
		phone.idle(2000);
		System.out.println("LIVE " + cur(phone) + " " + Phone.texts(phone.top()));
		android.view.View b = phone.top().findViewById(com.handmark.mpp.dev.R.id.story_video);
		b.performClick();
		System.out.println("VIDEO " + org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
		phone.top().finish(); phone.settle();
		phone.top().finish(); phone.settle();
		phone.top().finish(); phone.settle();
		System.out.println("TOP " + phone.top());
	}
}
