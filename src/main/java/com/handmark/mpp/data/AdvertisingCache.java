package com.handmark.mpp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.HttpRequest;
import com.handmark.mpp.server.MppAdvertisement;
import com.handmark.mpp.util.Utils;
import com.handmark.xad.XadView;
import com.handmark.xad.XadViewListener;
import com.qualara.sdk.AdParameters;
import com.qualara.sdk.NoAdReason;
import com.qualara.sdk.display.AdEventListener;
import com.qualara.sdk.display.InterstitialAdView;

import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AdvertisingCache.
 */
public class AdvertisingCache {

    private static final String TAG = "AdvertisingCache";

    /**
     * Provider identifiers compared with AdMethod by the isXxx checks; only MPP drives the queued
     * media and image fetch in this class.
     */
    private static final String MPP = "mpp";
    private static final String NONE = "none";
    private static final String ADMOB = "admob";
    private static final String ADMARVEL = "admarvel";
    private static final String XAD = "xad";
    private static final String VDOPIA = "vdopia";

    /**
     * Preferences file that holds the interstitial counters iad-last-displayed and
     * iad-ads-displayed.
     */
    private static final String PREFS_NAME = "ad_settings";
    
    /**
     * Event names passed to EventLog.trackAdEvent for impressions and clicks.
     */
    private static final String ad_impression = "ad_impression";
    private static final String ad_click = "ad_click";
    
    /**
     * Prefixes for the comma-separated AdReport string built in the provider receive callbacks,
     * for example provider:admarvel,site: followed by the site id, then partnerid: followed by the
     * partner id.
     */
    private static final String provider_param = "provider:";
    private static final String siteid_param = "site:";
    private static final String partnerid_param = "partnerid:";
    
	/**
	 * Fired when an item has something to show: image bytes, text, or a provider receipt. It can
	 * run on a worker thread, because requestMedia and requestImage run on the queue workers.
	 */
	public interface AdvertisingItemReadyListener {
	    void onAdvertisingItemReady(AdvertisingItem item);
	}
    
    private AdvertisingCache() {}

    /**
     * Creates the shared instance on the first call and starts both workers. Items queue their
     * work through mInstance, so they rely on this having run.
     */
    public static AdvertisingCache getInstance() {
        if ( mInstance == null ) {
            mInstance = new AdvertisingCache();
            mInstance.startMediaThread();
            mInstance.startImageThread();
        }
        return mInstance;
    }
    
	/**
	 * Zeroes only the per-session count, which restarts the session_max and initial page-view
	 * checks; the last-displayed time is kept, so the hourly limit still spans sessions.
	 */
	public static void resetSessionValues() {
        Context ctx = Configuration.getApplicationContext();
        if ( ctx != null )
        {
        	SharedPreferences settings = ctx.getSharedPreferences( PREFS_NAME, 0);
        	SharedPreferences.Editor editor = settings.edit();
        	editor.putInt("iad-ads-displayed", 0);	//reset the per-session interstitial counter
        	editor.commit();
        }
    }
	
	/**
	 * Starts loading an interstitial only when none is held and every gate passes: enough time
	 * since the last display, fewer ads than the session maximum, a network connection, and more
	 * than a 1xRTT link. If one is held and its request finished without success, it is asked
	 * again; a held ad that is still loading or already received is left alone.
	 */
	public void requestInterstitialAd() {
        if (AppSettings.getInstance().ads_interstitial_enabled()) {
            // The app id is set on every enabled call, before any new InterstitialAdView is built.
            AdParameters.setAppId( Configuration.rhythm_interstitial_siteid() );
            if (mInterstitialAd == null) {
                long last_displayed = 0;
                int ads_displayed = 0;
                Context ctx = Configuration.getApplicationContext();
                if (ctx!=null) {
            		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
            		last_displayed = settings.getLong("iad-last-displayed", 0);
            		ads_displayed = settings.getInt("iad-ads-displayed", 0);
                }
                long current = System.currentTimeMillis();
                // The setting is in hours; for example, a limit of 2 gives 2*1000*60*60 =
                // 7,200,000 ms.
                long limit = AppSettings.getInstance().ads_interstitial_limit() * 1000 * 60 * 60;
                // Time elapsed since the last display. When nothing was stored, last_displayed is
                // 0, so this is the whole current time and the limit check passes.
                long remaining = current - last_displayed;
                if ( remaining < limit ) {
                    if ( Diagnostics.getInstance().isEnabled(4) )
                        Diagnostics.d(TAG, "requestInterstitialAd, ads_interstitial_limit failed, remaining="+remaining);
                }
                else if ( ads_displayed >= AppSettings.getInstance().ads_interstitial_session_max() ) {
                    if ( Diagnostics.getInstance().isEnabled(4) )
                        Diagnostics.d(TAG, "requestInterstitialAd, ads_interstitial_session_max failed, ads_displayed="+ads_displayed);
                }
                else if ( !Utils.isNetworkConnected(ctx) ) {
                	if ( Diagnostics.getInstance().isEnabled(4) )
                        Diagnostics.d(TAG, "requestInterstitialAd, failed, no connectivity");
                }
                else if ( Utils.only1xRttAvailable() ) {
                	if ( Diagnostics.getInstance().isEnabled(4) )
                        Diagnostics.d(TAG, "requestInterstitialAd, failed, only1xRttAvailable");
                }
                else {
                    // Construction sends the request itself; the outcome arrives later through the
                    // listener callbacks.
                    mInterstitialAd = new InterstitialAdListener(Configuration.getApplicationContext());
                }
            } else if (mInterstitialAd.requestCompleted()) {
            	if (!mInterstitialAd.requestSucceeded()) {
            		mInterstitialAd.retryRequest();
            	}
            }
        }
        else
        {
        	Diagnostics.d(TAG, "requestInterstitialAd, not enabled");
        }
	}

	/**
	 * Shows the held interstitial once the page-view threshold for this point in the session is
	 * met: before the session's first display, page views must reach
	 * ads_interstitial_session_initial, and after it they must reach
	 * ads_interstitial_session_every. For example, with initial 5 and every 10, the first ad waits
	 * for 5 page views, and because showAd resets the count, each later ad waits for 10. Nothing
	 * happens when no interstitial is held.
	 */
	public void showInterstitialAd(String channel) {
        if (mInterstitialAd != null) {
    		int ads_displayed = 0;
            Context ctx = Configuration.getApplicationContext();
            if (ctx!=null ) {
        		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
        		ads_displayed = settings.getInt("iad-ads-displayed", 0);
            }
        	if (ads_displayed == 0) {
        		int pageviews = EventLog.getPageViewCount();
        		if ( pageviews < AppSettings.getInstance().ads_interstitial_session_initial() ) {
                    if ( Diagnostics.getInstance().isEnabled(4) )
                        Diagnostics.d(TAG, "showInterstitialAd, ads_interstitial_session_initial failed, pageviews="+pageviews);
        			return;
        		}
        	}
        	if (ads_displayed > 0) {
        		int pageviews = EventLog.getPageViewCount();
        		if ( pageviews < AppSettings.getInstance().ads_interstitial_session_every() ) {
                    if ( Diagnostics.getInstance().isEnabled(4) )
                        Diagnostics.d(TAG, "showInterstitialAd, ads_interstitial_session_every failed, pageviews="+pageviews);
        			return;
        		}
        	}
            
			// After a show the used listener is dropped and a new request is tried at once. Unless
			// the limit is zero, that request fails the elapsed-time check, because showAd has
			// just stored the current time.
			if (mInterstitialAd.showAd(channel)) {
				mInterstitialAd = null;
				requestInterstitialAd();
			}
        }
	}
	
    /**
     * The null check keeps repeat calls from starting a second media thread.
     */
    private void startMediaThread() {
        if ( mMediaThread == null ) {
            mMediaThread = new Thread( mMediaProc );
            mMediaThread.start();
        }
    }
	
    private void startImageThread() {
        if ( mImageThread == null ) {
            mImageThread = new Thread( mImageProc );
            mImageThread.start();
        }
    }
	
	/**
	 * Each call builds a fresh item that reset fills from the bookmark; nothing is reused here.
	 */
	public AdvertisingItem getNextAd(String bookmark_id, int placementType) {
	    return new AdvertisingItem(bookmark_id, placementType);
	}
	
	/**
	 * Wraps one InterstitialAdView and records its lifecycle in three flags that the outer class
	 * polls: received, ready to show, and failed. The ad view callbacks set the flags, and
	 * requestInterstitialAd and showAd read them.
	 */
	public class InterstitialAdListener implements AdEventListener<InterstitialAdView> {
		boolean mIsReady = false;
		boolean mReceived = false;
		boolean mRequestFailed = false;
		InterstitialAdView mInterstitialAdView = null;
		
		/**
		 * Leaves mInterstitialAdView null, so isAdReady stays false and retryRequest does nothing
		 * on such an instance.
		 */
		InterstitialAdListener() {
    	}
    	
		/**
		 * Registers itself as the listener before requesting, so the callbacks for this request
		 * reach this object.
		 */
		public InterstitialAdListener(Context context) {
			mInterstitialAdView = new InterstitialAdView(context);
			mInterstitialAdView.setAdEventListener(this);
			mInterstitialAdView.requestNewAd();
		}

		public boolean isAdReady() {
			return mInterstitialAdView != null && mIsReady;
		}

		public boolean requestSucceeded() {
			return mReceived;
		}
		
		public boolean requestCompleted() {
			return (mReceived || mRequestFailed);
		}
		
		/**
		 * Acts only after a no-ad callback. Clearing mRequestFailed first makes requestCompleted
		 * false until the new attempt reports back.
		 */
		public void retryRequest() {
			if (mRequestFailed && mInterstitialAdView!=null) {
				mRequestFailed = false;
				mInterstitialAdView.requestNewAd();
			}
		}
		
		/**
		 * Shows the ad only after onAdReady has fired. Before showing, it stores the display time
		 * and adds one to the session count, then logs an impression. After showing, it resets the
		 * page-view count so the every-N check starts from zero. It returns false and changes
		 * nothing when the ad is not ready.
		 */
		public boolean showAd(String channel) {
			boolean shown = false;
			if (isAdReady()) {
				
		        Context ctx = Configuration.getApplicationContext();
		        if (ctx!=null) {
		    		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		    		SharedPreferences.Editor editor = settings.edit();
		    		editor.putLong("iad-last-displayed", System.currentTimeMillis());
		    		// The increment uses the stored count; for example, a stored 2 is written back
		    		// as 3.
		    		int ads_displayed = settings.getInt("iad-ads-displayed", 0)+1;
		    		editor.putInt("iad-ads-displayed", ads_displayed);
		    		editor.commit();
		        }
		        
	        	EventLog.trackAdEvent(ad_impression, channel, AdvertisingItem.PLACEMENT_INTERSTITIAL);
				mInterstitialAdView.showAsTakeover();
				EventLog.resetPageViewCount();
				shown = true;
			} 
			else {
				Diagnostics.i(TAG, "Interstitial ad not ready");
			}
			return shown;
		}
		
		/**
		 * Marks the ad as showable; isAdReady depends on this flag, not on onAdReceived.
		 */
		@Override
		public void onAdReady(InterstitialAdView v) {
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i("InterstitialAdListener", "onAdReady");
			mIsReady = true;
		}

		@Override
		public void onAdReceived(InterstitialAdView v) {
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i("InterstitialAdListener", "onAdReceived");
			mReceived = true;
		}
	
		/**
		 * Marks the request as completed without success, so the next requestInterstitialAd call
		 * retries it.
		 */
		@Override
		public void onNoAdReceived(InterstitialAdView v, NoAdReason reason) {
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i("InterstitialAdListener", "onNoAdReceived, reason="+reason.name());
			mRequestFailed = true;
		}	
	
		@Override
		public void onWillRequestAd(InterstitialAdView v) {
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i("InterstitialAdListener", "onWillRequestAd");
		}
	}
	
    /**
     * Appends to the end of the media queue. Unlike pushImageRequest, earlier items are kept and
     * handled in order.
     */
    protected void pushMediaRequest(AdvertisingItem item) {
        synchronized ( mMediaRequests ) {
            if ( Diagnostics.getInstance().isEnabled(3) )
                Diagnostics.i(TAG, "pushMediaRequest - "+item.AdTab);
	    	mMediaRequests.add(item);
        }
        
        // notify needs the csMediaThread monitor. The worker holds that monitor for its whole run
        // except inside wait, so this block can only be entered while the worker waits or before
        // it first takes the monitor.
        if ( !mBusy ) {
            synchronized( csMediaThread ) {
                try {
					csMediaThread.notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }
    }
	
    /**
     * Clearing first replaces any pending image request, so only the most recent item waits for
     * the image worker.
     */
    protected void pushImageRequest(AdvertisingItem item) {
        synchronized ( mImageRequests ) {
            if ( Diagnostics.getInstance().isEnabled(3) )
                Diagnostics.i(TAG, "pushImageRequest - "+item.AdTab);
            mImageRequests.clear();
            mImageRequests.add(item);
        }
        
        if ( !iBusy ) {
            synchronized( csImageThread ) {
                try {
					csImageThread.notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }
    }

    /**
     * Removes and returns the oldest item, or null when the queue is empty; a null return ends the
     * worker's drain loop.
     */
    protected AdvertisingItem popMediaRequest() {
        AdvertisingItem req = null;
        synchronized ( mMediaRequests ) {
            if ( mMediaRequests.size() > 0 ) {
                req = mMediaRequests.get(0);
                if ( Diagnostics.getInstance().isEnabled(3) )
                    Diagnostics.i(TAG, "popMediaRequest - "+req.AdTab);
                mMediaRequests.remove(0);
            }
        }
        return req;
    }

    /**
     * Same as popMediaRequest for the image queue, which holds at most one item because
     * pushImageRequest clears it before adding.
     */
    protected AdvertisingItem popImageRequest() {
        AdvertisingItem req = null;
        synchronized ( mImageRequests ) {
            if ( mImageRequests.size() > 0 ) {
                req = mImageRequests.get(0);
                if ( Diagnostics.getInstance().isEnabled(3) )
                    Diagnostics.i(TAG, "popImageRequest - "+req.AdTab);
                mImageRequests.remove(0);
            }
        }
        return req;
    }

	/**
	 * One ad slot. For the in-house provider it moves through AdState 0 (media fetch) and then 1
	 * (image fetch) on the worker threads. For AdMarvel and xAd views it acts as the view
	 * listener. A timestamp of 0 never expires; any other value marks the start of the expiry
	 * window.
	 */
	public class AdvertisingItem implements Runnable,AdMarvelView.AdMarvelViewListener,XadViewListener {
        
	    /**
	     * Only PLACEMENT_DETAILS gets its own case in reset, where it selects the details
	     * provider; any other value selects the itemview provider.
	     */
	    public static final int PLACEMENT_DETAILS = 0;
	    public static final int PLACEMENT_ITEMVIEW = 1;
	    public static final int PLACEMENT_MODULES = 2;
	    public static final int PLACEMENT_INTERSTITIAL = 3;
	    
	    public static final String POSITION_HEADER = "header";
	    public static final String POSITION_BODY = "body";
	    public static final String POSITION_FOOTER = "footer";
	    
	    private AdvertisingItemReadyListener mListener = null;
	    
        public String PlacementID = "";
        
        public String AdTab = "";
        public String AdId = "";
        public String AdMediaUrl = "";        
        public String AdImageClickUrl = "";
        public String AdText = "";
        public String AdAltText = "";
        
        private String siteId = "";
        private String position = POSITION_HEADER;
        private String defaultKeywords = "";
        
        private String AdImgSrcUrl = "";
        private int AdImageBytes = 0;     
        private View AdView = null;
        private byte[] AdImage = null;
        private int AdState = 0;
        private String AdReport = "";
        private String AdAudit = "";
        private boolean bReportedAudit = false;
        /**
         * Both flags start true so nothing is queued until reset decides; reset clears them only
         * for the in-house provider.
         */
        private boolean bMediaRequested = true;
        private boolean bImageRequested = true;
        private String AdMethod = "";
        private long timestamp = 0;
        /**
         * Default lifetime in ms, converted from configuration seconds. reset may replace it from
         * the bookmark, and requestMedia may replace it from the ad's TTL.
         */
        private long expiration = Configuration.ads_expiration_interval() * 1000;
        
        /**
         * Failure count from the provider callbacks; any receipt sets it back to 0.
         */
        private int mFailures = 0;
        private Object mContent = null;
        
        private int mAdPlacementType = PLACEMENT_DETAILS;

        /**
         * placementType must be stored before reset, which reads it to pick the provider.
         */
        public AdvertisingItem(String bookmark_id, int placementType) {
        	mAdPlacementType = placementType;
        	reset(bookmark_id);   
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i(TAG, "**** getNextAd : "+AdTab);
        }
        
        /** 
         * Interface method used for impression reporting of ad
         * reports on an ad impression 
         *  
         * Runs on separate thread started in reportImpression 
         */
        public void run() {
            if ( Diagnostics.getInstance().isEnabled(4) )
                Diagnostics.d(TAG, "Reporting view for ad:"+AdTab);
    		// A view report passes 0 here, while reportClick passes 1 with the same report and
    		// tab.
    		MppAdvertisement view = new MppAdvertisement(AdReport, 0, AdTab);
    		view.run();
    		// bReportedAudit stops repeat impressions from hitting the audit URL again until
    		// clearMembers resets it.
    		if (!AdAudit.equals("") && !bReportedAudit) {
                if ( Diagnostics.getInstance().isEnabled(4) )
                    Diagnostics.d(TAG, "Reporting audit for ad:"+AdImgSrcUrl);
    	        	HttpRequest req = new HttpRequest();
                try {
                    req.doRequest(AdAudit, false, null);
                } catch (MalformedURLException e) {
                	Diagnostics.e(TAG, e);
                } catch (IOException e) {
                	Diagnostics.e(TAG, e);
                }
                bReportedAudit = true;
    		}
        }
        
        
        public Object getAdMediaContent() {
        	return mContent;
        }
        
        /* 
         * Resets fields
         */
        public void reset(String bm_id) {
            // clearMembers leaves PlacementID, siteId, defaultKeywords, position and expiration
            // alone, so they keep earlier values unless the branches below set them.
            clearMembers();
            AdMethod = "";
        	// A null or empty bm_id skips the bookmark lookup and leaves AdMethod empty, so the
        	// app-wide provider is used.
        	if ( bm_id != null && bm_id.length() > 0 ) {
        		PlacementID = bm_id;
	            Bookmark bmark = GroupDataCache.getInstance().getBookmarkById(bm_id);
	            if( bmark != null ) {
		            AdTab = bmark.Label;
		            if (mAdPlacementType == PLACEMENT_DETAILS) {
		            	AdMethod = bmark.ads_details_provider();
		            } else {
		            	AdMethod = bmark.ads_itemview_provider();
		            }
		            this.siteId = bmark.admarvel_siteid();
		            this.defaultKeywords = bmark.Label;
		            // The bookmark interval is in seconds; for example, 60 becomes 60000 ms.
		            setExpirationInterval( bmark.ads_expiration_interval()*1000 );
	            } else {
	            	this.siteId = AppSettings.getInstance().admarvel_siteid();
	            }
	            if ( AdTab == null ) {
	                AdTab = "";
	            }
        	}
            if ( AdMethod.length() == 0 ) {
            	AdMethod = AppSettings.getInstance().ads_provider();
            }
            // Only the in-house provider starts with both request flags false and timestamp 0, so
            // setAdView will queue its media fetch and the item cannot expire before content
            // arrives. Other providers get timestamp 1, which isExpired treats as long past.
            if ( AdMethod.equals(MPP) ) {
            	bMediaRequested = false;
            	bImageRequested = false;
            	timestamp = 0;
            } else {
	        	bMediaRequested = true;
	            bImageRequested = true;
	            timestamp = 1;
            }
        }
        
        public String getSiteId() {
        	return siteId;
        }
                
        public String getAdPosition() {
        	return position;
        }
        
        public void setAdPosition(String value) {
        	position = value;
        }
        
        public String getDefaultKewyords() {
        	return defaultKeywords;
        }
        
        public boolean isRequested() {
        	return bMediaRequested;
        }
        
        /**
         * Restarts the expiry window from the current time.
         */
        public void setAdRequested() {
        	timestamp = new Date().getTime();
        }
        
        public void setExpirationInterval(long interval) {
        	expiration = interval; 
        }
        
        /**
         * Returns true once fewer than 1000 ms of the window remain. For example, with expiration
         * 30000 and a request made 29500 ms ago, remaining is 500, which is rounded to 0, so the
         * item is expired. With timestamp 1, the elapsed time is nearly the whole epoch time, so
         * the item counts as expired.
         */
        public boolean isExpired() {
        	boolean bRet = false;
        	if (timestamp != 0){
        		long current = new Date().getTime();
        		long remaining = expiration - (current - timestamp);
        		if (remaining < 1000) { // < 1 second means expired
        			remaining = 0;
        		}
    	        if ( Diagnostics.getInstance().isEnabled(3) )
    		        Diagnostics.i(TAG, "ad expiration -- remaining="+remaining);
        		if (remaining == 0) {
        			bRet = true;
        		}

        	}
        	return bRet;
        }
        
        public boolean isNone() {
        	return (AdMethod.equals(NONE));
        }
        
        public boolean isMppAd() {
        	return (AdMethod.equals(MPP));
        }
        
        public boolean isAdMobAd() {
        	return (AdMethod.equals(ADMOB));
        }

        public boolean isAdMarvelAd() {
        	return (AdMethod.equals(ADMARVEL));
        }
        
        public boolean isXadAd() {
        	return (AdMethod.equals(XAD));
        }
        
        public boolean isVdopiaAd() {
        	return (AdMethod.equals(VDOPIA));
        }
                
        public void setListener(AdvertisingItemReadyListener listener) {
        	mListener = listener;
        }
        
        public void removeListener() {
        	mListener = null;
        }
        
        /**
         * The event is logged at once, and the network reporting in run goes to a new thread so
         * the caller is not blocked.
         */
        protected void reportImpression() {
        	EventLog.trackAdEvent(ad_impression, PlacementID, mAdPlacementType );
        	new Thread( this ).start();
        }
        
        /**
         * Unlike reportImpression, the click report runs on the calling thread.
         */
        public void reportClick() {
        	if ( Diagnostics.getInstance().isEnabled(4) )
            	Diagnostics.d(TAG, "Reporting click on ad:"+AdTab);
        	EventLog.trackAdEvent(ad_click, PlacementID, mAdPlacementType);
        	MppAdvertisement click = new MppAdvertisement(AdReport, 1, AdTab);
        	click.run();
        }        
        
        
        /** 
         * Processes the next pending step for this item:
         * media request first, then the image request.
         */
        public void handleNextRequest(HttpRequest req) {
            // clearMembers sets state 0; requestMedia moves it to 1 only when it finds an image
            // URL, and nothing moves it past 1.
            switch ( AdState )
            {
            case 0:
                requestMedia(req);
                break;
                
            case 1:
                requestImage(req);
                break;
                
            default:
                Diagnostics.e(TAG, "handleNextRequest invalid state "+AdState);
                break;
            }
        }
        
        /** 
         * Makes an ad item "mpp ad" and gets image res
         */
        private void requestMedia(HttpRequest req) {
            MppAdvertisement mpp = new MppAdvertisement(AdTab);
            boolean only_use_local_cache = false;

			try {
				// On success the ad fields are copied and the expiry window restarts; a positive
				// TTL replaces the expiration as given, with no unit conversion.
				if ( mpp.Process(only_use_local_cache) ) {
				    AdImgSrcUrl = mpp.mImage;
				    AdImageClickUrl= mpp.mLink;
				    AdText = mpp.mText;
				    AdAltText = mpp.mAltText;
				    AdAudit = mpp.mAudit;
				    AdReport = mpp.mReport;
				    timestamp = new Date().getTime();
		        	if ( mpp.mTTL > 0 ) {
		        		expiration = mpp.mTTL;
		        	}
				    
				    if ( AdImageClickUrl.length() == 0 )
				    	Diagnostics.w(TAG, "invalid click url");
				    
				    if ( AdImgSrcUrl.length() > 0 && 
				         AdImgSrcUrl.indexOf("http://") == 0 ) {
				        AdState = 1;
				        mInstance.pushImageRequest(this);
				        bImageRequested = true;
				    }
			        else if ( (AdText.length()>0 || AdAltText.length()>0) && mListener != null )
				    	mListener.onAdvertisingItemReady(this);
		        }
			} catch (EOFException e) {
				Diagnostics.e(TAG, e);
			}
		        
 
        }
        
        /**
         * Downloads the image with a 3 s connect timeout and a 5 s read timeout. It keeps req.data
         * only when doRequest reports more than zero bytes, and then restarts the expiry window.
         * Only a timeout clears bImageRequested, which lets getAdImageBitmap queue the fetch
         * again; other failures leave the flag set.
         */
        private void requestImage(HttpRequest req) {
            try {
				req.setConnectTimeout(3000);
				req.setReadTimeout(5000);
				AdImageBytes = req.doRequest(AdImgSrcUrl, false, null);
				if ( Diagnostics.getInstance().isEnabled(4) )
					Diagnostics.d(TAG, "AdImageBytes = " + AdImageBytes);
				if ( AdImageBytes > 0 ) {
					timestamp = new Date().getTime();
			        AdImage = req.data;
				
			        if ( mListener != null ) {			        
			        	mListener.onAdvertisingItemReady( AdvertisingItem.this );
			        }
			        else {
			        	Diagnostics.w(TAG, "NO ad image listener set.");
			        }
		        }
				
			} catch (MalformedURLException e) {
				Diagnostics.w(TAG, "mResponseCode = " + "HttpURLConnection.HTTP_INTERNAL_ERROR");
			} catch (SocketTimeoutException e) {
				Diagnostics.w(TAG, "mResponseCode = " + "HttpURLConnection.HTTP_CLIENT_TIMEOUT");
				bImageRequested = false;
			} catch (IOException e) {
				Diagnostics.w(TAG, "mResponseCode = " + "HttpURLConnection.HTTP_UNAVAILABLE");
			} catch (Exception e) {
		    	Diagnostics.e(TAG, e);
			}
        }
        
        /**
         * Decodes the cached bytes and reports an impression every time bytes are present, even if
         * decoding returns null. Without bytes it may queue a fetch, and it returns null.
         */
        public Bitmap getAdImageBitmap() {
            Bitmap retVal = null;
			try {
				if ( AdImage != null ) {
					retVal = BitmapFactory.decodeByteArray(AdImage, 0, AdImage.length);
					reportImpression();
				}
				else if ( !bImageRequested ){
					
					if ( AdImgSrcUrl.length() > 0 && 
				             AdImgSrcUrl.indexOf("http://") == 0 ) {
					    mInstance.pushImageRequest(this);
					    bImageRequested = true;
				    }
				}
			} catch (RuntimeException E){
				Diagnostics.w(TAG, E);
			}
			return retVal;
        }
        
        /**
         * For the in-house provider, the first call with a view and a non-empty tab queues the
         * media fetch and stores the view. Later calls keep the stored view because
         * bMediaRequested is then true, while a null view or an empty tab clears it. Other
         * providers store the view and restart the expiry window.
         */
        public void setAdView(View cellView){
        	if (isMppAd()){
	        	if ( cellView == null || AdTab.length() == 0 ) {
	        		AdView = null;
	        	}
	        	else if ( !bMediaRequested ) {
			    	mInstance.pushMediaRequest(this);
			    	bMediaRequested = true;
			    	AdView = cellView;
			    }
        	}
        	else {
        		timestamp = new Date().getTime();
        		AdView = cellView;
        	}
        }
        
        public View getAdView() {
        	return AdView;
        }        
        
        /**
         * Clears content and progress back to AdState 0; reset sets the request flags and
         * timestamp.
         */
        private void clearMembers()
        {
            AdTab = "";
            AdId = "";
            AdMediaUrl = "";       
            AdImageClickUrl = "";
            AdText = "";
            AdAltText = "";
            AdImgSrcUrl = "";
            AdImageBytes = 0;     
            AdView = null;
            AdImage = null;
            AdState = 0;
            AdReport = "";
            AdAudit = "";
            mContent = null;
            bReportedAudit = false;
        }
        
        public int getFailureCount() {
        	return mFailures;
        }
        
		@Override
		public void onClickAd(AdMarvelView adMarvelView, String url) {
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i(TAG, "onClickAd - admarvel");
			reportClick();
			
		}

		@Override
		public void onClose() {
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i(TAG, "onClose() - admarvel");
			
		}

		@Override
		public void onExpand() {
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i(TAG, "onExpand - admarvel");
		}
		
		/**
		 * A no-connectivity failure sets the count straight to 4, and any other reason adds one. A
		 * timestamp of 1 makes the next isExpired check report the item as expired.
		 */
		@Override
		public void onFailedToReceiveAd(AdMarvelView admarvelView,	int errorCode, AdMarvelUtils.ErrorReason reason) {
	        Diagnostics.w(TAG, "onFailedToReceiveAd - admarvel - reason = "+reason);
	        if ( reason == AdMarvelUtils.ErrorReason.NO_NETWORK_CONNECTIVITY )
	        	mFailures = 4;
	        else
	        	mFailures++;
	        timestamp = 1;
		}

		/**
		 * Restarts the window and clears failures. The listener is notified before AdReport is set
		 * from this receipt.
		 */
		@Override
		public void onReceiveAd(AdMarvelView adMarvelView) {
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i(TAG, "onReceiveAd - admarvel");
	        timestamp = new Date().getTime();
	        mFailures = 0;
			String report = provider_param+AdMethod+","+
							siteid_param+AppSettings.getInstance().admarvel_siteid()+","+
							partnerid_param+AppSettings.getInstance().admarvel_partnerid();
            if ( mListener != null ) mListener.onAdvertisingItemReady(this);
	        AdReport = report;
	        reportImpression();
		}

		@Override
		public void onRequestAd(AdMarvelView admarvelView) {
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i(TAG, "onRequestAd - admarvel");
	        timestamp = new Date().getTime();
		}

		@Override
		public void onClickAd(XadView xadView, String url) {
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i(TAG, "onClickAd - xad");
			reportClick();
		}

		/**
		 * Also clears the listing content, so getAdMediaContent returns null after a failure.
		 */
		@Override
		public void onFailedToReceiveAd(XadView xadView, int responseCode, int reason) {
	        Diagnostics.w(TAG, "onFailedToReceiveAd - xad - "+AdTab);
	        mFailures++;
	        timestamp = 1;
	        mContent = null;
		}

		/**
		 * The site part of this report is left empty. The listener is notified before AdReport and
		 * mContent are updated from this view.
		 */
		@Override
		public void onReceiveAd(XadView xadView) {
	        if ( Diagnostics.getInstance().isEnabled(3) )
	            Diagnostics.i(TAG, "onReceiveAd - xad - "+AdTab);
	        timestamp = new Date().getTime();
	        mFailures = 0;
			String report = provider_param+AdMethod+","+
							siteid_param+","+
							partnerid_param+AppSettings.getInstance().xad_partnerid();
            if ( mListener != null ) mListener.onAdvertisingItemReady(this);	
	        AdReport = report;
	        mContent = xadView.getListingContent();
	        reportImpression();
		}

		@Override
		public void onRequestAd(XadView xadView) {
	        if ( Diagnostics.getInstance().isEnabled(3) )	        
	            Diagnostics.i(TAG, "onRequestAd - xad - "+AdTab);
	        timestamp = new Date().getTime();
		}
		
	};

	/**
	 * Pending items for each worker; every access is synchronized on the list itself.
	 */
	private final List<AdvertisingItem> mMediaRequests = new ArrayList<AdvertisingItem>();
	private final List<AdvertisingItem> mImageRequests = new ArrayList<AdvertisingItem>();
    /**
     * Monitors the workers wait on. Each worker holds its own monitor for its whole run and
     * releases it only inside wait.
     */
    private static Object csMediaThread = new Object();
    private static Object csImageThread = new Object();
    private Thread mMediaThread = null;
    private boolean mBusy = false;
    private Thread mImageThread = null;
    /**
     * Image-worker counterpart of mBusy; pushImageRequest reads it to skip the notify while a
     * drain is running.
     */
    private boolean iBusy = false;
    
    /**
     * Set once by getInstance; items use it to reach the queues.
     */
    private static AdvertisingCache mInstance = null;
    /**
     * The held interstitial, or null when none is loading or loaded; it is cleared after a
     * successful show.
     */
    private InterstitialAdListener mInterstitialAd = null;

    /**
     * Background worker for the media queue. It sleeps on csMediaThread while the queue is empty, then
     * drains every queued item before sleeping again. mBusy is true while it drains, so
     * pushMediaRequest skips the notify because the running loop will pick up the new item.
     */
    private final Runnable mMediaProc = new Runnable() {
        // A single HttpRequest is reused for every item this worker handles.
        public void run() {
        	HttpRequest req = new HttpRequest();
            synchronized( csMediaThread ) {
                try {
					while ( true ) {
					    boolean empty;
					    synchronized ( mMediaRequests ) {
					        empty = mMediaRequests.isEmpty();
					    }
					    // Checking for an empty queue before waiting means items queued before the
					    // worker started are handled without a notify.
					    if ( empty ) csMediaThread.wait();
					    mBusy = true;
					    
					    AdvertisingItem item = null;
					    while ( (item = popMediaRequest()) != null ) {
					        item.handleNextRequest(req);
					    }

						mBusy = false;
					}
				} catch (IllegalMonitorStateException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        }
    };
    
    /**
     * Same wait-and-drain loop as mMediaProc, for the image queue. Items are queued here after
     * requestMedia has set AdState to 1, so handleNextRequest runs requestImage for them.
     */
    private final Runnable mImageProc = new Runnable() {
        public void run() {
        	HttpRequest req = new HttpRequest();
            synchronized( csImageThread ) {
                try {
					while ( true ) {
					    boolean empty;
					    synchronized ( mImageRequests ) {
					        empty = mImageRequests.isEmpty();
					    }
					    if ( empty ) csImageThread.wait();
					    iBusy = true;
					    
					    AdvertisingItem item = null;
					    while ( (item = popImageRequest()) != null ) {
					        item.handleNextRequest(req);
					    }

						iBusy = false;
					}
				} catch (IllegalMonitorStateException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        }
    };


}
