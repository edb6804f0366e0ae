package com.handmark.mpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.dev.R;

/**
 * Lets the user pick an edition of R.xml.editions (with "UseRegions": a region) and stores it,
 * answering RESULT_OK; Back answers RESULT_CANCELED. Outside the first setup ("InitialSetup") a
 * changed choice drops the channel tree and starts the app again, so that the content follows it.
 */
public class SelectEditionActivity extends Activity implements AdapterView.OnItemClickListener
{
	private boolean mUseRegions;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_edition);
		mUseRegions = getIntent().getBooleanExtra("UseRegions", false);
		((TextView)findViewById(R.id.dialog_title)).setText(mUseRegions ? R.string.select_region_title : R.string.select_edition_title);

		String[] labels = new String[Configuration.getEditionSelectionCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = Configuration.getEditionSelection(i).Label;
		ListView list = (ListView)findViewById(R.id.content);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.edition_list_item, R.id.edition_title, labels));
		list.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		String locale = Configuration.getEditionSelection(position).locale;
		boolean changed = !locale.equals(mUseRegions ? Configuration.getRegion() : Configuration.getEdition());
		if (mUseRegions)
		{
			// kept where Configuration restores the region from at start
			getSharedPreferences("app_settings", 0).edit().putString("mpp-region", locale).commit();
			Configuration.SetProperty("mpp-region", locale);
		}
		else
		{
			Configuration.setEdition(locale);
		}
		setResult(RESULT_OK);
		if (changed && !getIntent().getBooleanExtra("InitialSetup", false))
		{
			GroupDataCache.getInstance().clearTokens();
			GroupDataCache.getInstance().clearBookmarks();
			Intent intent = new Intent(this, AccountSetup.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		finish();
	}
}
