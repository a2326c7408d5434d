/*
 * Declares the one hit request as a Retrofit suspend call, with every field sent as a named query
 * parameter and ints as decimal text. Because it returns Response<ResponseBody>, a status such as
 * 500 comes back as a value for the caller to check rather than as an exception, while network
 * failures still throw.
 */
package stats

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** The stats server's hit: one GET, every value a query parameter. */
interface StatsApi {
    /**
     * Relative, so it resolves against the base URL; a base ending in "/" gives the path /hit.
     */
    @GET("hit")
    suspend fun sendEvent(
        @Query("account") account: String,
        @Query("site") site: String,
        @Query("app") app: String,
        @Query("page") page: String,
        @Query("width") width: String,
        @Query("extra1") extra1: String,
        @Query("extra2") extra2: String,
        @Query("language") language: String,
        @Query("os") os: String,
        @Query("osVersion") osVersion: String,
        @Query("label") label: String,
        @Query("deviceId") deviceId: String,
        @Query("title") title: String,
        @Query("referrer") referrer: String,
        @Query("code1") code1: Int,
        @Query("code2") code2: Int,
        @Query("code3") code3: Int,
        @Query("code4") code4: Int,
        @Query("uid") uid: String,
        @Query("visitorId") visitorId: String,
        @Query("visitCount") visitCount: Int,
        @Query("dailyCount") dailyCount: Int,
        @Query("newVisit") newVisit: Int,
        @Query("daysSinceStart") daysSinceStart: Int,
        @Query("start") start: String,
        @Query("origin") origin: String,
        @Query("ref") ref: String
    ): Response<ResponseBody>
}
