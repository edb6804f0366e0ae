/*
 * Fetches the alerts catalog through MppBrowser in alerts mode. addAll does this on a background
 * thread and then subscribes to the link of each alert feed found in the cache.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Feed;
import com.handmark.mpp.data.GroupDataCache;

public class MppAlerts extends MppBrowser {

	public MppAlerts(ISupportProgress iProgress) {
		super(iProgress, true);
		mAlerts = true;
	}

	public static void addAll() {

		new Thread(new Runnable() {
			public void run() {
				MppAlerts ps = new MppAlerts(null);
				ps.run();
				if (!ps.isResponeError()) {
					GroupDataCache cache = ps.getCatalogCache();

					Bookmark bookmark = cache.getAlertsBookmark();
					if (bookmark != null && bookmark.feedsExist()) {
						// Bookmark content holds comma-separated feed ids, each looked up in the
						// catalog cache.
						String[] feeds = bookmark.getContent().split(",");
						// The array is sized to the id count; ids with no cached feed leave
						// trailing null entries, which are passed on unchanged to MppRSSFeedAdd.
						String[] urls = new String[feeds.length];
						int i = 0;
						for (String id : feeds) {
							Feed feed = cache.getFeedById(id);
							if (feed != null) {
								urls[i++] = feed.Link;
							}
						}
						MppRSSFeedAdd addfeeds = new MppRSSFeedAdd(null, urls);
						addfeeds.run();
					}
				}
			}
		}).start();
	}
}
