package com.handmark.mpp.jobs;

import android.app.Activity;

import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelJobsTest {
	@Test
	public void explore() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		ContentListActivity home = (ContentListActivity) StartApp.start(phone, "x");
		for (int i = 0; i < GroupDataCache.getInstance().getBookmarkCount(); i++) {
			Bookmark b = GroupDataCache.getInstance().getBookmarkItem(i);
			System.out.println("BM " + b.Id + " in " + b.containerId + " '" + b.Label + "' content=" + b.getContent() + " attr=" + b.getAttribute() + " nav=" + b.navigator_layout());
		}
		for (String g : new String[] { "G2", "G3", "G4", "G7", "G8" }) {
			home.getNavigator().setTopGroup(g);
			phone.idle(1500);
			System.out.println("TAB " + g + ": " + Phone.texts(home));
			Phone.snap(home, "x-" + g);
		}
	}
}
