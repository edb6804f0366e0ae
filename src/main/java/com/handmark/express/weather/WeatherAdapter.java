/*
 * Keeps a weather channel's saved locations in one bookmark item, stores their ids as a
 * comma-joined string in shared preferences, and sends them to weather requests. initialize finds
 * the bookmark for an attribute and registers the forecast parser. If an account exists it seeds
 * an empty bookmark from preferences; otherwise it starts account creation, and its completion
 * reloads preferences and requests data. Locations come from preferences, from the city picker
 * result, or from the device position turned into an address, and every add goes through
 * addLocation, which drops duplicate ids. The add dialog (id 9003) is shared through mDialog by
 * dialog callbacks, handler progress callbacks and worker threads.
 */
package com.handmark.express.weather;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.express.common.ExpressSettings;
import com.handmark.express.common.OnAccountCreateListener;
import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SuperCallAccountMgmt;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.express.data.weather.ForecastParser;
import com.handmark.express.data.weather.LocationItem;
import com.handmark.express.data.weather.LocationUpdatedListener;
import com.handmark.express.server.SupercallWeather;
import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GeoLocation;
import com.handmark.mpp.data.GeoLocationListener;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.LocationUtils;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.BaseItemsAdapter;
import com.handmark.mpp.widget.ListActionItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class WeatherAdapter implements CustomDataManager.CustomDataHandler, OnAccountCreateListener, Enclosure.ImageReadyListener,  
			GeoLocationListener, LocationUpdatedListener 
{
	private static final String TAG = "express:WeatherAdapter";
	/**
	 * Used both as the SharedPreferences file name and as the channel for account checks and
	 * account creation.
	 */
	private static final String CHANNEL = "WEATHER";
	private static final String LOCATIONS = "locations";
	/**
	 * A regex for a literal '+', the separator in location ids, so an id such as "City+ST+CC" gets
	 * the title "City,ST,CC".
	 */
	private static final String ID_DELIM = "\\+";
	
	private String mAttribute = "";
	private BookmarkItem mBookmarkItem = null;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the adapter, so its
	 * post() calls run there; it also receives the progress callbacks from proxy servers.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * Set by onCreateDialog and onPrepareDialog, and cleared in onFinishedProgress once a lookup
	 * resolves to a stored location.
	 */
	private Dialog mDialog = null;
	/**
	 * Written by addCurrentLocation and read later in onLocationChanged, which may run from a
	 * geolocation callback; when true, failures show nothing and no data update is requested.
	 */
	private boolean mSilent = true;

	/**
	 * Runs the current-location lookup on a new thread because geocoding retries and sleeps would
	 * block the caller; false makes failures visible to the user.
	 */
	View.OnClickListener mOnClickAddCurrent = new View.OnClickListener() 
	{
		public void onClick(View view)
		{
			(new Thread(new Runnable(){
				public void run()
				{
					addCurrentLocation(false);
			        }
			})).start();
		}
	};

	
	/**
	 * Opens the pick list, whose result comes back to onActivityResult under request code 9004;
	 * the activity context must be an Activity for the cast.
	 */
	View.OnClickListener mOnClickPicker = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			// start activity for select item
			Context context = Configuration.getActivityContext();
			if (context != null)
			{
				Intent pickIntent = new Intent(context, GenericActivity.class);
				pickIntent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.common.PickListController");
				pickIntent.putExtra("LAYOUT_ID",  R.layout.express_pick_list);
				pickIntent.putExtra("type", "weather");
				((Activity)context).startActivityForResult(pickIntent, 9004);	
			}		
		}
	};
	
	/**
	 * Captured in updateAvailableItems after sorting and passed to the viewer, so the viewer gets
	 * the same row order as the list.
	 */
	private String mItemsOrder;

	/**
	 * Writes each item id followed by a comma, so ids A and B become "A,B,"; reloadPrefs skips the
	 * empty trailing piece. With zero items it stores "", and the next reloadPrefs then falls back
	 * to the "myLocations" property. A null bookmark writes nothing.
	 */
	protected static void savePrefs(BookmarkItem mBookmarkItem) 
	{
		if (mBookmarkItem != null)
		{
			SharedPreferences settings = Configuration.getApplicationContext().getSharedPreferences(CHANNEL, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// we have to preserve current settings
			int count = mBookmarkItem.getItemsCount();
			StringBuilder sb = new StringBuilder();
			
			for (int i = 0; i < count; i++)
				sb.append(mBookmarkItem.getItem(i).getId()).append(",");
	        editor.putString(LOCATIONS, sb.toString()); 
	        editor.commit();
		}	        
	}

	/**
	 * Rebuilds the bookmark's items from stored ids, then tries a silent current-location add;
	 * mBookmarkItem must already be set by initialize.
	 */
	protected void reloadPrefs() 
	{
		Context context = Configuration.getApplicationContext();
		Resources res = context.getResources();
		SharedPreferences settings = context.getSharedPreferences(CHANNEL, Activity.MODE_PRIVATE);
		
        String symbolPrefs = settings.getString(LOCATIONS, "");
        
        if (symbolPrefs == null || symbolPrefs.length() == 0)
        	symbolPrefs = Configuration.getProperty("myLocations");
        
		// Clearing first means addLocation's duplicate check only compares against ids loaded in
		// this pass, and each add rewrites preferences from this new list.
		mBookmarkItem.clear();
		String[] locations = symbolPrefs.split(",");
		
		for (String loc : locations)
		{
			if (loc.trim().length() != 0)
			{
				BaseItem location = new RssItem();
				location.setItemId(loc);
				location.setTitleRaw(loc.replaceAll(ID_DELIM, ","));
				location.setItemLink(res.getString(R.string.share_this_app_url));
				location.setAttribute(mBookmarkItem.getAttributes());
				// "location" is the same key the ForecastParser is registered under in initialize.
				location.setCustomAttribute("location");
				location.setAttribute(location.getAttributes());
				Diagnostics.d(TAG, "loadedPref = "+ loc);
				addLocation(mBookmarkItem, location);
			}
		}	
        // Silent, so a missing permission or a failed lookup neither prompts nor toasts; it may
        // geocode and sleep on the calling thread.
        addCurrentLocation(true);	
	}	

	
	/**
	 * Returns true only when the id is new; null arguments or an id already present leave
	 * everything untouched and return false. On success it attaches the item to the bookmark, then
	 * persists preferences and the item cache and notifies listeners.
	 */
	boolean addLocation(BookmarkItem bookmarkItem, BaseItem newLocation)
	{
		boolean itemWasAdded = false;
		if (bookmarkItem != null && newLocation != null)
		{
			ArrayList<BaseItem> locations = bookmarkItem.getItems();
			boolean hasDuplicate = false;
			for (BaseItem location : locations)
			{
				if (location.getId().equals(newLocation.getId()))
				{
					hasDuplicate = true;
					break;
				}
			}
			if (hasDuplicate)
			{
				Diagnostics.w(TAG, "Ignoring duplicate location " + newLocation.getId());
			}
			else
			{
				newLocation.setBookmarkId(bookmarkItem.Id);
				bookmarkItem.AddItem(newLocation);
				savePrefs(bookmarkItem);
				ItemsDataCache.SaveToCache();
				ItemsDataCache.getInstance().notifyPossibleChanges();
				itemWasAdded = true;
			}
		}
		return itemWasAdded;
			
	}

	/**
	 * Removes the item, then saves the cache, notifies listeners and rewrites the preference list
	 * without this id.
	 */
	void removeLocation(BaseItem location)
	{
		mBookmarkItem.RemoveItem(location);
		ItemsDataCache.SaveToCache();
		ItemsDataCache.getInstance().notifyPossibleChanges();
		savePrefs(mBookmarkItem);
	}

	
	/**
	 * Handles proxy-server callbacks; view updates go through post() so they run on this handler's
	 * Looper.
	 */
	private class MyHandler extends Handler implements ISupportProgress
	{
		public void onCommandCompleted(ISupportSupercall sc) 
		{
			// Only call id 400, marked as account creation, is acted on; it repeats the steps of
			// onCreateSucceeded.
			switch (sc.getCallId())
			{
			// account create
			case 400:
				reloadPrefs();
				mBookmarkItem.SaveBookmarkItem();
				UpdateData(null);
				savePrefs(mBookmarkItem);
				break;
			default:
				break;
			}
		}

		public void onCommandError(ISupportSupercall sc) 
		{
			// The cast assumes every failing call here is a weather call; any other type throws
			// ClassCastException.
			SupercallWeather weatherSC = (SupercallWeather)sc;
			String newLocation = weatherSC.getLocationId();
			Diagnostics.e(TAG,"ERROR finding weather location " + newLocation);
			if (newLocation != null)
			{
				mBookmarkItem.RemoveItem(newLocation);
				ItemsDataCache.getInstance().notifyPossibleChanges();
			}
			// The callback may arrive off the UI thread, so the dialog is updated through post();
			// it shows the failure text, hides the spinner and re-enables both buttons for another
			// try.
			post(new Runnable() 
			{
				public void run() 
				{
					if (mDialog != null)
					{
						TextView tv = (TextView)mDialog.findViewById(R.id.weather_message);
						tv.setText(Configuration.getApplicationContext().getResources().getString(R.string.unable_to_add));
						ProgressBar pb = (ProgressBar)mDialog.findViewById(R.id.weather_progress);	
						if (pb != null)
							pb.setVisibility(View.GONE);	
						Button b = (Button)mDialog.findViewById(R.id.currentLocation);	
						b.setEnabled(true);
						b = (Button)mDialog.findViewById(R.id.cityPicker);	
						b.setEnabled(true);
					}
				}
			});
		}
			
		@Override
		public void onAccountError(MppServerBase ps) 
		{
		}

		/**
		 * Only content requests act here; account requests are skipped. It saves the bookmark and
		 * notifies listeners, then treats the last call in the request as the location just asked
		 * for. If that id is stored and the dialog exists, the dialog is dismissed when showing
		 * and, on completion code 200, the viewer opens on that location.
		 */
		public void onFinishedProgress(MppServerBase psBase, int completionCode) 
		{
			if (psBase instanceof SupercallProxyServer)
			{
				SupercallProxyServer ps = (SupercallProxyServer)psBase;
				if (!ps.isAccountMgmt())					
				{
					mBookmarkItem.SaveBookmarkItem();	
					ItemsDataCache.getInstance().notifyPossibleChanges();
					BaseItem newLocation = null;
					SupercallWeather weatherSC = (SupercallWeather) ps.Items.get(ps.Items.size()-1);
					if (weatherSC != null)
					{
						newLocation = mBookmarkItem.getItem(weatherSC.getLocationId());
					}
					if (newLocation != null && mDialog != null )
					{
						if (mDialog.isShowing())
						{
							mDialog.dismiss();
							if (completionCode == 200)
							{
								Context context = Configuration.getActivityContext();
								if (context == null)
									context = Configuration.getApplicationContext();
								Intent theIntent = new Intent(context, ItemViewerActivity.class);
								if (!(context instanceof BaseActivity))
									theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								theIntent.putExtra("BOOKMARKID", mBookmarkItem.Id);
								theIntent.putExtra("STORY_ID", newLocation.getId());
								theIntent.putExtra("ITEMS_ORDER", mItemsOrder);
								context.startActivity(theIntent);
								
						    }
						}
						// Cleared whether or not it was showing, so later progress events no
						// longer touch this dialog.
						mDialog = null;
					}
				}
			}
			return;
		}

		
		/**
		 * Defers the dialog changes to mStartProgressTask on the handler's thread.
		 */
		public void onStartProgress(MppServerBase ps) 
		{
			post(mStartProgressTask);
		}
	}
	

	/**
	 * Does nothing when no bookmark matches the attribute, which leaves mBookmarkItem null.
	 */
	public void initialize(Context context, String attribute) 
	{
		Diagnostics.i(TAG, "initialize");
		mAttribute = attribute;
		Bookmark bmark = GroupDataCache.getInstance().getBookmarkWithAttribute(mAttribute);
		if (bmark != null)
		{
			ContentParserFactory.getInstance().registerParser("location",  new ForecastParser(true));
			mBookmarkItem = ItemsDataCache.getInstance().getBookmarkItemById(bmark.Id);		
			// 15 * 60 * 1000 = 900000 ms.
			mBookmarkItem.StaleLimit = 15 * 60 * 1000;	// Max out at 15 minutes
			mBookmarkItem.LoadBookmarkItem(false);
			mBookmarkItem.setExact(true);
			
			if (ExpressSettings.getInstance().isAccountCreated(CHANNEL))
			{
				// With an account, preferences are read only when the cached bookmark is empty, so
				// cached items take precedence.
				if (mBookmarkItem.getItemsCount() == 0)
				{
					reloadPrefs();
					mBookmarkItem.SaveBookmarkItem();
				}
			}
			else
			{ 
				// Only one account creation runs at a time; if one is already under way this
				// adapter registers as listener so onCreateSucceeded runs when it finishes.
				if (!ExpressSettings.getInstance().isAccountCreateInProcess())
				{
		            // The flag is set before the thread starts, so a later call here or in
		            // UpdateData won't start a second request.
		            ExpressSettings.getInstance().setAccountCreateInProcess(true);
					SupercallProxyServer ps = ProxyServerBase.InitializeAcctMgmtRequest(mHandler);		
					SuperCallAccountMgmt.RequestAccountCreate(ps, CHANNEL);
					ps.setAllowNoAccount(true);
					(new Thread(ps)).start();
				}
				else
				{
					SuperCallAccountMgmt.setOnAccountCreateListener(this);
				}
			}
		}
	}
	
	
	public void resetSession() 
	{
	}
	
	
	
	
	/**
	 * Rebuilds items from preferences (including the silent current-location attempt), saves the
	 * bookmark, requests data without an observer, then rewrites preferences.
	 */
	public void onCreateSucceeded() 
	{
		Diagnostics.i(TAG, "onCreateSucceeded " + mAttribute);
		reloadPrefs();
		mBookmarkItem.SaveBookmarkItem();
		UpdateData(null);
		savePrefs(mBookmarkItem);
	}
	
	public void onCreateFailed() 
	{
		Diagnostics.i(TAG, "onCreateFailed " + mAttribute);
	}	
	
    public Drawable getItemsBackgroundDrawable(Context context) 
    {
    	// An empty property value gives null, meaning no background.
    	String name = Configuration.getProperty("news_items_background");
    	return (name.length() > 0)?Utils.getDrawable(context, name):null;
    }	
	
    public Drawable getDetailBackgroundDrawable(Context context) 
    {
    	 return Utils.getDrawable(context, "pageone_bg");   
    }	
    
    /**
     * Returns false for any id but 9003; for 9003 it rebinds mDialog to the dialog being shown and
     * resets it to its idle look with both buttons enabled and spinner and message hidden.
     */
    public boolean onPrepareDialog(int dialogId, Dialog dialog)
	{
		boolean result = true;
		if( dialogId == 9003 )
		{
			mDialog = dialog;
			Button b = (Button)mDialog.findViewById(R.id.currentLocation);	
			b.setEnabled(true);
			b = (Button)mDialog.findViewById(R.id.cityPicker);	
			b.setEnabled(true);
			ProgressBar pb = (ProgressBar)mDialog.findViewById(R.id.weather_progress);	
			if (pb != null)
				pb.setVisibility(View.GONE);	
			TextView tv = (TextView)mDialog.findViewById(R.id.weather_message);
			if (tv != null)
				tv.setVisibility(View.GONE);
		}
		else
		{
			result =  false;
		}

		return result;
	}    
    
    /**
     * Returns null for ids other than 9003; the picker and current-location buttons are wired
     * here, once per created dialog.
     */
    public Dialog onCreateDialog(Context context, int dialogId)
	{
		Dialog dialog = null;
		if( dialogId == 9003 )
		{
			mDialog = new Dialog(context);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.express_add_weather);
			Button b  = (Button)mDialog.findViewById(R.id.cityPicker);
			if (b != null)
				b.setOnClickListener(mOnClickPicker);			
			b  = (Button)mDialog.findViewById(R.id.currentLocation);
			if (b != null)
				b.setOnClickListener(mOnClickAddCurrent);			
			ProgressBar pb = (ProgressBar)mDialog.findViewById(R.id.weather_progress);	
			if (pb != null)
				pb.setVisibility(View.GONE);		
			dialog = mDialog;
		}

		return dialog;
	}    
    
    
    /**
     * Shows the spinner and the "checking" text and disables both buttons so no second lookup
     * starts during this one; onCommandError and onPrepareDialog enable them again.
     */
    private final Runnable mStartProgressTask = new Runnable() 
    {
    	public void run() 
    	{
    		Dialog mDialog = WeatherAdapter.this.mDialog; // the worker thread clears the field when the lookup ends
    		if (mDialog != null)
    		{
				ProgressBar pb = (ProgressBar)mDialog.findViewById(R.id.weather_progress);		
				if (pb != null)
					pb.setVisibility(View.VISIBLE);		
				TextView tv = (TextView)mDialog.findViewById(R.id.weather_message);	
				if (tv != null)
				{
					tv.setVisibility(View.VISIBLE);	
					tv.setText(R.string.checking_weather);	
					tv.setTextColor(Color.WHITE);
				}
				Button b = (Button)mDialog.findViewById(R.id.currentLocation);	
				b.setEnabled(false);
				b = (Button)mDialog.findViewById(R.id.cityPicker);	
				b.setEnabled(false);
    		}
    	}
    };
    
	/**
	 * Three paths: location not permitted (dismiss the dialog, prompt unless silent), no position
	 * yet (request one with this as listener), or a known position (resolve it now on this
	 * thread).
	 */
	private void addCurrentLocation(boolean silent)
	{
		mSilent = silent;
		Context context = Configuration.getApplicationContext();
		if (!LocationUtils.canRequestLocation(context))
		{
			Diagnostics.w(TAG, "addCurrentLocation - location information not allowed.");
			if (mDialog != null)
				mDialog.dismiss();
			if (!silent)
				LocationUtils.promptToEnableGeoLocation(Configuration.getActivityContext());
		}
		else
		{
			if (!LocationUtils.isGeoLocationAvailable())
			{
				// Looper.prepare throws if the thread already has a Looper, so it runs only on the
				// non-silent path, which the click listener starts on a new thread.
				if (!mSilent)
					Looper.prepare();
				LocationUtils.requestGeoLocation(context, this); 
			}
			else
			{
				onLocationChanged(LocationUtils.getGeoLocation(context));
			}
		}
	}
		
	/**
	 * Acts only on picker results (9004) with extras; the "location" extra is an id, built into an
	 * item exactly as in reloadPrefs. The update request passes mHandler so onFinishedProgress can
	 * close the dialog and open the new location.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 9004 && data != null && data.getExtras() != null)			
		{
			// just an item ID
			String strLocation = (String)data.getExtras().get("location");
			Diagnostics.v(TAG, "selection was " + strLocation);
			BaseItem newLocation = new RssItem();
			newLocation.setItemId(strLocation);
			newLocation.setTitleRaw(strLocation.replaceAll(ID_DELIM, ","));
			newLocation.setItemLink(Configuration.getApplicationContext().getResources().getString(R.string.share_this_app_url));
			newLocation.setAttribute(mBookmarkItem.getAttributes());
			newLocation.setCustomAttribute("location");
			newLocation.setAttribute(newLocation.getAttributes());
			addLocation(mBookmarkItem, newLocation);
			CustomDataManager.getInstance().requestDataUpdate(mBookmarkItem.getAttributes(), mHandler);
		}
	}
	
    /**
     * An empty bookmark is never stale. Otherwise the remaining time is 900000 ms minus the time
     * since the last update, and anything under one second, including negatives, counts as zero.
     * Last update 899.5 s ago leaves 500 ms, so the bookmark is stale.
     */
    public boolean isContentStale()
    {
    	boolean isContentStale = false;

    	if (mBookmarkItem.getItemsCount() > 0)
    	{
    		// time limit in milliseconds
    		long updateMinutes = 15 * 60 * 1000;
			long mins = updateMinutes - (System.currentTimeMillis() - mBookmarkItem.getLastUpdated());
			if (mins < 1000)
				mins = 0;
			if (Diagnostics.getInstance().isEnabled(3))
				Diagnostics.i(TAG, "staleness check -- remain=" + mins);
			if (mins == 0)
				isContentStale = true;
    	}
        return isContentStale;
    }	
	
	/**
	 * Always returns true. With an account, every stored location becomes one weather call in a
	 * single proxy request on a new thread, and the bookmark is marked pending; no locations means
	 * no request. Without an account it starts account creation unless one is running.
	 */
	public boolean UpdateData(ISupportProgress observer) 
	{
		Diagnostics.i(TAG, "UpdateData");
		if (mBookmarkItem != null)
		{
			if (ExpressSettings.getInstance().isAccountCreated(CHANNEL))
			{
				SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(observer);
				int count = mBookmarkItem.getItemsCount();
		    
				if (count > 0 )
				{
					for (int i = 0; i < count; i++)
					{
						ps.Items.add(new SupercallWeather(mBookmarkItem.getItem(i).getId(), this));
					}
					mBookmarkItem.setLastUpdatedPending();
					(new Thread(ps)).start();
				}
			}
			else
			{
				if (!ExpressSettings.getInstance().isAccountCreateInProcess())
				{
		            ExpressSettings.getInstance().setAccountCreateInProcess(true);
					SupercallProxyServer ps = ProxyServerBase.InitializeAcctMgmtRequest(mHandler);		
					SuperCallAccountMgmt.RequestAccountCreate(ps, CHANNEL);
					ps.setAllowNoAccount(true);
					(new Thread(ps)).start();
				}
			}
		}			
		return true;
	}

	
    public String getNoItemsString() 
    {
    	return Configuration.getApplicationContext().getResources().getString(R.string.nolocations_added);    
    }
    
	
    public boolean isEnabled(Object item) 
    { 
    	return true; 
    } 	
	
    /**
     * The add-action row opens dialog 9003 through the current BaseActivity. A location with no
     * parsed content or zero current entries gets a toast and a refetch of just that id. Any other
     * case returns false so the caller handles the click.
     */
    public boolean onItemClicked(Object item) 
    { 
    	boolean itemHandled = false;
        if( item instanceof ListActionItem )
        {		
            if( ((ListActionItem)item).Id.equals("ActionAddItem") )
            {
                Context context = Configuration.getActivityContext();
                if (context instanceof BaseActivity)
                {
                	((BaseActivity)context).showDialog( 9003 );
                	itemHandled = true;
                }
                else
                	Diagnostics.e(TAG, "onItemClicked; not a BaseActivity");
            }
        }	
        else if( item instanceof BaseItem )
        {
			BaseItem sItem = (BaseItem)item;
	        Object location = sItem.getParsedContent();
	        
	        // if content has no items try again
	        if (location == null || ((LocationItem)location).getCurrentCount() == 0)
	        {
	        	Context context = Configuration.getApplicationContext();
	        	Toast.makeText(context, context.getResources().getString(R.string.no_location_access), Toast.LENGTH_SHORT).show();
	        	// The activity context is assumed to be a BaseActivity; it becomes the request's
	        	// progress observer.
	        	BaseActivity activity = (BaseActivity)Configuration.getActivityContext();
				SupercallProxyServer ps = SupercallProxyServer.InitializeContentRequest(activity);
				ps.Items.add(new SupercallWeather(sItem.getId(), this));
				(new Thread(ps)).start();
				itemHandled = true;
	        }
        }
    	return itemHandled; 
    }	
	
	/**
	 * Only location items get the weather menu, and only when an activity context exists to
	 * inflate it.
	 */
	public boolean onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Object item)
	{
		boolean handled = false;
		if (item instanceof BaseItem)
		{
			BaseItem weatherStory = (BaseItem)item;
			if (weatherStory.isLocation())
			{		
				Activity ala = (Activity)Configuration.getActivityContext();
				if (ala != null)
				{
					MenuInflater menuinflater = ala.getMenuInflater();
					menuinflater.inflate(R.menu.weather_context_menu, menu);
					menu.setHeaderTitle(weatherStory.getTitle());
					handled = true;
				}
			}
		}
		return handled;
	}

	/**
	 * Remove updates the list and preferences; share sends the item's link and its thumbnail URL,
	 * or "" when there is no thumbnail.
	 */
	public boolean onMenuItemSelected(MenuItem menuItem, Object item)
	{
		boolean handled = false;
		if ((menuItem.getItemId() == R.id.remove_weather) && (item instanceof BaseItem))
		{
			removeLocation((BaseItem)item);
			handled = true;
		}
		else if ((menuItem.getItemId() == R.id.share_weather) && (item instanceof BaseItem))
		{
			String urlThumb = "";
			BaseItem story = (BaseItem)item;
			Enclosure thumb = story.getThumbnail();
			if (thumb != null)
				urlThumb = thumb.getUrl();
			Context context = Configuration.getActivityContext();
			Utils.ShareCustomStory(context, context.getResources().getString(R.string.get_express), 
					PEXWeatherItemView.getShareShortMessage(story), PEXWeatherItemView.getShareFullMessage(story),
					story.getItemLink(),
					urlThumb);
		}
		return handled;
	}

	/**
	 * Orders BaseItems by raw title with String.compareTo, which is case-sensitive: "Zurich" sorts
	 * before "austin" since uppercase letters come first. Any pair that is not two BaseItems
	 * compares equal.
	 */
	class LocationComparator implements Comparator<Object> 
	{
		public int compare(Object obj1, Object obj2) { return (obj1 instanceof BaseItem && obj2 instanceof BaseItem)?((BaseItem)obj1).getTitleRaw().compareTo(((BaseItem)obj2).getTitleRaw()):0; }		
	}    
	
    
	/**
	 * Sorting runs before the order is captured so mItemsOrder matches what is shown; the
	 * add-action row is then appended after the last item.
	 */
	public void updateAvailableItems(BaseItemsAdapter dataAdapter, boolean bRefreshData, boolean bInsertAds) 
	{
		Diagnostics.i(TAG, "updateAvailableItems");
        dataAdapter.applyCustomSort(new LocationComparator());
        mItemsOrder = dataAdapter.getItemsOrder();
        
		Context context = Configuration.getApplicationContext();
    	if (mBookmarkItem != null)
    	{
			// add action button
			String label = context.getResources().getString(R.string.addlocation);
			
			ListActionItem localItemAdd = new ListActionItem(mBookmarkItem.Id, "ActionAddItem", label, R.drawable.add_action_item);
			dataAdapter.insertItem(dataAdapter.getCount(), localItemAdd);	
    	}
    	else
    	{
    		Diagnostics.w(TAG, "updateAvailableItems mBookmarkItem is null & attr =" +mAttribute);
    	}
	}

	public void configureContainer(ViewGroup container) 
	{
	}

	public boolean providesContainerSettings() 
	{
		return false;
	}	

    public View getView(Object item, Context context, int position, View convertView, ViewGroup parent) 
	{ 
    	View newView = null;

    	if (item instanceof BaseItem)
    	{
    		// A recycled view is reused only when its id is the weather item layout; anything else
    		// is replaced by a new inflation.
    		if( convertView != null && convertView.getId() == R.id.weatheritem_layout )
    		{
    			newView = convertView;
    		}
    		else
    		{
    			LayoutInflater inflater = LayoutInflater.from(context);
    			newView = inflater.inflate(R.layout.weather_item, null);		
    		}

    		BaseItem wItem = (BaseItem)item;
    		LocationItem location = (LocationItem)wItem.getParsedContent();

    		ImageView ivIcon = (ImageView)newView.findViewById(R.id.wea_icon);
			if (location != null)
			{
		    	// A cached bitmap is shown at once; otherwise this adapter is registered for the
		    	// image, and onImageReady fills the ImageView later.
		    	Enclosure weatherIcon = new Enclosure("image-direct", LocationItem.getImageUrl(location.getImage(), false), wItem.getId());
		    	Bitmap icon = weatherIcon.getBitmap();
		    	if (icon != null)
		    	{
		    		ivIcon.setImageBitmap(icon);
		    	}
		    	else
		    		weatherIcon.setImageReadyListener(this, ivIcon);
			}
	    	TextView tvCityState = (TextView)newView.findViewById(R.id.city_state);
	    	tvCityState.setText(location == null?wItem.getTitleRaw():location.getLocation());
	    	TextView tvTemp = (TextView)newView.findViewById(R.id.temperature);
	    	tvTemp.setText(location == null?"":location.getTemperature());
			ivIcon = (ImageView)newView.findViewById(R.id.alert_icon);
	    	// Shown when there is any warning or watch; the else branch must clear it, or a
	    	// recycled row could keep another row's alert.
	    	if (location != null && (location.getWarningsCount() > 0 || location.getWatchesCount() > 0 ) )
	    	{
				ivIcon.setImageResource(R.drawable.weather_alert);
				ivIcon.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
				ivIcon.setImageBitmap(null);
				ivIcon.setVisibility(View.GONE);
	    	}	
	    }
        return newView; 
    }
    
    /**
     * Reuses the recycled view only if it is already a PEXWeatherItemView; non-BaseItem input
     * returns null.
     */
    public View getDetailView(Object item, Context context, View convertView) 
    {
		View view = null;
		if (item instanceof BaseItem)
		{	
			if (convertView == null)
			{
				view = new PEXWeatherItemView(context);
			}
			else
			{
				if (convertView instanceof PEXWeatherItemView)
				{
					view = convertView;
				}
				else
				{
					view = new PEXWeatherItemView(context);
				}
			}		
		}
		return view;
	}  
	
	
	/**
	 * Takes the text from the first comma on and collects its first two uppercase letters,
	 * adjacent or not: "Albany, New York" gives "NY", "Springfield, IL 62701" gives "IL". No
	 * comma, or fewer than two capitals as in "Austin, Texas", gives "".
	 */
	private String getStateFromAddressLine(String addressLine)
	{
		int indexComma = addressLine.indexOf(",");
		if (indexComma < 0)
			return "";
		StringBuilder stateCode = new StringBuilder();
		// try to pull out any two capital letters for a state abbreviation
		String remaining = addressLine.substring(indexComma);
		for (int i = 0; i < remaining.length() && stateCode.length() < 2; i++)
		{
			char c = remaining.charAt(i);
			if (Character.isUpperCase(c))
			{
				stateCode.append(c);
			}
		}
		if (stateCode.length() == 2)
		{
			return stateCode.toString();
		}
		else
		{
			return "";
		}
	}	

	/**
	 * Image callbacks may arrive off the UI thread, so the bitmap is set through the handler.
	 */
	public void onImageReady(Enclosure item, Rect rc) 
	{
		mHandler.post(new setWeatherImage(item));
	}

	class setWeatherImage implements Runnable
	{
		Enclosure mEnclosure;
		
		setWeatherImage(Enclosure item) { mEnclosure = item; }
		public void run() 
		{
			if (mEnclosure != null)
			{
				// Looks up the view that was registered together with this adapter as listener in
				// getView.
				ImageView imageView = (ImageView)mEnclosure.getView(WeatherAdapter.this);
				if (imageView != null)
				{
					Bitmap bitmap = mEnclosure.getBitmap();
					if (bitmap != null)
						imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	public void onImageError(Enclosure item, int errorcode) 
	{
	}


	
	/**
	 * Tries reverse geocoding up to three times, sleeping 400 ms after each attempt without an
	 * address. An unparsable coordinate stops the retries, and an IOException leads to another
	 * attempt. The id is locality+state+country, or postal+country when no state is found. Any
	 * exception, or no state and no postal code, counts as an error, which toasts only when not
	 * silent.
	 */
	public void onLocationChanged(GeoLocation location) 
	{
		boolean bError = true;
		Context context = Configuration.getApplicationContext();
		try
		{
			Geocoder geoCoder = new Geocoder(context);
			Address currentAddress = null;
			// try max of 3 times
			for (int tryCount = 3; geoCoder != null && location != null && tryCount-- > 0; )
			{
				try
				{
					String latString = location.getLatitude();
					String longString = location.getLongitude();
					if (latString != null && longString != null)
					{
						double lati = Double.parseDouble(latString);
						double longi = Double.parseDouble(longString);
						List<Address> addresses = geoCoder.getFromLocation(lati, longi, 1);
						if (addresses != null && addresses.size() > 0)
						{
							currentAddress = addresses.get(0);
							Diagnostics.i(TAG, "geoCoder found " + currentAddress);
						}
					}
				}
				catch (NumberFormatException nfe)
				{
					Diagnostics.w(TAG, "number format exception on addCurrentLocation" + nfe.getMessage());
					break;
				}
				// can occur if not Internet connection etc.
				catch (IOException ioe)
				{
					Diagnostics.w(TAG, "Exception getting location " + ioe.getMessage());
				}
				
				if (currentAddress != null)
				{
					break;
				}
				else
				{
					// try again later
					try
					{
						// wait a few milliseconds hopefully lookup will succeed
						Thread.sleep(400);
					}
					catch (Exception e){}
					Diagnostics.w(TAG, "No address found, sleeping 400ms and retry");
			     }
			}
				
			if (currentAddress != null)
			{
				Diagnostics.v(TAG, "" + currentAddress);
				bError = false;
				BaseItem newLocation = new RssItem();
				newLocation.setAttribute(mBookmarkItem.getAttributes());
				newLocation.setCustomAttribute("location");
				newLocation.setAttribute(newLocation.getAttributes());
				
				String stateCode = currentAddress.getAdminArea();
				if (stateCode == null || stateCode.length() > 2)
				{
					// no short admin area, so parse the state from the address line
					stateCode = getStateFromAddressLine(currentAddress.getAddressLine(1));
				}
				
				StringBuilder sb = new StringBuilder();
				String postal = currentAddress.getPostalCode();
				// no state code, fall back to the postal code
				if (stateCode.length() == 0)
				{
					if (postal != null && postal.length() > 0)
					{
						sb.append(postal).append("+");
					}
					else
					{
						// bad data
						bError = true;
					}
				}
				else
				{
					// Locality "Springfield", state "IL", country "US" build the id
					// "Springfield+IL+US" and the title "Springfield,IL,US".
					sb.append(currentAddress.getLocality()).append("+");
					sb.append(stateCode).append("+");
				}

				if (!bError)
				{
					sb.append(currentAddress.getCountryCode());
					newLocation.setItemId(sb.toString());
					newLocation.setTitleRaw(newLocation.getId().replaceAll("\\+", ","));
					newLocation.setItemLink(context.getResources().getString(R.string.share_this_app_url));
					Diagnostics.v(TAG, "adding current location " + newLocation);
					// The bookmark is saved again only when the id is new; re-adding the same
					// place is ignored by addLocation.
					if (addLocation(mBookmarkItem, newLocation))
						mBookmarkItem.SaveBookmarkItem();
					if (!mSilent)
						CustomDataManager.getInstance().requestDataUpdate(mBookmarkItem.getAttributes(), mHandler);
				}
			}
		}
		catch (Exception e)
		{
			Diagnostics.e(TAG,e);
			bError = true;
		}
		if (bError)
		{
			Diagnostics.w(TAG, "unable to find address");
			final Context ctx = Configuration.getActivityContext();
			// This can run on a worker thread, so the toast goes through runOnUiThread; it needs
			// an Activity context.
			if (!mSilent && ctx instanceof Activity)
				((Activity)ctx).runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								Toast.makeText(ctx, ctx.getResources().getString(R.string.no_current_address), Toast.LENGTH_SHORT).show();
							}
						});
		}
	}

	/**
	 * Ids not in the bookmark are ignored. For a match, the old parsed object is dropped along
	 * with replacing the raw content, both the item and the bookmark are stamped, marked dirty,
	 * announced and saved.
	 */
	public void onLocationUpdated(String locationId, String content) 
	{
		BaseItem item = mBookmarkItem.getItem(locationId);
		if (item != null)
		{
			item.setParsedContent(null);
			item.setAbstract(content);
			item.setLastUpdatedNow();
			mBookmarkItem.setLastUpdatedNow();
			mBookmarkItem.SetDirty();
			ItemsDataCache.getInstance().notifyPossibleChanges();
			mBookmarkItem.SaveBookmarkItem();
		}
	}
	
}
