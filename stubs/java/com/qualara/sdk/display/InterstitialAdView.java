// Stand-in for the Rhythm ad SDK's interstitial: serves no ad; each request is answered noAd after it returns, so it is never ready to show.
package com.qualara.sdk.display;

import android.content.Context;

public class InterstitialAdView
{
    private AdEventListener<InterstitialAdView> listener;

    public InterstitialAdView(Context context) { }

    public InterstitialAdView(Context context, AdUnit unit) { }

    public void setTargeting(String targeting) { }

    public void setAdEventListener(AdEventListener<InterstitialAdView> listener) { this.listener = listener; }

    public void requestNewAd() { AdView.answerNoAd(listener, this); }

    public void showAsTakeover() { }
}
