/*
 * Shows one story: title, timestamp, author, an optional article image and an HTML body in a
 * WebView, with a radio bar that switches the body between the abstract and the full story.
 * initialize resets every part of the view for the current mStory and then calls the tab listener
 * directly so the abstract is always loaded. The listener builds each page from the HTMLBegin
 * template by filling its color and script placeholders. Image and server results arrive through
 * callbacks that post Runnables to the view's UI thread, and mViewInitialized keeps tab switches
 * made by code from being reported as views.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.JavaScriptInterface;
import com.handmark.mpp.util.Utils;

import java.util.Date;

public class StoryView2 extends StoryView implements Enclosure.ImageReadyListener
{
    /**
     * Bundle key written only when the full-story tab is checked, so a missing key reads back as
     * false and restores the abstract.
     */
    private static final String SAVED_TAB_STATE = "saved_tab_state";

    /**
     * Replaces the script placeholder when image links are turned off, so no image on the page
     * gets a click handler.
     */
    private static final String SCRIPT_DISABLED = "<script type=\"text/javascript\"></script>";
    /**
     * On page load this gives each img with a non-empty src an onclick that calls openImageViewer
     * on the Android object, which onCheckedChanged registers with addJavascriptInterface under
     * that name. Any change to this text changes its SHA-256, so the policy value in HTMLBegin has
     * to be kept in step with it.
     */
    private static final String SCRIPT_ENABLED = "<script type=\"text/javascript\">\n"
            + "window.onload=addOnClickToImgTags;"
            + "function openImageViewer(imgurl) {  Android.openImageViewer(imgurl);}"
            + "function addOnClickToImgTags(){ var images, imgurl; images = document.getElementsByTagName('img'); for(var i=0; i < images.length; i++) {     imgurl = images[i].src;     if (imgurl != ''){         images[i].onclick = function() { openImageViewer(this.src); };     } }}"
            + "</script>";

    // The story text comes from the feed: the page runs no script but SCRIPT_ENABLED, which the
    // policy names by its SHA-256.
    private static final String HTMLBegin = "<html><head><meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'sha256-KYHuRywdDuOq/razWTylFWZWwAbqTa7IYJe34Gde+VY='\"/></head><body>@SCRIPT@<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/><meta http-equiv=\"Content-Type\"content=\"text/html; charset=UTF-8\"/><style type=\"text/css\">body{color:#@TEXT_COLOR@; background-color:#@BACKGROUND_COLOR@;} img{max-width:300px; height:auto;} a:link{color:#@LINK_COLOR@;} a:visited{color:#@VISITED_COLOR@;} a:hover{color:#@HOVER_COLOR@;} a:active{color:#@ACTIVE_COLOR@;}</style>";
    /**
     * Closes the body opened by HTMLBegin; the abstract or story text is appended between the two.
     */
    private static final String HTMLEnd = "</body></html>";
    /**
     * Each of these color placeholders is replaced with six hex digits, so the template's leading
     * '#' turns it into a CSS color.
     */
    private static final String TEXT_COLOR_PARAM = "@TEXT_COLOR@";
    private static final String BACKGROUND_COLOR_PARAM = "@BACKGROUND_COLOR@";
    private static final String LINK_COLOR_PARAM = "@LINK_COLOR@";
    private static final String ACTIVE_COLOR_PARAM = "@ACTIVE_COLOR@";
    private static final String HOVER_COLOR_PARAM = "@HOVER_COLOR@";
    private static final String VISITED_COLOR_PARAM = "@VISITED_COLOR@";
    /**
     * MIME type and encoding passed to loadDataWithBaseURL for every page.
     */
    private static final String CONTENTTYPE = "text/html";
    private static final String ENCODING = "utf-8";
    private static final String SCRIPT_PARAM = "@SCRIPT@";

    public StoryView2(Context context) {
        this(context, null);
    }

    public StoryView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.story_content_2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Looked up by id each time, and a null result is tolerated, so a missing tab simply saves
        // nothing.
        RadioButton rButton = (RadioButton)findViewById(R.id.fullstory_tab);
        if (rButton != null) {
            if (rButton.isChecked())
                outState.putBoolean(SAVED_TAB_STATE, true);
        }
    }
    
    /**
     * Checking the full-story button from code fires the group listener, which reloads the full
     * story. Clearing mViewInitialized first keeps that reload from calling reportFullStoryView.
     */
    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        if (inState.getBoolean(SAVED_TAB_STATE, false)) {
            mViewInitialized = false;
            RadioButton rButton = (RadioButton)findViewById(R.id.fullstory_tab);
            rButton.setChecked(true);
            mViewInitialized = true;
        }
    }

    /**
     * Reports the full story only when the tab bar is visible and its full-story tab is checked.
     * Any other case counts as an abstract view, including paid stories and stories with no HTML
     * text, where the bar is hidden.
     */
    @Override
    public void onFinishedScroll() {
        if (mStory != null) {
            RadioGroup group = (RadioGroup) findViewById(R.id.abstract_fullstory_bar);
            if (group != null && group.getVisibility() == View.VISIBLE) {
                RadioButton rButton = (RadioButton)findViewById(R.id.fullstory_tab);
                if (rButton != null && rButton.isChecked())
                    mStory.reportFullStoryView();
                else
                    mStory.reportAbstractView();
            }
            else {
                mStory.reportAbstractView();
            }
        }
    }
    
    @Override
    public void onFinishedProgress(MppServerBase ps, int completionCode) {
        super.onFinishedProgress(ps, completionCode);
        int id = ps.getCallId();
        if (Diagnostics.getInstance().isEnabled(4))
            Diagnostics.d("StoryView", Integer.toString(id));
        // Only completion of call id 316 gets extra handling; every other id ends after the
        // superclass call and the optional log line.
        switch (id) {
            case 316:
                post(mFinishedProgressTask);
                break;
        }
    }

    /**
     * Ignores the item and rect it is given; the posted task reads the article image again from
     * mStory on the UI thread.
     */
    @Override
    public void onImageReady(Enclosure item, Rect rc) {
        post(mUpdateStoryImage);
    }

    /**
     * Does nothing, so the image layout that initialize hid stays hidden.
     */
    @Override
    public void onImageError(Enclosure item, int errorcode) {
    }

    final Runnable mUpdateStoryImage = new Runnable() {
        public void run() 
        {
            if (Diagnostics.getInstance().isEnabled(4))
                Diagnostics.d("StoryView", "mUpdateStoryImage:" + mStory.getTitle());
            // If the bitmap is still null when the task runs, nothing changes on screen.
            Enclosure imgEnc = mStory.getArticleImage();
            if (imgEnc != null) {
                Bitmap bitmap = imgEnc.getBitmap();
                if (bitmap != null) 
                    setImage(bitmap);
            }
        }
    };

    final Runnable mFinishedProgressTask = new Runnable() {
        public void run() 
        {
            if (Diagnostics.getInstance().isEnabled(4))
                Diagnostics.d("StoryView", "Finished Progress:" + mStory.getId());
            BaseActivity activity = (BaseActivity) StoryView2.this.getContext();
            if (activity != null)
                activity.hideProgress();

            // Any code other than 200 shows the connection-error layout and hides the ad layout. A
            // code of 200 hides only the error layout and leaves the ad layout as it was.
            if (mCompletionCode != 200) {
                connErrLayout.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.GONE);
            } else {
                connErrLayout.setVisibility(View.GONE);
            }
            
            // Shows the bar and enables the full-story tab whenever HTML text exists. Unlike
            // initialize, this step does not check Configuration.isFullStorySupported or whether
            // the story is paid.
            if (mStory.getHtmlText().length() != 0) {
                RadioGroup group = (RadioGroup) findViewById(R.id.abstract_fullstory_bar);
                group.setVisibility(View.VISIBLE);
                RadioButton rButton = (RadioButton)findViewById(R.id.fullstory_tab);
                rButton.setEnabled(true);
            }
        }

    };

    /**
     * mStory must already be set, because a null story returns before super.initialize runs and
     * leaves the view unchanged.
     */
    @Override
    public void initialize(String bookmarkId, String storyID, int selNdx, int totalcount) {
        if (mStory == null) 
            return;
        
        if (Diagnostics.getInstance().isEnabled(4))
            Diagnostics.d("StoryView", "init Item:" + mStory.getId());
        super.initialize(bookmarkId, storyID, selNdx, totalcount);

        // Recycling the previous story's image forces setImage to build a new one, since setImage
        // reuses mFullImage while it is non-null and not recycled.
        if (mFullImage != null) {
            mFullImage.recycle();
            mFullImage = null;
        }

        WebView webview = (WebView) findViewById(R.id.abstract_content);
        webview.clearView();

        mStorySplitRequired = false;

        // The bar is shown only when full stories are supported and the story has HTML text; paid
        // stories hide it again further down.
        int visibility = View.GONE;

        if (Configuration.isFullStorySupported() && mStory.getHtmlText().length() > 0)
            visibility = View.VISIBLE;

        RadioGroup group = (RadioGroup) findViewById(R.id.abstract_fullstory_bar);
        group.setOnCheckedChangeListener(onCheckedChangeListener);
        group.setVisibility(visibility);

        RadioButton rButton = (RadioButton)findViewById(R.id.abstract_tab);
        // setChecked on a button that is already checked fires no change, so the direct
        // onCheckedChanged call near the end is what makes sure the abstract is loaded.
        rButton.setChecked(true);

        vZoom.setVisibility(View.GONE);
        vPartialText.setVisibility(View.GONE);
        vCredit.setVisibility(View.GONE);
        vFullView.setVisibility(View.GONE);

        TextView vTitle = (TextView) findViewById(R.id.story_title);
        vTitle.setText(mStory.getTitle());
        TextView vTimestamp = (TextView) findViewById(R.id.story_timestamp);

        if (mStory.isUndated()) {
            vTimestamp.setVisibility(View.GONE);
        } else {
            // The timestamp shows the long date, a space and the time, both formatted by Utils for
            // the current context.
            Date dt = new Date(mStory.getTimestampLong());
            String strDate = Utils.formatDateLong(getContext(), dt, true) + " " + Utils.formatTime(getContext(), dt);
            vTimestamp.setText(strDate);
            vTimestamp.setVisibility(View.VISIBLE);
        }

        TextView vAuthor = (TextView) findViewById(R.id.story_author);
        String author = mStory.getAuthor();
        if (author == null || author.length() == 0) {
            vAuthor.setVisibility(View.GONE);
        } else {
            // The prefix is added only when it is missing: if the prefix text is "P ", an author
            // "X" becomes "P X" and "P X" stays as it is.
            String authorPrefix = getResources().getText(R.string.author) + " ";
            if (!author.startsWith(authorPrefix))
                author = authorPrefix + author;
            vAuthor.setText(author);
            vAuthor.setVisibility(View.VISIBLE);
        }

        if (mStory.isNoImage() || !AppSettings.getInstance().getDownloadImages()) {
            storyImgLayout.setVisibility(View.GONE);
        } else {
            Enclosure imgEnc = mStory.getArticleImage();
            if (imgEnc != null) {
                Bitmap bitmap = imgEnc.getBitmap();
                if (bitmap != null) {
                    setImage(bitmap);
                } else {
                    storyImgLayout.setVisibility(View.GONE);
                    // When the bitmap is not loaded yet, the image area stays hidden and this view
                    // is registered to be told; onImageReady then posts mUpdateStoryImage.
                    imgEnc.setImageReadyListener(this, null);
                }
            } else {
                storyImgLayout.setVisibility(View.GONE);
            }
        }

        float size = mSettings.getTextSize();
        // The title is 6 points larger, capped at 24, and the timestamp and author are 2 points
        // smaller. For example, size 14 gives 20 and 12, and size 22 gives 24 (capped from 28) and
        // 20.
        float title_size = size + 6;
        if (title_size > 24)
            title_size = 24;
        float timestamp_size = size - 2;

        vTitle.setTextSize(title_size);
        vTimestamp.setTextSize(timestamp_size);
        vAuthor.setTextSize(timestamp_size);

        WebSettings webSettings = webview.getSettings();

        // Exact float matches map only 8, 12, 14, 18 and 22 to WebView text sizes; any other
        // value, for example 16, falls back to NORMAL.
        if (size == 8) {
            webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        } else if (size == 12) {
            webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        } else if (size == 14) {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        } else if (size == 18) {
            webSettings.setTextSize(WebSettings.TextSize.LARGER);
        } else if (size == 22) {
            webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        } else {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        }

        View top = (View) findViewById(R.id.subscription_up);
        View bottom = (View) findViewById(R.id.subscription_down);
        // Paid stories show each subscribe control only when its configuration flag is on, and
        // always hide the tab bar so only the abstract can be read. Stories that are not paid hide
        // both controls.
        if (mStory.isPaid()) {
            if (Configuration.userRegistrationEnableItemSubscribeControlTop()) {
                top.setVisibility(View.VISIBLE);
                top.setOnClickListener(mOnSubscribeListener);
            }
            
            if (Configuration.userRegistrationEnableItemSubscribeControlBottom()) {
                bottom.setOnClickListener(mOnSubscribeListener);
                bottom.setVisibility(View.VISIBLE);
            }
            
            group.setVisibility(View.GONE);

        } else {
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        }

        // Loads the abstract and scrolls to the top before mViewInitialized is set.
        onCheckedChangeListener.onCheckedChanged(group, R.id.abstract_tab);
        ScrollView scrollView = (ScrollView) findViewById(R.id.abstract_scroll);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        mViewInitialized = true;
    }

    @Override
    public void handleZoomImage() {
    }

    /**
     * Rebuilds and reloads the whole page on each tab change. It enables JavaScript and registers
     * a new interface bound to the current mStory every time.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            String html;
            StringBuilder sbContent = new StringBuilder();

            WebView webview = (WebView) findViewById(R.id.abstract_content);
            webview.getSettings().setJavaScriptEnabled(true);      
            webview.addJavascriptInterface(new JavaScriptInterface(getContext(), mStory), "Android");
            
            webview.setBackgroundColor(getContext().getResources().getColor(
                    R.color.color_window_background_article));
            webview.clearView();

            ScrollView scrollView = (ScrollView) findViewById(R.id.abstract_scroll);
            scrollView.fullScroll(ScrollView.FOCUS_UP);

            html = HTMLBegin;

            int color = getContext().getResources().getColor(R.color.color_window_text_article);
            // toHexString gives eight digits for a color whose alpha byte is at least 0x10, and
            // substring(2) drops the alpha. For example, 0xFF336699 becomes "ff336699" and then
            // "336699".
            String hColor = Integer.toHexString(color).substring(2);
            html = html.replace(TEXT_COLOR_PARAM, hColor);
            hColor = Integer.toHexString(getContext().getResources().getColor(
                    R.color.color_window_background_article)).substring(2);
            html = html.replace(BACKGROUND_COLOR_PARAM, hColor);

            hColor = Integer.toHexString(getContext().getResources().getColor(
                    R.color.color_selection_link)).substring(2);
            html = html.replace(LINK_COLOR_PARAM, hColor);
            hColor = Integer.toHexString(getContext().getResources().getColor(
                    R.color.color_selection_link_active)).substring(2);
            html = html.replace(ACTIVE_COLOR_PARAM, hColor);
            hColor = Integer.toHexString(getContext().getResources().getColor(
                    R.color.color_selection_link_hover)).substring(2);
            html = html.replace(HOVER_COLOR_PARAM, hColor);
            hColor = Integer.toHexString(getContext().getResources().getColor(
                    R.color.color_selection_link_visited)).substring(2);
            html = html.replace(VISITED_COLOR_PARAM, hColor);
           
            // Chooses which script fills the placeholder from the image-links setting, so image
            // click handling follows the setting each time a page is built.
            if (AppSettings.getInstance().noimagelinks())
                html = html.replace(SCRIPT_PARAM, SCRIPT_DISABLED);
            else
                html = html.replace(SCRIPT_PARAM, SCRIPT_ENABLED);
            
            // Views are reported only after initialization has finished. Any checkedId other than
            // the two tabs leaves the WebView cleared and loads nothing.
            if (checkedId == R.id.abstract_tab) {
                if (mViewInitialized)
                    mStory.reportAbstractView();
                sbContent.append(html);
                sbContent.append(mStory.getAbstractText());
                sbContent.append(HTMLEnd);
                // A null base URL loads the page with no origin to resolve relative links against.
                webview.loadDataWithBaseURL(null, sbContent.toString(), CONTENTTYPE, ENCODING, null);

            } else if (checkedId == R.id.fullstory_tab) {
                if (mViewInitialized)
                    mStory.reportFullStoryView();

                sbContent.append(html);
                sbContent.append(mStory.getStoryText());
                sbContent.append(HTMLEnd);
                webview.loadDataWithBaseURL(null, sbContent.toString(), CONTENTTYPE, ENCODING, null);
            }
        }

    };
    

    /**
     * Returns at once for a null bitmap; otherwise it shows the image area and fits the image to
     * the screen width.
     */
    void setImage(Bitmap image) {
        if (image == null)
            return;
        
        if (Diagnostics.getInstance().isEnabled(4))
            Diagnostics.d("StoryView", "setImage Story:" + mStory.getId());
        
        storyImgLayout.setVisibility(View.VISIBLE);
        storyImgLayout.setGravity(1);
        
        // An existing, unrecycled mFullImage is reused, so only the first call after initialize
        // scales the bitmap.
        if (mFullImage == null || mFullImage.isRecycled())
        {
        int h = image.getHeight();
        int w = image.getWidth();

        WindowManager wMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wMgr.getDefaultDisplay().getMetrics(dm);
        // Available width is the screen width minus Utils.getPixels for 40. For example, with a
        // screen 720 px wide and 80 px of margin, layout_w is 640, and an 800x600 image gets ratio
        // 0.8 and becomes 640x480.
        int layout_w = dm.widthPixels - Utils.getPixels(Configuration.getApplicationContext(), 40);
        if (w > layout_w) {
            double ratio = (double)layout_w / w;
            w = layout_w;
            h = (int)(h * ratio);
            try {
                mFullImage = Bitmap.createScaledBitmap(image, w, h, true);
            } catch (OutOfMemoryError e) {
                Diagnostics.e("StoryView", e);
                System.gc();
            }
        } else {
            // An image no wider than the layout is used as it is, with no scaled copy made.
            mFullImage = image;
        }
        }

        if (mFullImage != null) {
            // With more than one image, the caption is formatted with 1 and the total, for example
            // (1, 5); with a single image a fixed "click to view" string is used.
            int imgCount = mStory.getImageCount();
            if (imgCount > 1) {
                String fmt = getResources().getString(R.string.photo_of_click);
                String imageCounts = String.format(fmt, 1, imgCount);
                vCredit.setText(imageCounts);
            } else {
                vCredit.setText(R.string.click_to_view);
            }

            vCredit.setVisibility(View.VISIBLE);
            vFullView.setVisibility(View.VISIBLE);
            vThumbImage.setOnClickListener(mOnClickFullImages);
            vThumbImage.setImageBitmap(mFullImage);
        }
    }

}
