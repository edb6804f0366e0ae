// Stand-in for the AdMarvel ad SDK's network adapter base (no ads served; the SDK stand-in loads no adapter).
package com.admarvel.android.ads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class AdMarvelAdapter {
    protected abstract AdMarvelAd loadAd(AdMarvelAd ad, AdMarvelXMLReader reader);
    public abstract View requestNewAd(AdMarvelAdapterListener listener, Context context, AdMarvelAd ad, Map<String, String> targetParams, int bgColor, int fontColor);
    protected abstract void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener listener, Context context, AdMarvelAd ad, Map<String, String> targetParams, int bgColor, int fontColor);
    protected abstract String getAdnetworkSDKVersionInfo();
    public abstract String getAdapterVersion();
    protected abstract void initialize(Context context, Map<AdMarvelUtils.SDKAdNetwork, String> pubIds, AdMarvelInitializeListener listener);
    protected abstract void uninitialize(Context context, Map<AdMarvelUtils.SDKAdNetwork, String> pubIds);
    protected abstract void displayInterstitial(Context context, String metaData);
    protected abstract void cleanupView(View view);
    protected abstract void resume(Context context, Map<AdMarvelUtils.SDKAdNetwork, String> pubIds);
    protected abstract void pause(Context context, Map<AdMarvelUtils.SDKAdNetwork, String> pubIds);
}
