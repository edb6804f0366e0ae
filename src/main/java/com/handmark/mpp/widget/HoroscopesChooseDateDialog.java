/*
 * Lets the user pick a month and day by tapping the upper or lower third of a month or day label,
 * then reports the choice through a ReadyListener. onCreate seeds the pair from saved settings or
 * from today, onTouch steps it with wraparound and clamping, and onClick or Back hands it to the
 * listener before closing. Months are 0-based as in Calendar, which matches the maxDays index.
 */
package com.handmark.mpp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.dev.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class HoroscopesChooseDateDialog extends Dialog implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Each button press or Back calls exactly one of these before the dialog closes.
	 */
	public interface ReadyListener {
		public void set(int month, int day);
		public void noThanks();
	}
	
	private int currentMonth;
	private int currentDay;
	private ReadyListener readyListener;
	/**
	 * Longest possible length of each month, indexed 0 to 11; February allows 29 because no year
	 * is chosen.
	 */
	private int[] maxDays = {31,29,31,30,31,30,31,31,30,31,30,31};

	EditText etName;

	public HoroscopesChooseDateDialog(Context context, ReadyListener readyListener) {
		super(context);
		this.readyListener = readyListener;
		// Requested in the constructor because window features must be requested before onCreate
		// sets the content view.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialog view
		setContentView(R.layout.horoscopes_select_date);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.calendar);
		setTitle(R.string.horoscopes_choosedate_title);

		TextView tvMonth = (TextView)findViewById(R.id.horoscopes_imagemonth);
		TextView tvDay = (TextView)findViewById(R.id.horoscopes_imageday);
		

		Calendar cal;
		currentMonth = AppSettings.getInstance().getHoroscopesSelMonth();
		currentDay = AppSettings.getInstance().getHoroscopesSelDay();
		// A -1 in either setting means no stored date, so today's month and day are used instead.
		if (currentDay == -1 || currentMonth == -1) {
			cal = Calendar.getInstance();
			currentMonth = cal.get(Calendar.MONTH);
			currentDay = cal.get(Calendar.DAY_OF_MONTH);
		}
		else {
			cal = Calendar.getInstance();
			// A fixed leap year keeps a stored February 29 valid when it is formatted.
			cal.set(Calendar.YEAR, 2012);
			cal.set(Calendar.MONTH, currentMonth);
			cal.set(Calendar.DAY_OF_MONTH, currentDay);
		}
		// The labels show the abbreviated month and the day number without padding.
		tvMonth.setText(android.text.format.DateFormat.format("MMM", cal));
		tvDay.setText(android.text.format.DateFormat.format("d", cal));
		
		tvMonth.setOnTouchListener(this);
		tvDay.setOnTouchListener(this);
		
		Button btn = (Button)findViewById(R.id.btnSet);
		btn.setOnClickListener(this);
		Button btn1 = (Button)findViewById(R.id.btnNoThanks);
		btn1.setOnClickListener(this);

	}

	public void onClick(View v) {
		// Any view other than btnSet counts as No Thanks; either way the dialog closes after the
		// listener runs.
		if (v.getId() == R.id.btnSet) {
			this.readyListener.set(currentMonth, currentDay);			
		}
		else {			
			this.readyListener.noThanks();
		}
		
		HoroscopesChooseDateDialog.this.cancel();
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean change = false;
		float y = event.getY();
		// The touched view is split into thirds by height: the top third steps up, the bottom
		// third steps down, and the middle does nothing. With a height of 90, amin is 30, so y up
		// to 30 adds and y from 60 subtracts.
		float amin = (v.getHeight() / 3);
		boolean bDay = false;
		TextView tvMonth = (TextView) findViewById(R.id.horoscopes_imagemonth);
		TextView tvDay = (TextView) findViewById(R.id.horoscopes_imageday);
		if (v.getId() == R.id.horoscopes_imageday)
			bDay = true;

		// On press only the plus or minus highlight is shown; the value changes on release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (y <= amin) {
				v.setBackgroundResource(R.drawable.date_selector_plus);
				change = true;
			} else if (y >= 2 * amin) {
				v.setBackgroundResource(R.drawable.date_selector_minus);
				change = true;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y <= amin) {
				change = true;
				if (bDay) {
					currentDay++;
					Log.i("tag","currentMonth=" + currentMonth);
					// Past the month's end the day wraps to 1, so day 29 of February steps up to
					// 1.
					if (currentDay > maxDays[currentMonth])
						currentDay = 1;
				}else {
					currentMonth++;
					if (currentMonth > 11)
						currentMonth = 0;
					Log.i("tag","currentMonth=" + currentMonth);
					// After a month change the day is clamped to the new month's length, so day 31
					// of January stepped up to February becomes 29.
					if (currentDay > maxDays[currentMonth])
						currentDay = maxDays[currentMonth];
				}
			} else if (y >= 2 * amin) {
				change = true;
				if (bDay) {
					currentDay--;
					Log.i("tag","currentMonth=" + currentMonth);
					// Stepping below 1 wraps to the month's last day.
					if (currentDay == 0)
						currentDay = maxDays[currentMonth];
				}else {
					currentMonth--;	
					if (currentMonth < 0)
						currentMonth = 11;
					Log.i("tag","currentMonth=" + currentMonth);
					// Same clamp going down: day 31 of March stepped down to February becomes 29.
					if (currentDay > maxDays[currentMonth])
						currentDay = maxDays[currentMonth];
				}
			}
			// Labels and the idle background are refreshed on every release, even in the middle
			// third where nothing changed.
			GregorianCalendar gc = new GregorianCalendar(2012, currentMonth, currentDay);			  
			tvMonth.setText(android.text.format.DateFormat.format("MMM", gc));
			tvDay.setText(android.text.format.DateFormat.format("d", gc));
			v
					.setBackgroundResource(R.drawable.date_selector_idle);

		}

		// Returning true claims the touch, which on ACTION_DOWN keeps the following ACTION_UP
		// coming to this listener.
		return change;
	}
	
	@Override
	public void onBackPressed() {
		// Back counts as No Thanks.
		this.readyListener.noThanks();
		HoroscopesChooseDateDialog.this.cancel();
	}

}
