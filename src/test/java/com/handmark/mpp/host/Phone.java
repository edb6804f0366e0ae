package com.handmark.mpp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The host side: plays the phone under Robolectric. It starts the stand-in server when none answers,
 * starts activities, follows every activity that the app starts (results handed back, as Android
 * does) and idles the main looper while the app's worker threads finish.
 */
public class Phone {
	public static final int PORT = 8642;
	private static Process server;

	private static class Screen {
		ActivityController<? extends Activity> ctl;
		Screen parent;
		Intent request;
		int requestCode;
	}

	private long lastTick = System.currentTimeMillis();
	private final List<Screen> stack = new ArrayList<>();
	public final List<Activity> seen = new ArrayList<>();
	/** Intents for other apps (browser, market, dialer), in the order the app sent them. */
	public final List<Intent> outside = new ArrayList<>();
	/** When set, idle() also runs the app's services that the app starts (other apps' go to outside), as Android does. */
	public boolean runServices;
	private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
	private int startId;
	private static android.app.Application lastApp;
	/** The app's caches; a new test is a new install, so its process starts without the last test's (settings a test makes first stay). */
	private static final String[] PROCESS_STATE = { "mpp.data.ItemsDataCache#_SingleInstance", "mpp.data.GroupDataCache#_SingleInstance",
		"mpp.data.CustomDataManager#_SingleInstance", "mpp.data.ContentParserFactory#_SingleInstance", "mpp.data.AppSettings#mInstance",
		"mpp.data.UpgradeManager#_SingleInstance", "mpp.data.RunnableManager#_SingleInstance", "mpp.data.EnclosureImageCache#_SingleInstance",
		"mpp.data.ShareManager#_SingleInstance", "mpp.data.WidgetDataCache#_SingleInstance", "mpp.data.AdvertisingCache#mInstance",
		"mpp.data.LocationUtils#sLocation", "mpp.util.Installation#sID", "express.common.ExpressSettings#mInstance",
		"express.common.SuperCallAccountMgmt#mInstance", "express.horoscopes.HoroscopesHelper#selectedSign" };

	public Phone() {
		if (RuntimeEnvironment.getApplication() == lastApp)
			return; // the same test: the process lives on
		lastApp = RuntimeEnvironment.getApplication();
		for (String f : PROCESS_STATE) {
			try {
				java.lang.reflect.Field field = Class.forName("com.handmark." + f.split("#")[0]).getDeclaredField(f.split("#")[1]);
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(f, e);
			}
		}
	}

	public static boolean serverAnswers() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", PORT), 300);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static synchronized void ensureServer() throws Exception {
		if (serverAnswers())
			return;
		String java = System.getProperty("java.home") + "/bin/java";
		server = new ProcessBuilder(java, "stubs/server/Server.java").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		for (int i = 0; i < 200 && !serverAnswers(); i++)
			Thread.sleep(100);
	}

	public Activity launch(Class<? extends Activity> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public Activity launch(Intent intent) {
		open(intent, null, -1);
		return settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).ctl.get();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, Screen parent, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty())
				stack.get(stack.size() - 1).ctl.pause().stop();
			Screen s = new Screen();
			s.parent = parent;
			s.request = intent;
			s.requestCode = requestCode;
			stack.add(s);
			s.ctl = Robolectric.buildActivity(cls, intent).setup();
			seen.add(s.ctl.get());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity for " + intent, e);
		}
	}

	/** Idles the main looper and lets worker threads run until nothing happens for a while. */
	public void idle(long quietMs) {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 60000;
		while (System.currentTimeMillis() < end) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			// the phone's clock goes on as real time does, so delayed posts come due
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - lastTick)));
			lastTick = now;
			busy |= follow();
			if (busy)
				quietSince = System.currentTimeMillis();
			else if (System.currentTimeMillis() - quietSince > quietMs)
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public Activity settle() {
		idle(800);
		return top();
	}

	/** Waits, following the app, until the condition holds; fails after the timeout. */
	public Activity until(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; top is " + top() + " showing " + texts(top()));
			idle(100);
		}
		return top();
	}

	/** Starts what the app started and hands back the results of finished activities. */
	private boolean follow() {
		boolean changed = runServices && startServices();
		IntentForResult next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Intent i = next.intent;
			if (i.getComponent() == null) {
				android.content.pm.ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
				if (ri == null || !ri.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
					outside.add(i); // an implicit intent for another app (browser, mail, market)
					continue;
				}
				i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name); // one of the app's own intent filters
			}
			if ((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
				for (Screen s : stack)
					s.ctl.get().finish(); // the new task replaces every screen of the old one
			int k = (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 ? stack.size() - 1 : -1;
			while (k >= 0 && !stack.get(k).ctl.get().getClass().getName().equals(i.getComponent().getClassName()))
				k--;
			for (int n = k; k >= 0 && n < stack.size(); n++)
				stack.get(n).ctl.get().finish(); // CLEAR_TOP: that screen and those above it close, a new one starts
			Screen parent = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (next.requestCode >= 0 && (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && parent != null) {
				// a result can't cross tasks: Android answers RESULT_CANCELED at once
				shadowOf(parent.ctl.get()).receiveResult(i, Activity.RESULT_CANCELED, null);
				open(i, null, -1);
			} else {
				open(i, parent, next.requestCode);
			}
			changed = true;
		}
		for (int n = stack.size() - 1; n >= 0; n--) {
			Screen s = stack.get(n);
			Activity a = s.ctl.get();
			if (!a.isFinishing())
				continue;
			boolean wasTop = n == stack.size() - 1;
			stack.remove(n);
			s.ctl.pause().stop().destroy();
			changed = true;
			Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (wasTop && below != null && !below.ctl.get().isFinishing())
				below.ctl.restart();
			if (s.requestCode >= 0 && s.parent != null && stack.contains(s.parent))
				shadowOf(s.parent.ctl.get()).receiveResult(s.request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			if (wasTop && below != null && !below.ctl.get().isFinishing())
				below.ctl.resume();
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private boolean startServices() {
		boolean changed = false;
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			changed = true;
			if (i.getComponent() == null) {
				outside.add(i);
				continue;
			}
			String name = i.getComponent().getClassName();
			org.robolectric.android.controller.ServiceController<? extends android.app.Service> sc = services.get(name);
			if (sc == null || shadowOf(sc.get()).isStoppedBySelf()) {
				if (sc != null)
					sc.destroy(); // a stopped service is created anew for the next start
				try {
					sc = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), i).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException("no service for " + i, e);
				}
				services.put(name, sc);
			}
			sc.withIntent(i).startCommand(0, ++startId);
		}
		return changed;
	}

	/** What the app logged under a tag. */
	public static List<String> logs(String tag) {
		List<String> l = new ArrayList<>();
		for (org.robolectric.shadows.ShadowLog.LogItem i : org.robolectric.shadows.ShadowLog.getLogsForTag(tag))
			l.add(i.msg);
		return l;
	}

	/** The texts that the screen shows, in view order. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		if (a != null)
			collect(a.getWindow().getDecorView(), out);
		return out;
	}

	/** The texts that a view (e.g. a dialog's window) shows, in view order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Saves what the screen shows as target/screens/NAME.png (needs native graphics). */
	public static File snap(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
