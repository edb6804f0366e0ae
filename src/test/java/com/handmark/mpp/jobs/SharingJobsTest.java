/*
 * Robolectric tests that drive the app's sharing, share-account, catalog and search flows through
 * a Phone harness. Every test makes sure the local server is running, starts the app with its own
 * scenario key, and then acts by calling activity callbacks or clicking views. Between steps it
 * waits with settle, until or idle. It then checks screen texts, the intents recorded in
 * phone.outside, and the latest toast. The static helpers find stories in the shown list, pick
 * share rows, fill sign-in forms, fetch server URLs without following redirects, and toggle
 * catalog stars.
 */
package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ContextMenu;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.ContentSubActivity;
import com.handmark.mpp.FBLoginActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.LoginActivity;
import com.handmark.mpp.common.ISupportShare;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;
import com.handmark.mpp.widget.ContentLayoutAdapter;
import com.handmark.mpp.widget.ContentViewGroup;
import com.handmark.mpp.widget.ContentWrapper;
import com.handmark.mpp.widget.IContentLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Jobs E1-E7 (sharing, share accounts) and F1-F3 (catalog, own feeds, search). */
@RunWith(RobolectricTestRunner.class)
public class SharingJobsTest {
	/** The adapter of the list screen that the activity shows. */
	static ContentLayoutAdapter shown(Activity a) {
		// Throws ClassCastException if the content_layout view is not a ContentViewGroup, or if
		// its current screen is not an IContentLayout.
		return ((IContentLayout) ((ContentViewGroup) a.findViewById(R.id.content_layout)).getCurrentScreenView()).getAdapter();
	}

	/** Long-presses the n-th story of the list the screen shows and picks the context menu item. */
	static BaseItem context(Activity a, int n, int id) {
		// Only BaseItem entries are counted, so header rows are skipped. With the adapter [header,
		// story, story] and n=1, the first story sees 1==0 (false, n becomes 0) and the second
		// sees 0==0, so position 2 is chosen.
		ContentLayoutAdapter ad = shown(a);
		for (int p = 0; p < ad.getCount(); p++)
			if (ad.getItem(p) instanceof BaseItem && n-- == 0) {
				// The target view is null, and both position and id are the adapter position. The
				// overridden getMenuInfo is how the activity's handler learns which row was
				// long-pressed.
				final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, p, p);
				a.onContextItemSelected(new RoboMenuItem(id) {
					@Override
					public ContextMenu.ContextMenuInfo getMenuInfo() {
						return info;
					}
				});
				// The item is returned after the handler has run, so callers can compare its title
				// and link with what was shared or saved.
				return (BaseItem) ad.getItem(p);
			}
		throw new AssertionError("no story " + n + " on " + Phone.texts(a));
	}

	/** Titles of the stories in the list that the screen shows. */
	static List<String> titles(Activity a) {
		// Uses the same BaseItem filter as context, keeping adapter order.
		List<String> out = new ArrayList<>();
		ContentLayoutAdapter ad = shown(a);
		for (int p = 0; p < ad.getCount(); p++)
			if (ad.getItem(p) instanceof BaseItem)
				out.add(((BaseItem) ad.getItem(p)).getTitle());
		return out;
	}

	/** Opens the options menu and picks a visible item. */
	static void menu(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		// Prepare runs after create because it can hide items; the assertion then fails on an item
		// that is absent or hidden instead of selecting it.
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		assertTrue("menu item shown", m.findItem(id) != null && m.findItem(id).isVisible());
		a.onOptionsItemSelected(m.findItem(id));
	}

	/** Taps the row of the share list with the label. */
	static void pick(Phone phone, String label) {
		// Every row of the share list is cast to ISupportShare, so a row of another type throws.
		// The wait after the click lets the next screen or outgoing intent appear.
		ListView l = phone.top().findViewById(R.id.content);
		for (int p = 0; p < l.getCount(); p++)
			if (((ISupportShare) l.getItemAtPosition(p)).getLabel().equals(label)) {
				l.performItemClick(null, p, p);
				phone.settle();
				return;
			}
		throw new AssertionError(label + " not in " + Phone.texts(phone.top()));
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a 302 returns its Location header; a short link can then
		// be compared with the story link. Statuses of 400 and above read the body from the error
		// stream.
		c.setInstanceFollowRedirects(false);
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return c.getResponseCode() == 302 ? c.getHeaderField("Location") : new String(in.readAllBytes(), "UTF-8");
		}
	}

	static Intent last(Phone phone) {
		// The most recent intent that left the app; this throws IndexOutOfBoundsException if none
		// was recorded.
		return phone.outside.get(phone.outside.size() - 1);
	}

	@Test
	public void shareStoryByEmailAndByTextMessageWithShortLink() throws Exception {
		Phone.ensureServer();
		// Telephony is switched on before the app starts; the expected share list below includes
		// Text message.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "e1");
		BaseItem story = context(home, 0, R.id.share_story);
		phone.settle();
		assertEquals(List.of("Share this story", "Facebook", "Delicious", "E-mail", "Text message", "Twitter", "Other"), Phone.texts(phone.top()));
		pick(phone, "E-mail");
		Intent mail = last(phone);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(story.getTitle(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(story.getItemLink()));

		context(home, 0, R.id.share_story);
		phone.settle();
		pick(phone, "Text message");
		// Making the short link takes a server round trip, so the test waits until home is back on
		// top before reading the SMS intent.
		phone.until(() -> phone.top() == home, 10000);
		String sms = last(phone).getStringExtra("sms_body");
		assertTrue(sms, sms.startsWith(story.getTitle() + " - http://127.0.0.1:" + Phone.PORT + "/s/"));
		assertEquals(story.getItemLink(), get(sms.substring(sms.indexOf(" - ") + 3)));

		// no shortener: the network toast, and the list stays for another choice
		Configuration.SetProperty("url_shortener_host", "http://127.0.0.1:1");
		context(home, 0, R.id.share_story);
		phone.settle();
		pick(phone, "Text message");
		// A fixed idle is used rather than until, because the expected outcome is that the share
		// list stays open.
		phone.idle(1500);
		assertEquals("Network unavailable. Try again later.", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof GenericDialog);
	}

	@Test
	public void shareApp() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "e2");
		home.findViewById(R.id.nav_share).performClick();
		phone.settle();
		assertEquals("Share this app", Phone.texts(phone.top()).get(0));
		pick(phone, "E-mail");
		Intent mail = last(phone);
		assertEquals("Try this news app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(home.getString(R.string.share_this_app_email_tagline), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emailAllSavedItems() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "e3");
		// Two stories are saved before the saved-items screen opens, so share_all has both to
		// list.
		BaseItem a = context(home, 0, R.id.save_story), b = context(home, 1, R.id.save_story);
		phone.settle();
		menu(home, R.id.saved_items);
		phone.settle();
		menu(phone.top(), R.id.share_all);
		phone.settle();
		// The recorded intent carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent all = last(phone).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My saved stories", all.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = all.getStringExtra(Intent.EXTRA_TEXT);
		// Each saved story must appear as its title, a newline, then its link.
		assertTrue(text, text.contains(a.getTitle() + "\n" + a.getItemLink()) && text.contains(b.getTitle() + "\n" + b.getItemLink()));
	}

	/** Types into the sign-in screen and taps its button; returns what the screen shows then. */
	static List<String> signIn(Phone phone, String user, String pw) {
		// The login screen is captured before the click, because a successful sign-in finishes it
		// and the top activity changes.
		Activity login = phone.top();
		((TextView) login.findViewById(R.id.username)).setText(user);
		((TextView) login.findViewById(R.id.password)).setText(pw);
		login.findViewById(R.id.login_btn).performClick();
		TextView verify = login.findViewById(R.id.verify_text);
		// Stops on either outcome: the screen finishing (success) or the verify text turning red
		// (error). Texts are read before settle, so an error message is captured from this screen.
		phone.until(() -> login.isFinishing() || verify.getCurrentTextColor() == Color.RED, 10000);
		List<String> t = Phone.texts(login);
		phone.settle();
		return t;
	}

	/** On the Facebook sign-in page (the server's), the user taps Allow. */
	static void allowFacebook(Phone phone) throws Exception {
		WebView web = phone.top().findViewById(R.id.web_view);
		// Waits up to 10000 for the page to be shown. The URL it last loaded is then fetched
		// directly from the server.
		phone.until(web::isShown, 10000);
		String page = get(shadowOf(web).getLastLoadedUrl());
		// Because the leading .* is greedy, the regex keeps the last href on the page. Passing
		// that URL to onPageStarted acts as the tap on Allow; if the page has no href, the whole
		// page text is passed.
		shadowOf(web).getWebViewClient().onPageStarted(web, page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"), null);
		phone.settle();
	}

	@Test
	public void postStoryToTwitter() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "e4");
		BaseItem story = context(home, 0, R.id.share_story);
		phone.settle();
		pick(phone, "Twitter");
		assertTrue(phone.top() instanceof LoginActivity);
		// An empty password keeps the form open and shows the required-field message.
		assertTrue(signIn(phone, "reader", "").contains("Password required"));
		signIn(phone, "reader", "secret");
		Activity tw = phone.top();
		TextView msg = tw.findViewById(R.id.message), count = tw.findViewById(R.id.count);
		assertEquals(story.getTitle(), msg.getText().toString());
		// The counter starts at 140 minus the title length; a 30-character title shows "110". With
		// 141 characters it reads "-1" and send is disabled.
		assertEquals("" + (140 - story.getTitle().length()), count.getText().toString());
		msg.setText("x".repeat(141));
		assertEquals("-1", count.getText().toString());
		assertFalse(tw.findViewById(R.id.send_btn).isEnabled());
		// The account screen lists the user and a Sign out button; finishing it returns to the
		// same tweet form.
		menu(tw, R.id.edit_login);
		phone.settle();
		assertTrue(Phone.texts(phone.top()).containsAll(List.of("reader", "Sign out")));
		phone.top().finish();
		phone.settle();
		msg.setText("Worth reading");
		tw.findViewById(R.id.send_btn).performClick();
		phone.until(tw::isFinishing, 10000);
		assertEquals("Sent to Twitter", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postStoryToFacebookThroughServer() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "e5");
		BaseItem story = context(home, 0, R.id.share_story);
		phone.settle();
		pick(phone, "Facebook");
		assertTrue(phone.top() instanceof FBLoginActivity);
		allowFacebook(phone);
		Activity post = phone.top();
		assertEquals(List.of(story.getTitle(), story.getItemLink(), "Post"), Phone.texts(post));
		post.findViewById(R.id.send_btn).performClick();
		phone.until(post::isFinishing, 10000);
		assertEquals("Posted to Facebook", ShadowToast.getTextOfLatestToast());

		// a session the server no longer knows: its error shows and the form stays
		AppSettings.getInstance().setFBSession("expired");
		context(home, 0, R.id.share_story);
		phone.settle();
		pick(phone, "Facebook");
		// With a session stored, picking Facebook opens the post form directly and skips the
		// sign-in page.
		phone.top().findViewById(R.id.send_btn).performClick();
		phone.idle(1500);
		assertEquals("Not signed in to Facebook", ShadowToast.getTextOfLatestToast());
		assertFalse(phone.top().isFinishing());
	}

	@Test
	public void bookmarkStoryOnDelicious() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "e6");
		BaseItem story = context(home, 0, R.id.share_story);
		phone.settle();
		pick(phone, "Delicious");
		signIn(phone, "reader", "secret");
		Activity d = phone.top();
		assertTrue(Phone.texts(d).containsAll(List.of(story.getTitle(), story.getItemLink())));
		((TextView) d.findViewById(R.id.tag)).setText("city");
		d.findViewById(R.id.send_btn).performClick();
		phone.until(d::isFinishing, 10000);
		assertEquals("Saved to Delicious", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manageShareAccountsFromSettings() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "e7");
		menu(home, R.id.settings);
		phone.settle();
		PreferenceActivity set = (PreferenceActivity) phone.top();
		// Preferences are looked up by key; each one's click listener opens its sign-in flow.
		Preference tw = set.findPreference("twitter_user"), d = set.findPreference("d_user"), fb = set.findPreference("fb_user");
		tw.getOnPreferenceClickListener().onPreferenceClick(tw);
		phone.settle();
		signIn(phone, "ann", "pw1");
		assertEquals("ann", "" + tw.getSummary());
		tw.getOnPreferenceClickListener().onPreferenceClick(tw);
		phone.settle();
		assertTrue(Phone.texts(phone.top()).contains("Sign out"));
		// On the signed-in account screen this button signs out, so the summary clears.
		phone.top().findViewById(R.id.login_btn).performClick();
		phone.settle();
		assertEquals("", "" + tw.getSummary());
		tw.getOnPreferenceClickListener().onPreferenceClick(tw);
		phone.settle();
		// A wrong password keeps the login screen, which is finished by hand.
		assertTrue(signIn(phone, "ann", "bad").contains("Wrong twitter password for ann"));
		phone.top().finish();
		phone.settle();

		d.getOnPreferenceClickListener().onPreferenceClick(d);
		phone.settle();
		signIn(phone, "bob", "pw2");
		assertEquals("bob", "" + d.getSummary());

		// The Facebook preference holds an intent, which is started from settings. After Allow,
		// settings is on top again with an updated summary.
		set.startActivity(fb.getIntent());
		phone.settle();
		allowFacebook(phone);
		assertEquals(set, phone.top());
		assertEquals("Connected to Facebook", "" + fb.getSummary());
	}

	/** Opens the catalog from the home menu and taps the star of a channel under News. */
	static void toggleTechnology(Phone phone) {
		// Clicking News expands it so that Technology has a row. Each call flips the channel's
		// star, so two calls add the channel and then remove it.
		menu(phone.top(), R.id.browse_feeds);
		phone.settle();
		Activity b = phone.top();
		ListView l = b.findViewById(R.id.content);
		l.performItemClick(null, row(l, "News"), 0);
		star(l, "Technology");
		// The row is looked up again on every poll, since positions can shift while the request is
		// pending. The wait ends when neither an add nor a delete is outstanding.
		phone.until(() -> !((ContentWrapper) l.getItemAtPosition(row(l, "Technology"))).IsRequestedAdd
				&& !((ContentWrapper) l.getItemAtPosition(row(l, "Technology"))).IsRequestedDelete, 10000);
		phone.settle();
		b.finish();
		phone.settle();
		// Home is refreshed so that the channel change reaches its list.
		phone.top().findViewById(R.id.nav_refresh).performClick();
		phone.settle();
	}

	@Test
	public void browseCatalogAddAndRemoveChannel() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "f1");
		String tech = "New phone batteries last twice as long";
		assertFalse(titles(home).contains(tech));
		toggleTechnology(phone);
		assertTrue(titles(home).toString(), titles(home).contains(tech));
		toggleTechnology(phone);
		assertFalse(titles(home).toString(), titles(home).contains(tech));
	}

	@Test
	public void addOwnFeedFromCatalog() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "f2");
		RoboMenu m = new RoboMenu(home);
		home.onCreateOptionsMenu(m);
		// Only create is called here, so the item's disabled state comes from create alone, before
		// any My Feeds folder exists.
		assertFalse("no My Feeds folder yet", m.findItem(R.id.add_feed).isEnabled());
		menu(home, R.id.browse_feeds);
		phone.settle();
		Activity b = phone.top();
		ListView l = b.findViewById(R.id.content);
		l.performItemClick(null, row(l, "My Feeds"), 0);
		l.performItemClick(null, row(l, "Add your own feed"), 0);
		phone.settle();
		Activity add = phone.top();
		TextView url = add.findViewById(R.id.feed_url), verify = add.findViewById(R.id.verify_text);
		add.findViewById(R.id.add_btn).performClick();
		phone.until(() -> verify.getCurrentTextColor() == Color.RED, 10000);
		assertEquals("No RSS or Atom feed found at http://", verify.getText().toString());
		url.setText("http://127.0.0.1:" + Phone.PORT + "/feed/103");
		((TextView) add.findViewById(R.id.feed_title)).setText("Gadgets");
		add.findViewById(R.id.add_btn).performClick();
		// Adding waits up to 15000, longer than the other waits, for the feed check.
		phone.until(add::isFinishing, 15000);
		b.finish();
		phone.settle();
		GridView drawer = home.findViewById(R.id.category_list);
		// Every Bookmark labelled My Feeds in the drawer grid is clicked.
		for (int p = 0; p < drawer.getCount(); p++)
			if (drawer.getItemAtPosition(p) instanceof Bookmark && ((Bookmark) drawer.getItemAtPosition(p)).Label.equals("My Feeds"))
				drawer.performItemClick(null, p, p);
		phone.settle();
		// Both titles are required in exactly this order.
		assertEquals(List.of("New phone batteries last twice as long", "Open-source weather model beats forecasts"), titles(home));
	}

	@Test
	public void searchOpensTheSearchFolderWithTheServersHits() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "f3");
		String park = "City council approves new riverside park", storm = "Storm brings heavy rain to the coast";
		for (String q : new String[] { "park", "storm" }) {
			// A search intent aimed at ContentListActivity opens a ContentSubActivity headed
			// Search with the server's hits.
			phone.launch(new Intent(Intent.ACTION_SEARCH).setClass(home, ContentListActivity.class).putExtra(SearchManager.QUERY, q));
			phone.until(() -> phone.top() instanceof ContentSubActivity, 10000);
			phone.settle();
			List<String> hits = titles(phone.top());
			// Each query must find its own story and not the other query's.
			assertTrue(hits.toString(), Phone.texts(phone.top()).contains("Search") && hits.contains(q.equals("park") ? park : storm));
			assertFalse(hits.toString(), hits.contains(q.equals("park") ? storm : park));
			phone.top().finish();
			phone.settle();
			// Finishing the results returns to the same home activity before the next query.
			assertEquals(home, phone.top());
		}
	}

	/**
	 * Linear search returning the first row whose ContentWrapper label matches; an AssertionError
	 * with the label is thrown if none does.
	 */
	static int row(ListView l, String label) {
		for (int p = 0; p < l.getCount(); p++)
			if (((ContentWrapper) l.getItemAtPosition(p)).Label.equals(label))
				return p;
		throw new AssertionError(label);
	}

	static void star(ListView l, String label) {
		int p = row(l, label);
		// Selection scrolls toward the row, and measure plus layout at 480x800 create child views.
		// The child index is relative to the first visible position: with p=12 and the first
		// visible row at 10, child 2 is used.
		l.setSelection(p);
		l.measure(0, 0);
		l.layout(0, 0, 480, 800);
		l.getChildAt(p - l.getFirstVisiblePosition()).findViewById(R.id.favorites_image).performClick();
	}
}
