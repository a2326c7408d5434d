package com.google.android.gms.ads.nativead;

/**
 * Stand-in for the ad SDK's native ad, which is not served: a plain ad with a headline and the
 * request configuration it was loaded with. Not the SDK.
 */
public class a_2 {
    /** The SDK's listener for a loaded native ad. */
    public interface c_2 {
        void a(a_2 ad);
    }

    private final String headline;
    private final r3.b_2 requestConfiguration;

    public a_2(String headline, r3.b_2 requestConfiguration) {
        this.headline = headline;
        this.requestConfiguration = requestConfiguration;
    }

    public String getHeadline() {
        return headline;
    }

    public r3.b_2 getRequestConfiguration() {
        return requestConfiguration;
    }
}
