package com.handmark.express.movies;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;

/**
 * Controller for a movie detail page view
 */
public class MovieDetailController extends BaseActivityController 
implements RadioGroup.OnCheckedChangeListener, ISupportProgress
{
	static final String EXTRA_MOVIE_ID = "ExtraMovieId";
    private final String TAG = "express:MovieDetailController";
    
	private ShowbizMovie movie;
	private String mBookmarkId;
	
	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);
		Diagnostics.v(TAG, "onCreate"); 

		// resolve the movie pointer
		mBookmarkId = getIntent().getStringExtra("BOOKMARKID");
		String movieId = getIntent().getStringExtra(EXTRA_MOVIE_ID);
		// Both extras are required; if either is missing this throws instead of finishing the
		// activity.
		if (movieId == null || mBookmarkId == null)
			throw new IllegalStateException("Missing intent data for MovieDetailController.");
		
		// try to locate the movie by ID
		movie = DataCache.getInstance().getMovieById(movieId);
		if (movie == null)
			movie = DataCache.nearMe().getMovieById(movieId);
		if (movie == null)
			movie = DataCache.searchCache().getMovieById(movieId);
		
		if (movie == null)
		{
			Diagnostics.e(TAG, "Unable to locate movie ID:" + movieId);
			// When no cache holds the movie, the activity finishes before any view is touched.
			activity.finish();
			return;
		}
		
		// initial view state
		((RadioButton) findViewById(R.id.tab0)).setChecked(true);
		findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.review_layout).setVisibility(View.GONE);
		RadioGroup rg = (RadioGroup)findViewById(R.id.info_bar);
		rg.setOnCheckedChangeListener(this);
		
		// display information fields
		refreshDetails();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Ad placement is applied again on every resume.
		getActivity().setShowAdsTop(AppSettings.getInstance().ads_show_top_fixed());
		getActivity().setShowAdsBottom(AppSettings.getInstance().ads_show_bottom());
		getActivity().setAdsPlacement(0);
	}
	
	private void refreshDetails()
	{
		// log statistics for the initial load
		ItemsDataCache.getInstance().addT2(mBookmarkId);

		// find the move details view frame
		View frame = findViewById(R.id.movie_details);
		
		// set the movie poster & data
		populateMovieHeader(frame);
		
		// populate all rows
		String genre = "";
		// When Genre2 is set, the text is Genre1, a comma and a space, then Genre2, e.g. "Drama,
		// Comedy". Otherwise Genre1 alone is shown, or nothing.
		if (movie.Genre2.length() > 0)
			genre = new StringBuilder(movie.Genre1).append(",").append(" ").append(movie.Genre2).toString();
		else if (movie.Genre1.length() > 0)
			genre = movie.Genre1;
		populateDetailTextRow(frame, R.id.genre, R.id.genre_row, genre);
		populateDetailTextRow(frame, R.id.cast, R.id.cast_row, movie.getCast());
		populateDetailTextRow(frame, R.id.director, R.id.director_row, movie.Director);
		populateDetailTextRow(frame, R.id.writer, R.id.writer_row, movie.Writer);
		populateDetailTextRow(frame, R.id.producer, R.id.producer_row, movie.Producer);
		populateDetailTextRow(frame, R.id.distributor, R.id.distributor_row, movie.Distributor);
		populateDetailTextRow(frame, R.id.website, R.id.website_row, movie.URL);
		populateDetailTextRow(frame, R.id.release_date, R.id.release_date_row, movie.Release);
		
		// populate the reviews
		TextView tv = (TextView)frame.findViewById(R.id.synopsis);
		tv.setText(movie.Review);
		tv = (TextView)frame.findViewById(R.id.fullreview);
		tv.setText(movie.FullReview);
		
		// start full review call
		if (movie.FullReview.length() == 0)
		{
			movie.requestDetails(this);
		}
	}
	
	/**
	 * Helper function to populate a single detail row with the specified text string
	 */
	private void populateDetailTextRow(View container, int textId, int rowId, String text)
	{
		// Empty text hides the whole row; a null text throws here.
		if (text.length() > 0)
		{
			TextView tv = (TextView)container.findViewById(textId);
			tv.setText(text);
		}
		else
		{
			container.findViewById(rowId).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Helper function to populate the movie header area at the top of the details page
	 */
	private void populateMovieHeader(View frame)
	{
		// set the movie poster
		ImageView iv = (ImageView)frame.findViewById(R.id.poster);
		Enclosure enc = movie.getPoster();
		if (enc != null)
		{
			Bitmap b = enc.getBitmap();
			if (b != null)
				iv.setImageBitmap(b);
		}

		// set the trailer button
		View haveTrailer = (View)findViewById(R.id.trailer);
		String trailerUrl = TrailerUrlCache.getTrailerUrl(movie.ID);
		// The poster responds to clicks only when a trailer URL exists for this movie.
		if (trailerUrl.length() > 0)
		{
			haveTrailer.setVisibility(View.VISIBLE);
			findViewById(R.id.poster_container).setOnClickListener(mOnClickTrailer);
		}
		else
		{
			haveTrailer.setVisibility(View.GONE);
		}
		
		// movie title
		TextView tv = (TextView)frame.findViewById(R.id.movie_title);
		tv.setText(movie.Name);
		
		// star rating
		ViewUtils.populateStars(movie, frame);
		
		// rating
		tv = (TextView)frame.findViewById(R.id.rating);
		tv.setText(movie.Rating);
		
		// runtime
		tv = (TextView)frame.findViewById(R.id.runtime);
		tv.setText(movie.getRuntime());
	}

	
    public boolean onIsNavButtonEnabled(int id, View contentview) 
    {
        // On this page only the home navigation button is enabled.
        return (id == R.id.nav_home);
    }
    
    /**
     * Handle clicks to the info and review tab buttons
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) 
    {
		// Each tab switch is logged with addT2, in addition to the initial load.
		if (checkedId == R.id.tab0)
    	{
			ItemsDataCache.getInstance().addT2(mBookmarkId);
    		findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
    		findViewById(R.id.review_layout).setVisibility(View.GONE);
    	}
		else if (checkedId == R.id.tab1)
		{
			ItemsDataCache.getInstance().addT2(mBookmarkId);
			findViewById(R.id.review_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.info_layout).setVisibility(View.GONE);
		}
    }   
    
    /**
     * Occurs when a background API call completes; only call id 0 is handled,
     * which refreshes the full review text on the UI thread
     */
	public void onFinishedProgress(MppServerBase server, int completionCode)
	{
		if (server.getCallId() == 0)
		{
			// tv only serves to reach the UI thread through post; the runnable reads FullReview
			// when it runs.
			TextView tv = (TextView)findViewById(R.id.fullreview);
			tv.post(new Runnable() { 
	            public void run() 
	            {
	    			TextView tv = (TextView)findViewById(R.id.fullreview);
	    			tv.setText(movie.FullReview);
	            } 
			}); 
		}
		
	}
	
    @Override
    public String getBookmarkId()
    {
    	return mBookmarkId;
    }

	/**
	 * Plays the trailer when the poster is clicked
	 */
	private View.OnClickListener mOnClickTrailer = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// The statistic is recorded only when playTrailer reports success.
			if (movie.playTrailer())
	    		ItemsDataCache.getInstance().addT2(mBookmarkId);
		}
	};
}
