/*
 * Records data set change notifications by logging each one and setting mDataChanged, which
 * nothing here clears.
 */
package com.handmark.mpp;

import android.database.DataSetObserver;

import com.handmark.mpp.debug.Diagnostics;

public class DataChangedListener extends DataSetObserver
{
	private static final String TAG = "DataChangedListener";
	boolean mDataChanged = false;
	@Override
	public void onChanged() 
	{
		Diagnostics.d(TAG, "DATA CHANGED NOTIFICATION!");
		mDataChanged = true;
	}
}
