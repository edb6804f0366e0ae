/*
 * Runs a screen that adds a feed by URL and title. A click on add calls addFeed. If no "my feeds"
 * bookmark is cached, addFeed first starts a bookmark-add request on a new thread, and when that
 * request finishes (call id 317) addFeed runs again and sends the feed-add request. When the feed
 * add finishes (313), the screen either shows the response error or starts a refresh of the
 * bookmark, and the refresh's finish (300) closes the activity. Progress callbacks hand their UI
 * work to runOnUiThread.
 */
package com.handmark.mpp.controller.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppRSSBookmarkAdd;
import com.handmark.mpp.server.MppRSSFeedAdd;
import com.handmark.mpp.server.MppServerBase;

public class AddAtomFeed extends BaseActivityController
{
	/**
	 * Limits each click to one bookmark-add attempt. If the bookmark is still not cached when the
	 * 317 callback calls addFeed again, neither branch runs and nothing further is sent.
	 */
	private boolean mBookmarkAddSent = false;
	private String catalogBookmarkId;
	/**
	 * Set in onStartProgress and read by ShowProgress; a call id not in the switch leaves the
	 * previous value, initially 0.
	 */
	private int res_progress;
	private String mResponse;

	public AddAtomFeed()
	{
	}

	View.OnClickListener addFeedListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mBookmarkAddSent = false;
			addFeed();
		}
	};

	View.OnClickListener cancelListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			getActivity().finish();
		}
	};

	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);
		catalogBookmarkId = this.getIntent().getStringExtra("BOOKMARKID");
		this.findViewById(R.id.add_btn).setOnClickListener(addFeedListener);

		Button cancel = (Button)findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(cancelListener);
		EditText field = (EditText)this.findViewById(R.id.feed_url);
		field.setText("http://");
	}

	private String getFeedUrl()
	{
		final EditText field = (EditText)findViewById(R.id.feed_url);
		return field.getText().toString();
	}

	private String getFeedTitle()
	{
		final EditText field = (EditText)findViewById(R.id.feed_title);
		return field.getText().toString();
	}

	protected void addFeed()
	{

		GroupDataCache cache = GroupDataCache.getInstance();
		Bookmark bookmark = cache.getMyFeedsBookmark();

		// Case by case: no bookmark and none sent means the bookmark is added first; a cached
		// bookmark means the feed is added directly.
		if ((mBookmarkAddSent == false) && (bookmark == null))
		{
			this.mBookmarkAddSent = true;
			MppRSSBookmarkAdd ps = new MppRSSBookmarkAdd(this, catalogBookmarkId);
			Thread thread = new Thread(ps);
			thread.start();
		} else
		{
			if (bookmark != null)
			{
				MppRSSFeedAdd ps = new MppRSSFeedAdd(this, getFeedUrl(), getFeedTitle());
				Thread thread = new Thread(ps);
				thread.start();
			}
		}

	}

	@Override
	public void onStartProgress(MppServerBase ps)
	{
		switch (ps.getCallId())
		{
			case 300:
				res_progress = R.string.feed_update_progress;
				break;
			case 313:
			case 317:
				res_progress = R.string.feed_add_progress;
				break;

		}
		this.getActivity().runOnUiThread(ShowProgress);
	}

	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode)
	{
		switch (ps.getCallId())
		{
			// feeds refreshed
			case 300:
				this.getActivity().finish();
				break;
			// feed added
			case 313:

				// On an error, the response text is kept for mAddFailed, which shows it in red and
				// hides the spinner.
				if (ps.isResponeError() == true)
				{
					// show the error
					mResponse = ps.getResponeString();
					this.getActivity().runOnUiThread(mAddFailed);
				} else
				{
					Bookmark bItem = GroupDataCache.getInstance().getMyFeedsBookmark();
					if (bItem != null)
					{
						// The refresh started here finishes later with call id 300, which ends the
						// activity.
						MppRSS psremain = new MppRSS(this, bItem.Id, true);
						Thread thread = new Thread(psremain);
						thread.start();
					}
				}
				break;

			// bookmark added, now add the feed
			case 317:
				addFeed();
				break;
		}
	}

	private final Runnable ShowProgress = new Runnable()
	{
		@Override
		public void run()
		{
			AddAtomFeed.this.findViewById(R.id.verify).setVisibility(View.VISIBLE);
			AddAtomFeed.this.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			TextView error = ((TextView)AddAtomFeed.this.findViewById(R.id.verify_text));
			error.setText(res_progress);
			error.setTextColor(Color.LTGRAY);
		}
	};

	private final Runnable mAddFailed = new Runnable()
	{
		public void run()
		{
			ProgressBar bar = (ProgressBar)AddAtomFeed.this.findViewById(R.id.progress);
			bar.setVisibility(View.GONE);
			TextView error = ((TextView)AddAtomFeed.this.findViewById(R.id.verify_text));
			error.setText(mResponse);
			error.setTextColor(Color.RED);
		}
	};

}
