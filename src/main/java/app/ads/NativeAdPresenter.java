/*
 * Shows a native ad's headline in a text view. The constructor passes its request settings, null
 * where not given, to a RequestConfigBuilder. load builds the configuration from it and hands it
 * to NativeAdLoader with a NativeAdListener for this presenter. onAdLoaded sets the headline,
 * makes the view visible and logs the rating the ad was requested with.
 */
package app.ads;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdLoader;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads a native ad with the given request settings (null for a setting not given) and shows it
 * in the view it presents into.
 */
public final class NativeAdPresenter {
    private final TextView adView;
    private final RequestConfigBuilder requestConfig;

    public NativeAdPresenter(TextView adView, Integer childDirectedTag, Integer underAgeTag, AdContentRating maxAdContentRating, Boolean personalizedAds, Boolean nonPersonalizedAds, Boolean debugMode) {
        this.adView = adView;
        this.requestConfig = new RequestConfigBuilder(childDirectedTag, underAgeTag, maxAdContentRating, personalizedAds, nonPersonalizedAds, debugMode);
    }

    public void load() {
        NativeAdLoader.load(requestConfig.buildRequestConfiguration(), new NativeAdListener(this));
    }

    void onAdLoaded(NativeAd ad) {
        adView.setText(ad.getHeadline());
        adView.setVisibility(View.VISIBLE);
        Log.d("Ads", "Ad shown: " + ad.getHeadline() + ", rating " + ad.getRequestConfiguration().maxAdContentRating);
    }
}
