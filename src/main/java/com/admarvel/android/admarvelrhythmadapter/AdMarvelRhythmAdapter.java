/*
 * Bridges the ad mediation layer to an external display-ad SDK. loadAd must run first: it copies
 * the publisher id, targeting string, test flag and ad-unit kind from the parsed XML into the
 * AdMarvelAd and into the adUnitType field. requestNewAd then builds a banner AdView, and
 * requestIntersitialNewAd builds an InterstitialAdView that displayInterstitial shows later. Both
 * set the SDK's shared AdParameters (app id, test mode, gender) through static calls and attach
 * listener objects built from the caller's listener and the ad. cleanupView closes the last banner
 * through a weak reference.
 */
package com.admarvel.android.admarvelrhythmadapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAd.AdType;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.qualara.sdk.AdParameters;
import com.qualara.sdk.AdParameters.Gender;
import com.qualara.sdk.display.AdUnit;
import com.qualara.sdk.display.AdView;
import com.qualara.sdk.display.InterstitialAdView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Map.Entry;

public class AdMarvelRhythmAdapter extends AdMarvelAdapter {

    /**
     * Set by loadAd from the "adunit" attribute. It is never reset, so a missing or unrecognised
     * value keeps whatever an earlier loadAd stored; if none was ever stored it stays null and
     * requestIntersitialNewAd falls back to the default constructor.
     */
    private AdUnit adUnitType = null;
    private InternalRhythmListener internalRhythmListener;
    private InternalRhythmInterstitialListener internalRhythmInterstitialListener;
    /**
     * Holds the last requested interstitial; each interstitial request replaces it, and
     * displayInterstitial shows it.
     */
    private InterstitialAdView interstitialAdView;

    /**
     * Reference to the ad view
     */
    private WeakReference<AdView> adViewReference;

    @Override
    protected AdMarvelAd loadAd(AdMarvelAd adMarvelAd, AdMarvelXMLReader adMarvelXMLReader) {

        AdMarvelXMLElement adXMLElement = adMarvelXMLReader.getParsedXMLData();

        // A missing or empty pubid marks the ad as an error, but parsing of the other attributes
        // continues and the ad is still returned.
        String pubid = (String) adXMLElement.getAttributes().get("pubid");
        if (pubid != null && pubid.length() > 0) {
            adMarvelAd.setPubId(pubid);
        } else {
            adMarvelAd.setAdType(AdType.ERROR);
            adMarvelAd.setErrorCode(306);
            adMarvelAd.setErrorReason("Missing SDK publisher id");
        }

        // The targeting string is kept in the creative-type slot; only requestIntersitialNewAd
        // reads it back, to call setTargeting, and the banner path ignores it.
        String targetting = (String) adXMLElement.getAttributes().get("targetting");
        if (targetting != null && targetting.length() > 0) {
            adMarvelAd.setCreativeType(targetting);
        }

        // Only a case-insensitive "true" turns test mode on: "TRUE" gives true, while "yes" or a
        // missing attribute gives false.
        String test = (String) adXMLElement.getAttributes().get("test");
        if (test != null && test.equalsIgnoreCase("true")) {
            adMarvelAd.setTest(true);
        } else {
            adMarvelAd.setTest(false);
        }

        // Matching is exact and case-sensitive, so "banner" matches no branch and leaves
        // adUnitType unchanged.
        String adUnit = (String) adXMLElement.getAttributes().get("adunit");
        if (adUnit != null) {
            if (adUnit.equals("Badge")) {
                adUnitType = AdUnit.badge;
            } else if (adUnit.equals("Banner")) {
                adUnitType = AdUnit.banner;
            } else if (adUnit.equals("FullPageGlossy")) {
                adUnitType = AdUnit.fullPageGlossy;
            } else if (adUnit.equals("Interstitial")) {
                adUnitType = AdUnit.interstitial;
            } else if (adUnit.equals("LargeRectangle")) {
                adUnitType = AdUnit.largeRectangle;
            } else if (adUnit.equals("Leaderboard")) {
                adUnitType = AdUnit.leaderboard;
            } else if (adUnit.equals("MediumRectangle")) {
                adUnitType = AdUnit.mediumRectangle;
            } else if (adUnit.equals("WideSkyscraper")) {
                adUnitType = AdUnit.wideSkyscraper;
            }
        }

        return adMarvelAd;
    }

    @Override
    public View requestNewAd(final AdMarvelAdapterListener adMarvelAdapterListener, final Context context, final AdMarvelAd adMarvelAd, final Map<String, String> targettingParams, final int internalDefaultAdBackground, final int internalAdFontColor) {

        View returnView = null;

        // A new listener replaces the field on every request, so only the latest banner's
        // callbacks are held here.
        internalRhythmListener = new InternalRhythmListener(adMarvelAdapterListener, adMarvelAd);

        // These are static calls rather than per-view settings, so they are shared with the
        // interstitial path, which sets the same values.
        AdParameters.setAppId(adMarvelAd.getPubId());
        AdParameters.setTestMode(adMarvelAd.isTest());
        // Only the first letter counts, case-insensitively: "Male" or "m" gives male and "F" gives
        // female. An empty or other value makes no setGender call.
        if (targettingParams != null) {
            String set = targettingParams.get("GENDER");
            if ((set != null) && (set.length() > 0)) {
                if ((set.toLowerCase().startsWith("m"))) {
                    AdParameters.setGender(Gender.male);
                } else if ((set.toLowerCase().startsWith("f"))) {
                    AdParameters.setGender(Gender.female);
                }
            }
        }

        AdView rhythmAdView = new AdView(context);
        rhythmAdView.setBackgroundColor(internalDefaultAdBackground);
        rhythmAdView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The listener is attached before requestNewAd so that it is in place when the load
        // starts.
        rhythmAdView.setAdEventListener(internalRhythmListener);

        rhythmAdView.requestNewAd();
        returnView = rhythmAdView;
        // Kept weakly so the adapter does not keep the banner reachable on its own; cleanupView
        // closes it through this reference.
        adViewReference = new WeakReference<AdView>(rhythmAdView);

        return returnView;
    }


    @Override
    protected void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener, Context context, AdMarvelAd adMarvelAd, Map<String, String> targetParams, int internalDefaultAdBackground, int internalAdFontColor) {

        // Replaced on each request, like the banner listener; it forwards to the caller's
        // interstitial listener.
        internalRhythmInterstitialListener = new InternalRhythmInterstitialListener(adMarvelInterstitialAdapterListener, adMarvelAd);

        AdParameters.setAppId(adMarvelAd.getPubId());
        AdParameters.setTestMode(adMarvelAd.isTest());

        if (targetParams != null) {
            String set = targetParams.get("GENDER");
            if ((set != null) && (set.length() > 0)) {
                if ((set.toLowerCase().startsWith("m"))) {
                    AdParameters.setGender(Gender.male);
                } else if ((set.toLowerCase().startsWith("f"))) {
                    AdParameters.setGender(Gender.female);
                }
            }
        }

        // adUnitType comes from the most recent loadAd; for example, "Interstitial" yields
        // AdUnit.interstitial here.
        if (adUnitType != null) {
            interstitialAdView = new InterstitialAdView(context, adUnitType);
        } else {
            interstitialAdView = new InterstitialAdView(context);
        }

        // The creative type here is the "targetting" attribute stored by loadAd.
        if (adMarvelAd.getCreativeType() != null) {
            interstitialAdView.setTargeting(adMarvelAd.getCreativeType());
        }

        interstitialAdView.setAdEventListener(internalRhythmInterstitialListener);

        // This only requests the ad; it is shown when displayInterstitial calls showAsTakeover.
        interstitialAdView.requestNewAd();

    }

    @Override
    protected String getAdnetworkSDKVersionInfo() {
        // Builds one diagnostic line from the adapter version, the version the SDK reports and a
        // fixed date string.
        return "admarvel_version: " + Version.ADAPTER_VERSION + "; rhythm_sdk_version: " + this.getAdNetworkSDKVersion() + " date: " + this.getAdNetworkSDKDate();
    }


    private String getAdNetworkSDKVersion() {
        return AdParameters.getVersion();
    }

    private String getAdNetworkSDKDate() {
        return "12-20-2011";
    }

    @Override
    public String getAdapterVersion() {
        return Version.ADAPTER_VERSION;
    }

    /**
     * Fires onInitialized for RHYTHM at most once, because map keys are unique, and never passes
     * on the publisher id. A null or empty map, or a null listener, gives no callback, and any
     * exception is logged rather than thrown.
     */
    @Override
    protected void initialize(Context context, Map<SDKAdNetwork, String> pubIdsValue, AdMarvelInitializeListener adMarvelInitializeListener) {
        try {
            if (pubIdsValue != null && pubIdsValue.size() > 0) {
                for (Entry<SDKAdNetwork, String> entry : pubIdsValue.entrySet()) {
                    if (entry.getKey().equals(SDKAdNetwork.RHYTHM)) {
                        if (adMarvelInitializeListener != null) {
                            adMarvelInitializeListener.onInitialized(SDKAdNetwork.RHYTHM);
                        }

                    }
                }
            }
        } catch (Exception e) {
            Log.e("admarvel", Log.getStackTraceString(e));
        }

    }

    /**
     * Nothing is released here; uninitialize, resume and pause are all no-ops for this network.
     */
    @Override
    protected void uninitialize(Context context, Map<SDKAdNetwork, String> pubIdsValue) {

    }

    @Override
    protected void displayInterstitial(Context context, String metaData) {
        // Does nothing if no interstitial has been requested yet.
        if (interstitialAdView != null) {
            interstitialAdView.showAsTakeover();
        }
    }

    @Override
    protected void cleanupView(View view) {
        // The view argument is ignored: the most recent banner is closed instead, if it is still
        // reachable. Exceptions from close are swallowed.
        try {
            if (adViewReference != null) {
                AdView ad = adViewReference.get();
                if (ad != null) {
                    ad.close();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void resume(Context context, Map<SDKAdNetwork, String> pubIdsValue) {

    }

    @Override
    protected void pause(Context context, Map<SDKAdNetwork, String> pubIdsValue) {

    }

}
