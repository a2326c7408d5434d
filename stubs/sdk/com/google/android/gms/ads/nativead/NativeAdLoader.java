/*
 * Calls back at once with a fixed, unfetched ad.
 */
package com.google.android.gms.ads.nativead;

/**
 * Stand-in for the ad SDK's native ad loader, which is not served: it makes a plain ad for the
 * request configuration and hands it to the listener. No ad is fetched. Not the SDK.
 */
public final class NativeAdLoader {
    private NativeAdLoader() {
    }

    public static void load(r3.RequestConfiguration requestConfiguration, NativeAd.OnNativeAdLoadedListener listener) {
        listener.onNativeAdLoaded(new NativeAd("Ad", requestConfiguration));
    }
}
