/*
 * Copies each setting its builder was given into a public final field and leaves the rest null;
 * the setters take primitives, so a field is null only when never set.
 */
package r3;

/**
 * Stand-in for the ad SDK's request configuration, which is not served: it holds the settings
 * that its builder was given, and null for the others. Not the SDK.
 */
public final class RequestConfiguration {
    public final Integer childDirectedTag;
    public final Integer underAgeTag;
    public final String maxAdContentRating;
    public final Boolean personalizedAds;
    public final Boolean nonPersonalizedAds;
    public final Boolean debugMode;

    private RequestConfiguration(Builder builder) {
        childDirectedTag = builder.childDirectedTag;
        underAgeTag = builder.underAgeTag;
        maxAdContentRating = builder.maxAdContentRating;
        personalizedAds = builder.personalizedAds;
        nonPersonalizedAds = builder.nonPersonalizedAds;
        debugMode = builder.debugMode;
    }

    /** The builder: each setter keeps its setting, build() builds the configuration. */
    public static final class Builder {
        private Integer childDirectedTag;
        private Integer underAgeTag;
        private String maxAdContentRating;
        private Boolean personalizedAds;
        private Boolean nonPersonalizedAds;
        private Boolean debugMode;

        public Builder setChildDirectedTag(int tag) {
            childDirectedTag = tag;
            return this;
        }

        public Builder setUnderAgeTag(int tag) {
            underAgeTag = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public Builder setPersonalizedAds(boolean enabled) {
            personalizedAds = enabled;
            return this;
        }

        public Builder setNonPersonalizedAds(boolean enabled) {
            nonPersonalizedAds = enabled;
            return this;
        }

        public Builder setDebugMode(boolean enabled) {
            debugMode = enabled;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
