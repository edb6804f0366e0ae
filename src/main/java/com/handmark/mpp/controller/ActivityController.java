package com.handmark.mpp.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.handmark.mpp.BaseActivity;

/**
 * Receives an activity's lifecycle, key, menu, dialog and result callbacks. The activity itself is
 * handed over in onCreate.
 */
public interface ActivityController {

    /**
     * Called when an activity is first created
     *
     * @param activity Activity
     * @param savedInstanceState Bundle containing the saved instance state of the activity
     */
    public void onCreate(BaseActivity activity, Bundle savedInstanceState);

    /**
     * Called just before an activity becomes visible to the user
     */
    public void onStart();

    /**
     * Called before an activity starts interacting with the user
     */
    public void onResume();

    /**
     * Called just before an activity goes into the background
     */
    public void onPause();

    /**
     * Called when the activity is no longer visible to the user
     */
    public void onStop();

    /**
     * Called just before the activity is destroyed
     */
    public void onDestroy();

    /**
     * Called to process hardware key presses
     */
    public boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * Called to save general state
     */
    public void onSaveInstanceState(Bundle outState);

    /**
     * Called to restore general state
     */
    public void onRestoreInstanceState(Bundle savedState);

    /**
     * Called just before an options menu is created for the first time
     * @param menu The options menu in which you place your items.
     * @return true to display the menu.
     */
    public boolean onCreateOptionsMenu(Menu menu);

    /**
     * Called just before an options menu is displayed.
     * @param menu The options menu as last shown or first initialized by onCreateOptionsMenu().
     * @return true if you want the options menu to be displayed, false if you do not want the menu to be displayed.
     */
    public boolean onPrepareOptionsMenu(Menu menu);

    /**
     * Called when an item in the options menu is selected.
     * @param item The menu item that was selected.
     * @return true to consume the processing of the menu item, false otherwise.
     */
    public boolean onOptionsItemSelected(MenuItem item);

    /**
     * Called when an item in a context menu is selected.
     * @param item The context menu item that was selected.
     * @return true to consume the processing of the context menu item here, false otherwise.
     */
    public boolean onContextItemSelected(MenuItem item);

    /**
     * Called by an activity when one of its dialogs is first created.
     * @param id The dialog id as set by the application with showDialog(int).
     * @return The design-time dialog object that has been created. Is null if the creation will be handled by a subclass of Activity.
     */
    public Dialog onCreateDialog(int id);

    /**
     * Called before a dialog is shown, with the id used in onCreateDialog. The base implementation
     * returns false.
     */
    public boolean onPrepareDialog(int id, Dialog dialog);

    /**
     * Forwards the result of an activity that was started for a result, with its request and
     * result codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The base implementation adjusts fixed ads for the bookmark id when there is one, and returns
     * true.
     */
    public boolean onHandleCheckStateData();
    
    /**
     * Reports whether the navigation button with this id is enabled for the given content view.
     * The base implementation returns false.
     */
    public boolean onIsNavButtonEnabled(int buttonId, View contentView);
}
