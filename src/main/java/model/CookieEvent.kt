package model

import android.os.Build

/**
 * One hit, as StatsClient sends it and as the offline queue stores it (Gson, as JSON).
 * value1..value7 are the caller's values; timeOfDay ("" + seconds + minutes) goes out as ref.
 */
class CookieEvent(
    val appName: String,
    val width: Int,
    val cookie: Cookie,
    val pageUrl: String,
    val title: String,
    val label: String,
    val referrer: String,
    val language: String,
    val os: String,
    val deviceId: String,
    val ref: String,
    val isNewVisit: Int,
    val daysSinceStart: Int
) {
    /** The device's Android release, the one field that no argument fills. */
    val osVersion: String = Build.VERSION.RELEASE ?: ""

    /** When the hit was first stored; saveEvent sets it. */
    var time: Long? = null
}
