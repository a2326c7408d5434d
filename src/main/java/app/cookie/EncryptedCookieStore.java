/*
 * Persists cookie data and a list of cookie events in SharedPreferences, by default an encrypted
 * instance. Events are stored as one Gson JSON string and read back through EventListTypeToken.
 * The cookie is stored as separate fields and rebuilt with empty-string and zero defaults.
 */
package app.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.List;

import com.google.gson.Gson;

import model.Cookie;
import model.CookieEvent;

public final class EncryptedCookieStore implements CookieStore {

    public final SharedPreferences prefs;

    /**
     * Creates or opens an AES256-GCM master key under a fixed alias, then the encrypted
     * preferences file with AES256-SIV keys and AES256-GCM values; either step can throw if crypto
     * setup fails.
     */
    public EncryptedCookieStore(Context context) throws IOException, GeneralSecurityException {
        MasterKey masterKey = new MasterKey.Builder(context,
                "_androidx_security_master_key_")
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
        prefs = EncryptedSharedPreferences
                .create(context, "wysitat_prefs", masterKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    /**
     * Uses the given preferences directly; the context and key arguments are not read.
     */
    public EncryptedCookieStore(Context context, MasterKey masterKey, SharedPreferences sharedPreferences) {
        prefs = sharedPreferences;
    }

    @Override
    public void saveEvents(List<CookieEvent> events) {
        Gson gson = new Gson();
        String json = gson.toJson(events);
        // The whole list is rewritten on each call; a null list is stored as the JSON text null.
        prefs.edit().putString("EVENTS", json).apply();
    }

    @Override
    public List<CookieEvent> getEvents() {
        String json = prefs.getString("EVENTS", null);
        if (json != null) {
            Gson gson = new Gson();
            Type type = new EventListTypeToken().getType();
            // A stored JSON null makes Gson return null here rather than an empty list.
            return gson.fromJson(json, type);
        } else {
            // The fallback list is immutable, so callers must not add to it.
            return java.util.Collections.emptyList();
        }
    }

    @Override
    public void saveCookie(Cookie cookie) {
        // Each field is written by its own asynchronous apply, so the six values are separate
        // edits, not one atomic update.
        prefs.edit().putString(CookieKeys.key(1), cookie.getVisitorId()).apply();
        prefs.edit().putInt("COOKIE_COUNTER_DAY", cookie.getVisitCount()).apply();
        prefs.edit().putInt("COOKIE_COUNTER_MONTH", cookie.getDailyCount()).apply();
        prefs.edit().putString(CookieKeys.key(4), cookie.getLast()).apply();
        prefs.edit().putString(CookieKeys.key(5), cookie.getStart()).apply();
        prefs.edit().putString(CookieKeys.key(6), cookie.getUid()).apply();
    }

    @Override
    public Cookie getCookie() {
        // Missing string values fall back to an empty string
        String id = prefs.getString("COOKIE_ID", "");
        String lastUpdate = prefs.getString("COOKIE_LAST_UPDATE", "");
        String firstUpdate = prefs.getString("COOKIE_FIRST_UPDATE", "");
        String idInt = prefs.getString("COOKIE_ID_INT_COOKIE", "");

        // Counters default to 0 when absent; both int keys match those written in saveCookie.
        return new Cookie(id == null ? "" : id,
                prefs.getInt("COOKIE_COUNTER_DAY", 0),
                prefs.getInt("COOKIE_COUNTER_MONTH", 0),
                lastUpdate == null ? "" : lastUpdate,
                firstUpdate == null ? "" : firstUpdate,
                idInt == null ? "" : idInt
        );

    }


}
