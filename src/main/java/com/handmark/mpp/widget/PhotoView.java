/*
 * Shows one enclosure image with its caption, either a slideshow enclosure supplied through
 * setEnclsoure or the story's first image. setEnclsoure must be called before initialize, because
 * initialize decides which mode to use from whether an enclosure is already set. When the bitmap
 * is not loaded yet, a loading placeholder is shown and the view registers itself as the
 * enclosure's listener. onImageReady then posts UpdateScreen through mHandler to draw the image,
 * and both callbacks notify a hosting ImageViewerActivity.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.mpp.ImageViewerActivity;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.ContentUtils;

import java.util.ArrayList;

public class PhotoView extends ItemView implements Enclosure.ImageReadyListener {
	private static final String TAG = "PhotoView"; //$NON-NLS-1$
	
	// for slideshow
	private Enclosure mEnclosure = null;
	
	public PhotoView(Context context, AttributeSet attrs) {		 
	  super(context);
	  setOrientation(LinearLayout.VERTICAL);
	  LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
	  setLayoutParams(params);
	
	  LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  inflater.inflate(R.layout.image_layout, this, true);
	}
	
	public PhotoView(Context context) {
		this(context, null);
	}
	
	public int getButtonBarContentId() {
		return -1;
	}
	
	public void updateButtonBarButtons(View buttonBar){
		
	}
	
	public void setEnclsoure(Enclosure enc) {
		mEnclosure = enc;
	}

	public void initialize(String bookmarks, String storyID, int selNdx, int totalcount) {
		if (mEnclosure != null) { // for slide show 		
			storyID = mEnclosure.getItemId();
			// Passing -1 as the index makes the base initialize work from the enclosure's item id
			// alone.
			selNdx = -1;
		}
		super.initialize(bookmarks, storyID, selNdx, totalcount);
		if (mStory != null) {
			Diagnostics.d(TAG, "init Item:" + mStory.getId());
			if (mEnclosure == null){
				ArrayList<Enclosure> images = mStory.getImages();
				// Returning here leaves mViewInitialized false, so a story without images never
				// counts as initialized.
				if (images == null || images.size() == 0) {
					Diagnostics.d(TAG, "no image to show");
					return;
				}
				mEnclosure = images.get(0);
				// Tapping the photo opens the full-image viewer for this story, starting at image
				// 0.
				this.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ContentUtils.viewFullImages(PhotoView.this.getContext(), 
								PhotoView.this.mBookmark, 
								PhotoView.this.mStory.getId(), 
								0);
					}
				});
			}
			
			if (mEnclosure != null) {
				// The tag "enclosureId:itemId" identifies which image this view shows.
				this.setTag(mEnclosure.getID()+":"+mEnclosure.getItemId());
				ImageView iView = (ImageView) this.findViewById(R.id.image);
				TextView tView = (TextView) this.findViewById(R.id.caption);
				Drawable curDrawable = iView.getDrawable();
				// Clearing the old drawable's callback stops it from referring back to this view
				// once it is replaced.
				if (curDrawable != null){
					curDrawable.setCallback(null);
				}
				// make the caption transparent
				Drawable bkDrawable = tView.getBackground();
				if (bkDrawable != null){
					// 170 of 255 leaves the caption background about two-thirds opaque.
					bkDrawable.setAlpha(170);
				}
				Bitmap image = mEnclosure.getBitmap();
				if (image != null){
					iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iView.setImageBitmap(image);					
					String caption = mEnclosure.getContent();
					if (caption.length()>0) {
						// Html.fromHtml followed by toString turns the HTML caption into plain
						// text.
						tView.setText(Html.fromHtml(caption).toString());
					}
					else {
						tView.setText("");  //$NON-NLS-1$
					}
				}
				else {
					// Registering before showing the placeholder routes the later result to
					// onImageReady or onImageError.
					mEnclosure.setImageReadyListener(this, this);
					// show loading icon
					iView.setImageResource(R.drawable.photo_loading);
					iView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					tView.setText(R.string.loading);
					tView.setVisibility(View.VISIBLE);
				}
			}
			mViewInitialized = true;

		}
		
	}

	/**
	 * If the bitmap is still null the placeholder stays; otherwise the image and caption are drawn
	 * as in initialize.
	 */
	class UpdateScreen implements Runnable {
		public void run() {
			// refresh image and caption once the bitmap is available
			Bitmap image = mEnclosure.getBitmap();
			if (image != null){
				ImageView iView = (ImageView) PhotoView.this.findViewById(R.id.image);
				iView.setImageBitmap(image);
				iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				String caption = mEnclosure.getContent();
				TextView tView = (TextView) PhotoView.this.findViewById(R.id.caption);
				if (caption.length()>0) {
					tView.setText(Html.fromHtml(caption).toString());
				}
				else {
					tView.setText("");  //$NON-NLS-1$
				}
			} 
		}
	}
	
	public void onImageReady(Enclosure item, Rect rc) {
		// Posting through mHandler runs the view update on the handler's thread rather than in the
		// enclosure callback.
		mHandler.post(new UpdateScreen());
		Context context = getContext();
		if (context instanceof ImageViewerActivity){
			((ImageViewerActivity)context).onSlideAvailable(item);
		}
	}

	/**
	 * On error the loading placeholder stays; only a hosting ImageViewerActivity is told.
	 */
	public void onImageError(Enclosure item, int idResource) {
		Context context = getContext();
		if (context instanceof ImageViewerActivity){
			((ImageViewerActivity)context).onSlideError(item);
		}
	}		
	
}
