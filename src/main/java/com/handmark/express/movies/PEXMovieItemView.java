/*
 * Shows one movie: a header with title, poster, trailer icon, stars, rating and runtime, and three
 * day tabs (today, tomorrow, the day after) that list the theaters showing the movie that day with
 * their showtimes. setItem and setCache must come before initialize, which draws only when the
 * item is a ShowbizMovie. Checking a tab rebuilds the theater rows through updateItemsFromBucket,
 * and tapping a row opens a showdates adapter matching the kind of cache in use. Refresh runs
 * MoviesNowPlaying on a new thread, and completion callbacks post mFinishedProgressTask to redraw.
 */
package com.handmark.express.movies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.express.common.SupercallProxyServer;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.UrlEnclosure;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.ItemView;
import com.handmark.youtube.server.VideoQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class PEXMovieItemView extends ItemView implements UrlEnclosure.UrlReadyListener {
	protected static final String TAG = "express:PEXMovieItemView";

	/**
	 * Cache the movie reads its theaters from; it also sets the refresh's near-me flag and decides
	 * which showdates adapter a theater tap opens.
	 */
	private DataCache mCache = null;
	/**
	 * Tab whose rows are on screen, 0 to 2; -1 means none, which forces the next
	 * updateItemsFromBucket call to rebuild.
	 */
	private int mDatePosition = -1;
	private ArrayList<MovieTheater> mTheaterList = null;
	protected Object mItem = null;
	private Date mToday = new Date();
	/**
	 * Tab dates are fixed at construction, exactly 86,400,000 and 172,800,000 ms after mToday
	 * (both well inside int range), and are not aligned to midnight.
	 */
	private Date mToday_plusday1 = new Date(mToday.getTime() + 1000 * 60 * 60 * 24 * 1);
	private Date mToday_plusday2 = new Date(mToday.getTime() + 1000 * 60 * 60 * 24 * 2);

	public PEXMovieItemView(Context context) {
		super(context, null);
		LayoutInflater inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.movie_content, this, true);

		// The context must be an Activity; if it holds the detail layout, that layout's background
		// is made transparent.
		Activity currentActivity = (Activity)getContext();

		RelativeLayout listLayout = (RelativeLayout) currentActivity.findViewById(R.id.item_detail_rlayout);
		if (listLayout != null) {
		listLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		}

	}

	@Override
	public void onFinishedScroll() {
		EventLog.trackEvent("movie_item_view");
	}

	public void setCache(DataCache cache) { mCache = cache; }

	public void initialize(String bookmarkId, String storyID, int selNdx, int totalcount) {
		super.initialize(bookmarkId, storyID, selNdx, totalcount);
		if (mItem instanceof ShowbizMovie) {
			refreshDetails(true);
		}
	}

	public void setItem(Object item) {
		mItem = item;
	}

	protected void refreshDetails(boolean bResetTab) {
		// The cache is handed to the movie before its theaters are read below.
		ShowbizMovie movie = (ShowbizMovie)mItem;
		movie.setCache(mCache);
		Context context = getContext();

		View frame = findViewById(R.id.to_details);
		frame.setOnClickListener(mOnClickMovieDetails);

		frame = findViewById(R.id.primary_screen);
		populateMovieHeader(frame);
		
		RadioButton tab1 = (RadioButton)frame.findViewById(R.id.tab1);
		tab1.setText(Utils.formatDateLong(context, mToday_plusday1, false));
		RadioButton tab2 = (RadioButton)frame.findViewById(R.id.tab2);
		tab2.setText(Utils.formatDateLong(context, mToday_plusday2, false));

		RadioGroup group = (RadioGroup)frame.findViewById(R.id.day_bar);
		group.setOnCheckedChangeListener(onCheckedDateListener);
        LinearLayout theatersLayout = (LinearLayout)frame.findViewById(R.id.theaters_layout);
        theatersLayout.removeAllViews();

		mTheaterList = movie.getTheaters();
		// Reset to -1 so the call below rebuilds today's rows even if tab 0 was already shown.
		mDatePosition = -1;
		if (mTheaterList.size() > 0) {
			// Theaters are sorted in place with TheaterComparator before any rows are built.
			Collections.sort(mTheaterList, new TheaterComparator());
			updateItemsFromBucket(0);

			// With bResetTab false only this forced check of tab 0 is skipped; the loop below
			// still checks the first tab that has showtimes.
			if (bResetTab) {
				RadioButton btn = (RadioButton)(group.findViewById(R.id.tab0));
				btn.setChecked(true);
			}
		}

		Date[] showdates = new Date[3];
		showdates[0] = mToday;
		showdates[1] = mToday_plusday1;
		showdates[2] = mToday_plusday2;

		int btnIds[] = new int[3];
		btnIds[0] = R.id.tab0;
		btnIds[1] = R.id.tab1;
		btnIds[2] = R.id.tab2;
		boolean tabChecked = false;
		// show only the day tabs that have showtimes, checking the first one
		for (int i = 0; i < showdates.length; i++) {
			// Each tab is hidden, then shown at the first theater with showtimes that day, and the
			// first shown tab is checked, which rebuilds its rows through onCheckedDateListener.
			// For example, with nothing today but showings tomorrow, tab0 stays hidden and tab1 is
			// checked and listed; with no theaters every tab stays hidden.
			Date day = showdates[i];
			RadioButton btn = (RadioButton)findViewById(btnIds[i]);
			btn.setVisibility(View.GONE);
			for (MovieTheater theater : mTheaterList) {
				String showtimes = theater.getShowdatesString(movie.ID, day);
				if (showtimes.length() <= 0)
					continue;
				if (!tabChecked) {
					btn.setChecked(true);
					tabChecked = true;
				}
				btn.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	protected void populateMovieHeader(View frame) {
		final ShowbizMovie movie = (ShowbizMovie)mItem;
		TextView fronttitleView = (TextView)frame.findViewById(R.id.movie_title);
		fronttitleView.setText(movie.Name);

		ImageView poster = (ImageView)frame.findViewById(R.id.poster);
		// With no enclosure the poster is left as it is; an enclosure without a bitmap shows the
		// onebyone placeholder.
		Enclosure enc = movie.getPoster();
		if (enc != null) {
			Bitmap bmp = enc.getBitmap();
			if (bmp != null)
				poster.setImageBitmap(bmp);
			else
				poster.setImageResource(R.drawable.onebyone);
		}

		View v = frame.findViewById(R.id.trailer);
		v.setVisibility(View.GONE);
		View container = frame.findViewById(R.id.poster_container);
		// A trailer URL already cached for this movie shows the icon at once and makes the poster
		// container play it.
		if (TrailerUrlCache.getTrailerUrl(movie.ID).length() > 0) {
			v.setVisibility(View.VISIBLE);
			findViewById(R.id.poster_container).setOnClickListener(mOnClickTrailer);
		}
		else if (Configuration.getProperty("movie_trailers").equals("1")) {
			container.setOnClickListener(null);
			v.setTag(movie.ID);
			UrlEnclosure enclosure = new UrlEnclosure();
			enclosure.setItemId(movie.ID);
			enclosure.setUrlReadyListener(this, v);
			enclosure.requestUrl(new VideoQuery(movie.videoQueryString(), null));
		}

		ViewUtils.populateStars(movie, frame);

		TextView textView = (TextView)frame.findViewById(R.id.rating);
		textView.setText(movie.Rating);

		textView = (TextView)frame.findViewById(R.id.runtime);
		textView.setText(movie.getRuntime());
	}

	public int getButtonBarContentId() {
		return -1;
	}

	public void updateButtonBarButtons(View items) {
	}

	public boolean isNavButtonEnabled(int id) {
		// Save is never offered here and refresh always is; other buttons follow ItemView.
		if (id == R.id.nav_save) {
			return false;
		}else if ( id==R.id.nav_refresh ){
			return true;
		}
		return super.isNavButtonEnabled(id);
	}
	public void onClickNavButton(int id) {
		if (id == R.id.nav_refresh) {
			// The refresh uses the same near-me flag as the cache, so its results land where this
			// view reads them, and it runs on its own thread.
			SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(this);
			ps.Items.add(new MoviesNowPlaying(mCache.isNearMe()));
			new Thread(ps).start();
		} else
			super.onClickNavButton(id);
	}


    private View.OnClickListener mOnClickTrailer = new View.OnClickListener() {
    	// Only a trailer that starts playing records the bookmark with addT2.
    	public void onClick(View v) {
    		if (((ShowbizMovie)mItem).playTrailer())
    			ItemsDataCache.getInstance().addT2(mBookmark);
    	}
    };

   /**
    * Opens GenericActivity with MovieDetailController named by class, passing the layout, the
    * bookmark and this movie's ID.
    */
   View.OnClickListener mOnClickMovieDetails = new View.OnClickListener() {
    		public void onClick(View v) {
    			Intent intent = new Intent(getContext(), GenericActivity.class);
    			intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.movies.MovieDetailController");
    			intent.putExtra("LAYOUT_ID", R.layout.movie_details);
    			intent.putExtra("BOOKMARKID", mBookmark);
    			intent.putExtra("ExtraMovieId", ((ShowbizMovie)mItem).ID);
    			getContext().startActivity(intent);
    		}
   };

   View.OnClickListener mOnClickTheater = new View.OnClickListener() {
      		public void onClick(View v) {
      			// Each row's tag holds its MovieTheater, set in updateItemsFromBucket.
      			Object obj = v.getTag();
      			if (obj instanceof MovieTheater) {
      				MovieTheater theater = (MovieTheater)obj;
      				ShowbizMovie aMovie = (ShowbizMovie)mItem;
      				Intent intent = new Intent(getContext(), ItemViewerActivity.class);
      				// ITEMPOSITION carries the current day tab, and ITEMS_ORDER is
      				// "theaterID,movieID", e.g. "12,77" for theater 12 and movie 77.
      				intent.putExtra("ITEMPOSITION", mDatePosition);
      				intent.putExtra("BOOKMARKID", mBookmark);
      				// The adapter class name is chosen by cache kind: near-me first, then search,
      				// otherwise the default showdates adapter.
      				if (mCache.isNearMe)
      					intent.putExtra("CUSTOMADAPTER", "com.handmark.express.movies.NearMeShowdatesDetailAdapter");
      				else if (mCache.isSearch())
          					intent.putExtra("CUSTOMADAPTER", "com.handmark.express.movies.SearchShowdatesDetailAdapter");
      				else
      					intent.putExtra("CUSTOMADAPTER", "com.handmark.express.movies.ShowdatesDetailAdapter");
      				intent.putExtra("STORY_ID", theater.ID);
      				intent.putExtra("ITEMS_ORDER", theater.ID + "," + aMovie.ID);
    			    getContext().startActivity(intent);
      			}
       		}
    };

    RadioGroup.OnCheckedChangeListener onCheckedDateListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup grp, int chkId) {
			if (chkId == R.id.tab0)
				updateItemsFromBucket(0);
			else if (chkId == R.id.tab1)
				updateItemsFromBucket(1);
			else if (chkId == R.id.tab2)
				updateItemsFromBucket(2);
		}
	};

	/**
	 * Callers pass 0 to 2, each mapped to one of the three tab dates; rows are rebuilt only when
	 * the position differs from mDatePosition.
	 */
	private void updateItemsFromBucket(int position) {
		if (position != mDatePosition) {
			ShowbizMovie movie = (ShowbizMovie)mItem;
			mDatePosition = position;
        	LinearLayout theaterLayout = (LinearLayout)findViewById(R.id.theaters_layout);
            theaterLayout.removeAllViews();
            
    		LayoutInflater inflater = (LayoutInflater)getContext().
    				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		// index counts only rows actually added, so it serves as each row's view ID and its
    		// insert position.
    		int index = 0;
    		Date theDate = null;
    		switch (position){
    		case 0:
    			theDate = mToday;
    			break;
    		case 1:
    			theDate = mToday_plusday1;
    			break;
    		case 2:
    			theDate = mToday_plusday2;
    			break;
    		}
			for (MovieTheater theater : mTheaterList) {
				String showtimes = theater.getShowdatesString(movie.ID, theDate);
				// Theaters with no showtimes for the chosen date get no row.
				if (showtimes.length() <= 0)
					continue;
				View lLayout = inflater.inflate(R.layout.movie_theater_item, null);
				lLayout.setBackgroundResource(R.drawable.selector_background);
				lLayout.setOnClickListener(mOnClickTheater);
				lLayout.setFocusableInTouchMode(false);
				lLayout.setId(index);
				lLayout.setTag(theater);
				TextView cell = (TextView)lLayout.findViewById(R.id.name);
				cell.setText(theater.Name);
				cell = (TextView)lLayout.findViewById(R.id.address);
				cell.setText(theater.Address);
				cell = (TextView)lLayout.findViewById(R.id.showdates);
				cell.setText(showtimes);
				theaterLayout.addView(lLayout, index++);
			}
		}
	}

	/**
	 * Runs on the view's thread: marks the bookmark dirty and saves it, refetches the story by ID
	 * from that bookmark and stamps it updated, then redraws without forcing tab 0 and marks the
	 * view initialized again.
	 */
	protected Runnable mFinishedProgressTask = new Runnable() {
    	public void run() {
    	    BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmark);
    	    if (bItem != null) {
    	    	bItem.SetDirty();
    	    	bItem.SaveBookmarkItem();
            	if (mStory != null) {
                	mStory = bItem.getItem(mStory.getId());
        			if (mStory != null)
        				mStory.setLastUpdatedNow();
            	}
    	    }
           	refreshDetails(false);
           	mViewInitialized = true;
    	}
    };
    
    
	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode) {
		super.onFinishedProgress(ps, completionCode);
        // On a 200 result the view is first marked uninitialized; only call ids 316 and 300 then
        // post the redraw, so other successful calls leave it uninitialized here.
        if (completionCode == 200) {
        	mViewInitialized = false;
        	int id = ps.getCallId();
        	switch(id) {
        	case 316:
        	case 300:
        		post(mFinishedProgressTask);
        		break;
        	}
        }
	}

	@Override
	public void onCommandCompleted(ISupportSupercall sc) {
		// A completed command with call id 411 also triggers the redraw.
		if (sc.getCallId() == 411) {
			post(mFinishedProgressTask);
		}
	}

	/**
	 * Errors are ignored, so the trailer icon stays hidden.
	 */
	@Override
	public void onUrlError(UrlEnclosure item, int errroCode) {
		// do nothing;
	}

	/**
	 * Acts only when the query found results and the view's tag still equals this movie's ID. The
	 * icon and click listener are set in a Runnable posted to the view, and the first result is
	 * cached so the next header draw takes the cached-URL branch.
	 */
	@Override
	public void onUrlReady(UrlEnclosure item) {
		VideoQuery videoResults = (VideoQuery)item.getResultsHolder();
		if (videoResults.foundResults()) {
		    View view = (View)item.getView();
		    if (view != null) {
		    	if (item.getItemId().equals((String)(view.getTag()))) {
		    		final View view2 = view;
		    		view2.post(new Runnable() {
		    			public void run() {
		    				view2.findViewById(R.id.trailer).setVisibility(View.VISIBLE);
		    				view2.setOnClickListener(mOnClickTrailer);
			    		}
		    		});
		    		TrailerUrlCache.addTrailer(item.getItemId(), videoResults.getFirstResult());
		    	}
		    }
		}
	}
}
