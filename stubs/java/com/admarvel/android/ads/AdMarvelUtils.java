// Stand-in for the AdMarvel ad SDK's error reasons and ad network names (no ads served).
package com.admarvel.android.ads;

public class AdMarvelUtils {
    public enum ErrorReason { NO_AD_FOUND, NO_NETWORK_CONNECTIVITY }

    public enum SDKAdNetwork { RHYTHM }
}
