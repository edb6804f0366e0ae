package com.handmark.mpp.host;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.SelectEditionActivity;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.BootLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app from BootLoader as the phone's launcher does, follows every
 * screen it opens up to the home screen, prints what each shows and saves its picture under
 * target/screens/. A new user answers the first-run screens as offered: accepts the terms and
 * push alerts, tries the app before signing in, picks the first edition. Then the app is started
 * again, as a returning user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.ensureServer();
		for (String run : new String[] { "first", "again" }) {
			Phone phone = new Phone();
			Activity home = start(phone, run);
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

	/** Launches the app and answers the first-run screens until the home screen shows. */
	public static Activity start(Phone phone, String run) throws Exception {
		return start(phone, run, () -> phone.top() instanceof ContentListActivity);
	}

	/** Launches the app and answers the first-run screens until the condition holds. */
	public static Activity start(Phone phone, String run, java.util.function.BooleanSupplier done) throws Exception {
		phone.launch(BootLoader.class);
		long end = System.currentTimeMillis() + 90000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no home screen; top is " + phone.top() + " showing " + Phone.texts(phone.top()));
			Activity top = phone.top();
			View answer = top.findViewById(R.id.accept_btn);
			if (answer == null)
				answer = top.findViewById(R.id.try_layout);
			if (answer != null || top instanceof SelectEditionActivity) {
				System.out.println("== " + top.getClass().getSimpleName() + " " + Phone.texts(top) + ": the user answers");
				Phone.snap(top, run + "-prompt-" + phone.seen.size());
				if (answer != null) {
					answer.performClick();
				} else {
					ListView editions = top.findViewById(R.id.content);
					editions.performItemClick(editions.getChildAt(0), 0, 0);
				}
			}
			phone.idle(300);
		}
		phone.idle(1500);
		return phone.top();
	}
}
