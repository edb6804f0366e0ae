/*
 * Gets one location fix and returns its description to the calling activity. The result is set to
 * RESULT_CANCELED first. The first location callback replaces it with RESULT_OK and a
 * "LOCATION_DESC" extra, then finishes. When location can't be requested, the progress is hidden
 * and Cancel is relabelled Close.
 */
package com.handmark.mpp.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.GeoLocation;
import com.handmark.mpp.data.GeoLocationListener;
import com.handmark.mpp.data.LocationUtils;
import com.handmark.mpp.dev.R;

public class Location extends BaseActivityController implements GeoLocationListener {

    public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // Set before any request, so leaving via Cancel or Back reports cancellation.
        getActivity().setResult(Activity.RESULT_CANCELED);
        findViewById(R.id.cancel_btn).setOnClickListener(mOnClickCancel);
        if(LocationUtils.canRequestLocation(getContext())) {
        	LocationUtils.requestGeoLocation(getContext(), this);
        } else {
        	// INVISIBLE keeps the progress view's space in the layout.
        	findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        	Button cButton = (Button)findViewById(R.id.cancel_btn);
        	cButton.setText(com.handmark.mpp.dev.R.string.close);
        }
        
    
    }
    protected View.OnClickListener mOnClickCancel = new View.OnClickListener() {
        public void onClick(View v) {
            getActivity().finish();
        }
    };
    
    public void onLocationChanged(GeoLocation location) {
        // The description comes from GeoLocation.toString(); the screen finishes after the first
        // fix.
        Intent intent = new Intent();
        intent.putExtra("LOCATION_DESC", location.toString()); 
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
    
    
}
