package com.handmark.mpp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppFacebook;
import com.handmark.mpp.server.MppServerBase;

/**
 * Facebook sign-in through the content server: the server names its authorization page (call 320),
 * shown in a web view. The page ends at an address whose "sess" parameter is the session; it is
 * stored for sharing and answered with RESULT_OK. Back answers RESULT_CANCELED.
 */
public class FBLoginActivity extends Activity implements ISupportProgress
{
	private static final String SESSION = "sess";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_login);
		((TextView)findViewById(R.id.progress_text)).setText(R.string.fb_connect_title);

		WebView web = (WebView)findViewById(R.id.web_view);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Uri uri = Uri.parse(url);
				String session = uri.isHierarchical() ? uri.getQueryParameter(SESSION) : null;
				if (session != null && session.length() > 0)
				{
					AppSettings.getInstance().setFBSession(session);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		new Thread(new MppFacebook(this, 1, 0, null, null, null, null)).start();
	}

	/**
	 * May come from the request's thread, so the views are changed on the UI thread.
	 */
	public void onFinishedProgress(final MppServerBase ps, int result)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				String url = ((MppFacebook)ps).getFBUrl();
				if (ps.isResponeError() || url == null || url.length() == 0)
				{
					((TextView)findViewById(R.id.progress_text)).setText(ps.getResponeString());
				}
				else
				{
					findViewById(R.id.progress_layout).setVisibility(View.GONE);
					WebView web = (WebView)findViewById(R.id.web_view);
					web.setVisibility(View.VISIBLE);
					web.loadUrl(url);
				}
			}
		});
	}

	public void onStartProgress(MppServerBase ps)
	{
	}

	public void onAccountError(MppServerBase ps)
	{
	}

	public void onCommandCompleted(ISupportSupercall sc)
	{
	}

	public void onCommandError(ISupportSupercall sc)
	{
	}
}
