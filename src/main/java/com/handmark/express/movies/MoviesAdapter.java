/*
 * Acts as the list adapter for one movies bucket, chosen by the attribute string passed to
 * initialize: saved theaters, now playing, box office or near me. initialize finds the bucket's
 * bookmark, sets its stale limit and either starts account creation or starts the first fetch.
 * UpdateData and the location callbacks launch SupercallProxyServer requests on new threads, and
 * MyHandler receives their completions, chaining a theater search into a movie query or into a
 * save and refetch. updateAvailableItems fills the list from DataCache in the selected sort order
 * and records the shown IDs in mItemsOrder, which onItemClicked passes to the detail viewer.
 * getView builds each row and loads posters and trailer links in the background, checking view
 * tags before applying results.
 */
package com.handmark.express.movies;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.express.common.ExpressSettings;
import com.handmark.express.common.OnAccountCreateListener;
import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SuperCallAccountMgmt;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GeoLocation;
import com.handmark.mpp.data.GeoLocationListener;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.LocationUtils;
import com.handmark.mpp.data.UrlEnclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.BaseItemsAdapter;
import com.handmark.mpp.widget.ListActionItem;
import com.handmark.youtube.server.VideoQuery;

import java.util.Date;

/**
 * Implements several callback interfaces so one instance receives data-manager calls,
 * account-creation results, poster-image readiness, location updates and trailer-URL results, all
 * of which read the same bucket state.
 */
public class MoviesAdapter implements CustomDataManager.CustomDataHandler, OnAccountCreateListener, Enclosure.ImageReadyListener, GeoLocationListener, UrlEnclosure.UrlReadyListener {
    
    private static final String TAG = "express:MoviesAdapter";
    
    /**
     * These action IDs are given to ListActionItem rows in updateAvailableItems and are matched
     * again in onItemClicked and getView to pick the dialog to open and the row layout to use.
     */
    private static final String ACTION_MOVIE_SEARCH = "ActionMovieSearch";
    private static final String ACTION_GROUP_SELECTOR = "ActionGroupSelector";
    
    /**
     * Channel name used for every account-exists check and for the account-create request.
     */
    private static final String CHANNEL = "MOVIES";
    
    /**
     * Possible values of mAttribute; the is* helpers compare against them, and an attribute
     * matching none of them leaves most branches below doing nothing.
     */
    private static final String MYTHEATERS = "[mytheaters]";
    private static final String NOWPLAYING = "[nowplaying]";
    private static final String BOXOFFICE = "[boxoffice]";
    private static final String NEARME = "[nearme]";
    
    /**
     * Starts empty so every is* check is false until initialize stores the real attribute.
     */
    protected String mAttribute = "";
    /**
     * Comma-separated IDs of the data rows in display order, rebuilt from empty on each
     * updateAvailableItems call; for example "m1,m2,m3". Action rows are never included.
     */
    protected String mItemsOrder = "";
    /**
     * Stays null when no bookmark carries this attribute; UpdateData returns early in that case.
     */
    protected BookmarkItem mBookmarkItem = null;
    /**
     * Created with the adapter, so it posts to the thread that constructs it; it also serves as
     * the progress target of background requests.
     */
    protected MyHandler mHandler = new MyHandler();

    /**
     * Set when a location or theater search has been started and cleared when call id 403
     * completes; it keeps updateAvailableItems and isContentStale from starting or signalling
     * another search meanwhile.
     */
    protected boolean mLocationRequested = false;

    /**
     * Selected sort tab: 0, 1 or 2 for the movie buckets, 0 or 1 for box office; it also chooses
     * which figures populateBoxOfficeView shows.
     */
    protected int mBucketPosition = 0;

    
	private boolean isMyTheaters() {
		return mAttribute.equals(MYTHEATERS);
	}

	private boolean isNowPlaying() {
		return mAttribute.equals(NOWPLAYING);
	}
	
	private boolean isNearMe() {
		return mAttribute.equals(NEARME);
	}
	
    private boolean isBoxOffice() {
        return mAttribute.equals(BOXOFFICE);
    }

    /**
     * Linear search of mItemsOrder for the ID. An empty order or an ID not found gives 0, the same
     * as the first entry; for "a,b,c" and "c" the result is 2.
     */
    private int getItemPosition(String id) {
		int position = 0;
	
		if (mItemsOrder.length() > 0) 
		{
			String itemsOrder[] = mItemsOrder.split(",");
			int index = 0;
			
			for (String item : itemsOrder)
			{
				if (item.equals(id))
				{
					position = index;
					break;
				}
				index++;
			}
		}
		return position;
	}

	@Override
	public void initialize(Context context, String attribute) {
		
		Diagnostics.i(TAG, "initialize " + attribute);
		
		mAttribute = attribute;
		
		// With no bookmark for this attribute nothing else is set up and mBookmarkItem stays null.
		Bookmark bmark = GroupDataCache.getInstance().getBookmarkWithAttribute(mAttribute);
		if (bmark != null) {
			mBookmarkItem = ItemsDataCache.getInstance().getBookmarkItemById(bmark.Id);

	        // isContentStale compares elapsed time against this limit: 900000 ms for near me,
	        // 28800000 ms for every other bucket.
	        if (isNearMe()) {
	            mBookmarkItem.StaleLimit = 15L * 60L * 1000L; // fifteen minutes
	        }
	        else {
	            mBookmarkItem.StaleLimit = (long) (8 * 60 * 60 * 1000); // 8 hours
	        }
	        mBookmarkItem.LoadBookmarkItem(false);
            mBookmarkItem.setExact(true);
			
	        // With an account already created, data is fetched here only when the bucket's cache
	        // is empty; otherwise the staleness check decides.
	        if (ExpressSettings.getInstance().isAccountCreated(CHANNEL)) {
	        	// If we don't have any data, get it.  If the data is stale, it will be updated by staleness check.
	        	
	        	if (isMyTheaters()) {
	        		// No saved theaters yet: ask for a location, and onLocationChanged then runs
	        		// the theater search.
	        		if (DataCache.getInstance().getTheaterItemCount() == 0) {
	            		LocationUtils.requestGeoLocation(context, this);
	            		mLocationRequested = true;
	                }
	        	}
	        	else
	        	if (isNowPlaying()) {
	        		if (DataCache.getInstance().getTheaterItemCount() == 0) {
	                            // no-op
	                }
	        	}
	        	else
                if (isBoxOffice()) {
                    // Box office has no location step, so an empty cache is filled at once.
                    if (DataCache.getInstance().getBoxOfficeItemCount() == 0) {
                        UpdateData(null);
                    }
                }
	        }
	        else {
	            // The flag in ExpressSettings lets only the first adapter that gets here start
	            // account creation; later ones ask for a location and register for the
	            // account-create callbacks instead.
	            if (ExpressSettings.getInstance().isAccountCreateInProcess() == false) {
	                ExpressSettings.getInstance().setAccountCreateInProcess(true);
	
	                // Completion goes to mHandler, whose onCommandCompleted handles call id 400 by
	                // calling UpdateData; the request is marked to allow running with no account
	                // and runs on its own thread.
	                SupercallProxyServer ps = ProxyServerBase.InitializeAcctMgmtRequest(mHandler);
	                SuperCallAccountMgmt.RequestAccountCreate(ps, CHANNEL);
	                ps.setAllowNoAccount(true);
	                new Thread(ps).start();
	            } else {
	        		LocationUtils.requestGeoLocation(context, this);
	                SuperCallAccountMgmt.setOnAccountCreateListener(this);
	            }
	        }
        }
	}

	@Override
	public void resetSession() {
		// no-op
	}
	
	
	//  Account Create Methods...
	
	@Override
	public void onCreateSucceeded() {
		
		Diagnostics.i(TAG, "onCreateSucceeded "  + mAttribute);

		//TODO: need some progress indication during data updates...
	}

	@Override
	public void onCreateFailed() {
		
		Diagnostics.i(TAG, "onCreateFailed " + mAttribute);

		// TODO: Notify the user that the channel not available at this time
	}

	@Override
	public boolean isContentStale() {
        //      TODO: Should do a delayed display of new content if it has changed
        
        if (mBookmarkItem != null) {
            // remaining is the stale limit minus time since the last update, and anything under
            // one second counts as 0. Example: limit 900000 and last update 899500 ms ago gives
            // 500, rounded to 0, so the content is stale.
            if (isNearMe()) {
            	
                // get current staleness delta
                long remaining = mBookmarkItem.StaleLimit - (new Date().getTime() - mBookmarkItem.getLastUpdated());
                remaining = ((remaining < 1000) ? 0 : remaining);
                
                // If there's no cached data and no pending location request, treat as stale
                Context context = Configuration.getApplicationContext();
                // Near me with location allowed, no cached movies and no search outstanding is
                // reported stale at once, whatever the elapsed time.
                if (LocationUtils.canRequestLocation(context) && 
                        (DataCache.nearMe().getMovieItemCount() == 0) && !mLocationRequested) {
                    
                    if (Diagnostics.getInstance().isEnabled(3)) {
                        Diagnostics.i(TAG, mBookmarkItem.Label + " staleness check -- remain=0");
                    }

                    return true;
                }
                
               	if (Diagnostics.getInstance().isEnabled(3)) {
               		Diagnostics.i(TAG, mBookmarkItem.Label + " staleness check -- remain=" + remaining);
               	}

                return (remaining == 0);
            }
            else if (mBookmarkItem.getItemsCount() > 0) {
    
    	        // get current staleness delta
    	        long remaining = mBookmarkItem.StaleLimit - (new Date().getTime() - mBookmarkItem.getLastUpdated());
    	        remaining = ((remaining < 1000) ? 0 : remaining);
    	        
    	        if (Diagnostics.getInstance().isEnabled(3)) {
                    Diagnostics.i(TAG, mBookmarkItem.Label + " staleness check -- remain=" + remaining);
                }
    	        return (remaining == 0);
            }
        }
        return false;
	}


	@Override
	public Drawable getItemsBackgroundDrawable(Context context) {
        // A non-empty property value is resolved to a drawable by name; an empty value gives no
        // background.
        String itemsBackground = Configuration.getProperty("news_items_background");
        if (itemsBackground.length() > 0)
        {
            return Utils.getDrawable(context, itemsBackground);
        }
        
        return null;
	}


	@Override
	public Drawable getDetailBackgroundDrawable(Context context) {
        return null;
	}

	@Override
	public boolean onPrepareDialog(int id, Dialog dialog) {
		return false;
	}

	@Override
	public Dialog onCreateDialog(Context context, int id) {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no-op
	}

	@Override
	public boolean UpdateData(ISupportProgress progress) {
		
		Diagnostics.i(TAG, "UpdateData " + mAttribute);
		
		// Without a bookmark nothing can be updated, yet the method still returns true, as it does
		// on every path.
		if (mBookmarkItem == null)
		    return true;
        
        if (ExpressSettings.getInstance().isAccountCreated(CHANNEL)) {
        	// Both theater-based buckets send the same MoviesNowPlaying(false) query, and only
        	// when theaters are known; with none, nothing is requested and the pending flag is not
        	// set.
        	if (isMyTheaters()) {
        		if (DataCache.getInstance().getTheaterItemCount() > 0) {
        	        mBookmarkItem.setLastUpdatedPending();
        			SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(progress);
        			ps.Items.add(new MoviesNowPlaying(false));
        			new Thread(ps).start();
        		}
        	}
        	else
        	if (isNowPlaying()) {
        		if (DataCache.getInstance().getTheaterItemCount() > 0) {
        	        mBookmarkItem.setLastUpdatedPending();
        			SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(progress);
        			ps.Items.add(new MoviesNowPlaying(false));
        			new Thread(ps).start();
        		}
            }
            else
            if (isNearMe()) {
                // Near me needs an activity context for the enable-location prompt; if location
                // cannot be requested the user is prompted and no data is touched.
                Context context = Configuration.getActivityContext();
                if (!LocationUtils.canRequestLocation(context)) {
                    LocationUtils.promptToEnableGeoLocation(context);
                }
                else {
                    
                    if (LocationUtils.canRequestLocation(context)) {
                        mLocationRequested = true;
                        LocationUtils.requestGeoLocation(context, this);
                        
                        // Set the pending data flag while waiting for the location request
                        mBookmarkItem.setLastUpdatedPending();
                    }
                   
                    // Clear the data now in the NearMe bucket so we will do a new theater search
                    // based on the request location update
                    DataCache.nearMe().clearMovies();
                    DataCache.nearMe().clearTheaters();
                    ItemsDataCache.getInstance().notifyPossibleChanges();
                }
            }
            else
            if (isBoxOffice()) {
                // Box office is always refetched, with no item-count precondition.
                mBookmarkItem.setLastUpdatedPending();
                SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(progress);
                ps.Items.add(new BoxOffice());
                new Thread(ps).start();
            }
        }
        else {
            // Without an account only account creation is started here; unlike initialize, no
            // location is requested and no listener is registered.
            if (ExpressSettings.getInstance().isAccountCreateInProcess() == false) {
                ExpressSettings.getInstance().setAccountCreateInProcess(true);

                SupercallProxyServer ps = ProxyServerBase.InitializeAcctMgmtRequest(mHandler);
                SuperCallAccountMgmt.RequestAccountCreate(ps, CHANNEL);
                ps.setAllowNoAccount(true);
                new Thread(ps).start();
            }
        }
        return true;
	}

	@Override
	public String getNoItemsString() {
		
		// Theaters get their own empty-list message, the movie buckets share one, and a null
		// context or unknown attribute yields an empty string.
		Context context = Configuration.getApplicationContext();
		if (context != null) {
			if (isMyTheaters()) {
				return context.getString(R.string.notheaters_available);
			} 
			else 
			if (isNowPlaying()) {
				return context.getString(R.string.nomovies_available);
			}
			else 
			if (isNearMe()) {
				return context.getString(R.string.nomovies_available);
			}
            else 
            if (isBoxOffice()) {
                return context.getString(R.string.nomovies_available);
            }
		}
		return "";
	}

	@Override
	public void updateAvailableItems(BaseItemsAdapter data, boolean refreshData, boolean deviceConfigChanged) {
	    
	    Diagnostics.i(TAG, "updateAvailableItems " + mAttribute);
		
        // Cleared first so each branch rebuilds the order from the rows it adds.
        mItemsOrder = "";
	    
		// Saved theaters: list every cached theater, sort them, and start a location search when
		// there are none.
		if (isMyTheaters()) {
			
            data.clear();

            DataCache cache = DataCache.getInstance();
			
	        int count = cache.getTheaterItemCount();
	        
            for (int i=0; i<count; i++) {
                data.insertItem(data.getCount(), cache.getTheaterItem(i));
            }
	        
            if (count == 0) {
	        	doLocalTheaterSearch();
	        }
            else {
                data.applyCustomSort(new TheaterComparator());
            }
	                    
            // The add-theater action row is appended after sorting, so it always stays last.
            data.insertItem(data.getCount(), new ListActionItem(mBookmarkItem.Id, "ActionAddItem", 
                    Configuration.getApplicationContext().getResources().getString(R.string.add_theater), R.drawable.add_action_item));
            
            // Only MovieTheater rows go into the order; for rows [T1, T2, add] the result is
            // "T1,T2".
            count = data.getCount();
            for (int i=0; i<count; i++) {
                Object item = data.getItem(i);
                if (item instanceof MovieTheater) {
                    MovieTheater mItem = (MovieTheater) item;
                    if (mItemsOrder.length() > 0) 
                        mItemsOrder += ",";
                    mItemsOrder += mItem.ID;
                }
            }
            
		}
		else 
		if (isNowPlaying() || isNearMe()) {
            
            data.clear();
            
            int count = 0;
            
	        DataCache cache;
	        
	        if (isNearMe()) {
	        	cache = DataCache.nearMe();
	        	
	        	// A near-me search starts only on a refresh and when no search is already
	        	// outstanding; the flag is set before the call.
	        	if ((mLocationRequested == false) && refreshData) {
	        		mLocationRequested = true;
	        		doLocalTheaterSearch();
	        	}
	        }
	        else {
	        	cache = DataCache.getInstance();
	        }

	        count = cache.getMovieItemCount();
            
            // The sort-tab row is shown only when there is more than one movie to sort.
            if (count > 1) {
                data.insertItem(data.getCount(), new ListActionItem("", ACTION_GROUP_SELECTOR, "", -1));
            }
            
            for (int i=0; i<count; i++) {
                Object item = cache.getMovieItem(i);
                data.insertItem(data.getCount(), item);
            }

            // The comparator follows the selected tab; a value outside 0 to 2 leaves the cache
            // order.
            if (mBucketPosition == 0) {
                data.applyCustomSort(new TitleComparator());
            }
            else
            if (mBucketPosition == 1) {
                data.applyCustomSort(new RatingComparator());
            }
            else
            if (mBucketPosition == 2) {
                data.applyCustomSort(new ReleaseComparator());
            }
            
            // The search row is inserted at index 0 after sorting, so it is always the first row.
            data.insertItem(0, new ListActionItem("", ACTION_MOVIE_SEARCH, "", -1));
            
            // The order skips both action rows; with rows [search, selector, A, B] it becomes
            // "A,B".
            int movieCount = data.getCount();
            for (int i=0; i<movieCount; i++) {
                Object item = data.getItem(i);
                if (item instanceof ShowbizMovie) {
                    ShowbizMovie mItem = (ShowbizMovie) item;
                    if (mItemsOrder.length() > 0) 
                        mItemsOrder += ",";
                    mItemsOrder += mItem.ID;                    
                }
            }
		}
        else 
        if (isBoxOffice()) {
            
            data.clear();
            
            DataCache cache;
            cache = DataCache.getInstance();
                
            int count = cache.getBoxOfficeItemCount();
            
            // Same rule as the movie buckets: the tab row appears only for more than one entry.
            if (count > 1) {
                data.insertItem(data.getCount(), new ListActionItem("", ACTION_GROUP_SELECTOR, "", -1));
            }
            
            for (int i=0; i<count; i++) {
                data.insertItem(data.getCount(), cache.getBoxOfficeItem(i));
            }
            // Tab 0 sorts by rank, any other tab by gross.
            if (mBucketPosition == 0) {
                data.applyCustomSort(new RankComparator());
            }
            else {
                data.applyCustomSort(new GrossComparator());
            }
            // GrossRank is renumbered from 1 in sorted order on every rebuild; with rows
            // [selector, A, B], A gets 1 and B gets 2, and populateBoxOfficeView shows this value
            // when tab 1 is selected.
            int rank = 1;

            int dataCount = data.getCount();
            for (int i=0; i<dataCount; i++) {
                Object item = data.getItem(i);
                if (item instanceof BoxOfficeItem) {
                    BoxOfficeItem bItem = (BoxOfficeItem) item;
                    
                    // gross rank follows the order of the sorted list
                    bItem.GrossRank = rank++;
                    if (mItemsOrder.length() > 0) 
                        mItemsOrder += ",";
                    // Box office order uses MovieID, the same key onItemClicked looks up for these
                    // rows.
                    mItemsOrder += bItem.MovieID;
                }                
            }
        }
	}

	/**
	 * Builds a TheaterSearch carrying the current location as text and sends it with mHandler as
	 * progress target, so call id 410 adds the theaters. With no location available it calls
	 * getGeoLocation with null and starts nothing; a null context or location also starts nothing.
	 */
	private void doLocalTheaterSearch() {
		SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(mHandler);
		TheaterSearch ts = new TheaterSearch();
		
		if (!LocationUtils.isGeoLocationAvailable()) {
			LocationUtils.getGeoLocation(null);
		} else {
			Context context = Configuration.getActivityContext();
			if (context != null) {
				GeoLocation loc = LocationUtils.getGeoLocation(context);
				if (loc != null) {
					ts.LatLong = loc.toString();
					
					ps.Items.add(ts);
					
					// Progress is shown here and hidden by mHideProgress when MyHandler gets
					// onFinishedProgress.
					if (context instanceof BaseActivity) {
						((BaseActivity) context).showProgress();
					}
					new Thread(ps).start();
				}
			}
		}
	}


	@Override
	public boolean isEnabled(Object item) {
		boolean enabled = true;
		// A box office row is enabled only when the main cache holds the movie with its MovieID;
		// every other row is enabled.
		if (item instanceof BoxOfficeItem) {
		    BoxOfficeItem bItem = (BoxOfficeItem) item;
		    enabled = (DataCache.getInstance().getMovieById(bItem.MovieID) != null);
		}
		return enabled;
	}

	@Override
	public boolean onItemClicked(Object item) {
        
        Context context = Configuration.getActivityContext();
   
        // Both action rows open GenericDialog with the movie_search layout, differing only in the
        // search-type ordinal passed in.
        if (item instanceof ListActionItem) {
            if (((ListActionItem) item).Id.equals(ACTION_MOVIE_SEARCH)) {
                Intent intent = new Intent(context, GenericDialog.class);
                intent.putExtra("LAYOUT_ID", R.layout.movie_search);
                intent.putExtra("ExtraSearchType", MovieSearchController.SearchType.MovieSearch.ordinal());
                intent.putExtra("BOOKMARKID", mBookmarkItem.Id);
                intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.movies.MovieSearchController");
                context.startActivity(intent);
                return true;
            }
            else
            if (((ListActionItem) item).Id.equals("ActionAddItem")) {
                Intent intent = new Intent(context, GenericDialog.class);
                intent.putExtra("LAYOUT_ID", R.layout.movie_search);
                intent.putExtra("ExtraSearchType", MovieSearchController.SearchType.TheaterSearch.ordinal());
                intent.putExtra("BOOKMARKID", mBookmarkItem.Id);
                intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.movies.MovieSearchController");
                context.startActivity(intent);
                return true;
            }
        }
        
		// Data rows open ItemViewerActivity with the full order and the row's index in it, so the
		// viewer can page through the list; the detail adapter depends on row type and bucket.
		Intent intent = new Intent(context, ItemViewerActivity.class);
		intent.putExtra("ITEMS_ORDER", mItemsOrder);
		intent.putExtra("BOOKMARKID", mBookmarkItem.Id);
		
		boolean handled = false;
		if (item instanceof ShowbizMovie) {
		    ShowbizMovie mItem = (ShowbizMovie) item;
		    if (isNearMe()) {
		        intent.putExtra("CUSTOMADAPTER", NearMeMovieDetailAdapter.class.getName());
		    }
		    else {
                intent.putExtra("CUSTOMADAPTER", MovieDetailAdapter.class.getName());
		    }
			// getItemPosition gives 0 when the ID is missing from mItemsOrder.
			intent.putExtra("ITEMPOSITION", getItemPosition(mItem.ID));
			intent.putExtra("STORY_ID", mItem.ID);
			context.startActivity(intent);
			handled = true;
		}
        else
        if (item instanceof BoxOfficeItem) {
            BoxOfficeItem bItem = (BoxOfficeItem) item;
            intent.putExtra("CUSTOMADAPTER", MovieDetailAdapter.class.getName());
            intent.putExtra("ITEMPOSITION", getItemPosition(bItem.MovieID));
            intent.putExtra("STORY_ID", bItem.MovieID);
            context.startActivity(intent);
            handled = true;
        }
		else
		if (item instanceof MovieTheater) {
			MovieTheater tItem = (MovieTheater)  item;
			intent.putExtra("CUSTOMADAPTER", TheaterDetailAdapter.class.getName());
			intent.putExtra("ITEMPOSITION", getItemPosition(tItem.ID));
			intent.putExtra("STORY_ID", tItem.ID);
			context.startActivity(intent);
			handled = true;
		}

		// Any other row, such as the sort-tab row, starts nothing and returns false.
		return handled;
	}

	
	@Override
	public boolean onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo, Object item) {
		boolean handled = false;
		// Only theater rows get a context menu, and the view's context is cast to Activity to
		// inflate it.
		if (item instanceof MovieTheater) {
			MovieTheater theater = (MovieTheater) item;
			
			Activity activity = (Activity) view.getContext();
			MenuInflater inflater = activity.getMenuInflater();
			inflater.inflate(R.menu.theater_context_menu, menu);
			menu.setHeaderTitle(theater.Name);
            
			// Near-me theaters come from a search, so the remove option is taken out there.
			if (isNearMe()) {
				menu.removeItem(R.id.mov_theater_remove);
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem menuItem, Object argItem) {
		// Remove changes only saved theaters, persists them and triggers a redraw; it still
		// reports handled in near me. Details reuse onItemClicked.
		boolean handled = true;
		if ((menuItem.getItemId() == R.id.mov_theater_remove) && (argItem instanceof MovieTheater)) {
			if (!isNearMe()) {
				DataCache.getInstance().removeTheaterItem((MovieTheater) argItem);
				DataCache.SaveToCache();
				ItemsDataCache.getInstance().notifyPossibleChanges();
			}
		} 
		else 
		if ((menuItem.getItemId() == R.id.mov_theater_details) && (argItem instanceof MovieTheater)) {
			onItemClicked(argItem);
		}
		else {
			handled = false;
		}
		return handled;
	}


	@Override
	public void configureContainer(ViewGroup list) {
		// no-op
	}


	@Override
	public boolean providesContainerSettings() {
		return false;
	}

	/**
	 * The clicked view's tag holds the movie ID, set in getView or onUrlReady, and the movie is
	 * looked up in the cache of the current bucket.
	 */
	private View.OnClickListener mOnPlayTrailer = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            
            DataCache cache;
            
            if (isNearMe()) {
                cache = DataCache.nearMe();
            }
            else {
                cache = DataCache.getInstance();
            }

            ShowbizMovie movie = cache.getMovieById((String) view.getTag());
            // TODO: If movie not found, we should remove trailer url from cache

            if ((movie != null) && movie.playTrailer()) {
                ItemsDataCache.getInstance().addT2(mBookmarkItem.Id);
            }
        }
    };


	@Override
	public View getView(Object item, Context context, int itemNumber, View view, ViewGroup parent) {
	    // Each row type reuses the recycled view only when its root ID matches that type's layout,
	    // else it inflates a new one; unknown item types give null.
	    View newView = null;
        
		if (item instanceof ShowbizMovie) {
			if ((view != null) && (view.getId() == R.id.movieitem_layout)) {
	            newView = view;
	        } else {
	            LayoutInflater inflater = LayoutInflater.from(context);
	            newView = inflater.inflate(R.layout.movie_item, null);
	        }
	        
	        ShowbizMovie mItem = (ShowbizMovie) item;
	        
	        // The poster view is tagged with the enclosure's item ID; when the bitmap is not ready
	        // a placeholder is shown and setThumbnail later applies the image only if the tag
	        // still matches.
	        ImageView posterView = (ImageView) newView.findViewById(R.id.poster);
	        Enclosure enc = mItem.getPoster();
	        if (enc != null) {
	            posterView.setVisibility(View.VISIBLE);
	            Bitmap bmp = enc.getBitmap();
	            if (bmp != null) {
	                posterView.setTag(enc.getItemId());
	                posterView.setImageBitmap(bmp);
	            } else {
	                posterView.setTag(enc.getItemId());
	                posterView.setImageResource(R.drawable.onebyone);
	                enc.setImageReadyListener(this, posterView);
	            }
	        } else {
	            // Clearing the tag keeps a late image callback from drawing on a recycled row that
	            // now has no poster.
	            posterView.setTag(null);
	            posterView.setImageBitmap(null);
	        }
	        
	        ImageView trailerView = (ImageView) newView.findViewById(R.id.trailer);
	        // Hidden by default; it becomes visible when a trailer URL is cached or when
	        // onUrlReady finds one.
	        trailerView.setVisibility(View.GONE);
	        
	        View posterContainer = newView.findViewById(R.id.poster_container);
	        // A cached URL wires the click right away; otherwise, with the movie_trailers property
	        // set to "1", a video query is sent and the result arrives in onUrlReady.
	        if (TrailerUrlCache.getTrailerUrl(mItem.ID).length() > 0) {
	            trailerView.setVisibility(View.VISIBLE);
	            posterContainer.setTag(mItem.ID);
	            posterContainer.setOnClickListener(mOnPlayTrailer);
	        } else if (Configuration.getProperty("movie_trailers").equals("1")) {
	        	posterContainer.setTag(mItem.ID); //set view tag to mItem.ID for use in movie trailer url retrieval inside onUrlReady
	        	UrlEnclosure enclosure = new UrlEnclosure();
	        	enclosure.setItemId(mItem.ID);
	        	enclosure.setUrlReadyListener(this, posterContainer);
        		enclosure.requestUrl(new VideoQuery(mItem.videoQueryString(), null));
	        } else {
	            // No trailer lookup: drop tag and click handling so a recycled row does not play
	            // another movie's trailer.
	            posterContainer.setTag(null);
	            posterContainer.setOnClickListener(null);
	            posterContainer.setClickable(false);
	        }

	        TextView tvView = (TextView) newView.findViewById(R.id.movie_title);
	        tvView.setText(mItem.Name);
	        
	        ViewUtils.populateStars(mItem, newView);
	        
	        tvView = (TextView) newView.findViewById(R.id.rating);
	        tvView.setText(mItem.Rating);

	        tvView = (TextView) newView.findViewById(R.id.runtime);
	        tvView.setText(mItem.getRuntime());
		}
        else 
        	if (item instanceof MovieTheater) {
    			if ((view != null) && (view.getId() == R.id.theateritem_layout)) {
    	            newView = view;
    	        } else {
    	            LayoutInflater inflater = LayoutInflater.from(context);
    	            newView = inflater.inflate(R.layout.theater_item, null);
    	        }
    	        
    	        MovieTheater tItem = (MovieTheater) item;
    	        
	            TextView tvView = (TextView) newView.findViewById(R.id.name);
	            tvView.setText(tItem.Name);
	            
	            tvView = (TextView) newView.findViewById(R.id.address);
	            tvView.setText(tItem.Address);
	            
    		}
            else 
            if (item instanceof BoxOfficeItem) {
                if ((view != null) && (view.getId() == R.id.boxofficeitem_layout)) {
                    newView = view;
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    newView = inflater.inflate(R.layout.boxoffice_item, null);
                }
                
                BoxOfficeItem bItem = (BoxOfficeItem) item;
                
                populateBoxOfficeView(newView, bItem);
            }
    		else
            if (item instanceof ListActionItem) {
                ListActionItem lActionItem = (ListActionItem) item;
                if (lActionItem.Id.equals(ACTION_GROUP_SELECTOR)) {
                    // The recycled view must have the date_selector_0 root ID, and that root is a
                    // RadioGroup.
                    if ((view != null) && (view.getId() == R.id.date_selector_0)) {
                        newView = view;
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        newView = inflater.inflate(R.layout.date_selector_0, null);
                    }
                    
                    RadioGroup group = (RadioGroup ) newView;
                    // The listener is set before a tab is checked below; checking the current tab
                    // calls updateItemsFromBucket with the same position, which does nothing.
                    group.setOnCheckedChangeListener(onCheckedChangeListener);
    
                    RadioButton tab_onsale_date = (RadioButton) newView.findViewById(R.id.tab0);
                    RadioButton tab_bookmark = (RadioButton) newView.findViewById(R.id.tab1);
                    RadioButton tab_orig_date = (RadioButton) newView.findViewById(R.id.tab2);
                    
                    // Movie buckets label three tabs; box office labels two and hides the third.
                    if (isNowPlaying() || isNearMe()) {
                        tab_onsale_date.setText(context.getString(R.string.title));
                        tab_bookmark.setText(context.getString(R.string.rating));
                        tab_orig_date.setText(context.getString(R.string.release));
                    }
                    else 
                    if (isBoxOffice()) {
                        tab_onsale_date.setText(context.getString(R.string.weekend));
                        tab_bookmark.setText(context.getString(R.string.gross));
                        tab_orig_date.setVisibility(View.GONE);
                    }
                    
                    switch (mBucketPosition) {
    
                        case 0:
                            tab_onsale_date.setChecked(true);
                            break;
    
                        case 1:
                            tab_bookmark.setChecked(true);
                            break;
    
                        case 2:
                            tab_orig_date.setChecked(true);
                            break;                        
                    }
                }
                else
                if (lActionItem.Id.equals(ACTION_MOVIE_SEARCH)) {
                    if ((view != null) && (view.getId() == R.id.action_item_search)) {
                        newView = view;
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        newView = inflater.inflate(R.layout.action_item_search, null);
                    }
                }
            }
		return newView;
	}
	
    /**
     * Maps each tab ID to a bucket position; other IDs are ignored.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.tab0) {
                updateItemsFromBucket(0);
            }
            else if (checkedId == R.id.tab1) {
                updateItemsFromBucket(1);
            } 
            else if (checkedId == R.id.tab2) {
                updateItemsFromBucket(2);
            }
        }
    };

    /**
     * Tab 0 shows rank and weekend gross with the week count hidden; any other tab shows
     * GrossRank, cumulative gross and weeks. INVISIBLE keeps the week field's space in the row.
     */
    private void populateBoxOfficeView(View newView, BoxOfficeItem bItem) {
        TextView tvView = (TextView) newView.findViewById(R.id.rank);
        if (mBucketPosition == 0) {
            tvView.setText(Integer.toString(bItem.Rank));
        }
        else {
            tvView.setText(Integer.toString(bItem.GrossRank));
        }

        tvView = (TextView) newView.findViewById(R.id.bo_title);
        tvView.setText(bItem.Name);

        tvView = (TextView) newView.findViewById(R.id.earnings);
        if (mBucketPosition == 0) {
            tvView.setText(bItem.getWeekendGross());
        }
        else {
            tvView.setText(bItem.getCumulative());
        }
        
        tvView = (TextView) newView.findViewById(R.id.week);
        if (mBucketPosition == 0) {
            tvView.setVisibility(View.INVISIBLE);
        }
        else {
            tvView.setVisibility(View.VISIBLE);
        }
        tvView.setText(bItem.Weeks + tvView.getContext().getResources().getString(R.string.weeksabv));
    }

	@Override
	public View getDetailView(Object item, Context context, View view) {
		View newView;
		// Any BaseItem gets a PEXMovieItemView, reused only when the passed view is already one;
		// other items get null.
		if (item instanceof BaseItem) {
			if ((view == null) || (!(view instanceof PEXMovieItemView))) {
	            newView = new PEXMovieItemView(context);
	        } else {
	        	newView = view;
	        }
	    } else {
	        newView = null;
	    }
	    return newView;
	}

	private void updateItemsFromBucket(int bucketPosition) {
	    
	    // Acts only on a real change; the new position is stored before notifyPossibleChanges so
	    // the rebuild sorts with it.
	    if (bucketPosition != mBucketPosition) {
	        ItemsDataCache.getInstance().addT0(mBookmarkItem.Id);
	        mBucketPosition = bucketPosition;
	        ItemsDataCache.getInstance().notifyPossibleChanges();
	    }
	}	
	
	
	@Override
	public void onLocationChanged(GeoLocation loc) {
		
		Diagnostics.d(TAG, "onLocationChanged" + mAttribute);
		
		// Runs a search only when a location and an account exist: saved theaters always search,
		// near me only when it has no movies cached.
		if ((LocationUtils.isGeoLocationAvailable()) && ExpressSettings.getInstance().isAccountCreated(CHANNEL)) {
			if (isMyTheaters() || (isNearMe() && (DataCache.nearMe().getMovieItemCount() == 0))) {
        		doLocalTheaterSearch();
			}
        }
	}

	
	/**
	 * Posted through mHandler; applies the bitmap only when the ImageView's tag still equals the
	 * enclosure's item ID, so a view recycled for another movie keeps its own poster.
	 */
	class setThumbnail implements Runnable {
		
		Enclosure mEnclosure;
		
		setThumbnail(Enclosure item) {
			mEnclosure = item;
		}
		
		@Override
		public void run() {
			if (mEnclosure != null) {
				ImageView imageView = (ImageView) mEnclosure.getView(MoviesAdapter.this);
				if (imageView != null) {
					if ((imageView.getTag() != null) && ((String) imageView.getTag()).equals(mEnclosure.getItemId())) {
						Bitmap bitmap = mEnclosure.getBitmap();
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}						
					}
				}
			}
		}
	}

	/**
	 * Hides progress on the current activity when it is a BaseActivity; posted when a request
	 * finishes or call id 403 completes.
	 */
	Runnable mHideProgress = new Runnable() {
        @Override
        public void run() {
        	Context context = Configuration.getActivityContext();
        	if (context instanceof BaseActivity) {
        		((BaseActivity)context).hideProgress();
        	}
        }
    };
	

	/**
	 * Posts the update so the ImageView is changed on mHandler's thread.
	 */
	@Override
	public void onImageReady(Enclosure item, Rect r) {
		if (mHandler != null)
			mHandler.post(new setThumbnail(item));
	}

	@Override
	public void onImageError(Enclosure item, int errorcode) {
		// no-op
	}
	
	@Override
    public void onUrlError(UrlEnclosure urlEnclosure, int errorCode) {
		// no-op
    }
    
    @Override
    public void onUrlReady(UrlEnclosure urlEnclosure) {
    	// The results holder is cast to VideoQuery, matching the query passed to requestUrl in
    	// getView.
    	VideoQuery videoResults = (VideoQuery) urlEnclosure.getResultsHolder();
		if (videoResults.foundResults()) {
			final View view = urlEnclosure.getView();
			if (view != null) {
				// The view could have been reused for another movie, so results apply only when
				// the tag still matches the requested ID.
				if (urlEnclosure.getItemId().equals((String) view.getTag()) ) { //by now, the user may have scrolled away from (different) movie that requested URL
					view.post(new Runnable() {
					     public void run() {
					    	 view.findViewById(R.id.trailer).setVisibility(View.VISIBLE);
					    	 view.setOnClickListener(mOnPlayTrailer);
					     }
					 });
					// Caching the first result means later getView calls for this movie take the
					// cached branch and send no new query.
					TrailerUrlCache.addTrailer(urlEnclosure.getItemId(), videoResults.getFirstResult());
				}
			}
		}
		
    }    

    /**
     * Both the adapter's posting handler and the progress target that background requests report
     * to.
     */
    private class MyHandler extends Handler implements ISupportProgress {
        
        @Override
        public void onStartProgress(MppServerBase abstractServer) {
			// no-op
        }

        @Override
        public void onFinishedProgress(MppServerBase abstractServer, int what) {
            // Every finished request hides the activity's progress indicator.
            mHandler.post(mHideProgress);
        }

        @Override
        public void onAccountError(MppServerBase abstractServer) {
			// no-op
        }

        @Override
        public void onCommandCompleted(ISupportSupercall cmd) {  
            switch (cmd.getCallId()) {
    
	            // Call id 400 reruns UpdateData, which checks the account again before fetching.
	            case 400:    
	                UpdateData(null);
	                break;
	                
	            // Call id 403 ends the outstanding search, so new searches may start, marks the
	            // bookmark updated now and hides progress.
	            case 403:
	            	mLocationRequested = false;
	            	mBookmarkItem.setLastUpdatedNow();
	                mHandler.post(mHideProgress);
				break;
				
	            // Call id 410 carries theater results; they go into the near-me cache or the main
	            // cache. Zero theaters adds nothing and starts nothing, so mLocationRequested
	            // stays set.
	            case 410:
	            	{
		            	TheaterSearch cmdNearTheater = ((TheaterSearch)cmd);
	                    int count = cmdNearTheater.Theaters.size();
	                    if (count > 0) {
	                    	DataCache cache;
	                    	
	                    	if (isNearMe()) {
	                    		cache = DataCache.nearMe();
	                    	}
	                    	else {
	                    		cache = DataCache.getInstance();
	                    	}
	                        for (int i=0; i<count; i++) {
	                        	cache.addTheaterItem(cmdNearTheater.Theaters.get(i));
	                        }
	                        
	                        // Near me then queries movies for those theaters; saved theaters are
	                        // persisted and refetched through UpdateData.
	                        if (isNearMe()) {
		                        // Now that Theater search has completed, do Movie query
	                        	SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(mHandler);
	                        	ps.Items.add(new MoviesNowPlaying(true));
	                        	new Thread(ps).start();
	                        }
	                        else {
	                        
                                // save My Theaters back to cache
                                DataCache.SaveToCache();
                                
                                UpdateData(null);
	                        }
	                    }
	            	}
                break;
            }
        }

        @Override
        public void onCommandError(ISupportSupercall cmd) {
			// no-op
        }

    }

}
