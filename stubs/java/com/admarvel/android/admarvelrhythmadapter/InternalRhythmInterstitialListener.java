// Stand-in for the AdMarvel Rhythm adapter's interstitial event listener (no ads served; nothing is forwarded).
package com.admarvel.android.admarvelrhythmadapter;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.qualara.sdk.NoAdReason;
import com.qualara.sdk.display.AdEventListener;
import com.qualara.sdk.display.InterstitialAdView;

class InternalRhythmInterstitialListener implements AdEventListener<InterstitialAdView> {
    /**
     * Both arguments are dropped here, while the real adapter keeps them to report Rhythm ad
     * events back to AdMarvel.
     */
    InternalRhythmInterstitialListener(AdMarvelInterstitialAdapterListener listener, AdMarvelAd ad) {
    }

    public void onAdReady(InterstitialAdView view) {
    }

    public void onAdReceived(InterstitialAdView view) {
    }

    public void onNoAdReceived(InterstitialAdView view, NoAdReason reason) {
    }

    public void onWillRequestAd(InterstitialAdView view) {
    }
}
