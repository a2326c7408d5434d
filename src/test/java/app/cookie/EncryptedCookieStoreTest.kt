/*
 * Saves a cookie and one event through EncryptedCookieStore and reopens it to check that both come
 * back, then scans the raw preferences for plain text.
 */
package app.cookie

import android.content.Context
import com.google.gson.Gson
import keystore.AndroidKeyStoreProvider
import model.Cookie
import model.CookieEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EncryptedCookieStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun installKeyStore() {
        AndroidKeyStoreProvider.install()
    }

    @Test
    fun cookieAndEventsRoundTripEncrypted() {
        val store = EncryptedCookieStore(context)
        assertEquals(emptyList<CookieEvent>(), store.events)

        val cookie = Cookie("visitor-A", 3, 2, "1700000000000", "1690000000000", "uid-B")
        val event = CookieEvent("account", 320, cookie, "page-C", "title", "label", "", "fr", "Android", "device", "5912", 1, 4)
        // Set by hand, as saveEvent would, so the round trip must keep it too.
        event.time = 42L
        store.saveCookie(cookie)
        store.saveEvents(listOf(event))

        // A new instance must read from the preferences, not from the first one's memory.
        val reopened = EncryptedCookieStore(context)
        assertEquals(cookie, reopened.cookie)
        // Compared as JSON because CookieEvent is not a data class, so its equals is identity.
        assertEquals(Gson().toJson(listOf(event)), Gson().toJson(reopened.events))

        // Every entry as key=value text, so neither a stored value nor a key name such as
        // COOKIE_ID or EVENTS may appear.
        val raw = context.getSharedPreferences("wysitat_prefs", Context.MODE_PRIVATE).all
        val text = raw.entries.joinToString("\n") { "${it.key}=${it.value}" }
        for (plain in listOf("visitor-A", "uid-B", "page-C", "COOKIE_ID", "EVENTS")) {
            assertFalse(plain, text.contains(plain))
        }
        // Tink keeps its keysets in plain text when the master key fails: an encrypted keyset
        // (field 2 first) starts "12", a plain one (field 1 first) "08".
        val keysets = raw.filterKeys { it.startsWith("__androidx_security_crypto_encrypted_prefs_") }
        // Two keysets, one for names and one for values.
        assertEquals(2, keysets.size)
        assertTrue(keysets.values.all { (it as String).startsWith("12") })
    }
}
