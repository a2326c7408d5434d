/*
 * Collects optional ad-request settings and turns them into a request configuration. Each field is
 * copied into the builder only when non-null, so a null leaves that setting at the builder's
 * default. Because every field is final, buildRequestConfiguration can be called repeatedly and
 * gives the same settings each time.
 */
package app.ads;

class RequestConfigBuilder {
    /**
     * Tag values are passed through as given, and this class does not check their range.
     */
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

    r3.RequestConfiguration buildRequestConfiguration() {
        r3.RequestConfiguration.Builder builder = new r3.RequestConfiguration.Builder();
        if (this.childDirectedTag != null) {
            builder.setChildDirectedTag(this.childDirectedTag);
        }

        if (this.underAgeTag != null) {
            builder.setUnderAgeTag(this.underAgeTag);
        }

        if (this.maxAdContentRating != null) {
            // The enum is converted with its own toValue before it reaches the builder.
            builder.setMaxAdContentRating(this.maxAdContentRating.toValue());
        }

        if (this.personalizedAds != null) {
            builder.setPersonalizedAds(this.personalizedAds);
        }

        if (this.nonPersonalizedAds != null) {
            builder.setNonPersonalizedAds(this.nonPersonalizedAds);
        }

        if (this.debugMode != null) {
            builder.setDebugMode(this.debugMode);
        }

        return builder.build();
    }
}
