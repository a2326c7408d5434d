package app.ads;

/**
 * Holds optional ad request settings; null means the setting was not given.
 */
class RequestConfigBuilder {
    final Integer childDirectedTag;
    final Integer underAgeTag;
    final AdContentRating maxAdContentRating;
    final Boolean personalizedAds;
    final Boolean nonPersonalizedAds;
    final Boolean debugMode;

    RequestConfigBuilder(Integer childDirectedTag, Integer underAgeTag, AdContentRating maxAdContentRating, Boolean personalizedAds, Boolean nonPersonalizedAds, Boolean debugMode) {
        this.childDirectedTag = childDirectedTag;
        this.underAgeTag = underAgeTag;
        this.maxAdContentRating = maxAdContentRating;
        this.personalizedAds = personalizedAds;
        this.nonPersonalizedAds = nonPersonalizedAds;
        this.debugMode = debugMode;
    }

    /**
     * Only non-null settings reach the builder, so unset ones keep the builder's own defaults.
     */
    r3.b_2 buildRequestConfiguration() {
        r3.b_2.a_2 builder = new r3.b_2.a_2();
        if (this.childDirectedTag != null) {
            builder.c(this.childDirectedTag);
        }

        if (this.underAgeTag != null) {
            builder.d(this.underAgeTag);
        }

        if (this.maxAdContentRating != null) {
            // The rating is passed as its toValue() result, not as the enum.
            builder.h(this.maxAdContentRating.toValue());
        }

        if (this.personalizedAds != null) {
            builder.e(this.personalizedAds);
        }

        if (this.nonPersonalizedAds != null) {
            builder.f(this.nonPersonalizedAds);
        }

        if (this.debugMode != null) {
            builder.g(this.debugMode);
        }

        return builder.a();
    }
}
