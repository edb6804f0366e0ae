package com.handmark.mpp.host;

import android.app.Activity;

import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.BootLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app from BootLoader as the phone's launcher does, follows every
 * screen it opens up to the home screen, prints what each shows and saves its picture under
 * target/screens/. Then starts it again, as a returning user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.ensureServer();
		for (String run : new String[] { "first", "again" }) {
			Phone phone = new Phone();
			phone.launch(BootLoader.class);
			// a new user answers the first-run screens: accepts the terms, tries the app before signing in
			for (int id : new int[] { R.id.accept_btn, R.id.try_layout }) {
				android.view.View v = phone.top().findViewById(id);
				if (v != null) {
					System.out.println("== " + phone.top().getClass().getSimpleName() + " " + Phone.texts(phone.top()) + ": the user taps " + phone.top().getResources().getResourceEntryName(id));
					Phone.snap(phone.top(), run + "-prompt-" + phone.top().getResources().getResourceEntryName(id));
					v.performClick();
					phone.settle();
				}
			}
			Activity home = phone.until(() -> phone.top() instanceof ContentListActivity && !Phone.texts(phone.top()).isEmpty(), 60000);
			phone.idle(1500);
			int n = 0;
			for (Activity a : phone.seen) {
				String name = run + "-" + (++n) + "-" + a.getClass().getSimpleName();
				System.out.println("== " + name + (a == home ? " (home screen)" : "") + ": " + Phone.texts(a));
				System.out.println("   picture: " + Phone.snap(a, name));
			}
			home.finish();
			phone.settle();
		}
	}
}
