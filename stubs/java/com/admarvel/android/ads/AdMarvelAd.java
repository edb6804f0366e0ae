// Stand-in for the AdMarvel ad SDK's ad description handed to network adapters (no ads served).
package com.admarvel.android.ads;

public class AdMarvelAd {
    public enum AdType { ERROR }

    private String pubId, errorReason, creativeType;
    private AdType adType;
    private int errorCode;
    private boolean test;

    public String getPubId() { return pubId; }
    public void setPubId(String pubId) { this.pubId = pubId; }
    public void setAdType(AdType adType) { this.adType = adType; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public void setErrorReason(String errorReason) { this.errorReason = errorReason; }
    public String getCreativeType() { return creativeType; }
    public void setCreativeType(String creativeType) { this.creativeType = creativeType; }
    public boolean isTest() { return test; }
    public void setTest(boolean test) { this.test = test; }
}
