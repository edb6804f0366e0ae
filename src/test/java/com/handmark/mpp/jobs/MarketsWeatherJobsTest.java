package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs H1-H4 (markets) and I1-I3 (weather). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketsWeatherJobsTest {
	/** Goes to a channel as the user does: the category drawer. */
	static ListView channel(Phone phone, Activity home, String label) {
		AdapterView<?> drawer = home.findViewById(R.id.category_list);
		for (int i = 0; i < drawer.getCount(); i++)
			if (drawer.getItemAtPosition(i) instanceof Bookmark && ((Bookmark) drawer.getItemAtPosition(i)).Label.equals(label))
				drawer.performItemClick(null, i, i);
		phone.idle(1500);
		return (ListView) ((BaseItemListActivity) home).getContentView();
	}

	/** The position of the first row showing the text, -1 if none. */
	static int row(ListView lv, String text) {
		for (int i = 0; i < lv.getCount(); i++)
			if (Phone.texts(lv.getAdapter().getView(i, null, lv)).contains(text))
				return i;
		return -1;
	}

	static List<String> rows(ListView lv) {
		List<String> l = new java.util.ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			l.addAll(Phone.texts(lv.getAdapter().getView(i, null, lv)));
		return l;
	}

	static void tap(Phone phone, ListView lv, String text) {
		int i = row(lv, text);
		assertTrue(text + " not in " + rows(lv), i >= 0);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		phone.idle(1500);
	}

	/** Long-presses the row and picks the context menu entry. */
	static void menu(Phone phone, ListView lv, String text, String entry) {
		int i = row(lv, text);
		assertTrue(text + " not in " + rows(lv), i >= 0);
		lv.setSelection(i);
		phone.idle(200);
		View child = lv.getChildAt(i - lv.getFirstVisiblePosition());
		System.out.println("CTX " + i + " first=" + lv.getFirstVisiblePosition() + " n=" + lv.getChildCount() + " child=" + child + " h=" + lv.getHeight() + " cnt=" + lv.getCount());
		assertTrue(lv.showContextMenuForChild(child));
		Dialog d = ShadowDialog.getLatestDialog();
		ListView items = (ListView) findList(d.getWindow().getDecorView());
		tap(phone, items, entry);
	}

	static View findList(View v) {
		if (v instanceof ListView) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		return null;
	}

	@Test
	public void marketListsStockSymbolsAndStockDetail() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Phone.ensureServer();
		Phone phone = new Phone();
		Activity home = StartApp.start(phone, "h1");
		ListView lv = channel(phone, home, "Markets");
		tap(phone, lv, "Indices");
		System.out.println("ROWS " + rows(lv));
		Phone.snap(home, "h1-indices");
		tap(phone, lv, "Commodities");
		System.out.println("ROWS " + rows(lv));
		tap(phone, lv, "Currencies");
		System.out.println("ROWS " + rows(lv));
		tap(phone, lv, "My Stocks");
		System.out.println("ROWS " + rows(lv));
		tap(phone, lv, "Add stocks");
		System.out.println("TOP " + phone.top() + Phone.texts(phone.top()));
		Activity dlg = phone.top();
		((EditText) dlg.findViewById(R.id.stock_symbols)).setText("ibm, zzzz");
		dlg.findViewById(R.id.stock_add).performClick();
		phone.idle(2000);
		System.out.println("DLG " + Phone.texts(dlg));
		((EditText) dlg.findViewById(R.id.stock_symbols)).setText("GOOG");
		dlg.findViewById(R.id.stock_add).performClick();
		phone.idle(2000);
		System.out.println("TOP " + phone.top() + Phone.texts(phone.top()));
		System.out.println("ROWS " + rows(lv));
		menu(phone, lv, "MSFT", "Remove stock");
		phone.idle(2000);
		System.out.println("ROWS " + rows(lv));
		tap(phone, lv, "AAPL");
		System.out.println("TOP " + phone.top() + Phone.texts(phone.top()));
		Phone.snap(phone.top(), "h3-stock");
	}
}
