/*
 * Runs the launch sequence: onCreate sets up in-app billing and applies upgrade resets, and each
 * onResume checks terms acceptance and, when user registration is enabled, an optional
 * authenticator loaded by reflection, before setupMppAccount picks a path. A stored user with
 * cached groups goes to the content list after the splash delay; otherwise a new-user request
 * runs, its completion requests folders, and the folder completion launches the content list,
 * retries, or shows the connection error dialog. Server requests run on their own threads and
 * report to the inner handler by call id. A posted runnable starts the content list once, unless
 * Back was pressed, and finishes this activity.
 */
package com.handmark.mpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.c2dm.C2DMessaging;
import com.handmark.mpp.billing.BillingService;
import com.handmark.mpp.billing.BillingUtils;
import com.handmark.mpp.billing.Consts;
import com.handmark.mpp.billing.PurchaseObserver;
import com.handmark.mpp.billing.ResponseHandler;
import com.handmark.mpp.common.CacheFileTool;
import com.handmark.mpp.common.IAuthenticate;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.AdvertisingCache;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppBrowser;
import com.handmark.mpp.server.MppNewUser;
import com.handmark.mpp.server.MppPushRegistration;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppServerBase;

public class AccountSetup extends Activity {
	
	private static final String TAG = "AccountSetup";

	/**
	 * Receives the completion callbacks of every server request this activity starts; as a field
	 * initializer it is built during construction on the main thread, so its posts run there.
	 */
	private final MyHandler mHandler = new MyHandler();
	
	/**
	 * Set once the content list is started, so a second posted launch does nothing.
	 */
	private boolean bHeadlinesStarted = false;
    /**
     * Set by the back key; a pending delayed launch then skips starting the content list.
     */
    private boolean bBackKeyPressed = false;
    /**
     * True when onCreate detected an upgrade; createAccount combines it with the reset-user
     * setting.
     */
    private boolean mUpgrading = false;
    
    private BillingService mBillingService;
    private PurchaseObserver mPurchaseObserver;
    private Handler inAppHandler;
    
    /**
     * Zero until launchHeadlines schedules the launch; any later call sees a non-zero time and
     * returns at once.
     */
    private long mLaunchedAt = 0;
    /**
     * Counts folder re-requests made after a successful reply left the group cache empty.
     */
    private int mFolderRetries = 0;
    
    /**
     * Posted to the handler to show the connection error dialog; an exception from showDialog is
     * logged instead of escaping the handler.
     */
    private final Runnable mFinishedProgressTask = new Runnable() {
        public void run()
        {
        	try {
			showDialog(106);
			} catch (Exception e) {
				Diagnostics.e(TAG, e);
			}
        }
    };

    /**
     * Refreshes the catalog on a new thread with three retries and a 5000 ms connect timeout; its
     * completion reaches the handler, whose case 304 only logs.
     */
    private final Runnable mUpdateCatalog = new Runnable() {
        public void run()
        {
            if (Diagnostics.getInstance().isEnabled(3)) Diagnostics.i(TAG, "mUpdateCatalog.run()");
            
            MppBrowser mb = new MppBrowser(mHandler, true);
            mb.setRetryCount(3);
            mb.setConnectTimeout(5000);
            (new Thread(mb)).start();
        }
    };
    
    private final Runnable mLaunchHeadlines = new Runnable() {
        public void run()
        {
            if (Diagnostics.getInstance().isEnabled(3)) Diagnostics.i(TAG, "mLaunchHeadlines.run()");
            
            // Runs ahead of the guard, so the saved version is updated even when the launch is
            // skipped.
            AppSettings.getInstance().updateSavedVersion();
            
            if (bHeadlinesStarted || bBackKeyPressed) return;
            EventLog.trackEvent("launchapp");
            bHeadlinesStarted = true;
            Intent intent = new Intent(AccountSetup.this, ContentListActivity.class);
            startActivity(intent);
            // Finishing removes this splash activity, so Back from the content list does not
            // return to it.
            finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Configuration.setApplicationContext(getApplicationContext());

        // In-app Billing setup
        
        if (mBillingService == null) {
        	Log.d(TAG, "mBillingService == null (and that's ok!)");
            inAppHandler = new Handler();
            mPurchaseObserver = new MyPurchaseObserver(inAppHandler);
            mBillingService = new BillingService();
            mBillingService.setContext(this);
            // Registers the observer so billing responses reach MyPurchaseObserver, whose
            // onBillingSupported restores past purchases when billing is supported.
            ResponseHandler.register(mPurchaseObserver);
            if (!mBillingService.checkBillingSupported()) {
                Log.d(TAG, "Billing is not supported.");
            } else {
            	Log.d(TAG, "Billing is supported.");
            }
        }

        // Set here and again in onResume; onStop clears it only while it still refers to an
        // AccountSetup.
        Configuration.setActivityContext(this);
        
        if (Diagnostics.getInstance().isEnabled(4)) Diagnostics.d(TAG, "onCreate");
        
        // Android requires window features to be requested before setContentView, which would
        // otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);

        AppSettings settings = AppSettings.getInstance();
        

        EventLog.addPageViewEvent("channel_view");
        EventLog.addPageViewEvent("item_detail_view");
        
        EventLog.resetPageViewCount(); // Do this here since it is the top level activity	
        
        AdvertisingCache.resetSessionValues(); // Do this here since it is the top level activity
        
        // On an upgrade the rate prompt counter, the stored credentials and the caches may each be
        // reset, depending on separate settings.
        if (settings.isUpgrade())
        {
            mUpgrading = true;
            if (Diagnostics.getInstance().isEnabled(4)) Diagnostics.d(TAG, "UPGRADE detected");
            if (Configuration.upgradeResetPromptToRate())
                settings.resetLaunchCount(); // If this is an upgrade, reset the the counter.
            if (settings.upgrade_reset_user())
            {
                if (Diagnostics.getInstance().isEnabled(4)) Diagnostics.d(TAG, "upgrade_reset_user detected");
                // Clearing the user makes setupMppAccount take the new-account path.
                settings.setAuthUser("");    
                settings.setUser("");    
                settings.setPassword("");    
            }
            if (settings.upgrade_clear_cache())
            {
                if (Diagnostics.getInstance().isEnabled(4)) Diagnostics.d(TAG, "upgrade_clear_cache detected");
                // Resetting terms acceptance and push opt-in makes both screens appear again after
                // this upgrade.
                settings.resetTermsConditionsAccepted();
                settings.resetPushOptinShown();
                settings.setRootToken("");    
                Configuration.clearEdition();
                GroupDataCache.getInstance().clearTokens();
                GroupDataCache.getInstance().clearBookmarks();
                CacheFileTool.clearSDcard();
            }
        }

    }
    
    @Override
    protected void onDestroy() 
    {
        // Releases the billing service created in onCreate when the activity is destroyed.
        super.onDestroy();
        
        // In-app - stop the service
        mBillingService.unbind();
    }
    
    @Override
    protected void onPause() 
    {
        // Ends the event-log session begun in onResume, keeping the two calls paired for each
        // visible period.
        EventLog.endSession(this);
        super.onPause();
    }

    @Override
    protected void onResume() 
    {
    	EventLog.startSession(this);
    	
    	if (Diagnostics.getInstance().isEnabled(4)) Diagnostics.d(TAG, "onResume");
    	
    	Configuration.setActivityContext(this);
    	
        // Until the terms are accepted, the terms screen is opened for a result and account setup
        // is skipped; returning with result code 0 finishes the activity, otherwise the following
        // onResume checks again.
        if (Configuration.termsConditionsLaunchEnabled() && !AppSettings.getInstance().getTermsConditionsAccepted()) {
            Intent intent = new Intent(this, SingleTaskActivity.class);
            intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.TermsConditions");
            intent.putExtra("LAYOUT_ID", R.layout.terms_conditions);
            startActivityForResult(intent, 0);
        	// super.onResume must still be called on this early return, or Android throws when the
        	// activity resumes.
        	super.onResume();
	    	return;
    	} 
    	
        if (Configuration.userRegistrationEnabled()) {
            if (Diagnostics.getInstance().isEnabled(4)) Diagnostics.d(TAG, "Configuration.userRegistrationEnabled()");
            // Names an optional IAuthenticate implementation created by reflection; an empty value
            // skips authentication.
            String classname = Configuration.getProperty("authenticate_client");
            if (classname.length() > 0) {
                try {
                	if (Diagnostics.getInstance().isEnabled(4)) Diagnostics.d(TAG, "authenticate_client=" + classname);
                	@SuppressWarnings("unchecked")
					Class theclass = Class.forName(classname);
                    if (theclass != null)
                    {
                        Object instance = theclass.newInstance();
                        // An instance of another type is ignored and setup continues.
                        if (instance instanceof IAuthenticate)
                        {
                            IAuthenticate iAuth = (IAuthenticate)instance;
                            // When not yet authenticated, doAuthentication takes over and account
                            // setup is skipped for this resume.
                            if (!iAuth.isAuthenticated()) {
                            	if (Diagnostics.getInstance().isEnabled(2)) Diagnostics.w(TAG, "iAuth.isAuthenticated()=false");
                        		iAuth.doAuthentication(AccountSetup.this);
                            	super.onResume();
                                return;
                            }
                        	if (Diagnostics.getInstance().isEnabled(4)) Diagnostics.d(TAG, "iAuth.isAuthenticated()=true");
                        }
                        
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
        	    
            }
        } 
        // onResume runs on the UI thread, so runOnUiThread calls setupMppAccount at once, before
        // super.onResume.
        runOnUiThread(new Runnable() {
            public void run()
            {
            	setupMppAccount();
            }
        });
        super.onResume();
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
    }

    @Override
    protected void onStop() 
    {
    	if (Diagnostics.getInstance().isEnabled(4)) Diagnostics.d(TAG, "onStop");
        // Clears the shared context only if another activity has not already replaced it.
        if (Configuration.getActivityContext() instanceof AccountSetup)
            Configuration.setActivityContext(null);
        stopHandimation();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Called on both gaining and losing focus, so the animation is restarted each time.
        startHandimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Result code 0 is RESULT_CANCELED; both the terms screen and edition selection use
        // request code 0, so cancelling either ends the launch.
        if (resultCode==0)
    	{
    		finish();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only records the press; super still handles Back, and mLaunchHeadlines checks the flag
        // before starting the content list.
        if (keyCode==KeyEvent.KEYCODE_BACK)
            bBackKeyPressed = true;
        return super.onKeyDown(keyCode, event);
    }
    

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dlg=null;
        LayoutInflater factory = LayoutInflater.from(this);
        switch(id) {
        	// Shown when the new-user or folder request fails; its only button exits the activity. Other ids
        	// return null.
        	case 106:
        	    View textEntryView2 = factory.inflate(R.layout.account_connection_error,  null);
        		dlg = new AlertDialog.Builder(this)
        			.setTitle(R.string.no_connection)
        			.setIcon(android.R.drawable.ic_dialog_alert)
        			.setView(textEntryView2)
        			.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton){
        					dialog.dismiss();
        					finish();
        				}
        			})
        			.create();
        		break;
        }

        return dlg;
    }
    
    /**
     * Decides the start path: no stored user means edition selection or a new account; a stored
     * user with cached groups launches after the splash delay and refreshes folders in the
     * background; a stored user with an empty cache gets a new account.
     */
    protected void setupMppAccount() 
    {
        // initialize the custom data
        CustomDataManager.getInstance().initialize();

        Configuration.getUserAgent();

        MppServerBase.clearSessionUsage(); // initialize the usage count for this whole session (including creating a new account)
        
        AppSettings settings = AppSettings.getInstance();
        
        if (settings.getUser().equals("")) 
        {
            // Edition selection returns through onActivityResult; a non-cancelled result leads to
            // the next onResume, which runs this method again.
            if (Configuration.supportsEditions() && !Configuration.isEditionSet()) {
                // launch the selection form - it will eventually call
                // back to onActivityResult when it has completed and we should bail
                Intent intent = new Intent(this, SelectEditionActivity.class);
                intent.putExtra("InitialSetup", true);
                startActivityForResult(intent, 0);
            }
            else {
            	if (Diagnostics.getInstance().isEnabled(3)) Diagnostics.i(TAG, "User does not exist in shared preferences - creating account");
            	createAccount(true);
            }
        }
        else {
            // Counted only for launches with an existing user.
            AppSettings.getInstance().incrementLaunchCount();
            
            if (GroupDataCache.getInstance().isAvailable()) {
                launchHeadlines(Configuration.splash_screen_wait());
                
                AdvertisingCache.getInstance().requestInterstitialAd();

                boolean favFeeds = false;
                // Refreshes folders on a background thread; because launchHeadlines has already
                // set mLaunchedAt unless it stopped for push opt-in, the launch that the folder
                // completion triggers does nothing.
                MppRSS mf = new MppRSS(mHandler, favFeeds);
                (new Thread(mf)).start();
            }
            else 
            {
                Diagnostics.e(TAG, "GroupDataCache appears to be empty - re-creating account");
                createAccount(true);
            }
        }
    }
    
    /**
     * Both callers pass true, so the SD card cache is always cleared before the new-user request.
     */
    private void createAccount(boolean bClearSD)
    {
    	if (Diagnostics.getInstance().isEnabled(4)) Diagnostics.i(TAG, "createAccount");
    	
    	// This runs for each whole new user
    	if (bClearSD) 
    	{	
    	    CacheFileTool.clearSDcard();
    	}
    	
    	ItemsDataCache.getInstance();
        GroupDataCache.getInstance().clearBookmarks();
        
        // Bookmarks are cleared and only the root bookmark, id G000, is added back.
        Bookmark rootBookmark = new Bookmark();
        rootBookmark.Label = "All Bookmarks";
        rootBookmark.Id = "G000";
        GroupDataCache.getInstance().addBookmark(rootBookmark);
        
        AppSettings.getInstance().setRootToken("");
        
        // Only an upgrade with the reset-user setting asks the server call to reset the user; a
        // fresh install passes false.
        boolean bResetUser = mUpgrading && AppSettings.getInstance().upgrade_reset_user();
        
        // Runs on its own thread with three retries and a 5000 ms connect timeout; completion
        // arrives at the handler as call id 305.
        MppNewUser ps = new MppNewUser(mHandler, false, bResetUser);
        ps.setConnectTimeout(5000);
        ps.setRetryCount(3);
        (new Thread(ps)).start();
    }

    /**
     * Starts push registration and schedules the content list launch at most once per activity
     * instance.
     */
    private void launchHeadlines(int delay)
    {
        if (mLaunchedAt > 0) return;
        
        if (Configuration.pushEnabled()) {
    	    // The opt-in screen is shown first and the method returns without setting mLaunchedAt,
    	    // so a later call may still launch.
    	    if (Configuration.pushPromptEnabled() && !AppSettings.getInstance().getPushOptinShown()) {
    	        Intent intent = new Intent(this, SingleTaskActivity.class);
                intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.PushOptin");
                intent.putExtra("LAYOUT_ID", R.layout.push_optin);
                startActivity(intent);
                return;
            } else if (AppSettings.getInstance().getPushAlertsEnabled()) {
                // A stored registration id is sent to the server again; without one, registration
                // with the push service is started.
                String regId = C2DMessaging.getRegistrationId(this);

                if (regId != null && regId.length() > 0) {
                    (new Thread(new MppPushRegistration(regId, false))).start();
                }
                else {
                    C2DMessaging.register(this, Configuration.pushSenderId());
                }
            }
        }
            
        // Example: a splash wait of 2000 posts the launch 2000 ms later; zero or a negative wait
        // posts it at once.
        if (delay > 0)
            mHandler.postDelayed(mLaunchHeadlines, delay);
        else
            mHandler.post(mLaunchHeadlines);
        
        mLaunchedAt = System.currentTimeMillis();
    }

    private void startHandimation() {

    	// do the custom animation
        ImageView progress = (ImageView) findViewById(R.id.hand_layout);
        // Makes the hand image visible and restarts its frame animation; a missing view is
        // skipped.
        if (progress != null) {
        	progress.setVisibility(View.VISIBLE);
	        AnimationDrawable frameAnimation = 
	            (AnimationDrawable)progress.getDrawable();
	        // this is important! -- it actually enables callback on the next call below
	        frameAnimation.setCallback(progress); 
	        // Passing true for restart starts the frames again from the first one.
	        frameAnimation.setVisible(true, true);
        }
    }
    
    private void stopHandimation() {
    	ImageView img = (ImageView)findViewById(R.id.hand_layout);
    	if (img != null) {
			// Stops the frames and drops the callback set in startHandimation, so the drawable no
			// longer holds the view.
			AnimationDrawable frameAnimation = 
				(AnimationDrawable)img.getDrawable();
			
			frameAnimation.stop();
			frameAnimation.setCallback(null);
    	}
    }

    /**
     * Favorite feeds are requested only when the branding property, lowercased, equals
     * .exhoroscopes; unlike the other server calls no retry count is set.
     */
    private void requestFolders()
    {
        boolean favFeeds = false;
        String brand = Configuration.getProperty("mpp-branding");
        if( brand != null ) brand = brand.toLowerCase();
        if (brand != null && brand.equals(".exhoroscopes"))
            favFeeds = true;
        MppRSS mf = new MppRSS(mHandler, favFeeds);
        mf.setConnectTimeout(5000);
        (new Thread(mf)).start();
    }
    
	/**
	 * Receives progress callbacks from the server requests and routes each completion by call id;
	 * only onFinishedProgress acts.
	 */
	private class MyHandler extends Handler implements ISupportProgress {
    	
		public int mCompletionCode = 0; // any non-200 value means bad
		
        public void onStartProgress(MppServerBase ps) { }
	    
	    public void onFinishedProgress(MppServerBase ps, int taskStatus) 
	    {
            // The status is stored first because the check below reads it through mHandler, which
            // is this same object.
            int id = ps.getCallId();
            mCompletionCode = taskStatus;
            // A failed new-user call (305), or one whose reply could not be read, shows the error
            // dialog here; a failed folder call (300) shows it in the switch below.
            if (mHandler.mCompletionCode != 200 || ps.isResponeError()) {
            	if (id == 305) {
                	// new user request failed: show the connection error dialog
                    AccountSetup.this.mHandler.post(mFinishedProgressTask);
            	}
            }
            
            switch (id) {
            case 305:
                if (Diagnostics.getInstance().isEnabled(3)) Diagnostics.i(TAG, "MppNewUser complete");
                EventLog.trackEvent("newuser");
	            // With a stored user, folders are requested next; with none, only an error is
	            // logged, and unless the call failed no dialog appears.
	            if (AppSettings.getInstance().getUser().equals("")) {
	                Diagnostics.e(TAG, "No user defined");
	            }
	            else {
	                requestFolders();
	            }
                break;
            case 300:
                if (Diagnostics.getInstance().isEnabled(3)) Diagnostics.i(TAG, "MppRSS complete");
 	            // An expired catalog is refreshed in the background regardless of what happens
 	            // next.
 	            if (AppSettings.getInstance().isCatalogExpired())
	            {
	                mHandler.post(mUpdateCatalog);
	            }
	            
                // Folders are requested again, at most 3 times, after a successful response that left
                // the group cache empty; otherwise the connection error dialog is shown.
                if (GroupDataCache.getInstance().isAvailable()) {
                    launchHeadlines(0);
                }
                else if (mCompletionCode == 200 && mFolderRetries++ < 3) {
                    requestFolders();
                }
                else {
                    AccountSetup.this.mHandler.post(mFinishedProgressTask);
                }
                break;
            case 304:
                if (Diagnostics.getInstance().isEnabled(3)) Diagnostics.i(TAG, "MppBrowser complete");
                break;
            default:
            }

	    }

        public void onCommandCompleted(ISupportSupercall sc) 
        {
        }

        public void onCommandError(ISupportSupercall sc) 
        {
            
        }

        public void onAccountError(MppServerBase ps)
        {

        }

	}

    //
    //in App
    //
    
    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application.
     */
    private class MyPurchaseObserver extends PurchaseObserver {
        public MyPurchaseObserver(Handler handler) {
            super(AccountSetup.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // Only when billing is supported are past purchases restored.
            if (supported) {
               	Log.d(TAG, "Calling restoreDatabase()");
                restoreDatabase();
            } else {
               	Log.d(TAG, "NOT calling restoreDatabase()");
            }
        }

        /**
         * Any other state leaves the settings unchanged; itemId and quantity are not examined, so
         * any item toggles premium status.
         */
        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
           	Log.d(TAG, "onPurchaseStateChange()");

            if (purchaseState == Consts.PurchaseState.PURCHASED) {
            	// Set premium status
            	AppSettings.getInstance().setPremiumProduct(true);
            	// Disable ads in premium app
            	AppSettings.getInstance().disableAds();
               	Log.d(TAG, "App purchase completed.");
            }

            if (purchaseState == Consts.PurchaseState.CANCELED || purchaseState == Consts.PurchaseState.REFUNDED) {
            	// Set premium status
            	AppSettings.getInstance().setPremiumProduct(false);
            	// Enable ads in free app
            	AppSettings.getInstance().resetAds();
               	Log.d(TAG, "App purchase was canceled or refunded.");
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
           	Log.d(TAG, "onRequestPurchaseResponse()");
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            Log.d(TAG, "onRestoreTransactionsResponse()");
            // On success the premium state is recomputed from BillingUtils.isPurchased; a failure
            // only logs the code.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {

            	// Determine if the product was previously purchased
               	if (BillingUtils.isPurchased(AccountSetup.this)){
    	        	// Set premium status
                	AppSettings.getInstance().setPremiumProduct(true);
                	// Disable ads in premium app
                	AppSettings.getInstance().disableAds();
               		Log.d(TAG, "App purchase restored.");
                } else
               		Log.d(TAG, "BillingUtils.isPurchased() returned false");
            
               	Log.d(TAG, "completed RestoreTransactions request");
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
 
    /**
     * If the database has not been initialized, we send a
     * RESTORE_TRANSACTIONS request to Android Market to get the list of purchased items
     * for this user.
     */
    private void restoreDatabase() {
    	
       	Log.d(TAG, "Inside restoreDatabase()");
    	
        // Transactions are restored only while billing has not been marked initialized.
        if (!BillingUtils.getInitialized(this)) {
           	Log.d(TAG, "Calling mBillingService.restoreTransactions()");
            mBillingService.restoreTransactions();
            return;
        }
    }

}
