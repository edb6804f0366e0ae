// Stand-in for the AdMarvel ad SDK's banner view: serves no ad; each request is answered "no ad found" after it returns.
package com.admarvel.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.Map;

public class AdMarvelView extends LinearLayout {
    public interface AdMarvelViewListener {
        void onRequestAd(AdMarvelView view);
        void onReceiveAd(AdMarvelView view);
        void onFailedToReceiveAd(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason reason);
        void onClickAd(AdMarvelView view, String url);
        void onClose();
        void onExpand();
    }

    private AdMarvelViewListener mListener;

    public AdMarvelView(Context context) {
        super(context);
    }

    public void setTextFontColor(int color) {
    }

    public void setEnableAutoScaling(boolean enable) {
    }

    public void setEnableImageView(boolean enable) {
    }

    public void setListener(AdMarvelViewListener listener) {
        mListener = listener;
    }

    public void requestNewAd(Map<String, String> targetParams, String partnerId, String siteId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AdMarvelViewListener l = mListener;
                if (l != null) {
                    l.onRequestAd(AdMarvelView.this);
                    // Each request here is answered "no ad found" with code 204, posted to the
                    // main thread; the SDK's own view asks its ad server for an ad.
                    l.onFailedToReceiveAd(AdMarvelView.this, 204, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
