// Stand-in for the xAd local-ad view: serves no ad; each request is answered as failed (no content) after it returns.
package com.handmark.xad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.Map;

public class XadView extends LinearLayout {
	private XadViewListener mListener;
	private Object mListing;

	public XadView(Context context) {
		super(context);
	}

	public void setDialEnabled(boolean enabled) {
	}

	public void setBaseUrl(String url) {
	}

	public void setTextFontColor(int color) {
	}

	public void setListingContent(Object listing) {
		mListing = listing;
	}

	public Object getListingContent() {
		return mListing;
	}

	public void setListener(XadViewListener listener) {
		mListener = listener;
	}

	public void requestNewAd(Map<String, String> params, String partnerId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				XadViewListener l = mListener;
				if (l != null) {
					l.onRequestAd(XadView.this);
					l.onFailedToReceiveAd(XadView.this, 204, 0);
				}
			}
		});
	}
}
