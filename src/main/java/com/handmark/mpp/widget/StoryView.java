/*
 * An abstract Android view that shows one story: it inflates a layout chosen by the subclass,
 * finds its text, image, zoom and connection-error widgets, and sets up the action-bar buttons to
 * suit the story's type. Every listener and method reads the story held in mStory, which is
 * inherited, to open links, play video, start a subscription or show the full images.
 * handleZoomImage switches between a full image scaled to the layout width and the thumbnail, and
 * keeps the scaled bitmap in mFullImage for reuse. requestItemDetails starts a background fetch of
 * the full story when one is needed.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.mpp.AuthActivity;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppContent;
import com.handmark.mpp.util.ContentUtils;
import com.handmark.mpp.util.Utils;

public abstract class StoryView extends ItemView {
    protected static final String TAG = "StoryView";
    
    /**
     * True while the zoomed full image is showing; each call to handleZoomImage flips it.
     */
    protected boolean mDisplayFullImage = false;
    /**
     * Set by updateTextSize when the partial text is visible, to mark that the split between the
     * partial text and the main text must be worked out again; this class never reads it.
     */
    protected boolean mStorySplitRequired = false;
    /**
     * Character index in the story text where the main text view begins while the partial text is
     * showing; 0 means the whole text.
     */
    protected int mStoryBreakIdx = 0;
    
	protected ImageView vZoom = null;
	protected TextView vText = null;
	protected TextView vPartialText = null;
	protected ImageView vThumbImage = null;
	protected TextView vCredit = null;
	protected ImageView vFullView = null;
	protected RelativeLayout imageLayout = null;
	protected LinearLayout storyImgLayout = null;
	protected LinearLayout connErrLayout = null;
	protected ScrollView storyScroll = null;
	
    /**
     * Scaled copy of the article image, reused on later zooms unless it has been recycled.
     */
    protected Bitmap mFullImage = null;

	public StoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The layout is inflated into this view with attachToRoot set to true, so the findViewById
		// lookups below can find its children; any id the layout lacks leaves its field null.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(getContentViewLayout(), this, true);    
		
		vText = (TextView) findViewById(R.id.story_text);
		if(vText != null) {
			// Web, email and map addresses become links only when the configuration turns on
			// article links.
			if(Configuration.articleLinksEnabled()) {
				int color = getContext().getResources().getColor(R.color.color_selection_link);

				vText.setLinkTextColor(color);
				vText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
			}
		}
		
		vPartialText = (TextView) findViewById(R.id.story_text_partial);
		imageLayout = (RelativeLayout) findViewById(R.id.story_image_bg);
		vZoom = (ImageView) findViewById(R.id.story_zoom);
		vThumbImage = (ImageView) findViewById(R.id.story_image);
		vCredit = (TextView) findViewById(R.id.story_credit);
		vFullView = (ImageView) findViewById(R.id.full_images);
		storyImgLayout = (LinearLayout) findViewById(R.id.story_image_layout);
		connErrLayout = (LinearLayout) findViewById(R.id.noconnection_layout);
		adLayout = (AdView) findViewById(R.id.ad_layout);
		storyScroll = (ScrollView) findViewById(R.id.story_scroll);
		
		// The error layout starts hidden, and its retry button is wired to the inherited
		// mOnClickRetry.
		if(connErrLayout != null) {
			connErrLayout.setVisibility(View.GONE);
			Button btnRetry = (Button)connErrLayout.findViewById(R.id.retry);
			btnRetry.setOnClickListener(mOnClickRetry);
		}
	}

	public StoryView(Context context) {
		this(context, null);
	}
	
	@Override
	public int getButtonBarContentId() {
		return R.layout.story_buttons;
	}

	@Override
	public void updateButtonBarButtons(View actionBar){
		// Each button may be missing from the bar layout, hence the null checks; the visibility
		// choices come first because the layout tuning at the end reads them.
		Button fullBtn = (Button)actionBar.findViewById(R.id.story_full);
		if(fullBtn != null){
			fullBtn.setOnClickListener(mOnClickFullStory);
		}
		Button shareBtn = (Button)actionBar.findViewById(R.id.story_share);
		if(shareBtn != null){
			shareBtn.setOnClickListener(mOnClickShare);
		}
		Button schedBtn = (Button)actionBar.findViewById(R.id.story_schedule);
		if(schedBtn != null){
			schedBtn.setOnClickListener(mOnClickSched);
		}
		Button saveBtn = (Button)actionBar.findViewById(R.id.story_save);
		if(saveBtn != null){
			saveBtn.setOnClickListener(mOnClickSave);
		}

		//
		// hide the full story button unless supported or a twitter item
		//
		if (!Configuration.isFullStoryButtonSupported() && !mStory.isTwitter())
		{
			if(fullBtn != null){
				fullBtn.setVisibility(View.GONE);
			}
		}


		// 
		// setup save button appropriately. if story is saved, this is a remove
		// button, otherwise it's a save button
		//
		if (mStory.isSaved())
		{
			if(saveBtn != null){
				saveBtn.setText(R.string.save_story_remove);
			}					
		}
		else
		{	
			if(saveBtn != null){
				saveBtn.setText(R.string.save_story);
			}					
		}
		
		// 
		// enable share button only if item is sharable
		//
		if(shareBtn != null){
			if (!isSharable())
			{
				shareBtn.setVisibility(View.GONE);
			}
			else
			{
				shareBtn.setVisibility(View.VISIBLE);
			}
		}

		// Commodity and currency items get a relabelled share button and no save button.
		if (mStory.isCommodity())
		{
			shareBtn.setText(R.string.sharecommodity);
			saveBtn.setVisibility(View.GONE);
		}
		else if (mStory.isCurrency())
		{
			shareBtn.setText(R.string.sharecurrency);
			saveBtn.setVisibility(View.GONE);
		}				
		
		// 
		// setup schedule button. shown only for schedule items with a link
		//
		if(schedBtn != null){
			if (mStory.isSchedule())
			{
				// A schedule button shows only when the item has a non-empty link, and schedule
				// items always hide the save button.
				if (mStory.getItemLink().length() > 0)
				{
					schedBtn.setVisibility(View.VISIBLE);
				}
				else
				{
					schedBtn.setVisibility(View.GONE);
				}
				if(saveBtn!=null){
					saveBtn.setVisibility(View.GONE);
				}
			}
			else
			{
				schedBtn.setVisibility(View.GONE);
			}
		}
	
		//
		// if videos not supported hide the button
		//
		Button videoBtn = (Button)actionBar.findViewById(R.id.story_video);

		// hide the video button on NOOK
		if (Configuration.isNook())
		{
			videoBtn.setVisibility(View.GONE);
		}
		else
		{
			// do we have the button in the layout - enable or disable as necessary
			if(videoBtn != null)
			{
				// video story and videos are enabled - enable the button
				if (mStory.isVideo() && Configuration.getProperty("news_video").equals("1"))
				{
					videoBtn.setEnabled(!mStory.isPaid()); 
					videoBtn.setOnClickListener(mPlayVideo);
				}
				else
				{
					videoBtn.setVisibility(View.GONE);
				}
			}
		}

		// When save is hidden on a non-video item, share gets wrap_content with weight 0 and side
		// padding of 50 converted by Utils.getPixels, so it keeps a fixed width instead of
		// stretching to fill the bar.
		if(saveBtn != null && saveBtn.getVisibility() == View.GONE && !mStory.isVideo()){
			if(shareBtn != null){
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
																				ViewGroup.LayoutParams.WRAP_CONTENT);

				param.weight = 0.0f;
				shareBtn.setPadding(Utils.getPixels(getContext(), 50), 0, Utils.getPixels(getContext(), 50), 0);

				shareBtn.setLayoutParams(param);
			}
		}
		if(shareBtn != null && shareBtn.getVisibility() == View.GONE && !mStory.isVideo()){
			if(saveBtn != null){
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
																				ViewGroup.LayoutParams.WRAP_CONTENT);

				param.weight = 0.0f;
				saveBtn.setPadding(Utils.getPixels(getContext(), 50), 0, Utils.getPixels(getContext(), 50), 0);

				saveBtn.setLayoutParams(param);
			}
		}		
		// If share is hidden, a visible schedule button gets the same fixed-width treatment;
		// otherwise both buttons share one params object with weight 0.5, so they split the spare
		// space equally.
		if(schedBtn != null && schedBtn.getVisibility() == View.VISIBLE){
			if(shareBtn.getVisibility() == View.GONE){
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
																				ViewGroup.LayoutParams.WRAP_CONTENT);

				param.weight = 0.0f;
				schedBtn.setPadding(Utils.getPixels(getContext(), 50), 0, Utils.getPixels(getContext(), 50), 0);

				schedBtn.setLayoutParams(param);				
			}
			else{
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
																				ViewGroup.LayoutParams.WRAP_CONTENT);

				param.weight = 0.5f;

				schedBtn.setLayoutParams(param);
				
				if(shareBtn != null){
					shareBtn.setLayoutParams(param);
				}
			}
		}
	}


	/** Click to open the schedule item link
	 *
	 */
	protected OnClickListener mOnClickSched = new OnClickListener() {
		public void onClick(View view) {
			try
			{
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW); 
				String link = mStory.getItemLink();
				if(link.contains("tel:")){
					link = link.replace("-", "");
				}
				Uri url=Uri.parse(link.replace("wap://", "http://"));
	
				intent.setData(url);
				getContext().startActivity(intent);
			}
			catch (Exception ex)
			{
				Diagnostics.w(TAG, ex);
			}
		}
	};

	/** Click to zoom image
	 *
	 */
	protected OnClickListener mOnClickZoom = new OnClickListener() {
		public void onClick(View view) {
			handleZoomImage();
		}
	};
	
	protected OnClickListener mOnSubscribeListener = new OnClickListener(){
		public void onClick(View v){
			Intent intent = new Intent(getContext(), AuthActivity.class);
			
			// Started for a result with ITEM_RC_SUBSCRIPTION, so the hosting activity can respond
			// when the user returns.
			Activity activity =(Activity)getContext();
			if(activity != null){
				activity.startActivityForResult(intent, ItemViewerActivity.ITEM_RC_SUBSCRIPTION);
			}
			else{
				getContext().startActivity(intent);
			}
		}
	};
	
	public void handleZoomImage() {
		String text = mStory.getStoryText();
		
		mDisplayFullImage = !mDisplayFullImage;
		
		Enclosure imgEnclosure = mStory.getArticleImage();
		
		if (mDisplayFullImage && imgEnclosure != null) {
			if(mFullImage == null || mFullImage.isRecycled()) {
				Bitmap bmp = imgEnclosure.getBitmap();
	
				if(bmp != null) {
					int h = bmp.getHeight();
					int w = bmp.getWidth();
					// The target width is the layout width less 20 converted by Utils.getPixels,
					// and the height is scaled by the same ratio to keep the aspect ratio: a
					// 400x300 bitmap with layout_w 300 gives a ratio of 0.75 and a 300x225 result.
					int layout_w = storyImgLayout.getWidth() - Utils.getPixels(Configuration.getApplicationContext(), 20);
					double ratio = (double) layout_w / (double) w;
					
					w = layout_w;
					h = (int) ((double) h * ratio);
					try {
						mFullImage = Bitmap.createScaledBitmap(bmp, w, h, true);
					}
					catch (OutOfMemoryError oom) {
						Diagnostics.e(TAG, oom);
						System.gc();
					}
				}
			}
			
			if (mFullImage != null) {
				vThumbImage.setImageBitmap(mFullImage);
				vZoom.setImageResource(R.drawable.zoom_out);
				// While zoomed, the partial text is hidden and vText holds the whole story.
				vPartialText.setVisibility(View.GONE);
				vText.setText(text);
				Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
				imageLayout.startAnimation(a);				
			}			
		}
		else 
		{
			// reattach thumb image if necessary
			Enclosure thumb = mStory.getThumbnail();
			
			if(thumb != null) {
				Bitmap bitmap = thumb.getBitmap();

				if(bitmap != null) {
					Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
					imageLayout.startAnimation(a);
					vThumbImage.setImageBitmap(bitmap);
					vZoom.setImageResource(R.drawable.zoom_in);
				}
			}
			
			vPartialText.setVisibility(View.VISIBLE);
			Animation a_alpha = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in_slow);			
			vPartialText.startAnimation(a_alpha);
			// vText gets only the text from mStoryBreakIdx onward, so the part shown in
			// vPartialText is not repeated.
			vText.setText(text.substring(mStoryBreakIdx,text.length()));
		}
	}
	
	
	/**
	 * @param size the new text size
	 */
	public void updateTextSize(float size)
	{
		vText.setTextSize(size);

	    // The partial text is resized only while it is visible, and the flag marks that the break
	    // point may have moved.
	    if(vPartialText != null && vPartialText.getVisibility() != View.GONE) {
	    	// split text if necessary
			if (Diagnostics.getInstance().isEnabled(4)) Diagnostics.d(TAG, "UpdateTextSize :" + mStory.getId());
			vPartialText.setTextSize(size);
			mStorySplitRequired = true;
	    }
	}
	
	protected OnClickListener mOnClickFullImages = new OnClickListener() {
		public void onClick(View view) {
			// Opens the full-image viewer for this story's bookmark and id, starting at index 0.
			ContentUtils.viewFullImages(getContext(), mStory.getBookmarkId(), mStory.getId(), 0);
		}
	};
	
	@Override
    public boolean requestItemDetails() {
    	// Returns true only when a fetch thread was started. The story must need its full text,
    	// full stories must be supported, the link must be non-null and non-empty, and the item
    	// must be free or the auth setting must equal "1".
    	boolean fProcess = false;
    	
    	super.requestItemDetails();

    	// if no full story link - don't request the story
        if (mStory != null && 
        		mStory.needsFullStory() && 
        		Configuration.isFullStorySupported() && 
        		mStory.getFullStoryLink() != null && 
        		(!mStory.isPaid() || AppSettings.getInstance().getAuthWL().equals("1")) && 
        		mStory.getFullStoryLink().length() >0) {

        	MppContent ps = new MppContent(this, mStory);
			if(ps != null) {
	        	new Thread(ps).start();
	        	fProcess = true;
			}
        }
        
        return fProcess;
    }	
 	
	protected OnClickListener mPlayVideo = new OnClickListener() 
	{
        public void onClick(View view) 
        {
        	// Records a full-story view before playing: YouTube items open in the browser, and
        	// other items play from their video URL and type.
        	mStory.reportFullStoryView();

			if (mStory.isYouTube())
			{
	        	// open the article link to play the video
				ContentUtils.openInBrowser(getContext(), mStory);			
			}
			else
			{
				// now launch video
				ContentUtils.playVideo(getContext(), mStory.getVideoUrl(), mStory.getVideoType());    	
			}
        }
  	};	
    
	// reinitialize the view on theme change
	public void onThemeChanged() {
		// Rebuilds the view for the current bookmark, story id and index so that theme resources
		// are applied again.
		initialize(mBookmark, mStory.getId(), mStoryIdx, 0);
	}

	/**
	 * Returns the layout resource to inflate. It is called from the base constructor, so subclass
	 * field initialisers have not yet run when it executes.
	 */
	abstract protected int getContentViewLayout();
}
