package model

/**
 * The visit cookie: StatsClient advances it on each hit and the cookie store keeps it.
 */
data class Cookie(
    var visitorId: String,
    var visitCount: Int,
    var dailyCount: Int,
    var last: String,
    var start: String,
    var uid: String
)
