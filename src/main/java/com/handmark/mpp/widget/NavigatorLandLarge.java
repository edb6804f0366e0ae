package com.handmark.mpp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.DataChangedListener;
import com.handmark.mpp.GroupChanged;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.GroupListItem;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.ContentUtils;

/***
 * An implementation of the navigator content view which shows the group list 
 * (on the left) and a horizontal scrolling list of item details.  
 *
 */
public class NavigatorLandLarge extends NavigatorLayoutBase implements ContentViewGroup.ViewChangeListener, 
		GroupChanged, AdapterView.OnItemClickListener  {

	private static final String TAG = "NavigatorLandLarge";

	protected NavigatorLayout mNavigator = null;
	protected ContentViewGroup mStoryLayout = null;
	protected BaseItemsAdapter mItemDetailAdapter = null;
	
	private String mBookmarkId = "";
	private String mStoryID = "";

	/**
	 * Registered in onResume and unregistered in onPause. It must stay the same instance so the
	 * unregister call matches the registration.
	 */
	private final LocalDataChangedListener mDataChangeListener = new LocalDataChangedListener();

    class LocalDataChangedListener extends DataChangedListener {
    	
        public void onChanged () {
        	// Only update if the group structure hasn't been modified
        	Diagnostics.d(TAG, "DATA CHANGED NOTIFICATION!");
        	// Refreshes only when the group structure is unchanged. When mHandler is null, the
        	// notification is dropped.
        	if (GroupDataCache.getInstance().isStructureModified() == false) {
        		if (mHandler != null) {
        			mHandler.post(new Runnable() {
        	   		 	public void run() {
        	   		 		Diagnostics.d(TAG, " -- Simple update.  Refreshing adpater.");
        	   		 		// If no group has been shown yet, falls back first to the top bookmark
        	   		 		// and then to the top tab. onGroupChanged may still replace this ID
        	   		 		// with the content layout's bookmark.
        	   		 		if (mBookmarkId.length() == 0) {
        	   		 			mBookmarkId = AppSettings.getInstance().getTopBookmark();
        	   		 		}
        	   		 		if (mBookmarkId.length() == 0) {
        	   		 			mBookmarkId = AppSettings.getInstance().getTopTab();
        	   		 		}
        	   		 		NavigatorLandLarge.this.onGroupChanged(mBookmarkId);
        	   		 	}
        			});
        		}
    		}
        }
    }
	
    /**
     * Constructor
     * @param context
     * @param attr
     */
	public NavigatorLandLarge(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	/**
	 * Constructor
	 * @param context
	 */
	public NavigatorLandLarge(Context context) {
		this(context, null);
	}

	/**
	 * Checks to see if the internal navigator (group list) is cached.  If not, a new
	 * cached view is retrieved from the view hierarchy.
	 */
	private void checkInternalNavigator() {
		if (mNavigator == null) {
			mNavigator = (NavigatorLayout)findViewById(R.id.navigator_internal);
		}
	}

	/**
	 * Adds notify listener information to the internal navigator (group list) control
	 * @param listener
	 */
	public void addNotifyListener (GroupChanged listener) {
		// Registers the given listener and this view with the internal navigator, and this view is
		// added on every call. removeNotifyListener takes off only the given listener, never this
		// view.
		checkInternalNavigator();
		if (mNavigator != null) {
			mNavigator.addNotifyListener(listener);
			mNavigator.addNotifyListener(this);
		}
	}
	
	/**
	 * Removes notify listener information from the internal navigator (group list) control
	 * @param listener
	 */
	public void removeNotifyListener (GroupChanged listener) {
		checkInternalNavigator();
		if (mNavigator != null)
			mNavigator.removeNotifyListener(listener);
	}

	/**
	 * Returns information about the currently loaded navigator adapter
	 */
	public NavigatorAdapter getAdapter() {
		checkInternalNavigator();
		return (mNavigator != null) ? mNavigator.getAdapter() : null;
	}
	
	/**
	 * Prepares the given dialog (for display).
	 * NOTE:  This method is overridden to allow a dialog to be controlled.
	 * @param id	ID number for dialog to be prepared
	 * @param d		Dialog to be prepared
	 * @returns True if this class handled this dialog.
	 */
	public boolean onPrepareDialog(int id, Dialog d) {
		// Dialogs are delegated only when the current detail screen is an ItemView. Before
		// onCreate, mStoryLayout is null and this returns false.
		if (mStoryLayout != null) {
			View view = mStoryLayout.getCurrentScreenView();
			if (view != null) {
				if (view instanceof ItemView) {
					return ((ItemView)view).onPrepareDialog(id, d);		
				}
			}
		}
		return false;
	}

	/**
	 * Creates a dialog for display by this layout.
	 * @param id	ID number for dialog to be created
	 * @returns Android Dialog or null if unable to create requested dialog.
	 */
	public Dialog onCreateDialog(int id) {
		if (mStoryLayout != null) {
			View view = mStoryLayout.getCurrentScreenView();
			if (view != null) {
				if (view instanceof ItemView) {
					return ((ItemView)view).onCreateDialog(id);		
				}
			}
		}
		return null;
	}
			
	
	/**
	 * Initializes the view and sub-views that make up this layout.  Called by the activity 
	 * when its onCreate method is called.   This should happen only once.
	 * @param savedInstanceState stored instance information saved at onPause by the Android OS.
	 * @param isSubNavigator 	TRUE if activity is present as a sub activity (within a tab group).
	 * @param bookmarkId 	Parent bookmark ID.
	 */
	public void onCreate(Bundle savedInstanceState, boolean isSubNavigator, String bookmarkId) {
		Diagnostics.d(TAG,  "onCreate - " + bookmarkId);
		checkInternalNavigator();
		if (mNavigator != null)
			mNavigator.onCreate(savedInstanceState, isSubNavigator, bookmarkId);

		// mStoryLayout is assigned only here. Until onCreate runs, the dialog methods return false
		// or null.
		mStoryLayout = (ContentViewGroup)findViewById(R.id.content_layout_details);
			
		mInitialized = true;
	}

	/**
	 * Indicates that the view is being returned to the foreground and should commit
	 * necessary pending updates by updating bookmark lists and decobrator.
	 */
	public void onResume() {
		Diagnostics.d(TAG, "onResume");

		checkInternalNavigator();
		if (mNavigator != null) {
			mNavigator.onResume();
		}
		
		// Subscribe to data update notifications
		ItemsDataCache.getInstance().registerDataSetObserver(mDataChangeListener);
	}

	/**
	 * OnPause event
	 */
	public void onPause() {
		Diagnostics.d(TAG, "onPause");
		
		checkInternalNavigator();
		if (mNavigator != null)
			mNavigator.onPause();
		
		// Abandon my subscription to data update notifications
		ItemsDataCache.getInstance().unregisterDataSetObserver(mDataChangeListener);
	}
		
	/**
	 * Passes the request to ignore default attributes to the internal navigator.
	 */
	public void ignoreDefaultAttributes() {
		Diagnostics.d(TAG, "ignoreDefaultAttributes");
		
		checkInternalNavigator();
		if (mNavigator != null)
			mNavigator.ignoreDefaultAttributes();
	}

    /**
     * Initializes the top group.  This method is called from the search activity, 
     * post search, to indicate that we should display the searched results instead 
     * of the top level bookmark list.
     * @param bookmarkId
     */
	public void initializeTopGroup(String bookmarkId) {
		Diagnostics.d(TAG, "initializeTopGroup - " + bookmarkId);
		checkInternalNavigator();
		if (mNavigator != null) {
			mNavigator.initializeTopGroup(bookmarkId);
		}
	}
	
	/**
	 * Called by the activity when the top group control value changes.
	 */
	public void setTopGroup(String bookmarkId) {
		Diagnostics.d(TAG, "setTopGroup - " + bookmarkId);
		checkInternalNavigator();
		if (mNavigator != null) {
			mNavigator.setTopGroup(bookmarkId);
		}
	}
	
	
	/**
	 * Called when the active view-tab changes.
	 * @param	bookmarkId		Bookmark ID of the tab which was selected.
	 * @see		GroupChanged#onTabChanged(java.lang.String)
	 */
	public void onTabChanged(String bookmarkId) {
		Diagnostics.d(TAG, "onTabChanged - " + bookmarkId);
		
		// Clears the story and detail adapter, so the next onGroupChanged rebuilds the details and
		// starts from the activity's adapter position.
		mStoryID = "";
		mItemDetailAdapter = null;
	}

	/**
	 * Override of OnGroupChanged method.
	 * @see GroupChanged#onGroupChanged(java.lang.String)
	 */
	public void onGroupChanged(String bookmarkId) {
		Diagnostics.d(TAG, "onGroupChanged - " + bookmarkId);

		BaseItemsAdapter itemsadapter = null;
		int position = 0;
		
		Context context = getContext();
		// When the activity has a content layout, its items bookmark overrides the bookmarkId
		// argument. Its adapter is expected to be non-null.
		if (context instanceof BaseItemListActivity) {
			BaseItemListActivity activity = (BaseItemListActivity)context;
			IContentLayout layout = activity.getContentView();
			if (layout != null) {
				ContentLayoutAdapter adapter = layout.getAdapter();
				itemsadapter = adapter.getItemsAdapter();
				bookmarkId = adapter.getItemsBookmark();
			}
			position = activity.getAdapterPosition();
		}
		
		// An empty ID falls back to the navigator adapter's bookmark.
		if (bookmarkId.length() == 0)
		{
			NavigatorAdapter adapter = getAdapter();
			if (adapter != null) bookmarkId = adapter.getBookmarkId(); 
		}
		
		// Stored before the items cache is checked. If no cache is found, mBookmarkId has changed
		// but the details are left untouched.
		mBookmarkId = bookmarkId;
		
		if (itemsadapter == null) {
			itemsadapter = BaseItemsAdapter.createItemsAdapter(null, mBookmarkId);
			if (itemsadapter != null) {
				itemsadapter.updateAvailableItems(false, false);
			}
		}

		BookmarkItem itemsCache = null;
		if (itemsadapter != null) {
			itemsCache = itemsadapter.getItemsCache();
		}

		if (itemsCache != null) {
		
			// The detail adapter and all story views are rebuilt on every group change.
			createDetailAdapter(itemsadapter);
			
			// Restores the story last viewed (tracked by onFinishedScroll) so that a data refresh
			// does not jump back to the activity's position.
			if (mStoryID.length() > 0) {
				BaseItem storyItem = itemsCache.getItem(mStoryID);
				if (storyItem != null) {
					position = mItemDetailAdapter.getItemPosition(storyItem);
				}
			}
			
			TextView tv = (TextView)findViewById(R.id.category_text);
			if (tv != null) tv.setText(itemsCache.Label);
			
			// mItemDetailAdapter is null for bookmarks createDetailAdapter declines, such as
			// soccer or football team bookmarks. An empty group also clears the position text and
			// button bar.
			if ((mStoryLayout != null) && (mItemDetailAdapter != null) && (itemsCache.getItemsCount() > 0))
			{
				mStoryLayout.setCurrentScreen(position);
				onFinishedScroll(mStoryLayout.getCurrentScreenView()); // Updates the UI
			}
			else
			{
				TextView positionTV = (TextView)findViewById(R.id.position_text);
				if (positionTV != null) positionTV.setText("");
				adjustButtonBar(null);
			}
		}
	}
	
	/**
	 * Called when scrolling of the story detail control completes.
	 * @param viewScreen	The screen or active view
	 */
	public void onFinishedScroll(View viewScreen) {
		Diagnostics.d(TAG, "onFinishedScroll");
		
		TextView tv = (TextView)findViewById(R.id.position_text);
		if (viewScreen instanceof ItemView) {
			ItemView sView = (ItemView)viewScreen;
			if (tv != null) {
				String fmt = getResources().getString(R.string.item_of);
				// The story index is zero-based and is shifted for display. For example, index 4
				// of 12 items passes 5 and 12 to the item_of format.
				String title = String.format(fmt, sView.getStoryIdx() + 1, mItemDetailAdapter.getCount());
				tv.setText(title);
			}

			// Required to keep up with current story ID being viewed.
			mStoryID = sView.mStory.getId();
			
			// Setup the navigator buttons
			setupNavigatorButtons(sView);
			
		    // Adjust the button bar display
			adjustButtonBar(sView);

		    // Notify Item of navigated to status
		    sView.requestItemDetails();
			sView.onFinishedScroll();
		}
		else {
			// Screens that are not ItemViews still get a position label when the bookmark is a
			// photo one, using the layout's current screen. addT4 is called on every such scroll.
			Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);
			if (bookmark != null && bookmark.isPhoto()) {				
				ItemsDataCache.getInstance().addT4(mBookmarkId);
				int position = mStoryLayout.getCurrentScreen();
				
				if (tv != null) {
					String fmt = getResources().getString(R.string.item_of);
					String title = String.format(fmt, position + 1, mItemDetailAdapter.getCount());
					tv.setText(title);
				}
			}
			else
			{
				if (tv != null) tv.setText("");
			}
			
			// Ensure that we aren't showing any navigator buttons when no item view is up.
			setupNavigatorButtons(null);
		    
		    // Ensure that we aren't showing a button bar when no item view is up.
			adjustButtonBar(null);
		}
	}

	
	/**
	 * Called when a layout is clicked by the consumer
	 */
	public void onLayoutClicked() {
		Diagnostics.d(TAG, "onLayoutClicked()");
		
		// Expects onCreate to have run and a detail adapter to be set. Only enclosures and photo
		// items open the full image viewer; other items are ignored.
		int position = mStoryLayout.getCurrentScreen();
		Object obj = mItemDetailAdapter.getItem(position);
		if (obj instanceof Enclosure) {
			Enclosure enc = (Enclosure)obj;
			ContentUtils.viewFullImages(getContext(), mBookmarkId, enc.getItemId(), 0);
		}
		else if (obj instanceof BaseItem) {
			BaseItem item = (BaseItem)obj;
			if (item.isPhoto()) {
				ContentUtils.viewFullImages(getContext(), mBookmarkId, item.getId(), 0);
			}
		}
	}
    
		
	/**
	 * Used to determine if the layout handled the click event on the list.
	 */
	public boolean onItemClicked(Object item)
	{
		// Set the adapter position appropriately
		if (item instanceof BaseItem)
		{
			BaseItem sItem = (BaseItem) item;
			// Assumes the context is a BaseItemListActivity; any other context throws
			// ClassCastException.
			BaseItemListActivity activity = (BaseItemListActivity)getContext();
			IContentLayout layout = activity.getContentView();
			if (layout != null)
			{
				ContentLayoutAdapter adapter = layout.getAdapter();
				
				// Set before onGroupChanged below, because that call reads the activity's adapter
				// position.
				activity.setAdapterPosition(adapter.getItemAdapterPosition(item));
				
				// With a custom sort, the detail adapter may not hold the clicked item, so it is
				// rebuilt from the content layout's items adapter.
				if ((adapter.usesCustomSort()) && (mItemDetailAdapter != null))
				{
					// We have a custom sort adapter.  Check whether we detail ItemsAdapter
					// has the given item. If not, then setup the adapter.
					if (mItemDetailAdapter.containsItem(item) == false)
					{
						createDetailAdapter(adapter.getItemsAdapter());
					}
				}
			}

			boolean bHandledEvent = false;
			
			if (mItemDetailAdapter != null) 
			{	
				// If the clicked item belongs to another bookmark, change the group
				// so the corresponding view will appear.
				if (!mItemDetailAdapter.getBookmarkId().equals(sItem.getBookmarkId()))
				{
					onGroupChanged(sItem.getBookmarkId());
					if (mItemDetailAdapter == null) return false;
				}
				
				int position;
				
				// Photo bookmarks use an ImageViewerAdapter, which is looked up by item ID; other
				// bookmarks are looked up by the item itself.
				Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);
				if (bookmark != null && bookmark.isPhoto()) {
					position = mItemDetailAdapter.getItemPosition(sItem.getId());
				} else {
					position = mItemDetailAdapter.getItemPosition(sItem);
				}
				mStoryLayout.setCurrentScreen(position);
				onFinishedScroll(mStoryLayout.getCurrentScreenView()); // Updates the UI
				bHandledEvent = true;
			}

			// True only when a detail adapter exists to show the item.
			return bHandledEvent;
		}
		else if (item instanceof GroupListItem) {
			GroupListItem gItem = (GroupListItem)item;				
			// Clicking the group that is already shown does nothing. A different group starts with
			// no story and a fresh adapter.
			if (!gItem.getId().equals(mBookmarkId)) {
				mStoryID = "";
				mItemDetailAdapter = null;
				mBookmarkId = gItem.getId();
				onGroupChanged(mBookmarkId);
			}
		}
		// Group clicks report false even after switching groups.
		return false;
	}
	
	
	/**
	 * Called when an item in the adapter view is clicked.
	 */
    public void onItemClick(AdapterView<?> parent, View eventCaller, int position, long resId) {
    }
	
		
	/**
	 * Creates the adapter used by the story/item details view
	 * @param adapter
	 */
	protected void createDetailAdapter(BaseItemsAdapter adapter) {
		Diagnostics.d(TAG, "createDetailAdapter - " + mBookmarkId);
		
		// Photo bookmarks get an image adapter that starts at mStoryID. An unknown bookmark or a
		// soccer or football team/stats sports bookmark gets no detail adapter.
		Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);
		if (bookmark != null && bookmark.isPhoto()) {
			mItemDetailAdapter = new ImageViewerAdapter(mBookmarkId, mStoryID);
		} else {
			boolean bCreateAdapter = true;
			if (bookmark != null) {
				if(bookmark.isSportsContent()) {
					if (bookmark.isSoccerTeams()){
						bCreateAdapter = false;
					}
					
					if ((bookmark.isFootballTeams())||(bookmark.isFootballStatsTeam()) || (bookmark.isFootballStatsPlayer())){
						bCreateAdapter = false;
					}
				}
			} else {
				bCreateAdapter = false; 
			}
			
			if(bCreateAdapter == true) {
				if (adapter == null) {
					// Built on demand when the caller had none, so the story order can still be
					// read.
					adapter = BaseItemsAdapter.createItemsAdapter(null, mBookmarkId);
					adapter.updateAvailableItems(false, false);
				}
				String itemsOrder = adapter.getItemsOrder();
				
				// Passing the list's item order keeps the detail screens in the same order as the
				// list.
				mItemDetailAdapter = new StoryAdapter(mBookmarkId, itemsOrder);
			} else {
				mItemDetailAdapter = null;
			}
		}
		
		if (mItemDetailAdapter != null) {
			// Be sure to update the background
			View contentContainer = findViewById(R.id.content_layout_container);
			if (contentContainer != null) {
				Drawable drawable = mItemDetailAdapter.getBackgroundDrawable(getContext());
				// A null drawable leaves the previous background in place.
				if (drawable != null) {
					contentContainer.setBackgroundDrawable(drawable);
				}
			}
		}
		
		if (mStoryLayout != null) {
			// Old story views are dropped before the adapter is set. A null adapter leaves the
			// story layout empty.
			mStoryLayout.removeAllViews();
			mStoryLayout.setAdapter(mItemDetailAdapter);
			mStoryLayout.setViewChangeListener(this);
		}
	}

	/**
	 * Adjust action bar buttons and display within the content layout container.
	 * @param sView	Item view whose button bar is shown, or null for none.
	 */
	public void adjustButtonBar(ItemView sView) {
	    LinearLayout actionBar = (LinearLayout)findViewById(R.id.action_bar_internal);
	    if (actionBar != null) {
	    	// The bar is rebuilt from scratch on each call. A null view or a non-positive resource
	    	// ID leaves it empty.
	    	actionBar.removeAllViews();
	    	int resId = 0;
	    	int nVisible = 0;
	    	
	    	if (sView != null) resId = sView.getButtonBarContentId();
	    	if (resId > 0) {
			    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			    inflater.inflate(resId, actionBar, true);
		    	sView.updateButtonBarButtons(actionBar);
		    	
		    	// Determine the number of visible children
		    	int count = actionBar.getChildCount();
		    	for (int j = 0; j < count; j++) {
		    		View child = actionBar.getChildAt(j);
		    		if (child != null && child.getVisibility() == View.VISIBLE) nVisible++;
		    	}
	    	}
	    	// Shown only if at least one inflated child is visible. For example, three children
	    	// all set to GONE by updateButtonBarButtons hide the bar.
	    	actionBar.setVisibility((nVisible == 0) ? View.GONE : View.VISIBLE);
	    }
	}
	
	/**
	 * Attaches click event to and set visibiity of the navigator buttons within the content layout container.
	 * @param contentview	Content view.
	 */
	protected void setupNavigatorButtons(View contentview) {
		LinearLayout navButtonsLayout = (LinearLayout)findViewById(R.id.nav_buttons);
		if (navButtonsLayout == null) return;
		
	    int count = navButtonsLayout.getChildCount();
	    for (int j = 0; j < count; j++) {
	    	View button = navButtonsLayout.getChildAt(j);
	    	// Only enabled buttons get the shared click listener. Disabled buttons are hidden, and
	    	// a null or non-ItemView content view hides them all.
	    	boolean enabled = onIsNavButtonEnabled(button.getId(), contentview);
	    	if (enabled) {
		    	button.setOnClickListener(mOnClickNavBarButton);
		    	button.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		button.setVisibility(View.GONE);
	    	}
	    }
	}

	
	/**
	 * Indicates whether the click event on the specified navigator button is to be handled by this class (TRUE).
	 * NOTE:  In order to provide code for the familiar navigator buttons, this class generates a click event
	 * on mOnClickNavBarButton.
	 * @param navButtonId
	 * @return indicates if typical navigator buttons are enabled for this view (now story detail).
	 */
	public boolean onIsNavButtonEnabled(int navButtonId, View contentview) {
		// Get the ItemView, if available, and return whether the navigator button is enabled for that view. 
		if (contentview instanceof ItemView) {
			// Only an ItemView decides which navigator buttons apply; any other view enables none.
			return ((ItemView)contentview).isNavButtonEnabled(navButtonId);
		}
		return false;
	}

	protected View.OnClickListener mOnClickNavBarButton = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.nav_home)	{
			}
			else if (v.getId() == R.id.nav_share) {
			} 
			else if (v.getId() == R.id.nav_refresh) {
			}
			else if (v.getId() == R.id.nav_save) {
			}
			else if (v.getId() == R.id.nav_unsave) {
			}
		}	
	};

}
