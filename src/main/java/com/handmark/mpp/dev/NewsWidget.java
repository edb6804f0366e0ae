/*
 * Drives a home-screen widget that shows one story or score at a time from a chosen bookmark, with
 * previous and next buttons. The framework callbacks keep per-widget records in WidgetDataCache
 * and hand refresh work to UpdateService. onEnabled may also start account setup, whose server
 * replies arrive in MyHandler and chain a new-user call into an RSS call and, if the catalog has
 * expired, a catalog browser call. buildUpdate is the rendering entry point: it asks getNextItem
 * for the story at the stored position moved by the given direction, then fills a soccer,
 * football, horoscope or news layout, or a loading or initial layout when no story is found.
 * getNextItem and buildUpdate share state through WidgetDataCache: the position, the item count
 * and whether a server refresh was started.
 */
package com.handmark.mpp.dev;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.mpp.ImageViewerActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.common.CacheFileTool;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.WidgetDataCache;
import com.handmark.mpp.data.sports.football.FootballEvent;
import com.handmark.mpp.data.sports.football.FootballTeam;
import com.handmark.mpp.data.sports.soccer.SoccerEvent;
import com.handmark.mpp.data.sports.soccer.SoccerTeam;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppBrowser;
import com.handmark.mpp.server.MppNewUser;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.BaseItemsAdapter;

import java.util.ArrayList;
import java.util.Date;

public class NewsWidget extends AppWidgetProvider {
	private static final String TAG = "NewsWidget";
	
	private static final String SEPARATOR = " - ";
    
	/**
	 * Receives server completion callbacks. It is created lazily in onEnabled before createAccount
	 * runs and is passed to every server call this class starts, including the one in
	 * mUpdateCatalog.
	 */
	private MyHandler mHandler = null;
    /**
     * Posted by MyHandler when the RSS call finishes and the catalog has expired. It runs the
     * catalog browser call on a new thread with 3 retries, so the network work stays off the
     * handler's thread.
     */
    private final Runnable mUpdateCatalog = new Runnable() {
    	@Override
		public void run() {
    		Diagnostics.i(TAG, "mUpdateCatalog.run()");
    		MppBrowser mb = new MppBrowser(mHandler, true);
    		mb.setRetryCount(3);
    		mb.setConnectTimeout(5000);
    		new Thread(mb).start();
    	}
    };    
    
    /**
     * Resets local data before registering a new user. It clears the SD card cache and the cached
     * bookmarks, installs a root bookmark with id G000 and an empty root token, then starts
     * MppNewUser on its own thread. MyHandler continues the chain when that call finishes.
     */
    private void createAccount() {
    	Diagnostics.i(TAG, "createAccount");
        CacheFileTool.clearSDcard(); 
        
        ItemsDataCache.getInstance();
        GroupDataCache.getInstance().clearBookmarks();
        
        // Set top level node
        Bookmark rootBookmark = new Bookmark();
        rootBookmark.Label = "All Bookmarks";
        rootBookmark.Id = "G000";
        // The root is added after clearBookmarks, because clearBookmarks would otherwise remove it
        // along with the old tree.
        GroupDataCache.getInstance().addBookmark(rootBookmark);
        AppSettings.getInstance().setRootToken("");
        
        // Create account
    	MppNewUser newUser = new MppNewUser(mHandler, false, false);
    	newUser.setConnectTimeout(5000);
    	newUser.setRetryCount(3);
    	new Thread(newUser).start();    	
    }
    
    @Override
    public void onEnabled(Context context) {
    	Diagnostics.d(TAG, "OnEnabled()");
    	super.onEnabled(context);
    	
    	Configuration.setApplicationContext(context);
    	Configuration.InitializeProperties();
    	
    	// Setup runs only when no user is stored, and each check below can cancel it. An account
    	// is created only when the terms are accepted or not required, user registration is off,
    	// and an edition is set wherever editions are supported.
    	if (AppSettings.getInstance().getUser().equals("")) {
			// Object to handle server callbacks.
			if (mHandler == null)
				mHandler = new MyHandler();
			    			
			// Begin creating an account.
	    	boolean createAccount = true;
	    	if (Configuration.termsConditionsLaunchEnabled() 
	    			&& !AppSettings.getInstance().getTermsConditionsAccepted())
	    	{
	    		// Terms and conditions are enabled but not yet accepted.
	    		createAccount = false;
	    	}
	    	
	    	if (Configuration.userRegistrationEnabled())
	    		createAccount = false;
	    	
			// Edition registration is enabled but not yet set.
	    	if (Configuration.supportsEditions()) {
	    		if (!Configuration.isEditionSet())
	    			createAccount = false;
	    	}
	    	
	    	if (createAccount)
	    		createAccount();
    	}	
    }
    
    @Override
    public void onUpdate(Context ctxt, AppWidgetManager mngr, int[] appWidgetIds) {
        Configuration.setApplicationContext(ctxt);
        
        // Each id is checked against WidgetDataCache. An unconfigured id gets one chance to be
        // migrated from the old preferences format, and isNewWidget only changes the log text.
        for (int appWidgetId : appWidgetIds) {
        	boolean isNewWidget = false;
        	if (WidgetDataCache.getInstance().isConfigured(appWidgetId)) {
            	Diagnostics.d(TAG, "onUpdate appWidgetId: " + appWidgetId);
        	}
        	else {
        		isNewWidget = !readPreviousVersionPrefs(ctxt, appWidgetId);
            	Diagnostics.w(TAG, "onUpdate " + (isNewWidget ? "Unconfigured" : "previousversion") + " widget, appWidgetId: " + appWidgetId);
        	}
        }

        // Notify UpdateService that the updateWidget list has changed
		UpdateService.requestUpdate(appWidgetIds);
		// Every id, configured or not, is queued with UpdateService before the service is started.
		// This method builds no views itself.
		ctxt.startService(new Intent(ctxt, UpdateService.class));
    }
    
    /**
     * Check for old format widget data, and convert it if it exists.
     * @param ctxt context
     * @param appWidgetId id of widget to check
     * @return false if there is no data for the widget, true if valid data exists
     */
    private boolean readPreviousVersionPrefs(Context ctxt, int appWidgetId) {
		// Old data lived in the private "widgets" preferences file under keys prefixed by the
		// widget id. For example, id 17 uses 17_widget_configured and 17_widget_catid.
		String PREFS_NAME = "widgets";

		boolean success = true;
        SharedPreferences mPrefs = ctxt.getSharedPreferences(PREFS_NAME, 0);
        
        String namekey = String.valueOf(appWidgetId) + "_widget_configured";
        boolean bConfigured = mPrefs.getBoolean(namekey, false);
        // Only the configured flag decides whether a migration happens. A missing category id
        // becomes the empty string.
        if (bConfigured) {
        	Diagnostics.d(TAG, "Found old format widget: " + appWidgetId);
        	WidgetDataCache cache = WidgetDataCache.getInstance();
        	WidgetDataCache.WidgetData wd = cache.getWidgetData(appWidgetId);
        	
            namekey = String.valueOf(appWidgetId) + "_widget_catid";
            String catId =  mPrefs.getString(namekey, "");
            wd.catId = catId;

            // The old stored position is never read, so a migrated widget restarts at the first
            // story. Play mode and this class name are also set on the new record.
            wd.position = 0;
            wd.isConfigured = true;
            wd.isPlayMode = true;
            wd.className = NewsWidget.class.getName();
            
            // Removing the old keys, including the unread position key, means the migration runs
            // at most once per widget. commit writes synchronously, before the new record is
            // stored.
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove(String.valueOf(appWidgetId) + "_widget_configured");
            editor.remove(String.valueOf(appWidgetId) + "_widget_catid");
            editor.remove(String.valueOf(appWidgetId) + "_widget_position");
            editor.commit();
        	
            cache.setWidgetData(appWidgetId, wd);
        	Diagnostics.i(TAG, "Successfully converted old vesion to new: " + appWidgetId + " catId: " + wd.catId);
        }
        else
        	success = false;
        
        return success;
    }
    
    @Override 
    public void onDeleted(Context context, int[] appWidgetIds) {
    	Configuration.setApplicationContext(context);
    	Diagnostics.w(TAG, "OnDeleted()");
    	// Notify the UpdateService of the deleted widget(s)
		UpdateService.removeUpdate(appWidgetIds);
		// Remove the data
		for (int appWidgetId:appWidgetIds) {
			Diagnostics.d(TAG, "Deleting appWidgetId=" + appWidgetId);
			// Each deleted id's stored configuration is discarded. A later widget with the same id
			// would therefore start out unconfigured.
			WidgetDataCache.getInstance().removeConfig(appWidgetId);
		}
		
		super.onDeleted(context, appWidgetIds);
    }

    /*
     * The last of our widgets was removed. Stop the update service and remove
     * the update requests and data of all widgets of this class.
     */  
    @Override 
    public void onDisabled(Context context) {
    	Diagnostics.w(TAG, "OnDisabled()");
		// At this point we'll just remove all widgets of this class.
		Intent mIntent = new Intent(context, UpdateService.class);
		// Runs when the last instance of this widget is removed. It stops the update service, then
		// removes every update request and data record tagged with this class name, whichever ids
		// onDeleted already handled.
		context.stopService(mIntent);
		UpdateService.removeUpdate(NewsWidget.class.getName());
		WidgetDataCache.getInstance().removeAllWidgets(NewsWidget.class.getName());
		super.onDisabled(context);
    }

    /**
     * Handle a broadcast message
     */
    @Override
    public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Diagnostics.d(TAG, "OnReceive()-" + action);
		// Deletions are handled here using the single-id extra and are not passed to super, so
		// onDeleted is called once from this path. A broadcast without a valid id is ignored.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			// let super handle all other broadcasts
			super.onReceive(context, intent);
		}    	

    }    
	
    /**
     * Create the RemoteViews object that will be returned to the AppWidgetUpdateManager
     */
    public static RemoteViews buildUpdate(Context ctxt, int appWidgetId, int direction, boolean firstPass) {
    	// direction is passed to getNextItem (0 redraws the same story, -1 goes to the previous
    	// one, 1 to the next), and firstPass also forces a background content refresh there. The
    	// result is never null: it is a story layout, a loading or empty layout, or the initial
    	// configure layout.
    	Diagnostics.d(TAG, "Building update: " + appWidgetId);
    	   
    	RemoteViews views = null;
        Configuration.setApplicationContext(ctxt);
        Configuration.InitializeProperties();

		WidgetDataCache dCache = WidgetDataCache.getInstance();
	    String groupId = dCache.getCategoryId(appWidgetId);
	    // bmark is null when no bookmark is cached for this widget's category. If no item is found
	    // either, the initial configure layout is shown.
	    Bookmark bmark = GroupDataCache.getInstance().getBookmarkById(groupId);
		Resources res = ctxt.getResources();

        // Intent to open the widget configuration
        Intent configIntent = new Intent(ctxt, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("widgetId", appWidgetId);
        // Using the widget id as the request code keeps each widget's PendingIntent distinct.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so the configuration screen
        // gets this widget's id.
        PendingIntent pendingConfig = PendingIntent.getActivity(ctxt, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int position = dCache.getPosition(appWidgetId);
        Diagnostics.d(TAG, "Bookmark is at position: " + position + " direction:" + direction);
        
        // Besides returning the item, this moves and stores the position. It also records the
        // count and refresh flag that the empty-case branch below reads.
        BaseItem nItem = getNextItem(ctxt, appWidgetId, groupId, position, direction, firstPass);
        if (nItem != null)
        {
        	String originalItemId = nItem.getId();
        	// A dup item is replaced for display by the item it resolves to, while originalItemId
        	// keeps the id that was in the list.
        	if (nItem.isDupItem())
    			nItem = nItem.resolveDupItem();
        	
			// A score layout is used only when the parsed event has exactly two participants.
			// Otherwise views stays null and the item falls through to the news layout below.
			if (nItem.isSoccerContent()) {
				SoccerEvent soccerEvent = (SoccerEvent) nItem.getParsedContent();
				if ((soccerEvent != null) && (soccerEvent.getParticipantCount() == 2)) {
					views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_soccer);
					views = getSoccerViews(ctxt, views, nItem, appWidgetId);
				}
			} else if (nItem.isFootballContent()) {
				FootballEvent event = (FootballEvent) nItem.getParsedContent();
				if ((event != null) && (event.getParticipantCount() == 2)) {
					views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_football);
					views = getFootballViews(ctxt, views, nItem, appWidgetId);
				}
			}
	        
			if (views == null) {
				if (nItem.isHoroscopes())
					views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_news_horoscopes);
				else
					views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_news);

				Enclosure thumb = null;
				// A thumbnail is shown only when image downloads are enabled. If its bitmap is not
				// loaded yet, the group's placeholder drawable is shown and a WidgetImageListener
				// for this widget is registered on the enclosure for when the image becomes ready.
				if (AppSettings.getInstance().getDownloadImages())
					thumb = nItem.getThumbnail();
				if (thumb != null) {
					Bitmap bitmap = thumb.getBitmap();
					if (bitmap != null)
						views.setImageViewBitmap(R.id.headline_image, bitmap);
					else {
						int imageId = Utils.getDrawableResource(ctxt, groupId, true);
						views.setImageViewResource(R.id.headline_image, imageId);
						thumb.setImageReadyListener(new WidgetImageListener(ctxt, appWidgetId), null);
					}
				}
				else {
					if (nItem.isFeed()) { 
						views.setImageViewResource(R.id.headline_image, R.drawable.rss_thumb);
					}
					else if (nItem.isHoroscopes()) {
						// The parent bookmark's label picks the sign image. Without a cached
						// bookmark or parent, the default thumb is used.
						Bookmark parentBookmark = bmark != null ? GroupDataCache.getInstance().getBookmarkById(bmark.getParentId()) : null;
						int drawableResId = parentBookmark != null ? HoroscopesHelper.getDrawableResourceFromName(ctxt, parentBookmark.Label) : R.drawable.thumb;
						views.setImageViewResource(R.id.headline_image, drawableResId);
					}
					else
						views.setImageViewResource(R.id.headline_image, R.drawable.thumb);
				}

				if (!nItem.isUndated()) {
					// Elapsed time is measured against the current clock, so the text is only as
					// fresh as the widget's last rebuild.
					long now = new Date().getTime();
					String formated_time = Utils.formatTimeSince(ctxt, now, nItem.getTimestampLong());
					views.setTextViewText(R.id.timestamp, formated_time); 
				} else {
					views.setTextViewText(R.id.timestamp, "");
				}

				SpannableString title = new SpannableString(nItem.getTitle()); 
				// The whole title is bold while the story is unread and normal once it has been
				// read.
				if (nItem.isStoryRead()) { 
					title.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, nItem.getTitle().length(), 0); 
				} else {
					title.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, nItem.getTitle().length(), 0); 
				} 
				views.setTextViewText(R.id.headline_title, title);

				if (nItem.isHoroscopes()) {
					// The horoscope abstract is turned into plain text. Each <br/> becomes a
					// newline, every remaining tag is removed by the non-greedy pattern, and a
					// trailing CDATA end marker is cut. For example, "Calm<br/><b>Good</b> day 4
					// stars" becomes "Calm\nGood day 4 stars", which then lights four stars.
					String storyTxt = nItem.getAbstractText();
					if ((storyTxt != null) && (storyTxt.length() > 0)) {
						storyTxt = storyTxt.replaceAll("\\<br/>", "\n");
						storyTxt = storyTxt.replaceAll("\\<.*?>", "").trim();

						if (storyTxt.endsWith("]]>"))
							storyTxt = storyTxt.substring(0, storyTxt.length()-3);

						manageHoroscopeStars(views, storyTxt);
					}

					views.setTextViewText(R.id.story_summary, storyTxt);
				}
			}
			
			// Required item id is the original, not a final (non-dup) item id
			Intent intent;
			// Photos open in the image viewer and everything else in the item viewer. Both receive
			// the bookmark id, the original story id and the widget id, with restoreState false.
			if (nItem.isPhoto())
	            intent = new Intent(ctxt, ImageViewerActivity.class);
			else
				intent = new Intent(ctxt, ItemViewerActivity.class);

			intent.putExtra("restoreState", false);
			intent.putExtra("BOOKMARKID", groupId);
			intent.putExtra("STORY_ID", originalItemId);
			intent.putExtra("widgetId", appWidgetId);
			Diagnostics.d(TAG, "UpdateIntent:" + originalItemId);

			//Create a pending intent to pass this event to the item viewer
			PendingIntent pending = PendingIntent.getActivity(ctxt, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
			// Attach pending intent to the story button
			views.setOnClickPendingIntent(R.id.story_layout, pending);
			// Update the bookmark name
			views.setTextViewText(R.id.category, bmark != null ? bmark.Label : "");
			// Attach pending intent to category bar
			views.setOnClickPendingIntent(R.id.title_layout, pendingConfig);
			// Attach pending intent to the left button
			Intent updatePrev = new Intent("com.handmark.mpp.dev.ACTION_PREV");
	
			// Prev and next are explicit UpdateService intents carrying the widget id. Both use
			// the widget id as the request code, so only their actions keep them apart as two
			// separate PendingIntents.
			updatePrev.setClass(ctxt, UpdateService.class);
			updatePrev.putExtra("widgetId", appWidgetId);

			PendingIntent pendingPrev = PendingIntent.getService(ctxt, appWidgetId, updatePrev,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.left, pendingPrev);

			// Attach pending intent to the right button
			Intent updateNext = new Intent("com.handmark.mpp.dev.ACTION_NEXT");
	
			updateNext.setClass(ctxt, UpdateService.class);
			updateNext.putExtra("widgetId", appWidgetId);
			PendingIntent pendingNext = PendingIntent.getService(ctxt, appWidgetId, updateNext,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.right, pendingNext);
        }
        else 
        {
        	if (bmark != null)
        	{
				// Count and update state saved by getNextItem()
        		int count = dCache.getCount(appWidgetId);
        		// Both values come from the last getNextItem call that got far enough to store
        		// them. An early null return leaves the values from an earlier call in place.
        		boolean serverUpdating = dCache.getServerUpdating(appWidgetId);
	        	
	        	// Setup screen for loading/none
				views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_loading);
				views.setTextViewText(R.id.category, bmark.Label);
	        	
	        	// Example: with a count of 0 and no refresh started, the no-scores or no-stories
	        	// text is shown. With a count of 0 while a refresh runs, or with a nonzero count,
	        	// the loading text is shown.
	        	if (count == 0 && !serverUpdating) 
	        	{
		        	if (bmark.isSportsScore())
		        		views.setTextViewText(R.id.loading, res.getString(R.string.no_scores));
		        	else
		        		views.setTextViewText(R.id.loading, res.getString(R.string.no_stories));
	        	}
	        	else {
	        		views.setTextViewText(R.id.loading, res.getString(R.string.loading_headlines));		        	
				}
	        	
	        	Diagnostics.w(TAG, "buildUpdate couldn't find data - count: " + count + " server updating? " + serverUpdating);
				views.setOnClickPendingIntent(R.id.title_layout, pendingConfig);
        	}
        	else
        	{
	        	Diagnostics.w(TAG, "buildUpdate bookmark is null - category not found");
				// Without a bookmark, the initial layout's button opens the configuration screen.
				views = new RemoteViews(ctxt.getPackageName(), R.layout.widget_initial);
				views.setOnClickPendingIntent(R.id.widget_config, pendingConfig);
        	}
        }
        
        return views;
    }
    
	/**
	 * Fills the soccer layout, with participant 0 as the home side and participant 1 as the away
	 * side. buildUpdate calls it only after checking that the parsed event has two participants.
	 * It sets the logos, team names, group or round, date, site, a status line and a central score
	 * or time field.
	 */
	public static RemoteViews getSoccerViews(Context context, RemoteViews views, BaseItem nItem, int appWidgetId) {
		SoccerEvent soccerEvent = (SoccerEvent) nItem.getParsedContent();
		SoccerTeam hTeam = (SoccerTeam) soccerEvent.getParticipantByPosition(0);
		SoccerTeam aTeam = (SoccerTeam) soccerEvent.getParticipantByPosition(1);
		Resources resources = context.getResources();
		
	
		// Handle thumbnails potentially in cache 
		if (hTeam.hasParticipantLogo()) {
			Enclosure imageEnclosure = hTeam.getParticipantLogoEnclosure();
			if (imageEnclosure != null) {
		    	// The logo is requested as a square bitmap, Utils.getPixels(context, 30) pixels on
		    	// each side. If it isn't loaded yet, a 1x1 placeholder is set and the view is made
		    	// INVISIBLE so it keeps its space, and a listener for this widget is registered.
		    	int pixels = Utils.getPixels(context, 30);
		    	Rect reqImagePxlSize = new Rect(0, 0, pixels, pixels);
		    	Bitmap bitmap = imageEnclosure.getBitmap(reqImagePxlSize);
				if (bitmap != null) {
					views.setImageViewBitmap(R.id.home_logo, bitmap);
                	views.setViewVisibility(R.id.home_logo, View.VISIBLE);
				} else {
					views.setImageViewResource(R.id.home_logo, R.drawable.onebyone);
					views.setViewVisibility(R.id.home_logo, View.INVISIBLE);
					imageEnclosure.setImageReadyListener(new WidgetImageListener(context, appWidgetId), null);
				}
			}		
		} else { // no logo
			views.setImageViewResource(R.id.home_logo, R.drawable.onebyone);
        	views.setViewVisibility(R.id.home_logo, View.INVISIBLE);
		}

		// Handle thumbnails potentially in cache
		if (aTeam.hasParticipantLogo()) {
			Enclosure imageEnclosure = aTeam.getParticipantLogoEnclosure();
			if (imageEnclosure != null) {
		    	int pixels = Utils.getPixels(context, 30);
		    	Rect reqImagePxlSize = new Rect(0, 0, pixels, pixels);
		    	Bitmap bitmap = imageEnclosure.getBitmap(reqImagePxlSize);
				if (bitmap != null) {
					views.setImageViewBitmap(R.id.away_logo, bitmap);
					views.setViewVisibility(R.id.away_logo, View.VISIBLE);
				} else {
					views.setImageViewResource(R.id.away_logo, R.drawable.onebyone);
					views.setViewVisibility(R.id.away_logo, View.INVISIBLE);
					imageEnclosure.setImageReadyListener(new WidgetImageListener(context, appWidgetId), null);
				}
			}		
		} else { // no logo
			views.setImageViewResource(R.id.away_logo, R.drawable.onebyone);
			views.setViewVisibility(R.id.away_logo, View.INVISIBLE);
		}

		views.setTextViewText(R.id.home_team, hTeam.getFullName());
		views.setTextViewText(R.id.away_team, aTeam.getFullName());
		String group = soccerEvent.getGroup();
		// When the event has no group, the round is shown instead.
		if (group.length() == 0)
			group = soccerEvent.getRound();
		views.setTextViewText(R.id.group, group);

		views.setTextViewText(R.id.date, soccerEvent.getFormatedEventDateShort());
		views.setTextViewText(R.id.site, soccerEvent.getSiteName());

		String matchInfo = null;
		String time = null;
		
		// 14 is the size for score text. Statuses that show a word instead of a score use 12.
		float textSize = 14;

		int hShootoutScored = hTeam.getShotsShootoutScoredInt();
		int aShootoutScored = aTeam.getShotsShootoutScoredInt();
		String shootoutScore = "";
		// The shootout tally is added on its own line only when either side scored in a shootout.
		// For example, 2 - 2 with shootout goals of 4 and 3 shows "2 - 2" above "(4 - 3)".
		if ((hShootoutScored > 0) || (aShootoutScored > 0))
			shootoutScore = "\n" + "(" + hShootoutScored + " - " + aShootoutScored + ")";
		
		// For a status code not listed here, matchInfo and time stay null and are set as null
		// text.
		switch (soccerEvent.getEventStatus()) {
		case 1: // prematch
			textSize = 12;
			matchInfo = resources.getString(R.string.soccer_prematch);
			time = soccerEvent.getStartTime();
			break;
		case 2: // playing
			matchInfo = soccerEvent.getMinutesElapsed();
			time = hTeam.getScore() + " - " + aTeam.getScore();
			break;
		case 8: // halftime
			matchInfo = resources.getString(R.string.halftime);
			time = hTeam.getScore() + " - " + aTeam.getScore();
			break;
		case 3: // played
			String scoreText = hTeam.getScore() + " - " + aTeam.getScore();
			if (shootoutScore.length() > 0)
				scoreText += shootoutScore;
			
			matchInfo = resources.getString(R.string.soccer_played);
			time = scoreText;
			break;
		case 7: // delayed
			textSize = 12;
			matchInfo = resources.getString(R.string.soccer_delayed);
			time = resources.getString(R.string.soccer_delayed);
			break;
		case 6: // canceled
			textSize = 12;
			matchInfo = resources.getString(R.string.soccer_canceled);
			time = resources.getString(R.string.soccer_canceled);
			break;
		case 4: // postponed
			textSize = 12;
			matchInfo = resources.getString(R.string.soccer_posponed);
			time = resources.getString(R.string.soccer_posponed);
			break;
		// Code 10 shows the same canceled text as code 6.
		case 10:
			textSize = 12;
			matchInfo = resources.getString(R.string.soccer_canceled);
			time = resources.getString(R.string.soccer_canceled);
			break;
		case 9: // penalty shootout
			scoreText = hTeam.getScore() + " - " + aTeam.getScore();
			if (shootoutScore.length() > 0)
				scoreText += shootoutScore;

			matchInfo = resources.getString(R.string.penalty_shootout);
			time = scoreText;
			break;
		}

		views.setTextViewText(R.id.match_info, matchInfo);
		views.setTextViewText(R.id.time, time);
		
		// The size is applied by RemoteViews calling TextView.setTextSize, which reads the value
		// in scaled pixels.
		views.setFloat(R.id.time, "setTextSize", textSize);
	    
		return views;
	}
	
	/**
	 * Fills the football layout in a similar way to getSoccerViews. Unlike it, a missing logo is
	 * hidden without replacing its image, the TV channel is shown, and scores are set only for the
	 * live, halftime and final statuses.
	 */
	public static RemoteViews getFootballViews(Context context, RemoteViews views, BaseItem nItem, int appWidgetId) {
		FootballEvent event = (FootballEvent) nItem.getParsedContent();
		FootballTeam hTeam = (FootballTeam) event.getParticipantByPosition(0);
		FootballTeam aTeam = (FootballTeam) event.getParticipantByPosition(1);
		Resources resources = context.getResources();

		if (hTeam.hasParticipantLogo()) {
			Enclosure imageEnclosure = hTeam.getParticipantLogoEnclosure();
			if (imageEnclosure != null) {
		    	int pixels = Utils.getPixels(context, 30);
		    	Rect reqImagePxlSize = new Rect(0, 0, pixels, pixels);
		    	Bitmap bitmap = imageEnclosure.getBitmap(reqImagePxlSize);
				if (bitmap != null) 
				{
					views.setImageViewBitmap(R.id.home_logo, bitmap);
			        views.setViewVisibility(R.id.home_logo, View.VISIBLE);
				}
				else
				{
					views.setImageViewResource(R.id.home_logo, R.drawable.onebyone);
					views.setViewVisibility(R.id.home_logo, View.INVISIBLE);
					imageEnclosure.setImageReadyListener(new WidgetImageListener(context, appWidgetId), null);
				}
			}
		} else {
			views.setViewVisibility(R.id.home_logo, View.INVISIBLE);
		}
		
		if (aTeam.hasParticipantLogo()) {
			Enclosure imageEnclosure = aTeam.getParticipantLogoEnclosure();
			if (imageEnclosure != null) {
		    	int pixels = Utils.getPixels(context, 30);
		    	Rect reqImagePxlSize = new Rect(0, 0, pixels, pixels);
		    	Bitmap bitmap = imageEnclosure.getBitmap(reqImagePxlSize);
				if (bitmap != null) 
				{
					views.setImageViewBitmap(R.id.away_logo, bitmap);
			        views.setViewVisibility(R.id.away_logo, View.VISIBLE);
				}
				else
				{
					views.setImageViewResource(R.id.away_logo, R.drawable.onebyone);
					views.setViewVisibility(R.id.away_logo, View.INVISIBLE);
					imageEnclosure.setImageReadyListener(new WidgetImageListener(context, appWidgetId), null);
				}
			}
		} else {
			views.setViewVisibility(R.id.away_logo, View.INVISIBLE);
		}

		views.setTextViewText(R.id.tv_channel, event.getTVChannel());
		views.setTextViewText(R.id.home_team, hTeam.getFullName());
		views.setTextViewText(R.id.away_team, aTeam.getFullName());

		boolean showScore = false;
		// time stays empty for status codes not listed. When showScore is false, home_score and
		// away_score keep the text of the freshly inflated layout.
		String time = "";
		
		switch (event.getEventStatus()) {
		case 1: // prematch
			time = event.getStartTime();
			break;
		case 2: // playing
			// Live time is the short period label followed by the time remaining.
			time = Utils.formatPeriodShort(context, event.getPeriod(), event.getEventStyle())
				+ " " + event.getTimeRemaining();
			showScore = true;
			break;
		case 8: // halftime
			// Event style 3 shows an intermission label with the period number instead of the
			// halftime text.
			if (event.getEventStyle() == 3)
				time = resources.getString(R.string.intermission) + " " + event.getPeriod();
			else
				time = resources.getString(R.string.halftime);
			showScore = true;
			break;
		case 3: // played
			time = event.getFinalLabel(context, hTeam, aTeam);
			
			//Set the winner arrow visibility.
			views.setViewVisibility(R.id.home_winner, View.INVISIBLE);
			views.setViewVisibility(R.id.away_winner, View.INVISIBLE);
			// After both arrows are hidden, at most one is shown. The home side takes priority if
			// both report outcome 1.
			if (hTeam.getEventOutcome() == 1)
			{
				views.setViewVisibility(R.id.home_winner, View.VISIBLE);					
			}
			else if (aTeam.getEventOutcome() == 1)
			{
				views.setViewVisibility(R.id.away_winner, View.VISIBLE);									
			}
			
			showScore = true;
			break;
		case 7: // delayed
			time = resources.getString(R.string.sports_delayed);
			break;
		case 6: // canceled
			time = resources.getString(R.string.sports_canceled);
			break;
		case 4: // postponed
			time = resources.getString(R.string.sports_posponed);
			break;
		case 5: // rescheduled
			time = resources.getString(R.string.sports_rescheduled);
			break;
		}
		
		if (showScore) {
			views.setTextViewText(R.id.home_score, hTeam.getScore());
			views.setTextViewText(R.id.away_score, aTeam.getScore());
		}
		

		views.setTextViewText(R.id.time, time);
		
		return views;
	}
    
    /**
     * Find the next story for the widget and save its position.
     * @param direction 0 = same story, -1 = previous story, 1 = next story
     * @return the relevant story, or null if none could be found
     */
	public static BaseItem getNextItem(Context ctxt, int appWidgetId, String bookmarkId, int position, int direction, boolean firstPass) {
		BaseItem returnItem = null;
		// A null or empty bookmark id returns null at once. A missing adapter or items cache also
		// returns null, but before the count and refresh flag are stored.
		if (bookmarkId != null && bookmarkId.length() > 0) {
			// No activity is available here, so pass null.
			BaseItemsAdapter adapter = BaseItemsAdapter.createItemsAdapter(null, bookmarkId);
			if (adapter == null) {
				return null;
			}
			adapter.updateAvailableItems(false, false);

			BookmarkItem bItem = adapter.getItemsCache();
			if (bItem == null)
				return null;
			
			boolean isStale = bItem.isStale();
			Diagnostics.w(TAG, "bItem is stale: " + isStale + " refresh: " + firstPass);

	        boolean serverUpdating = false;
			// A background refresh starts on the first pass or when the cache is stale.
			// serverUpdating records this for buildUpdate's empty case, while the current cached
			// items are still used for this rebuild.
			if (firstPass || isStale) {
	        	new Thread(new WidgetUpdateContent(ctxt, appWidgetId, bookmarkId)).start();
	        	serverUpdating = true;
        	}

			ArrayList<BaseItem> mItems = new ArrayList<BaseItem>();
			int count = 0;
			// Bucketed adapters are flattened in bucket order. Entries that are not BaseItem are
			// skipped, so position and count cover stories only.
			int buckets = adapter.getBucketCount();
			if (buckets > 0)
			{
	        	for (int bkt = 0; bkt < buckets; ++bkt)
				{
					int limit = adapter.getBucketItemsCount(bkt);
					for (int i=0; i< limit; ++i)
					{
						Object obj = adapter.getBucketItem(bkt, i);
				    	if (obj instanceof BaseItem)
				    	{
							mItems.add((BaseItem)obj);
							++count;
				    	}
					}
				}
			}
	        else
	        {
		    	int limit = adapter.getCount();
				for (int i=0; i< limit; ++i)
				{
					Object obj = adapter.getItem(i);
			    	if (obj instanceof BaseItem)
			    	{
						mItems.add((BaseItem)obj);
						++count;
			    	}
				}
	        }

			WidgetDataCache dCache = WidgetDataCache.getInstance();
			dCache.setCount(appWidgetId, count);
			dCache.setServerUpdating(appWidgetId, serverUpdating);

			if (count > 0)
			{
				// The position moves by direction and wraps around. With 5 items, position 4 and
				// direction 1 give 5, which wraps to 0, and position 0 with direction -1 gives -1,
				// which wraps to 4. A stored position beyond a list that has shrunk, such as 7
				// with 3 items and direction 0, resets to 0.
				position += direction;
				
				// Wrap around at both ends
				if (position >= count)
					position = 0;
				else if (position < 0)
					position = count - 1;
			
				Diagnostics.d(TAG, "getNextItem:position{ " + position + " } size { " + count + " }");
				// Saved so that the next buildUpdate reads this story's index back through
				// getPosition.
				WidgetDataCache.getInstance().setPosition(appWidgetId, position);
				
				returnItem = mItems.get(position);
	        }
        }
        return returnItem;
	}
	
	/**
	 * Show the star rating given at the end of the horoscope text.
	 */
    protected static boolean manageHoroscopeStars(RemoteViews views, String storyTxt) {
    	// Returns whether the star row was shown. For a rating of n (capped at 5), stars n+1 to 5
    	// switch from on to off; for example, "... 3 stars" turns off stars 4 and 5. Stars 1 and 2
    	// are never changed here. A rating of 0 or 1, or a non-digit, leaves the row as the layout
    	// has it.
    	boolean showStars = false;
		if (storyTxt.endsWith(" stars")) {
			int nStars = -1;
			try {
				// The number of stars is the digit before " stars"
				nStars = Integer.parseInt(storyTxt.substring(storyTxt.length()-7, storyTxt.length()-6));
			} catch (NumberFormatException e) {
			}
			
			if (nStars > 1) {
				showStars = true;
				
				// Only one digit is parsed, so the rating is at most 9 before this cap reduces it
				// to 5.
				if (nStars > 5)
					nStars = 5;
				int nOffStars = 5 - nStars;

				if (nOffStars >= 1) {
					views.setViewVisibility(R.id.star_off_5, View.VISIBLE);
					views.setViewVisibility(R.id.star_on_5, View.GONE);
	
					if (nOffStars >= 2) {
						views.setViewVisibility(R.id.star_off_4, View.VISIBLE);
						views.setViewVisibility(R.id.star_on_4, View.GONE);

						if (nOffStars >= 3) {
							views.setViewVisibility(R.id.star_off_3, View.VISIBLE);
							views.setViewVisibility(R.id.star_on_3, View.GONE);
						}
					}
				}
				views.setViewVisibility(R.id.layout_stars, View.VISIBLE);
			}
		}
		
		return showStars;
    }

	/** 
	 * Callback handler for server calls
	 */
    private class MyHandler extends Handler implements ISupportProgress {
    	/**
    	 * Only onFinishedProgress acts. The account-error, command and start-progress callbacks do
    	 * nothing.
    	 */
    	public void onAccountError(MppServerBase client)
		{		
		}
    	
	   	public void onCommandCompleted(ISupportSupercall command)
	   	{
	   	}
	   	
	   	public void onCommandError (ISupportSupercall command)
	   	{
	   	}

		public void onStartProgress(MppServerBase client) {
		}

		public void onFinishedProgress(MppServerBase client, int status) {
			// Dispatches on the finished call's id and ignores status. After the new-user call, an
			// RSS call starts if a user is now stored. After the RSS call, the catalog browser is
			// posted only if the catalog has expired.
			int id = client.getCallId();
			switch(id) {
				case 300: { // MppRSS
		        	Diagnostics.i(TAG, "MppRSS complete");
					if (AppSettings.getInstance().isCatalogExpired())
						mHandler.post(mUpdateCatalog);
				}
				break;
				
				case 304: { // MppBrowser
		        	Diagnostics.i(TAG, "MppBrowser complete");
				}
				break;

				case 305: { // MppNewUser
		        	Diagnostics.i(TAG, "MppNewUser complete");
    				// An empty user after the new-user call stops the chain here, with only an
    				// error logged.
    				if (!AppSettings.getInstance().getUser().equals("")) {
    					MppRSS mf = new MppRSS(mHandler, true);
    					mf.setRetryCount(3);
    					mf.setConnectTimeout(5000);
    					new Thread(mf).start();    					
			    	}
    				else
						Diagnostics.e(TAG, "No user defined");
				}
				break;
			}
		}
	}
}
