/*
 * Base screen that builds the window, loads a layout chosen by id, and manages fixed top and
 * bottom ads, a navigation button bar, a two-child title switcher, progress indicators and a
 * repeating staleness timer. The layout id must be set before onCreate runs, because onCreate ends
 * by calling onInitContentView. onResume rereads the ad settings, sets up the nav buttons and
 * schedules the timer, and onPause cancels it. Server progress callbacks are moved onto the UI
 * thread, where they toggle the progress visuals and refresh the current content adapter. Dialog
 * and result ids above DIALOG_CUSTOM_FIRST are passed to CustomDataManager, and subclasses fill in
 * behaviour by overriding the on* hook methods.
 */
package com.handmark.mpp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.AdView;
import com.handmark.mpp.widget.ContentViewGroup;
import com.handmark.mpp.widget.IContentLayout;

import java.util.Date;

public class BaseActivity extends Activity implements ISupportProgress
{
	private static final String TAG = "BaseActivity";
	
	/**
	 * Built-in dialog ids run in sequence from 101 up to 110 (MOVIES_UPDATEDATA); all of them sit
	 * below DIALOG_CUSTOM_FIRST, so this class's onCreateDialog returns null for them.
	 */
	public static final int DIALOG_ADD_SYMBOLS = 101;
	public static final int DIALOG_RATEAPP = DIALOG_ADD_SYMBOLS + 1;
	public static final int DIALOG_UPDATECUSTOMDATA = DIALOG_RATEAPP + 1;
	public static final int DIALOG_OPTIONALUPGRADE = DIALOG_UPDATECUSTOMDATA + 1;
	public static final int DIALOG_REQUIREDUPGRADE = DIALOG_OPTIONALUPGRADE + 1;
	public static final int DIALOG_ERROR_PREF = DIALOG_REQUIREDUPGRADE + 1;
	public static final int DIALOG_ENABLEDIAG = DIALOG_ERROR_PREF + 1;
	public static final int DIALOG_CAPTION = DIALOG_ENABLEDIAG + 1;
	public static final int DIALOG_UPGRADE_MANAGER = DIALOG_CAPTION + 1;
	public static final int MOVIES_UPDATEDATA = DIALOG_UPGRADE_MANAGER + 1;
	

	/**
	 * The routing tests use a strict "greater than", so 9000 itself is never passed to
	 * CustomDataManager; only 9001 and above are.
	 */
	public static final int DIALOG_CUSTOM_FIRST = 9000;
	public static final int DIALOG_USELOCATION_PERMISSION = DIALOG_CUSTOM_FIRST + 1;
	public static final int DIALOG_DETERMINE_LOCATION = DIALOG_CUSTOM_FIRST + 2;
	public static final int DIALOG_PEX_ADDWEATHER = DIALOG_CUSTOM_FIRST + 3;
	public static final int DIALOG_PEX_CITYPICKER_WEA = DIALOG_CUSTOM_FIRST + 4;
	public static final int DIALOG_PEX_ADDSTOCK = DIALOG_CUSTOM_FIRST + 5;
	public static final int DIALOG_PEX_VIEWRADAR = DIALOG_CUSTOM_FIRST + 6;
	public static final int DIALOG_PEX_VIEWALERT = DIALOG_CUSTOM_FIRST + 7;
	public static final int DIALOG_PEX_CITYPICKER_MOV = DIALOG_CUSTOM_FIRST + 8;
	
	public static final int DIALOG_FACEBOOK = DIALOG_CUSTOM_FIRST + 9;
	public static final int DIALOG_FACEBOOK_SDK = DIALOG_CUSTOM_FIRST + 10;

	/**
	 * Created when the activity is constructed, so runnables posted here, including the staleness
	 * timer, run on the UI thread.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * -1 means no layout; onInitContentView then sets no content view.
	 */
	private int mActivityLayoutID = -1;

	/**
	 * Milliseconds between staleness checks (10000 = 10 s); zero or less turns the timer off in
	 * onCheckStaleData.
	 */
	protected long mExpiredInterval = 10000;
	/**
	 * Wall-clock milliseconds of the last staleness run; it is saved and restored across
	 * recreation so the schedule carries on.
	 */
	protected long mTimestamp = 0;
	protected boolean mUpdateInProgress = false;
	/**
	 * Set by the home button when interstitials are enabled, and read in onDestroy to show the
	 * interstitial as the screen closes.
	 */
	protected boolean mShowInterstitialAd = false;
	protected boolean mInterstitialsEnabled = true;
    private boolean mAdsShowTop = false;
    private boolean mAdsShowBottom = false;
    /**
     * The initial 1 does not last long, because onResume resets placement to 0 before any ad is
     * configured.
     */
    private int mAdsPlacement = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which onInitContentView calls at the end of this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);

		// Restore saved timestamp.
		if (savedInstanceState != null) {
			// With no saved state mTimestamp stays 0, so the first remaining time is far negative
			// and gets clamped to 0, and the check runs at once.
			mTimestamp = savedInstanceState.getLong("timestamp");
		}

		// initialize application and activity contexts
		Configuration.setApplicationContext(getApplicationContext());
		// The activity context is set again in onResume and cleared in onPause, so it only points
		// at this activity while it is in the foreground.
		Configuration.setActivityContext(this);

		if (Diagnostics.getInstance().isEnabled(3))
			Diagnostics.i(TAG, "onCreate()");
		
		onInitContentView();
	}

	@Override
	protected void onResume() {
		EventLog.startSession(this);
		
        // Ad visibility is reread on every resume, so settings changed on another screen apply
        // when the user returns.
        setShowAdsTop(AppSettings.getInstance().ads_show_top_fixed());
        setShowAdsBottom(AppSettings.getInstance().ads_show_bottom());
        setAdsPlacement(0);

		if (Diagnostics.getInstance().isEnabled(3))
			Diagnostics.i(TAG, "onResume()");
		super.onResume();
		
		// initialize application and activity contexts
		Configuration.setApplicationContext(getApplicationContext());
		Configuration.setActivityContext(this);

		// Passing null means onIsNavButtonEnabled is asked without a content view at resume time.
		setupNavigatorButtons(null);
		
		onCheckStaleData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	protected void onPause() {
		EventLog.endSession(this);

		if (Diagnostics.getInstance().isEnabled(3))
			Diagnostics.i(TAG, "onPause()");
		// Without this the self-reposting staleness runnable would keep firing while the screen is
		// paused.
		mHandler.removeCallbacks(mCheckDataStaleness);
		if ( mSwitcher != null ) {
			mSwitcher.clearAnimation();
		}
		
		// clear activity context
		Configuration.setActivityContext(null);
		
		super.onPause();
	}

	/** 
	 * Called when the activity is finished.
	 */
	@Override
	protected void onDestroy() {
		
		// The interstitial is keyed by the top bookmark from settings.
		if ( mShowInterstitialAd ) {
			String bookmarkid =  AppSettings.getInstance().getTopBookmark();
			AdvertisingCache.getInstance().showInterstitialAd(bookmarkid);
		}

		AdView adView = (AdView) findViewById(R.id.ad_layout_bottom);
		if ( adView != null ) {
			adView.resetAd();
		}
		adView = (AdView) findViewById(R.id.ad_layout_top);
		if ( adView != null ) {
			adView.resetAd();
		}
        		
		// release drawable callbacks of the view tree
		System.gc();
		// Detaching drawable callbacks and emptying view groups lets the destroyed view tree be
		// released.
		if (mTopLevelView != null)
			unbindDrawables(mTopLevelView);
        System.gc();
		super.onDestroy();
	}

	/**
	 * Save the current timestamp.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same "timestamp" key that onCreate reads back.
		outState.putLong("timestamp", mTimestamp);
	}

	
	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Ids of 9000 or below get no handling here at all; super is called only when the custom
		// manager reports false.
		if ( id > DIALOG_CUSTOM_FIRST) {
			boolean bresult = CustomDataManager.getInstance().onPrepareDialog(id, dialog); 
			if ( !bresult ) {
				super.onPrepareDialog(id, dialog);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id of 9000 or below.
		Dialog dlg = null;
		if ( id > DIALOG_CUSTOM_FIRST) {
			dlg = CustomDataManager.getInstance().onCreateDialog(this, id);
		}
		return dlg;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request codes of 9000 or below are ignored, and super is not called.
            if ( requestCode > DIALOG_CUSTOM_FIRST) {
                    CustomDataManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }
    }

	/**
	 * Calling hideProgress right after inflating stops any spinner and shows the status text. The
	 * switcher found at R.id.title gets a slow fade-in and a fade-out for title changes.
	 */
	protected void onInitContentView() {
		if ( mActivityLayoutID != -1 ) {
			setContentView(mActivityLayoutID);
			hideProgress();
			
			mSwitcher =(ViewSwitcher)findViewById(R.id.title); 
			if ( mSwitcher != null ) {
		        Animation in = AnimationUtils.loadAnimation(this, R.anim.alpha_in_slow); 
		        mSwitcher.setInAnimation(in);
		        Animation out = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		        mSwitcher.setOutAnimation(out);
			}
		}
	}
    public void setShowAdsTop(boolean isShown)
    {
    	mAdsShowTop = isShown;
    }
    public void setShowAdsBottom(boolean isShown)
    {
    	mAdsShowBottom = isShown;
    }
    public void setAdsPlacement(int adPlacement)
    {
    	mAdsPlacement = adPlacement;
    }    

	/**
	 * For each edge, an ad is either made visible and configured, or it is hidden or closed
	 * through its close listener. When a flag is on, the layout must contain that ad view, because
	 * the lookup result is used without a null check.
	 */
	public void adjustFixedAds(String bookmarkId) {
		 Diagnostics.d(TAG, "adjustFixedAds - " + bookmarkId);		
		 
	        if ( mAdsShowTop )
	        {
	            findViewById(R.id.ad_layout_top).setVisibility(View.VISIBLE);
	            adjustFixedAd(bookmarkId, findViewById(R.id.ad_layout_top));
	        }
	        else {
	            View adView = findViewById(R.id.ad_layout_top);
	            if ( adView != null ) {
		            adView.setVisibility(View.INVISIBLE);
		            if ( adView instanceof AdView && adView.isShown() )
		            {
		            	AdView ad = (AdView)adView;
		            	ad.mOnClickClose.onClick(null);
		            }                	
	            }
	        }

	        if ( mAdsShowBottom )
	        {
	            findViewById(R.id.ad_layout_bottom).setVisibility(View.VISIBLE);
	            adjustFixedAd(bookmarkId, findViewById(R.id.ad_layout_bottom));
	        }
	        else {
				View adView = findViewById(R.id.ad_layout_bottom);
	        	if ( adView != null && adView instanceof AdView && adView.isShown() )
	        	{
	        		AdView ad = (AdView)adView;
	        		ad.mOnClickClose.onClick(null);
	        	}
	        }
	}

	/**
	 * The view is cast straight to AdView, so any non-null view passed here must be one. The close
	 * button is attached only when R.id.close_ad exists and showAdCloseButton allows it; otherwise
	 * it is cleared.
	 */
	private void adjustFixedAd(String bookmarkId, View adLayout) {
		// addLayout should be a mpp AdView;
		if ( adLayout != null ) { 
			AdView adView = (AdView)adLayout;
			adView.setAdPlacement(mAdsPlacement);
			adView.createAdView(bookmarkId, "");
			
	    	View closeBtn = findViewById(R.id.close_ad);
	    	if ( closeBtn != null && showAdCloseButton() ) 
	    		adView.setCloseButtonView(closeBtn);
	    	else
	    		adView.setCloseButtonView(null);
		}
	}
	
	

	/**
	 * Every child of the nav bar is enabled or disabled. The bar then fades between alpha 0.2 and
	 * 1.0, with fillAfter keeping the end state, and the same animation is also applied to the
	 * logo.
	 */
	public void enableNavigatorButtons(boolean enabled) {

		LinearLayout args = (LinearLayout) findViewById(R.id.nav_buttons);
		if (args != null) {
		
			int cnt = args.getChildCount();
			for (int i = 0; i < cnt; ++i) {
				View btnView = args.getChildAt(i);
				btnView.setEnabled(enabled);
			}
			
			Animation animation;
			if ( enabled ) 
				animation =  new AlphaAnimation(0.2F, 1.0F);
			else
				animation =  new AlphaAnimation(1.0F, 0.2F);
			
			animation.setFillAfter(true);
			args.startAnimation(animation);
			ImageView logoIcon = (ImageView)findViewById(R.id.logo);
			if ( logoIcon != null ) {
				logoIcon.startAnimation(animation);
			}
		}	
	}
	
	/**
	 * Dispatches by view id; clicks from any other id do nothing.
	 */
	protected View.OnClickListener mOnClickNavBarButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        if ( v.getId() == R.id.nav_home) {
		        onClickNavButtonHome();
		    }
	        else if ( v.getId() == R.id.nav_share) {
		        onClickNavButtonShare();
		    }	
	        else if ( v.getId() == R.id.nav_refresh) {
		        onClickNavButtonRefresh();
		    }	
	        else if ( v.getId() == R.id.nav_save) {
		        onClickNavButtonSave();
		    }	
	        else if ( v.getId() == R.id.nav_unsave) {
		        onClickNavButtonUnsave();
		    }	
		}
	};

	/**
	 * Each child is shown and wired to the shared listener only if the hook approves its id.
	 * Otherwise it is set to GONE so it takes no space, and with the default hook every button
	 * ends up hidden.
	 */
	public void setupNavigatorButtons(View contentview)
	{
		LinearLayout args = (LinearLayout) findViewById(R.id.nav_buttons);
		if (args != null) {
			int cnt = args.getChildCount();
			for (int i = 0; i < cnt; ++i) {
				View btnView = args.getChildAt(i);
				if ( onIsNavButtonEnabled(btnView.getId(), contentview) ) {
					btnView.setOnClickListener(mOnClickNavBarButton);
					btnView.setVisibility(View.VISIBLE);
				}
				else {
					btnView.setVisibility(View.GONE);
				}
			}
		}	
	}

	/**
	 * Default hook that hides every nav button; subclasses return true for the ids they support.
	 */
	protected boolean onIsNavButtonEnabled(int buttonId, View contentview) {
		return false;
	}

	/**
	 * Starts ContentListActivity with CLEAR_TOP and finishes this screen. The interstitial flag
	 * set here is acted on in the onDestroy that follows.
	 */
	protected void onClickNavButtonHome() {

		if ( Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.d(TAG, "onClickNavButtonHome");
		}
		if ( mInterstitialsEnabled )
		{
			mShowInterstitialAd = true;
		}
		Intent intent = new Intent(this, ContentListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	protected void onClickNavButtonShare() {
		if ( Diagnostics.getInstance().isEnabled(4))
			Diagnostics.d(TAG, "onClickNavButtonShare");
		
		Utils.ShareApp(this);
	}

	/**
	 * These three handlers only log a warning; a subclass must override them to act.
	 */
	protected void onClickNavButtonRefresh() {
		Diagnostics.w(TAG, "onClickNavButtonRefresh E_NOTIMPL");
	}

	protected void onClickNavButtonSave() {
		Diagnostics.w(TAG, "onClickNavButtonSave E_NOTIMPL");
	}

	protected void onClickNavButtonUnsave() {
		Diagnostics.w(TAG, "onClickNavButtonUnsave E_NOTIMPL");
	}


	/**
	 * Removing first keeps at most one pending check. For example, with an interval of 10000 and a
	 * timestamp 4000 ms ago, remaining is 6000. If the timestamp was 15000 ms ago, remaining is
	 * -5000, which is clamped to 0 so the check fires immediately.
	 */
	protected void onCheckStaleData() {
		if ( Diagnostics.getInstance().isEnabled(4))
			Diagnostics.d(TAG, "onCheckStaleData");
		
    	mHandler.removeCallbacks(mCheckDataStaleness);
    	if ( mExpiredInterval > 0 ) {
    		long remainingTime = mExpiredInterval -
    			(new Date().getTime() - mTimestamp);
    		if ( remainingTime < 0 )
    			remainingTime = 0;

    		if ( Diagnostics.getInstance().isEnabled(4))
    			Diagnostics.d(TAG, "postDelayed(mCheckDataStaleness) remaining=" + remainingTime);
            
    		mHandler.postDelayed(mCheckDataStaleness, remainingTime);
    	}
	}

	protected void onHandleCheckStaleData() {
		Diagnostics.w(TAG, "onHandleCheckStateData NOTIMPL");
	}
	
	/**
	 * At diagnostics level 5 it logs native heap bytes divided by 1048576 to give MB. The runnable
	 * then posts itself again for a full interval before updating the timestamp and calling the
	 * hook, so it repeats until onPause removes it.
	 */
	protected Runnable mCheckDataStaleness = new Runnable() {
		@Override
		public void run() {
			
			if ( Diagnostics.getInstance().isEnabled(5)) {
			    double allocatedMegs = (double)Debug.getNativeHeapAllocatedSize() / 1048576.0;
			    double freeMegs = (double)Debug.getNativeHeapFreeSize() / 1048576.0;
			    double totalMegs = (double)Debug.getNativeHeapSize() / 1048576.0;

			    String usage = String.format(" - Memory Used: %6.4f MB / %6.4f MB free / %6.4f MB total", 
			    		allocatedMegs, freeMegs, totalMegs);
			    Diagnostics.e("MEMORY REPORT", usage);
			}
			
			if ( Diagnostics.getInstance().isEnabled(4))
				Diagnostics.d(TAG, "mCheckDataStaleness "); 
			
			mHandler.postDelayed(mCheckDataStaleness, mExpiredInterval);
			mTimestamp = (new Date()).getTime();

			onHandleCheckStaleData();
		}
	};

	private ViewSwitcher mSwitcher;
	

	
	public void setActivityLayoutId(int layoutId) {
		mActivityLayoutID = layoutId;
		
	}
	public int getActivityLayoutId() {
		return mActivityLayoutID;
	}
	
	/**
	 * Wraps resetTitle so it can be posted to the handler.
	 */
	protected Runnable mUpdateTitle = new Runnable() {
		@Override
		public void run() {
			resetTitle();
		}
	};
	
	/**
	 * The switcher is assumed to hold an image at child 0 and text at child 1; when the text is
	 * showing, this flips back to the image. It needs the layout to have provided R.id.title.
	 */
	public void resetTitle() {
	
		View currentview = mSwitcher.getCurrentView();
		if (currentview instanceof TextView)
			mSwitcher.showNext();
	}

	/**
	 * Writes the text into child 1 and switches to it only if the image is currently showing, so
	 * repeated calls do not toggle back and forth.
	 */
	public void setTitleText(String title)  {
		
		TextView tv = (TextView)mSwitcher.getChildAt(1);
		tv.setText(title);
		View currentview = mSwitcher.getCurrentView();
		if (currentview instanceof ImageView)
			mSwitcher.showNext();
	}
	public void setTitleText(int resID)  {
		TextView tv = (TextView)mSwitcher.getChildAt(1);
		tv.setText(this.getResources().getString(resID));

		View currentview = mSwitcher.getCurrentView();
		if (currentview instanceof ImageView)
			mSwitcher.showNext();
	}
	
	
	
	
	/**
	 * setVisible(true, true) restarts the frame animation from its first frame. The progress bar's
	 * drawable is cast without a check, so it must be an AnimationDrawable. The refresh button's
	 * icon is also swapped for the animated handimation drawable.
	 */
	public void showProgress() {
		ImageView progBar = (ImageView) findViewById(R.id.progress_bar);
		if ( progBar != null ) {
			progBar.setVisibility(View.VISIBLE);
			AnimationDrawable ad = (AnimationDrawable) progBar.getDrawable();
			ad.setCallback(progBar);
			ad.setVisible(true, true);
		}
		
		ImageView newsIcon = (ImageView) findViewById(R.id.news_icon);
		if ( newsIcon != null ) {
			newsIcon.setVisibility(View.GONE);
		}
		
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if ( statusText != null ) {
			statusText.setVisibility(View.INVISIBLE);
		}
		

		ImageView imageview = (ImageView)findViewById(R.id.nav_refresh);
		if ( imageview != null ) {
	        imageview.setImageResource(R.drawable.handimation); 
	        Drawable d = imageview.getDrawable();
	        if ( d instanceof android.graphics.drawable.AnimationDrawable) {
	            AnimationDrawable frameAnimation = (AnimationDrawable)d;
	            frameAnimation.setCallback(imageview);
	            frameAnimation.setVisible(true, true);

	        }             
		}	
	}
	
	/**
	 * Reverses showProgress. Each animation is stopped and its callback cleared so the drawable no
	 * longer holds the view, and the static refresh icon is put back only if the animation was
	 * present.
	 */
	public void hideProgress() {
		ImageView progBar = (ImageView) findViewById(R.id.progress_bar);
		if ( progBar != null ) {
			AnimationDrawable ad = (AnimationDrawable) progBar.getDrawable();
			ad.stop();
			ad.setCallback(null);
			progBar.setVisibility(View.GONE);
		}
		
		ImageView newsIcon = (ImageView) findViewById(R.id.news_icon);
		if ( newsIcon != null ) {
			newsIcon.setVisibility(View.VISIBLE);
		}
		
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if ( statusText != null ) {
			statusText.setVisibility(View.VISIBLE);
			// The status text is refreshed here because it was hidden, and so left stale, during
			// progress.
			updateStatusText();
		}
		
		
		ImageView imageview = (ImageView)findViewById(R.id.nav_refresh);
		if ( imageview != null ) {
	        Drawable d = imageview.getDrawable();
	        if ( d instanceof android.graphics.drawable.AnimationDrawable) {
	            AnimationDrawable frameAnimation = (AnimationDrawable)d;
	            frameAnimation.stop();
	            frameAnimation.setCallback(null);
	            imageview.setImageResource(R.drawable.nav_refresh); 
	        }             
		}
	}
	
	/**
	 * A hidden status view is left unchanged; hideProgress makes it visible and then calls this.
	 */
	protected void updateStatusText() {

		TextView statusText = (TextView) findViewById(R.id.status_text);
	    if ( statusText != null && statusText.getVisibility() == View.VISIBLE ) {
	    	statusText.setText(onGetLastUpdatedText());
	    }
	}

	/**
	 * Default hook; subclasses supply the "last updated" text.
	 */
	protected String onGetLastUpdatedText() {
		return  "";
	}

	
	@Override
	public void onStartProgress(MppServerBase ps) {
		// Server progress callbacks may arrive off the UI thread, so the view change is posted
		// with runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgress();
			}
		});
	}

	@Override
	public void onCommandCompleted(ISupportSupercall ss) {}

	@Override
	public void onCommandError(ISupportSupercall ss) {}

	@Override
	public void onAccountError(MppServerBase ps) {}

	@Override
	public void onFinishedProgress(MppServerBase ps, int result) {
		// The call id is read now and captured as final for use inside the posted runnable.
		final int id = ps.getCallId();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				if ( Diagnostics.getInstance().isEnabled(4))
					Diagnostics.d(TAG, "onFinishedProgres:" + id); 
				
				// After the flag is cleared and progress hidden, the current screen's adapter is
				// reinitialised and its views invalidated so newly fetched data is displayed.
				mUpdateInProgress = false;
				hideProgress();
				
		    	ContentViewGroup mContentLayout = 
		    		(ContentViewGroup)findViewById(R.id.content_layout);
		 		if ( mContentLayout != null ) {
		 			IContentLayout hView = (IContentLayout)mContentLayout.getCurrentScreenView();
		 			if ( hView != null ) {
		 				hView.getAdapter().initAdapter();
		 				hView.invalidateViews();
		 			}
		 		}
			}
		});
	}	
	
	// keep a reference to the top-level view so its drawables can be unbound on destroy
	@Override 
	public void	setContentView(int layoutResID) 
	{
		super.setContentView(layoutResID);
    	// android.R.id.content is the framework container that holds the inflated layout, so
    	// unbindDrawables walks the whole layout.
    	mTopLevelView = (ViewGroup)findViewById(android.R.id.content);

	}
	@Override 
	public void	setContentView(View view) 
	{
		super.setContentView(view);
    	mTopLevelView = (ViewGroup)view;
	}
	@Override 
	public void	setContentView(View view, ViewGroup.LayoutParams params) 
	{
		super.setContentView(view, params);

    	mTopLevelView = (ViewGroup)view;
	}
	/**
	 * Recurses depth-first, clearing each background's callback before emptying the group.
	 * AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        if ( !(view instanceof AdapterView) )
	        	((ViewGroup) view).removeAllViews();
	    }
	}
	
	private ViewGroup mTopLevelView = null;
	
	/**
	 * Default allows the ad close button; a subclass can return false to detach it in
	 * adjustFixedAd.
	 */
	public boolean showAdCloseButton()
	{
		return true;
	}
}
