/*
 * Shows the results of a movie or theater search as a list, and serves as both the activity
 * controller and the list's adapter. onCreate reads the search type, search text and bookmark ID
 * from the launching intent. updateAvailableItems then takes the movies or theaters list from the
 * search DataCache and sorts it in place, and only after that is the ListView bound to this
 * object. getView builds rows for either kind of item, while poster images and trailer lookups
 * finish later through onImageReady and onUrlReady, which compare a view tag holding the item ID
 * before touching a row that may have been recycled. Clicking a movie opens a detail viewer;
 * clicking a theater adds it to the main DataCache, drops it from the list and notifies registered
 * observers, and onStop then requests a data update for the bookmark.
 */
package com.handmark.express.movies;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.UrlEnclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.youtube.server.VideoQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Controller for the Movie Search Results View
 */
public class MovieSearchResultsController extends BaseActivityController implements ListAdapter, Enclosure.ImageReadyListener, AdapterView.OnItemClickListener, UrlEnclosure.UrlReadyListener
{
    private final static String TAG = "express:MovieSearchResultsController";
    /**
     * Created on the thread that builds the controller; toast and thumbnail updates are posted to
     * it from callbacks.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in onCreate from the intent's ordinal; it decides which cache list mItems holds, which
     * comparator sorts it, how getItemsOrder casts items and which layout getItemViewType reports.
     */
    private MovieSearchController.SearchType mSearchType;
    /**
     * Refers to the search cache's own movies or theaters list, so sorting and theater removal
     * change that list for every user of the cache.
     */
    private ArrayList<?> mItems;
    private DataCache mSearchCache;
    /**
     * Becomes true once a theater from this list has been added; onStop requests a data update
     * only in that case.
     */
    private boolean bTheaterAdded = false;
    private String mBookmarkID;
	private ArrayList<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();
	/**
	 * Click handler for a poster container whose tag holds a movie ID; the movie is looked up in
	 * the search cache, and addT2 is called with the bookmark ID only when playTrailer returns
	 * true.
	 */
	private View.OnClickListener mOnClickTrailer = new View.OnClickListener()
	{
        public void onClick(View v)
        {
        	ShowbizMovie movie = mSearchCache.getMovieById((String)v.getTag());
        	if ((movie != null) && movie.playTrailer())
        		ItemsDataCache.getInstance().addT2(mBookmarkID);
        }
	};

    /**
     * Initialize - set the caption, load the results and connect the list
     */
    public void onCreate(BaseActivity activity, Bundle savedInstanceState)
    {
        super.onCreate(activity,savedInstanceState);

        // Show the search string as the view caption
        TextView tview = (TextView) activity.findViewById(R.id.mov_message);
        if(tview != null)
        {
        	String movieName = getIntent().getStringExtra("ExtraSearchString");
        	// With a null or empty search string the generic results caption is used, though
        	// movieName is still passed to the format.
        	if((movieName != null) && (movieName.length() > 0))
                tview.setText(String.format(getResources().getString(R.string.resultsfor), movieName));
        	else
                tview.setText(String.format(getResources().getString(R.string.search_results), movieName));
        }

		// The type arrives as an enum ordinal and defaults to MovieSearch; it is mapped back
		// through values(), so the ordinal must be within the enum's range.
		int type = getIntent().getIntExtra("ExtraSearchType", MovieSearchController.SearchType.MovieSearch.ordinal());
		mSearchType = MovieSearchController.SearchType.values()[type];
		mBookmarkID = getIntent().getStringExtra("BOOKMARKID");
        // Items are loaded and sorted before the adapter is attached, so the list's first getCount
        // already sees the sorted results.
        updateAvailableItems(); 
        
        // hook the results display to the list
        ListView list = (ListView) activity.findViewById(R.id.mov_results_list);
        if(list != null)
        {
            list.setAdapter(this);
            list.setOnItemClickListener(this);
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Ad visibility and placement are set again on every resume from the current AppSettings
        // values.
        getActivity().setShowAdsTop(AppSettings.getInstance().ads_show_top_fixed());
        getActivity().setShowAdsBottom(AppSettings.getInstance().ads_show_bottom());
        getActivity().setAdsPlacement(0);
    }

    /**
     * called when the view is being stopped
     */
    public void onStop()
    {
    	// Only a completed theater add triggers the request, which uses the attribute of the
    	// bookmark found in GroupDataCache under mBookmarkID, so that bookmark must exist there.
    	if (bTheaterAdded)
    		CustomDataManager.getInstance().requestDataUpdate(GroupDataCache.getInstance().getBookmarkById(mBookmarkID).getAttribute(), null);
    }
    
    /**
     * gets the search cache
     */
    protected DataCache getCache()
    {
    	// The search cache is fetched on first use and the same instance is returned afterwards.
    	if (mSearchCache == null)
    		mSearchCache = DataCache.searchCache();
        return mSearchCache;
    }

    /**
     * Updates the available items
     */
    public void updateAvailableItems()
    {
		Comparator<Object> comparator;
    	
		// Movies sort by Name with String.compareTo, which is case-sensitive, so "Zoo" sorts
		// before "alpha"; pairs that are not both movies compare as equal.
		if (mSearchType == MovieSearchController.SearchType.MovieSearch)
		{
	    	mItems = getCache().mMovies;
			comparator = new Comparator<Object>()
			{
				@Override
				public int compare(Object obj1, Object obj2)
				{
					if ((obj1 instanceof ShowbizMovie) && (obj2 instanceof ShowbizMovie))
					{
						ShowbizMovie mov1 = (ShowbizMovie)obj1;
						ShowbizMovie mov2 = (ShowbizMovie)obj2;
						return mov1.Name.compareTo(mov2.Name);
					}
					
					return 0;
				}
			};
		}
		else
		{
	    	mItems = getCache().mTheaters;
			comparator = new Comparator<Object>()
			{
				@Override
				public int compare(Object obj1, Object obj2)
				{
					if ((obj1 instanceof MovieTheater) && (obj2 instanceof MovieTheater))
					{
						MovieTheater theater1 = (MovieTheater)obj1;
						MovieTheater theater2 = (MovieTheater)obj2;
						// Theaters sort by numeric distance only when both have one, so "2.5"
						// comes before "10" even though the strings compare the other way. A
						// theater with a distance comes before one without. Otherwise they sort
						// by name.
						if ((theater1.DistanceFromLocation != null) && (theater1.DistanceFromLocation.length() > 0) &&
							(theater2.DistanceFromLocation != null) && (theater2.DistanceFromLocation.length() > 0))
						{
							try
							{
								return new Double(theater1.DistanceFromLocation).compareTo(new Double(theater2.DistanceFromLocation));
							}
							catch (NumberFormatException e)
							{
								// When either distance is not numeric the pair counts as equal,
								// and their relative order is left to the sort.
								Diagnostics.w(TAG, "unable to parse distance " + theater1.DistanceFromLocation + " or " + theater2.DistanceFromLocation);
								return 0;
							}
						}
						if ((theater1.DistanceFromLocation != null) && (theater1.DistanceFromLocation.length() > 0))
							return -1;
						if ((theater2.DistanceFromLocation != null) && (theater2.DistanceFromLocation.length() > 0))
							return 1;
						
						return theater1.Name.compareTo(theater2.Name);
					}
					
					return 0;
				}
			};
		}

        // Collections.sort is stable, so items that compare equal keep the order they had in the
        // cache.
        Collections.sort(mItems, comparator);
    }

    /**
     * Only the home button is enabled
     */
    public boolean onIsNavButtonEnabled(int navButtonId, View contentview)
    {
        if(navButtonId == R.id.nav_home)
            return true;
        else
            return false;
    }

    /**
     * called when an item has been selected
     */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The click position indexes mItems directly, so it matches the sorted order built above.
		Object item = getItem(position);
		
		if ((item != null) && (item instanceof ShowbizMovie))
		{
			ShowbizMovie movie = (ShowbizMovie) item;
        	// The viewer receives the adapter class name, bookmark, position, movie ID and the
        	// comma-separated ID order, so it can step through the same sorted list the user saw.
        	Intent intent = new Intent(getActivity(),ItemViewerActivity.class);
        	intent.putExtra("CUSTOMADAPTER", SearchMovieDetailAdapter.class.getName());
        	intent.putExtra("BOOKMARKID", mBookmarkID);
        	intent.putExtra("ITEMPOSITION", position);
        	intent.putExtra("STORY_ID", movie.ID);
        	intent.putExtra("ITEMS_ORDER", getItemsOrder());
        	getActivity().startActivity(intent);
		}
		
		if ((item != null) && (item instanceof MovieTheater))
		{
        	MovieTheater theater = (MovieTheater)item;
        	// The theater goes into the main DataCache, not the search cache, and that cache is
        	// saved at once.
        	DataCache.getInstance().addTheaterItem(theater);
        	DataCache.SaveToCache();
        	bTheaterAdded = true;
        	mHandler.post(new Runnable()
        	{
				public void run()
				{
					Context context = getContext();
		        	Toast.makeText(context, context.getString(R.string.theater_added_to_favorites), Toast.LENGTH_LONG).show();
				}
        	});
        	
        	// Removing the theater shrinks the shown list; an empty list closes the activity, and
        	// otherwise observers are told to redraw so the row disappears.
        	mItems.remove(theater);
        	if (mItems.size() == 0)
        		getActivity().finish();
        	else
        		onChangedDataSet();
		}
	}
	
	/**
	 * Joins the IDs of mItems in their current order, casting each item by search type; for IDs
	 * "7" and "3" the builder holds "7,3," and shortening it by one gives "7,3".
	 */
	private String getItemsOrder()
	{
		StringBuilder sb = new StringBuilder();
		if (mSearchType == MovieSearchController.SearchType.MovieSearch)
		{
			int size = mItems.size();
			for (int i = 0; i < size; i++)
			{
				ShowbizMovie movie = (ShowbizMovie)mItems.get(i);
				sb.append(movie.ID).append(",");
			}
		}
		else
		{
			int size = mItems.size();
			for (int i = 0; i < size; i++)
			{
				MovieTheater theater = (MovieTheater)mItems.get(i);
				sb.append(theater.ID).append(",");
			}
		}
		
		sb.setLength(sb.length() - 1);
		
		return sb.toString();
	}

    /**
     * Generate the view
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The row layout follows the item's class, and convertView is reused only when its root ID
        // matches that layout; otherwise a fresh row is inflated.
        View newView = null;

    	Object item = getItem(position);
    	
    	if ((item != null) && (item instanceof ShowbizMovie))
    	{
	        if(convertView != null && convertView.getId() == R.id.movieitem_layout)
	            newView = convertView;
	        else
	        {
	            LayoutInflater layout = LayoutInflater.from(getActivity());
	            newView = layout.inflate(R.layout.movie_item,null);
	        }
    		ShowbizMovie movie = (ShowbizMovie)item;

            // The poster gets the enclosure's item ID as its tag in both branches, so setThumbnail
            // can later confirm the row still shows this movie; an unloaded bitmap shows a
            // placeholder and registers this controller with the ImageView.
            ImageView iv = (ImageView) newView.findViewById(R.id.poster);
            Enclosure enc = movie.getPoster();
            if(enc != null)
            {
                Bitmap bmp = enc.getBitmap();
                if(bmp != null)
                {
                	iv.setTag(enc.getItemId());
                	iv.setImageBitmap(bmp);
                }
                else
                {
                	iv.setTag(enc.getItemId());
                	iv.setImageResource(R.drawable.onebyone);
                    enc.setImageReadyListener(this, iv);
                }
            }
            else
            {
            	// Clearing the tag keeps a late image callback for some other movie from landing
            	// on this reused row.
            	iv.setTag(null);
            	iv.setImageResource(R.drawable.onebyone);
            }

            // The trailer indicator starts hidden on every bind, so a recycled row never keeps the
            // previous movie's indicator.
            View v = newView.findViewById(R.id.trailer);
            v.setVisibility(View.GONE);
            View container = newView.findViewById(R.id.poster_container);
            
            // Only show the trailer if they have one
        	if (TrailerUrlCache.getTrailerUrl(movie.ID).length() > 0)
            {
        		v.setVisibility(View.VISIBLE);
            	// The container gets the ID tag and the listener here, and the trailer view gets
            	// the ID tag too. mOnClickTrailer resolves the movie from that tag.
            	v.setTag(movie.ID);
            	container.setTag(movie.ID);
            	container.setOnClickListener(mOnClickTrailer);
            }
        	else if(Configuration.getProperty("movie_trailers").equals("1"))
        	{
        		// If trailers are enabled, look one up
        		container.setOnClickListener(null);
            	// The trailer view is tagged with the movie ID and handed to the enclosure, so
            	// onUrlReady can check that the view still belongs to this movie.
            	v.setTag(movie.ID);
            	UrlEnclosure enclosure = new UrlEnclosure();
            	enclosure.setItemId(movie.ID);
            	enclosure.setUrlReadyListener(this, v);
        		enclosure.requestUrl(new VideoQuery(movie.videoQueryString(), null));
        	}
        	else
        	{
        		// With trailers off, the container's tag and listener are cleared and clicks are
        		// disabled, because a recycled row may still carry them from an earlier movie.
        		container.setTag(null);
        		container.setOnClickListener(null);
        		container.setClickable(false);
        	}
        	
            TextView tv = (TextView) newView.findViewById(R.id.movie_title);
            tv.setText(movie.Name);
            
            ViewUtils.populateStars(movie, newView);
            
            TextView tv1 = (TextView) newView.findViewById(R.id.rating);
            tv1.setText(movie.Rating);
            
            TextView tv2 = (TextView) newView.findViewById(R.id.runtime);
            tv2.setText(movie.getRuntime());
    	}
    	else if ((item != null) && (item instanceof MovieTheater))
    	{
	        if(convertView != null && convertView.getId() == R.id.theateritem_layout)
	            newView = convertView;
	        else
	        {
	            LayoutInflater layout = LayoutInflater.from(getActivity());
	            newView = layout.inflate(R.layout.theater_item,null);
	        }
	        
        	MovieTheater tItem = (MovieTheater)item;

            TextView tv = (TextView) newView.findViewById(R.id.name);
            tv.setText(tItem.Name);
            
            TextView tv1 = (TextView) newView.findViewById(R.id.address);
            tv1.setText(tItem.Address);

            TextView tv2 = (TextView) newView.findViewById(R.id.distance);
            // A known distance is shown with the mile abbreviation appended, for example "2.5"
            // plus the suffix; an empty one hides the field, so a reused row does not show a stale
            // value.
            if ((tItem.DistanceFromLocation != null) && (tItem.DistanceFromLocation.length() > 0))
            {
            	tv2.setVisibility(View.VISIBLE);
            	tv2.setText(tItem.DistanceFromLocation + getResources().getString(R.string.mile_abbrev));
            }
            else
            	tv2.setVisibility(View.GONE);
    	}
        
        return newView;
    }

	public int getCount()
    {
        // A null list is reported as zero rows.
        return (mItems == null ? 0 : mItems.size());
    }

	public boolean areAllItemsEnabled()
    {
        return true;
    }

	public boolean isEnabled(int position)
    {
        return true;
    }

	public Object getItem(int position)
    {
        return (mItems == null ? null : mItems.get(position));
    }

	public long getItemId(int position)
    {
        return 0;
    }

    public int getItemViewType(int position)
    {
        return mSearchType == MovieSearchController.SearchType.MovieSearch ? R.id.movieitem_layout : R.id.theateritem_layout;
    }

	public int getViewTypeCount()
    {
        return 1;
    }

	public boolean hasStableIds()
    {
        return true;
    }

	public boolean isEmpty()
    {
        return (mItems == null || mItems.size() == 0);
    }

    /**
     * Called from the image cache when a new image has been downloaded
     *
     * @param item
     * @param rc
     */
    public void onImageReady(Enclosure item, Rect rc)
    {
        // The bitmap is applied inside a runnable posted to mHandler, not directly in this
        // callback.
        if(mHandler != null)
            mHandler.post(new setThumbnail(item));
    }

    public void onImageError(Enclosure item, int errorcode)
    {

    }

    /**
     * Applies a downloaded poster only if the ImageView registered for this controller still has a
     * tag equal to the enclosure's item ID, so a row that now shows another movie is left alone.
     */
    class setThumbnail implements Runnable
    {
        Enclosure mEnclosure;

        setThumbnail(Enclosure item)
        {
            mEnclosure = item;
        }

        public void run()
        {
            if(mEnclosure != null)
            {
                // The poster has a tag set with the item ID
                // so be sure that it is the same as
                // this one we want to set
                ImageView imageView = (ImageView) mEnclosure.getView(MovieSearchResultsController.this);
                if(imageView != null)
                {
                    String tag = (String) imageView.getTag();
                    if(tag != null && tag.equals(mEnclosure.getItemId()))
                    {
                        Bitmap bitmap = mEnclosure.getBitmap();
                        if(bitmap != null)
                            imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }
    
    @Override
    public String getBookmarkId() 
    {
    	return mBookmarkID;
    }
    
    /**
     * Called only after a theater is removed; each registered observer gets onChanged.
     */
    private void onChangedDataSet() 
    {
    	for (DataSetObserver observer : mObservers) 
    	{
    		observer.onChanged();
    	}
    }
    
    public void registerDataSetObserver(DataSetObserver observer) 
    {
    	// Null observers are ignored, while a duplicate is stored twice and notified twice.
    	if (observer != null)
    		mObservers.add(observer);
    }
    
    public void unregisterDataSetObserver(DataSetObserver observer) 
    {
    	// ArrayList.remove drops only the first matching entry.
    	mObservers.remove(observer);
    }

	@Override
	public void onUrlError(final UrlEnclosure item, int errorcode)
	{
	}

	@Override
	public void onUrlReady(UrlEnclosure item)
	{
		// The enclosure's results holder is cast to VideoQuery, the query type passed in getView.
		VideoQuery videoResults = (VideoQuery)item.getResultsHolder();
		if (videoResults.foundResults())
		{
			final View view = item.getView();
			
			// Check to see if the spot we were supposed to put
			// this went away - if so, forget it
			if ((view != null) && item.getItemId().equals((String)view.getTag()))
			{
		        view.post(new Runnable()
		        {
			        public void run()
			        {
			            view.findViewById(R.id.trailer).setVisibility(View.VISIBLE);
			            // The click listener reads the movie ID from this view's tag, which the
			            // check above confirmed.
			            view.setOnClickListener(mOnClickTrailer);
			        }
		       });
	            
		       // The first result is cached under the movie ID, so the next getView for this movie
		       // takes the cached branch and skips another lookup.
		       TrailerUrlCache.addTrailer(item.getItemId(), videoResults.getFirstResult());
			}
		}
	}
}
