package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.StockView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs H1-H4 (markets) and I1-I3 (weather). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketsWeatherJobsTest {
	/** Goes to a channel as the user does: opens the category drawer by its handle and taps the channel. */
	static ListView channel(Phone phone, Activity home, String label) {
		View handle = home.findViewById(R.id.topPanelHandle);
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
		phone.idle(1000);
		AdapterView<?> drawer = home.findViewById(R.id.category_list);
		for (int i = 0; i < drawer.getCount(); i++)
			if (drawer.getItemAtPosition(i) instanceof Bookmark && ((Bookmark) drawer.getItemAtPosition(i)).Label.equals(label))
				drawer.performItemClick(drawer.getChildAt(i - drawer.getFirstVisiblePosition()), i, i);
		phone.idle(1500);
		return (ListView) ((BaseItemListActivity) home).getContentView();
	}

	/** The texts of every row of the list, in order. */
	static List<String> rows(ListView lv) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			l.addAll(Phone.texts(lv.getAdapter().getView(i, null, lv)));
		return l;
	}

	/** Scrolls the first row showing the text into view and returns its position. */
	static int show(Phone phone, ListView lv, String text) {
		for (int i = 0; i < lv.getCount(); i++)
			if (Phone.texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
				lv.setSelection(i);
				phone.idle(300);
				return i;
			}
		throw new AssertionError(text + " not in " + rows(lv));
	}

	static View shown(ListView lv, int i) {
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	static void tap(Phone phone, ListView lv, String text) {
		int i = show(phone, lv, text);
		lv.performItemClick(shown(lv, i), i, lv.getAdapter().getItemId(i));
		phone.idle(1500);
	}

	/** Long-presses the row and picks the context menu entry; returns the menu's texts. */
	static List<String> menu(Phone phone, ListView lv, String text, String entry) {
		assertTrue(lv.showContextMenuForChild(shown(lv, show(phone, lv, text))));
		ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		List<String> shown = rows(items);
		tap(phone, items, entry);
		return shown;
	}

	static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), c);
				if (f != null)
					return f;
			}
		return null;
	}

	static String[] tree(String user) throws Exception {
		return new String(Files.readAllBytes(Paths.get("target/server-state/tree-" + user + ".txt"))).split("\n");
	}

	@Test
	public void marketListsShowQuotesAndToggleChange() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "h1");
		ListView lv = channel(phone, home, "Markets");
		assertTrue(Phone.texts(home).toString(), Phone.texts(home).containsAll(Arrays.asList("Indices", "My Stocks", "Commodities", "Currencies")));
		tap(phone, lv, "Indices");
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList(".DJI", "Dow Jones Industrial Average", "38675.68", "0.32%", ".SPX", "S&P 500")));
		int dji = show(phone, lv, ".DJI");
		shown(lv, dji).findViewById(R.id.item_change).performClick();
		phone.idle(500);
		assertEquals("125.08", ((TextView) shown(lv, show(phone, lv, ".DJI")).findViewById(R.id.item_change)).getText().toString());
		List<String> menu = menu(phone, lv, ".SPX", "Share index");
		assertEquals(Arrays.asList("View details", "Share index"), menu);
		assertTrue(phone.top() instanceof GenericDialog);
		assertEquals("S&P 500 (.SPX) 5127.79 9.64", phone.top().getIntent().getStringExtra(Utils.STORYTITLE));
		phone.top().finish();
		phone.settle();
		tap(phone, lv, "Commodities");
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList("Gold", "USD per ounce", "2301.70", "Crude Oil")));
		tap(phone, lv, "Currencies");
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList("Euro / US Dollar", "1.0762", "USD", "JPY")));
	}

	@Test
	public void addAndRemoveStockSymbolsAndViewStockDetail() throws Exception {
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "h2");
		String user = AppSettings.getInstance().getUser();
		ListView lv = channel(phone, home, "Markets");
		tap(phone, lv, "My Stocks");
		tap(phone, lv, "Add stocks");
		Activity add = phone.top();
		assertTrue(add instanceof GenericDialog);
		((EditText) add.findViewById(R.id.stock_symbols)).setText("ibm, zzzz");
		add.findViewById(R.id.stock_add).performClick();
		phone.idle(1500);
		// the server took IBM, the unknown symbol is put back for editing
		assertEquals("ZZZZ", ((EditText) add.findViewById(R.id.stock_symbols)).getText().toString());
		assertTrue(Phone.texts(add).contains("Symbol not found:"));
		((EditText) add.findViewById(R.id.stock_symbols)).setText("GOOG");
		add.findViewById(R.id.stock_add).performClick();
		phone.idle(1500);
		assertEquals("2 symbols added", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		assertTrue(rows(lv).toString(), rows(lv).containsAll(Arrays.asList("AAPL", "MSFT", "IBM", "International Business Machines", "GOOG", "Alphabet Inc.")));
		assertTrue(Arrays.asList(tree(user)).toString(), Arrays.toString(tree(user)).contains("q=AAPL,MSFT,IBM,GOOG"));

		assertEquals(Arrays.asList("View details", "Share stock", "Remove stock"), menu(phone, lv, "MSFT", "Remove stock"));
		phone.idle(1000);
		assertFalse(rows(lv).contains("MSFT"));
		assertTrue(Arrays.toString(tree(user)).contains("q=AAPL,IBM,GOOG"));

		// H3: the stock's detail, its related news, and remove from the detail
		tap(phone, lv, "IBM");
		ItemViewerActivity viewer = (ItemViewerActivity) phone.top();
		View stock = viewer.getCurrentView();
		assertTrue(stock instanceof StockView);
		List<String> shows = Phone.texts(stock);
		assertTrue(shows.toString(), shows.containsAll(Arrays.asList("International Business Machines", "166.20", "0.55 (0.33%)", "165.08 - 167.00",
				"120.55 - 199.18", "3900000", "International Business Machines market report")));
		((ViewGroup) stock.findViewById(R.id.relatednews_layout)).getChildAt(0).performClick();
		phone.idle(2000);
		assertTrue(phone.top() instanceof GenericActivity);
		String page = shadowOf((WebView) phone.top().findViewById(R.id.web_view)).getLastLoadData().data;
		assertTrue(page, page.contains("International Business Machines last traded at 166.20"));
		phone.top().finish();
		phone.settle();
		stock.findViewById(R.id.stock_share).performClick();
		phone.idle(1000);
		assertEquals("International Business Machines (IBM) 166.20 0.55", phone.top().getIntent().getStringExtra(Utils.STORYTITLE));
		phone.top().finish();
		phone.settle();
		stock.findViewById(R.id.stock_remove).performClick();
		phone.idle(1500);
		assertTrue(Arrays.toString(tree(user)).contains("q=AAPL,GOOG"));
	}
}
