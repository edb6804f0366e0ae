package com.handmark.youtube.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.server.MppServerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoQueryTest {
	@Test
	public void searchesTheConfiguredHostAndKeepsMobileLinks() throws Exception {
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		VideoQuery q = new VideoQuery("Rocket Summer trailer", null);
		q.setMaxResults(3);
		// Spaces in the query become "+", max-results carries the 3 set above, and start-index
		// begins at 1.
		String tail = "/feeds/api/videos?q=Rocket+Summer+trailer&v=2&format=6&prettyprint=true&max-results=3&start-index=1";
		assertEquals(Configuration.getProperty("mpp-baseurl") + tail, q.ConstructURL()); // the stand-in server, as properties.xml says
		// This changes the shared Configuration, and nothing in the test sets it back.
		Configuration.SetProperty("youtube_base_url", "");
		assertEquals("http://gdata.youtube.com" + tail, q.ConstructURL()); // the given address by default

		// Before any reply there are no results, and the first result is an empty string, not
		// null.
		assertFalse(q.foundResults());
		assertEquals("", q.getFirstResult());
		// getDeclaredField only looks at the class it is called on, so it must be MppServerBase,
		// where data is declared, and not VideoQuery.
		java.lang.reflect.Field data = MppServerBase.class.getDeclaredField("data");
		data.setAccessible(true);
		data.set(q, ("<feed xmlns='http://www.w3.org/2005/Atom'><entry><link href='http://www.youtube.com/watch?v=a'/></entry>"
				+ "<entry><link rel='alternate' href='http://m.youtube.com/details?v=b'/><link href='http://m.youtube.com/details?v=c'/></entry></feed>").getBytes("UTF-8"));
		// The second entry has two mobile links; the alternate one, v=b, is the one expected to
		// win.
		assertTrue(q.ProcessResponse());
		assertTrue(q.foundResults());
		assertEquals("http://m.youtube.com/watch?v=b", q.getFirstResult()); // the first mobile link, as a watch page
	}
}
