/*
 * Base screen for lists of feed items that a subclass shows through a content layout, its adapter
 * and an optional navigator. Three saved positions (group, list row, adapter row) are restored
 * from saved state, cleared by a new intent, and replayed by expandGroup to reopen a group and
 * scroll back to it. Dialog ids above 9000, stale-data checks and saved state are handed to the
 * navigator and the adapter. Options and context menu picks go to the adapter first, and only
 * unhandled ones reach this class. getMoreStories starts at most one refresh at a time, guarded by
 * mUpdateInProgress.
 */
package com.handmark.mpp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.ContentAdapter;
import com.handmark.mpp.widget.ContentLayoutAdapter;
import com.handmark.mpp.widget.ContentViewGroup;
import com.handmark.mpp.widget.IContentLayout;
import com.handmark.mpp.widget.NavigatorLayout;

abstract public class BaseItemListActivity extends BaseActivity {
	
	protected ContentAdapter mContentAdapter = null;	
	protected ContentViewGroup mContentLayout = null;		
	protected NavigatorLayout mNavigator = null;		
    protected AppSettings mSettings = null;
    protected ItemsDataCache mItemsCache = null;    
    
    /**
     * When true, onPrepareOptionsMenu skips all item setup and returns false, so Android does not
     * show the options menu.
     */
    protected boolean mNoOptionsMenu = false;
    
    /**
     * Compared against 7, 10 and 12 in onPrepareOptionsMenu to show or hide the refresh, share and
     * get-all-stories items.
     */
    protected int mNavigatorOption = 0;

    private static final String GROUP_POSITION = "GroupPosition";
    private static final String LIST_POSITION = "ListPosition";
    private static final String ADAPTER_POSITION = "AdapterPosition";
    /**
     * -1 means there is no group to reopen, so expandGroup falls back to mAdapterPosition. An
     * mListPosition of -1 means scroll to the group row itself. An mAdapterPosition of 0 means no
     * scroll.
     */
    private int mGroupPosition = -1;
    private int mListPosition = -1;
    private int mAdapterPosition = 0;
    
    private static final String TAG = "BaseItemListActivity";
    
	public BaseItemListActivity() {
		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bundle is null on a first launch, so the field defaults above stay in force.
		if (savedInstanceState != null)
		{
			mGroupPosition = savedInstanceState.getInt(GROUP_POSITION);
			mListPosition = savedInstanceState.getInt(LIST_POSITION);
			mAdapterPosition = savedInstanceState.getInt(ADAPTER_POSITION);			
		}
    }
    
    
    @Override
	protected void onResume() {
		super.onResume();
		
    	// Ad placement is read again on every resume, so settings changed on another screen take
    	// effect when the user returns.
    	this.setShowAdsTop(AppSettings.getInstance().ads_articles_show_top());
    	this.setShowAdsBottom(AppSettings.getInstance().ads_articles_show_bottom());
			
	}


	@Override
    protected Dialog onCreateDialog(int id) {
    	
    	Dialog dialog = null;
    	// ids above 9000 belong to the navigator's dialogs
    	if(id > 9000)
    	{
    		if(mNavigator != null)
    		{
    			// When the navigator has no dialog for this id, control falls through to the base
    			// class.
    			dialog = mNavigator.onCreateDialog(id);
    			if(dialog != null)
    				return dialog;
    		}
    	}
    	
    	dialog = super.onCreateDialog(id);
    	return dialog;
    }

    @Override
    protected void onPrepareDialog (int id, Dialog dialog)
    {
    	if(id > 9000)
    	{
    		if(mNavigator != null)
    		{
    			// The navigator returns true when it prepared the dialog itself; otherwise the
    			// base class prepares it.
    			if(mNavigator.onPrepareDialog(id, dialog))
    				return;
    		}
    	}

    	super.onPrepareDialog(id, dialog);    	
    }
 
    
    @Override
	protected void onNewIntent (Intent intent) {
    	super.onNewIntent(intent);
    	
		// A new intent brings new content, so the stored positions are reset. Otherwise
		// expandGroup would restore a spot from the previous list.
		mGroupPosition = -1;
		mListPosition = -1;
		mAdapterPosition = 0;

		return;
    }
    
	@Override
	protected void onSaveInstanceState(Bundle out) {

		// The adapter, the navigator and the three position keys all write into the same bundle,
		// so their keys must not clash.
		super.onSaveInstanceState(out);

		IContentLayout layout = this.getContentView();
		if (layout != null) {
			ContentLayoutAdapter adapter = layout.getAdapter();
			if (adapter != null)
				adapter.onSaveInstanceState(out);
		}

		if (mNavigator != null)
			mNavigator.onSaveInstanceState(out);		

		out.putInt(GROUP_POSITION, mGroupPosition);
		out.putInt(LIST_POSITION, mListPosition);
		out.putInt(ADAPTER_POSITION, mAdapterPosition);
		
		return ;
	}

	@Override
	protected void onRestoreInstanceState(Bundle in) {
    	
		super.onRestoreInstanceState(in);
		// A null bundle leaves the current state untouched.
		if (in == null)
			return;

		IContentLayout layout = this.getContentView();
		if (layout != null) {
			ContentLayoutAdapter adapter = layout.getAdapter();
			if (adapter != null)
				adapter.onRestoreInstanceState(in);
		}

		if (mNavigator != null)
			mNavigator.onRestoreInstanceState(in);		

		// The positions are read again here, after the adapter and navigator have restored their
		// own state.
		mGroupPosition = in.getInt(GROUP_POSITION);
		mListPosition = in.getInt(LIST_POSITION);
		mAdapterPosition = in.getInt(ADAPTER_POSITION);
		
		return;
	}    	
	
    @Override
    protected void onHandleCheckStaleData()
    {
    	Diagnostics.d("BaseItemListActivity", "onHandleCheckStaleData");
    	
    	IContentLayout layout = this.getContentView();
		ContentLayoutAdapter adapter = null;
    	if(layout != null)
    	{
        	adapter = layout.getAdapter();
    		if(adapter != null)
    		{
    			// The adapter checks its data for staleness before the fixed ads are adjusted to
    			// its bookmark. With no layout at all, the ads are adjusted for "G000".
    			adapter.onCheckStaleData();
				
				adjustFixedAds(adapter.getItemsBookmark());
    		}
    		else
    			Diagnostics.w("BaseItemListActivity", "onHandleCheckStaleData, layout.getAdapter() == null");
    		
    	}
    	else
    	{
			Diagnostics.w("BaseItemListActivity", "onHandleCheckStaleData, getContentView() == null");
			adjustFixedAds("G000");
    	}

    	if(mNavigator != null)
    		mNavigator.onHandleCheckStaleData();
    }

	public void getMoreStories(String bookmarkId) {
		
		// A call made while a refresh is running does nothing.
		if (mUpdateInProgress == false) {
			// fall back to the bookmark of the current adapter
			if (bookmarkId == null || bookmarkId.length() == 0) {
				IContentLayout layout = this.getContentView();
				if (layout != null) {
					ContentLayoutAdapter adapter = layout.getAdapter();
					if (adapter != null)
						bookmarkId = adapter.getItemsBookmark();
				}
			}
			
			if(bookmarkId != null && bookmarkId.length() > 0)
			{
				Bookmark bmark = GroupDataCache.getInstance().getBookmarkById(bookmarkId);			
				if(bmark != null)
				{
					boolean bHandled = false;
					// A custom bookmark is offered to CustomDataManager first. If it returns
					// false, the generic MppRSS loader runs instead.
					if(bmark.isCustom())
					{
						bHandled = CustomDataManager.getInstance().requestDataUpdate(bmark.getAttribute(), this);
					}

					if(!bHandled)
					{
						// MppRSS runs on a new thread so the UI thread is not blocked, and the
						// flag is set right after the thread starts.
						MppRSS ps = new MppRSS(this, bookmarkId, false);
						new Thread(ps).start();
						mUpdateInProgress = true;
					}
				}
			}
		}
	}	
    
    protected void expandGroup()
    {
    	// getContentView() is called without a null check, so this must run only once the content
    	// view exists. For example, with group 3 and list -1, group 3 is toggled and row 3 is
    	// placed 1 pixel from the top. With list 12, row 12 is placed 100 pixels from the top
    	// instead.
    	if(mGroupPosition != -1)
    	{    		
    		ContentLayoutAdapter adapter = this.getContentView().getAdapter();
    		if(adapter != null)
    		{
    			// This toggles rather than opens, so calling expandGroup twice with the same group
    			// collapses it again.
    			adapter.ToggleGroupItem(mGroupPosition);
    		}
    		
    		if(mListPosition >= 0)
    			getContentView().setSelectionFromTop(mListPosition, 100);
    		else
    			getContentView().setSelectionFromTop(mGroupPosition, 1);
       	}
    	else if(mAdapterPosition > 0)
    	{
    		getContentView().setSelectionFromTop(mAdapterPosition, 1);
    	}
    }    
    
    protected void onShareAll()
    {
		IContentLayout contentLayout = this.getContentView();
		String bookmarkId = "";
		ContentLayoutAdapter adapter = null;
		if(contentLayout != null)
			adapter = contentLayout.getAdapter();
		
		if(adapter != null)
			bookmarkId = adapter.getContentId();
		
		// Sharing happens only when an adapter supplied a non-empty content id.
		if(bookmarkId.length() > 0)
			Utils.ShareAllItems(this, bookmarkId);  	
    }

    protected void onGotoCategories() {
    	Intent intent = new Intent(this, BrowseActivity.class );
    	startActivity(intent);    	
    }  
 
    protected void onGotoSettings() {
    	Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }
    
    protected void markStoryRead(boolean flag, BaseItem nItem)
    {
    	// The item is changed only when an adapter exists, and notifyDataSetChanged then redraws
    	// the read state.
    	ContentLayoutAdapter adapter = this.getContentView().getAdapter();
    	if(adapter != null)
    	{
    		nItem.setStoryRead(flag);
    		adapter.notifyDataSetChanged();
    	}
    }
    
    public abstract IContentLayout getContentView();

	public void setGroupPosition(int pos) {
		Diagnostics.d(TAG, "setGroupPosition = " + pos);
		mGroupPosition = pos;
	}

	public int getGroupPosition() {
		return mGroupPosition;
	}
	
	public void setListPosition(int pos) {
		Diagnostics.d(TAG, "setListPosition = " + pos);
		// Clearing the list position also clears the adapter position, so expandGroup will not
		// scroll to a stale row.
		if(pos == -1)
			mAdapterPosition = 0;		
			
		mListPosition = pos;
	}

	public int getListPosition() {
		return mListPosition;
	}
	
	public void setAdapterPosition(int pos) {
		// Logs under the list-position label even though it sets the adapter position.
		Diagnostics.d(TAG, "setListPosition = " + pos);
		mAdapterPosition = pos;
	}

	public int getAdapterPosition() {
		return mAdapterPosition;
	}	
	
	public NavigatorLayout getNavigator()
	{
		return mNavigator;
	}	
	
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.headlines_options_menu, menu);
        // Add Feed is enabled only when My Feeds is configured and its bookmark exists.
        MenuItem Item = menu.findItem(R.id.add_feed);
        if(Item != null)
			Item.setEnabled(Configuration.isMyFeedsEnabled() && GroupDataCache.getInstance().getMyFeedsBookmark() != null);		
        
        return true;
    }
    
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
    	boolean result = false;
    	
    	// The menu is rebuilt on every open, so visibility here follows the current adapter and
    	// intent.
    	if(mNoOptionsMenu == false)
    	{		
    		IContentLayout contentLayout = this.getContentView();
			String bookmarkId = "";
			ContentLayoutAdapter adapter = null;
			if(contentLayout != null)
				adapter = contentLayout.getAdapter();
			
			if(adapter != null)
				bookmarkId = adapter.getContentId();
    		
			boolean isHoroscopesStandalone = false;

			// The brand is lowercased before comparison, so any casing of ".exhoroscopes" counts
			// as the standalone build.
			String brand = Configuration.getProperty("mpp-branding");
			if( brand != null ) brand = brand.toLowerCase();
			if(brand != null && brand.equals(".exhoroscopes"))
				isHoroscopesStandalone = true;
			
    		MenuItem Item = menu.findItem(R.id.refresh);
    		if(Item != null)
    		{
				// With option 12, refresh is shown unless the build is standalone. A standalone
				// build falls through to the next branch, which hides it. Refresh is also hidden
				// when the navigator has its own refresh button, for options 7 and 10, and on the
				// saved items list "GSAVED".
				if(mNavigatorOption == 12 && !isHoroscopesStandalone)
				{
					Item.setVisible(true);    				
				}
			    else if(onIsNavButtonEnabled(R.id.nav_refresh, null) || 
			    	mNavigatorOption == 7 ||
					mNavigatorOption == 10 ||
					isHoroscopesStandalone
    				)
    				Item.setVisible(false);
    			else if(bookmarkId.equals("GSAVED"))
    				Item.setVisible(false);
    			else
    				Item.setVisible(true);
    		}
			
    		Item = menu.findItem(R.id.share_app);
    		if(Item != null)
    		{
				// Share App is always shown in the standalone build. Otherwise it is hidden when
				// the navigator has a share button or the option is 12, and else it follows the
				// configuration.
				if(isHoroscopesStandalone)
					Item.setVisible(true);
				else if(onIsNavButtonEnabled(R.id.nav_share, null) || mNavigatorOption == 12)
					Item.setVisible(false);
				else
					Item.setVisible(Configuration.shareEnabled());
    		}

    		Item = menu.findItem(R.id.share_all);
    		if(Item != null)
    		{
    			// Share All applies only to the saved items list.
    			Item.setVisible(Configuration.shareAllEnabled() && bookmarkId.equals("GSAVED"));
    		}

      		Item = menu.findItem(R.id.user_generated_content);
      		if(Item != null)
      			Item.setVisible(AppSettings.getInstance().getUserGeneratedContentEnabled());
              	    		    		
			Item = menu.findItem(R.id.get_all_stories);
			if(Item != null)
			{
	    		// When a subscription URL is configured, the item appears only if the stored auth
	    		// value is "1".
	    		if(Configuration.isFullStorySupported() == false || 
	    				 (mNavigatorOption == 7 ||
	    				  mNavigatorOption == 10 ))
	    			Item.setVisible(false);
	    		else if(Configuration.userRegistrationSubscribeURL().length() > 0)
	    			Item.setVisible(AppSettings.getInstance().getAuthWL().equals("1"));					
	    		else
	    			Item.setVisible(true);
			}

			Item = menu.findItem(R.id.browse_feeds);
			if(Item != null)
      		{
				Item.setVisible(AppSettings.getInstance().getIsBrowseable());
      		}
			
    		Item = menu.findItem(R.id.saved_items);
    		if(Item != null)
      		{
				Item.setVisible(Configuration.getPropertyInt("uses_nav_buttons") == 1);
      		}
    		
    		Item = menu.findItem(R.id.help);
    		if(Item != null)
    		{
				if(isHoroscopesStandalone)
					Item.setVisible(false);
				else
	    			Item.setVisible(Configuration.help_url().length() > 0);
    		}

    		Item = menu.findItem(R.id.settings);
    		if(Item != null)
    		{
	        	// Settings is hidden in a sub-navigator and on screens opened for one bookmark, so
	        	// it is shown only on top-level screens.
	        	Intent intent = getIntent();

	    		boolean subNav = intent.getBooleanExtra("SUBNAVIGATOR", false);
	        	if(subNav)
	        		Item.setVisible(false);
	        	else
	        	{
	            	String bookid = intent.getStringExtra("BOOKMARKID");
	                if(bookid != null)
	                	Item.setVisible(false);
	                else
	                	Item.setVisible(true);  
	        	}	    		
    		}
    		    		
    		// The base class's result is returned only when item setup ran. Otherwise the result
    		// stays false.
    		result = super.onPrepareOptionsMenu(menu);	
    	}

	    return result;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {

    	IContentLayout contentLayout = this.getContentView();
		String bookmarkId = "";
		ContentLayoutAdapter adapter = null;
		if(contentLayout != null)
			adapter = contentLayout.getAdapter();
		
		if(adapter != null)
		{
			// The adapter gets the first chance. If it handles the item, the activity's own
			// actions and the base class are both skipped.
			if(adapter.onMenuItemSelected(item, null))
			{
				return true;
			}
			bookmarkId = adapter.getContentId();
		}
	    
		if (item.getItemId() == R.id.refresh) 
	    {
	    	// An empty id makes getMoreStories use the bookmark of the adapter being shown.
	    	getMoreStories("");
	    }
		else if (item.getItemId() == R.id.browse_feeds)
		{
			onGotoCategories();
		}
		else if (item.getItemId() == R.id.settings) 
	    {
	    	onGotoSettings();
	    } 		
	    else if(item.getItemId() == R.id.get_all_stories)
	    {
	    	Intent intent = new Intent(this, SingleTaskDialog.class);
	    	intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.BoardingCall");
	    	intent.putExtra("LAYOUT_ID", R.layout.boardingcall);					
			startActivity(intent);					
	    }
		else if (item.getItemId() == R.id.about) 
	    {
	    	Intent intent = new Intent(this, GenericActivity.class);
	    	intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.About");
	    	intent.putExtra("LAYOUT_ID", R.layout.about);					
			startActivity(intent);
	    }	
	    else if (item.getItemId() == R.id.help) 
	    {
	        Utils.showHelp(this, bookmarkId);
	    }	
	    else if (item.getItemId() == R.id.feedback) 
	    {
	    	Utils.SendFeedBack(this);
	    }	
	    else if (item.getItemId() == R.id.support) 
	    {
	    	Utils.SendContactSupport(this);
	    }	
	    else if (item.getItemId() == R.id.user_generated_content) 
	    {
	    	Utils.SendUserGeneratedContent(this);
	    }	
	    else if (item.getItemId() == R.id.share_app) 
	    {
	        Utils.ShareApp(this);
	    }	    
	    else if (item.getItemId() == R.id.share_all) 
	    {
        	onShareAll();
	    }
	    else if (item.getItemId() == R.id.add_feed) 
	    {
        	Intent intent = new Intent(this, GenericDialog.class);
    		intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.AddAtomFeed");
    		intent.putExtra("LAYOUT_ID", R.layout.add_feed);					
    		startActivity(intent);        	
	    }
	    else if (item.getItemId() == R.id.saved_items) 
	    {
	    	// Saved items open in a sub-screen for bookmark "GSAVED" with navigator option 4.
	    	Intent intent = new Intent(this, ContentSubActivity.class);
	    	intent.putExtra("BOOKMARKID", "GSAVED");
	    	intent.putExtra("NAVIGATOR", 4);	
	    	startActivity(intent);
	    }
        // Even after an action above ran, the base class still sees the item and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
 
    public boolean onContextItemSelected (MenuItem item)
    {
    	
		// The menu info is null when the menu did not come from an AdapterView. In that case the
		// layout's own current item position is used.
		AdapterView.AdapterContextMenuInfo mInfo = 
			(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
    	IContentLayout contentLayout = this.getContentView();
		ContentLayoutAdapter adapter = null;
		if(contentLayout != null)
			adapter = contentLayout.getAdapter();
		
		Object oItem = null;
		if(adapter != null)
		{
			oItem = adapter.getItem(mInfo != null ? mInfo.position : contentLayout.getItemPosition());
			if(adapter.onMenuItemSelected(item, oItem))
			{
				return true;
			}
		}

		// A null or non-BaseItem object fails this test, so the read, unread and report actions
		// are skipped.
		if(oItem instanceof BaseItem)
		{
	    	if (item.getItemId() == R.id.mark_item_read) 
	    	{
	    		markStoryRead(true, (BaseItem)oItem);
	    	}
	    	else if(item.getItemId() == R.id.mark_item_unread) 
			{
	    		markStoryRead(false, (BaseItem)oItem);	    		    		
	    	}
	    	else if(item.getItemId() == R.id.report_error) 
			{
	    		Utils.SendReport(this, (BaseItem)oItem);	    		    		
	    	}			    	
		}
	    // As with the options menu, the base class always runs after the local actions unless the
	    // adapter handled the item.
	    return super.onContextItemSelected(item);
    }

}
