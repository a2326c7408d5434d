/*
 * Maps a 1-based field number to its preference key, so key(1) is "COOKIE_ID" and key(6)
 * "COOKIE_ID_INT_COOKIE".
 */
package app.cookie;

/**
 * The cookie store's preference keys, in the order of Cookie's constructor (1 to 6).
 */
public final class CookieKeys {
    private static final String[] KEYS = {
            "COOKIE_ID",
            "COOKIE_COUNTER_DAY",
            "COOKIE_COUNTER_MONTH",
            "COOKIE_LAST_UPDATE",
            "COOKIE_FIRST_UPDATE",
            "COOKIE_ID_INT_COOKIE",
    };

    private CookieKeys() {
    }

    public static String key(int n) {
        // Zero, a negative number or anything above 6 throws ArrayIndexOutOfBoundsException.
        return KEYS[n - 1];
    }
}
