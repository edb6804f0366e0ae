/*
 * A stocks adapter for market indices: it sets the indices flag, tags the adapter "market", and
 * loads its items from the comma-separated "stockIndices" configuration property instead of the
 * user's stock list. It offers no dialogs and has its own empty-list message.
 */
package com.handmark.express.stocks;

import android.app.Dialog;
import android.content.Context;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

public class IndicesAdapter extends StocksAdapter{
	private static final String TAG="express:IndicesAdapter";

	public IndicesAdapter()	{
		super();		
	}
	
	@Override
	public void initialize(Context context,String title)	{
		Diagnostics.i(TAG, "initialize");
		// The flag is set before super.initialize, so it is already true during that call.
		mIsIndices=true;
		super.initialize(context, title);
		setAdapterAttribute("market");
	}
	
	public Dialog onCreateDialog(final Context context, int id) {
		return null;
	}

	
	@Override
	public String getNoItemsString()	{
			return Configuration.getApplicationContext().getResources().getString(R.string.noindices_added);
	}
	
	@Override
	protected void reloadPrefs()	{
		String allIndices=Configuration.getProperty("stockIndices");
		String[] listIndices=allIndices.split(",");
		// Each entry becomes one item whose id and title are the raw symbol text, carrying the
		// bookmark's attributes plus the "market" custom attribute.
		for (String index : listIndices)	{
			BaseItem loadedPref=new RssItem();
			loadedPref.setItemId(index);
			loadedPref.setTitleRaw(index);
			
			loadedPref.setBookmarkId(mBookmarkItem.Id);
			loadedPref.setAttribute(mBookmarkItem.getAttributes());
			loadedPref.setCustomAttribute("market");
			loadedPref.setAttribute(loadedPref.getAttributes());
			Diagnostics.d(TAG, "loadedPref = " + loadedPref);
			mBookmarkItem.AddItem(loadedPref);			
		}
	}	
}
