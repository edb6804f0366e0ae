/*
 * Builds the RemoteViews for the large news widget from cached widget and bookmark data.
 * buildUpdate reads the widget's category id and position from WidgetDataCache and gets the item
 * to show through getNextItem. It then produces one of three results: an item layout (soccer,
 * football, horoscope or plain news) with its click and navigation intents, a loading or
 * empty-state layout when the category exists but no item is available, or the initial layout when
 * the category is unknown. The navigation, refresh and play buttons send action intents to
 * UpdateService. onDisabled stops that service and drops this class's entries from the caches.
 */
package com.handmark.mpp.dev;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.mpp.ImageViewerActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.WidgetDataCache;
import com.handmark.mpp.data.sports.football.FootballEvent;
import com.handmark.mpp.data.sports.soccer.SoccerEvent;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.Utils;

import java.util.Date;

public class NewsWidgetLarge extends NewsWidget {

    private static final String TAG = "NewsWidgetLarge";

    /**
     * Stops UpdateService, removes this class's scheduled update and clears every cached widget
     * entry for this provider class.
     */
    @Override
    public void onDisabled(Context context) {
        Diagnostics.w(TAG, "OnDisabled()");
        context.stopService(new Intent(context, UpdateService.class));
        UpdateService.removeUpdate(NewsWidgetLarge.class.getName());
        WidgetDataCache.getInstance().removeAllWidgets(NewsWidgetLarge.class.getName());
    }

    /**
     * Returns views for one widget; direction and refresh are passed on to getNextItem, and
     * refresh also picks the refresh button state. The result is never null, because each of the
     * three branches assigns a layout.
     */
    public static RemoteViews buildUpdate(Context context, int appWidgetId, int direction, boolean refresh) {
        Diagnostics.d(TAG, "Building update: " + appWidgetId);
        // The context and properties are set up before any cache is read.
        Configuration.setApplicationContext(context);
        Configuration.InitializeProperties();

        String groupId;
        Bookmark bmark;
        RemoteViews views = null;
        WidgetDataCache dCache;
        PendingIntent pendingConfig;

        dCache = WidgetDataCache.getInstance();
        groupId = dCache.getCategoryId(appWidgetId);
        bmark = GroupDataCache.getInstance().getBookmarkById(groupId);

        Resources res = context.getResources();

        // First handle the settings button/intent
        Intent configure = new Intent(context, WidgetConfigureActivity.class);
        configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configure.putExtra("widgetId", appWidgetId);
        // The widget id is used as the request code, so each widget gets its own configure
        // PendingIntent instead of sharing one whose extras would be overwritten.
        pendingConfig = PendingIntent.getActivity(context, appWidgetId, configure,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the right item

        int position = dCache.getPosition(appWidgetId);

        Diagnostics.d(TAG, "Bookmark is at position: " + position + " direction:" + direction);

        BaseItem nItem = getNextItem(context, appWidgetId, groupId, position, direction, refresh);
        if (nItem != null) {
            // If this is a dup item, then get the original item.
            String originalItemId = nItem.getId();

            // originalItemId is taken before the duplicate is resolved, so the click intent opens
            // the id listed in this category while the display uses the resolved item's content.
            if (nItem.isDupItem())
                nItem = nItem.resolveDupItem();

            // Create the update with the data
            if (nItem.isSoccerContent())
            {
                SoccerEvent soccerEvent = (SoccerEvent) nItem.getParsedContent();
                if (soccerEvent != null)
                {
                    // Only two-participant events get the score layout; otherwise views stays null
                    // and the generic layout below is used.
                    if (soccerEvent.getParticipantCount() == 2)
                    {
                        views = new RemoteViews(context.getPackageName(), R.layout.widget_soccer_large);
                        views = getSoccerViews(context, views, nItem, appWidgetId);
                    }
                }
            }
            else if (nItem.isFootballContent())
            {
                FootballEvent event = (FootballEvent) nItem.getParsedContent();
                if (event != null)
                {
                    if (event.getParticipantCount() == 2)
                    {
                        views = new RemoteViews(context.getPackageName(), R.layout.widget_football_large);
                        views = getFootballViews(context, views, nItem, appWidgetId);
                        
                    }
                }
            }
            // This is the fallback for plain items, for sports items without parsed content and
            // for events without exactly two participants.
            if (views == null)
            {
                if(nItem.isHoroscopes())
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_news_horoscopes_large);
                else
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_news_large);
                Enclosure thumb = null;
                // Thumbnails are used only when image downloading is enabled in settings;
                // otherwise a default drawable is chosen below.
                if (AppSettings.getInstance().getDownloadImages()) {
                    thumb = nItem.getThumbnail();
                }
                if (thumb != null) {
                    Bitmap bitmap = thumb.getBitmap();
                    if (bitmap != null) {
                        views.setImageViewBitmap(R.id.headline_image, bitmap);
                        views.setViewVisibility(R.id.headline_image, View.VISIBLE);
                    } else {
                        // While the bitmap is not loaded, a placeholder chosen by the group id is
                        // shown, and a listener keyed to this widget id is registered for when the
                        // image is ready.
                        int imageId = Utils.getDrawableResource(context, groupId, true);
                        views.setImageViewResource(R.id.headline_image, imageId);
                        views.setViewVisibility(R.id.headline_image, View.VISIBLE);
                        thumb.setImageReadyListener(new WidgetImageListener(context, appWidgetId), null);
                    }
                } else {
                    if (nItem.isFeed()) {
                        views.setImageViewResource(R.id.headline_image, R.drawable.rss_thumb);
                    } 
                    else if(nItem.isHoroscopes())
                    {
                    	// The parent bookmark's label selects the drawable. Without a cached
                    	// bookmark or parent, the default thumb is used.
                    	Bookmark parent = bmark != null ? GroupDataCache.getInstance().getBookmarkById(bmark.getParentId()) : null;
						// Example: with the bookmark cached and its parent found, HoroscopesHelper
						// picks the drawable from the parent's label; otherwise R.drawable.thumb
						// is used.
						int drawableResId = parent != null ? HoroscopesHelper.getDrawableResourceFromName(context, parent.Label) : R.drawable.thumb;
						views.setImageViewResource(R.id.headline_image,  drawableResId);
                    }
                    else {
                        views.setImageViewResource(R.id.headline_image, R.drawable.thumb);
                    }
                    views.setViewVisibility(R.id.headline_image, View.VISIBLE);
                }

                // Undated items get an empty timestamp; dated ones show the time elapsed from now
                // to the item's timestamp.
                if (!nItem.isUndated()) {
                    long now = new Date().getTime();
                    String formated_time = Utils.formatTimeSince(context, now, nItem.getTimestampLong());
                    views.setTextViewText(R.id.timestamp, formated_time);
                } else
                    views.setTextViewText(R.id.timestamp, "");
                SpannableString s = new SpannableString(nItem.getTitle());
                // The title is normal weight once the story is read and bold while it is unread.
                if (nItem.isStoryRead())
                    s.setSpan(new StyleSpan(Typeface.NORMAL), 0, nItem.getTitle().length(), 0);
                else
                    s.setSpan(new StyleSpan(Typeface.BOLD), 0, nItem.getTitle().length(), 0);
                views.setTextViewText(R.id.headline_title, s);
                // Strip markup from the abstract.
                String storyTxt = nItem.getAbstractText();
                if(storyTxt != null && storyTxt.length()>0)
                {
                	// Example: "a<br/>b<p>c</p>" becomes "a\nb<p>c</p>" and then "a\nbc": line
                	// breaks are kept and every other tag is removed by the shortest match from
                	// "<" to ">".
                	storyTxt = storyTxt.replaceAll("\\<br/>", "\n");
                	storyTxt = storyTxt.replaceAll("\\<.*?>", "").trim();
                
                	if(nItem.isHoroscopes())
                	{
                		// A trailing "]]>" can remain after tag stripping when no matching "<"
                		// precedes it, so it is cut from horoscope text.
                		if(storyTxt.endsWith("]]>"))
                			storyTxt = storyTxt.substring(0,storyTxt.length()-3);
                    
                		// When manageHoroscopeStars returns true, the last seven characters are
                		// cut from the summary.
                		if (manageHoroscopeStars(views, storyTxt) == true) 
                			storyTxt = storyTxt.substring(0, storyTxt.length() - 7);
                	}
                }            	

                views.setTextViewText(R.id.story_summary, storyTxt);
            }

            // Intent for 'story view' click and current items pendingintent

            Intent viewIntent;
            // Photo items open the image viewer; every other item opens the story viewer.
            if (nItem.isPhoto()) {
                viewIntent = new Intent(context, ImageViewerActivity.class);
            } else {
                viewIntent = new Intent(context, ItemViewerActivity.class);
            }
            viewIntent.putExtra("restoreState", false);
            viewIntent.putExtra("BOOKMARKID", groupId);
            viewIntent.putExtra("STORY_ID", originalItemId);
            viewIntent.putExtra("widgetId", appWidgetId);
            Diagnostics.d(TAG, "UpdateIntent:" + originalItemId);
            // The widget id as request code keeps each widget's story PendingIntent separate;
            // FLAG_UPDATE_CURRENT replaces the extras so the story id is current.
            PendingIntent pending = PendingIntent.getActivity(context, appWidgetId, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.story_layout, pending);

            // Horoscope items get no previous, next, refresh or play buttons.
            if (!nItem.isHoroscopes()) {
                // Setup the back button
                position = dCache.getPosition(appWidgetId);
                // Example: with 5 items, position 0 disables previous and enables next, and
                // position 4 enables previous and disables next. A disabled button is given
                // ACTION_DISABLED with no widget id.
                if (position > 0) {
                    Intent updatePrev = new Intent("com.handmark.mpp.dev.ACTION_PREV");
                    updatePrev.setClass(context, UpdateService.class);
                    updatePrev.putExtra("widgetId", appWidgetId);
                    // The actions differ, so each button's PendingIntent stays distinct even
                    // though all of them share the widget id as request code.
                    PendingIntent pendingPrev = PendingIntent.getService(context, appWidgetId, updatePrev, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.left, pendingPrev);
                    views.setImageViewResource(R.id.left, R.drawable.widget_previous);
                } else {
                    Intent updatePrev = new Intent("com.handmark.mpp.dev.ACTION_DISABLED");
                    updatePrev.setClass(context, UpdateService.class);
                    PendingIntent pendingPrev = PendingIntent.getService(context, appWidgetId, updatePrev, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.left, pendingPrev);
                    views.setImageViewResource(R.id.left, R.drawable.widget_previous_disabled);
                }

                if (position < dCache.getCount(appWidgetId) - 1) {
                    Intent updateNext = new Intent("com.handmark.mpp.dev.ACTION_NEXT");
                    updateNext.setClass(context, UpdateService.class);
                    updateNext.putExtra("widgetId", appWidgetId);
                    PendingIntent pendingNext = PendingIntent.getService(context, appWidgetId, updateNext, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.right, pendingNext);
                    views.setImageViewResource(R.id.right, R.drawable.widget_next);
                } else {
                    Intent updateNext = new Intent("com.handmark.mpp.dev.ACTION_DISABLED");
                    updateNext.setClass(context, UpdateService.class);
                    PendingIntent pendingNext = PendingIntent.getService(context, appWidgetId, updateNext, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.right, pendingNext);
                    views.setImageViewResource(R.id.right, R.drawable.widget_next_disabled);
                }

                // During a refresh the button shows a stop icon and sends ACTION_DISABLED;
                // otherwise it shows refresh and sends ACTION_REFRESH with the widget id.
                if (refresh) {
                    // Setup the refresh button
                    Intent updateRefresh = new Intent("com.handmark.mpp.dev.ACTION_DISABLED");
                    updateRefresh.setClass(context, UpdateService.class);
                    PendingIntent pendingRefresh = PendingIntent.getService(context, appWidgetId, updateRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.refresh, pendingRefresh);
                    views.setImageViewResource(R.id.refresh, R.drawable.widget_stop_dark);
                } else {
                    Intent updateRefresh = new Intent("com.handmark.mpp.dev.ACTION_REFRESH");
                    updateRefresh.setClass(context, UpdateService.class);
                    updateRefresh.putExtra("widgetId", appWidgetId);
                    PendingIntent pendingRefresh = PendingIntent.getService(context, appWidgetId, updateRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.refresh, pendingRefresh);
                    views.setImageViewResource(R.id.refresh, R.drawable.widget_refresh);
                }

                // Setup the pause/play button
                Intent updatePlay = new Intent("com.handmark.mpp.dev.ACTION_PLAY");
                updatePlay.setClass(context, UpdateService.class);
                updatePlay.putExtra("widgetId", appWidgetId);
                // The icon shows pause while the widget is in play mode and play otherwise; the
                // same ACTION_PLAY intent is sent in both cases.
                views.setImageViewResource(R.id.play, dCache.isPlayMode(appWidgetId) ? R.drawable.widget_pause : R.drawable.widget_play);
                PendingIntent pendingPlay = PendingIntent.getService(context, appWidgetId, updatePlay, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.play, pendingPlay);
            }
            // The category label is empty when the bookmark is not cached.
            views.setTextViewText(R.id.category, bmark!=null?bmark.Label:"");
            views.setOnClickPendingIntent(R.id.title_layout, pendingConfig);
        } else if (bmark != null) {
            // Example: count 0 with no server update running shows "no scores" or "no stories". A
            // count above 0, or an update still in progress, shows the loading message.
            int count = dCache.getCount(appWidgetId);
            boolean serverUpdating = dCache.getServerUpdating(appWidgetId);

            // We don't have an item to show.
            views = new RemoteViews(context.getPackageName(), R.layout.widget_loading_large);
            views.setTextViewText(R.id.category, bmark.Label);
            // Set the message text

            if ((count == 0) && !serverUpdating) {
                if (bmark.isSportsScore()) {
                    views.setTextViewText(R.id.loading, res.getString(R.string.no_scores));
                } else {
                    views.setTextViewText(R.id.loading, res.getString(R.string.no_stories));
                }
            } else {
                // Loading headlines message.
                views.setTextViewText(R.id.loading, res.getString(R.string.loading_headlines));
            }

            Diagnostics.w(TAG, "buildUpdate couldn't find data - count: " + count + " server updating? " + serverUpdating);
            // Setup the settings button/intent
            views.setOnClickPendingIntent(R.id.title_layout, pendingConfig);
        } else {
            Diagnostics.w(TAG, "buildUpdate bookmark is null - category not found");
            // An unknown category shows the initial layout, whose only action opens the configure
            // screen.
            views = new RemoteViews(context.getPackageName(), R.layout.widget_initial);
            // Setup the settings button/intent
            views.setOnClickPendingIntent(R.id.widget_config, pendingConfig);
        }

        return views;
    }
}
