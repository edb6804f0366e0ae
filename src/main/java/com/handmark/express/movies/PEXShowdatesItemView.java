/*
 * Shows one theater's showtimes for one movie on one date, as a movie summary row, theater details
 * with map and call actions, and one row per showtime. Callers must call setCache, setItem (with a
 * Date) and setIds before initialize, because initialize and every click handler read those
 * fields. The trailer marker shows at once when TrailerUrlCache already holds a URL. Otherwise,
 * when trailers are enabled, a video query is sent and onUrlReady reveals the marker and caches
 * the URL. A buy-tickets tap builds a purchase URL from the date and a 24-hour form of the chosen
 * time.
 */
package com.handmark.express.movies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.UrlEnclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.ItemView;
import com.handmark.youtube.server.VideoQuery;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PEXShowdatesItemView extends ItemView implements View.OnClickListener, UrlEnclosure.UrlReadyListener
{

	protected final static String TAG = "ShowdatesItemView";

	/**
	 * Holds the show date: initialize and the buy-tickets listener cast it to Date.
	 */
	protected Object mItem = null;
	private String mTheaterID = "";
	private String mMovieID = "";
	private DataCache mCache = null;


	private View.OnClickListener mOnClickTrailer = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is the movie ID, set on the poster container in initMovieLayout or on the
			// trailer view before the video query.
			ShowbizMovie movie = mCache.getMovieById((String)v.getTag());
			if ((movie != null) && movie.playTrailer()) {
				// addT2 is reached only when the movie is found and playTrailer returns true.
				ItemsDataCache.getInstance().addT2(mBookmark);
			}
		}
	};

	View.OnClickListener mOnClickBuyTickets = new View.OnClickListener() 
	{	public void onClick(View view)
		{	MovieTheater theater = mCache.getTheaterById(mTheaterID);
			ShowbizMovie movie = mCache.getMovieById(mMovieID);

			StringBuilder url = new StringBuilder("https://tickets.example/movietickets/purchase.php?");

			// The tag is the raw showtime string, set when the showtime row is built in
			// initialize.
			String time = (String)(view.getTag());

			Calendar cal = Calendar.getInstance();
			cal.setTime((Date)mItem);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int year = cal.get(Calendar.YEAR);
			// Calendar months start at zero, hence the +1: month 3 and day 7 give "0307", followed
			// by the four-digit year.
			String date = String.format("%02d%02d%d", month, day, year);

			url.append("house_id=").append(theater.ID);
			url.append("&theater_name=").append(URLEncoder.encode(theater.Name));
			url.append("&movie_id=").append(movie.ID);
			url.append("&movie_name=").append(URLEncoder.encode(movie.Name));
			url.append("&duration=").append(URLEncoder.encode(movie.Runtime));
			url.append("&rating=").append(URLEncoder.encode(movie.Rating));
			url.append("&show_date=").append(URLEncoder.encode(date));
			// The whole comma-separated time list for this date is passed, because a time without
			// AM or PM takes its half of the day from the entries before it.
			url.append("&show_time=").append(URLEncoder.encode(getTime24HourFormat(theater.getShowdatesString(mMovieID, (Date)mItem), time)));

			Diagnostics.i(TAG, "buyTicket url=" + url);

			Intent intent = new Intent (Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url.toString()));

			getContext().startActivity(intent);
		}
	};


	/**
	 * Inflates the layout into this view, attached to it, so later findViewById calls find the
	 * child widgets.
	 */
	public PEXShowdatesItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.movie_showdates_content, this, true);
	}

	public PEXShowdatesItemView(Context context)
	{
		this(context, null);
	}


	public void setCache(DataCache cache) 
	{
		mCache = cache;
	}



	public void setItem(Object item)
	{
		mItem = item;
	}

	/**
	 * The IDs are keys into the DataCache for the theater and movie lookups; a null movie ID skips
	 * the movie row in initialize.
	 */
	public void setIds(String tID, String mID)
	{
		mTheaterID = tID;
		mMovieID = mID;
	}

	/**
	 * Returns 0 because this view adds no button-bar content, and updateButtonBarButtons is left
	 * empty to match.
	 */
	@Override
	public int getButtonBarContentId() {
		return 0;
	}

	@Override
	public void updateButtonBarButtons(View actionBar) {
	}


	/**
	 * Dispatches on the clicked view's ID. The movie row opens movie details through
	 * GenericActivity with a controller class name. The map icon maps
	 * "address,city,state,country", and the call icon dials the theater's phone.
	 */
	public void onClick(View view) 
	{
		int viewID = view.getId();

		if (viewID == R.id.movieitem_layout)
		{	ShowbizMovie movie = mCache.getMovieById(mMovieID);
			Intent intent = new Intent(getContext(), GenericActivity.class);
			intent.putExtra("BOOKMARKID", mBookmark);
			intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.movies.MovieDetailController");
			intent.putExtra("LAYOUT_ID", R.layout.movie_details);
			intent.putExtra("ExtraMovieId", movie.ID);
			getContext().startActivity(intent);
		}
		else if (viewID == R.id.map_theater)
		{	MovieTheater theater = mCache.getTheaterById(mTheaterID);

			StringBuilder address = new StringBuilder();
			address.append(theater.Address).append(",").append(theater.City);
			address.append(",").append(theater.State).append(",").append(theater.Country);

			ContentUtils.mapAddress(address.toString());	
		}
		else if (viewID == R.id.call_theater)
		{	MovieTheater theater = mCache.getTheaterById(mTheaterID);
			ContentUtils.dialPhone(theater.getPhone());
		}
	}


	public void initialize(String bookmarkId, String storyID, int selNdx, int totalcount)
	{
		super.initialize(bookmarkId, storyID, selNdx, totalcount);

		Context context = getContext();
		// getContext() is cast to Activity, so this view must live in an Activity; the detail
		// layout's background is cleared only if that layout exists.
		RelativeLayout listLayout = (RelativeLayout)((Activity)getContext()).findViewById(R.id.item_detail_rlayout);
		if (listLayout!=null) {
			listLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		}

		MovieTheater theater = mCache.getTheaterById(mTheaterID);
		Date dt = (Date)mItem;

		if (mMovieID != null) {
			initMovieLayout();
		}

		if ((theater != null) && (dt != null))
		{
			String strDate = Utils.formatDateLong(context, dt, true);
			// Splits at the first space: the text before it is the weekday and the rest, with its
			// leading space, is the date. A formatted string without a space would make substring
			// throw.
			String dow = strDate.substring(0, strDate.indexOf(' '));
			String thedate = strDate.substring(strDate.indexOf(' '));

			TextView tv = (TextView) findViewById(R.id.dow);
			tv.setText(dow);

			tv = (TextView) findViewById(R.id.date);
			tv.setText(thedate);

			tv = (TextView) findViewById(R.id.address);
			tv.setText(Html.fromHtml("<b>"+theater.Name+"</b><br>"+theater.Address));

			ImageView iview = (ImageView)findViewById(R.id.map_theater);
			if (iview != null)
				iview.setOnClickListener(this);

			iview = (ImageView)findViewById(R.id.call_theater);
			if (iview != null) {
				// The call icon is hidden when the phone number is null or empty, so a tap can
				// never dial nothing.
				if (theater.getPhone() == null || theater.getPhone().length() <= 0) {
					iview.setVisibility(View.GONE); 
				} else { iview.setOnClickListener(this); }
			}

			if (!theater.hasDisabledAccess()) findViewById(R.id.theater_disabled).setVisibility(View.GONE);
			if (!theater.hasListeningDevices())findViewById(R.id.theater_hearing).setVisibility(View.GONE);
			if (!theater.hasStadiumSeating()) findViewById(R.id.theater_stadium).setVisibility(View.GONE);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout showdatesLayout = (LinearLayout)findViewById(R.id.showdates_layout);
			// The old rows are removed first, so calling initialize again does not duplicate the
			// showtimes.
			showdatesLayout.removeAllViews();

			ArrayList<MovieShowdate> dates = theater.getShowdates(mMovieID, dt);

			for (MovieShowdate sdate : dates)
			{
				// Each showdate's Time is a comma-separated list, and one row is inflated per
				// entry.
				String[] times = sdate.Time.split(",");
				for (String time : times)
				{
					View lLayout = inflater.inflate(R.layout.movie_showdate_item, null);
					TextView tv2 = (TextView) lLayout.findViewById(R.id.showdate);
					tv2.setText(time);
					tv2 = (TextView) lLayout.findViewById(R.id.buy_tickets);

					// Only an exact "Y" enables buying. The time is stored in the tag for
					// mOnClickBuyTickets to read.
					if (theater.Ticketing.equals("Y"))
					{	// tickets can only be bought at theaters that support ticketing
						tv2.setTag(time);
						tv2.setOnClickListener(mOnClickBuyTickets);
						tv2.setClickable(true);
						tv2.setFocusable(true);
						tv2.setVisibility(View.VISIBLE);
					}
					else
						tv2.setVisibility(View.GONE);

					showdatesLayout.addView(lLayout);
				}
			}

		}
	}

	/**
	 * Fills the movie summary row; the movie is stored as the row's tag and the row routes clicks
	 * to onClick.
	 */
	private void initMovieLayout() {
		ShowbizMovie movie = mCache.getMovieById(mMovieID);
		RelativeLayout lLayout = (RelativeLayout)findViewById(R.id.movieitem_layout);

		lLayout.setOnClickListener(this);
		lLayout.setClickable(true);
		lLayout.setFocusableInTouchMode(false);
		lLayout.setTag(movie);

		ImageView iv = (ImageView)lLayout.findViewById(R.id.poster);
		Enclosure enc = movie.getPoster();
		if (enc != null) 
		{
			Bitmap bmp = enc.getBitmap();
			if (bmp != null)
				iv.setImageBitmap(bmp);
		}

		View v = findViewById(R.id.trailer);
		// Hidden by default; it is shown here only on a cached trailer URL, or later by
		// onUrlReady.
		v.setVisibility(View.GONE);
		v.setTag(movie.ID);

		View container = findViewById(R.id.poster_container);
		// With a cached URL the poster container plays the trailer. With none, and the
		// movie_trailers property set to "1", the container's click handler is cleared and an
		// async query starts.
		if ((TrailerUrlCache.getTrailerUrl(movie.ID)).length() > 0) {
			v.setVisibility(View.VISIBLE);
			container.setTag(movie.ID);
			container.setOnClickListener(mOnClickTrailer);
		} else if (Configuration.getProperty("movie_trailers").equals("1")) {
			container.setOnClickListener(null);
			v.setTag(movie.ID);
			UrlEnclosure enclosure = new UrlEnclosure();
			enclosure.setItemId(movie.ID);
			// The trailer view goes with the request, so onUrlReady can get it back and compare
			// its tag with the movie ID.
			enclosure.setUrlReadyListener(PEXShowdatesItemView.this, v);
			enclosure.requestUrl(new VideoQuery(movie.videoQueryString(),null));
		}

		TextView tv = (TextView) lLayout.findViewById(R.id.movie_title);
		tv.setText(movie.Name);
		ViewUtils.populateStars(movie, lLayout);

		tv = (TextView) lLayout.findViewById(R.id.rating);
		tv.setText(movie.Rating);

		tv = (TextView) lLayout.findViewById(R.id.runtime); 
		tv.setText(movie.getRuntime());
	}

	/**
	 * Walks the time list from left to right and carries the AM/PM state. Times with no marker
	 * keep the previous one, but switch from AM to PM when the hour drops or reaches 12. For
	 * "10:30AM,12:15,3:00" with "3:00" chosen, 12 turns the state to PM, so 3 becomes "15:00". The
	 * state starts as PM. If no entry matches, the last entry is returned without its parentheses
	 * and marker, unconverted.
	 */
	private String getTime24HourFormat(String showTimes, String selectedTime)
	{
		String  time = "";
		int lastHour = 0;
		boolean isAM = false;
		boolean returnTime = false;
		String[] times = showTimes.split(",");

		for (int j = 0; j < times.length; j++) 
		{
			time = times[j];
			// The match uses the entry as split, before the parentheses are stripped, so
			// selectedTime must equal it exactly.
			if (time.equals(selectedTime)) returnTime = true;
			time = time.replaceAll("\\(", "").replaceAll("\\)", "").trim();

			int hourIndx = time.indexOf(":");
			int hour = 0;
			// If parsing fails, the exception is swallowed and the hour stays 0.
			try 
			{	if (hourIndx >= 0) hour = Integer.parseInt(time.substring(0, hourIndx));
				else hour = Integer.parseInt(time.replaceAll("AM", "").replaceAll("PM", "").trim());
			} catch (Exception e) { }

			// indexOf > 0 requires the marker to follow the digits, not lead the string.
			if (time.indexOf("AM") > 0) 
			{
				isAM = true;
				time = time.replaceAll("AM", "").trim();
			} 
			else if (time.indexOf("PM") > 0) 
			{
				isAM = false;
				time = time.replaceAll("PM", "").trim();
			}
			else if (((hour < lastHour) || ((hour == 12) && (lastHour != 12))) && isAM && (j > 0)) isAM = false;

			lastHour = hour;

			if (returnTime) 
			{	if (!isAM) 
				{	if (hour != 12) hour += 12;
				} 
				else 
				{	if (hour == 12) hour = 0; 
				}
				// Minutes come from the text after the colon, or "00" without one. The hour is not
				// padded: 9:05 AM gives "9:05", and 12 AM gives "0:…".
				time = String.valueOf(hour) + ":" + ((hourIndx >= 0) ? time.substring(hourIndx + 1) : "00");
				break;
			}
		}
		return time;
	}

	public void onUrlError(UrlEnclosure item, int errorcode) {
	}

	/**
	 * Acts only when results exist and the view's tag still equals this movie's ID, so a view
	 * reused for another movie is left alone. view.post runs the UI changes through the view's
	 * message queue. The first result is cached so the next initMovieLayout shows the trailer at
	 * once.
	 */
	public void onUrlReady(UrlEnclosure item) {
		VideoQuery videoResults = (VideoQuery)item.getResultsHolder();
		if (videoResults.foundResults()) 
		{
			final View view = item.getView();
			if ((view != null) && (item.getItemId().equals((String)view.getTag()))) 
			{
				view.post(new Runnable() {
					public void run() {
						view.findViewById(R.id.trailer).setVisibility(View.VISIBLE);
						view.setOnClickListener(mOnClickTrailer);
					}
				});

				TrailerUrlCache.addTrailer(item.getItemId(), videoResults.getFirstResult());
			}
		}
	}

}
