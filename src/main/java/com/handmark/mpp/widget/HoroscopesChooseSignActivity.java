/*
 * Lets the user choose a horoscope sign, either from a list of all signs or from a birth month and
 * day entered in HoroscopesChooseDateDialog. Both paths store the sign through HoroscopesHelper,
 * log an event, refresh the top bookmarks with the sign's feed index and finish the activity.
 * isInitialized records that the dialog step is over, so after recreation or a declined dialog the
 * list is shown directly.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.express.horoscopes.HoroscopesChooseSignAdapter;
import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.express.horoscopes.ZodiacSign;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class HoroscopesChooseSignActivity extends Activity {

		
	public static final String TAG = "HoroscopesChooseSignActivity";
	private boolean isInitialized = false;	
	/**
	 * True when the activity was started with the SET_SIGN action, which forces the date dialog.
	 */
	private boolean fromPreferences = false;
		
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.horoscopes_choosesign);
		
		if (savedInstanceState != null) {
			// The restored flag stops the dialog from being shown again after the activity is
			// recreated; the sign list is shown instead.
			isInitialized = savedInstanceState.getBoolean("initialized", false);
		}

		// The dialog comes first when the action is SET_SIGN or the showSelectDate extra is true;
		// otherwise the list appears at once.
		if (!isInitialized) {
			boolean showSelectDate = false;
			if (this.getIntent() != null && this.getIntent().getAction() != null)
				fromPreferences = this.getIntent().getAction().equals("com.handmark.mpp.dev.SET_SIGN");
			if (fromPreferences || this.getIntent().getBooleanExtra("showSelectDate", false))
				showSelectDate = true;
			
			if (showSelectDate) {			    
			    HoroscopesChooseDateDialog myDialog = new HoroscopesChooseDateDialog(this, new OnReadyListener());
			    myDialog.show();				
			}
			else
				showSignSelector();
		}
		else
			showSignSelector();
		
		// A non-empty configured drawable name replaces the default full-screen background.
		String name = Configuration.getProperty("horoscopes_items_background");
		if (name.length() > 0) {
			View v = findViewById(com.handmark.mpp.dev.R.id.horoscopes_choosesign);
			v.setBackgroundDrawable(Utils.getDrawable(this, name));
		} else {
			View v = findViewById(com.handmark.mpp.dev.R.id.horoscopes_choosesign);
			v.setBackgroundResource(com.handmark.mpp.dev.R.drawable.bg_full);
		}
	}

	/**
	 * Reveals the header and the sign list and wires each row to select its sign.
	 */
	private void showSignSelector() {	
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.header);
		ListView lv = (ListView) findViewById(R.id.horoscopes_list_signs);
		rl.setVisibility(View.VISIBLE);
		lv.setVisibility(View.VISIBLE);
				
		ArrayAdapter<ZodiacSign> adapter = new HoroscopesChooseSignAdapter(this, HoroscopesHelper.getSigns());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				HoroscopesChooseSignAdapter adapter = (HoroscopesChooseSignAdapter) adapterView.getAdapter();
				// The adapter maps the clicked row back to its ZodiacSign.
				ZodiacSign sign = adapter.getSignFromPosition(position);
				HoroscopesHelper.setSelectedSign(sign);
				EventLog.trackEvent("horoscope_sign_selection", sign.getName(HoroscopesChooseSignActivity.this));
				NavigatorLayout12.updateTopBookmarks(sign.getFeedIndex());				
				HoroscopesChooseSignActivity.this.finish();
			}
		});
	}
		
	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		// Saved so that the restore step in onCreate can skip the dialog.
		outState.putBoolean("initialized", isInitialized);
	}
	
	private class OnReadyListener implements HoroscopesChooseDateDialog.ReadyListener {

		/**
		 * The month is 0-based; the logged event gets its English name, and the stored pair is
		 * converted into a sign.
		 */
		public void set(int month, int day) {
			EventLog.trackEvent("user_birthday_month", getMonth(month));
			AppSettings.getInstance().setHoroscopesSelMonth(month);
			AppSettings.getInstance().setHoroscopesSelDay(day);			
			ZodiacSign sign = HoroscopesHelper.getSignFromMonthDay(month, day);
			HoroscopesHelper.setSelectedSign(sign);
			NavigatorLayout12.updateTopBookmarks(sign.getFeedIndex());
			HoroscopesChooseSignActivity.this.finish();
			HoroscopesChooseSignActivity.this.isInitialized = true;
		}

		/**
		 * Declining marks the dialog step as done, so a recreated activity goes straight to the
		 * list, and shows the list now.
		 */
		public void noThanks() {
			HoroscopesChooseSignActivity.this.isInitialized = true;
			showSignSelector();			
		}
	}

	/**
	 * Maps a 0-based month to its English name for event logging; 2 gives March, and anything
	 * outside 0 to 11 gives month_unknown.
	 */
	private String getMonth(int value){

		String month = "month_unknown";

		switch(value){

		case 0: month = "January"; break;
		case 1: month = "February"; break;
		case 2: month = "March"; break;
		case 3: month = "April"; break;
		case 4: month = "May"; break;
		case 5: month = "June"; break;
		case 6: month = "July"; break;
		case 7: month = "August"; break;
		case 8: month = "September"; break;
		case 9: month = "October"; break;
		case 10: month = "November"; break;
		case 11: month = "December"; break;
		}

		return month;

	}
}
