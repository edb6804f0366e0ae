/*
 * Hosts the main channel-browsing screen: it chooses a layout from a navigator option, wires the
 * navigator, sliding panel, drawer and paged content view, and keeps them in step with the shared
 * caches. Navigator callbacks (onTabChanged, onGroupChanged) and page swipes (onFinishedScroll)
 * all feed the same path: cancel pending requests tagged with the old top bookmark, store the new
 * one in ItemsDataCache, then move the content pager to its screen. Cache changes arrive through
 * LocalDataChangedListener, which either rebuilds the navigator and content adapter or just
 * refreshes each page. onStart also runs the rate-it and upgrade prompts, which are shown as
 * numbered dialogs built in onCreateDialog.
 */
package com.handmark.mpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.EnclosureImageCache;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.RunnableManager;
import com.handmark.mpp.data.UpgradeManager;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppSearch;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.ui.BounceInterpolator;
import com.handmark.mpp.ui.EasingType;
import com.handmark.mpp.ui.SlidingPanel;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.ContentAdapter;
import com.handmark.mpp.widget.ContentLayoutAdapter;
import com.handmark.mpp.widget.ContentViewGroup;
import com.handmark.mpp.widget.DrawerAdapter;
import com.handmark.mpp.widget.DrawerView;
import com.handmark.mpp.widget.IContentLayout;
import com.handmark.mpp.widget.NavigatorAdapter;
import com.handmark.mpp.widget.NavigatorLayout;
import com.handmark.mpp.widget.NavigatorLayout12;

import java.util.Date;

public class ContentListActivity extends BaseItemListActivity implements ContentViewGroup.ViewChangeListener, GroupChanged {

    private static final String TAG = "ContentListActivity";
    /**
     * Event name passed to EventLog.trackEvent with the bookmark label whenever a channel becomes
     * visible, both in onStart and in onGroupChanged.
     */
    protected static final String channel_view = "channel_view";

    /**
     * A single final instance, so the object registered with ItemsDataCache in onStart is the same
     * one unregistered in onDestroy.
     */
    private final LocalDataChangedListener mDataChangeListener = new LocalDataChangedListener();
    /**
     * Both views are looked up in onCreate and stay null when the chosen layout lacks them, so
     * every use is null-checked.
     */
    protected DrawerView mDrawerView = null; 
    protected SlidingPanel mPanel = null;  	
    
    
    /**
     * Maps a navigator option to a layout resource. Any option not listed, such as 0 or 11, keeps
     * the default content_list_activity4.
     */
    private int getNavigatorLayoutId( int navigatorOption )
    {    	
    	int navigatorLayoutId = R.layout.content_list_activity4;
    	
    	switch (navigatorOption){
		case 1: navigatorLayoutId = R.layout.content_list_activity1; break; 
		case 2: navigatorLayoutId = R.layout.content_list_activity2; break;
		case 3: navigatorLayoutId = R.layout.content_list_activity3; break;
		case 4: 
			// For option 4, the configuration check swaps in a layout resolved by name at runtime,
			// as option 10 always does, instead of a compiled R constant.
			if( !Configuration.isNook() )
				navigatorLayoutId = R.layout.content_list_activity4; 
			else
				navigatorLayoutId = getResources().getIdentifier("content_list_activity11", "layout", getPackageName());
			break;
     
		case 5: navigatorLayoutId = R.layout.content_list_activity5; break; 
		case 6: navigatorLayoutId = R.layout.content_list_activity6; break;
		case 7: navigatorLayoutId = R.layout.content_list_activity7; break;
		case 8: navigatorLayoutId = R.layout.content_list_activity8; break;
		case 9: navigatorLayoutId = R.layout.content_list_activity9; break;
		case 10: navigatorLayoutId = getResources().getIdentifier("content_list_activity10", "layout", getPackageName()); break;
		case 12: navigatorLayoutId = R.layout.content_list_activity12; break;
    	}
    	
    	return navigatorLayoutId;
    }
    
    
    @Override
    protected void onInitContentView() {
		// An int extra "NAVIGATOR" on the launching intent overrides the stored layout setting.
		// The layout id is stored before the base onInitContentView runs, and mNavigatorOption is
		// kept for the option-12 and option-7/10 checks further down.
		int  navLayout  = AppSettings.getInstance().navigator_layout();
		mNavigatorOption = getIntent().getIntExtra("NAVIGATOR", navLayout);
		setActivityLayoutId( getNavigatorLayoutId( mNavigatorOption ) );			
		super.onInitContentView();
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
		// Read from the intent before super.onCreate runs.
		mNoOptionsMenu = getIntent().getBooleanExtra("extra_nooptionmenu", false);
        super.onCreate(savedInstanceState);
        
        // Only the top-level activity resets the custom-data session; a ContentSubActivity
        // instance opened on top of it leaves the session of its parent in place.
        if( !(this instanceof ContentSubActivity ))
        {
        	CustomDataManager.getInstance().initializeHandlers();
        	CustomDataManager.getInstance().resetSession();
        }
        
        boolean    		bIgnoreDefaults    = false;
        boolean    		bShadeOpen		 = false;
        
        if(savedInstanceState != null){

	        // onSaveInstanceState writes the top tab under this key, so restoring with a non-empty
	        // tab tells the navigator to skip its default attributes and keep the restored
	        // selection.
	        String 		topbookmark = savedInstanceState.getString("extra_topbookmark");
	        if(topbookmark != null && topbookmark.length( ) > 0)
	        	bIgnoreDefaults = true;
        	
	        bShadeOpen = savedInstanceState.getBoolean("extra_shadepos");
        }
        
        
        mNavigator = (NavigatorLayout)findViewById(R.id.navigator); 
        if(mNavigator != null){
        	
        	if( bIgnoreDefaults )
        	{
        		// Must precede the navigator's onCreate below, the same order
        		// LocalDataChangedListener uses on a full rebuild.
        		mNavigator.ignoreDefaultAttributes();        		
        	}
        	
            // Registers this activity, which implements GroupChanged, so navigator tab and group
            // changes come back through onTabChanged and onGroupChanged.
            mNavigator.addNotifyListener(this);
            // The default bookmark is the intent's "BOOKMARKID" extra, or an empty string when the
            // extra is absent or empty.
            mNavigator.onCreate(savedInstanceState, isSubNavigator(), getDefaultBookmark( getIntent() ));
            if(savedInstanceState != null){
	            mNavigator.onRestoreInstanceState(savedInstanceState);            
            }
        }
            	
        // sliding panel
        mPanel = (SlidingPanel)findViewById(R.id.sliding_panel);        
        if(mPanel != null){
        	// isSubNavigator is false here, so only subclasses that override it hide the panel.
        	if( isSubNavigator())
        		mPanel.setVisibility(View.GONE);
        	 
        	if( bShadeOpen )
        		mPanel.setOpen(true, false);
	        
	        mPanel.setInterpolator(new BounceInterpolator(EasingType.Type.OUT));
        }

        // drawer
        mDrawerView = (DrawerView)findViewById(R.id.category_list);        
        if (mDrawerView != null) {
	        mDrawerView.setOnItemClickListener(drawerOnClickListener);
        }   
     
        Button moreCategories = (Button)findViewById(R.id.more_categories);
        if(moreCategories != null){
        	moreCategories.setOnClickListener(onClickMoreCategories);
        }
     
        View bottomBar = findViewById(R.id.bottom_bar);
        // The bottom bar is only kept when the app is browseable.
        if( bottomBar != null && !AppSettings.getInstance().getIsBrowseable())
        		bottomBar.setVisibility(View.GONE);
        
        mContentLayout = (ContentViewGroup)findViewById(R.id.content_layout);
        
        GroupDataCache.getInstance().resetNotifications();

        // a search query from the platform fills the Search folder (channel 100), opened when it ends
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
        	// Empties any hits from an earlier search before the new MppSearch starts on its own
        	// thread, so the folder holds only this query's results.
        	BookmarkItem hits = ItemsDataCache.getInstance().getBookmarkItemById(GroupDataCache.getInstance().getSearchBookmark().Id);
        	if (hits != null)
        		hits.clear();
        	new Thread(new MppSearch(this, getIntent().getStringExtra(SearchManager.QUERY), true)).start();
        }
    }
    
    @Override
    protected void onStart() {
    	
    	if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.d(TAG, "onStart");
		}
    	
    	super.onStart();
    	    	
        mSettings = AppSettings.getInstance();
        mItemsCache = ItemsDataCache.getInstance();
        // Registration happens on every start, but unregistration happens only in onDestroy.
        mItemsCache.registerDataSetObserver(mDataChangeListener);
                
        
        // On the first start no adapter exists, so the full adapter build runs. Later starts keep
        // the existing pages and only refresh the visible one, update the status text, log the
        // channel view and call addT0 on its bookmark id.
        if( mContentAdapter == null ){
        	onCreateContentAdatper();
        }
        else
        {
	        IContentLayout layout = getContentView();
	        ContentLayoutAdapter adapter = null;
	        if (layout != null) {
	        	adapter = layout.getAdapter();
	        } 
	        if (adapter != null) {
	        	adapter.notifyDataSetChanged();	        
	        	updateStatusText();
	        	String bookmarkid = adapter.getContentId();
	        	Bookmark b = GroupDataCache.getInstance().getBookmarkById(bookmarkid);
	        	if( b != null )
	        	{
            		EventLog.trackEvent(channel_view,b.Label);
	        	}

	            ItemsDataCache.getInstance().addT0(bookmarkid);
	        }	        
        }
        
        // Prompts run in priority order: a pending upgrade, then rate-it, then a periodic upgrade
        // check. At most one of these three branches runs per start.
        if (Configuration.upgrade_exists())
    	{
            BaseItem upgradeItem = ItemsDataCache.getInstance().getUpgradeItem();
            // With a cached upgrade item, a required upgrade shows dialog 105, which has no way to
            // stay in the app, and an optional one shows dialog 104. Without a cached item, the
            // upgrade bookmark is fetched on a background thread instead, and no dialog is shown
            // on this start.
            if (upgradeItem != null)
            {
            	if (Configuration.isRequiredUpgrade())
            	{
                    showDialog(105);
                }
            	else
            	{
                    showDialog(104);
            	}
            }    
    		else
    		{    		
        		Bookmark bookmark = GroupDataCache.getInstance().getUpgradeBookmark();
	            MppRSS mpp = new MppRSS(null, bookmark.Id, false);
	            (new Thread(mpp)).start();
        	}
    			
    	}    	
        else if (AppSettings.getInstance().showRateIt())
        {
            showDialog(102);
        }
		else if( UpgradeManager.getInstance().isUpgradeCheckTime() )
		{
			UpgradeManager.getInstance().checkForUpgrades();
		}


		// Independent of the branches above, so the UpgradeManager dialog (109) can be queued on
		// the handler even when a rate-it or upgrade dialog was just shown.
		if (UpgradeManager.getInstance().isUpgradeNagTime())
		{
			mHandler.post(showUpgrade);
		}			

		
    	// The navigator is started last, after the adapter and prompts are set up.
    	if( mNavigator != null)
    		mNavigator.onStart();
    }
    
    
    @Override
    protected void onResume() {
    	
    	// The navigator is resumed before the base class and paused before it, so it brackets the
    	// base class's own handling.
    	if( mNavigator != null)
    		mNavigator.onResume();
    	
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	
    	if( mNavigator != null)
    		mNavigator.onPause();
    	
    	super.onPause();
    }

    @Override
    protected void onStop() {
        // Items are written to the cache and audio is paused whenever the screen leaves the
        // foreground, not only when it is destroyed.
        ItemsDataCache.SaveToCache();
        ContentUtils.pauseAudio();
        super.onStop();
        
    }
    
    @Override
    protected void onDestroy(){
    	    	    	
		// Page views are removed and the adapter reference dropped, so a later onStart on a new
		// instance sees a null adapter and rebuilds it.
		EnclosureImageCache.getInstance().clear();
		
        if (mItemsCache != null) {
            mItemsCache.unregisterDataSetObserver(mDataChangeListener);
        }
        if (mContentLayout != null) {
            mContentLayout.removeAllViews();
        }
        mContentAdapter = null;
        super.onDestroy();
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
                
        if (mPanel != null) {
          // Panel state is saved only when the layout has a panel; onCreate reads the flag back
          // with a default of false.
          outState.putBoolean("extra_shadepos", mPanel.isOpen());
        }
          
        // The top tab is stored under "extra_topbookmark", the key onCreate checks to decide
        // whether navigator defaults are ignored.
        outState.putString("extra_topbookmark", AppSettings.getInstance().getTopTab() );
        outState.putString("extra_subbookmark", AppSettings.getInstance().getTopBookmark() );
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs created here are cached by the platform per id, so text read from the upgrade
        // item is captured when a dialog is first built.
        switch (id) {
        // Rate-it prompt: the positive button hands off to Utils.rateApp, and the negative one
        // just closes the dialog.
        case 102:
        	{
				LayoutInflater factory = LayoutInflater.from(this);
		        final View textEntryView = factory.inflate(R.layout.simple_white_text, null);
		        TextView tView = (TextView)textEntryView.findViewById(R.id.simple_text);
		        tView.setText(R.string.rateit_message);
	            return new AlertDialog.Builder(this)
	                .setTitle(R.string.rateit_title)
	                .setIcon(android.R.drawable.ic_dialog_info)
	                .setView(textEntryView)
	                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        Utils.rateApp(ContentListActivity.this);
	                        dialog.dismiss();
	                    }
	                })
	                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        dialog.dismiss();
	                    }
	                })
	                .create();
        	}
        case 104:
        {            
            LayoutInflater factory = LayoutInflater.from(this);
            final BaseItem upgradeItem = ItemsDataCache.getInstance().getUpgradeItem();
            // With no cached upgrade item this case breaks out of the switch and falls through to
            // super.onCreateDialog instead of building a dialog.
            if (upgradeItem == null)
            	break;
                        
            final View textEntryView = factory.inflate(R.layout.simple_white_text, null);
            TextView tView = (TextView)textEntryView.findViewById(R.id.simple_text);
            tView.setText(upgradeItem.getStoryText());
            return new AlertDialog.Builder(this)
                .setTitle(R.string.update_avail_title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(textEntryView)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Accepting opens the upgrade item in the browser, clears the root token
                        // and group tokens, and finishes this activity.
                        ContentUtils.openInBrowser(ContentListActivity.this, upgradeItem);
                        AppSettings.getInstance().setRootToken("");
                        GroupDataCache.getInstance().clearTokens();
                        dialog.dismiss();
                        ContentListActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        }

        // Required-upgrade dialog: unlike 104 it is still built without an upgrade item, using a
        // generic message, and both buttons end by finishing the activity.
        case 105:
        {
            LayoutInflater factory = LayoutInflater.from(this);
            final BaseItem upgradeItem = ItemsDataCache.getInstance().getUpgradeItem();
            final View textEntryView = factory.inflate(R.layout.simple_white_text, null);
            TextView tView = (TextView)textEntryView.findViewById(R.id.simple_text);
            if (upgradeItem != null)
            {
                tView.setText(upgradeItem.getStoryText());
            }
            else
            {
            	tView.setText(R.string.update_available);
            }
            
            return new AlertDialog.Builder(this)
                .setTitle(R.string.update_req_title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(textEntryView)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ContentUtils.openInBrowser(ContentListActivity.this, upgradeItem);
                        AppSettings.getInstance().setRootToken("");
                        GroupDataCache.getInstance().clearTokens();
                        dialog.dismiss();
                        ContentListActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        ContentListActivity.this.finish();
                    }
                })
                .create();
        }

        // Built from UpgradeManager rather than the items cache. Which buttons appear depends on
        // the item: Cancel only for an optional upgrade, OK only when a download link or upgrade
        // link is non-empty.
        case 109:
        {
			final UpgradeManager.UpgradeItem upgradeItem = UpgradeManager.getInstance().getUpgradeItem();
			AlertDialog.Builder upgradeDialog = new AlertDialog.Builder(this);

			upgradeDialog.setTitle(R.string.update_avail_title);
			if (upgradeItem.isOptionalUpgrade())
			{
				upgradeDialog.setNegativeButton(R.string.cancel, mOnClickCancelUpgrade);
			}

			View scrollView = LayoutInflater.from(this).inflate(R.layout.simple_white_text, null);
			TextView tv = ((TextView) scrollView.findViewById(R.id.simple_text));

			// Web URLs in the upgrade message are linkified and made clickable.
			tv.setAutoLinkMask(Linkify.WEB_URLS);
			tv.setText(upgradeItem.getUpgradeMessage());
			tv.setLinksClickable(true);

			upgradeDialog.setView(scrollView);

			if (upgradeItem.getUpgradeDownloadLink().length() > 0
				|| upgradeItem.getUpgradeLink().length() > 0)
			{
				upgradeDialog.setPositiveButton(R.string.ok, mOnClickUpgrade);
			}

			// Cancel (for example back) finishes the activity for a required upgrade; for an
			// optional one it may start a periodic upgrade check, as the Cancel button does.
			upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss();
					if (upgradeItem.isRequiredUpgrade())
					{
						ContentListActivity.this.finish();
					}
					else if (UpgradeManager.getInstance().isUpgradeCheckTime())
					{
						UpgradeManager.getInstance().checkForUpgrades();
					}
				}
			});

			return upgradeDialog.create();
        }
  
        }
        return super.onCreateDialog(id);
    }
    
    /**
     * Declining an optional upgrade still runs the periodic check when its time has come.
     */
    private DialogInterface.OnClickListener mOnClickCancelUpgrade = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	if( UpgradeManager.getInstance().isUpgradeCheckTime() )
        		UpgradeManager.getInstance().checkForUpgrades();
        }
    };

    private DialogInterface.OnClickListener mOnClickUpgrade = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	UpgradeManager.getInstance().performUpgrade(ContentListActivity.this);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        // Result 101 reinitializes only the current page: its adapter is invalidated,
        // reinitialized, and its views redrawn.
        if (requestCode == 101) {
	        if (mContentLayout != null) {
	        	View view = mContentLayout.getCurrentScreenView();
	        	if (view != null && view instanceof IContentLayout) {
	        		IContentLayout contentView = (IContentLayout)view;
	        		contentView.getAdapter().notifyDataSetInvalidated();
	        		contentView.getAdapter().initAdapter();
	        		contentView.invalidateViews();
	        	}
	        }        	
        } else if (requestCode == 103) {
		    // Result 103 is acted on only when the result is RESULT_OK and carries a non-empty
		    // "extra_attribute", which is passed to CustomDataManager for a data update.
		    if (resultCode == Activity.RESULT_OK) {
		        String attribute = data.getStringExtra("extra_attribute");
		        if (attribute != null && attribute.length() > 0) {
	        	    CustomDataManager.getInstance().requestDataUpdate(attribute, this);
		        }
		    }
        } else if (requestCode == 110) {        	
        	// Result 110 fetches more stories regardless of the result code.
        	getMoreStories("");
        } else {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Overridden by sub-screens. Returning true hides the sliding panel and stops group changes
     * from updating the top bookmark in the items cache.
     */
    protected boolean isSubNavigator() {
    	return false; 
    }
    

    /**
     * Returns the intent's "BOOKMARKID" extra when it is non-empty, else an empty string. A null
     * intent, as passed on a full data rebuild, always yields an empty string.
     */
    protected String getDefaultBookmark(final Intent intent){   	
    	String bookmarkId = ""; 
    	if( intent != null ){        	
           String id = intent.getStringExtra("BOOKMARKID");
    	   if( id != null && id.length() > 0 )
    	   {
        	   bookmarkId = id;
        	   
           }
    	}   	
    	return bookmarkId;
	}
    
    
    
    /**
     * Does nothing without a navigator. It sets the navigator's top group, builds one
     * ContentAdapter over the navigator's adapter, points the drawer at that same navigator
     * adapter, and scrolls the pager to the top bookmark's category index.
     */
    protected void onCreateContentAdatper(){
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.d(TAG, "onCreateContentAdatper");
		}
		
		if( mNavigator != null ){
	    	String bookmarkId = AppSettings.getInstance().getTopBookmark();
	    	
	        mNavigator.initializeTopGroup(bookmarkId); 
	    	
	        // initializeTopGroup runs between the two reads of the top bookmark, so an empty first
	        // read is tried once more.
	        if ((bookmarkId.length() ==  0)) {
	            bookmarkId = AppSettings.getInstance().getTopBookmark();
	        }   	
	        
	        if(mContentLayout != null){            
		            NavigatorAdapter adapter = mNavigator.getAdapter();            
		            if (adapter != null) {
		                mContentAdapter = new ContentAdapter(this, adapter);
		                mContentLayout.setViewChangeListener(this);
		                mContentLayout.setAdapter(mContentAdapter);
		                mContentLayout.setCurrentScreen(mContentAdapter.getCategoryIndex(bookmarkId));
		            }	        	
	        }
	        
	        if (mDrawerView != null) {  	
        		mDrawerView.init(mNavigator.getAdapter());
	        }	        

	        updateStatusText();
	        
	        expandGroup();
		}
    }    
    

    // from ViewChangeListener
    @Override
    public void onFinishedScroll(View v) {
    	
		if (Diagnostics.getInstance().isEnabled(3)) {
			Diagnostics.i(TAG, "onFinishedScroll");
		}    	
    	
    	ContentLayoutAdapter adapter = null;    	
    	// Each newly shown page starts at adapter position 0.
    	setAdapterPosition(0);
    	if (v instanceof IContentLayout) {
    		adapter = ((IContentLayout)v).getAdapter();
    	}
    	if (adapter != null) {
            // Pending requests are cancelled using the old top bookmark as tag, so this must run
            // before setTopBookmark below replaces it.
            RunnableManager.getInstance().removeRequestsWithTag(AppSettings.getInstance().getTopBookmark());
            setGroupPosition(adapter.getCurrentItemPos());
    		
            String groupId = adapter.getContentId();

            // Nothing is written when the page's group is already the top bookmark, which avoids a
            // redundant navigator update when the scroll was caused by setTopGroup itself.
            if (groupId != null && !groupId.equals(AppSettings.getInstance().getTopBookmark())) {
                mItemsCache.setTopBookmark(groupId, false);
                if (mNavigator != null) {
                	mNavigator.setTopGroup(groupId);
                }
            }
    	}
    }
    
    
    @Override
	public void onLayoutClicked(){
    	// not implemented for main    	
    }
    
    
    @Override 
    protected boolean onIsNavButtonEnabled(int navButtonId, View contentview) {

    	// Buttons default to disabled. Option 12 lets the navigator decide; otherwise the buttons
    	// are used only when "uses_nav_buttons" is 1. For example, with option 7 home and refresh
    	// are off and share is on.
    	boolean bIsNavButtonEnabled = false;
    	
		if( mNavigatorOption == 12 ){
    		if( mNavigator != null ){
    			bIsNavButtonEnabled = mNavigator.onIsNavButtonEnabled( navButtonId, contentview );
    		}
		}	
		else{
			
			if (Configuration.getPropertyInt("uses_nav_buttons") == 1) {
	            if (navButtonId == R.id.nav_home) {            	            	
	            	// Home is enabled only when the branding property is absent or, compared in
	            	// lower case, matches neither of the two listed values, and the option is
	            	// neither 7 nor 10.
	            	String brand = Configuration.getProperty("mpp-branding");
	            	if( brand != null ) brand = brand.toLowerCase();
	            	if( (brand == null || (!brand.equals(".exhoroscopes") && !brand.equals(".exnews") )) && (mNavigatorOption != 7 &&  mNavigatorOption != 10 )){
	            		bIsNavButtonEnabled = true; 	
	            	}
	            }

	            else if (navButtonId == R.id.nav_refresh) {                	
                	if( mNavigatorOption != 7 && mNavigatorOption != 10 ){
                		bIsNavButtonEnabled = true; 	
                	}
                }

                else if (navButtonId == R.id.nav_share) {
            		bIsNavButtonEnabled = true;                	
                }                    
			}
		}
		
		return bIsNavButtonEnabled;
	}
    
    @Override 
    protected void onClickNavButtonRefresh(){
    	
    	Diagnostics.d(TAG, "onClickNavButtonRefresh");

    	getMoreStories("");    	
    }
    
	@Override
    protected void onClickNavButtonSave(){
		Diagnostics.d(TAG, "onClickNavButtonSave");

    	if( mNavigatorOption == 12 ){
    		// Option 12 is the layout expected to inflate a NavigatorLayout12, so the cast relies
    		// on that layout being in use; other options fall back to the base behaviour.
    		NavigatorLayout12 layout12 = (NavigatorLayout12)mNavigator;
    		layout12.onClickNavButtonSave();
    	}
    	else{
    		super.onClickNavButtonSave();
    	}    	
    }
    
    
    @Override 
    protected void onClickNavButtonUnsave(){
    	Diagnostics.d(TAG, "onClickNavButtonUnsave");    	

    	if( mNavigatorOption == 12 ){
    		NavigatorLayout12 layout12 = (NavigatorLayout12)mNavigator;
    		layout12.onClickNavButtonUnsave();
    	}
    	else{
    		super.onClickNavButtonUnsave();
    	}  
    }
    
    @Override 
    protected void onClickNavButtonShare(){
    	Diagnostics.d(TAG, "onClickNavButtonRefresh");    	

    	if( mNavigatorOption == 12 ){
    		NavigatorLayout12 layout12 = (NavigatorLayout12)mNavigator;
    		layout12.onClickNavButtonShare();
    	}
    	else{
    		super.onClickNavButtonShare();
    	}
    }    
    
	@Override
	public void onTabChanged(String topBookmarkId) {
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.d(TAG, "onTabChanged " + topBookmarkId);
		}
        if (mItemsCache != null) {
        	// Switching tabs stores the new tab, discards every page view and makes the content
        	// adapter recompute its items, so pages are rebuilt for the new tab.
        	mItemsCache.setTopTab(topBookmarkId, false);
        }

        if (mContentLayout != null) {
            mContentLayout.removeAllViews();
        }
        
        if (mContentAdapter != null) {
        	mContentAdapter.updateAvailableItems();
	        mContentAdapter.notifyOnChanged();    
        }
	}
    
	@Override
	public void onGroupChanged(String groupId) {
		
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.d(TAG, "onGroupChanged " + groupId);
		}
		
		// Requests tagged with the previous top bookmark are cancelled before it is replaced,
		// matching onFinishedScroll.
		RunnableManager.getInstance().removeRequestsWithTag(AppSettings.getInstance().getTopBookmark());
        setAdapterPosition(0);

        // A sub-navigator leaves the shared top bookmark unchanged and only moves its own pager.
        if (!isSubNavigator() && mItemsCache != null) {
        	mItemsCache.setTopBookmark(groupId, false);
        }
                
		if( mContentAdapter != null ){
			if( mContentLayout != null ){
				int contentScreen = mContentAdapter.getCategoryIndex(groupId);
				mContentLayout.setCurrentScreen(contentScreen);
			}
		}
		                    
        // Reads the page current after setCurrentScreen, then re-inserts list ads and adjusts
        // fixed ads for the new group.
        IContentLayout layout = getContentView();

        if (layout != null) {
            ContentLayoutAdapter adapter = layout.getAdapter();
            if( adapter != null )
            	adapter.insertAds();
            
            adjustFixedAds( groupId );
        }
        
        // groupId must be non-null, since its length is read. An empty id skips the view event and
        // the addT0 call but still runs the stale-data check and status update.
        if (groupId.length() > 0) {
        	Bookmark b = GroupDataCache.getInstance().getBookmarkById(groupId);
        	
        	if( b != null )
        	{
				EventLog.trackEvent(channel_view,b.Label);
        	}
        			
	        ItemsDataCache.getInstance().addT0(groupId);
        }
        
        onCheckStaleData();
                
        updateStatusText();        
        
	}
    

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Back first closes an open panel, but only when it is in the READY state; otherwise
    		// the navigator may consume it, and only an unhandled key reaches the base class.
    		if (mPanel != null && mPanel.isOpen() && mPanel.getState() == SlidingPanel.State.READY) {
    			mPanel.setOpen(false, true);
    			handled = true;
    		} else if(mNavigator != null){  
            	handled = mNavigator.onBackKeyPressed();
    		}
    	}
    	
    	if (!handled){
    		handled = super.onKeyDown(keyCode, event);
    	}
    	
    	return handled;
    }	
	
	@Override
	protected String onGetLastUpdatedText() {
		// Returns an empty string unless the current page's bookmark has a non-zero last-updated
		// time, which is read as milliseconds for Date and formatted into the last_updated_fmt
		// resource.
		String text = "";
    	IContentLayout layout = getContentView();
    	if (layout != null) {
            ContentLayoutAdapter adapter = layout.getAdapter();
    		if (adapter != null) {
    			String bookmarkid = adapter.getItemsBookmark();
                BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(bookmarkid);
                if (bItem != null && bItem.getLastUpdated() != 0) {
    				Date dt = new Date(bItem.getLastUpdated());    				
    		        String time = Utils.formatTime(this, dt);
                    String fmt = getResources().getString(R.string.last_updated_fmt);
                    text = String.format(fmt, time);
    			}
    		}    			
    	}
    	
    	return text;
	}
	

	
    @Override
    public IContentLayout getContentView() {
    	// Returns the pager's current screen only when it implements IContentLayout, so callers
    	// must handle null.
    	if (mContentLayout != null) {
    		View view = mContentLayout.getCurrentScreenView();    		
    		if (view instanceof IContentLayout) {
    			return (IContentLayout)view;
    		}
    	}    	
    	return null;
    }
    
    @Override public boolean showAdCloseButton() 
    { 
    	// The result is just the configuration flag for showing an ad close button on lists.
    	if(Configuration.ads_show_close_button_list()){
    		return true;
    	}
    	
    	return false;
    }
    
    @Override
    public void onFinishedProgress(MppServerBase server, final int completionCode) {
    	// This can be called from the server's worker, so all UI work is posted with
    	// runOnUiThread; the call id is read first and captured.
    	final int id = server.getCallId();
    	runOnUiThread(new Runnable() {
    		public void run() {
    			mUpdateInProgress = false;
    			if (Diagnostics.getInstance().isEnabled(4)) {
    				Diagnostics.d(TAG, "onFinishedProgres:" + id);
    			}
    			hideProgress();
    	        // A completion code of 503 shows the network-unavailable toast; other codes only
    	        // clear the progress state.
    	        if (completionCode == 503) {
    	            Toast.makeText(ContentListActivity.this, R.string.networkunavailable, Toast.LENGTH_SHORT).show();
    	        }
    	        // Call id 326 opens ContentSubActivity on the search bookmark and finishes this
    	        // activity.
    	        if (id == 326) {
    	        	Intent intent = new Intent(ContentListActivity.this, ContentSubActivity.class);
    	        	intent.putExtra("BOOKMARKID", GroupDataCache.getInstance().getSearchBookmark().Id);
    	        	startActivity(intent);
    	        	finish();
    	        }
    		}
    	});
	}
    
    /**
     * Reacts to ItemsDataCache changes by posting work to mHandler, choosing a full rebuild when
     * the group structure was modified and a per-page refresh otherwise.
     */
    class LocalDataChangedListener extends DataChangedListener {
    	  
        @Override
        public void onChanged() {
    		if (Diagnostics.getInstance().isEnabled(4)) {
    			Diagnostics.d(TAG, "DATA CHANGED NOTIFICATION!");
    		}
    		
    		// The ignore-defaults flag is read when the notification arrives and captured for the
    		// posted runnable.
    		final boolean bIgnoreDefalts   = GroupDataCache.getInstance().isIgnoreDefaltsSet();
    		
    		if (GroupDataCache.getInstance().isStructureModified()) {
    	        mHandler.post(new Runnable() {
    	            public void run() {
    	        		if (Diagnostics.getInstance().isEnabled(4)) {
    	        			Diagnostics.d(TAG, " -- Complex update.  Refreshing everything.");
    	        			Diagnostics.i(TAG, " == isSubNavigator = " + isSubNavigator());
    	        		} 	                	
                
    	        		if(mNavigator != null){
                            if( bIgnoreDefalts ){
                                mNavigator.ignoreDefaultAttributes();
                            }
                    	
                            // A full rebuild recreates the navigator with no saved state and an
                            // empty default bookmark, then rebuilds the content adapter and drawer
                            // through onCreateContentAdatper.
                            mNavigator.onCreate(null, isSubNavigator(), getDefaultBookmark( null ));
    	        		}
    	        		
    	        		onCreateContentAdatper();
    	            }
    	        });
    		} else{
    	        mHandler.post(new Runnable() {
    	        	public void run() {

    	        		if (Diagnostics.getInstance().isEnabled(4)) {
    	        			Diagnostics.d(TAG, " -- Simple update.  Refreshing adpater.");
    	        		}
    	        		
    	        		if( mContentLayout != null ){
    	        			int count = mContentLayout.getChildCount();
	    	                View v;
	    	                // Every child page is refreshed, not only the visible one, so
	    	                // neighbouring pages are current when swiped to.
	    	                for(int i=0;i < count;i++){
    	                    	v = mContentLayout.getChildAt(i);
    	                    	if(v instanceof IContentLayout)
                                {
	    	                        IContentLayout layout = ((IContentLayout)v);
	    	                        ContentLayoutAdapter adapter = layout.getAdapter();
	    	                        if (adapter != null) {
	    		            			if( Diagnostics.getInstance().isEnabled(4)) {
	    		            				Diagnostics.d(TAG, " -- update ContentLayoutAdapter");	    		            			
	    		            			}	
	    		        				// notifyDataSetChanged is called only when
	    		        				// refreshItemAdapter reports a change; otherwise the page
	    		        				// is left as it is.
	    		        				if (adapter.refreshItemAdapter()) {
	    		        					adapter.notifyDataSetChanged();	    		        					
	    		        				} else {
	    		        					if( Diagnostics.getInstance().isEnabled(4)) {
	    		        						Diagnostics.d(TAG, " -- adapter did not change (0 items)");
	    		        					}
	    		        				}		        			
	    		        			}    		        			
	    	                    }
	    	                }
    	        		}
    	                else 
                        {
                            // Without a content pager, only the navigator's adapter recomputes its
                            // available items.
                            if( mNavigator != null){
                                NavigatorAdapter adapter = mNavigator.getAdapter();
                                if( adapter != null)
                                    adapter.updateAvailableItems();
                            }	    		                
    	        		}
    	            }
    	        });
    		}
    	}	    	
    }



	/**
	 * Posted from onStart when UpgradeManager reports nag time, so the dialog is shown after
	 * onStart returns.
	 */
	Runnable showUpgrade = new Runnable() {
		@Override
        public void run() {
			showDialog(109);
    	}	
    };
   
   /**
    * Toggles the panel on every drawer tap. Only Bookmark items move the navigator; any other item
    * leaves groupId empty and is ignored.
    */
   AdapterView.OnItemClickListener drawerOnClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
		if (mDrawerView != null) {
			DrawerAdapter adapter = mDrawerView.getAdapter();
			Object item = adapter.getItem(position);
			if( mPanel != null ){
				mPanel.setOpen(!mPanel.isOpen(), false);
			}
			if (item != null) {
				String groupId = "";
				if( item instanceof Bookmark ){
					groupId = ((Bookmark)item).Id;
				}
				
				if(mNavigator != null && !groupId.equals("")){
					mNavigator.setTopGroup(groupId);
				}
			}
		}
	}
   };   
   
   /**
    * Closes the panel before opening BrowseActivity, so it is not left open when the user returns.
    */
   View.OnClickListener onClickMoreCategories = new View.OnClickListener() {
		public void onClick(View v) {
            if (ContentListActivity.this.mPanel != null) {
                ContentListActivity.this.mPanel.setOpen(false, false);
            }

    		Intent intent = new Intent(ContentListActivity.this, BrowseActivity.class);
    		ContentListActivity.this.startActivity(intent);
		}
	};		
	
}
