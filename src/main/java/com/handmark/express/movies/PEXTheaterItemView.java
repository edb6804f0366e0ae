/*
 * Shows one movie theater with the movies it plays, split across three day tabs: today, tomorrow
 * and the day after. The caller sets the cache with setCache and the theater with setItem, then
 * calls initialize. initialize fills the header, shows a loading label and posts buildListData,
 * which resolves the theater's movie ids through the cache, sorts them and picks the first day
 * that has showtimes. updateItemsFromBucket then inflates one row per movie showing that day.
 * Posters and trailer URLs arrive through the two listener callbacks, and the row, trailer and
 * details listeners start other activities.
 */
package com.handmark.express.movies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.express.common.SupercallProxyServer;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.SingleTaskActivity;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.UrlEnclosure;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.ItemView;
import com.handmark.youtube.server.VideoQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class PEXTheaterItemView extends ItemView implements View.OnClickListener, Enclosure.ImageReadyListener, UrlEnclosure.UrlReadyListener {

    protected static final String TAG = "express:PEXTheaterItemView";
    /**
     * Shared by every instance, and used only to sort mMovieList before any rows are built.
     */
    private static TitleComparator titleComparator = new TitleComparator();
    protected Object mItem;
    private DataCache mCache = null;
    /**
     * Index of the day tab whose rows are on screen, from 0 to 2, or -1 when none are.
     * updateItemsFromBucket rebuilds only when asked for a different index, and onClick passes the
     * value on as ITEMPOSITION.
     */
    private int mDatePosition = -1;
    private ArrayList<ShowbizMovie> mMovieList = new ArrayList<ShowbizMovie>();
    private Handler myHandler = new Handler();
    private Date mToday = new Date();
    /**
     * One day is 3600 * 24 * 1000 = 86,400,000 ms, and twice that is 172,800,000, so both products
     * fit in an int. All three dates are fixed when the view is constructed.
     */
    private Date mToday_plusday1 = new Date(mToday.getTime() + (3600 * 24 * 1000));
    private Date mToday_plusday2 = new Date(mToday.getTime() + (2 * 3600 * 24 * 1000));

    /**
     * Runs on myHandler after the loading label is up. It replaces the movie list, renders a day,
     * then sets which day tabs are visible and which one is checked.
     */
    Runnable buildListData = new Runnable() {
        public void run() {
            MovieTheater theater = (MovieTheater) mItem;
            // The ids come as one comma-separated string. An empty string leads to the "no movies"
            // label instead of rows.
            String ids = theater.getMoviesIdArray();
            mMovieList.clear();
            // Forcing -1 makes the following updateItemsFromBucket call rebuild even when day 0
            // was already shown.
            mDatePosition = -1;
            if (ids.length() > 0) {
                String[] idarray = ids.split(",");
                for (String id : idarray) {
                    ShowbizMovie movie = mCache.getMovieById(id);
                    // skip ids that are not in the cache
                    if (movie != null) {
                        mMovieList.add(movie);
                    }
                }
                Collections.sort(mMovieList, titleComparator);

                // regardless of which tab was checked attempt to display movie for today
                updateItemsFromBucket(0);
            } else {
                // show no results label
                LinearLayout layout = (LinearLayout) findViewById(R.id.movies_layout);
                layout.removeAllViews();
                TextView tv = new TextView(getContext());
                tv.setTextSize(16);
                tv.setPadding(10, 10, 0, 0);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setText(R.string.nomovies_available);
                layout.addView(tv);
            }

            // hide days without showtimes, check the first visible one
            Date[] days = { mToday, mToday_plusday1, mToday_plusday2 };
            int[] tabs = { R.id.tab0, R.id.tab1, R.id.tab2 };
            boolean tabChecked = false;
            // Each tab is hidden first and shown only if some movie has showtimes that day. The
            // first such day is checked and rendered. If only tomorrow has showtimes, tab0 stays
            // gone and tab1 is checked, replacing the today rows. setChecked fires
            // onCheckedChangeListener only when the state changes, so the explicit
            // updateItemsFromBucket call covers a tab that was already checked. With an empty list
            // all three tabs stay hidden.
            for (int i = 0; i < days.length; i++) {
                Date day = days[i];
                RadioButton tab = (RadioButton) findViewById(tabs[i]);
                tab.setVisibility(View.GONE);
                for (ShowbizMovie movie : mMovieList) {
                    String showtimes = theater.getShowdatesString(movie.ID, day);
                    if (showtimes.length() > 0) {
                        if (!tabChecked) {
                            tab.setChecked(true);
                            updateItemsFromBucket(i);
                            tabChecked = true;
                        }
                        tab.setVisibility(View.VISIBLE);
                        break;
                    }
                }

            }

        }
    };

    /**
     * The context is cast to Activity, so this view must be created with an Activity.
     */
    public PEXTheaterItemView(Context context) {
        super(context, null);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates theater_content straight into this view, so every later findViewById looks
        // inside that layout.
        inflater.inflate(R.layout.theater_content, this, true);
        View v = this.findViewById(R.id.theater_details);
        if (null != v) {
            v.setOnClickListener(mOnClickTheaterDetails);
        }

        Activity curractivity = ((Activity) context);
        RelativeLayout rrelatlayout = (RelativeLayout) curractivity.findViewById(R.id.item_detail_rlayout);
        if (null != rrelatlayout) {
            // Clears the background of the host activity's detail layout, if that layout exists,
            // so it shows through as transparent.
            rrelatlayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public void onFinishedScroll() {
        EventLog.trackEvent("theater_item_view");
    }

    public void setCache(DataCache cache) {
        mCache = cache;
    }

    public void setItem(Object item) {
        mItem = item;
    }

    /**
     * Only a MovieTheater item gets details and a list, so setItem must come first. The cache is
     * first read when buildListData runs, 250 ms after posting.
     */
    public void initialize(String bookmarkId, String storyID, int selNdx, int totalcount) {
        super.initialize(bookmarkId, storyID, selNdx, totalcount);
        if (mItem instanceof MovieTheater) {
            refreshDetails();

            LinearLayout movies_layout = (LinearLayout) findViewById(R.id.movies_layout);
            movies_layout.removeAllViews();
            TextView tv = new TextView(getContext());
            tv.setText(getResources().getString(R.string.loading));
            tv.setTextSize(14);
            tv.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(5, 5, 5, 5);
            tv.setLayoutParams(lparams);
            movies_layout.addView(tv);

            myHandler.postDelayed(buildListData, 250);
        }
    }

    // update title bar info
    protected void refreshDetails() {
        MovieTheater theaterItem = (MovieTheater) mItem;
        Context context = getContext();

        TextView nameView = (TextView) findViewById(R.id.name);
        nameView.setText(theaterItem.Name);

        TextView addressView = (TextView) findViewById(R.id.address);
        addressView.setText(theaterItem.Address);

        TextView distance = (TextView) this.findViewById(R.id.distance);
        if (distance != null) {
            if (theaterItem.DistanceFromLocation != null && theaterItem.DistanceFromLocation.length() > 0) {
                distance.setVisibility(View.VISIBLE);
                // A distance of "2.3" is shown as "2.3" followed by the mile_abbrev string. A null
                // or empty distance hides the view.
                distance.setText(theaterItem.DistanceFromLocation + getResources().getString(R.string.mile_abbrev));
            } else {
                distance.setVisibility(View.GONE);
            }
        }

        RadioButton tab1_Button = (RadioButton) findViewById(R.id.tab1);
        tab1_Button.setText(Utils.formatDateLong(context, mToday_plusday1, false));
        RadioButton tab2_Button = (RadioButton) findViewById(R.id.tab2);
        tab2_Button.setText(Utils.formatDateLong(context, mToday_plusday2, false));

        RadioGroup day_bar = (RadioGroup) findViewById(R.id.day_bar);
        day_bar.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    @Override
    public int getButtonBarContentId() {
        return -1;
    }

    @Override
    public void updateButtonBarButtons(View buttonbar)  {
    }

    @Override
    public boolean isNavButtonEnabled(int buttonId) {
        // Save is always disabled and refresh always enabled. Every other button falls back to
        // ItemView.
        if (buttonId == R.id.nav_save) {
            return false;
        }
        if (buttonId == R.id.nav_refresh) {
            return true;
        }
        return super.isNavButtonEnabled(buttonId);
    }

    @Override
    // handle Refresh button
    public void onClickNavButton(int buttonId) {
        if (buttonId == R.id.nav_refresh) {
            // Refresh builds a content request for this view holding a single MoviesNowPlaying
            // item for the cache's near-me mode, and runs it on a new thread.
            SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(this);
            ps.Items.add(new MoviesNowPlaying(mCache.isNearMe()));
            new Thread(ps).start();
        } else {
            super.onClickNavButton(buttonId);
        }
    }

    // onclick for movie items
    public void onClick(View v) {
        // Movie rows carry their ShowbizMovie as tag, set in updateItemsFromBucket. Clicks on
        // views tagged with anything else do nothing.
        Object o = v.getTag();
        if (o instanceof ShowbizMovie) {
            ShowbizMovie m = (ShowbizMovie) o;
            Intent pvintent = new Intent(getContext(), ItemViewerActivity.class);
            // For theater id "T1" and movie id "M5" the order is "T1,M5". The detail adapter is
            // chosen by the cache's near-me flag.
            pvintent.putExtra("ITEMS_ORDER", ((MovieTheater) mItem).ID + "," + m.ID);
            pvintent.putExtra("BOOKMARKID", mBookmark);
            pvintent.putExtra("ITEMPOSITION", mDatePosition);

            if (mCache.isNearMe()) {
                pvintent.putExtra("CUSTOMADAPTER", NearMeShowdatesDetailAdapter.class.getName());
            } else {
                pvintent.putExtra("CUSTOMADAPTER", ShowdatesDetailAdapter.class.getName());
            }

            pvintent.putExtra("STORY_ID", m.ID);
            getContext().startActivity(pvintent);
        }
    }

    /**
     * Renders only the movies with showtimes on the chosen day. Positions 0, 1 and 2 map to today,
     * tomorrow and the day after. Asking again for the day already shown returns without touching
     * the layout.
     */
    private void updateItemsFromBucket(int position) {
        if (position != mDatePosition) {
            MovieTheater theater = (MovieTheater) mItem;
            mDatePosition = position;
            LinearLayout movies_layout = (LinearLayout) findViewById(R.id.movies_layout);
            movies_layout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int n = 0;

            Date forDate = null;
            switch (position) {
            case 0:
                forDate = mToday;
                break;
            case 1:
                forDate = mToday_plusday1;
                break;
            case 2:
                forDate = mToday_plusday2;
                break;
            }
            for (ShowbizMovie movie : mMovieList) {
                String showtimes = theater.getShowdatesString(movie.ID, forDate);
                if (showtimes.length() > 0) {
                    RelativeLayout lLayout = (RelativeLayout) inflater.inflate(R.layout.theater_movie_item, null);
                    lLayout.setBackgroundResource(R.drawable.selector_background);
                    lLayout.setOnClickListener(this);
                    lLayout.setClickable(true);
                    lLayout.setFocusableInTouchMode(false);

                    // n counts only the rows added, so each row's id equals its index in
                    // movies_layout.
                    lLayout.setId(n);
                    lLayout.setTag(movie);

                    // set poster
                    ImageView iv = (ImageView) lLayout.findViewById(R.id.poster);
                    Enclosure enc = movie.getPoster();
                    if (enc != null) {
                        Bitmap bmp = enc.getBitmap();
                        if (bmp != null) {
                            iv.setImageBitmap(bmp);
                        } else {
                            // The ImageView is tagged with the enclosure's item id so
                            // setPosterImage can confirm the view still belongs to this poster
                            // before drawing the bitmap.
                            iv.setTag(enc.getItemId());
                            iv.setImageResource(R.drawable.onebyone);
                            enc.setImageReadyListener(this, iv);
                        }

                    }

                    // if the trailer setting is enabled, check if we already have a trailer url for this movie
                    //  if we have a trailer url, show the trailer icon, if we don't have the trailer url yet, launch request for it
                    View trailer = lLayout.findViewById(R.id.trailer);
                    // The trailer icon starts hidden. A cached URL shows it right away and makes
                    // the poster container play the trailer. Otherwise, when the movie_trailers
                    // property is "1", a URL request is started and onUrlReady shows the icon
                    // later.
                    trailer.setVisibility(View.GONE);
                    View poster_view = lLayout.findViewById(R.id.poster_container);
                    String trailer_url = TrailerUrlCache.getTrailerUrl(movie.ID);
                    if (trailer_url.length() > 0) {
                        trailer.setVisibility(View.VISIBLE);
                        poster_view.setOnClickListener(mOnClickTrailer);
                        poster_view.setTag(movie.ID);
                    } else if (Configuration.getProperty("movie_trailers").equals("1")) {
                        // Until the URL arrives, the poster does nothing on click. onUrlReady puts
                        // the trailer listener on the trailer view, whose tag holds the movie id
                        // that mOnClickTrailer reads.
                        poster_view.setOnClickListener(null);
                        trailer.setTag(movie.ID);
                        UrlEnclosure enclosure = new UrlEnclosure();
                        enclosure.setItemId(movie.ID);
                        enclosure.setUrlReadyListener(PEXTheaterItemView.this, trailer);
                        enclosure.requestUrl(new VideoQuery(movie.videoQueryString(), null));
                    }

                    // set name
                    TextView tv = (TextView) lLayout.findViewById(R.id.movie_title);
                    tv.setText(movie.Name);

                    // stars
                    ViewUtils.populateStars(movie, lLayout);

                    // rating
                    tv = (TextView) lLayout.findViewById(R.id.rating);
                    tv.setText(movie.Rating);

                    // run time
                    tv = (TextView) lLayout.findViewById(R.id.runtime);
                    tv.setText(movie.getRuntime());

                    // set show dates
                    tv = (TextView) lLayout.findViewById(R.id.showdates);
                    tv.setText(showtimes);

                    // n is incremented after inserting, so the next row gets the next index.
                    movies_layout.addView(lLayout, n++);

                }
            }
        }
    }

    /**
     * Opens the theater detail screen in SingleTaskActivity, naming its controller class and
     * layout and passing the bookmark and the theater id.
     */
    View.OnClickListener mOnClickTheaterDetails = new View.OnClickListener() {

        public void onClick(View v) {
            MovieTheater theaterItem = (MovieTheater) mItem;

            Intent intentDetail = new Intent(getContext(), SingleTaskActivity.class);
            intentDetail.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.movies.TheaterDetailController");
            intentDetail.putExtra("LAYOUT_ID", R.layout.theater_details);
            intentDetail.putExtra("BOOKMARKID", mBookmark);
            intentDetail.putExtra("ExtraTheaterId", theaterItem.ID);
            getContext().startActivity(intentDetail);
        }
    };

    /**
     * The clicked view's tag is a movie id, whether it is the poster container or the trailer
     * view. A trailer that plays successfully is recorded against the bookmark through addT2.
     */
    private View.OnClickListener mOnClickTrailer = new View.OnClickListener() {

        public void onClick(View v) {
            ShowbizMovie movie = mCache.getMovieById((String) v.getTag());
            if ((movie != null) && movie.playTrailer()) {
                ItemsDataCache.getInstance().addT2(mBookmark);
            }
        }
    };

    /**
     * Applies a downloaded poster on the handler's thread. The bitmap is set only when the view's
     * String tag still matches the enclosure's item id, so a view now showing another poster is
     * left alone.
     */
    class setPosterImage implements Runnable {

        Enclosure mEnclosure;

        setPosterImage(Enclosure item) {
            mEnclosure = item;
        }

        public void run() {
            if (mEnclosure != null) {
                ImageView view = (ImageView) mEnclosure.getView(PEXTheaterItemView.this);
                if (view != null && ((String) view.getTag()).equals(mEnclosure.getItemId())) {
                    Bitmap bmp = mEnclosure.getBitmap();
                    if (bmp != null) {
                        view.setImageBitmap(bmp);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The rect is unused. Drawing is posted to mHandler rather than done in the callback.
     */
    public void onImageReady(Enclosure item, Rect rect) {
        setPosterImage setposterimage = new setPosterImage(item);
        mHandler.post(setposterimage);
    }

    public void onImageError(Enclosure item, int errorcode) {
    }

    public void onUrlError(UrlEnclosure item, int errorcode) {
    }

    /**
     * Acts only when the query found results and the view's tag still matches this item. The UI
     * change is posted to the view. The first result is stored in TrailerUrlCache, so later row
     * builds show the icon without a new request.
     */
    public void onUrlReady(final UrlEnclosure item) {
        VideoQuery videoResults = (VideoQuery) item.getResultsHolder();
        if (videoResults.foundResults()) {
            final View view = item.getView();
            if (view != null && item.getItemId().equals((String) view.getTag())) {
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        // The view here is the trailer view itself, and findViewById returns the
                        // view itself when its id matches.
                        view.findViewById(R.id.trailer).setVisibility(View.VISIBLE);
                        view.setOnClickListener(mOnClickTrailer);
                    }
                });

                TrailerUrlCache.addTrailer(item.getItemId(), videoResults.getFirstResult());
            }
        }
    }

    /**
     * Maps the three tab ids to day positions 0 to 2. Any other id is ignored.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.tab0) {
                updateItemsFromBucket(0);
            } else if (checkedId == R.id.tab1) {
                updateItemsFromBucket(1);
            } else if (checkedId == R.id.tab2) {
                updateItemsFromBucket(2);
            }
        }
    };

}
