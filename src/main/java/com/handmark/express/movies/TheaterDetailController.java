/*
 * Drives a theater detail screen. onCreate reads the theater and bookmark IDs from the intent,
 * finds the theater, and fills the name, phone, address, prices, screen count and amenity rows. A
 * tap on the phone or address dials the number or opens a map. Each tap, like each fill of the
 * view, records the bookmark ID with ItemsDataCache. onResume sets the ad banner placement from
 * AppSettings.
 */
package com.handmark.express.movies;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.ContentUtils;

public class TheaterDetailController extends BaseActivityController implements View.OnClickListener
{
    private static final String TAG = "express:TheaterDetailController";
    private static final String DOLLAR_SIGN = "$";
    /**
     * Intent extra key for the theater ID; callers must also supply a "BOOKMARKID" extra.
     */
    static final String EXTRA_THEATER_ID = "ExtraTheaterId";
    
    private MovieTheater mTheater;
    private String mBookmarkID;
    
    @Override
    public void onCreate(BaseActivity activity, Bundle savedInstanceState)
    {
        super.onCreate(activity, savedInstanceState);
        
        Diagnostics.v(TAG, "onCreate");
        
        Intent intent = getIntent();
        String theaterId = intent.getStringExtra(EXTRA_THEATER_ID);
        mBookmarkID = intent.getStringExtra("BOOKMARKID");
        // Both extras are required; a missing one throws instead of showing an empty screen.
        if (theaterId == null || mBookmarkID == null)
        {
            throw new IllegalStateException("Missing intent data for TheaterDetailController.");
        }
        
        // Searches the default cache, then the near-me cache, then the search cache, and takes the
        // first hit. If none has the ID, the activity is finished without building the view.
        mTheater = DataCache.getInstance().getTheaterById(theaterId);
        if (null == mTheater)
        {
            mTheater = DataCache.nearMe().getTheaterById(theaterId);
        }
        if (null == mTheater)
        {
            mTheater = DataCache.searchCache().getTheaterById(theaterId);
        }
        if (null == mTheater)
        {
            Diagnostics.e(TAG, "Unable to locate theater ID:" + theaterId);
        	activity.finish();
        	return;
        }

        // Reached only once the theater is known, since updateView reads mTheater without a null
        // check.
        updateView();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
        
        // Customize the banner ad.
      	getActivity().setShowAdsTop(AppSettings.getInstance().ads_show_top_fixed());
      	getActivity().setShowAdsBottom(AppSettings.getInstance().ads_show_bottom());
      	getActivity().setAdsPlacement(0);
    }
    
    private void updateView()
    {
        ItemsDataCache.getInstance().addT2(mBookmarkID);
        
    	TextView tview = (TextView) findViewById(R.id.mov_theater_name);
    	if (tview != null)
    	{
    		tview.setText(mTheater.Name);
    	}

    	// The phone row is clickable only when a number is present; otherwise it is hidden.
    	tview = (TextView) findViewById(R.id.mov_theater_phone);
    	if (tview != null)
    	{
    		if (mTheater.getPhone().length() > 0)
    		{
    			tview.setText(mTheater.getPhone());
    			tview.setOnClickListener(this);
    		}
    		else
    		{
    			tview.setVisibility(View.GONE);
    		}
    	}

    	tview = (TextView) findViewById(R.id.mov_theater_address);
    	if (tview != null)
    	{
    	    // Displayed as two lines, the street and then "City,State Country"; onClick builds a
    	    // separate comma-only form for mapping.
    	    StringBuilder address = new StringBuilder();
    	    address.append(mTheater.Address).append("\n");
    	    address.append(mTheater.City).append(",").append(mTheater.State).append(" ").append(mTheater.Country);
            tview.setText(address.toString());
    		tview.setOnClickListener(this);
    	}
    		
		// Price rows get a "$" prefix, so an Adult value of "9.50" shows as "$9.50".
		populateTextRow(R.id.mov_theater_adultlabel, R.id.mov_theater_adult, R.string.adult, mTheater.Adult, true);
		populateTextRow(R.id.mov_theater_seniorlabel, R.id.mov_theater_senior, R.string.senior, mTheater.Senior, true);
		populateTextRow(R.id.mov_theater_childlabel, R.id.mov_theater_child, R.string.child, mTheater.Child, true);
    		
		populateTextRow(R.id.mov_theater_screenslabel, R.id.mov_theater_screens, R.string.screens, mTheater.NumScreens, false);

        populateTextRow(R.id.mov_theater_ammenitieslabel, R.id.mov_theater_ammenities, R.string.amenities_proper, getAmmenities(), false);
    	    
    }
    
    /**
     * Shows "Label:" beside the value, or hides both views when the value is empty. value must not
     * be null, and both view IDs must exist in the layout, because neither view is null-checked.
     */
    private void populateTextRow(int labelId, int valueId, int labelStringId, String value, boolean isPrice)
    {
    	TextView tvLabel = (TextView) findViewById(labelId);
    	TextView tvValue = (TextView) findViewById(valueId);
    	if(value.length() > 0)
    	{
    		String val = (isPrice ? DOLLAR_SIGN + value : value);
        	tvValue.setText(val);
        	tvLabel.setText((new StringBuilder(getResources().getString(labelStringId))).append(":").toString());
    	}
    	else
    	{
    		tvLabel.setVisibility(View.GONE);
    		tvValue.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Adds each amenity followed by ", ", then cuts the last two characters. With Disabled set and
     * Seating "Stadium" this gives the handicap-access string, then ", Stadium". With none set it
     * returns "", which hides the amenities row.
     */
    private String getAmmenities()
    {
    	Resources res = getResources();
    	StringBuilder sb = new StringBuilder();
    	if(mTheater.Disabled.length() > 0)
    		sb.append(res.getString(R.string.handicap_access)).append(",").append(" ");
    	if(mTheater.Listening.length() > 0)
    		sb.append(res.getString(R.string.listening_devices)).append(",").append(" ");
  		if(mTheater.Seating.length() > 0)
    		sb.append(mTheater.Seating).append(",").append(" ");
    	if(sb.length() > 0)
    		sb.setLength(sb.length() - 2);	// Remove comma
    	return sb.toString();
    }

    /**
     * Only the home navigation button is enabled.
     */
    public boolean onIsNavButtonEnabled(int navButtonId, View contentview)
    { 
    	return navButtonId == R.id.nav_home ? true : false;
    };
	
    /**
     * Both branches record the bookmark ID before acting; the map query has the form
     * "Address,City,State,Country".
     */
    public void onClick(View v)
    {
    	if(v.getId() == R.id.mov_theater_phone)
    	{
    		ItemsDataCache.getInstance().addT2(mBookmarkID);
    		ContentUtils.dialPhone(mTheater.getPhone());
    	}
    	if(v.getId() == R.id.mov_theater_address)
    	{
    		ItemsDataCache.getInstance().addT2(mBookmarkID);
    		StringBuilder address = new StringBuilder();
    		address.append(mTheater.Address).append(",").append(mTheater.City);
    		address.append(",").append(mTheater.State).append(",").append(mTheater.Country);
    		ContentUtils.mapAddress(address.toString());
    	}
    }
    
    public String getBookmarkId()
    {
    	return mBookmarkID;
    }

}
