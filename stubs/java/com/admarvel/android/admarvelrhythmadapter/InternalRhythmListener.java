// Stand-in for the AdMarvel Rhythm adapter's event listener (no ads served; nothing is forwarded).
package com.admarvel.android.admarvelrhythmadapter;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.qualara.sdk.NoAdReason;
import com.qualara.sdk.display.AdEventListener;
import com.qualara.sdk.display.AdView;

class InternalRhythmListener implements AdEventListener<AdView> {
    InternalRhythmListener(AdMarvelAdapterListener listener, AdMarvelAd ad) {
    }

    public void onAdReady(AdView view) {
    }

    public void onAdReceived(AdView view) {
    }

    public void onNoAdReceived(AdView view, NoAdReason reason) {
    }

    public void onWillRequestAd(AdView view) {
    }
}
