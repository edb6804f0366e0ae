/*
 * Loads the configured help URL into a WebView that keeps clicked links inside itself and shows
 * the activity's progress indicator while each page loads. The FAQ button opens the FAQ URL in an
 * external viewer when that URL is non-empty; otherwise the button is hidden.
 */
package com.handmark.mpp.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

public class Help extends BaseActivityController {
    private static final String TAG = "BaseActivityController";

    public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        String url = Configuration.help_url();
        Diagnostics.d(TAG, "Help URL: " + url);
        WebView web = (WebView)activity.findViewById(R.id.web_view);
        web.setWebViewClient(mHandleWebClick);
        web.loadUrl(url);
        Button faqButton = (Button)activity.findViewById(R.id.faqs_btn);
        // An empty FAQ URL hides the button entirely rather than leaving it without a listener.
        if (Configuration.help_faq_url().length() > 0)
        {
        	faqButton.setOnClickListener(mOnClickFAQS);
        }
        else
        {
        	faqButton.setVisibility(View.GONE);
        }
    }

    View.OnClickListener mOnClickFAQS = new View.OnClickListener() {
        public void onClick(View v) {
        	// ACTION_VIEW lets the system pick an app that can show the FAQ URL.
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	Uri url = Uri.parse(Configuration.help_faq_url());
        	intent.setData(url);
        	getActivity().startActivity(intent);
        }
    };

    WebViewClient mHandleWebClick = new WebViewClient() {
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            // Returning false makes the WebView load each clicked link itself instead of handing
            // it to another app.
            return false;
        }
        
    	public void onPageFinished(WebView view, String url) {
    		// Pairs with showProgress in onPageStarted, so the indicator is visible for each page
    		// load.
    		getActivity().hideProgress();
    		super.onPageFinished(view, url);
    	}
    	
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		getActivity().showProgress();
    		super.onPageStarted(view, url, favicon);
    	}
    };
}
