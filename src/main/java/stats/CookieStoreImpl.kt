/*
 * Both calls open the same private SharedPreferences file afresh from the given context.
 */
package stats

import android.content.Context

/**
 * Legacy entries are the string values of the plain preferences file "cookies".
 */
class CookieStoreImpl : CookieStore {
    private fun prefs(context: Context) = context.getSharedPreferences("cookies", Context.MODE_PRIVATE)

    override fun readLegacy(context: Context): List<String> =
        prefs(context).all.values.filterIsInstance<String>()

    override fun clear(context: Context) {
        prefs(context).edit().clear().commit()
    }
}
