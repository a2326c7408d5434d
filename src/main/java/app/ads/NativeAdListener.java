/*
 * Forwards a loaded native ad to its presenter, holding the presenter only weakly so a pending ad
 * load does not keep it in memory.
 */
package app.ads;

import java.lang.ref.WeakReference;

class NativeAdListener implements com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener {
    private final WeakReference<NativeAdPresenter> presenterRef;

    NativeAdListener(NativeAdPresenter presenter) {
        this.presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
        NativeAdPresenter presenter = this.presenterRef.get();
        // If the presenter has been collected, the ad is dropped.
        if (presenter != null) {
            presenter.onAdLoaded(ad);
        }

    }
}
