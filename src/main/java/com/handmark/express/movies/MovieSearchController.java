/*
 * Drives the movie and theater search form: the typed name plus either the device location or a
 * picked city and state become one supercall, run on a background thread. Progress callbacks
 * arrive in MyHandler, which decides whether anything was found and posts one of three runnables
 * to update the form or open the results screen. mSearchForName, mSearchType and theaterSearchCall
 * are shared between the click, the request and the callbacks, so a search must go through onClick
 * before its location step. A successful search hands the name, type and bookmark ID on and
 * finishes this screen.
 */
package com.handmark.express.movies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.express.common.SupercallProxyServer;
import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.GeoLocation;
import com.handmark.mpp.data.GeoLocationListener;
import com.handmark.mpp.data.LocationUtils;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;

import java.util.ArrayList;

public class MovieSearchController extends BaseActivityController implements View.OnClickListener, GeoLocationListener {
	
	private SearchType mSearchType;
	private String mSearchForName;

	static final String EXTRA_SEARCH_STRING = "ExtraSearchString";
    /**
     * Holds a SearchType ordinal, so reordering the enum changes what stored values mean.
     */
    public static final String EXTRA_SEARCH_TYPE = "ExtraSearchType";
    private static final String TAG = "express:MovieSearchController";
    /**
     * Kept so onFinishedProgress can read the theaters the request collected.
     */
    private TheaterSearch theaterSearchCall;
    /**
     * Read from the incoming intent and passed unchanged to the results screen.
     */
    private String mBookmarkID; 
    

    public enum SearchType
    {
    	MovieSearch,
    	TheaterSearch
    }
    
    @Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		
		Button buttonNear = (Button)activity.findViewById(R.id.mov_search_near);
		buttonNear.setOnClickListener(this);
		
		Button buttonPick = (Button)activity.findViewById(R.id.mov_search_pick);
		buttonPick.setOnClickListener(this);
		
		// A missing type extra falls back to a movie search; the int indexes SearchType.values().
		int searchType = getIntent().getIntExtra(EXTRA_SEARCH_TYPE, SearchType.MovieSearch.ordinal());
		mSearchType = SearchType.values()[searchType];
		
		EditText search = (EditText)activity.findViewById(R.id.mov_edit_search);
		TextView title = (TextView)activity.findViewById(R.id.dialog_title);
		
		if(mSearchType == SearchType.MovieSearch)
		{
			search.setHint(R.string.movie_name);
			title.setText(getResources().getString(R.string.moviesearch));
		}
		else
		{
			search.setHint(R.string.theater_name);
			title.setText(getResources().getString(R.string.theatersearch));
		}
		
		mBookmarkID = getIntent().getStringExtra("BOOKMARKID");	
	}
    
    @Override
    public void onResume() {
    	super.onResume();
		getActivity().setShowAdsTop(AppSettings.getInstance().ads_show_top_fixed());
		getActivity().setShowAdsBottom(AppSettings.getInstance().ads_show_bottom());
		getActivity().setAdsPlacement(0);
    }

	public void onClick(View view) {
		// The name is reset and reread on every click, and both the picked-location and near-me
		// paths build their requests from this value.
		mSearchForName = null;
		EditText editText = (EditText) findViewById(R.id.mov_edit_search);
		if (editText!= null)
			mSearchForName = editText.getText().toString();
		if (mSearchForName== null || mSearchForName.length() == 0)
		{
			// a movie name is required; theater searches may go without one
			if(mSearchType == SearchType.MovieSearch)
			{
				TextView tview = (TextView) findViewById(R.id.mov_search_message);
				tview.setVisibility(View.VISIBLE);
				tview.setText(getResources().getString(R.string.please_enter_movie_name));
				return;
			}
		} 
		
		// The search cache is emptied before either path starts, so results from an earlier search
		// do not mix into this one.
		DataCache.searchCache().clear();
		if (view.getId() == R.id.mov_search_pick) 
		{ 
    		BaseActivity activity = getActivity();
        	Intent intent = new Intent(activity, GenericActivity.class);
        	intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.common.PickListController");
        	intent.putExtra("LAYOUT_ID", R.layout.express_pick_list); 
        	intent.putExtra("type", "movie");
        	// Request code 9008 is matched again in onActivityResult to receive the picked
        	// location.
        	activity.startActivityForResult(intent, 9008);
		}
		else if (view.getId() == R.id.mov_search_near) 
		{
			searchCurrentLocation();
		} 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode == 9008 && resultCode == Activity.RESULT_OK)
    	{
			if(intent!=null && intent.getExtras()!=null)  
			{
			    String strLocation = (String) intent.getExtras().get("location");
			    Diagnostics.v(TAG,"selection was "+strLocation);  
			    // picked location comes back as "city+state"
			    String locationValues[] = strLocation.split("\\+");   
			    // locationValues[0] is the city and [1] the state; exactly one request is queued,
			    // then the proxy runs on its own thread so the UI is not blocked.
			    SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(mHandler);  
			    if(mSearchType == SearchType.MovieSearch){
					ps.Items.add(new MovieSearch(mSearchForName, locationValues[0], locationValues[1]));
				}else if (mSearchType == SearchType.TheaterSearch){ 
					theaterSearchCall = new TheaterSearch(); 
					theaterSearchCall.City =locationValues[0];
					theaterSearchCall.State=locationValues[1];
					theaterSearchCall.Name = mSearchForName;
					ps.Items.add(theaterSearchCall);
				}
				new Thread(ps).start();
			}
    	}
	}
	
	private void searchCurrentLocation() {
		Context context = getContext();
		// Three cases: if location is not allowed, the user is prompted and the search stops; if
		// there is no fix yet, one is requested with this class as listener, so onLocationChanged
		// runs later; if a fix is known, the search starts at once.
		if (!LocationUtils.canRequestLocation(context)) {
			Diagnostics.w(TAG, "searchCurrentLocation - location information not allowed.");
			
			LocationUtils.promptToEnableGeoLocation(context);
			return;
		}
		else if (!LocationUtils.isGeoLocationAvailable()) {
			LocationUtils.requestGeoLocation(context, this);
		}
		else {
			GeoLocation location = LocationUtils.getGeoLocation(context);
			onLocationChanged(location);
		}
	}

	/**
	 * Movie searches use the one-argument MovieSearch, which takes no city or state; theater
	 * searches carry the coordinates in LatLong when a location was given.
	 */
	public void onLocationChanged(GeoLocation location) {
		SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(mHandler);
		if(mSearchType == SearchType.MovieSearch){
			ps.Items.add(new MovieSearch(mSearchForName));
		}else if (mSearchType == SearchType.TheaterSearch){ 
			theaterSearchCall = new TheaterSearch();  
			theaterSearchCall.Name = mSearchForName; 
			if (location != null)
				theaterSearchCall.LatLong = location.toString();
			ps.Items.add(theaterSearchCall);
		} 
		new Thread(ps).start();
	}
	
	/**
	 * Receives progress from the request; each UI change is posted so it runs on the thread that
	 * created this handler.
	 */
	private class MyHandler extends Handler implements ISupportProgress{
    	/**
    	 * Saved so mSearchError can tell an empty result (200) from a network failure (503).
    	 */
    	public int mCompletionCode = 0;
    	
		public void onStartProgress(MppServerBase ps) {
    		post(mStartProgressTask);
		}

		public void onFinishedProgress(MppServerBase ps, int completionCode) {
			
			mHandler.mCompletionCode = completionCode;
			boolean noresults = true;
			// Movie results are judged by the movies held in the search cache.
			if(mSearchType == SearchType.MovieSearch && DataCache.searchCache().mMovies.size()>0)
			{
				noresults = false;
			}
			if(mSearchType == SearchType.TheaterSearch && theaterSearchCall != null && theaterSearchCall.Theaters.size()>0)
			{  
				// only theaters not already in the user's own list count as results
				ArrayList<MovieTheater> results = theaterSearchCall.Theaters;
				DataCache myTheaters = DataCache.getInstance();
				// For example, three theaters returned with two already in the user's list leave
				// one added to the search cache, and that counts as a result; if all three were
				// saved, noresults stays true.
				for(MovieTheater theater : results)
				{
					if(!(myTheaters.mTheaterMap.containsKey(theater.ID)))
					{
						DataCache.searchCache().addTheaterItem(theater);
						noresults = false;
					}
				}
			}
			// Any code other than 200 reports an error even when results exist.
			if(noresults || completionCode != 200)
    		{
    			post(mSearchError);
    		}
    		else 
			{
    			post(mFinishedProgressTask);
			}
				
		}

		public void onAccountError(MppServerBase ps) {
		}

		public void onCommandCompleted(ISupportSupercall sc) {
		}

		public void onCommandError(ISupportSupercall sc) {
		}
    }

    protected MyHandler mHandler = new MyHandler();
    
    /**
     * Disables both search buttons and shows the progress view, so no second search can start
     * while this one runs.
     */
    private Runnable mStartProgressTask = new Runnable() {
        public void run() {
        	TextView tview = (TextView) findViewById(R.id.mov_search_message);
        	if (tview != null) {
        		tview.setVisibility(View.VISIBLE);
        		if (mSearchForName != null && mSearchForName.length() > 0) {
        			tview.setText(String.format(getResources().getString(R.string.searchingfor), mSearchForName));
        		}	
        		else
        		{
        			tview.setText(getResources().getString(R.string.searching));
        		}
        	}
        	
        	View view = findViewById(R.id.mov_search_near);
    		if (view != null) {
    			view.setEnabled(false);
    		}
    		view = findViewById(R.id.mov_search_pick);
    		if (view != null) {
    			view.setEnabled(false);
    		}	
        		
        	view = findViewById(R.id.mov_search_progress);
    		if (view != null) {
    			view.setVisibility(View.VISIBLE);
    		}	
        }
    };
    
    private final Runnable mSearchError = new Runnable() {
        public void run() {
        	
        	TextView tview = (TextView) findViewById(R.id.mov_search_message);
        	if (tview != null) {
        		tview.setVisibility(View.VISIBLE);
    			Resources res = getResources();
    			// A 200 here means the request worked but found nothing, or only theaters already
    			// saved. A 503 shows a network toast and clears the message. Other codes leave the
    			// message text as it was.
    			if (mHandler.mCompletionCode == 200) {
    				String noitems = "";
    				if(mSearchType == SearchType.MovieSearch)
    				{
    					noitems = res.getString(R.string.no_results_found);
    				}
    				else
    				{
    					noitems = res.getString(R.string.no_additional_results_found);
    				} 
    				tview.setText(String.format(res.getString(R.string.unable_to_complete_search), noitems));
    			}
    			else if (mHandler.mCompletionCode == 503) {
					Context context = getContext();
					Toast.makeText(context, R.string.networkunavailable, Toast.LENGTH_SHORT).show();
					tview.setText("");
				}
    			
        		// The progress view and buttons are restored only when the message view was found,
        		// since all of this sits inside that check.
        		View view = findViewById(R.id.mov_search_progress);
    			if (view != null) {
    				view.setVisibility(View.GONE);
    			}	
    			view = findViewById(R.id.mov_search_near);
    			if (view != null) {
    				view.setEnabled(true);
    			}
    			view = findViewById(R.id.mov_search_pick);
    			if (view != null) {
    				view.setEnabled(true);
    			}	
        	}
        }
    };
    
    /**
     * Opens the results screen with the type, bookmark ID and name, then finishes this one so it
     * is not left behind the results.
     */
    private final Runnable mFinishedProgressTask = new Runnable() {
        public void run() {
			BaseActivity activity = getActivity();
			Intent intent = new Intent(activity, GenericActivity.class);
			intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.movies.MovieSearchResultsController");
			intent.putExtra("LAYOUT_ID", R.layout.movie_search_results);
			intent.putExtra(MovieSearchController.EXTRA_SEARCH_TYPE, mSearchType.ordinal());
		    intent.putExtra("BOOKMARKID", mBookmarkID);
		    intent.putExtra(MovieSearchController.EXTRA_SEARCH_STRING, mSearchForName);
            activity.startActivity(intent);
            activity.finish();
        }
    };
}
