// Stand-in for the AdMarvel ad SDK's interstitial adapter callback type (no ads served).
package com.admarvel.android.ads;

public interface AdMarvelInterstitialAdapterListener {
}
