/*
 * Shows one weather location's segments (current, detail, day, marine or alert) in a list and
 * opens a dialog with the full text of a tapped alert. onCreate reads the viewer type, bookmark
 * id, story id and start position from the launching intent, looks up the story, and binds a
 * WeatherDetailAdapter to the list. A row tap stores an alert index in mPosition and shows dialog
 * 9007. onCreateDialog builds that dialog, and both it and onPrepareDialog fill it through
 * populateAlertDialog from the alert at mPosition.
 */
package com.handmark.express.weather;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.express.data.weather.LocationAlert;
import com.handmark.express.data.weather.LocationItem;
import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

public class WeatherDetailController extends BaseActivityController {
	/**
	 * Intent extra holding a ViewerType ordinal; when absent, onCreate falls back to Detail.
	 */
	public static final String EXTRA_TYPE = "type";
	/**
	 * Intent extra giving the list row to select first; it defaults to 0.
	 */
	public static final String EXTRA_POSITION = "position";
	
	public enum ViewerType {Current, Detail, Day, Marine, Alert}
	
	private final String TAG = "express:WeatherDetailController";
	
	private WeatherDetailAdapter mAdapter;
	private BaseItem mStory;
	private ViewerType mType;
	/**
	 * Starts as the list row to select, then holds the alert index chosen by the last row tap.
	 */
	private int mPosition = 0;

	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		Diagnostics.v(TAG, "onCreate");

		// get story info from intent
		Intent data = activity.getIntent();
		
		if (data == null) {
			Diagnostics.e(TAG, "no intent available for Controller");
			return;
		}
		
		// The stored int must be a valid ViewerType ordinal, because it indexes values() directly.
		int type = data.getIntExtra(EXTRA_TYPE, ViewerType.Detail.ordinal());
		mType = ViewerType.values()[type];

		// item info from intent
		String bookmarkItemId = data.getStringExtra("BOOKMARKID");
		String locationStoryId = data.getStringExtra("STORY_ID");
		mPosition = data.getIntExtra(EXTRA_POSITION, 0);
		
		// Both ids are needed to find the story in ItemsDataCache, so the screen closes when
		// either is missing.
		if ((bookmarkItemId == null) || (locationStoryId == null)) {
			Diagnostics.e(TAG, "empty bookmarkItemId or storyId");
			activity.finish();
			return;
		}
		
		BookmarkItem bookmarkItem = ItemsDataCache.getInstance().getBookmarkItemById(bookmarkItemId);
		
		mStory = bookmarkItem.getItem(locationStoryId);
		
		mAdapter = new WeatherDetailAdapter(activity, mType, mStory);
		
		if (mStory == null) {
			Diagnostics.e(TAG, "onCreate, mStory == null");
			activity.finish();
		}
		else {
			// Only a parsed LocationItem fills the list; null or any other content type closes the
			// screen.
			Object parsedContent = mStory.getParsedContent();
			if (parsedContent == null) {
				Diagnostics.e(TAG, "empty parsedContent for " + mStory);
				activity.finish();
			}
			else if (parsedContent instanceof LocationItem) {
				mStory.reportFullStoryView();
			
				ListView lview = (ListView) activity.findViewById(R.id.wea_segment_listview);
				lview.setBackgroundColor(Color.TRANSPARENT);
				lview.setItemsCanFocus(false);
				lview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				if (lview != null) {
					lview.setAdapter(mAdapter);
					lview.setSelection(mPosition);
					// Only Current and Alert lists react to taps; other types never open the alert
					// dialog.
					if ((mType == ViewerType.Current) || (mType == ViewerType.Alert))
						lview.setOnItemClickListener(mOnItemClicked);
				}
			}
			else {
				Diagnostics.e(TAG, "wrong parsed content type for this handler " + parsedContent);
				activity.finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setShowAdsTop(AppSettings.getInstance().ads_show_top_fixed());
		getActivity().setShowAdsBottom(AppSettings.getInstance().ads_show_bottom());
		
		// Passes a placement of 0 after the top and bottom ad flags are set from AppSettings.
		getActivity().setAdsPlacement(0);
	}

	@Override
	public boolean onIsNavButtonEnabled(int buttonId, View view) {
		// Home is the only button enabled; share, refresh and any other id return false.
		boolean retValue = false;
		
		if (buttonId == R.id.nav_home) {
			retValue = true;		
		}
		else if (buttonId == R.id.nav_share) {
			retValue = false;
		}
		else if (buttonId == R.id.nav_refresh) {
			retValue = false;
		}
		
		return retValue;
	}
	
	AdapterView.OnItemClickListener mOnItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			mPosition = position;
			// In the Current list the alert index is one less than the tapped row, so tapping row
			// 3 asks the adapter for alert 2.
			if (mType == ViewerType.Current) mPosition--;
			getActivity().showDialog(9007);
		}
	};

	@Override
	public Dialog onCreateDialog(int dialog) {
		Diagnostics.v(TAG, "onCreateDialog");
		Dialog alertDialog = null;
		// Builds the dialog only for id 9007, the id the row tap shows, and only once the adapter
		// exists; any other id returns null.
		if ((dialog == 9007) && (mAdapter != null)) {
			Context context = getContext();
			alertDialog = new Dialog(context);
			
			LayoutInflater layoutInflator = LayoutInflater.from(context);
			ScrollView view = (ScrollView) layoutInflator.inflate(R.layout.weather_alert_dialog, null);
			alertDialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			alertDialog.setCanceledOnTouchOutside(true);

			LocationAlert alert = mAdapter.getAlert(mPosition);
			populateAlertDialog(alertDialog, alert);
		}
		
		return alertDialog;
	}
	
	@Override
	public boolean onPrepareDialog(int dialog, Dialog alertDialog) {
		Diagnostics.v(TAG, "onPrepareDialog");
		boolean handled = false;
		// Refills the dialog from mPosition so a reused dialog shows the alert from the latest
		// tap, and counts the view as a full story view.
		if (dialog == 9007)  {
			if (mStory != null) mStory.reportFullStoryView();
			LocationAlert alert = mAdapter.getAlert(mPosition);
			populateAlertDialog(alertDialog, alert);
			handled = true;
		}
		return handled;
	}
	
	private void populateAlertDialog(Dialog alertDialog, LocationAlert alert) {
		// A missing alert leaves the dialog's fields as they were and only logs an error.
		if (alert == null) {
			Diagnostics.e(TAG, "alert unset in populateAlertDialog");
		}
		else {
			TextView tview = (TextView)alertDialog.findViewById(R.id.wea_alert_title);
			tview.setText(alert.Title);
			tview = (TextView)alertDialog.findViewById(R.id.wea_alert_origination);
			tview.setText(alert.IssuingOffice);
			
			Resources res = getContext().getResources();
			StringBuilder sb = new StringBuilder();
			
			tview = (TextView)alertDialog.findViewById(R.id.wea_alert_issued);
			sb.append(res.getString(R.string.issued)).append(":").append(" ").append(alert.IssueTime);
			tview.setText(sb.toString());
			
			// Clears the builder so the expiry text does not start with the issued text.
			sb.setLength(0);
			tview = (TextView)alertDialog.findViewById(R.id.wea_alert_expires);
			sb.append(res.getString(R.string.expires)).append(":").append(" ").append(alert.ExpirationTime);
			tview.setText(sb.toString());
			
			tview = (TextView)alertDialog.findViewById(R.id.wea_alert_description);
			ScrollView sview = (ScrollView) alertDialog.findViewById(R.id.alert_scrollview);
			// Scrolls back to the top so a reused dialog does not open partway down an earlier
			// alert.
			sview.scrollTo(0, 0);
			LinearLayout container = (LinearLayout) alertDialog.findViewById(R.id.alert_container);
			if (container != null) {
				// Removes chunk views added by an earlier call, found by their tag. It walks
				// backward so each removal does not shift the children still to be checked.
				for (int i = container.getChildCount() - 1; i >= 0; --i) {
					if ("alertTextChunk".equals(container.getChildAt(i).getTag())) container.removeViewAt(i);
				}
			}
			// Text of up to 3000 characters goes into the single description view; longer text is
			// split into chunks.
			if (alert.Description.length() <= 3000) {
				tview.setText(alert.Description);
			}
			else {
				tview.setText("");
				// large text is split into chunks, each shown in its own TextView
				int MAX_CHUNK_SIZE = 3000;
				// Worked example: a 7000-character description gives 7000/3000 + 1 = 3 chunks,
				// covering [0,3000), [3000,6000) and [6000,7000) after the end index is clamped to
				// the length.
				int counts = (alert.Description.length()/MAX_CHUNK_SIZE) + 1;
				int startindex, endindex;
				
				if (container != null) {
					for (int i = 0; i < counts; ++i) {
						startindex = i * MAX_CHUNK_SIZE;
						endindex = (i + 1) * MAX_CHUNK_SIZE;
						if (endindex > alert.Description.length()) endindex = alert.Description.length();
						String tmp = alert.Description.substring(startindex, endindex);
						
						LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				        TextView alertTextChunk = new TextView(getContext());
				        alertTextChunk.setLayoutParams(lparams);
				        alertTextChunk.setTextColor(getResources().getColor(R.color.white));
				        alertTextChunk.setText(tmp);
				        // The tag lets the next call find and remove these views before adding new
				        // ones.
				        alertTextChunk.setTag("alertTextChunk");
				        container.addView(alertTextChunk);
					}
				}
				// Sets the dialog title only for descriptions split into chunks.
				alertDialog.setTitle(res.getString(R.string.alert));
			}
		}
	}
	
	@Override
	public String getBookmarkId() {
		// Returns an empty string when onCreate found no story.
		return (mStory != null) ? mStory.getBookmarkId() : "";
	}
}
