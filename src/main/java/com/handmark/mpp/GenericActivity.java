package com.handmark.mpp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.handmark.mpp.controller.ActivityController;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.debug.Diagnostics;

/**
 * Hosts the ActivityController named by the extra "ACTIVITYCONTROLLER" in the layout of the extra
 * "LAYOUT_ID" (-1: none) and hands it the lifecycle, keys, menus, dialogs and results. A name that
 * does not load finishes the activity, so a caller waiting for a result gets RESULT_CANCELED.
 */
public class GenericActivity extends BaseActivity
{
	private static final String TAG = "GenericActivity";

	protected ActivityController mController = new BaseActivityController();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityLayoutId(getIntent().getIntExtra("LAYOUT_ID", -1));
		super.onCreate(savedInstanceState);

		String name = getIntent().getStringExtra("ACTIVITYCONTROLLER");
		try {
			mController = (ActivityController) Class.forName(name).newInstance();
		} catch (Exception e) {
			Diagnostics.e(TAG, "controller not loaded: " + name);
			finish();
		}
		mController.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mController.onStart();
	}

	/**
	 * The controller resumes after the base class, so ad settings it makes replace the defaults
	 * before the first stale-data check.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mController.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mController.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mController.onStop();
	}

	@Override
	protected void onDestroy() {
		mController.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mController.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mController.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mController.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mController.onCreateOptionsMenu(menu) || super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return mController.onPrepareOptionsMenu(menu) || super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mController.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return mController.onContextItemSelected(item) || super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = mController.onCreateDialog(id);
		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (!mController.onPrepareDialog(id, dialog))
			super.onPrepareDialog(id, dialog);
	}

	/**
	 * Every result goes to the controller; the base class also passes custom ones (above 9000) on
	 * to CustomDataManager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onHandleCheckStaleData() {
		mController.onHandleCheckStateData();
	}

	@Override
	protected boolean onIsNavButtonEnabled(int buttonId, View contentview) {
		return mController.onIsNavButtonEnabled(buttonId, contentview);
	}
}
