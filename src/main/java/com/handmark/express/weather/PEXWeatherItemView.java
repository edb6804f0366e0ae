/*
 * Shows a weather location's parsed forecast inside an item detail view, with a tab bar that
 * switches between a current-conditions pane, a 48-hour strip, a 7-day strip, a marine strip and a
 * radar image. initialize, onFinishedScroll and state restore all lead into refreshDetails, which
 * fills the header and then calls updateSegmentGroup to show the pane for currentTab and fill its
 * reusable segment views. Refreshes and radar downloads run on worker threads and report through
 * onFinishedProgress, which posts Runnables back to the UI thread. Weather icons load through
 * Enclosure callbacks tagged with tab and URL, so late images for a tab no longer shown are
 * dropped. Taps open dialogs or start a detail activity, and static helpers build share text and
 * pick backgrounds.
 */
package com.handmark.express.weather;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.express.data.weather.CurrentItem;
import com.handmark.express.data.weather.DayOfWeekItem;
import com.handmark.express.data.weather.DetailItem;
import com.handmark.express.data.weather.LocationAlert;
import com.handmark.express.data.weather.LocationItem;
import com.handmark.express.data.weather.MarineItem;
import com.handmark.express.server.RadarImage;
import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.ItemView;

/**
 * Receives image callbacks for weather icons and clicks on the header, alert icon, segments and
 * radar image; currentTab holds a radio button view id and decides what every pane-building method
 * shows.
 */
public class PEXWeatherItemView extends ItemView implements
		Enclosure.ImageReadyListener, View.OnClickListener {

	private static final String TAG = "PEXWeatherItemView";

	/**
	 * Tab identifiers are the radio button view ids themselves, so the checked id reported by the
	 * tab bar is stored in currentTab as is and compared against these constants.
	 */
	private static final int TAB_48hour = R.id.wea_48hour_tab;
	private static final int TAB_7day = R.id.wea_7day_tab;
	private static final int TAB_Marine = R.id.wea_marine_tab;
	private static final int TAB_Radar = R.id.wea_radar_tab;
	private static final int TAB_Current = R.id.wea_current_tab;

	/**
	 * Parsed content of mStory, replaced on each refreshDetails call; every tab builder reads from
	 * it.
	 */
	private LocationItem mLocation;
	private int currentTab = TAB_Current;
	/**
	 * Last radar download started by this view; onSelectRadarTab reuses mLocation.RadarImage only
	 * while this is non-null, so a fresh view always starts one download.
	 */
	private RadarImage radarCall;
	/**
	 * Non-null only while the radar tab is shown; updateSegmentGroup clears it on other tabs so a
	 * radar download that finishes later leaves the image view alone.
	 */
	private ImageView radarImage;
	/**
	 * True when the inflated layout has a current-conditions tab button; then the current pane is
	 * shown only as a tab, otherwise it stays on screen and the current tab is never selected.
	 */
	private boolean isLandscape = false;

	public PEXWeatherItemView(Context context) {
		super(context);

		// load layout
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the weather layout directly, so later
		// findViewById calls on this view find its tabs and panes.
		inflater.inflate(R.layout.weather_detail, this, true);

		// The presence of the current tab button decides the mode; without it the starting tab
		// becomes 48-hour, because TAB_Current would have no button to check.
		if (this.findViewById(R.id.wea_current_tab) == null) {
			// this would be the case for the smaller screens.
			isLandscape = false;
			// we don't show current
			currentTab = TAB_48hour;
		} else {
			isLandscape = true;
		}

		// The cast requires the view to be created with an Activity context.
		Activity currentActivity = (Activity) context;

		RelativeLayout listLayout = (RelativeLayout) currentActivity
				.findViewById(R.id.item_detail_rlayout);
		// The parent detail layout may be absent; when present it is given the transparent color
		// resource.
		if (listLayout != null) {
			listLayout.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		}

	}

	@Override
	public BaseItem getNewsItem() {
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the checked tab's view id under "wea_tab" for onRestoreInstanceState.
		outState.putInt("wea_tab", currentTab);
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		int tab = inState.getInt("wea_tab");
		// getInt yields 0 when the key is absent, and Android resource ids are never 0, so 0 means
		// nothing was saved; otherwise the tab is restored and the whole view rebuilt.
		if (tab != 0) {
			currentTab = tab;
			onFinishedScroll();
		}
	}

	@Override
	public void initialize(String bookmarkId, String storyID, int selNdx,
			int totalcount) {
		try {
			// refreshDetails reads mStory, so it runs only after the base initialize; any
			// exception from either step is logged rather than thrown.
			super.initialize(bookmarkId, storyID, selNdx, totalcount);
			refreshDetails();

		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		}
	}

	@Override
	public void onFinishedScroll() {
		try {
			super.onFinishedScroll();

			// Rebuilds the view each time scrolling settles; mViewInitialized is set even when
			// refreshDetails returns early, so later tab changes are still acted on.
			refreshDetails();
			mViewInitialized = true;
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		}
	}

	/**
	 * Starts a refresh only when the story's bookmark data is stale. Custom bookmarks first ask
	 * CustomDataManager; if that returns false or no Bookmark is found, the bookmark is marked
	 * pending and an MppRSS fetch runs on a new thread with this view as listener, so the result
	 * arrives through onFinishedProgress.
	 */
	@Override
	public void onCheckRealtimeData() {
		if (mStory != null) {
			BookmarkItem bItem = ItemsDataCache.getInstance()
					.getBookmarkItemById(mStory.getBookmarkId());
			if (bItem != null) {
				if (bItem.isStale()) {

					boolean bHandled = false;
					if (bItem.isCustom()) {
						Bookmark bmark = GroupDataCache.getInstance()
								.getBookmarkById(bItem.Id);
						if (bmark != null) {

							bHandled = CustomDataManager.getInstance()
									.requestDataUpdate(bmark.getAttribute(),
											this);

						}
					}

					if ((!bHandled)) {
						bItem.setLastUpdatedPending();
						MppRSS ps = new MppRSS(this, bItem.Id, true);
						(new Thread(ps)).start();
					}
				}
			}
		}
	}

	/**
	 * Tab bar listener; changes are ignored while mViewInitialized is false, which keeps the
	 * setChecked call in refreshDetails from reporting a view once the listener is attached.
	 */
	protected RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (mViewInitialized) {
				// Only real tab switches are reported, then the new pane is built.
				mStory.reportAbstractView();
				currentTab = checkedId;
				updateSegmentGroup();
			}
		}
	};

	/**
	 * Runs on the UI thread after a non-radar fetch completes. It swaps mStory for the fresh item
	 * with the same id from the bookmark's cached items and rebuilds; if the bookmark or the item
	 * is not found, the old data stays on screen.
	 */
	protected Runnable mFinishedProgressTask = new Runnable() {
		public void run() {
			Diagnostics.d(TAG, "Finished Progress:" + mStory.getId());

			// Cleared first so the setChecked call inside refreshDetails does not go through the
			// tab listener; refreshDetails sets it back at its end.
			mViewInitialized = false;

			BookmarkItem bItem = ItemsDataCache.getInstance()
					.getBookmarkItemById(mBookmark);
			if (bItem != null) {
				if (bItem.getItem(mStory.getId()) != null) {
					mStory = bItem.getItem(mStory.getId());
					mStory.setLastUpdatedNow();
					refreshDetails();
				}
			}
		}
	};

	/**
	 * Fills the header and tab bar from the story's parsed LocationItem and then shows the pane
	 * for currentTab. The location needs at least one current item; otherwise a toast is shown,
	 * the error logged, and the view left as it was.
	 */
	private void refreshDetails() {

		mLocation = (LocationItem) mStory.getParsedContent();
		if (mLocation == null || (mLocation.getCurrentCount() == 0)) {
			// flagrant error, make sure to report it
			Toast.makeText(getContext(), R.string.no_location_access,
					Toast.LENGTH_SHORT).show();
			Diagnostics.e(TAG,
					"initalized unparsed location");
			return;
		}

		// Checking the saved tab's button keeps the tab bar in step with currentTab; the listener
		// is attached further down, so on the first call this does not run it.
		RadioButton rbCurrentTab = (RadioButton) this
				.findViewById(currentTab);
		if (rbCurrentTab != null) {
			rbCurrentTab.setChecked(true);
		}

		View alertImage = this.findViewById(R.id.wea_alert_icon);
		if (alertImage != null) {
			// The alert icon is shown only when the location has alerts, and a tap on it is
			// handled in onClick.
			if (mLocation.hasAlerts()) {
				alertImage.setVisibility(View.VISIBLE);
				alertImage.setOnClickListener(this);
			} else {
				alertImage.setVisibility(View.GONE);

			}
		}

		CurrentItem currentItem = mLocation.getCurrent(0);

		ImageView currentIconView = (ImageView) findViewById(R.id.wea_current_icon);
		if (currentIconView != null) {

			// set up the image
			String imageUrl = LocationItem.getImageUrl(
					Integer.toString(mLocation.getCurrent(0).Image), true);
			// getBitmap returns a bitmap when one is ready, which is drawn at once; otherwise a
			// listener is registered and onImageReady fires later. The view tag and the item id
			// "tab,url" let onImageReady drop the image if the tab or URL has changed by then.
			Enclosure weatherIcon = new Enclosure("image-direct", imageUrl,
					mStory.getId());
			currentIconView.setTag(imageUrl);
			Bitmap icon = weatherIcon.getBitmap();
			if (icon != null) {
				currentIconView.setImageBitmap(icon);
			} else {

				weatherIcon.setItemId(currentTab + "," + imageUrl);
				weatherIcon.setImageReadyListener(this, currentIconView);
			}
		}

		TextView currentLocation = (TextView) findViewById(R.id.wea_location_name);
		if (currentLocation != null) {
			currentLocation.setText(mLocation.getLocation());
		}
		TextView currentTemp = (TextView) findViewById(R.id.wea_current_temp);
		if (currentTemp != null) {
			currentTemp.setText(currentItem.Temperature + "\u00B0");
		}

		TextView currentDesc = (TextView) findViewById(R.id.wea_current_desc);
		if (currentDesc != null) {
			currentDesc.setText(currentItem.Description);
		}

		RadioGroup tabBar = (RadioGroup) findViewById(R.id.wea_tab_bar);
		if (tabBar != null) {
			tabBar.setOnCheckedChangeListener(onCheckedChangeListener);
		}

		// Marine and radar tabs appear only when the location has marine segments or a radar
		// image; updateSegmentGroup reads the marine button's visibility to fall back to 48-hour.
		RadioButton marineButton = (RadioButton) findViewById(R.id.wea_marine_tab);
		if (marineButton != null) {
			marineButton.setVisibility(mLocation.getMarineCount() > 0 ? View.VISIBLE
					: View.GONE);
		}

		RadioButton radarButton = (RadioButton) findViewById(R.id.wea_radar_tab);
		if (radarButton != null) {
			radarButton
					.setVisibility(mLocation.isRadarImageAvailable() ? View.VISIBLE
							: View.GONE);
		}

		RelativeLayout currentGroup = (RelativeLayout) findViewById(R.id.wea_currentGroup);
		if (currentGroup != null) {

			// background follows the local time of the last update
			currentGroup
					.setBackgroundDrawable(getBackgroundColorByTime(mLocation.LocalTimeAtUpdate));
			// A tap on the current pane opens the current-conditions list through onClick.
			currentGroup.setOnClickListener(this);

		}

		// Pane selection runs after the header so it sees the tab visibility set above;
		// mViewInitialized is then set so user tab changes take effect.
		updateSegmentGroup();
		mViewInitialized = true;
	}

	/**
	 * Shows one of three panes for currentTab and fills it. The segment group is a single row of
	 * child layouts reused by the 48-hour, 7-day and marine builders, each of which sets the
	 * visibility of every icon and text it uses. Any exception is logged and the rest of the
	 * update skipped.
	 */
	private void updateSegmentGroup() {
		try {
			Diagnostics.d(TAG, "updateSegmentGroup");
			View radarGroup = findViewById(R.id.wea_radar_container);
			View segmentGroup = findViewById(R.id.wea_segmentGroup);
			View currentGroup = findViewById(R.id.wea_currentGroup);

			// With a current tab button, the current pane is hidden here and shown again only for
			// TAB_Current; without one, the pane stays visible and TAB_Current is remapped to
			// 48-hour.
			if (isLandscape) {
				currentGroup.setVisibility(View.GONE);
			} else {
				if (currentTab == TAB_Current) {
					currentTab = TAB_48hour;
				}
			}

			if (currentTab == TAB_Radar) {
				segmentGroup.setVisibility(View.GONE);
				radarGroup.setVisibility(View.VISIBLE);
				onSelectRadarTab();
			} else if (currentTab == TAB_Current) {
				// Clearing radarImage stops mFinishRadarProgressTask from touching the image view
				// when a download finishes after the user has left the radar tab.
				radarImage = null;

				segmentGroup.setVisibility(View.GONE);
				radarGroup.setVisibility(View.GONE);
				currentGroup.setVisibility(View.VISIBLE);
			} else {
				radarImage = null;
				radarGroup.setVisibility(View.GONE);
				segmentGroup.setVisibility(View.VISIBLE);

				// The marine check comes before the 48-hour check, so when the marine button is
				// hidden currentTab becomes 48-hour and the next branch fills that strip in the
				// same pass; when the layout has no marine button at all, the marine strip is
				// built.
				if (currentTab == TAB_Marine) {
					RadioButton marineButton = (RadioButton) findViewById(R.id.wea_marine_tab);
					if (marineButton != null) {
						if (marineButton.getVisibility() == View.GONE) {
							currentTab = TAB_48hour;
						} else {
							onSelectMarineTab();

						}
					} else {
						onSelectMarineTab();
					}
				}
				if (currentTab == TAB_48hour) {
					onSelect48HourTab();
				} else if (currentTab == TAB_7day) {
					onSelect7DayTab();
				}
			}
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		}
	}

	/**
	 * Fills one child of the segment group per detail item, skipping detail 0: with five details,
	 * items 1 to 4 go into children 0 to 3. Each child gets a time-of-day background, the detail's
	 * icon and one high temperature; the second temperature and the wave icon are hidden.
	 */
	private void onSelect48HourTab() {
		LinearLayout segmentContainer = (LinearLayout) this
				.findViewById(R.id.wea_segmentGroup);

		// The day label is printed only when DayOfWeek differs from the segment before, so days
		// "2","2","3" give a label, a blank and a label; the empty start makes the first segment
		// always labelled.
		String previousDayOfWeek = "";

		int size = mLocation.getDetailCount();
		for (int i = 1; i < size; i++) {

			DetailItem detailSegment = mLocation.getDetail(i);
			if (detailSegment == null) {
				Diagnostics.e(TAG,
						"null detailSegment for location " + mLocation);
			} else {
				RelativeLayout segmentLayout = (RelativeLayout) segmentContainer
						.getChildAt(i-1);

				// linear layout has index of segment in content descript note
				// [i-1]
				segmentLayout.setContentDescription(Integer.toString(i - 1));

				// onClick parses the content description back into the position passed to the
				// detail activity.
				segmentLayout.setOnClickListener(this);

				ImageView waveIcon = (ImageView) segmentLayout
						.findViewById(R.id.wea_segment_wave_icon);
				if (waveIcon != null) {
					waveIcon.setVisibility(View.GONE);
				}
				segmentLayout
						.setBackgroundDrawable(getResources().getDrawable(
								getBackgroundDrawableByDaySegment(detailSegment.DaySegment)));

				ImageView segmentIcon = (ImageView) segmentLayout
						.findViewById(R.id.wea_segment_icon);
				if (segmentIcon != null) {

					String imageUrl = LocationItem.getImageUrl(
							Integer.toString(detailSegment.Image), false);
					segmentIcon.setVisibility(View.VISIBLE);
					segmentIcon.setTag(imageUrl);
					Enclosure imageEnclosure = new Enclosure("image-direct",
							imageUrl, detailSegment.toString());
					Bitmap weatherBitmap = imageEnclosure.getBitmap();
					if (weatherBitmap != null) {
						segmentIcon.setImageBitmap(weatherBitmap);
					} else {

						// The tab prefix lets onImageReady drop this icon if the user has moved to
						// another tab by the time it loads.
						imageEnclosure.setItemId(TAB_48hour + "," + imageUrl);
						imageEnclosure.setImageReadyListener(this, segmentIcon);
					}
				}

				TextView temp1 = (TextView) segmentLayout
						.findViewById(R.id.wea_segment_temp1);
				if (temp1 != null) {

					temp1.setVisibility(View.VISIBLE);
					temp1.setText(detailSegment.HighTemp + "\u00B0");
				}

				TextView temp2 = (TextView) segmentLayout
						.findViewById(R.id.wea_segment_temp2);
				if (temp2 != null) {
					temp2.setVisibility(View.GONE);
				}

				TextView day = (TextView) segmentLayout
						.findViewById(R.id.wea_segment_day);
				if (day != null) {

					if (!previousDayOfWeek.equals(detailSegment.DayOfWeek)) {
						previousDayOfWeek = detailSegment.DayOfWeek;
						day.setText(getDOWAbbrev(detailSegment.DayOfWeek));
					} else {
						day.setText("");
					}

				}
			}
		}
	}

	/**
	 * Fills child i with day-of-week item i, starting at 0, using a fixed 7-day background, the
	 * day icon, high and low temperatures and a day label on every child.
	 */
	private void onSelect7DayTab() {

		int size = mLocation.getDowCount();
		LinearLayout segmentContainer = (LinearLayout) this
				.findViewById(R.id.wea_segmentGroup);
		Resources res = getResources();
		DayOfWeekItem daySegment;
		for (int i = 0; i < size; i++) {
			daySegment = mLocation.getDow(i);
			if (daySegment == null) {
				Diagnostics.e(TAG,
						"null daySegment for location " + mLocation);
			} else {
				RelativeLayout segmentLayout = (RelativeLayout) segmentContainer
						.getChildAt(i);
				// Index i, the same index used for getDow, becomes the position in the detail
				// activity.
				segmentLayout.setContentDescription(Integer.toString(i));
				segmentLayout.setOnClickListener(this);

				ImageView waveIcon = (ImageView) segmentLayout
						.findViewById(R.id.wea_segment_wave_icon);
				if (waveIcon != null) {
					waveIcon.setVisibility(View.GONE);
				}

				segmentLayout.setBackgroundDrawable(res
						.getDrawable(R.drawable.wea_detail_background_7day));
				ImageView segmentIcon = (ImageView) segmentLayout
						.findViewById(R.id.wea_segment_icon);
				if (segmentIcon != null) {

					String imageUrl = LocationItem.getImageUrl(Integer
							.toString(daySegment.Image), false);
					segmentIcon.setVisibility(View.VISIBLE);
					segmentIcon.setTag(imageUrl);
					Enclosure imageEnclosure = new Enclosure("image-direct",
							imageUrl, daySegment.toString());
					Bitmap weatherBitmap = imageEnclosure.getBitmap();
					if (weatherBitmap != null) {
						segmentIcon.setImageBitmap(weatherBitmap);
					} else {

						imageEnclosure.setItemId(TAB_7day + "," + imageUrl);
						imageEnclosure.setImageReadyListener(this, segmentIcon);
					}
				}

				TextView temp1 = (TextView) segmentLayout
						.findViewById(R.id.wea_segment_temp1);
				if (temp1 != null) {
					temp1.setVisibility(View.VISIBLE);
					temp1.setText(daySegment.HighTemp + "\u00B0");
				}

				TextView temp2 = (TextView) segmentLayout
						.findViewById(R.id.wea_segment_temp2);
				if (temp2 != null) {
					temp2.setText(daySegment.LowTemp + "\u00B0");
					temp2.setVisibility(View.VISIBLE);
				}
				TextView day = (TextView) segmentLayout
						.findViewById(R.id.wea_segment_day);
				if (day != null) {

					day.setText(getDOWAbbrev(daySegment.DayOfWeek));

				}

			}
		}

	}

	/**
	 * Fills the segment children with marine items 0 through getMarineCount() minus 2: with a
	 * count of 5, items 0 to 3 fill children 0 to 3. A wave image replaces the weather icon, both
	 * temperatures are hidden, and the day label follows the same changed-day rule as the 48-hour
	 * strip.
	 */
	private void onSelectMarineTab() {
		// size is 1 minus marine Count since marine count always has an extra
		// segment
		String previousDayOfWeek = "";
		int size = mLocation.getMarineCount();
		LinearLayout segmentContainer = (LinearLayout) this
				.findViewById(R.id.wea_segmentGroup);

		MarineItem marineSegment;
		for (int i = 0; i < size - 1; i++) {

			marineSegment = mLocation.getMarine(i);
			if (marineSegment == null) {
				Diagnostics.e(TAG,
						"null marineSegment for location " + mLocation);
			} else {
				RelativeLayout segmentLayout = (RelativeLayout) segmentContainer
						.getChildAt(i);

				segmentLayout.setOnClickListener(this);

				segmentLayout.setContentDescription(Integer.toString(i));
				segmentLayout
						.setBackgroundDrawable(getResources()
								.getDrawable(
										getBackgroundDrawableByDaySegment(marineSegment.DaySegment)));

				ImageView segmentIcon = (ImageView) segmentLayout
						.findViewById(R.id.wea_segment_icon);
				if (segmentIcon != null)
					segmentIcon.setVisibility(View.GONE);

				ImageView waveIcon = (ImageView) segmentLayout
						.findViewById(R.id.wea_segment_wave_icon);
				if (waveIcon != null) {
					// WaveImage is already a string and goes to getImageUrl as is, unlike the
					// integer Image codes of the other strips.
					String imageUrl = LocationItem.getImageUrl(
							marineSegment.WaveImage, false);
					waveIcon.setTag(imageUrl);
					waveIcon.setVisibility(View.VISIBLE);
					Enclosure imageEnclosure = new Enclosure("image-direct",
							imageUrl, marineSegment.toString());
					Bitmap weatherBitmap = imageEnclosure.getBitmap();
					if (weatherBitmap != null) {
						waveIcon.setImageBitmap(weatherBitmap);
					} else {

						imageEnclosure
								.setItemId(TAB_Marine + "," + imageUrl);
						imageEnclosure.setImageReadyListener(this, waveIcon);
					}
				}

				TextView temp1 = (TextView) segmentLayout
						.findViewById(R.id.wea_segment_temp1);
				if (temp1 != null) {
					temp1.setVisibility(View.GONE);
				}

				TextView temp2 = (TextView) segmentLayout
						.findViewById(R.id.wea_segment_temp2);
				if (temp2 != null) {
					temp2.setVisibility(View.GONE);
				}
				TextView day = (TextView) segmentLayout
						.findViewById(R.id.wea_segment_day);
				if (day != null) {
					if (!previousDayOfWeek.equals(marineSegment.DayOfWeek)) {
						previousDayOfWeek = marineSegment.DayOfWeek;
						day.setText(getDOWAbbrev(marineSegment.DayOfWeek));
					} else {
						day.setText("");
					}

				}
			}
		}
	}

	/**
	 * Runs on the UI thread when a RadarImage download finishes. The bitmap is stored on mLocation
	 * so returning to the radar tab reuses it, and it is drawn only if radarImage is set, which
	 * holds only while the radar tab is shown; a tap on it opens the radar dialog.
	 */
	protected final Runnable mFinishRadarProgressTask = new Runnable() {

		@Override
		public void run() {

			if (radarCall != null && mLocation != null && radarImage != null) {
				mLocation.RadarImage = radarCall.getBitmap();
				radarImage.setImageBitmap(mLocation.RadarImage);
				radarImage.setVisibility(View.VISIBLE);
				radarImage.setOnClickListener(PEXWeatherItemView.this);
			}

		}
	};

	/**
	 * Regex for a literal plus sign; every '+' in the story id becomes a comma before it is handed
	 * to RadarImage, so an id "a+b" is sent as "a,b".
	 */
	private static final String ID_DELIM = "\\+";

	/**
	 * Shows the stored radar bitmap when one exists and this view has already started a radar
	 * download; otherwise a toast announces the update and a new RadarImage runs on its own
	 * thread, finishing through onFinishedProgress.
	 */
	private void onSelectRadarTab() {
		radarImage = (ImageView) findViewById(R.id.wea_radarImage);
		if (mLocation.RadarImage != null && radarCall != null) {
			radarImage.setImageBitmap(mLocation.RadarImage);
			radarImage.setVisibility(View.VISIBLE);
			radarImage.setOnClickListener(this);
		} else {
			Toast.makeText(
					getContext(),
					getResources().getString(R.string.radar_update),
					Toast.LENGTH_SHORT).show();
			radarCall = new RadarImage(this, mStory.getId().replaceAll(
					ID_DELIM, ","));
			(new Thread(radarCall)).start();
		}
	}

	@Override
	// don't need a buttonbar
	public int getButtonBarContentId() {
		return -1;
	}

	@Override
	// no buttonbar
	public void updateButtonBarButtons(View actionBar) {
	}

	@Override
	// only some options availible
	public boolean isNavButtonEnabled(int navButtonId) {
		{
			// Save is always off and share and refresh always on; other buttons follow the base
			// class.
			switch (navButtonId) {
			case R.id.nav_save:
				return false;
			case R.id.nav_share:
			case R.id.nav_refresh:
				return true;
			default:
				return super.isNavButtonEnabled(navButtonId);
			}
		}
	}
	
	/**
	 * Builds the long share text from the first current item: app name, intro line, title with
	 * description, then temperature, feels-like, humidity, wind in mph, visibility in miles and
	 * pressure with tendency. If the content is not a LocationItem with a current item, an empty
	 * string is returned.
	 */
	static String getShareFullMessage(BaseItem story)
	{
		StringBuilder sb = new StringBuilder();
		Resources res = Configuration.getApplicationContext().getResources();

		Object content = story.getParsedContent();
		if (content != null && (content instanceof LocationItem)
				&& ((LocationItem) content).getCurrentCount() > 0) {
			LocationItem location = (LocationItem) content;

			CurrentItem currentLocation = location.getCurrent(0);
			sb.append(res.getString(R.string.app_name)).append("\n");			
			sb.append(String.format(res.getString(R.string.check_out_this),
					res.getString(R.string.app_name), res.getString(R.string.weather_report)));
			sb.append("\n").append("\n");
			sb.append(story.getTitleRaw()).append(" ").append(
					currentLocation.Description).append("\n");
			
			//Temperature	
			sb.append(res.getString(R.string.temp_abbrev)).append(":")
					.append(" ").append(currentLocation.Temperature).append(
							"\u00B0").append(",");
			
			//Feels like
			sb.append(res.getString(R.string.feels_like)).append(":").append(" ")
				.append(currentLocation.ComfortLevel).append(
							"\u00B0").append("\n");								
			
			// humidity
			sb.append(res.getString(R.string.humidity)).append(":").append(" ")
					.append(currentLocation.Humidity).append("%").append("\n");
			
			// wind
			sb.append(res.getString(R.string.wind)).append(":").append(" ");
			sb.append(currentLocation.WindSpeed).append(" ").append(
					res.getString(R.string.mph)).append(" ").append(
					currentLocation.WindDirection).append("\n");

			// visibility
			sb.append(res.getString(R.string.visibility)).append(":").append(" ");
			sb.append(currentLocation.Visibility).append(" ").append(res.getString(R.string.mile_abbrev)).append("\n");
				
			
			// barometricPressure						
			sb.append(res.getString(R.string.pressure)).append(":").append(" ");
			sb.append(currentLocation.BarometricPressure).append(" ").append(
					currentLocation.BarometricTendency);

			// Only the first warning is appended, with its expiry and description; watches are not
			// counted here.
			int alertCount = location.getWarningsCount();
			if (alertCount >= 1) {
				LocationAlert alert = location.getWarning(0);
				sb.append("\n").append("\n").append(alert.Title);
				sb.append(" ").append(res.getString(R.string.expires)).append(
						":").append(" ").append(alert.ExpirationTime).append(
								"\n");
				sb.append(alert.Description).append("\n");
			}

		}
		return sb.toString();		
	}
	/**
	 * Always starts with "title - "; a location then adds either the first warning's title and
	 * expiry, prefixed by the multiple-alerts phrase when there are two or more warnings, or the
	 * description and temperature. Other content leaves only the title prefix.
	 */
	static String getShareShortMessage(BaseItem story)
	{
		StringBuilder sb = new StringBuilder();

		Resources res = Configuration.getApplicationContext().getResources();
		sb.append(story.getTitleRaw()).append(" ").append("-")
				.append(" ");

		Object content = story.getParsedContent();
		if (content != null && (content instanceof LocationItem)) {
			LocationItem location = (LocationItem) content;

			int alertCount = location.getWarningsCount();
			if (alertCount > 1) {
				sb.append(res.getString(R.string.under_multiple)).append(" ");
			}
			if (alertCount >= 1) {
				LocationAlert alert = location.getWarning(0);
				sb.append(String.format(res
						.getString(R.string.currently_in_a), alert.Title,
						alert.ExpirationTime));
			} else {
				sb.append(String.format(res
						.getString(R.string.currently), location
						.getDescription()));
				sb.append(" ").append(location.getTemperature()).append(".");
			}
		}		
		return sb.toString();
	}
	@Override
	public void onClickNavButton(int navButtonId) {
		switch (navButtonId) {
		case R.id.nav_share:
			// The thumbnail URL is passed as an empty string when the story has no thumbnail.
			String urlThumb = "";
			Enclosure thumb = mStory.getThumbnail();
			if (thumb != null)
				urlThumb = thumb.getUrl();
			
			Utils.ShareCustomStory(getContext(), getResources().getString(
					R.string.get_express), getShareShortMessage(mStory),
					getShareFullMessage(mStory), mStory.getItemLink(), urlThumb);
			break;
		case R.id.nav_refresh:
			// Refresh asks CustomDataManager for fresh data with this view as listener, and on the
			// radar tab also starts a new radar download so mFinishRadarProgressTask replaces the
			// stored bitmap.
			CustomDataManager.getInstance().requestDataUpdate(mStory.getAttributes(), this);
			if( currentTab == R.id.wea_radar_tab )
			{
			 	radarCall = new RadarImage(this, mStory.getId().replaceAll(
						ID_DELIM, ","));
				(new Thread(radarCall)).start();
			}
			super.onClickNavButton(navButtonId);
			break;
		default:
			super.onClickNavButton(navButtonId);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Radar image taps open dialog 9006; every other tap builds an intent for GenericActivity
		// naming the weather detail controller, the bookmark and the story id, then picks the
		// layout and viewer type from the tapped view.
		BaseActivity activity = (BaseActivity) getContext();
		// a few special cases
		if (v.getId() == R.id.wea_radarImage) {
			if (activity != null) {
				activity.showDialog(9006);
				mStory.reportFullStoryView();
			}
		} else {
			Intent intent = new Intent(getContext(), GenericActivity.class);
			intent.putExtra("ACTIVITYCONTROLLER",
					"com.handmark.express.weather.WeatherDetailController");
			intent.putExtra("BOOKMARKID", mBookmark);
			intent.putExtra("STORY_ID", mStory.getId());

			if (v.getId() == R.id.wea_alert_icon) {
				// With exactly one watch or warning, it is shown in place in dialog 9007 via
				// getSingleAlert; zero or several open the alert list instead.
				if (mLocation.getWarningsCount() + mLocation.getWatchesCount() == 1) {
					if (activity != null) {
						activity.showDialog(9007);
					}
				} else {
					intent.putExtra("LAYOUT_ID",
							R.layout.weather_alert_list);
					intent
							.putExtra(
									"type",
									WeatherDetailController.ViewerType.Alert
											.ordinal());
					getContext().startActivity(intent);
				}
			} // current pane is selected, go to a more detailed view
			else if (v.getId() == R.id.wea_currentGroup) {
				intent.putExtra("LAYOUT_ID",
						R.layout.weather_segment_list);
				intent
						.putExtra(
								"type",
								WeatherDetailController.ViewerType.Current
										.ordinal());
				getContext().startActivity(intent);
			} else if (v.getId() == R.id.wea_segment_item) {

				intent.putExtra("LAYOUT_ID",
						R.layout.weather_segment_list);
				// position is the segment's index in its strip, read from the content description
				// set by the strip builders; type follows currentTab, and no type is added for any
				// other tab.
				intent.putExtra("position",
						Integer.parseInt((String) v.getContentDescription()));
				if (currentTab == TAB_48hour) {
					intent
							.putExtra(
									"type",
									WeatherDetailController.ViewerType.Detail
											.ordinal());
				} else if (currentTab == TAB_7day) {
					intent
							.putExtra(
									"type",
									WeatherDetailController.ViewerType.Day
											.ordinal());
				} else if (currentTab == TAB_Marine) {
					intent
							.putExtra(
									"type",
									WeatherDetailController.ViewerType.Marine
											.ordinal());
				}

				getContext().startActivity(intent);
			}			
		}
	}
	

	/**
	 * Before each showing, the radar dialog gets the current bitmap and title, finding its
	 * ImageView by the id 9006 given to it in onCreateDialog; the alert dialog is repopulated with
	 * the current single alert.
	 */
	@Override
	public boolean onPrepareDialog(int id, Dialog dialog) {
		try {
			if (id == 9006) {
				ImageView radarView = (ImageView) dialog.findViewById(9006);
				radarView.setImageBitmap(mLocation.RadarImage);
				dialog.setTitle(mStory.getTitleRaw());
				return true;
			} else if (id == 9007) {
				populateAlertDialog(dialog, getSingleAlert());
			}
		} catch (Exception e) {
			Diagnostics.e(TAG, e);

		}
		return false;
	}
	
	/**
	 * 9006 builds a radar dialog holding one ImageView laid out with -1, the value of
	 * MATCH_PARENT; 9007 inflates the alert layout and fills it. Other ids, or any exception, give
	 * null.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		try {

			if (id == 9006) {
				Context context = getContext();
				Dialog alertDialog = new Dialog(context);
				alertDialog.setTitle(mStory.getTitleRaw());
				LinearLayout layout = new LinearLayout(getContext());
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						-1, -1);
				ImageView radarView = new ImageView(context);
				radarView.setId(9006);
				radarView.setImageBitmap(mLocation.RadarImage);
				layout.addView(radarView, lParams);
				alertDialog.addContentView(layout, lParams);
				alertDialog.setCanceledOnTouchOutside(true);
				return alertDialog;
			} else if (id == 9007) {
				Context context = getContext();
				Dialog alertDialog = new Dialog(context);
				LayoutInflater layoutInflator = LayoutInflater.from(context);
				ScrollView view = (ScrollView) layoutInflator.inflate(
						R.layout.weather_alert_dialog, null);
				alertDialog.addContentView(view,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));

				populateAlertDialog(alertDialog, getSingleAlert());
				return alertDialog;
			}
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		}
				
		return null;
	}
	
	/**
	 * Posted to mHandler by onImageReady so the bitmap is applied on the UI thread; it looks up
	 * the ImageView registered with the enclosure for this view.
	 */
	class setWeatherImage implements Runnable {
		Enclosure mEnclosure;

		setWeatherImage(Enclosure item) {
			mEnclosure = item;
		}

		public void run() {
			if (mEnclosure != null) {
				ImageView imageView = (ImageView) mEnclosure
						.getView(PEXWeatherItemView.this);
				if (imageView != null) {

					Bitmap bitmap = mEnclosure.getBitmap();
					if (bitmap != null) {
						// This sets the bitmap on imageView and also rebuilds the
						// visible tab, so the segment code calls getBitmap again and finds the
						// image.
						imageView.setImageBitmap(bitmap);
						updateSegmentGroup();
					}
				}
			}
		}
	}


	//populate the resources associated with the alert dialog
	private void populateAlertDialog(Dialog dialog, LocationAlert alert) {
		
		// Fields are looked up in the dialog's inflated alert layout; a null alert is only logged
		// and the dialog keeps whatever it showed before.
		if (alert == null) {
			Diagnostics.e(TAG,
					"unable to locate alert in populateAlertDialog");
		} else {
			Context context = getContext();
			mStory.reportFullStoryView();
			TextView tview = (TextView) dialog
					.findViewById(R.id.wea_alert_title);
			tview.setText(alert.Title);
			tview = (TextView) dialog
					.findViewById(R.id.wea_alert_origination);
			tview.setText(alert.IssuingOffice);
			Resources res = context.getResources();
			StringBuilder sb = new StringBuilder();
			tview = (TextView) dialog.findViewById(R.id.wea_alert_issued);
			sb.append(res.getString(R.string.issued)).append(":").append(" ")
					.append(alert.IssueTime);
			tview.setText(sb.toString());
			// The builder is cleared so it can be reused for the expiry line.
			sb.setLength(0);
			tview = (TextView) dialog.findViewById(R.id.wea_alert_expires);
			sb.append(res.getString(R.string.expires)).append(":").append(" ")
					.append(alert.ExpirationTime);
			tview.setText(sb.toString());

			tview = (TextView) dialog
					.findViewById(R.id.wea_alert_description);
			tview.setText(alert.Description);

			dialog.setTitle(res.getString(R.string.alert));
			dialog.setCanceledOnTouchOutside(true);
			ScrollView sv = (ScrollView) dialog
					.findViewById(R.id.alert_scrollview);
			// Scroll is reset so a dialog reused through onPrepareDialog opens at the top.
			sv.scrollTo(0, 0);
		}
	}

	/**
	 * Returns an alert only when watches plus warnings total exactly one: one warning gives
	 * warning 0, one watch gives watch 0, and a total of 0 or 2 or more gives null.
	 */
	private LocationAlert getSingleAlert()
	{
		LocationAlert alert = null;
		int watches = mLocation.getWatchesCount();
		int warnings = mLocation.getWarningsCount();
		if (watches + warnings == 1) {
				if (warnings == 1) {
					alert = mLocation.getWarning(0);
				} else {
					alert = mLocation.getWatch(0);
				}
			}
		return alert;
	}
	/**
	 * The fetches are started on their own threads, so the follow-up is posted to the view's UI
	 * thread; radar downloads and other fetches get separate finish tasks.
	 */
	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode) {
		super.onFinishedProgress(ps, completionCode);
		//any time an error occurs, we want to log network unavailable and keep the old data
		if (completionCode == 503) {
			post(Utils.getNetworkUnavailableToast(getContext()));
		} else {
			if( ps instanceof RadarImage )
			{
				post(mFinishRadarProgressTask);
			}
			else
			{
				post(mFinishedProgressTask);
			}
		}
	}

	@Override
	public void onImageError(Enclosure item, int errorcode) {
	}

	@Override
	public void onImageReady(Enclosure item, Rect rc) {
		// The item id was built as "tab,url": parts[0] is the tab that asked for the image and
		// parts[1] its URL.
		String[] parts = item.getItemId().split(",");
		//make sure that we are still actually interested in this image, since it could have
		//changed when we switched tabs
		View view = item.getView(this);
		// For example, an icon asked for on the 48-hour tab is dropped if the user is now on
		// 7-day, or if the image view's tag now holds another URL because the segment was rebuilt.
		if (view != null && parts[0].equals(String.valueOf(currentTab)) && parts[1].equals(view.getTag())) {
			mHandler.post(new setWeatherImage(item));
		}
	}
	/**
	 * Maps "0" through "6" to Sunday through Saturday abbreviations; other numbers give an empty
	 * string, and text that is not a number is logged and also gives an empty string.
	 */
	private String getDOWAbbrev(String sDay) {
		try {

			int day = Integer.parseInt(sDay);
			Resources res = getContext().getResources();
			switch (day) {
			case 0:
				return res.getString(R.string.sunday_abbr);
			case 1:
				return res.getString(R.string.monday_abbr);
			case 2:
				return res.getString(R.string.tuesday_abbr);
			case 3:
				return res.getString(R.string.wednesday_abbr);
			case 4:
				return res.getString(R.string.thursday_abbr);
			case 5:
				return res.getString(R.string.friday_abbr);
			case 6:
				return res.getString(R.string.saturday_abbr);
			default:
				break;
			}
		} catch (Exception e) {
			Diagnostics.e(TAG, "getDOWAbbrev error for " + sDay);
		}
		return "";
	}
	/**
	 * "0" gives morning, "1" noon and "2" evening; any other value, such as "3", gets the night
	 * background.
	 */
	static int getBackgroundDrawableByDaySegment(String daySegment) {
		return daySegment.equals("0") ? R.drawable.wea_detail_background_morning
				: daySegment.equals("1") ? R.drawable.wea_detail_background_noon
						: daySegment.equals("2") ? R.drawable.wea_detail_background_evening
								: R.drawable.wea_detail_background_night;
	}
	/**
	 * Picks the header background from the hour before the first colon: "7:30" gives morning (6 to
	 * 11), "14:05" noon (12 to 16) and "20:00" evening (17 to 23). Hours 0 to 5, a time with no
	 * colon, and an empty or null time keep the noon default.
	 */
	static Drawable getBackgroundColorByTime(String time) {
		Resources res = Configuration.getApplicationContext().getResources();
		Drawable defaultDrawble = res
				.getDrawable(R.drawable.wea_detail_background_noon);
		if( time!=null && time.length() != 0 )
		{
			int colonIndex = time.indexOf(":");
			if( colonIndex != -1 )
			{
				int hour = Integer.parseInt(time.substring(0, colonIndex));
				if (hour > 5 && hour <= 11) {
					defaultDrawble = res
							.getDrawable(R.drawable.wea_detail_background_morning);
				} else if (hour > 11 && hour <= 16) {
					defaultDrawble = res
							.getDrawable(R.drawable.wea_detail_background_noon);
				} else if (hour > 16 && hour <= 23) {
					defaultDrawble = res
							.getDrawable(R.drawable.wea_detail_background_evening);
				}
			}
		}
		return defaultDrawble;
	}


}
