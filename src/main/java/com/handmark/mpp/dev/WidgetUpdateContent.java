/*
 * Runnable that fetches one bookmark's feed through MppRSS and redraws a widget from the result.
 * On success it reloads and timestamps the cached bookmark, clears the server-updating mark and
 * play mode if the bookmark came back empty, and renders through UpdateService.updateAppWidget. On
 * failure, and only when the widget has nothing cached, it shows a loading layout with a retry
 * message whose tap sends ACTION_PLAY back to UpdateService.
 */
package com.handmark.mpp.dev;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.WidgetDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppRSS;

import java.io.EOFException;

/*
 * Parse the content for the widget and issue the updates.
 */
public class WidgetUpdateContent implements Runnable {

    private static final String TAG = "WidgetUpdateContent";
    Context mContext = null;
    Handler mHandler = null;
    String mBookmarkId = "";
    int appWidgetId = 0;

    public WidgetUpdateContent(Context context, int widget_id, String bookmarkId) {
        mContext = context;
        appWidgetId = widget_id;
        mBookmarkId = bookmarkId;
    }

    @Override
    public void run() {
        Diagnostics.d(TAG, "Running update for bookmark: " + mBookmarkId);
        // Lets code on this thread create a Handler; loop() is never called, so posted messages
        // are not processed here.
        Looper.prepare();

        WidgetDataCache dCache = WidgetDataCache.getInstance();

        MppRSS rss = new MppRSS(null, mBookmarkId, true);
        try {
            // A false result counts as failure. An EOFException skips both branches and is only
            // logged.
            if (rss.Process(true) == true) {
                // Success - reload the bookmark if there is one
                BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId);
                // A bookmark missing from ItemsDataCache gets no redraw here.
                if (bItem != null) {
                    bItem.LoadBookmarkItem(false);
                    bItem.setLastUpdatedNow();
                    if (bItem.getItemsCount() == 0) {
                        Diagnostics.w(TAG, "WidgetUpdateContent - No content");
                        dCache.setServerUpdating(appWidgetId, false);
                        // With play mode off, UpdateService.run schedules no further ACTION_NEXT
                        // alarms for this widget.
                        dCache.setIsPlayMode(appWidgetId, false);
                    }
                    UpdateService.updateAppWidget(mContext, appWidgetId, 0, false);
                }
            } else {
                // Failure - if nothing is cached, show a retry message
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                // When items are cached, the widget keeps its current content and nothing is
                // drawn.
                if (dCache.getCount(appWidgetId) == 0) {
                    int layoutId = R.layout.widget_loading;
                    String className = dCache.getClassName(appWidgetId);
                    if (className.equals(NewsWidgetLarge.class.getName()))
                    	layoutId = R.layout.widget_loading_large;
                    RemoteViews views = new RemoteViews(mContext.getPackageName(), layoutId);
                    Resources res = mContext.getResources();
                    views.setTextViewText(R.id.loading, res.getString(R.string.widget_no_connection_retry));
                    // Play mode is cleared first, so the tap's ACTION_PLAY toggles it back on in
                    // onStart, which queues a redraw and restarts the play-mode alarms.
                    dCache.setIsPlayMode(appWidgetId, false);
                    Intent updateIntent = new Intent(UpdateService.ACTION_PLAY);

                    updateIntent.setClass(mContext, UpdateService.class);
                    updateIntent.putExtra(UpdateService.INTENT_WIDGETID, appWidgetId);
                    // Request code appWidgetId with FLAG_UPDATE_CURRENT keeps one such intent per
                    // widget.
                    PendingIntent pendingIntent = PendingIntent.getService(mContext,
                            appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.story_layout, pendingIntent);

                    Diagnostics.w(TAG, "WidgetUpdateContent - No data returned from server");
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        } catch (EOFException e) {
            Diagnostics.e(TAG, e);
        }
    }
}
