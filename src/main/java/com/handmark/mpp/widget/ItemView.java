/*
 * Base view for one article page that tracks the shown story, its bookmark, its list position and
 * the bookmark's TTL. initialize binds the view to a bookmark and story from the items cache. The
 * click and nav handlers then share, save or open that story in the browser. Progress start and
 * finish callbacks are posted to the UI thread and forwarded to the hosting BaseActivity, so the
 * view must live inside one. Subclasses supply the button bar content id and the button states.
 */
package com.handmark.mpp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;

public abstract class ItemView extends LinearLayout implements ISupportProgress {

	protected ScrollView storyScroll = null;
	public BaseItem mStory = null;
	protected String mBookmark = "";
	protected AdView adLayout = null;
	protected AppSettings mSettings = null;
	protected Handler mHandler = new Handler();
	protected int mStoryIdx = 0;
	protected int mTTL = 0;
	protected boolean mViewInitialized = false;
	/**
	 * Last completion code reported by onFinishedProgress. It stays 200 until a request finishes.
	 */
	public int mCompletionCode = 200;
	
	public ItemView(Context context) {
		this(context, null);
	}

	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Wraps content in width and fills the parent in height.
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		setLayoutParams(params);
		mSettings = AppSettings.getInstance();
		setClickable(true);
	}

	public BaseItem getNewsItem() { return mStory; } 
	public void setNewsItem(BaseItem item) { mStory = item; }
	public int getStoryIdx() { return mStoryIdx; }
	
	public boolean isSharable() { 
		return (mStory == null)?false:mStory.isShareable();
	}
	
	public void onCheckRealtimeData() {}
	
	/**
	 * Reports a view of the story once scrolling ends. Nothing happens when no story is bound.
	 */
	public void onFinishedScroll()
	{
		if (mStory != null)
		{
			mStory.reportViews();
		}
	}

	public void onSaveInstanceState(Bundle outState) {

		if (mStory != null) {
			// Only the story id is saved, under "STORY_ID". onRestoreInstanceState below does not
			// read it back.
			outState.putString("STORY_ID", mStory.getId());
		}

	}

	public void onRestoreInstanceState(Bundle outState) {

	}

	protected OnClickListener mOnClickFullStory = new OnClickListener() {

		public void onClick(View v) {
			ContentUtils.openInBrowser(getContext(), mStory);
		}
	};

	protected OnClickListener mOnClickShare = new OnClickListener() {

		public void onClick(View v) {
			if (mStory != null) {
				Utils.ShareStory(getContext(), mStory);
			}

		}
	};

	protected OnClickListener mOnClickSave = new OnClickListener() {

		public void onClick(View v) {

			SaveStory();
		}
	};

	protected OnClickListener mOnClickRetry = new OnClickListener() {

		public void onClick(View v) {
			// Retry repeats the details request for the current story.
			requestItemDetails();
		}
	};
	
	/**
	 * Progress dialog thread handler methods
	 * Runnables posted to UI thread
	 */
	protected final Runnable mStartProgressTask = new Runnable() {
		public void run() {
			// The cast assumes the hosting context is a BaseActivity; any other host throws
			// ClassCastException when the task runs.
			BaseActivity activity = (BaseActivity)getContext(); 
			activity.showProgress();
		}
	};

	protected final Runnable mFinishProgressTask = new Runnable() {
		public void run() {
			BaseActivity activity = (BaseActivity)getContext();
			activity.hideProgress();
		}
	};

	/*
	 * Download server service start/finish progress interface methods
	 */
	@Override
	public void onStartProgress(MppServerBase ps) {
		// View.post queues the task on the UI thread, so these callbacks can come from another
		// thread.
		post(mStartProgressTask);
	}

	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode) {
		// The code is stored before the finish task is posted, so it can be read once that task
		// runs.
		mCompletionCode = completionCode;
		post(mFinishProgressTask);
	}

	@Override
	public void onCommandCompleted(ISupportSupercall sc) {}

	@Override
	public void onCommandError(ISupportSupercall sc) {}

	@Override
	public void onAccountError(MppServerBase ps) {}

	public void initialize(String bookmarkId, String storyID, int selNdx, int totalcount) {
		
		mViewInitialized = false;
		mBookmark = bookmarkId;
		mStoryIdx = selNdx;
		
		BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(bookmarkId);
		if (bItem != null) {
			// The story is replaced only when none is held, or when a non-empty storyID names a
			// different story. For example, holding story "a" and passing "" keeps "a". If the
			// bookmark is not cached, the story and the TTL stay as they were.
			if (mStory == null || (!mStory.getId().equals(storyID) && storyID.length() > 0)){
				mStory = bItem.getItem(storyID);
			}
			mTTL = bItem.getTTL();
		
			// Only the bookmark with id "GSAVED" gets the configured detail background. A null
			// drawable leaves the current background in place.
			if (bItem.Id.equals("GSAVED")) {
				Drawable drawable = getItemBackgroundDrawable(getContext());
				if (drawable != null) {
					setBackgroundDrawable(drawable);
				}
			}
		}
		
		if (adLayout != null) {
			// Any existing ad is reset on every bind, even when the same story is kept.
			adLayout.resetAd();
		}
	}

	public abstract int getButtonBarContentId();
	public abstract void updateButtonBarButtons(View buttonBar);
	
	/**
	 * Home is always enabled, and share follows the story's shareable flag. Save is enabled only
	 * for an unsaved story and unsave only for a saved one. Any other id, or save or unsave with
	 * no story bound, gives false.
	 */
	public boolean isNavButtonEnabled(int navButtonId) {
			if (navButtonId == R.id.nav_home) {
				return true;
			}
			else if (navButtonId == R.id.nav_share) {
				return isSharable();
			}
			else if (navButtonId == R.id.nav_save) {
				if (getNewsItem() != null) {
					return !(getNewsItem().isSaved());
				}
			}
			else if (navButtonId == R.id.nav_unsave) {
				if (getNewsItem() != null) {
					return getNewsItem().isSaved();
				}
			}
			
		return false;
	}

	public void onClickNavButton(int navButtonId) {

		// Refresh and any unrecognised id do nothing here. Save and unsave both go through
		// SaveStory.
		if (navButtonId == R.id.nav_share) {
			Utils.ShareStory(getContext(), getNewsItem());
		}
		else if (navButtonId != R.id.nav_refresh) {
			if (navButtonId == R.id.nav_save || navButtonId == R.id.nav_unsave) {
				SaveStory();
			}
		}
	}

	public boolean onPrepareDialog(int id, Dialog dialog) {
	
		return false;
	}
	
	public Dialog onCreateDialog(int id) {
		return null;
	}
	
	public boolean requestItemDetails() {

		if (mStory != null) {
			// Marks the story read. When top ads are enabled and an ad view exists, it places the
			// ad at slot 0, keyed by the story's bookmark and title. This base version always
			// returns false.
			mStory.setStoryRead(true);
			if (AppSettings.getInstance().ads_show_top() && adLayout != null) {
				adLayout.setAdPlacement(0);
				adLayout.createAdView(mStory.getBookmarkId(), mStory.getTitle());
			}
		}
		return false;
	}
	
	public void SaveStory() {
		
		if (mStory != null) {

			Context context = getContext();
			ContentUtils.SaveStory(context, mStory, mBookmark);

			// After saving, the ItemViewerActivity's button bar is adjusted so that save and
			// unsave reflect the story's new state.
			if (context instanceof ItemViewerActivity) {
				ItemViewerActivity activity = (ItemViewerActivity)context;
				activity.adjustButtonBar(this);
			}
		}
	}
			
	public Drawable getItemBackgroundDrawable(Context context)
	{
		
		// Looks up the drawable named by the "article_detail_background" property. An empty name
		// gives null.
		String name = Configuration.getProperty("article_detail_background");
		if (name.length() > 0) {
			return Utils.getDrawable(context, name);
		}

		return null;
	}
	
}
