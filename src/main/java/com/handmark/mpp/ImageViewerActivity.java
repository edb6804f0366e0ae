/*
 * Shows the images of one bookmark or story as swipeable screens fed by an adapter, with an item
 * count or progress bar, a caption toggle and a timed slideshow. onToggleSlideShow starts the show
 * by posting mNextSlide on the handler after 2500 ms. Each run shows the next screen and reposts
 * itself while the show is on. onSlideAvailable and onSlideError reschedule it as images load or
 * fail. The screen index, the running flag and the time the slide appeared are shared by these
 * methods, saved in the instance state, and restored in onCreate. When opened from a widget, the
 * back key rebuilds the content navigation before finishing.
 */
package com.handmark.mpp;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.ContentViewGroup;
import com.handmark.mpp.widget.ImageViewerAdapter;

import java.util.Date;

public class ImageViewerActivity extends BaseActivity implements ContentViewGroup.ViewChangeListener
{
	private static final String TAG = "ImageViewerActivity";
	/**
	 * Bundle keys for the screen index, the slideshow flag and the time the current slide
	 * appeared; onCreate reads them back.
	 */
	private static final String CURRENTSCREEN = "currentScreen";
	private static final String SLIDESHOWRUNNING = "slideShowRunning";
	private static final String SLIDEDISPLAYED = "slideDisplayed";
	/**
	 * Event name tracked by onFinishedScroll each time the shown screen settles.
	 */
	private static final String photo_item_view = "photo_item_view";
	private ImageViewerAdapter mAdapter;
	private TextView mImageCountView;
	private ContentViewGroup mImageLayout;
	
	private String mStoryId = "";
	private String mBookmarkId = "";
	
	/**
	 * -1 means no screen has been chosen yet; onStart and onResume then fill it from the intent
	 * position or from the story's position in the adapter.
	 */
	private int mCurrentScreen = -1;
	/**
	 * Screen the slideshow shows next; it is set to mCurrentScreen + 1 whenever the show starts or
	 * resumes.
	 */
	private int mNextScreen = -1; 
	private int mSize = 0;
	/**
	 * Wall-clock millis when the current slide appeared, 0 until one is shown; it lets a
	 * reschedule wait only the rest of the 2500 ms each slide stays.
	 */
	private long mSlideDisplayed = 0;
	/**
	 * While true, onFinishedScroll leaves mCurrentScreen to the slideshow instead of reading it
	 * from the layout.
	 */
	private boolean sThreadRunning = false;
	/**
	 * Set by onSlideError so the next run advances past an image that never loaded; every run
	 * clears it.
	 */
	private boolean bErrorEncountered = false;
	/**
	 * Back presses from a widget launch closer than this many millis apart go to default handling.
	 */
	private static final long BACK_THRESHOLD = 500;
	private long mLastPress = -1;
	/**
	 * Greater than 0 only when started from a widget; onStart and onKeyDown branch on it.
	 */
	private int mAppWidgetId = 0;
	
	/**
	 * Past the last item this calls onToggleSlideShow, which stops the running show. Otherwise it
	 * advances only when the next image is loaded or an error was flagged. If neither holds,
	 * nothing is reposted here, and onSlideAvailable restarts the chain.
	 */
	private Runnable mNextSlide = new Runnable()
	{
		public void run()
		{
			// Locks the same monitor as onSlideAvailable, so a run and a reschedule never
			// interleave.
			synchronized(mNextSlide)
			{
				if (mNextScreen >= mAdapter.getCount())
				{
					onToggleSlideShow();					
				}
				else
				{
					if( Diagnostics.getInstance().isEnabled(Log.DEBUG) )
					{
						Diagnostics.i(TAG, "mNextSlide.run() screen=" + mNextScreen);
					}
					Enclosure enc = (Enclosure)mAdapter.getItem(mNextScreen);
					if (enc != null && (enc.isImageAvailable() || bErrorEncountered))
					{
						String fmt = getResources().getString(R.string.item_of);
						// The count is 1-based, so mNextScreen 2 with mSize 5 formats the numbers
						// 3 and 5.
						String title = String.format(fmt, mNextScreen+1, mSize);
						mImageCountView.setText(title);
						mImageLayout.setCurrentScreen(mNextScreen);
						mImageLayout.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.alpha_in_slow));
						mSlideDisplayed = new Date().getTime();
						mCurrentScreen = mNextScreen;
						// The screen is committed before advancing, so a pause and resume continue
						// from the slide just shown.
						mNextScreen++;
						// The repost depends on the flag, so stopping the show between posts ends
						// the chain.
						if (sThreadRunning)
							mHandler.postDelayed(mNextSlide, 2500);
						
						// capture
						EventLog.trackEvent("photo_item_view", "", ((Enclosure)enc).getUrl());
						// Refreshes the progress indicator; the view argument is not used there,
						// so null is passed.
						onFinishedScroll(null);
					}
					
					bErrorEncountered = false;
				}
			}
				
		}
	};
	
	public ImageViewerActivity()
	{
		super();
		setActivityLayoutId(R.layout.imageviewer);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mImageCountView = (TextView) findViewById(R.id.title_count);
		if (savedInstanceState != null)
		{
			mCurrentScreen = savedInstanceState.getInt(CURRENTSCREEN);
			sThreadRunning = savedInstanceState.getBoolean(SLIDESHOWRUNNING);
			mSlideDisplayed = savedInstanceState.getLong(SLIDEDISPLAYED);
		}
	}
	
	@Override
	protected void onStart()
	{
		mAppWidgetId = getIntent().getIntExtra("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
		// A widget launch clears both ids so they are always re-read from this intent.
		if( mAppWidgetId > 0 )
		{
			mStoryId = "";
			mBookmarkId = "";
			CustomDataManager.getInstance().initializeHandlers();
		}
		
		// Ids are read from the intent only when empty, so a restart of the same instance keeps
		// them.
		if (mBookmarkId.equals(""))
			mBookmarkId = getIntent().getStringExtra("BOOKMARKID");

		if (mStoryId.equals(""))
			mStoryId = getIntent().getStringExtra("STORY_ID");
		
		if (mCurrentScreen == -1)
		{
			int position = getIntent().getIntExtra("ITEMPOSITION", 0);
			// Position 0 leaves the screen at -1, so onResume falls back to the story's position.
			if( position > 0 )
			{
				mCurrentScreen = position;
			}
		}

		// The adapter is rebuilt on every start, and its count is cached for the count text and
		// the progress bar.
		mAdapter = new ImageViewerAdapter(mBookmarkId, mStoryId);
		mSize = mAdapter.getCount();
		mImageLayout = (ContentViewGroup)findViewById(R.id.content_layout);
		mImageLayout.setAdapter(mAdapter);
		mImageLayout.setViewChangeListener(this);

		super.onStart();
	}


	@Override
	protected void onResume()
	{
		if (mCurrentScreen == -1)
		{
			// Uses the position of the story passed in the intent.
			mCurrentScreen = mAdapter.getItemPosition(mStoryId);
		}

		mImageLayout.setCurrentScreen(mCurrentScreen);
		if (sThreadRunning)
		{
			mNextScreen = mCurrentScreen + 1;
			if (mSlideDisplayed > 0)
			{
				long now = new Date().getTime();
				// Waits only the rest of the slide's time: a slide shown 1000 ms before the pause
				// is replaced 1500 ms after resume. With mSlideDisplayed at 0, nothing is posted.
				mHandler.postDelayed(mNextSlide, 2500 - (now - mSlideDisplayed) );
			}
		}
		
		onFinishedScroll(null);
		
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// Stops slides from advancing while paused; onResume posts the runnable again.
		mHandler.removeCallbacks(mNextSlide);
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt(CURRENTSCREEN, mCurrentScreen);
		outState.putBoolean(SLIDESHOWRUNNING, sThreadRunning);
		outState.putLong(SLIDEDISPLAYED, mSlideDisplayed);
		// The running state is saved, so a restored instance carries the show on.
		super.onSaveInstanceState(outState);
	}

	
	public void onFinishedScroll(View view)
	{
		// The layout's screen is used only when the user drives paging; during a show, mNextSlide
		// owns mCurrentScreen.
		if (!sThreadRunning)
			mCurrentScreen = mImageLayout.getCurrentScreen();

		Bookmark b = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);
		if (b != null)
		{
			EventLog.trackEvent(photo_item_view, b.Label);
		}
		
		ItemsDataCache.getInstance().addT4(mBookmarkId);
		
		// A progress container in the layout takes precedence; without one, the count text is
		// updated instead.
		View itemlayout = findViewById(R.id.image_position_container);
		if( itemlayout != null && itemlayout instanceof LinearLayout )
		{
			LinearLayout listLayout = (LinearLayout)itemlayout;	// Get Container Layout
			// With one image or none, the container is hidden and collapsed to zero height rather
			// than showing a one-step bar.
			if( mSize > 1 )
			{
				Utils.setProgressBar(listLayout, mCurrentScreen, mSize, this);	// set ProgressBar
			}
			else
			{
				listLayout.setVisibility(View.INVISIBLE);
			    ViewGroup.LayoutParams params = listLayout.getLayoutParams(); 
			    params.height = 0; 
			    listLayout.setLayoutParams(params);
			}
		}
		else
		{
			String fmt = getResources().getString(R.string.item_of);
			String title = String.format(fmt, mCurrentScreen+1, mSize);
			mImageCountView.setText(title);
		}
	}
	
	public void onLayoutClicked()
	{
	}

	@Override
	protected void onHandleCheckStaleData()
	{
	}
	
	@Override
	protected boolean onIsNavButtonEnabled(int buttonId, View button)
	{
		// Only the home button is enabled, and only with navigator layouts 7 or 10.
		return ((AppSettings.getInstance().navigator_layout() == 7 || AppSettings.getInstance().navigator_layout() == 10) && buttonId == R.id.nav_home);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.images_options_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.caption);
		if( item != null )
		{
			Enclosure encl = (Enclosure)mAdapter.getItem(mImageLayout.getCurrentScreen());
			if( encl != null )
			{
				// An enclosure with empty content has no caption, so the item is disabled;
				// otherwise its title reflects the adapter's current caption state.
				if (encl.getContent().equals(""))
				{
					item.setTitle(R.string.image_show_caption);
					item.setEnabled(false);
				}
				else
				{
					item.setEnabled(true);
					if (mAdapter.getCaption())
						item.setTitle(R.string.image_hide_caption);
					else
						item.setTitle(R.string.image_show_caption);
				}
			}
		}
		
		item = menu.findItem(R.id.slide_show);
		if( item != null )
		{
			if (sThreadRunning)
				item.setTitle(R.string.image_stop_slide);
			else
				item.setTitle(R.string.image_start_slide);
		}
		
		item = menu.findItem(R.id.share);
		if( item != null )
		{
			// Share stays hidden even though onOptionsItemSelected can handle it.
			item.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Enclosure encl = (Enclosure)mAdapter.getItem(mImageLayout.getCurrentScreen());
		if (encl != null)
		{
			// Every menu action first points mStoryId at the item on screen.
			mStoryId = encl.getItemId();
		}

		if (item.getItemId() == R.id.share)
		{
			BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId);
			BaseItem mStory = null;
			if (bItem != null)
				mStory = bItem.getItem(mStoryId);
			if (mStory != null)
				Utils.ShareStory(this, mStory);
		}

		else if (item.getItemId() == R.id.caption)
		{
			onToggleCaption();
		}
		
		else if (item.getItemId() == R.id.slide_show)
		{
			onToggleSlideShow();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void onToggleCaption()
	{
		// The adapter flag is flipped first, and each existing child is then updated to match it.
		mAdapter.toggleCaption();
		
		int childCount = mImageLayout.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View currentChild = mImageLayout.getChildAt(i);
			if (currentChild != null)
			{
				TextView tView = (TextView)currentChild.findViewById(R.id.caption);
				ViewParent tvParent = tView.getParent();
				View view;
				if (mAdapter.getCaption())
				{
					// When the caption is wrapped in a ScrollView, the whole scroller is shown or
					// hidden, not just the text.
					if (tvParent instanceof ScrollView)
					{
						view = (View)tvParent;
					}
					else 
					{
						view = tView;
					}
					view.setVisibility(View.VISIBLE);
					view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in_fast));
				}
				else
				{
					if (tvParent instanceof ScrollView)
					{
						view = (View)tvParent;
					}
					else 
					{
						view = tView;
					}
					view.setVisibility(View.GONE);
					view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out_fast));
				}
			}
		}
	}
	
	public void onToggleSlideShow()
	{
		if (!sThreadRunning)
		{
			sThreadRunning = true;
			// The flag is set even when the current image is not ready; then no run is posted, and
			// onSlideAvailable schedules it once the image arrives.
			Enclosure enc = (Enclosure)mAdapter.getItem(mCurrentScreen);
			if (enc != null && enc.isImageAvailable())
			{
				mSlideDisplayed = new Date().getTime();
				mHandler.postDelayed(mNextSlide, 2500);
				mNextScreen = mCurrentScreen + 1;
			}
			else
			{
				mNextScreen = mCurrentScreen + 1;
				Diagnostics.v(TAG, "broke");
			}
		}
		else 
		{
			// Stopping removes any pending run before clearing the flag.
			mHandler.removeCallbacks(mNextSlide);
			sThreadRunning = false;
		}
	}

	public void onSlideAvailable(Enclosure item)
	{
		if( Diagnostics.getInstance().isEnabled(Log.INFO) )
		{
			Diagnostics.d(TAG, "onSlideAvailable() item=" + item);
		}
		synchronized (mNextSlide)
		{
			// Only reschedules while a show runs. If the current screen's image arrived, it gets
			// the full 2500 ms. For another item, the current slide keeps its remaining time:
			// shown 1800 ms ago, it waits 700 ms more. After 2500 ms or more, it waits a full 2500
			// ms.
			if (sThreadRunning)
			{
				mHandler.removeCallbacks(mNextSlide);
				long now = new Date().getTime();
				int pos = mAdapter.getItemPosition(item.getItemId());
				if (pos == mCurrentScreen)
				{
					mSlideDisplayed = now;
					mHandler.postDelayed(mNextSlide, 2500);
				}
				else
				{
					if (now - mSlideDisplayed < 2500)
					{
						mHandler.postDelayed(mNextSlide, 2500 - (now - mSlideDisplayed));
					}
					else
					{
						mHandler.postDelayed(mNextSlide, 2500);
					}
				}
			}
		}
	}

	public void onSlideError(Enclosure item)
	{
		Diagnostics.w(TAG, "onSlideError() item=" + item);

		if (sThreadRunning)
		{
			Diagnostics.w(TAG, "mHandler.post(mNextSlide);");
			bErrorEncountered = true;
			// Posted at once with the error flag, so the run advances regardless of image
			// availability.
			mHandler.post(mNextSlide);
		}
		else
		{
			Diagnostics.w(TAG, "sThreadRunning == false");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consume = false;
		// Custom back handling applies only to widget launches.
		if (keyCode == KeyEvent.KEYCODE_BACK && mAppWidgetId > 0)
		{
			long currentPress = System.currentTimeMillis(); 
			//only allow one back action every 500ms
			if ((currentPress - mLastPress) < BACK_THRESHOLD )
				consume = super.onKeyDown(keyCode, event);
			else
			{
				mLastPress = currentPress;
				Bookmark bMark = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);		
				Intent i = null;
				if( bMark != null )
				{
					int layout = AppSettings.getInstance().navigator_layout();
					// Layouts 7, 8 and 10 go to the sub-screen of the bookmark's container. Other
					// layouts go to the list, with the top tab set first. A container of "G000"
					// makes the bookmark itself the top tab with no top bookmark.
					if( layout == 7 || layout == 8 || layout == 10 )
					{
						i = new Intent(this, ContentSubActivity.class);
						i.putExtra("BOOKMARKID", bMark.containerId);
						i.putExtra("NAVIGATOR", bMark.navigator_layout());
						i.putExtra("SUBNAVIGATOR", false);
					}
					else
					{
						i = new Intent(this, ContentListActivity.class);
						if( bMark.containerId.equals("G000") )
						{
							AppSettings.getInstance().setTopTab(mBookmarkId);
							AppSettings.getInstance().setTopBookmark("");
						}
						else
						{
							AppSettings.getInstance().setTopTab(bMark.containerId);
							AppSettings.getInstance().setTopBookmark(mBookmarkId);
						}
					}
				}
				if( i != null )
					startActivity(i);
				// Finishes even when the bookmark is unknown and no activity was started.
				finish();
				consume = true;
			}
		}
		else
		{
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}
}
