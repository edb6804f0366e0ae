/*
 * Default implementation of the activity lifecycle, menu, dialog and server-progress hooks, meant
 * for subclasses to override only what they need. onCreate stores the owning activity, and the
 * protected helpers delegate to it, so they work only after onCreate has run. Every hook except
 * onHandleCheckStateData does nothing or returns false or null.
 */
package com.handmark.mpp.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.server.MppServerBase;

public class BaseActivityController implements ActivityController, ISupportProgress {

    /**
     * Set only in onCreate; until then getActivity and getContext return null and the delegating
     * helpers would fail on a null activity.
     */
    private BaseActivity mActivity = null;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the controller, so
     * subclasses can post work back onto that thread.
     */
    protected Handler mHandler = new Handler();

    protected BaseActivity getActivity() {
        return mActivity;
    }
    
    /**
     * Null means no bookmark, so onHandleCheckStateData skips ad adjustment; a subclass returns an
     * id to enable it.
     */
    protected String getBookmarkId() {
        return null;
    }

    protected Context getContext() {
        return mActivity;
    }

    protected Resources getResources() {
        return mActivity.getResources();
    }

    protected Intent getIntent() {
        return mActivity.getIntent();
    }

    protected View findViewById(int id) {
        return mActivity.findViewById(id);
    }

    protected Object getSystemService(String name) {
        return mActivity.getSystemService(name);
    }

    @Override
    public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * False reports the key as not handled by this controller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
    }

    /**
     * Per the interface, false here means the options menu is not displayed unless a subclass
     * returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Null leaves dialog creation to the activity, as the interface describes.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        return null;
    }

    @Override
    public boolean onPrepareDialog(int id, Dialog dialog) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onIsNavButtonEnabled(int buttonId, View contentView) {
        return false;
    }

    /**
     * Always returns true; the activity adjusts its fixed ads only when a subclass supplies a
     * bookmark id.
     */
    @Override
    public boolean onHandleCheckStateData() {
        String bID = getBookmarkId();

        if (bID != null)
            getActivity().adjustFixedAds(bID);

        return true;
    }

    /**
     * Progress and command callbacks are empty, so a controller that does not override them
     * ignores server results and errors.
     */
    @Override
    public void onStartProgress(MppServerBase s) {}

    @Override
    public void onFinishedProgress(MppServerBase s, int error) {}

    @Override
    public void onAccountError(MppServerBase s) {}

    @Override
    public void onCommandCompleted(ISupportSupercall cmd) {
    }

    @Override
    public void onCommandError(ISupportSupercall cmd) {
    }

}
