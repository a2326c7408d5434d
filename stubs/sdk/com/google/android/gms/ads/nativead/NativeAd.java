/*
 * Holds a given headline and the configuration the ad was loaded with.
 */
package com.google.android.gms.ads.nativead;

/**
 * Stand-in for the ad SDK's native ad, which is not served: a plain ad with a headline and the
 * request configuration it was loaded with. Not the SDK.
 */
public class NativeAd {
    /** The SDK's listener for a loaded native ad. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    private final String headline;
    private final r3.RequestConfiguration requestConfiguration;

    public NativeAd(String headline, r3.RequestConfiguration requestConfiguration) {
        this.headline = headline;
        this.requestConfiguration = requestConfiguration;
    }

    public String getHeadline() {
        return headline;
    }

    public r3.RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
