/*
 * Displays one story page with its title, timestamp, author, thumbnail and body text, and splits
 * the body so its first part flows beside the thumbnail. initialize fills the views from mStory
 * and either shows the thumbnail at once or registers this view for image-ready callbacks.
 * onImageReady posts mUpdateStoryImage, which sets the thumbnail and raises mStorySplitRequired.
 * The next dispatchDraw then calls storySplit, which uses wrapStory to measure how much text fits
 * beside the bitmap. When server call 316 finishes, mFinishedProgressTask hides progress,
 * refreshes image and text, and toggles the connection error layout.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.util.Date;

public class StoryView1 extends StoryView implements View.OnCreateContextMenuListener, Enclosure.ImageReadyListener
{
	public StoryView1(Context context)
	{
		this(context, null);
	}
	
	public StoryView1(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected int getContentViewLayout()
	{
		return R.layout.story_content;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Only the story image gets a context menu; for any other view the menu is left empty.
		if (v.getId() == R.id.story_image)
		{
    		Context ctx = getContext();
    		// The cast assumes the view's context is an Activity, since the menu inflater comes
    		// from it.
    		Activity activity = (Activity)ctx;
    		MenuInflater inflater = activity.getMenuInflater();
    		inflater.inflate(R.menu.story_context_menu, menu);
    		Enclosure imgEnclosure = mStory.getArticleImage();
	    	// With no article image, or one not yet available, zoom and slide show are removed.
	    	// The caption check below still runs and sees an empty caption when the enclosure is
	    	// null.
	    	if ((imgEnclosure == null) || !imgEnclosure.isImageAvailable())
	    	{
	    		menu.removeItem(R.id.zoom_image);
	    		menu.removeItem(R.id.slide_show);
	    	}
	    	else
	    	{
	        	final MenuItem item = menu.findItem(R.id.zoom_image);
	        	if (item != null)
	        	{
	        		// The zoom item's title follows the current mDisplayFullImage state, so it
	        		// offers the opposite action.
	        		item.setTitle(mDisplayFullImage ? R.string.zoom_out : R.string.zoom_in);
	        	}
	        	menu.setHeaderIcon(R.drawable.zoom_in);
        	}
	    	String caption = imgEnclosure != null ? imgEnclosure.getContent() : "";
	    	if (caption.length() == 0)
	    	{
	    		menu.removeItem(R.id.view_caption);
	    	}
		}
	}
	
	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode)
	{
		super.onFinishedProgress(ps, completionCode);
		int id = ps.getCallId();
		if (Diagnostics.getInstance().isEnabled(4))
		{
			Diagnostics.d("StoryView", Integer.toString(id));	
		}
		switch(id)
		{
			// Only call id 316 gets extra handling; every other id just goes through the
			// superclass.
			case 316:
				if (getContext() instanceof ItemViewerActivity)
				{
					ItemViewerActivity activity = (ItemViewerActivity)getContext();
					// Inside an ItemViewerActivity, views are reported only when this view is the
					// page on screen. In any other activity, a full story view is reported.
					if (activity.getCurrentView().equals(this))
					{
						mStory.reportViews();
					}
				} 
				else
				{
					mStory.reportFullStoryView();
				}
				// Posting defers the UI refresh to this view's message queue rather than running
				// it inside the server callback.
				post(mFinishedProgressTask);
				break;
		}
	}
	
	final Runnable mUpdateStoryImage = new Runnable()
	{
		public void run()
		{
			if (Diagnostics.getInstance().isEnabled(4))
			{
				Diagnostics.d("StoryView", "mUpdateStoryImage:" + mStory.getTitle());
			}
			Enclosure thumb = mStory.getThumbnail();
			if (thumb != null)
			{
				Bitmap bitmap = thumb.getBitmap();
				if (bitmap != null)
				{
					setThumbnail(bitmap);
					// The flag makes the next dispatchDraw re-split the text against the newly set
					// bitmap.
					mStorySplitRequired = true;
				}
			}
		}
	};
	
	public void onImageReady(Enclosure item, Rect rc)
	{
		// The rectangle is not used; any ready image triggers a thumbnail refresh.
		post(mUpdateStoryImage);
	}
	
	public void onImageError(Enclosure item, int errorcode)
	{
	}
	
	final Runnable mFinishedProgressTask = new Runnable()
	{
		public void run()
		{
			if (Diagnostics.getInstance().isEnabled(4))
			{
				Diagnostics.d("StoryView", "Finished Progress:" + mStory.getId());
			}
			// The cast assumes the hosting activity is a BaseActivity.
			BaseActivity activity = (BaseActivity)getContext();
			if (activity != null)
			{
				activity.hideProgress();
			}
			if (!mStory.isNoImage() && AppSettings.getInstance().getDownloadImages())
			{
				Enclosure thumb = mStory.getThumbnail();
				Bitmap bitmap = null;
				if (thumb != null)
				{
					bitmap = thumb.getBitmap();
					if (bitmap != null)
					{
						StoryView1.this.setThumbnail(bitmap);
					}
					else
					{
						if (activity instanceof ItemViewerActivity)
						{
							// The listener goes to this view, which is not necessarily the
							// page currently on screen.
							thumb.setImageReadyListener(StoryView1.this, null);
						}
						// The image area stays hidden and the full text is shown until the ready
						// callback supplies the bitmap.
						storyImgLayout.setVisibility(View.GONE);
						vText.setText(mStory.getStoryText());
					}
				}
				Enclosure imgEnclosure = mStory.getArticleImage();
				if ((imgEnclosure != null) && imgEnclosure.isImageAvailable())
				{
					vZoom.setVisibility(View.VISIBLE);
					vThumbImage.setOnClickListener(mOnClickZoom);
				}
				String text = mStory.getStoryText();
				// mStoryBreakIdx is whatever the last split left. After initialize it is 0, so the
				// whole text goes below the image until a split runs.
				vText.setText(text.substring(mStoryBreakIdx, text.length()));
				if (bitmap != null)
				{
					if (Diagnostics.getInstance().isEnabled(4))
					{
						Diagnostics.d("StoryView", "Finished Progress Thumbnail > 0:" + mStory.getId());
					}
					// The first part of the text goes beside the thumbnail, and the flag asks the
					// next draw to measure again.
					mStorySplitRequired = true;
					vPartialText.setText(text.substring(0, mStoryBreakIdx));
				}
			}
			else
			{
				storyImgLayout.setVisibility(View.GONE);
				vText.setText(mStory.getStoryText());
			}
			// Any completion code other than 200 shows the connection error layout.
			if (mCompletionCode != 200)
			{
				connErrLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				connErrLayout.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Children are drawn first. The flag is cleared before storySplit so the redraw caused by
		// setText does not split again.
		super.dispatchDraw(canvas);
		if (mStorySplitRequired)
		{
			mStorySplitRequired = false;
			storySplit();
		}
	}

	public void initialize(String bookmarkId, String storyID, int selNdx, int totalcount)
	{
		if (Diagnostics.getInstance().isEnabled(4))
		{
			Diagnostics.d("StoryView", "init Item:" + mStory.getId());
		}
		super.initialize(bookmarkId, storyID, selNdx, totalcount);
		
		// The view is reused for other stories, so the scroll position, the full image bitmap and
		// the split state from the previous story are reset.
		storyScroll.fullScroll(View.FOCUS_UP);
		if (mFullImage != null)
		{
			mFullImage.recycle();
			mFullImage = null;
		}
		mStorySplitRequired = false;
		mStoryBreakIdx = 0;
		mDisplayFullImage = false;
		
		if (mStory != null)
		{
			TextView vTitle = (TextView)findViewById(R.id.story_title);
			vTitle.setText(mStory.getTitle());
			
			TextView vTimestamp = (TextView)findViewById(R.id.story_timestamp);
			if (mStory.isUndated())
			{
				vTimestamp.setVisibility(View.GONE);
			}
			else
			{
				Date dt = new Date(mStory.getTimestampLong());
				String strDate = Utils.formatDateLong(getContext(), dt, true) + " " + Utils.formatTime(getContext(), dt);
				vTimestamp.setText(strDate);
				vTimestamp.setVisibility(View.VISIBLE);
			}

			TextView vAuthor = (TextView)findViewById(R.id.story_author);
			String author = mStory.getAuthor();
			if ((author == null) || (author.length() == 0))
			{
				vAuthor.setVisibility(View.GONE);
			}
			else
			{
				// Author text that already starts with the prefix is kept unchanged, so the prefix
				// is never doubled.
				String authorPrefix = getResources().getText(R.string.author) + " ";
				if (!author.startsWith(authorPrefix))
				{
					author = authorPrefix + author;
				}
				vAuthor.setText(author);
				vAuthor.setVisibility(View.VISIBLE);
			}

			if (!mStory.isNoImage() && AppSettings.getInstance().getDownloadImages())
			{
				Enclosure thumb = null;
				// Twitter items never show a thumbnail and go through the no-thumbnail branch.
				if (!mStory.isTwitter())
				{
					thumb = mStory.getThumbnail();
				}
				if (thumb != null)
				{
					Bitmap bitmap = thumb.getBitmap();
					if (bitmap != null)
					{
						setThumbnail(bitmap);
					}
					else
					{
						storyImgLayout.setVisibility(View.GONE);
						vText.setText(mStory.getStoryText());
						// When the bitmap loads, onImageReady posts mUpdateStoryImage to show it.
						thumb.setImageReadyListener(this, null);
					}
				}
				else
				{
					if (storyImgLayout != null)
					{
						storyImgLayout.setVisibility(View.GONE);
					}
					if (vPartialText != null)
					{
						vPartialText.setVisibility(View.GONE);
					}
					vText.setText(mStory.getStoryText());
				}
			}
			else
			{
				if (storyImgLayout != null)
				{
					storyImgLayout.setVisibility(View.GONE);
				}
				vText.setText(mStory.getStoryText());
			}

			float size = mSettings.getTextSize();
			// Title is the text size plus 6, capped at 24, and the timestamp is 2 smaller. For
			// example, size 16 gives 22 and 14, while size 20 gives 26, capped to 24.
			float title_size = size + 6;
			if (title_size > 24)
			{
				title_size = 24;
			}
			float timestamp_size = size - 2;
			vTitle.setTextSize(title_size);
			vTimestamp.setTextSize(timestamp_size);
			updateTextSize(size);

			if (Configuration.articleLinksEnabled())
			{
				TextView vTextShort = (TextView)findViewById(R.id.story_text_partial);
				int color1 = getContext().getResources().getColor(R.color.color_selection_link);
				vTextShort.setLinkTextColor(color1);
				if (vTextShort != null)
				{
					vTextShort.setAutoLinkMask(11);
				}
			}
			
			View top = findViewById(R.id.subscription_up);
			View bottom = findViewById(R.id.subscription_down);
			
			// Paid stories show each subscribe control only where configuration enables it. Free
			// stories hide both.
			if (mStory.isPaid())
			{
				if (Configuration.userRegistrationEnableItemSubscribeControlTop())
				{
					top.setVisibility(View.VISIBLE);
					top.setOnClickListener(mOnSubscribeListener);
				}
				if (Configuration.userRegistrationEnableItemSubscribeControlBottom())
				{
					bottom.setOnClickListener(mOnSubscribeListener);
					bottom.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				top.setVisibility(View.GONE);
				bottom.setVisibility(View.GONE);
			}
			mViewInitialized = true;
		}
	}

	void setThumbnail(Bitmap thumbnail)
	{
		if (thumbnail != null)
		{
			if (Diagnostics.getInstance().isEnabled(4))
			{
				Diagnostics.d("StoryView", "SetThumbnail Item:" + mStory.getId());
			}
			storyImgLayout.setVisibility(View.VISIBLE);
			vThumbImage.setImageBitmap(thumbnail);
			vThumbImage.setOnCreateContextMenuListener(this);
			vZoom.setImageResource(R.drawable.zoom_in);
			// With images present, the credit text is the format filled with 1 and the count, for
			// example 1 and 3. Both the credit and the full view open all images.
			int imgCount = mStory.getImageCount();
			if (imgCount > 0)
			{
				String fmt = getResources().getString(R.string.photo_of_click);
				String imageCounts = String.format(fmt, 1, imgCount);
				vCredit.setText(imageCounts);
				vCredit.setVisibility(View.VISIBLE);
				vCredit.setOnClickListener(mOnClickFullImages);
				vFullView.setVisibility(View.VISIBLE);
				vFullView.setOnClickListener(mOnClickFullImages);
			}
			else
			{
				vCredit.setText(R.string.click_to_view);
				vCredit.setVisibility(View.VISIBLE);
				vFullView.setVisibility(View.GONE);
			}
			vPartialText.setVisibility(View.VISIBLE);
			Enclosure imgEnclosure = mStory.getArticleImage();
			if (imgEnclosure != null)
			{
				// The article image bitmap is fetched only to test whether it is loaded. If it is
				// not, this view waits for its ready callback and zoom stays hidden.
				thumbnail = imgEnclosure.getBitmap();
				if (thumbnail != null)
				{
					vZoom.setVisibility(View.VISIBLE);
					vThumbImage.setOnClickListener(mOnClickZoom);
					thumbnail.recycle();
				}
				else
				{
					imgEnclosure.setImageReadyListener(this, null);
					vThumbImage.setOnClickListener(null);
					vZoom.setVisibility(View.GONE);
				}
			}
			else
			{
				vThumbImage.setOnClickListener(null);
				vZoom.setVisibility(View.GONE);
			}
		}
	}
	
	void storySplit()
	{
		// wrapStory sets mStoryBreakIdx. Text before it goes in the partial view beside the image,
		// and the rest goes in the main text view.
		wrapStory();
		String origText = mStory.getStoryText();
		vPartialText.setText(origText.substring(0, mStoryBreakIdx));
		vText.setText(origText.substring(mStoryBreakIdx, origText.length()));
	}
	
	// Computes how much of the story text fits in the lines beside the thumbnail.
	void wrapStory()
	{
		// Starting from 0 means that without a thumbnail bitmap the partial part is empty and all
		// text falls below.
		mStoryBreakIdx = 0;
		Enclosure thumb = mStory.getThumbnail();
		Bitmap bitmap = null;
		if (thumb != null)
		{
			bitmap = thumb.getBitmap();
		}
		if (bitmap != null)
		{
			int lineHeight = vPartialText.getLineHeight();
			// The usable width is the image layout's width minus the bitmap's width. The line
			// count is the bitmap height divided by the line height, rounded. For example, 100 /
			// 24 = 4.17 gives 4 lines.
			int mesuredWidth = storyImgLayout.getWidth() - bitmap.getWidth();
			int mesuredHeight = bitmap.getHeight();
			int nmbLines = Math.round((float)mesuredHeight / lineHeight);
			Paint mPaint = vPartialText.getPaint();
			String fullTextStr = mStory.getStoryText();
			for (int i = 0 ; i < nmbLines; i++)
			{
				// breakText counts how many leading characters of the remaining text fit in the
				// measured width.
				int breakText = mPaint.breakText(fullTextStr.toCharArray(), 0, fullTextStr.length(), mesuredWidth, null);
				String shortTextLine = fullTextStr.substring(0, breakText).trim();
				// The line is cut back to just after its last space so words are not split. For
				// example, "the quick br" fitting 12 characters becomes 10, consuming "the quick
				// ". With no space past the start, the measured count is kept.
				int idx = shortTextLine.lastIndexOf(" ");
				if (idx > 0)
				{
					breakText = idx + 1;
				}
				fullTextStr = fullTextStr.substring(breakText);
				// The offsets are added up so that mStoryBreakIdx indexes into the full story
				// text.
				mStoryBreakIdx += breakText;
			}
		}
	}
}
