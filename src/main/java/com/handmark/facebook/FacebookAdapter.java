/*
 * Feeds a bookmark's item list from the Facebook graph path me/home, acting as that bookmark's
 * custom data handler. UpdateData either starts an auth dialog activity or asks FacebookSDK for a
 * full or delta update. onFacebookResponse turns the returned JSON array into FacebookItems,
 * prunes and saves the bookmark, and records the update time in shared preferences. initialize
 * must run first, because it sets mBookmarkItem, which the update, result, auth and logout
 * callbacks use. The constructor registers the adapter for session auth and logout events and
 * loads the saved update state. The view, menu and dialog hooks do nothing and return null or
 * false.
 */
package com.handmark.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.widget.BaseItemsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAdapter implements 
	CustomDataManager.CustomDataHandler,
	FacebookResultsListener,
	SessionEvents.LogoutListener,
	SessionEvents.AuthListener
{
    private static final String TAG = "com.handmark.facebook.FacebookAdapter";
    private static final String PREFS_NAME = "fbadapter";
    private static final String PREF_LAST_UPDATED = "lastUpdated";
    /**
     * Counts delta requests since the last full update; it is saved with the update time so the
     * count survives restarts.
     */
    private static final String PREF_DELTA_UPDATES = "deltaUpdates";
    private String mAttribute = "";
    private BookmarkItem mBookmarkItem = null;
	private Handler mHandler = new Handler();
	private String graphPath = "me/home";
	private int deltaUpdateCount = 0;
	/**
	 * Set when the auth activity is cancelled; it stops staleness checks from asking for updates
	 * until the next UpdateData clears it.
	 */
	private boolean cancelAuth = false;
	private Object csAuthLock = new Object();
	/**
	 * Static, so one auth flow at a time is shared by every adapter instance; it is read and
	 * written under csAuthLock.
	 */
	private static boolean inAuth = false;
    /**
     * Fifteen minutes in milliseconds (900000), used both for the staleness check and as the
     * bookmark's StaleLimit.
     */
    private static long STALE_TIME = 15 * 60 * 1000;
    /**
     * Time of the last successful update, or -1 when there has been none; -1 or 0 forces a full
     * request.
     */
    private long fbLastUpdated = -1;
    /**
     * Time the last request was sent; a successful response copies it into fbLastUpdated, so the
     * next delta request asks for posts since the request was sent.
     */
    private long fbLastUpdateRequestedAt = -1;
    		
	public FacebookAdapter() {
		SessionEvents.addLogoutListener(this);
		SessionEvents.addAuthListener(this);	
		getPrefs();
	}
	
    private void getPrefs() {
        SharedPreferences settings = Configuration.getActivityContext().getSharedPreferences(PREFS_NAME, 0);
    	fbLastUpdated = settings.getLong(PREF_LAST_UPDATED, -1);
    	deltaUpdateCount = settings.getInt(PREF_DELTA_UPDATES, 0);
    }
    
    private void setPrefs() {
        SharedPreferences settings = Configuration.getActivityContext().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(PREF_LAST_UPDATED, fbLastUpdated);
        editor.putInt(PREF_DELTA_UPDATES, deltaUpdateCount);
        editor.commit();
    }
    
	@Override
	public View getView(Object item, Context context, int nPosition, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void configureContainer(ViewGroup container) {
		// do nothing
	}

	@Override
	public boolean providesContainerSettings() {
		return false;
	}

	@Override
	public View getDetailView(Object item, Context context, View convertView) {
		return null;
	}

	@Override
	public Drawable getItemsBackgroundDrawable(Context context) {
		return null;
	}

	@Override
	public Drawable getDetailBackgroundDrawable(Context context) {
		return null;
	}

	@Override
	public boolean onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Object item) {
		return false;
	}

	@Override
	public boolean isEnabled(Object item) {
		return false;
	}

	@Override
	public boolean onItemClicked(Object item) {
		return false;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem menuItem, Object item) {
		return false;
	}

	@Override
	public boolean UpdateData(ISupportProgress progress) {
		cancelAuth = false;
		if (FacebookSDK.isAuthorized() && FacebookSDK.isLoggedIn()) {
			Diagnostics.v(TAG, "Update data - access token valid thru " + new Date(FacebookSDK.getInstance().facebook.getAccessExpires()));
			// A full update is needed when the bookmark has no items or no successful update has
			// been recorded.
			boolean doFullUpdateRequest = (
					(mBookmarkItem.getItemsCount() == 0) || 
					(fbLastUpdated <= 0));
			// delta updates are retried a few times, then reset to a full update;
			// a request within 3 seconds of the previous one or any dirty item also forces a full update
			if ((Math.abs(System.currentTimeMillis() - fbLastUpdateRequestedAt) >= 3000) &&
				(deltaUpdateCount <= 3)) {
				// A delta update is allowed only when the last request was at least 3 seconds ago
				// and the counter is at most 3. Even then, any item with dirty data switches to a
				// full update.
				Iterator<BaseItem> itr = mBookmarkItem.getItems().iterator();
				while (itr.hasNext()) {	
					FacebookItem item = (FacebookItem) itr.next();
				    if (item.isDirtyData()) {
					   doFullUpdateRequest = true;
					   break;
				    }
				}
			}
			else {
				// Worked example: starting from 0, four delta requests raise the counter to 4, so
				// the fifth call takes this branch, makes a full request and resets the counter to
				// 0.
				doFullUpdateRequest = true;
				deltaUpdateCount = 0;
			}
			fbLastUpdateRequestedAt = System.currentTimeMillis();
			if (doFullUpdateRequest) {
				FacebookSDK.requestUpdatesSince(0, graphPath, this);
			}
			else {
				// The new count is saved to preferences only when a response succeeds.
				deltaUpdateCount++;
				FacebookSDK.requestUpdatesSince(fbLastUpdated, graphPath, this);
			}
			Context context = Configuration.getActivityContext();
			if (context instanceof BaseActivity) {
				((BaseActivity)context).showProgress();
			}
		} else {
			// if an auth request is already in progress, don't do anything
			synchronized (csAuthLock) {
				if (!inAuth) {
					inAuth = true;

					// kick off the auth 
					Context context = Configuration.getActivityContext();
					// Falls back to the application context when no activity context is set.
					if (context == null) context = Configuration.getApplicationContext();
					Intent intent = new Intent(context, GenericDialog.class);
					intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.facebook.FacebookSimpleController");
					intent.putExtra("LAYOUT_ID", -1);
					if (!(context instanceof BaseActivity)) {
						// start activity from outside an active activity
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					// Only an Activity can start the auth dialog for a result. Otherwise inAuth is
					// cleared at once so a later call can try again.
					if (context instanceof Activity)
						((Activity)context).startActivityForResult(intent, 9009);
					else
						inAuth = false;
				}
			}
		}
		// Returns true on every path, whether it sent a request, started auth or did nothing.
		return true;
	}
	
	@Override
	public void updateAvailableItems(BaseItemsAdapter dataAdapter, boolean bRefreshData, boolean bInsertAds) {
	}

	@Override
	public void resetSession() {
	}

	@Override
	public boolean isContentStale() {
		boolean isStale = true;
		// A cancelled auth reports fresh content, so the refresh cycle does not relaunch the auth
		// dialog.
		if (cancelAuth) {
			if (Diagnostics.getInstance().isEnabled(3))
				Diagnostics.i(TAG, "FaceookAdapter staleness check -- authCancelled=true");
			isStale = false;
		} else if (FacebookSDK.isAuthorized() && FacebookSDK.isLoggedIn()) {
			// Worked example: an update 10 minutes ago gives remain = 600000, which is at most
			// 900000, so the content is fresh. With fbLastUpdated at -1, remain exceeds the limit
			// and the content is stale.
			long remain = System.currentTimeMillis() - fbLastUpdated;
			if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i(TAG, "Facebook staleness check -- -- remain=" +
						(STALE_TIME - remain));
			}	
			if (remain <= STALE_TIME) {
				isStale = false;
			}
		}
		else {
			Diagnostics.i(TAG, "Facebook staleness check -- expired access token, UPDATE!");
		}
		return isStale;
	}

	@Override
	public boolean onPrepareDialog(int dialog, Dialog alertDialog) {
		// does not use standard dialog(s)
		return false;
	}

	@Override
	public Dialog onCreateDialog(Context context, int dialog) {
		// does not use standard dialog(s)
		return null;
	}

	@Override
	public String getNoItemsString() {
		String message = "Waiting for data...";
		if (!FacebookSDK.isAuthorized()) message = "Facebook is not authorized.";
		return message; 
	}

	@Override
	public void initialize(Context context, String value) {
		if (Diagnostics.getInstance().isEnabled(3))
			Diagnostics.i(TAG, "initialize");
		// Throws if the Facebook SDK is disabled in Configuration, so a disabled build fails when
		// this handler is set up.
		if (!Configuration.facebookSDKEnabled()) throw new IllegalStateException("Facebook SDK not enabled!");
		mAttribute = value;
		Bookmark bmark = GroupDataCache.getInstance().getBookmarkWithAttribute(mAttribute);
		// If no bookmark carries the attribute, mBookmarkItem stays null.
		if (bmark != null) {
			mBookmarkItem = ItemsDataCache.getInstance().getBookmarkItemById(bmark.Id);
			mBookmarkItem.StaleLimit = STALE_TIME;
			mBookmarkItem.LoadBookmarkItem(false);
			mBookmarkItem.setExact(true);
		}			
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Diagnostics.getInstance().isEnabled(5)) {
			Diagnostics.v(TAG, "onActivityResult, resultCode" + resultCode + " ,intent:" + intent);
		}
		
		// 9009 is the request code UpdateData uses for the auth dialog. Resetting the update time
		// marks the bookmark for refresh, and clearing inAuth lets another auth start.
		if (requestCode == 9009) {
			mBookmarkItem.resetLastUpdated();
			if (resultCode == Activity.RESULT_CANCELED) {
				cancelAuth = true;
			}
			synchronized(csAuthLock) {
				inAuth = false;
			}
		} 
	}
	

	@Override
	public void onFacebookError() {
		Diagnostics.e(TAG, "onFacebookError");
		mBookmarkItem.resetLastUpdated();
		// Hides the progress indicator through the Handler created with this adapter, so the call
		// runs on that Handler's thread.
		mHandler.post(new Runnable() { 
			@Override
			public void run() {
				Context context = Configuration.getActivityContext();
				if (context instanceof BaseActivity) {
					((BaseActivity)context).hideProgress();
				}
			}
		});
	}

    @Override
	public void onFacebookResponse(String response, boolean deltaError) {
		try {
	        if (Diagnostics.getInstance().isEnabled(3)) {
				Diagnostics.i(TAG, response);
	        }
			JSONObject json = new JSONObject(response);
			JSONArray data = json.getJSONArray("data");
			try {
				// clear items if not delta request
				if (!deltaError) mBookmarkItem.clear();
				Diagnostics.v(TAG, "onFacebookResponse items returned: " + data.length());
				for (int i = 0; i < data.length(); ++i) {
					JSONObject jsonObject  = (JSONObject) data.get(i);
					FacebookItem item = new FacebookItem();
					item.parseJSON(jsonObject);
					item.setBookmarkId(mBookmarkItem.Id);
					mBookmarkItem.AddItem(item);
					if (Diagnostics.getInstance().isEnabled(5)) {
						Diagnostics.v(TAG, "added Facebook item " + item);
					}
				}
				Diagnostics.v(TAG, "after update have " + mBookmarkItem.getItemsCount());
				// Prunes only when the response returned items, keeping at most the 50 ids from
				// buildArticlesList.
				if (data.length() > 0) {
					mBookmarkItem.purgeInvalidArticles(mBookmarkItem.Id, buildArticlesList());
					Diagnostics.v(TAG, "after save have " + mBookmarkItem.getItemsCount());
				}
				// Stores the request time, not the response time, and saves it with the delta
				// count.
				fbLastUpdated = fbLastUpdateRequestedAt; 
				setPrefs();
				mBookmarkItem.setLastUpdatedNow();
				mBookmarkItem.SaveBookmarkItem();
				ItemsDataCache.getInstance().notifyPossibleChanges();
			} catch (JSONException e) {
				Diagnostics.e(TAG, e);
				mBookmarkItem.resetLastUpdated();
			}
		} catch (Exception e) {
			// Catches failures in parsing the response or reading its data array, and resets the
			// update time so the bookmark refreshes again.
			Diagnostics.e(TAG, e);
			mBookmarkItem.resetLastUpdated();
		} finally {
			// Runs on success and on failure, so the progress shown by UpdateData is always
			// hidden.
			mHandler.post(new Runnable() { 
				@Override
				public void run() {
					Context context = Configuration.getActivityContext();
					if (context instanceof BaseActivity) {
						((BaseActivity)context).hideProgress();
					}
				}
			});
		}
	}
    
	/**
	 * Sorts the items by FacebookItem's own ordering and joins the first 50 ids with commas, for
	 * example "a,b,c" for three items. An empty bookmark gives an empty string.
	 */
	private String buildArticlesList() {
		ArrayList<FacebookItem> listToSort = new ArrayList<FacebookItem>(mBookmarkItem.getItemsCount());
		final int size = mBookmarkItem.getItemsCount();
		for (int i = 0; i < size; i++) {
			listToSort.add((FacebookItem)mBookmarkItem.getItem(i));
		}
		Collections.sort(listToSort);
		int maxToInclude = Math.min(listToSort.size(), 50);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < maxToInclude; i++) {
			sb.append(listToSort.get(i).getId());
			sb.append(",");
		}
		if (sb.length() > 0) {
			// Drops the comma left after the last id.
			sb.setLength(sb.length() - 1);
		}
		Diagnostics.v(TAG, "articles to keep: " + sb.toString());
		return sb.toString();
	}
	

	@Override
	public void onAuthSucceed() {
		// Starts an update after a successful login unless the bookmark is still pending.
		if (!mBookmarkItem.isStillPending())
			UpdateData(null);
	}

	@Override
	public void onAuthFail(String error) {
	}

	@Override
	public void onLogoutBegin() {
	}

	@Override
	public void onLogoutFinish() {
		// Saves the emptied list and notifies listeners, so the Facebook items no longer show
		// after logout.
		mBookmarkItem.clear();
		mBookmarkItem.SaveBookmarkItem();
		ItemsDataCache.getInstance().notifyPossibleChanges();
	}
}
