/*
 * Shows one advertisement inside a horizontally centred LinearLayout. It takes an item from
 * AdvertisingCache and builds a child view that fits the item's type: a plain ImageView for
 * isMppAd items, an AdMarvelView, a XadView, or a JavaScript-enabled WebView.
 * createAdView(bookmarkId, keywords) decides whether a new item is needed and passes it to
 * createAdView(adItem, keywords), which reuses a child view still attached here and otherwise
 * clears the layout and builds a new one. Readiness callbacks are posted to mHandler, so UpdateAd
 * changes views on the thread that constructed this view. After the close listener runs,
 * mOnCloseClicked stays true and later createAdView(bookmarkId, keywords) calls return at once.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelView;
import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GeoLocation;
import com.handmark.mpp.data.LocationUtils;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.AdMobActivity;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;
import com.handmark.xad.XadView;

import java.util.HashMap;

public class AdView extends LinearLayout implements AdvertisingCache.AdvertisingItemReadyListener {	
	
	private static final String TAG = "AdView";

	private static final String GEOLOCATION = "GEOLOCATION";
	private static final String KEYWORDS = "KEYWORDS";
	
	/**
	 * Static, so every AdView shares it: the brand keyword list is split from settings only once,
	 * and mKeywordIndex rotates through it across all instances for XadView requests.
	 */
	private static String[] mKeywords = null;
	private static int mKeywordIndex = 0;
	
	/**
	 * Bound to the looper of the thread that constructs this view; readiness callbacks are moved
	 * onto it.
	 */
	private Handler mHandler = new Handler();
	private AdvertisingCache.AdvertisingItem mAdItem = null;
	private View mCloseButton = null;
	private ImageView mImageView = null;
	private AdMarvelView mAdmarvelView = null;
	private WebView mVdopiaView = null;
	private XadView mXadView = null;
	private boolean mOnClickListenerSet = false;
	/**
	 * Set only by mOnClickClose, and never cleared in this class; while true,
	 * createAdView(bookmarkId, keywords) does nothing.
	 */
	private boolean mOnCloseClicked = false;
	private int mAdPlacement = 0;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Passing null hides the old button before dropping it; a non-null button is wired to
	 * mOnClickClose and shown at once.
	 */
	public void setCloseButtonView(View closebtn) {
		if (closebtn == null && mCloseButton != null) {
			mCloseButton.setVisibility(View.GONE);
		}
		mCloseButton = closebtn;
		if (mCloseButton != null) {
			mCloseButton.setOnClickListener(mOnClickClose);
			mCloseButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setAdPlacement(int placement) {
		mAdPlacement = placement;
	}
	
	/**
	 * Clears the item's listener before dropping the item, so the item no longer refers back to
	 * this view. Of the ad views, only the AdMarvelView is destroyed explicitly; the others are
	 * just removed.
	 */
	public void resetAd() {
		removeAllViews();
		
		if (mAdmarvelView != null) {
			mAdmarvelView.destroy();
		}
		
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
			mImageView.setBackgroundDrawable(null);
		}
		
		if (mAdItem != null) {
			mAdItem.setListener(null);
		}
		
		mImageView = null;
		mAdmarvelView = null;
		mVdopiaView = null;
		mXadView = null;
		mAdItem = null;
	}
	
	/**
	 * Acts only when there is no item or the current one is expired. The failure count picks the
	 * path: 0 fetches the next ad from the cache, 1 to 3 reuse the same item, and 4 or more close
	 * the ad as if close were tapped. For example, at count 3 the same item is requested again,
	 * and at count 4 the view closes itself.
	 */
	public void createAdView(final String bookmarkId, final String keywords) {
		
		if (mOnCloseClicked) {
			Diagnostics.d(TAG, "mOnCloseClicked=true, returing...");
			return;
		}
		
		if (mAdItem == null || mAdItem.isExpired()) {
		
			// The layout-wide click listener is attached only once, the first time an ad is
			// actually needed.
			if (!mOnClickListenerSet) {
				setOnClickListener(mOnClickAdImage);
				mOnClickListenerSet = true;
			}
			
			if (mAdItem == null || mAdItem.getFailureCount() == 0) {
				mAdItem = AdvertisingCache.getInstance().getNextAd(bookmarkId, mAdPlacement);
				// set ad position
	    		if (getId() == R.id.ad_layout_top) {
	    			mAdItem.setAdPosition("header");
	    		} else if (getId() == R.id.ad_layout_bottom) {    	
	    			mAdItem.setAdPosition("footer");
	    		}
			} else if (mAdItem.getFailureCount() <= 3) {		
				// do nothing, use the current mAdItem
			} else {
				Diagnostics.w(TAG, "consecutive onFailedToReceiveAd exceeded");
				mOnClickClose.onClick(null);
				return;
			}
						
			// A none item has nothing to show, so no child view is built for it.
			if (!mAdItem.isNone()) {
				createAdView(mAdItem, keywords);
			}
			
		}
		
	}
	
	/**
	 * Binds the given item and builds or refreshes its view. keywords must be non-null because
	 * length() is called on it; an empty string falls back to the item's default keywords.
	 */
	public void createAdView(final AdvertisingCache.AdvertisingItem adItem, final String keywords) {		
		String _keywords = keywords;
		mAdItem = adItem;
		
		if (_keywords.length() == 0) {
			_keywords = adItem.getDefaultKewyords();
		}
		
		// Image ads replace all children with a new ImageView that has a margin of
		// Utils.getPixels(context, 5) above and below. If the bitmap is not loaded yet, the view
		// stays GONE and this view listens on the item, so UpdateAd can fill the image in later.
		if (mAdItem.isMppAd()) {
			
			removeAllViews();			
			final Context context = getContext();			
			mImageView = new ImageView(context);		
			mAdItem.setAdView(mImageView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.bottomMargin = Utils.getPixels(context, 5);
	    	params.topMargin = Utils.getPixels(context, 5);
			addView(mImageView, params);
			
			final Bitmap adimage = mAdItem.getAdImageBitmap();
			if (adimage != null) {
				mImageView.setVisibility(View.VISIBLE);
				mImageView.setImageBitmap(adimage);
			} else {
				mImageView.setVisibility(View.GONE);
				mAdItem.setListener(this);
			}			
		} else if (mAdItem.isAdMarvelAd()) {
			
			// A request is made only for an expired item. An AdMarvelView attached to another
			// parent is destroyed and rebuilt, while one still attached here is reused.
			if (mAdItem.isExpired()) {
				try {
					final Context context = getContext();
					if (mAdmarvelView != null && mAdmarvelView.getParent() != this) {
						mAdmarvelView.destroy();
						mAdmarvelView = null;
					}
					if (mAdmarvelView == null) {
						removeAllViews();
						mAdmarvelView = new AdMarvelView(AdMobActivity.AdMobMemoryLeakWorkAroundActivity);
						mAdmarvelView.setBackgroundColor(0);
						mAdmarvelView.setTextFontColor(context.getResources().getColor(R.color.color_tab_text_focus));
						mAdmarvelView.setListener(mAdItem);
						mAdmarvelView.setVisibility(View.VISIBLE);		
						mAdmarvelView.setEnableAutoScaling(true);
						mAdmarvelView.setEnableImageView(true);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						addView(mAdmarvelView, params);				
					}
					String partnerId = AppSettings.getInstance().admarvel_partnerid(); // admarvel partner_id
					String siteId = mAdItem.getSiteId(); // admarvel site_id
					// The request is sent only when both the partner id and the item's site id are
					// non-empty. The location's toString form is added to the targeting map only
					// when sharing is enabled and a location is available.
					if (partnerId.length() > 0 && siteId.length() > 0) {
						HashMap<String, String> targetParams = new HashMap<String,String>();
						targetParams.put(KEYWORDS, _keywords);
						if (AppSettings.getInstance().ads_send_location() == true) {
							GeoLocation loc = LocationUtils.getGeoLocation(context);
							if (loc != null) {
								targetParams.put(GEOLOCATION, loc.toString());
								Diagnostics.d(TAG, GEOLOCATION + "=" + loc);
							}
						}
						mAdmarvelView.requestNewAd(targetParams, partnerId, siteId);
					}
				} catch (Exception e) {
		            e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}
			mAdItem.setAdView(mAdmarvelView);
			mAdItem.setListener(this);			
		} else if (mAdItem.isXadAd()) {
			
			final Object adListing = mAdItem.getAdMediaContent();
			final Context context = getContext();
			// Rebuilt when missing or attached to another parent; the dial feature is turned off
			// on tablet layouts.
			if (mXadView == null || mXadView.getParent() != this) {
				removeAllViews();
				mXadView = new XadView(context);
				mXadView.setDialEnabled(!Configuration.isTabletLayout());
				mXadView.setBaseUrl(Configuration.xad_baseurl());
				mXadView.setBackgroundColor(context.getResources().getColor(R.color.color_tab_not_focus));
				mXadView.setTextFontColor(context.getResources().getColor(R.color.color_tab_text_focus));
				mXadView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				addView(mXadView, params);
			}
			if (adListing == null) { // ad was not yet requested, request now
				try {
					String partnerId = AppSettings.getInstance().xad_partnerid(); // xad partner_id
					if (partnerId.length() > 0) {
						if (mKeywords == null)
							mKeywords = AppSettings.getInstance().ads_brand_keywords().split(",");
						HashMap<String, String> targetParams = new HashMap<String,String>();
						String keyword = "";
						// With keywords a,b,c and index 2, this request sends c and the index
						// wraps to 0 for the next one.
						if (mKeywordIndex < mKeywords.length)
							keyword = mKeywords[mKeywordIndex++]; 
						if (mKeywordIndex >= mKeywords.length)
							mKeywordIndex = 0;
						targetParams.put("i", keyword);
						if (AppSettings.getInstance().ads_send_location() == true) {
							GeoLocation loc = LocationUtils.getGeoLocation(context);
							if (loc != null) {
								targetParams.put("lat", loc.getLatitude());
								targetParams.put("long", loc.getLongitude());
								Diagnostics.d(TAG, GEOLOCATION + "=" + loc);
							}
						}
						mXadView.requestNewAd(targetParams, partnerId);
					}
				} catch (Exception e) {
		            e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}
			// Content is set even when it is null. The item listens to the XadView and this view
			// listens to the item, so a result flows on to onAdvertisingItemReady. Unlike the
			// other branches, the item's ad view is this layout itself.
			mXadView.setListingContent(adListing);
			mXadView.setListener(mAdItem);
			mAdItem.setListener(this);
			mAdItem.setAdView(this);
		} else if (mAdItem.isVdopiaAd()) {
			
			final Context context = getContext();
			if (mVdopiaView == null || mVdopiaView.getParent() != this) {
				removeAllViews();
				mVdopiaView = new WebView(context);
				mVdopiaView.getSettings().setJavaScriptEnabled(true);
				mVdopiaView.setBackgroundColor(0);
				mVdopiaView.setVisibility(View.VISIBLE);
				mVdopiaView.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				addView(mVdopiaView, params);
			}
			
			// The URL loads only for an expired item; an unexpired one keeps whatever the reused
			// WebView already shows.
			if (mAdItem.isExpired()) {
				mVdopiaView.loadUrl("http://serve.vdopia.com/adserver/html5/inwapads?version=1.0&ak=VDOPIA_API_KEY&adFormat=vdobanner&output=html");
				mAdItem.setAdRequested();
			}
		}
		
	}

	/**
	 * Does no view work itself and only posts UpdateAd to mHandler.
	 */
	@Override
	public void onAdvertisingItemReady(AdvertisingCache.AdvertisingItem item) {
		mHandler.post(new UpdateAd());
	}

	class UpdateAd implements Runnable {

		@Override
		public void run() {
			if (mAdItem != null) {
				mAdItem.getAdView();
				mAdItem.setAdView(null);
				if (mImageView != null) {
					Bitmap adImage = mAdItem.getAdImageBitmap();
					if (adImage != null) {
						mImageView.setImageBitmap(adImage);
						mImageView.setVisibility(View.VISIBLE);
						startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_top_to_bottom));
					}
				}
				if (mCloseButton != null) {
					mCloseButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in_slow));
					mCloseButton.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Tapping anywhere on the layout plays a scale animation, then opens the current item through
	 * ContentUtils.showAd.
	 */
	protected OnClickListener mOnClickAdImage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startAnimation(AnimationUtils
					.loadAnimation(getContext(), R.anim.wave_scale));
			ContentUtils.showAd(getContext(), mAdItem);
		}
	};

	/**
	 * Removes only the child that matches the current item's type, hides the close button and sets
	 * mOnCloseClicked. createAdView also calls it with a null view after too many failures, so v
	 * is never read.
	 */
	public OnClickListener mOnClickClose = new OnClickListener() {
		@Override
		public void onClick(View v) {		
			if (mAdItem != null) {
				if (mAdItem.isMppAd() && mImageView != null) {
					removeView(mImageView);
					mImageView = null;
				} else if (mAdItem.isAdMarvelAd() && mAdmarvelView != null) {
					removeView(mAdmarvelView);
					mAdmarvelView = null;
				} else if (mAdItem.isXadAd() && mXadView != null) {
					removeView(mXadView);
					mXadView = null;
				} else if (mAdItem.isVdopiaAd() && mVdopiaView != null) {
					removeView(mVdopiaView);
					mVdopiaView = null;
				}
			}
			if (mCloseButton != null) {
				mCloseButton.setVisibility(View.GONE);
			}
			mOnCloseClicked = true;
		}
	};

}
