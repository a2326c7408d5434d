/*
 * Four ad content ratings, each sent to the SDK as its constant name.
 */
package app.ads;

/**
 * The highest content rating of the ads to show.
 */
public enum AdContentRating {
    G, PG, T, MA;

    /** The rating string that the ad SDK's builder takes. */
    public String toValue() {
        return name();
    }
}
