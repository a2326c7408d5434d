package r3;

/**
 * Stand-in for the ad SDK's request configuration, which is not served: it holds the settings
 * that its builder was given, and null for the others. Not the SDK.
 */
public final class b_2 {
    public final Integer childDirectedTag;
    public final Integer underAgeTag;
    public final String maxAdContentRating;
    public final Boolean personalizedAds;
    public final Boolean nonPersonalizedAds;
    public final Boolean debugMode;

    private b_2(a_2 builder) {
        childDirectedTag = builder.childDirectedTag;
        underAgeTag = builder.underAgeTag;
        maxAdContentRating = builder.maxAdContentRating;
        personalizedAds = builder.personalizedAds;
        nonPersonalizedAds = builder.nonPersonalizedAds;
        debugMode = builder.debugMode;
    }

    /** The builder: each setter keeps its setting, a() builds the configuration. */
    public static final class a_2 {
        private Integer childDirectedTag;
        private Integer underAgeTag;
        private String maxAdContentRating;
        private Boolean personalizedAds;
        private Boolean nonPersonalizedAds;
        private Boolean debugMode;

        public a_2 c(int tag) {
            childDirectedTag = tag;
            return this;
        }

        public a_2 d(int tag) {
            underAgeTag = tag;
            return this;
        }

        public a_2 h(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public a_2 e(boolean enabled) {
            personalizedAds = enabled;
            return this;
        }

        public a_2 f(boolean enabled) {
            nonPersonalizedAds = enabled;
            return this;
        }

        public a_2 g(boolean enabled) {
            debugMode = enabled;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
