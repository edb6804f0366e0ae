/*
 * Shows one store item as a detail page. It inflates store_content, splits the item title into a
 * name and a price, shows a short text excerpt, a thumbnail and up to two screenshots, and wires
 * the action bar's Buy button to open the item link in a browser. Images that are not loaded yet
 * show a placeholder and register this view as their ImageReadyListener. onImageReady then moves
 * to the UI thread through UpdateScreen, which repaints only if the ImageView's tag still matches
 * the current story id. onFinishedProgress later hides the activity's progress and shows the retry
 * panel when a request fails.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;

public class StoreView extends ItemView implements View.OnCreateContextMenuListener, Enclosure.ImageReadyListener {

	private static final String TAG = "StoryView";
	private String mPrice;
	private String mTitle;
	
	private static final String FORANDROID = "for Android";
	
	/**
	 * Both screenshot views open the full-image viewer for this story, starting at image index 0.
	 */
	View.OnClickListener mOnClickFullImages = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ContentUtils.viewFullImages(getContext(), mStory.getBookmarkId(), mStory.getId(), 0);
		}
	};

	/**
	 * The retry button on the no-connection panel requests the item details again;
	 * mFinishedProgressTask hides the panel once a request ends with code 200.
	 */
	View.OnClickListener mOnClickRetry = new View.OnClickListener() {

		public void onClick(View arg0) {
			requestItemDetails();
		}
	};

	/**
	 * Opens the item link with a VIEW intent, and does nothing when the link is empty. Parameters
	 * for user, device model, edition and r_id are appended; the phone number and its hash are
	 * added only when a number is configured.
	 */
	View.OnClickListener mOnClickBuy = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mStory.getItemLink().length() != 0) {
				StringBuilder url = new StringBuilder();
				String link = mStory.getItemLink();
				if (link.startsWith("wap://")) {
					link = link.replace("wap://", "http://");
				}
				url.append(link);
				Utils.addParam(url, "mpp_id", AppSettings.getInstance().getUser());
				Utils.addParam(url, "mppDN", Build.MODEL);
				Utils.addParam(url, "l", Configuration.getEdition());
				Utils.addParam(url, "r_id", Configuration.getProperty("wapStoreMenuLink.param-r_id"));
				String phone = Configuration.getPhoneNumber();
				if (phone.length() > 0) {
					Utils.addParam(url, "phn", phone);
					Utils.addParam(url, "enc_phn", Utils.hashUnique(phone));
				}
				Diagnostics.d(TAG, "Story Buy link=" + url.toString());
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url.toString()));
				getContext().startActivity(intent);
			}
		}
	};
	
	/**
	 * Posted from onFinishedProgress, so the progress, thumbnail and error-panel updates run on
	 * the view's UI thread rather than on the caller's thread.
	 */
	private final Runnable mFinishedProgressTask = new Runnable() {
		public void run() {

			Diagnostics.d(TAG, "Finished Progress:" + mStory.getId());

			// The cast requires this view to live inside a BaseActivity.
			BaseActivity activity = (BaseActivity) getContext();
			if (activity != null) {
				activity.hideProgress();
			}

			// Refreshes the thumbnail in case its bitmap arrived while the request was running.
			Enclosure thumb = mStory.getThumbnail();
			if (thumb != null) {
				Bitmap bitmap = thumb.getBitmap();
				if (bitmap != null) {
					vThumbImage.setImageBitmap(bitmap);
				}
			}
			
			// Any completion code other than 200 shows the retry panel.
			if(mCompletionCode != 200){
				connErrLayout.setVisibility(View.VISIBLE);
			}
			else
				connErrLayout.setVisibility(View.GONE);
			

		}
	};

	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode) {
		super.onFinishedProgress(ps, completionCode);
		post(mFinishedProgressTask);
	}

	private final TextView vText;

	private final ImageView vThumbImage;

	private final LinearLayout connErrLayout;

	private final ScrollView storyScroll;
	
	private final ImageView mFull1;
	private final ImageView mFull2;

	public StoreView(Context context) {
		this(context, null);
	}

	/**
	 * attrs is not passed on; the whole layout comes from store_content.
	 */
	public StoreView(Context context, AttributeSet attrs) {
		super(context);
		setOrientation(VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);

		LayoutInflater inflater = (LayoutInflater) (getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		inflater.inflate(R.layout.store_content, this, true);

		vText = (TextView) findViewById(R.id.text);
		vThumbImage = (ImageView) findViewById(R.id.thumbnail);
		connErrLayout = (LinearLayout) findViewById(R.id.noconnection_layout);
		adLayout = (AdView) findViewById(R.id.ad_layout);
		storyScroll = (ScrollView)findViewById(R.id.store_scroll);
		mFull1 = (ImageView) findViewById(R.id.full1);
		mFull2 = (ImageView) findViewById(R.id.full2);
		
		mFull1.setOnClickListener(mOnClickFullImages);
		mFull2.setOnClickListener(mOnClickFullImages);
		
		// The no-connection panel starts hidden, so it appears only after a request finishes with
		// a code other than 200.
		if(connErrLayout != null){
			connErrLayout.setVisibility(View.GONE);
			Button btnRetry = (Button) connErrLayout.findViewById(R.id.retry);
			btnRetry.setOnClickListener(mOnClickRetry);
		}

		setClickable(true);
	}
	
	@Override
	public int getButtonBarContentId()
	{
		return R.layout.store_buttons;
	}
	
	@Override
	public void updateButtonBarButtons(View actionBar)
	{
		View buyBtn = actionBar.findViewById(R.id.store_buy);
		buyBtn.setOnClickListener(mOnClickBuy);
	}

	@Override
	public void initialize(String bookmarkId, String storyID, int selNdx, int totalcount) {
		Diagnostics.d(TAG, "init Story:" + mStory.getId());

		super.initialize(bookmarkId, storyID, selNdx, totalcount);

		// The adapter reuses this view for other stories, so the scroll position is reset to the
		// top on each initialize.
		storyScroll.fullScroll(ScrollView.FOCUS_UP);
		
		if (mStory != null) {
			// Old bitmaps are cleared and each ImageView is tagged with the story id. UpdateScreen
			// compares this tag, so a late image meant for a previous story is not drawn.
			mFull1.setImageBitmap(null);
			mFull2.setImageBitmap(null);
			vThumbImage.setImageBitmap(null);
			
			mFull1.setTag(mStory.getId());
			mFull2.setTag(mStory.getId());
			vThumbImage.setTag(mStory.getId());
			
			TextView vTitle = (TextView) findViewById(R.id.title);
			TextView vPrice = (TextView) findViewById(R.id.price);
			
			// The price is the last word of the title
			String title = mStory.getTitle().replace(FORANDROID, "");
			// Example: "Chess for Android 1.99" becomes "Chess  1.99". The last space is at index
			// 6, giving mTitle "Chess " and mPrice " 1.99". With no space at all, priceStart is
			// the length, so the price is empty and the whole text is the title.
			int priceStart = title.lastIndexOf(" ");
			if (priceStart < 0)
				priceStart = title.length();
			mPrice = title.substring(priceStart);
			mTitle = title.substring(0, priceStart);
			vTitle.setText(mTitle);
			vPrice.setText(mPrice);
			String item_text = mStory.getStoryText();
			// Only the text before the first "<br" is shown; for example, "Fun game<br/>Details"
			// shows "Fun game".
			int idx = item_text.indexOf("<br");
			if (idx != -1)
				item_text = item_text.substring(0, idx);
			vText.setText(item_text);

			// When the thumbnail bitmap is not ready, the default thumb drawable is shown and the
			// enclosure is told to call back with vThumbImage as its target.
			Enclosure thumb = mStory.getThumbnail();
			if (thumb != null) {
				Bitmap bitmap = thumb.getBitmap();
				if (bitmap != null) {
					vThumbImage.setImageBitmap(bitmap);
				} else {
					vThumbImage.setImageResource(R.drawable.thumb);
					thumb.setImageReadyListener(this, vThumbImage);
				}
			}
			
			// At most two screenshots are shown: image 0 goes to mFull1 and image 1 to mFull2, and
			// any further images are not displayed here.
			int count = mStory.getImageCount();
			if (count > 0) {
				ArrayList<Enclosure> images = mStory.getImages();
				Enclosure firstEnclosure = images.get(0);
				setScreenShot(firstEnclosure, mFull1);
				if (count > 1) {
					Enclosure secondEnclosure = images.get(1);
					setScreenShot(secondEnclosure, mFull2);
				}
			}
			
			mViewInitialized = true;
		}
		
	}

	/**
	 * A loaded bitmap is fitted to the view. Otherwise a centered spinner is shown and this view
	 * is registered together with iView, so onImageReady can later fill that same ImageView.
	 */
	private void setScreenShot(Enclosure enclosure, ImageView iView) {
		Bitmap image = enclosure.getBitmap();
		if(image != null) {
			iView.setImageBitmap(image);
			iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			iView.setImageResource(R.drawable.spinner_black);
			iView.setScaleType(ImageView.ScaleType.CENTER);
			enclosure.setImageReadyListener(this, iView);
		}
		
	}

	
	/**
	 * Runs on the UI thread. It asks the enclosure for the ImageView tied to this StoreView and
	 * sets the bitmap only if that view's tag still equals the current story id and the bitmap is
	 * present.
	 */
	class UpdateScreen implements Runnable {
		
		Enclosure enclosureItem;
		
		UpdateScreen(Enclosure item) {
			enclosureItem = item;
		}
		
		@Override
		public void run() {
			
			if(enclosureItem != null) {
				ImageView iView = (ImageView)enclosureItem.getView(StoreView.this);
				if (iView != null) {
					if (iView.getTag().equals(mStory.getId())) {
						Bitmap image = enclosureItem.getBitmap();
						if(image != null) {
							iView.setImageBitmap(image);
							iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}
					}
				}
				

			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the story_image view gets the story context menu.
		if(v.getId() == R.id.story_image) {
			Context ctx = getContext();
			Activity activity = (Activity) ctx;
			MenuInflater inflater = activity.getMenuInflater();
			inflater.inflate(R.menu.story_context_menu, menu);
			String caption = "";
			if(caption.length() == 0) {
				menu.removeItem(R.id.view_caption);
			}
		}
	}
	

	/**
	 * The update is forwarded through runOnUiThread so the ImageView is changed on the UI thread;
	 * when the context is not an Activity, the image is not applied.
	 */
	@Override
	public void onImageReady(Enclosure item, Rect rc) {
		
		if(getContext() instanceof Activity) {
			Activity activity = (Activity)getContext();
			activity.runOnUiThread(new UpdateScreen(item));
		}
	}
	
	@Override
	public void onImageError(Enclosure item, int errorcode) {
	}

}
