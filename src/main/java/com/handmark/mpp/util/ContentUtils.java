/*
 * Static helpers that turn ads, stories, phone numbers and addresses into Intents for viewers, the
 * browser, the dialer and maps, plus one shared MediaPlayer for audio. The player, the current
 * audio source and the error listener are static state shared by playAudio, pauseAudio,
 * isPlayingAudio and MediaListener. Every launcher here adds FLAG_ACTIVITY_NEW_TASK when its
 * Context is not an Activity. SaveStory toggles an item's saved state in the saved bookmark and
 * pushes the change out to the data caches.
 */
package com.handmark.mpp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.ImageViewerActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.widget.BaseItemsAdapter;
import com.handmark.mpp.widget.NavigatorLayout;
import com.handmark.mpp.widget.NavigatorLayout6;

import java.io.IOException;
import java.net.URLEncoder;

public class ContentUtils {
	private final static String TAG = "ContentUtils";

	public static final String VIDEO_XML = "video/xml";
	
	// media type for video file enclosures
	public static final String VIDEO_GPP = "video/3gpp";

	// parameter names for passing URL and media type when launching media
	public static final String MEDIA_URL = "media_url";
	public static final String MEDIA_TYPE = "media_type";

	// private member holding reference to current instance of class
	private static ContentUtils mInstance = new ContentUtils();

	private static MediaPlayer mPlayer = null;
	/**
	 * Holds the source last prepared successfully. It is cleared on stop, on player error and
	 * before a new source is set, so a match with a URL means start() can resume it.
	 */
	private static String mAudioFile = "";
	
	private static MediaListener mMediaListener = null;

	public static void showAd(Context context, AdvertisingCache.AdvertisingItem item) {
		// Ads with an empty click URL do nothing; otherwise the click is reported before the view
		// intent starts.
		if (item.AdImageClickUrl.length() != 0) {
			item.reportClick();
			String url = item.AdImageClickUrl.replace(WAP, HTTP);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}

	/*
	 * Start video player with URL and media type as parameters
	 */
	public static void playVideo(Context context, String url, String type) {
		// A null URL does nothing. The target is found by the action string from resources, not by
		// a class.
		if (url != null) {
			Intent intent = new Intent();
			intent.setAction(context.getString(R.string.intent_action_view_video));
			intent.putExtra(MEDIA_URL, url);
			intent.putExtra(MEDIA_TYPE, type);
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	public static boolean isPlayingAudio(String url) {
		// True only for the URL last prepared and only while it is playing, so a paused track
		// gives false.
		return (mPlayer != null && mAudioFile.equals(url) && mPlayer.isPlaying());
	}
	
	public static void playAudio(Context context, String audioFileStr,
			MediaPlayer.OnCompletionListener cl) {
		if(audioFileStr != null) {
			// The first call creates the player and registers MediaListener only as its error
			// listener; playback is started directly after the blocking prepare() below.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mMediaListener = mInstance.new MediaListener();
				mPlayer.setOnErrorListener(mMediaListener);
			}
			try {
				// The completion listener is replaced on every call, even when resuming.
				mPlayer.setOnCompletionListener(cl);
				// The same source as last prepared resumes from the paused position instead of
				// reloading.
				if (mAudioFile.equals(audioFileStr)) {
					mPlayer.start();
				} else {
					if (mPlayer.isPlaying()) {
						mPlayer.stop();
						mPlayer.reset();
					} else {
						mPlayer.reset();
					}
					// Cleared before setDataSource, so if setDataSource or prepare throws, a later
					// call with this URL reloads instead of calling start() on an unprepared
					// player.
					mAudioFile = "";
					mPlayer.setDataSource(audioFileStr);
					mPlayer.prepare();
					mAudioFile = audioFileStr;
					mPlayer.start();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops rather than pauses and forgets the source, so the next playAudio reloads from the
	 * beginning.
	 */
	public static void pauseAudio() {
		if (mPlayer != null) {
			mAudioFile = "";
			mPlayer.stop();
		}
	}

	public static void pauseAudio(Context context, String audioFileStr) {
		if (audioFileStr != null && mPlayer != null) {
			// The loaded URL is paused and stays resumable; any other URL stops the current track
			// and forgets it.
			if (mAudioFile.equals(audioFileStr)) {
				mPlayer.pause();
			} else {
				mAudioFile = "";
				mPlayer.stop();
			}
		}
	}
	
	/**
	 * Only BaseItem objects add bookmark and story ids. The adapter must not be null, because
	 * usesCustomSort is always called on it.
	 */
	public static void viewItemDetail(Context context, Object item, BaseItemsAdapter adapter) {
		Intent intent = new Intent(context, ItemViewerActivity.class);
		if(item instanceof BaseItem) {
			intent.putExtra("BOOKMARKID", adapter.getBookmarkId());
			intent.putExtra("STORY_ID", ((BaseItem)item).getId());
		}
		if(adapter.usesCustomSort()) {
			intent.putExtra("ITEMS_ORDER", adapter.getItemsOrder());
		}
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	/**
	 * Takes the same extras as viewItemDetail but opens ImageViewerActivity.
	 */
	public static void viewFullImages(Context context, Object item, BaseItemsAdapter adapter) {
		Intent intent = new Intent(context, ImageViewerActivity.class);
		if(item instanceof BaseItem) {
			intent.putExtra("BOOKMARKID", adapter.getBookmarkId());
			intent.putExtra("STORY_ID", ((BaseItem)item).getId());
		}
		if(adapter.usesCustomSort()) {
			intent.putExtra("ITEMS_ORDER", adapter.getItemsOrder());
		}
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void viewFullImages(Context context, String bookmarkid, String id, int position) {
		Intent intent = new Intent(context, ImageViewerActivity.class);
		intent.putExtra("BOOKMARKID", bookmarkid);
		intent.putExtra("STORY_ID", id);
		// Only positive positions are passed, so 0 or a negative value leaves ITEMPOSITION unset.
		if(position > 0)
			intent.putExtra("ITEMPOSITION", position);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/*
	 * Any link starting with wap:// is rewritten to http://, whatever host
	 * follows the scheme.
	 */
	private final static String WAP = "wap://";
	private final static String HTTP = "http://";
	/**
	 * Any exception, such as a null item link or no activity to handle the intent, is caught and
	 * logged, and nothing is shown.
	 */
	public static void openInBrowser(Context context, BaseItem item) {
		try {
			if (item != null) {
				Intent intent = null;
				
				// If external browser is enabled, launch external browser
				if (Configuration.externalBrowserEnabled()) {
					intent = new Intent(Intent.ACTION_VIEW);
					Uri url = Uri.parse(item.getItemLink().replace(WAP, HTTP));
					intent.setData(url);
				} else {
					// otherwise, launch internal browser with correct URL
					intent = new Intent(context, GenericActivity.class);
					intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Web");
					intent.putExtra("LAYOUT_ID", R.layout.webview_activity);
					intent.putExtra("WebViewUrl", item.getItemLink().replace(WAP, HTTP));
				}
				if(!(context instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		}
	}
	
	/**
	 * Opens the dialer with the number filled in and does not place the call; for example, 123
	 * becomes tel:123.
	 */
	public static void dialPhone(String phn) {
		if (phn != null) {
			// determine which activity to use as parent for phone call
			Context context = Configuration.getActivityContext();
			if ( context == null ) 
				// If there isn't one, use the application context instead
				// but in that case, set the flag to start a new task
				context = Configuration.getApplicationContext();
			Intent intent = new Intent(Intent.ACTION_DIAL);
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			Uri url = Uri.parse("tel:" + phn);
			intent.setData(url);
			context.startActivity(intent);
		}
	}
	
	public static void mapLatLong(String latlong) {
		map(latlong, null);
	}
	
	public static void mapAddress(String addr) {
		map(null, addr);
	}
	
	/**
	 * Lat/long wins when both are given. For example, "40.7,-74.0" gives geo:40.7,-74.0?&z=20, and
	 * "Main St" gives geo:0,0?q=Main+St&z=20.
	 */
	private static void map(String latlong, String addr) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		StringBuilder uri = new StringBuilder("geo:");
		if(latlong != null) {
			uri.append(latlong).append("?");
		}
		else if(addr != null) {
			// This URLEncoder.encode overload uses the platform default charset.
			uri.append("0,0?q=").append(URLEncoder.encode(addr));
		}
		else {
			Diagnostics.e(TAG, "No valid specification for map request");
			return;
		}
		uri.append("&z=20");
		intent.setData(Uri.parse(uri.toString()));
		// determine which activity to use as parent for map view
		Context context = Configuration.getActivityContext();
		if ( context == null ) 
			// If there isn't one, use the application context instead
			// but in that case, set the flag to start a new task
			context = Configuration.getApplicationContext();
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	/**
	 * Non-static inner class, so it is created through mInstance. Returning false from onError
	 * makes MediaPlayer call the completion listener next.
	 */
	class MediaListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
	{

		public void onPrepared(android.media.MediaPlayer mp)
		{
			Diagnostics.d(TAG,"MediaListener.onPrepared");
			mp.start();
		}

		public boolean onError(android.media.MediaPlayer mp, int what, int extra)
		{
			Diagnostics.d(TAG,"MediaListener.onError - what=" + what);
			Toast.makeText(Configuration.getApplicationContext(), "Unable to play item at this time.",
					Toast.LENGTH_SHORT).show();
			// Forgetting the source makes the next playAudio for this URL reload instead of
			// resuming.
			mAudioFile = "";
			return false;
		}

	}
	/**
	 * Duplicates are resolved to their canonical item first. Nothing happens if no saved bookmark
	 * exists, and orgBookmarkId must not be null because equals is called on it.
	 */
	public static void SaveStory(Context ctx,BaseItem item, String orgBookmarkId) {
		if (item.isDupItem()) {
			item = item.resolveDupItem();
		}
		ItemsDataCache icache = ItemsDataCache.getInstance();
		BookmarkItem savebKmark = icache.getBookmarkForSaved();
		int toastId = R.string.save_toast;						// start with toast for marking as saved
		if (savebKmark != null) {
			int beforecount = savebKmark.getItemsCount(); 
			if (!item.isSaved()) {
				// The clone goes into the saved bookmark and the original is also flagged, so both
				// copies read as saved.
				BaseItem saved_story = item.clone();
				saved_story.setSaved(true);
				item.setSaved(true);
				savebKmark.AddItem(saved_story);
				savebKmark.Sort();
			}
			else {
				item.setSaved(false);
				toastId = R.string.save_toast_remove;		// change to toast for removal
				savebKmark.RemoveItem(item);
			}
			// When the toggle comes from the saved list, the story in its original bookmark gets
			// the new flag and that bookmark is marked dirty.
			if (orgBookmarkId.equals("GSAVED")) {
				BookmarkItem originalBmark = icache.getBookmarkItemById(item.getBookmarkId());
				if (originalBmark != null) {
					BaseItem orgStory = originalBmark.getItem(item.getId());
					if (orgStory != null) {
						orgStory.setSaved(item.isSaved());
						originalBmark.SetDirty();
					}
				}
			}
			if (ctx != null) {
				Toast toast = Toast.makeText(ctx, ctx.getText(toastId), Toast.LENGTH_SHORT);
				toast.show();
			}
			int aftercount = savebKmark.getItemsCount();
			savebKmark.SaveBookmarkItem();
			icache.setDirty();
			// Moving between empty and non-empty, such as 0 to 1 or 1 to 0, marks the parent
			// account modified; starting from 0 also sets the ignore-defaults flag.
			if (aftercount == 0 || beforecount == 0) {
				GroupDataCache.getInstance().setParentAccountModifiedFlag();
			}
			if (beforecount == 0) {
				GroupDataCache.getInstance().setIgnoreDefaultsFlag();
			}
			// Change notifications go out only from the saved list, from a NavigatorLayout6
			// navigator or from the item viewer.
			boolean nav6 = false;
			if (ctx instanceof ContentListActivity){
				ContentListActivity cla = (ContentListActivity)ctx;
				NavigatorLayout nl = cla.getNavigator();  
				if (nl instanceof NavigatorLayout6 ) {
					nav6 = true;
				}
				
			}
			if (orgBookmarkId.equals("GSAVED") || nav6 || ctx instanceof ItemViewerActivity)
			{
				ItemsDataCache.getInstance().notifyPossibleChanges();
			}
			GroupDataCache.getInstance().resetNotifications();
		}
	}

	
}
