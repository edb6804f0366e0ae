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
		if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString().trim());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
		return out;
	}

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "g");
		for (Bookmark b : GroupDataCache.getInstance().getChildBookmarks("G8")) System.out.println("BM " + b.Id + " " + b.Label + " " + b.getContent());
		Gallery g = find(home.getWindow().getDecorView(), Gallery.class);
		for (int i = 0; i < g.getCount(); i++) System.out.println("GAL " + i + " " + g.getItemAtPosition(i));
		g.setSelection(7);
		phone.settle();
		System.out.println("TEXTS " + Phone.texts(phone.top()));
		tap(phone, "Football");
		Activity sub = phone.top();
		System.out.println("SUB " + sub + " " + Phone.texts(sub));
		Gallery sg = find(sub.getWindow().getDecorView(), Gallery.class);
		for (int i = 0; i < sg.getCount(); i++) {
			sg.setSelection(i);
			phone.idle(3000);
			System.out.println("TAB " + i + " " + Phone.texts(phone.top()));
			Phone.snap(phone.top(), "g-fb-" + i);
		}
	}
}
