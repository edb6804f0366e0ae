/*
 * List adapter and activity controller for a drill-down location picker: country, then state when
 * the country has states, then city. The tree for each picker type, weather or movie, is parsed
 * once from an XML resource into a static list shared by every instance. currentList points into
 * that tree at the current level, and clicks, the Back key and resumePreviousState move it. A
 * picked or typed city finishes the activity with a "location" extra such as "city+state+country".
 * onCreate must run first, since it sets the activity, context and type and schedules the load.
 */
package com.handmark.express.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.controller.ActivityController;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PickListController extends BaseAdapter implements ActivityController,AdapterView.OnItemClickListener {

	/**
	 * Static caches that outlive a controller, so later pickers of the same type skip parsing.
	 */
	private static ArrayList<Country> countryList_WEA = null;
	private static ArrayList<Country> countryList_MOV = null;
	
	private Context mContext = null;
	
	public static final String TYPE = "type";
	public static final String TYPE_WEATHER = "weather";
	public static final String TYPE_MOVIE = "movie";
	private static final String DELIM = "+";
	/**
	 * initialize sets at most one of these from the intent type; with neither set, getCountryList
	 * throws IllegalStateException.
	 */
	private boolean weatherPicker = false;
	private boolean moviePicker = false;
	private String defaultCountryCode = "US";
	
	/**
	 * True until the first initializeCurrentList, so the default country is auto-selected only
	 * once; after "choose another country" the full country list shows.
	 */
	private boolean initialList = true;
	private Country currentCountry = null;
	private State currentState = null;
	/**
	 * Holds Country, State or city String items depending on the level, hence the wildcard type.
	 */
	private ArrayList<?> currentList = null;
	protected Handler mHandler = new Handler();
	private BaseActivity mActivity;
	
	
	private static final String COUNTRY = "country";
	private static final String STATE = "state";
	private static final String CITY = "city";

	/**
	 * Counts levels descended by clicks or restore; at 0 with a country already set, an extra
	 * "choose another country" row appears first.
	 */
	private int pickLevel = 0;

	/**
	 * type must be non-null. The parse is posted to mHandler, so it runs after onCreate returns,
	 * on the thread that created the Handler.
	 */
	private void initialize(Context c, String type, String defaultCountry)
	{
		mContext = c;

		if (type.equals(TYPE_WEATHER))
			weatherPicker = true;
		else if (type.equals(TYPE_MOVIE))
			moviePicker = true;
		
		if (defaultCountry != null)
			defaultCountryCode = defaultCountry;
		
		mHandler.post(new Runnable()
			{
			public void run() {
				loadPickList();
			}
			});
	}

	public boolean areAllItemsEnabled()
	{
		return true;	
	}

	/**
	 * Before the load finishes, currentList is null, so the shared country list (possibly still
	 * empty) is taken and cached. Example: default country with 50 states at level 0 gives 51
	 * rows.
	 */
	public int getCount()
	{
		int ret = 0;
		if ( currentList != null)
		{
			ret = currentList.size();
			if ( needsExtraListItem() ) ret++;
		}
		else
		{
			ArrayList<Country> cl = getCountryList();
			if ( cl != null )
			{
				currentList=cl;
				ret = currentList.size();
			}
		}
		
		return ret;
	}

	private boolean needsExtraListItem()
	{
		if ( currentCountry!=null && pickLevel==0) return true;
		return false;
	}
	
	/**
	 * With the extra row, position 0 is that row and the rest shift down by one: position 1 maps
	 * to currentList index 0. Out-of-range positions give "".
	 */
	public Object getItem(int position)
	{
		if ( needsExtraListItem() )
		{
			if ( position==0 )
			{
				return mContext.getResources().getString(R.string.choose_another_country);
			}
			else
			{
				position--;
			}
		}
		
		if(position >= currentList.size() || position < 0){
			return "";
		}
		
		return currentList.get(position).toString();
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Reuses convertView when given; each row's text is the item's toString, so a Country or State
	 * shows its name.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		
		if (convertView != null)
		{
			v = convertView;
		}
		else
		{
			v = new View(mContext);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			v = inflater.inflate(R.layout.express_picker_item, null);
		}
		
		TextView tv = (TextView) v.findViewById(R.id.picker_item);
		if( tv != null )
		{
			tv.setText(getItem(position).toString());
		}

		return v;
	}
	
	private ArrayList<Country> getCountryList() {
		
		ArrayList<Country> return_list = null;
		
		if(weatherPicker){
			if (countryList_WEA == null) {
				countryList_WEA = new ArrayList<Country>();
			}
			return_list = countryList_WEA;
		}else if(moviePicker){
			if (countryList_MOV == null) {
				countryList_MOV = new ArrayList<Country>();
			}
			return_list = countryList_MOV;
		}else{
			throw new IllegalStateException("Invalid picker type provided to PickListController");
		}
		
		return return_list;
	}

	
	// loads the city xml into the shared country list, only when that list is still empty
	private void loadPickList() {
		
		// These locals shadow the fields of the same name and only track the parse position; the
		// fields are untouched.
		Country currentCountry = null;
		State currentState = null;
		
		XmlResourceParser xpp;

		ArrayList<Country> countryList = getCountryList();
		
		// Parses only into an empty list, so a second controller of the same type reuses the
		// cached tree.
		if (countryList.size() == 0) {
			
			long st = System.currentTimeMillis();
			
			if(weatherPicker){
				xpp = mContext.getResources().getXml(R.xml.weather_cities);
			} else if(moviePicker){
				xpp = mContext.getResources().getXml(R.xml.movie_cities);
			} else{
				return;
			}
			
			try {
					// Attributes are read by index: 0 is the code and 1 the name for country and
					// state tags; a city uses index 0 only. A state or city before any country
					// throws, and the catch below logs it, keeping what was read so far.
					while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
						if ( xpp.getEventType() == XmlPullParser.START_TAG )
						{
							String tag = xpp.getName();
							if ( tag.equals(COUNTRY) )
							{
								currentCountry = new Country();
								currentCountry.code = xpp.getAttributeValue(0);
								currentCountry.name = xpp.getAttributeValue(1);
								// Resetting the state makes cities that follow a country tag
								// attach to the country directly.
								currentState = null;
								countryList.add( currentCountry );
							}
							else if ( tag.equals(STATE) )
							{
								currentState = new State();
								currentState.code = xpp.getAttributeValue(0);
								currentState.name = xpp.getAttributeValue(1);
								if ( currentCountry.states == null )
								{
									currentCountry.states = new ArrayList<State>();
								}
								currentCountry.states.add(currentState);
							}
							else if ( tag.equals(CITY) )
							{
								if ( currentState == null )
								{
									if ( currentCountry.cities == null )
									{
										currentCountry.cities = new ArrayList<String>();
									}
									currentCountry.cities.add(xpp.getAttributeValue(0));
								}
								else
								{
									if ( currentState.cities == null )
									{
										currentState.cities = new ArrayList<String>();
									}
									
									currentState.cities.add(xpp.getAttributeValue(0));
								}
							}
						}
						
						xpp.next();
					}
					
			} catch (Exception e) {
				Diagnostics.e(TAG, "Unable to load pick list " + e );
			} finally {
				xpp.close();
			}
			
				long et = System.currentTimeMillis();
				Diagnostics.d(TAG, "" + (et - st) + "ms parsing picklist");
		}
		
		// Runs whether or not parsing happened, so the list shown matches the cached tree.
		initializeCurrentList();
	}
	
	/**
	 * Picks the list for the current level: the state's cities, else the country's states or
	 * cities, else all countries. On the first call only, the default country code is matched
	 * first.
	 */
	private void initializeCurrentList()
	{
		ArrayList<Country> cl = getCountryList();
		if ( cl != null )
		{
			try
			{
				if ( currentState != null )
				{
					currentList = currentState.cities;
					return;
				}
		
				if (defaultCountryCode != null && currentCountry == null && initialList)
				{
					if ( currentCountry==null && defaultCountryCode != null)
					{
						for( Country c : cl )
						{
							if ( c.code.equals(defaultCountryCode) )
							{
								currentCountry = c;
								break;
							}
						}
					}
				}
				
				if ( currentCountry != null )
				{
					if ( currentCountry.states != null )
					{
						currentList = currentCountry.states;
					}
					else
					{
						currentList = currentCountry.cities;
					}
				}
				else
				{
					currentList = cl;
				}
			}
			catch(Exception e)
			{
				Diagnostics.e(TAG, "initializeCurrentList" + e);
			}
			finally
			{
				// In finally, so the default lookup is not retried and the view is refreshed even
				// after an exception; the refresh is posted to mHandler.
				initialList = false;
				
				mHandler.post(new Runnable()
				{
					public void run() 
					{
						notifyDataSetChanged();						
					}
				});
			}
		}
	}

	private static final String TAG = "express:PickListAdapter";

	public String getCountryCode()
	{
		return currentCountry != null ? currentCountry.code : null;
	}

	public String getStateCode()
	{
		return currentState != null ? currentState.code : null;
	}
	
	/**
	 * At city level when a country is chosen and either a state is chosen or the country has no
	 * states.
	 */
	public boolean isCitySelectionTime()
	{
		if ( currentCountry != null && (currentState != null || currentCountry.states == null))
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Reads the "country,state" form written by getCurrentSelection. Example: "US,NY" sets country
	 * US, state NY and pickLevel 2.
	 */
	public void resumePreviousState(String prevState)
	{
		ArrayList<Country> countryList = getCountryList();
		
		if(prevState == null || prevState.length() == 0){
			return;
		}
		
		// split drops trailing empty strings, so "US," yields only ["US"] and the state step is
		// skipped.
		String s[] = prevState.split(",");
		
		if ( s.length>0 && s[0] != null && countryList != null)
		{
			for( Country country : countryList )
			{
				if ( country.code.equals(s[0]) )
				{
					currentCountry = country;
					break;
				}
			}
			
			pickLevel++;
		}
		
		if ( s.length>1 && currentCountry != null && currentCountry.states != null )
		{
			for( State state : currentCountry.states )
			{
				if ( state.code.equals(s[1]) )
				{
					currentState = state;
					break;
				}
			}
			
			pickLevel++;
		}
		
		initializeCurrentList();
	}
	
	/**
	 * Gives "US,NY", "US," with no state, or "" with no country.
	 */
	public String getCurrentSelection()
	{
		StringBuilder sb = new StringBuilder();
		
		if ( currentCountry != null )
		{
			sb.append(currentCountry.code).append(",");
		}
		
		if ( currentState != null )
		{
			sb.append(currentState.code);
		}
		
		return sb.toString();
	}
	
	
	/**
	 * position equal to size passes the guard because the extra row adds one. Row 0 of the extra
	 * row resets to the country list; otherwise the click selects a country, a state, or a city
	 * that ends the picker.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		if ( currentList != null )
		{
			if(position > currentList.size()) {
				return;
			}

			if (needsExtraListItem())
			{
				if ( position==0 )
				{
					currentCountry = null;
					currentState = null;
					initializeCurrentList();
					return;
				}
				else
				{
					position--;
				}
			}
			
			if ( currentCountry == null )
			{
				currentCountry = (Country)currentList.get(position);
			}
			else if (currentState != null || currentCountry.states == null)
			{
				String selectedState = null;
				
				if ( currentState != null )
				{
					selectedState = currentState.code;
				}
				
				Object c = currentList.get(position);
				
				// Only city entries are Strings; currentList is cleared before the activity
				// finishes.
				if ( c != null && c instanceof String)
				{
					currentList = null;
					selectionComplete(currentCountry.code, selectedState, (String)c, null);
				}
				
				return;
			}
			else
			{
				currentState = (State)currentList.get(position);
			}
			
			// mContext is the activity passed to onCreate, so the cast holds; the list scrolls
			// back to its top for the new level.
			ListView lv = (ListView)((Activity)mContext).findViewById(R.id.pickerList);
			if(lv != null)
			{
				lv.requestFocusFromTouch();
	    		lv.setSelection(0);
			}
			
	    	pickLevel++;
			
			initializeCurrentList();
			
			updateViewWidgets();
		}

	}
	
	/**
	 * At city level, shows the enterCity field and makes Enter finish with the typed text; at
	 * other levels, hides it.
	 */
	private void updateViewWidgets()
	{
		EditText t = (EditText) mActivity.findViewById(R.id.enterCity);
    	if (isCitySelectionTime())
    	{
    		if(t != null)
    		{
	    		t.setVisibility(View.VISIBLE);
	    		t.setHint(R.string.enter_city);
	    		t.setOnKeyListener(new View.OnKeyListener()         
		    		{
						public boolean onKey(View v, int keyCode, KeyEvent event)
						{
							boolean retval = false;
							
							if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
							{
								selectionComplete(getCountryCode(), getStateCode(), t.getText().toString(), null);
								retval = true;
							}
							
							return retval;
						}
		    		});
    		}
    	}
    	else
    	{
    		if ( t != null )
    		{
    			t.setVisibility(View.GONE);
    		}
    	}
	}
	
	/**
	 * Returns false at level 0, so onKeyDown lets Back act normally. The state is cleared before
	 * the country, going up one level per press.
	 */
	boolean onUpLevel()
	{
		boolean ret = false;
		
		if ( pickLevel > 0 )
		{
			--pickLevel;
			if ( currentState != null )
			{
				currentState = null;
			}
			else if ( currentCountry != null )
			{
				currentCountry = null;
				currentState = null;
			}
			initializeCurrentList();
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Builds "city+state+country", "city+country" without a state, or "zip+country" when a zip is
	 * given; an empty country becomes "US". Example: Austin, TX, US gives "Austin+TX+US".
	 */
	private void selectionComplete(String country, String state, String city, String zip)
	{
		if( country==null||country.length()==0)
		{
			country = "US";
		}
		
		StringBuilder sb = new StringBuilder();

		if ( zip != null && zip.length()>0 )
		{
			sb.append(zip).append(DELIM).append(country);
		}
		else
		{
			sb.append(city).append(DELIM);
			if ( state != null && state.length()>0 )
			{
				sb.append(state).append(DELIM);
			}
			sb.append(country);
		}
		
		Intent result = new Intent();

		result.putExtra("location", sb.toString());
		
		mActivity.setResult(Activity.RESULT_OK,result);
		
		mActivity.finish();
	}
	
	/**
	 * A country holds either states or direct cities; toString returns the name shown in rows.
	 */
	private static final class Country
	{
		public String code;
		public String name;
		
		public ArrayList<String> cities;
		public ArrayList<State> states;
		
		public String toString()
		{
			return name;
		}
	}
	
	private static final class State 
	{
		public String code;
		public String name;
		public ArrayList<String> cities;
		
		public String toString()
		{
			return name;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	/**
	 * initialize must precede resumePreviousState so the picker type is known when the country
	 * list is fetched.
	 */
	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
		mActivity = activity;
		Intent intent = activity.getIntent();
        String type = intent.getStringExtra(TYPE);
        initialize(activity, type,"US");
        
        if (savedInstanceState != null)
        {
        	resumePreviousState(savedInstanceState.getString("adapterState"));
        }
        ListView lv = (ListView) activity.findViewById(R.id.pickerList);
        if(lv != null)
        {
	        lv.setAdapter(this);
	        lv.setOnItemClickListener(this);        
	        lv.setFastScrollEnabled(true);
        }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onIsNavButtonEnabled(int navButtonId, View contentview) {
		return false;
	}

	@Override
	public boolean onHandleCheckStateData() {
		return false;
	}

	/**
	 * Back is consumed only when moving up a level.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
	    	if ( onUpLevel() )
	    	{
		    	updateViewWidgets();
				return true;
	    	}
    	}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("adapterState", getCurrentSelection());
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean onPrepareDialog(int id, Dialog dialog) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		resumePreviousState(savedState.getString("adapterState"));
	}

}
