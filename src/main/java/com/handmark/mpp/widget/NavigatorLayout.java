package com.handmark.mpp.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.handmark.mpp.GroupChanged;

/**
 * Contract for the group-list navigator. NavigatorLandLarge finds its instance by
 * R.id.navigator_internal and forwards onCreate, onResume, onPause, listener registration,
 * ignoreDefaultAttributes and the top-group calls to it, skipping each call when no such view
 * exists. onCreate is documented to run only once, before the other lifecycle calls, and onResume
 * and onPause are forwarded in pairs alongside data observer registration. onItemClicked returns
 * TRUE only when the layout itself handled the click, so callers must still act on a false result.
 * onIsNavButtonEnabled governs both whether a navigator button is visible and whether it receives
 * the shared click listener. initializeTopGroup is for search results, while setTopGroup follows
 * changes to the activity's top group.
 */
public interface NavigatorLayout {

	/**
	 * Called when the activity is started.
	 */
	void onStart();
	
	/**
	 * Overridden back key press event.
	 * @returns TRUE if an overridden operation was performed.
	 */
	boolean onBackKeyPressed();
	
	/**
	 * Prepares the given dialog (for display).
	 * NOTE:  This method is overridden to allow a dialog to be controlled.
	 * @param id	ID number for dialog to be prepared
	 * @param d		Dialog to be prepared
	 * @returns True if this class handled this dialog.
	 */
	boolean onPrepareDialog(int id, Dialog d);

	/**
	 * Creates a dialog for display by this layout.
	 * @param id	ID number for dialog to be created
	 * @returns Android Dialog or null if unable to create requested dialog.
	 */
	Dialog onCreateDialog(int id);
	
	/**
	 * Initializes the view and sub-views that make up this layout.  Called by the activity 
	 * when its onCreate method is called.   This should happen only once.
	 * @param savedInstanceState stored instance information saved at onPause by the Android OS.
	 * @param isSubNavigator 	TRUE if activity is present as a sub activity (within a tab group).
	 * @param topTab	Top bookmark ID.
	 */
	void onCreate(Bundle savedInstanceState, boolean isSubNavigator, String topTab);
	
	/**
	 * Saves instance state information when requested by the Android OS.
	 * @param outState	Android Bundle object in which instance state information is stored.
	 */
	void onSaveInstanceState(Bundle outState);

	/**
	 * Restores instance state information saved in the onSaveInstanceState method sent by the Android OS.
	 * @param savedInstanceState	Instance state Bundle object sent back to the activity.
	 */
	void onRestoreInstanceState(Bundle savedInstanceState);

	/**
	 *Indicates that the view is being returned to the foreground and should commit
	 * necessary pending updates by updating bookmark lists and decobrator. 
	 */
	void onResume();
	
	/**
	 * OnPause event
	 */
	void onPause();
		
	/**
	 * Notifies control that when the time is right, query the server for new bookmark data.
	 */
	void onHandleCheckStaleData();

	/**
	 * Adds notify listener information
	 * @param listener
	 */
	void addNotifyListener (GroupChanged listener);
	
	/**
	 * Removed notify listener information
	 * @param listener
	 */
	void removeNotifyListener (GroupChanged listener);
	
	/**
	 * Returns an adapter (dynamic data source) for the view.
	 */
	NavigatorAdapter getAdapter();

	/**
	 * Used to determine if the layout handled the click event on the list.
	 * @param item	Navigator adapter item in consideration for click.
	 * @returns TRUE if this implementation of Navigator Layout handled the click event.
	 */
	boolean onItemClicked(Object item);
	
	/**
	 * Indicates whether the click event on the specified navigator button is to be handled by this class (TRUE).
	 * NOTE:  In order to provide code for the familiar navigator buttons, this class generates a click event
	 * on mOnClickNavBarButton.
	 * @param navButtonId
	 * @param contentview
	 * @return indicates if typical navigator buttons are enabled for this view (now story detail).
	 */
	boolean onIsNavButtonEnabled(int navButtonId, View contentview);

	// Called to ignore the default underlying adapter and use this one (if not empty).
	void ignoreDefaultAttributes();
	
    /**
     * Initializes the top group.  This method is called from the search activity, 
     * post search, to indicate that we should display the searched results instead 
     * of the top level bookmark list.
     * @param bookmarkId	ID of the top group/tab.
     */
	public void initializeTopGroup(String bookmarkId);

	/**
	 * Called when the top group at the activity level is changed.  This method alters the display
     * to indicate a new top level bookmark list.
	 * @param tag		Bookmark ID of the top group.
	 */
	public void setTopGroup(String tag);
	
}
