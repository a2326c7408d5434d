/*
 * Reading and wiping of legacy cookie entries, each call given a context.
 */
package stats

import android.content.Context

/**
 * The legacy cookie store that StatsClient migrates from.
 */
interface CookieStore {
    /** The legacy entries, each a string of fields separated by ";". */
    fun readLegacy(context: Context): List<String>

    fun clear(context: Context)
}
