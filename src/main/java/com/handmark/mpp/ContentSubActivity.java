package com.handmark.mpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.handmark.express.movies.MovieSearchController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.widget.ContentLayoutAdapter;
import com.handmark.mpp.widget.IContentLayout;

/**
 * Content list rooted at the bookmark passed in the intent.
 */
public class ContentSubActivity extends ContentListActivity
{
	private static final String TAG = "ContentSubActivity";
	private String mBookmarkId = "";
	private boolean mSubNavigator = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Read before super.onCreate so the overrides below return these values if the base class
		// asks for them during creation. SUBNAVIGATOR defaults to true.
		mBookmarkId = getIntent().getStringExtra("BOOKMARKID");
		mSubNavigator = getIntent().getBooleanExtra("SUBNAVIGATOR", true);

		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onStart()
	{

		// start the movies search controller on first entry
		Bookmark bItem = GroupDataCache.getInstance()
				.getBookmarkById(mBookmarkId);

		// The bookmark from the intent may be missing from the cache.
		if (bItem != null && bItem.Label.equals("MOVIES"))
		{ 
			// Launch the theater search dialog only the first time we come into this view
			if (AppSettings.getInstance().isFirstEntryMovies())
			{
				
				Intent intent = new Intent(this, GenericDialog.class);
				intent.putExtra("LAYOUT_ID", R.layout.movie_search);
				intent.putExtra("ExtraSearchType", MovieSearchController.SearchType.TheaterSearch.ordinal());
				intent.putExtra("BOOKMARKID", mBookmarkId);				
				intent.putExtra("ACTIVITYCONTROLLER", MovieSearchController.class.getName());
				startActivityForResult(intent, 110);
				// Cleared right after launching, so the search dialog appears only once even if it
				// is dismissed.
				AppSettings.getInstance().setFirstEntryMovies(false);
			}
		}
		
		super.onStart();
	}	
	
	
	// backing out of a subcontent view shows the interstitial ad
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			mShowInterstitialAd = true;	
		}
		
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected boolean isSubNavigator()
	{
		return mSubNavigator;
	}

	@Override
	protected String getDefaultBookmark(Intent intent)
	{
		return mBookmarkId;
	}

	@Override
	public void onGroupChanged(String groupId)
	{
		if (Diagnostics.getInstance().isEnabled(4))
			Diagnostics.d(TAG, "onGroupChanged " + groupId);

		// nothing to do until settings are available
		if (mSettings == null)
			return;

		int contentScreen = 0;

		if (mContentAdapter != null)
		{
			// Screen 0 is used when there is no adapter.
			contentScreen = mContentAdapter.getCategoryIndex(groupId);
		}

		if (mContentLayout != null)
			mContentLayout.setCurrentScreen(contentScreen);

		IContentLayout layout = getContentView();

		if (layout != null)
		{
			ContentLayoutAdapter adapter = layout.getAdapter();
			if (adapter != null)
			{
				if (groupId.length() == 0)
				{
					// An empty group id is replaced by the adapter's content id before fixed ads,
					// tracking and saving use it.
					groupId = adapter.getContentId();
				}
				adapter.insertAds();
			}
			adjustFixedAds(groupId);
		}

		// track the channel view
		Bookmark b = GroupDataCache.getInstance().getBookmarkById(groupId);
		if (b != null)
			EventLog.trackEvent("channel_view", b.Label);

		AppSettings.getInstance().setTopBookmark(groupId);
		ItemsDataCache.getInstance().addT0(groupId);

		// Runs last, after the top bookmark and T0 are recorded.
		onCheckStaleData();
	}

	// when do we show the ad close button
	public boolean showAdCloseButton()
	{
		// avoid showing the close button under sports scores bookmark
		String bookmarkId = AppSettings.getInstance().getTopTab();
		// The close button is hidden under a sports-score top tab. Otherwise the configuration
		// decides.
		if (bookmarkId != null)
		{
			Bookmark bItem = GroupDataCache.getInstance().getBookmarkById(bookmarkId);
			if (bItem != null && bItem.isSportsScore())
			{
				return false;
			}
		}
		return Configuration.ads_show_close_button_list();
	}
	

}
