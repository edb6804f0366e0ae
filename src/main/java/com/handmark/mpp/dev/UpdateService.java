/*
 * Keeps a process-wide FIFO queue of widget update requests and drains it on one background thread
 * at a time. Callers add requests with requestUpdate and then start the service. onStart turns
 * button intents into requests, and in every case except ACTION_DISABLED it makes sure a worker is
 * running. The worker, run, polls each request and re-renders that widget through updateAppWidget.
 * For widgets in play mode it also schedules an ACTION_NEXT alarm that comes back through onStart
 * ten seconds later. The queue and mThreadRunning are static and guarded by mLock, so they outlive
 * each service instance and are shared with the static helpers called from other classes.
 */
package com.handmark.mpp.dev;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.WidgetDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.util.VersionedScreenState;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The widget UpdateService - updates all news widgets in a FIFO queue.
 */
public class UpdateService extends Service implements Runnable {

    public static final String ACTION_PREV = "com.handmark.mpp.dev.ACTION_PREV";
    public static final String ACTION_NEXT = "com.handmark.mpp.dev.ACTION_NEXT";
    public static final String ACTION_REFRESH = "com.handmark.mpp.dev.ACTION_REFRESH";
    public static final String ACTION_PLAY = "com.handmark.mpp.dev.ACTION_PLAY";
    public static final String ACTION_DISABLED = "com.handmark.mpp.dev.ACTION_DISABLED";

    public static final String INTENT_WIDGETID = "widgetId";

    private static final String TAG = "UpdateService";

    /**
     * Single monitor for both the queue and mThreadRunning. The empty-check-and-clear-flag step
     * and the check-flag-and-start step share it, so a request added before the service is started
     * finds either a worker that will still see it or a cleared flag that makes onStart start a
     * new one.
     */
    private static Object mLock = new Object();

    /**
     * True from the moment onStart starts a worker until that worker's hasMoreUpdates finds the
     * queue empty.
     */
    private static boolean mThreadRunning = false;   // thread is running 

    /**
     * Pending requests in arrival order. The same widget may appear several times, and each entry
     * is rendered separately.
     */
    private static Queue<WidgetRequestHolder> mAppWidgetIds = new LinkedList<WidgetRequestHolder>();

    /**
     * Add update requests to the queue.
     * @param appWidgetId
     */
    public static void requestUpdate(WidgetRequestHolder[] appWidgetId) {
        // Adding does not start the worker. Callers must follow with a service start, or the
        // requests wait until the next onStart.
        synchronized (mLock) {
            for (WidgetRequestHolder id : appWidgetId) {
                mAppWidgetIds.add(id);
            }
        }
    }

    /**
     * Add update requests for the given widget ids to the queue.
     * @param mAppWidgetId
     */
    public static void requestUpdate(int[] mAppWidgetId) {
        synchronized (mLock) {
            for (int id : mAppWidgetId) {
                Diagnostics.d(TAG, "Added widgetId: " + id);
                mAppWidgetIds.add(new UpdateService.WidgetRequestHolder(id));
            }
        }
    }

    /**
     * Add an update request for the given widget id to the queue.
     * @param mAppWidgetId
     */
    public static void requestUpdate(int mAppWidgetId) {
        synchronized (mLock) {
            Diagnostics.d(TAG, "Added Id" + mAppWidgetId);
            mAppWidgetIds.add(new UpdateService.WidgetRequestHolder(mAppWidgetId));
        }
    }

    /**
     * Remove update requests from the queue.
     * @param appWidgetId
     */
    public static void removeUpdate(WidgetRequestHolder[] appWidgetId) {
        // remove(Object) uses the holder's default identity equals, so only these exact instances
        // are dropped, not other requests for the same widget id; the int[] overload removes by
        // id.
        synchronized (mLock) {
            for (WidgetRequestHolder id : appWidgetId) {
                mAppWidgetIds.remove(id);
            }
        }
    }

    /**
     * Remove the update requests for the given widget ids from the queue.
     * @param mAppWidgetId
     */
    public static void removeUpdate(int[] mAppWidgetId) {
        synchronized (mLock) {
            for (int id : mAppWidgetId) {
                // A fresh iterator per id scans the whole queue and removes every entry with that
                // id; for example, ids {7} on queue [7, 3, 7] leaves [3].
                Iterator<WidgetRequestHolder> it = mAppWidgetIds.iterator();
                while (it.hasNext()) {
                    if (it.next().mWidgetID == id) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Remove all updates from the queue.
     * @param not_used
     */
    public static void removeUpdate(String not_used) {
        // The argument is ignored; it only selects this overload.
        synchronized (mLock) {
            mAppWidgetIds.clear();
        }
    }

    /**
     * Get the next update from the queue.
     */
    private static WidgetRequestHolder getNextUpdate() {
        synchronized (mLock) {
            // An empty queue yields null.
            if (mAppWidgetIds.peek() == null) {
                return null;
            }
            return mAppWidgetIds.poll();
        }
    }

    /**
     * Updates the widget with the provided id.
     * 
     * @param context
     * @param appWidgetId
     * @return true if the widget has been updated.
     */
    public static boolean updateAppWidget(Context context, int appWidgetId, int direction, boolean forceRefresh) {
        // Returns false without rendering when the id has no provider info, when its provider is
        // neither NewsWidget nor NewsWidgetLarge, or when the builder returns null. direction and
        // forceRefresh pass unchanged to the builder.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo appWidget = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidget == null)
            return false;
        
        String className = appWidget.provider.getClassName();
                
        // Build the widget update for this widget id.
        RemoteViews views = null;
        if (className.equals(NewsWidget.class.getName())) {
        	views = NewsWidget.buildUpdate(context, appWidgetId, direction, forceRefresh);
        } else if (className.equals(NewsWidgetLarge.class.getName())) {
        	views = NewsWidgetLarge.buildUpdate(context, appWidgetId, direction, forceRefresh);
        }

        if (views != null) {
            // Update the App Widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return true;
        }
        return false;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // With a null intent the id stays 0 and the action stays empty, so no branch matches and
        // the method only makes sure the worker runs to drain anything already queued.
        int widgetId = 0;
        String action = "";
        if (intent != null) {
            // A missing extra gives -1. The widgetId > 0 guards below reject both -1 and 0, which
            // is AppWidgetManager.INVALID_APPWIDGET_ID.
            widgetId = intent.getIntExtra(INTENT_WIDGETID, -1);
            action = intent.getAction();
        }
        Diagnostics.i(TAG, "onStart - widgetId: " + widgetId  + " action: " + action);
        if (ACTION_PREV.equals(action)) {
        	Diagnostics.d(TAG, "Requested ACTION_PREV action - widgetId=" + widgetId);            
        	// The builder receives direction -1 for ACTION_PREV, 1 for ACTION_NEXT and 0 for every
        	// other request.
        	if (widgetId > 0)
        		UpdateService.requestUpdate(new WidgetRequestHolder[]{ new WidgetRequestHolder(widgetId, -1) });        	        
        } else if (ACTION_NEXT.equals(action)) {
        	Diagnostics.d(TAG, "Requested ACTION_NEXT action - widgetId=" + widgetId);
        	if (widgetId > 0)
        		UpdateService.requestUpdate(new WidgetRequestHolder[]{ new WidgetRequestHolder(widgetId, 1) });        	        
        } else if (ACTION_REFRESH.equals(action)) {
        	if (widgetId > 0) {
	        	Diagnostics.d(TAG, "ACTION_REFRESH - widgetId=" + widgetId);
	        	// if it is a refresh, force the refresh of content.       	
	        	UpdateService.requestUpdate(new WidgetRequestHolder[]{ new WidgetRequestHolder(widgetId, true)});        	        
        	}
        } else if (ACTION_PLAY.equals(action)) {
        	if (widgetId > 0) {
	            // Toggle play mode
	        	WidgetDataCache dataCache = WidgetDataCache.getInstance();
	        	// Flips the stored flag, e.g. on becomes off; the log line below rereads it to
	        	// show the new state.
	        	dataCache.setIsPlayMode(widgetId, !(dataCache.isPlayMode(widgetId)));
	        	Diagnostics.d(TAG, "ACTION_PLAY - widgetId=" + widgetId + " - on: " + dataCache.isPlayMode(widgetId));
	        	// Redraws at direction 0 so the widget reflects the new play state.
	        	UpdateService.requestUpdate(new WidgetRequestHolder[]{ new WidgetRequestHolder(widgetId, 0)});

	            // use the same mechanism as next action
	        	if (dataCache.isPlayMode(widgetId) == false) {
	            	// This intent matches the one run schedules (same action, component and
	            	// request code widgetId; PendingIntent matching ignores extras), so cancel
	            	// finds the pending ACTION_NEXT alarm and play stops.
	            	Intent updateIntent = new Intent(ACTION_NEXT);
	                updateIntent.setClass(UpdateService.this, UpdateService.class);
	                updateIntent.putExtra(INTENT_WIDGETID, widgetId);
	        	    	
	                Diagnostics.i(TAG, "Removing next update for: " + widgetId );
	                PendingIntent pendingIntent = PendingIntent.getService(this, 
	                		widgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	                AlarmManager alarmMgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
	                // Remove old update refs       
	                alarmMgr.cancel(pendingIntent);
	            }
        	}
        } else if (ACTION_DISABLED.equals(action)) {
        	Diagnostics.d(TAG, "ACTION_DISABLED - disabled button pressed, do nothing");  
            // Returns before the worker check, so a disabled-button tap neither queues nor renders
            // anything.
            return;
        }

        // Runs after any enqueue above, so a newly started worker sees that request.
        synchronized (mLock) {
            if (!mThreadRunning) {
                // Wake the Content Update thread
                mThreadRunning = true;
                new Thread(this).start();
            }
        }
    }

    /**
     * Is there another update to process?
     * @return boolean
     */
    private static boolean hasMoreUpdates() {
        // Clearing the flag in the same locked block as the empty check means a request added
        // after this returns false needs onStart to start a new worker.
        boolean hasMore = false;
        synchronized (mLock) {
            if (!mAppWidgetIds.isEmpty())
                hasMore = true;
            // if nothing left, kill the thread here.
            if (!hasMore)
                mThreadRunning = false;
        }
        return hasMore;
    }

    @Override
    public void run() {
        int appWidgetId = -1;
        Configuration.setApplicationContext(this);
        // Lets code called on this worker thread create a Handler, which needs a prepared Looper.
        // loop() is never called, so messages posted to such a Handler are not processed here.
        Looper.prepare();
        // The loop ends only after hasMoreUpdates has seen an empty queue and cleared the flag.
        while (hasMoreUpdates()) {
        	WidgetRequestHolder nWidget = getNextUpdate();
            appWidgetId = nWidget.mWidgetID;
            Diagnostics.v(TAG, "run - Widget ID:" + appWidgetId + "");
            
            // With the screen off, the request is consumed without rendering and without removal.
            // When rendering fails, every further queued request for that id is dropped as well.
            if (VersionedScreenState.isScreenOn(this)
            		&&
                !UpdateService.updateAppWidget(UpdateService.this, appWidgetId, nWidget.mDirection, nWidget.mForceRefresh)) {
                // update wasn't successful so remove this widgetid
            	Diagnostics.d(TAG, "Remove from update Widget ID:" + appWidgetId + "");
                UpdateService.removeUpdate(new int[] { appWidgetId });
            }

            // Check to see if this is a play_mode widget
            WidgetDataCache dataCache = WidgetDataCache.getInstance();
            // Rescheduling runs whether or not the screen is on or the render succeeded, so a
            // play-mode widget keeps receiving ACTION_NEXT every REFRESH_UPDATE_INTERVAL ms until
            // its play flag is cleared.
            Boolean isPlayMode = dataCache.isPlayMode(appWidgetId);
        	if (isPlayMode) {
        		// Generate the next update for this widget in 10 seconds.
        		Intent updateIntent = new Intent(ACTION_NEXT);
                updateIntent.setClass(UpdateService.this, UpdateService.class);
                updateIntent.putExtra(INTENT_WIDGETID, appWidgetId);
        	    	long nextTime = System.currentTimeMillis() + REFRESH_UPDATE_INTERVAL;
                Diagnostics.i(TAG, "Scheduling next update for: " + appWidgetId + " time: " + nextTime);
                PendingIntent pendingIntent = PendingIntent.getService(this, 
                		appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmMgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
                // Set the next update to 10 seconds.  
                // Remove old update refs       
                alarmMgr.cancel(pendingIntent);
                // RTC uses wall-clock time and does not wake a sleeping device. For example, now =
                // 1,000,000 ms fires at 1,010,000 ms. Request code appWidgetId with
                // FLAG_UPDATE_CURRENT keeps one such alarm per widget.
                alarmMgr.set(AlarmManager.RTC, nextTime, pendingIntent);
        	}
        }
        // Stops the service once the queue is drained; the static queue and lock remain for the
        // next start.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }
    
    /**
     * 10 * 1000 = 10,000 ms, the play-mode step between items.
     */
    private static final long REFRESH_UPDATE_INTERVAL = 10 * 1000;

	/**
	 * Request for widget update.
	 */
	public static class WidgetRequestHolder {
		
		/**
		 * Widget to render; removeUpdate(int[]) matches on this field.
		 */
		protected int mWidgetID;
		/**
		 * -1, 0 or 1 as set by onStart; 0 for plain refreshes and new requests.
		 */
		protected int mDirection;
		/**
		 * True only on the ACTION_REFRESH path; passed to the builder as forceRefresh.
		 */
		protected boolean mForceRefresh = false;
		
		public WidgetRequestHolder(int widgetId, int direction) {
			mWidgetID = widgetId;
			mDirection = direction;
		}

		public WidgetRequestHolder(int widgetId, boolean forceRefresh) {
			mWidgetID = widgetId;
			mDirection = 0;
			mForceRefresh = forceRefresh;
		}

		public WidgetRequestHolder(int widgetId) {
			mWidgetID =widgetId;
			mDirection = 0;
		}
	}
   
}
