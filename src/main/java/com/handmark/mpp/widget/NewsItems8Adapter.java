/*
 * Renders the bookmark itself as a final list entry showing an HTML5 page in a WebView, and leaves
 * every other entry to the base adapter. After the base refresh, updateAvailableItems appends the
 * bookmark, and getView loads its "src" URL with the ${username} and ${location} placeholders
 * filled in. getView also copies the bookmark's link_open_with value into mLinkHandlerType, which
 * MyWebViewClient reads when a link is tapped, so getView must bind the page before links are
 * followed. MyWebViewClient shows and hides the hosting BaseActivity's progress indicator around
 * each page load. MyWebChromeClient grants geolocation only to the loaded URL's origin and limits
 * database quota growth.
 */
package com.handmark.mpp.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.GeoLocation;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.LocationUtils;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;

public class NewsItems8Adapter extends BaseItemsAdapter {

	/**
	 * Written by getView and read by every MyWebViewClient this adapter creates, so the most
	 * recently bound bookmark's link mode applies to all of them.
	 */
	int mLinkHandlerType = 0;
	private static final int MODAL = 0;
	private static final int BROWSER = 1;
	private static final int FRAME = 2;
	
	public NewsItems8Adapter(String bookmarkId, BaseAdapter parent, int noItemsStringId) {
		super(bookmarkId, parent, noItemsStringId);	
	} 
	
	@Override
	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) {
		// The bookmark is appended after the base refresh, so it ends up as the last entry, behind
		// whatever items the base adapter placed.
		super.updateAvailableItems(bRefreshData, bInsertAds);
		// add bookmark for HTML5 view
		Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);
		mItems.add(bookmark);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		Object item = getItem(position);	
		View newView = null;		
		if (item instanceof Bookmark) {	// show HTML5
			WebView webview;
			// A recycled view is reused only if it is this web layout, so the settings applied
			// when it was inflated still hold; otherwise a fresh layout is inflated.
			if ((convertView != null) && (convertView.getId() == R.id.news_items_8_layout))
			{ // reuse of view	
				newView = convertView;
				webview = (WebView)newView.findViewById(R.id.webview_instance);
			}
			else
			{
				newView = LayoutInflater.from(context).inflate(R.layout.news_items_8, null);
				webview = (WebView)newView.findViewById(R.id.webview_instance);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setPluginsEnabled(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.getSettings().setSupportZoom(true);
				webview.getSettings().setBuiltInZoomControls(true);
				webview.getSettings().setGeolocationEnabled(true);
				webview.getSettings().setDomStorageEnabled(true);
				webview.getSettings().setAppCacheEnabled(true);
				webview.getSettings().setDatabaseEnabled(true);
				webview.setVerticalScrollBarEnabled(false);
				// getDir creates the private "database" directory if needed, giving WebView
				// database storage a fixed app-private location.
				String databasePath = context.getDir("database", Context.MODE_PRIVATE).getPath();
				webview.getSettings().setDatabasePath(databasePath);
				
			}

			Bookmark bookmark = (Bookmark)item;			
			String url = bookmark.getProperty("src");			
			url = url.replace("${username}", AppSettings.getInstance().getUser());			
			GeoLocation location = LocationUtils.getGeoLocation(context);
			if (location != null) {
				url = url.replace("${location}", location.toString());
			}
			else {
				url = url.replace("${location}", "");
			}

			// Read before the page loads, so links tapped on this page use this bookmark's opening
			// mode.
			mLinkHandlerType = bookmark.link_open_with();
            // An empty URL loads about:blank without installing the clients or showing progress,
            // so no hideProgress is needed.
            if (url.length() == 0) {
            	Diagnostics.e("BaseItemsAdapter", "bookmark.getProperty(src) == EMPTY");
                webview.loadUrl("about:blank");
            }
            else {
            	((BaseActivity)parent.getContext()).showProgress();
            	webview.setWebViewClient(new MyWebViewClient());
            	// The chrome client keeps the final URL so geolocation prompts can be checked
            	// against its origin.
            	webview.setWebChromeClient(new MyWebChromeClient(url));                
            	webview.loadUrl(url);
            	webview.requestFocus(View.FOCUS_DOWN);
            }

		}
		
		if (newView == null) {
			newView = super.getView(position, convertView, parent);
		}
		return newView;
	}
	
	class MyWebViewClient extends WebViewClient {				
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {		
			Context context = view.getContext();
			boolean bReturnValue = false;
			// check link opening method in Bookmark
			switch (mLinkHandlerType) {				
				case MODAL:										
					// http and https links open in the app's own web activity; other schemes such
					// as mailto: or tel: go to whichever app handles ACTION_VIEW, and are silently
					// dropped if none exists.
					if (url.startsWith("http://") || url.startsWith("https://")) {				
						Intent intent2 = new Intent(context, GenericActivity.class);
						intent2.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Web");
						intent2.putExtra("LAYOUT_ID", R.layout.webview_activity);										
						intent2.putExtra("USENAVBAR", true);
						intent2.putExtra("WebViewUrl", url);
						context.startActivity(intent2);					
					}
					else {							
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));	
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
						}
					}
					bReturnValue = true;
					break;
				case BROWSER:					
					Intent intentHandler = new Intent(Intent.ACTION_VIEW);
					intentHandler.setData(Uri.parse(url));	
					try {
						context.startActivity(intentHandler);
					} catch (ActivityNotFoundException e) {
					}
					bReturnValue = true;
					break;
			}			
			return bReturnValue;
		}
		
        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	((BaseActivity)view.getContext()).hideProgress();
       }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	((BaseActivity)view.getContext()).showProgress();
        }
    }
	
	class MyWebChromeClient extends WebChromeClient {   
		
		private final String mContentUrl;
		
		MyWebChromeClient(String contentUrl) {
			mContentUrl = contentUrl;
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		    // grant geolocation permission to the page the bookmark points to
		    callback.invoke(origin, isSameOrigin(origin, mContentUrl), false);
		}
		
		private boolean isSameOrigin(String origin, String url) {
			if (origin == null || url == null) {
				return false;
			}
			Uri a = Uri.parse(origin);
			Uri b = Uri.parse(url);
			String schemeA = a.getScheme();
			String hostA = a.getHost();
			// An origin without a scheme or host never matches, so geolocation is refused.
			if (schemeA == null || hostA == null) {
				return false;
			}
			return schemeA.equalsIgnoreCase(b.getScheme())
					&& hostA.equalsIgnoreCase(b.getHost())
					&& portOf(a) == portOf(b);
		}
		
		/**
		 * Uri reports -1 when no port is given; only http and https get default ports, so two
		 * port-less URIs of another shared scheme still compare equal.
		 */
		private int portOf(Uri uri) {
			int port = uri.getPort();
			if (port == -1) {
				if ("https".equalsIgnoreCase(uri.getScheme())) {
					return 443;
				}
				if ("http".equalsIgnoreCase(uri.getScheme())) {
					return 80;
				}
			}
			return port;
		}
			
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, 
				long estimatedSize, 
				long totalUsedQuota, 
				WebStorage.QuotaUpdater quotaUpdater) {
			if (Diagnostics.getInstance().isEnabled(4)){
				Diagnostics.d("BaseItemsAdapter", "onExceededDatabaseQuota");
			}
	        // Requests under 10485760 bytes (10 MiB) are granted at the estimated size; larger
	        // ones keep the current quota.
	        if (estimatedSize < 10485760L) {
	        	if (Diagnostics.getInstance().isEnabled(4)){
	        		Diagnostics.d("BaseItemsAdapter", "MyWebChromeClient - update quota to estimatedSize="+estimatedSize);
	        	}
	        	quotaUpdater.updateQuota(estimatedSize);
	        } 
	        else {
	        	Diagnostics.w("BaseItemsAdapter", "MyWebChromeClient - quota exceeded");
	        	// Re-granting the current quota means the database cannot grow; e.g. an estimate
	        	// of 5242880 bytes is granted, but 20971520 is not.
	        	quotaUpdater.updateQuota(currentQuota);
	        }
		}
	
   	}
}
