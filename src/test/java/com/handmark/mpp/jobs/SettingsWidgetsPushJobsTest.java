package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.AccountSetup;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.SettingsActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.GroupListItem;
import com.handmark.mpp.dev.NewsWidget;
import com.handmark.mpp.dev.NewsWidgetLarge;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.dev.WidgetConfigureActivity;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs M1-M5 (settings, diagnostics, about, help, mails), N1-N5 (widgets), O1-O4 (push, install referrer). */
@RunWith(RobolectricTestRunner.class)
public class SettingsWidgetsPushJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final Phone phone = new Phone();
	private final java.util.Map<Integer, Class<? extends AppWidgetProvider>> widgets = new java.util.HashMap<>();

	/** The user removes the widgets that the test added (the app keeps their data until then). */
	@After
	public void removeWidgets() throws Exception {
		for (java.util.Map.Entry<Integer, Class<? extends AppWidgetProvider>> w : widgets.entrySet())
			w.getValue().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w.getKey()));
	}

	private Activity home() throws Exception {
		Phone.ensureServer();
		phone.runServices = true;
		return StartApp.start(phone, "i16");
	}

	/** Opens the options menu as the user does and picks the item, which must be shown. */
	private Activity menu(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		assertTrue(m.findItem(id).isVisible());
		a.onOptionsItemSelected(m.findItem(id));
		return phone.settle();
	}

	/** Taps the settings row with this key. */
	private void tap(Activity settings, String key) {
		ListView lv = ((PreferenceActivity) settings).getListView();
		for (int i = 0; i < lv.getCount(); i++)
			if (key.equals(((Preference) lv.getItemAtPosition(i)).getKey())) {
				lv.performItemClick(null, i, i);
				phone.idle(300);
				return;
			}
		throw new AssertionError("no setting " + key);
	}

	/** Picks the entry with this label in the list dialog that shows. */
	private void choose(String label) {
		ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < lv.getCount(); i++)
			if (label.equals(String.valueOf(lv.getItemAtPosition(i)))) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				phone.idle(300);
				return;
			}
		throw new AssertionError("no entry " + label);
	}

	private static List<String> keys(PreferenceGroup g) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < g.getPreferenceCount(); i++)
			l.add(g.getPreference(i).getKey());
		return l;
	}

	static List<String> log(String file) throws Exception {
		return Files.readAllLines(Paths.get("target/server-state", file));
	}

	/** The e-mail that the app last handed to the mail chooser. */
	private Intent mail() {
		phone.idle(200);
		Intent chooser = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		return send;
	}

	@Test
	public void m1SettingsChangeWhatTheAppAsksAndShows() throws Exception {
		Activity home = home();
		assertEquals(-1, shadowOf(((ImageView) home.findViewById(R.id.headline_image)).getDrawable()).getCreatedFromResId());
		Activity s = menu(home, R.id.settings);
		assertTrue(s instanceof SettingsActivity);
		// the categories that this configuration keeps; diagnostics stay hidden until turned on,
		// manage_alerts is dropped while push.multiFeed is off (O2)
		PreferenceGroup root = ((PreferenceActivity) s).getPreferenceScreen();
		assertEquals("[edition, subscription, alerts, favs, text, horoscopes_customize, football_customize, data, share_settings]", keys(root).toString());
		assertEquals("[push.enabled]", keys((PreferenceGroup) root.findPreference("alerts")).toString());
		assertNull(app.getPackageManager().resolveActivity(new Intent(app.getString(R.string.intent_action_manage_alerts)), 0));
		assertEquals("Your sign is Aries", root.findPreference("set_sign").getSummary().toString());

		tap(s, "max_items_per_feed");
		choose("10");
		tap(s, "images");
		s.finish();
		phone.settle();

		// the next refresh asks for 10 stories per feed; the list shows no downloaded thumbnails
		int before = log("usage.txt").size();
		home.findViewById(R.id.nav_refresh).performClick();
		phone.until(() -> {
			try {
				return log("usage.txt").size() > before;
			} catch (Exception e) {
				return false;
			}
		}, 20000);
		List<String> usage = log("usage.txt");
		assertTrue(usage.get(usage.size() - 1), usage.get(usage.size() - 1).contains("|maxitems=10|"));
		phone.settle();
		ImageView thumb = home.findViewById(R.id.headline_image);
		assertEquals(R.drawable.thumb, shadowOf(thumb.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void m2DiagnosticsTurnedOnFromTheAboutSplashAndUsed() throws Exception {
		Activity home = home();
		Activity about = menu(home, R.id.about);
		about.findViewById(R.id.splash).performLongClick();
		phone.idle(200);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Phone.texts(dlg.getWindow().getDecorView()).contains("Enable application diagnostics?"));
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.idle(200);
		// About now lists the configuration
		assertTrue(Phone.texts(about).contains("mpp-baseurl=http://127.0.0.1:" + Phone.PORT));
		ArrayList<View> rows = new ArrayList<>();
		about.findViewById(R.id.aboutList).findViewsWithText(rows, "mpp-baseurl=", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(Color.luminance(((TextView) rows.get(0)).getCurrentTextColor()) < 0.3f); // readable on About's light background
		about.finish();
		phone.settle();

		Activity s = menu(home, R.id.settings);
		PreferenceGroup root = ((PreferenceActivity) s).getPreferenceScreen();
		assertEquals("diagnostics", keys(root).get(0));
		assertEquals("http://127.0.0.1:" + Phone.PORT, root.findPreference("environment").getSummary().toString());
		tap(s, "ping");
		phone.until(() -> "HttpURLConnection.HTTP_OK".equals(ShadowToast.getTextOfLatestToast()), 15000);
		tap(s, "loglevel");
		choose("Data usage");
		String user = AppSettings.getInstance().getUser();
		tap(s, "forcenewacct");
		phone.until(() -> !AppSettings.getInstance().getUser().equals(user) && AppSettings.getInstance().getUser().length() > 0, 20000);
		String fresh = AppSettings.getInstance().getUser();
		assertTrue(log("accounts.txt").stream().anyMatch(l -> l.startsWith(fresh + "|")));
		s.finish();
		phone.settle();

		// the data usage level adds the usage line and the Data Usage mail to About
		about = menu(home, R.id.about);
		List<String> texts = Phone.texts(about);
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Account " + fresh) && t.contains("Data Used since launch")));
		about.findViewById(R.id.button_bar).findViewWithTag("DATA").performClick();
		Intent mail = mail();
		assertEquals("Data Usage for Express News for Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Request time,Response size"));
	}

	/** The page that a screen's web view was told to load, as the stand-in server answers it. */
	private static String page(Activity a) throws Exception {
		String url = shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + Phone.PORT + "/"));
		return new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void m3m4m5AboutHelpAndMailsFromTheMenu() throws Exception {
		Activity home = home();
		String user = AppSettings.getInstance().getUser();
		Activity about = menu(home, R.id.about);
		String info = ((TextView) about.findViewById(R.id.account_info)).getText().toString();
		assertTrue(info, info.startsWith("Version ") && info.contains("Account " + user + "\n"));
		assertEquals(about.getString(R.string.terms_conditions), ((TextView) about.findViewById(R.id.termstext)).getText().toString());
		about.findViewById(R.id.content_btn).performClick();
		Activity licences = phone.settle();
		assertTrue(Phone.texts(licences).contains("Content licenses"));
		assertTrue(page(licences).contains("<h1>Content Licenses</h1>"));
		licences.finish();
		phone.settle();
		about.findViewById(R.id.terms_btn).performClick();
		assertTrue(page(phone.settle()).contains("<h1>Terms and Conditions</h1>"));
		phone.top().finish();
		phone.settle();

		// M4: the About help row and the menu's Help open the help page; the FAQ goes to the browser
		about.findViewById(R.id.help).performClick();
		assertTrue(page(phone.settle()).contains("Pick a channel on the home screen"));
		phone.top().findViewById(R.id.faqs_btn).performClick();
		phone.idle(200);
		Intent faq = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("http://127.0.0.1:" + Phone.PORT + "/faq.html", faq.getDataString());
		phone.top().finish();
		phone.settle();
		about.findViewById(R.id.support).performClick();
		assertEquals("support@example.com", mail().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		about.finish();
		phone.settle();
		Activity help = menu(home, R.id.help);
		assertTrue(help instanceof GenericActivity && page(help).contains("Pick a channel"));
		help.finish();
		phone.settle();

		// M5: each mail carries the system info and goes to its address
		menu(home, R.id.feedback);
		Intent feedback = mail();
		assertEquals("feedback@example.com", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("Account: " + user + "\nDist: GoogleMarket"));
		menu(home, R.id.support);
		assertTrue(mail().getStringExtra(Intent.EXTRA_TEXT).contains("Account: " + user));
		menu(home, R.id.user_generated_content);
		assertEquals("newsdesk@example.com", mail().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** The host adds a widget of this provider as the launcher does: bound, then its configure screen. */
	private int addWidget(Class<? extends AppWidgetProvider> cls) {
		ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
		int id = awm.createWidget(cls, R.layout.widget_initial);
		widgets.put(id, cls);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, cls);
		info.configure = new ComponentName(app, WidgetConfigureActivity.class);
		awm.putWidgetInfo(id, info);
		phone.launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		return id;
	}

	private List<String> choices(Activity conf) {
		ListView lv = conf.findViewById(R.id.category_list);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			l.add(lv.getItemAtPosition(i) instanceof GroupListItem ? ((GroupListItem) lv.getItemAtPosition(i)).getLabel() : "|");
		return l;
	}

	private void pick(Activity conf, String label) {
		int i = choices(conf).indexOf(label);
		((ListView) conf.findViewById(R.id.category_list)).performItemClick(null, i, i);
		phone.settle();
	}

	private View widget(int id) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
	}

	/** Waits until the widget shows this text. */
	private View shows(int id, String text) {
		phone.until(() -> widget(id) != null && Phone.texts(widget(id)).contains(text), 20000);
		return widget(id);
	}

	/** Taps a control of the widget and lets the service redraw it. */
	private void press(int id, int viewId) {
		widget(id).findViewById(viewId).performClick();
		phone.idle(500);
	}

	private int icon(int id, int viewId) {
		return shadowOf(((ImageView) widget(id).findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void n1n2n5SmallWidgetSetUpRotatesAndOpensTheStory() throws Exception {
		home();
		int id = addWidget(NewsWidget.class);
		Activity conf = phone.top();
		assertTrue(conf instanceof WidgetConfigureActivity);
		assertTrue(Phone.texts(widget(id)).contains("Tap to set up"));
		// news groups sorted by label, then the score groups under their heading
		List<String> c = choices(conf);
		assertEquals("|", c.get(0));
		assertTrue(c.toString(), c.indexOf("News") > 0 && c.indexOf("Photos") > c.indexOf("News") && c.indexOf("Soccer - Matches") > c.lastIndexOf("|"));
		assertFalse(c.contains("Football - Scores"));
		pick(conf, "News");
		assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
		shows(id, "City council approves new riverside park");
		// the story's thumbnail replaces the channel's picture once it has arrived
		phone.until(() -> icon(id, R.id.headline_image) == -1, 15000);

		// N2: play mode moves on every 10 s; the arrows step back and forth
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(10000, alarm.triggerAtTime - System.currentTimeMillis(), 2000);
		alarm.operation.send();
		shows(id, "Storm brings heavy rain to the coast");
		press(id, R.id.right);
		shows(id, "Local school wins national robotics title");
		press(id, R.id.left);
		press(id, R.id.left);
		shows(id, "City council approves new riverside park");
		press(id, R.id.left);
		shows(id, "Inside the budget: where your taxes go");

		// N5: tapping the story opens it in the item viewer
		press(id, R.id.story_layout);
		Activity viewer = phone.settle();
		assertTrue(viewer instanceof ItemViewerActivity);
		assertEquals("n4", viewer.getIntent().getStringExtra("STORY_ID"));
		assertTrue(Phone.texts(viewer).contains("Inside the budget: where your taxes go"));
		viewer.finish();
		phone.settle();

		// reconfigured from its title bar, the widget shows a match with both teams
		press(id, R.id.title_layout);
		pick(phone.top(), "Soccer - Matches");
		View v = shows(id, "Northbridge FC");
		assertTrue(Phone.texts(v).contains("Riverside United"));
	}

	@Test
	public void n3n4LargeWidgetControlsAndRefresh() throws Exception {
		home();
		int id = addWidget(NewsWidgetLarge.class);
		pick(phone.top(), "News");
		shows(id, "The park will add two miles of trails and a public boathouse along the river.");
		// the fetch that setting it up started has ended (it redraws the widget when it does)
		phone.until(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
			.noneMatch(f -> f.getClassName().equals(com.handmark.mpp.dev.WidgetUpdateContent.class.getName())), 20000);
		// at the first story the back arrow is disabled; the large widget starts paused
		assertEquals(R.drawable.widget_previous_disabled, icon(id, R.id.left));
		assertEquals(R.drawable.widget_play, icon(id, R.id.play));
		press(id, R.id.left);
		assertTrue(Phone.texts(widget(id)).contains("City council approves new riverside park"));
		press(id, R.id.right);
		shows(id, "Storm brings heavy rain to the coast");
		assertEquals(R.drawable.widget_previous, icon(id, R.id.left));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		press(id, R.id.play);
		phone.until(() -> icon(id, R.id.play) == R.drawable.widget_pause, 10000);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		press(id, R.id.play);
		phone.until(() -> icon(id, R.id.play) == R.drawable.widget_play, 10000);
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

		// N4: refresh fetches the widget's channel from the server, then redraws
		int asked = log("usage.txt").size();
		press(id, R.id.refresh);
		phone.until(() -> {
			try {
				return log("usage.txt").size() > asked && icon(id, R.id.refresh) == R.drawable.widget_refresh;
			} catch (Exception e) {
				return false;
			}
		}, 20000);
		assertTrue(Phone.texts(widget(id)).contains("Storm brings heavy rain to the coast"));
	}

	@Test
	public void n1WidgetOnAPhoneWithoutAccountSendsTheUserToSetUp() {
		phone.runServices = true;
		int id = addWidget(NewsWidget.class);
		// onEnabled creates no account while the terms wait and sign-in is offered (N4)
		assertEquals("", AppSettings.getInstance().getUser());
		assertEquals(app.getString(R.string.widget_init_app), ShadowToast.getTextOfLatestToast());
		assertTrue(phone.seen.get(1) instanceof AccountSetup);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(phone.seen.get(0)).getResultCode());
		assertTrue(Phone.texts(widget(id)).contains("Tap to set up"));
	}

	/** Google's push service answers the app (the host delivers its broadcast). */
	private void fromGoogle(Intent i) {
		app.sendBroadcast(i.addCategory(app.getPackageName()));
		phone.idle(500);
	}

	@Test
	public void o1o3PushAlertsRegisterArriveAndOpen() throws Exception {
		home();
		// O1: the first-run opt-in subscribed the alert feeds and asked Google for an id
		Intent register = phone.outside.stream().filter(i -> "com.google.android.c2dm.intent.REGISTER".equals(i.getAction())).findFirst().get();
		assertEquals("push@example.com", register.getStringExtra("sender"));
		String user = AppSettings.getInstance().getUser();
		fromGoogle(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		phone.until(() -> {
			try {
				return log("pushreg.txt").contains(user + "|add|reg-42");
			} catch (Exception e) {
				return false;
			}
		}, 15000);

		// O3: an alert arrives, the alerts folder is refreshed and a notification shows the story
		String push = "<push fn=\"Alerts\" fid=\"1501\"><item aid=\"%s\"><title>Breaking news</title><description>Bridge closed</description></item></push>";
		fromGoogle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", String.format(push, "al1")));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		phone.until(() -> shadowOf(nm).getNotification(1) != null, 15000);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Breaking news", shadowOf(n).getContentTitle().toString());
		assertEquals("Breaking: bridge closed for repairs", shadowOf(n).getContentText().toString());
		// an alert for a story the folder doesn't hold shows nothing new
		fromGoogle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", String.format(push, "gone")));
		phone.idle(1500);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("Breaking: bridge closed for repairs", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
		n.contentIntent.send();
		Activity viewer = phone.settle();
		assertTrue(viewer instanceof ItemViewerActivity && viewer.getIntent().getBooleanExtra("FROMPUSHMESSAGE", false));
		assertTrue(Phone.texts(viewer).contains("Breaking: bridge closed for repairs"));
		viewer.finish();
		phone.settle();

		// O1: alerts turned off in settings unregister at the server and at Google
		Activity s = menu(phone.top(), R.id.settings);
		assertTrue(((android.preference.CheckBoxPreference) ((PreferenceActivity) s).findPreference("push.enabled")).isChecked());
		tap(s, "push.enabled");
		phone.until(() -> {
			try {
				return log("pushreg.txt").contains(user + "|delete|reg-42");
			} catch (Exception e) {
				return false;
			}
		}, 15000);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", phone.outside.get(phone.outside.size() - 1).getAction());
		assertFalse(AppSettings.getInstance().getPushAlertsEnabled());
	}

	@Test
	public void o4InstallReferrerIsRecorded() {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<String> msgs = new ArrayList<>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("InstallReceiver"))
			msgs.add(l.msg);
		assertEquals("[Installation referrer received: utm_source=store, Notifying Google., Installation referrer tracked: utm_source=store]", msgs.toString());
	}
}
