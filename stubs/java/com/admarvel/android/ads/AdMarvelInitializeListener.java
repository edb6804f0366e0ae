// Stand-in for the AdMarvel ad SDK's adapter initialisation callback (no ads served).
package com.admarvel.android.ads;

public interface AdMarvelInitializeListener {
    void onInitialized(AdMarvelUtils.SDKAdNetwork network);
}
