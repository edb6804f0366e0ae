/*
 * Displays web content in a WebView, either from a page URL loaded directly or from a story
 * fetched on a background MppContent thread and wrapped in a minimal HTML page. onCreate reads
 * every option from the launching intent: an optional title resource, the USENAVBAR flag,
 * WEBVIEWURL and CONTENTURL. The shared mHandleWebClick client sends non-web schemes to other
 * apps. Its page start and finish callbacks drive the progress indicator and the enabled state of
 * the back, forward, stop and refresh buttons.
 */
package com.handmark.mpp.controller.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppContent;
import com.handmark.mpp.server.MppServerBase;

public class Web extends BaseActivityController
{
	public static final String TITLE = "Label";
	public static final String DIALOGTITLEID = "DialogTitleId";
	public static final String WEBVIEWURL = "WebViewUrl";
	public static final String CONTENTURL = "ContentUrl";
	
	private static final String ENCODING = "utf-8"; 
	private static final String CONTENTTYPE = "text/html";
	
	/**
	 *  HTML formatting for the story.
	 */
	private static final String HTMLBegin = "<html><body><meta http-equiv=\"Content-Type\"content=\"text/html; charset=UTF-8\"/>";
	private static final String HTMLEnd = "</body></html>";
	
	
	@Override
	public void onCreate(BaseActivity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);
		
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// A missing extra reads as 0, which means no title, so the layout's own title text stays.
		int titleid = getIntent().getIntExtra(DIALOGTITLEID, 0);
		if (titleid != 0)
		{
			TextView title = (TextView) findViewById(R.id.dialog_title);
			if (title != null)
			{
				title.setText(titleid);
			}
		}
		
		if (getIntent().getBooleanExtra("USENAVBAR", false))
		{
			findViewById(R.id.navbar_icon_container).setVisibility(View.VISIBLE);
			findViewById(R.id.back).setOnClickListener(mOnClickBack);
			// All four buttons start disabled, and onPageStarted and onPageFinished enable them as
			// the page and its history allow.
			findViewById(R.id.back).setEnabled(false);
			findViewById(R.id.forward).setOnClickListener(mOnClickForward);
			findViewById(R.id.forward).setEnabled(false);
			findViewById(R.id.stop).setOnClickListener(mOnClickStop);
			findViewById(R.id.stop).setEnabled(false);
			findViewById(R.id.refresh).setOnClickListener(mOnClickRefresh);
			findViewById(R.id.refresh).setEnabled(false);
		}
		

		WebView web = ((WebView) findViewById(R.id.web_view));
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setPluginsEnabled(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
        
		String url = getIntent().getStringExtra(WEBVIEWURL);
		// A null or empty URL skips this path; if CONTENTURL is also set, its load below follows
		// this one in the same WebView.
		if (url != null && url.length() > 0)
		{
			web.setWebViewClient(mHandleWebClick);
			web.loadUrl(url);
		}
		url = getIntent().getStringExtra(CONTENTURL);
		if (url != null && url.length() > 0)
		{
			String loadingText = getContext().getString(R.string.loading);		
			// The loading text shows while the story downloads. Unless WEBVIEWURL was also given,
			// no client is attached until onFinishedProgress, so this placeholder does not touch
			// the progress indicator or the navbar.
			web.loadDataWithBaseURL(null, loadingText, CONTENTTYPE, ENCODING, null);
			String title = getIntent().getStringExtra(TITLE);
			if (title == null)
				title = "";		
			MppContent content =  new MppContent(this, url, title);
			if (content != null)
			{
				new Thread(content).start();	
			}
		}
	}

	@Override
	public void onFinishedProgress(MppServerBase server, int completionCode)
	{		
		// The cast assumes the reporting server is the MppContent started in onCreate, the only
		// server this class starts.
		String data = ((MppContent) server).getStoryHtml();
		WebView web = (WebView) findViewById(R.id.web_view);
		// The story is wrapped in HTMLBegin and HTMLEnd, whose meta tag declares UTF-8 to match
		// ENCODING.
		data = HTMLBegin + data + HTMLEnd;
		web.loadDataWithBaseURL(null, data, CONTENTTYPE, ENCODING, null);	
		web.setWebViewClient(mHandleWebClick);
	}
	
	View.OnClickListener mOnClickBack = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			WebView web = (WebView) findViewById(R.id.web_view);
			web.goBack();
		}
	};
	View.OnClickListener mOnClickForward = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			WebView web = (WebView) findViewById(R.id.web_view);
			web.goForward();
		}
	};
	View.OnClickListener mOnClickStop = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			WebView web = (WebView) findViewById(R.id.web_view);
			web.stopLoading();
		}
	};
	View.OnClickListener mOnClickRefresh = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			WebView web = (WebView) findViewById(R.id.web_view);
			web.reload();
		}
	};
	
	WebViewClient mHandleWebClick = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean result = false;
			// Only http and https links stay in the WebView, since returning false lets it load
			// them; any other scheme, such as a tel: link, is sent out as an ACTION_VIEW intent.
			if (!url.startsWith("http://") && !url.startsWith("https://"))
			{
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try
				{
					getContext().startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
				}
				// Returns true even when no activity handled the intent, so the WebView never
				// loads such a link itself.
				result = true;
			}
			return result;
		}
		
		@Override
        public void onPageFinished(WebView view, String url)
        {
			getActivity().hideProgress();
			// With USENAVBAR set, back and forward mirror the WebView history, stop turns off and
			// refresh turns on now that loading has ended.
			if (getIntent().getBooleanExtra("USENAVBAR", false))
			{
				if (view.canGoBack())
				{
					findViewById(R.id.back).setEnabled(true);
				}
				else
				{
					findViewById(R.id.back).setEnabled(false);
				}
				if (view.canGoForward())
				{
					findViewById(R.id.forward).setEnabled(true);
				}
				else
				{
					findViewById(R.id.forward).setEnabled(false);
				}
				findViewById(R.id.stop).setEnabled(false);
				findViewById(R.id.refresh).setEnabled(true);
			}
            super.onPageFinished(view, url);
        }
		
		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
			getActivity().showProgress();
			if (getIntent().getBooleanExtra("USENAVBAR", false))
			{
				findViewById(R.id.stop).setEnabled(true);
				findViewById(R.id.refresh).setEnabled(false);
			}
            super.onPageStarted(view, url, favicon);
        }
	};
}
