/*
 * Upgrade state is the last downloaded file text, saved in shared preferences under "xml" and
 * parsed into mItem when the single instance is made, so an upgrade found on an earlier run is
 * known before any new check. checkForUpgrades records the check time, then downloads and parses
 * on a new thread and replaces mItem. isUpgradeCheckTime and isUpgradeNagTime only compare stored
 * times; neither starts a download. isUpgradeNagTime also stores the nag time whenever it answers
 * true.
 */
package com.handmark.mpp.data;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Xml;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;

/**
 * Once a day reads the upgrade file named by property upgrade_xml_url:
 * <upgrade version="N" required="0|1" link="..." download="...">message</upgrade>. A version above
 * this build's version code is an upgrade; it is nagged once a day (every start when required).
 */
public class UpgradeManager {
	private static final String TAG = "UpgradeManager";
	private static final String PREFS_NAME = "upgrade_manager";
	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY = 24L * 60L * 60L * 1000L;
	private static UpgradeManager _SingleInstance = null;
	/**
	 * Volatile because the download thread writes it while the UI reads it; readers copy it once
	 * into a local. null means no newer version is known.
	 */
	private volatile UpgradeItem mItem = null;

	public static class UpgradeItem {
		private String mMessage = "";
		private String mDownloadLink = "";
		private String mLink = "";
		private boolean mRequired = false;

		public String getUpgradeMessage() { return mMessage; }
		public String getUpgradeDownloadLink() { return mDownloadLink; }
		public String getUpgradeLink() { return mLink; }
		public boolean isOptionalUpgrade() { return !mRequired; }
		public boolean isRequiredUpgrade() { return mRequired; }
	}

	public static synchronized UpgradeManager getInstance() {
		if (_SingleInstance == null) {
			_SingleInstance = new UpgradeManager();
			// On the first run the saved text is "", which yields no item, so mItem stays null.
			_SingleInstance.mItem = parse(prefs().getString("xml", ""));
		}
		return _SingleInstance;
	}

	private static SharedPreferences prefs() {
		return Configuration.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
	}

	private static String attr(XmlPullParser xpp, String name) {
		String value = xpp.getAttributeValue(null, name);
		// A missing attribute reads as "", so a file without required gives an optional upgrade.
		return value == null ? "" : value;
	}

	/**
	 * The item in the file when its version is newer than this build, else null.
	 */
	private static UpgradeItem parse(String xml) {
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(new StringReader(xml));
			// The first upgrade element whose version beats this build wins; with build 11,
			// version 11 is passed over and version 12 is taken.
			while (xpp.next() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals("upgrade")
						&& Utils.ParseInteger(attr(xpp, "version")) > Configuration.getVersionCode()) {
					UpgradeItem item = new UpgradeItem();
					item.mRequired = attr(xpp, "required").equals("1");
					item.mLink = attr(xpp, "link");
					item.mDownloadLink = attr(xpp, "download");
					// nextText throws if the element holds child elements; the catch below then
					// makes the result null.
					item.mMessage = xpp.nextText().trim();
					return item;
				}
			}
		} catch (Exception e) {
			Diagnostics.w(TAG, e);
		}
		return null;
	}

	public boolean isUpgradeCheckTime() {
		// An empty URL property turns checks off. The stored time defaults to 0, so the first run
		// always checks.
		return Configuration.getUpgradesFileUrl().length() > 0
				&& new Date().getTime() - prefs().getLong("checked", 0) >= DAY;
	}

	public void checkForUpgrades() {
		// The time is saved before the download, so a failed download also waits a full day.
		prefs().edit().putLong("checked", new Date().getTime()).commit();
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(Configuration.getUpgradesFileUrl()).openStream();
					String xml;
					try {
						// The "\\A" delimiter makes the whole stream one token; an empty response
						// throws and is logged.
						xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
					} finally {
						in.close();
					}
					mItem = parse(xml);
					// The text is saved even when it names no newer version, so the next start
					// parses it again against the build then running.
					prefs().edit().putString("xml", xml).commit();
				} catch (Exception e) {
					Diagnostics.w(TAG, e);
				}
			}
		}).start();
	}

	public boolean isUpgradeNagTime() {
		UpgradeItem item = mItem;
		if (item == null)
			return false;
		long last = prefs().getLong("nagged", 0);
		// An optional upgrade is nagged at most once per calendar day; a required one every time.
		if (item.isOptionalUpgrade() && last != 0 && Utils.isToday(new Date(last)))
			return false;
		prefs().edit().putLong("nagged", new Date().getTime()).commit();
		return true;
	}

	public UpgradeItem getUpgradeItem() {
		return mItem;
	}

	/**
	 * Opens the download link, or else the upgrade page; a required upgrade leaves the app.
	 */
	public void performUpgrade(Activity activity) {
		UpgradeItem item = mItem;
		// Needs a non-null item. The download link wins when it is not empty.
		String link = item.getUpgradeDownloadLink().length() > 0 ? item.getUpgradeDownloadLink() : item.getUpgradeLink();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		if (item.isRequiredUpgrade())
			activity.finish();
	}
}
