/*
 * Records analytics hits for one account: each send updates a visitor cookie kept in an encrypted
 * store, derives session and visit counters from it, and posts one event through a Retrofit API. A
 * hit that fails or throws is added to a stored event list in the same store. A later successful
 * send drains that list one event at a time through sendStoredEvents. Construction reads the
 * screen width and, when no Retrofit instance is supplied, builds an OkHttp client with a custom
 * User-Agent. It then moves any legacy cookie string into the encrypted store and clears the
 * legacy store.
 */
package stats

import android.content.Context
import android.content.res.Resources
import android.util.Log
import device.DeviceInfo
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.Cookie
import model.CookieEvent
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import app.cookie.EncryptedCookieStore
import app.cookie.CookieStore as SecurePreferences

class StatsClient {
    private val context: Context
    private val account: String
    private val cookieStore: CookieStore
    /**
     * Encrypted store holding both the current Cookie and the list of pending CookieEvents; every
     * cookie and queue read or write in this class goes through it.
     */
    private val securePrefs: SecurePreferences
    private var screenWidth: Int = 0
    private var httpClient: Retrofit? = null
    /**
     * When api is null every sendEvent call yields null, which send treats as a failure, so the
     * event is queued instead of posted.
     */
    private var api: StatsApi? = null

    @Throws(IOException::class, GeneralSecurityException::class)
    constructor(context: Context, compte: String) {
        this.context = context
        this.account = compte
        this.cookieStore = CookieStoreImpl()

        securePrefs = EncryptedCookieStore(context)

        // Zero here means the system display metrics could not be read; the value is passed
        // unchanged into every CookieEvent.
        screenWidth = readScreenWidth()

        if (httpClient == null) {
            val versionName = try {
                context.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: "N/A"
            } catch (_: Exception) {
                "N/A"
            }

            val nameApp = try {
                stripAccents(context.applicationInfo?.loadLabel(context.packageManager).toString())
            } catch (_: Exception) {
                "app"
            }

            val dalvikUserAgent = System.getProperty("http.agent")
            val os = DeviceInfo.getAndroidVersion(context)

            // For example an app labelled Café at version 1.2 on a device whose http.agent is
            // Dalvik/2.1.0 gives Cafe/1.2 Dalvik/2.1.0 Android/ followed by the reported OS
            // version.
            val userAgent = "$nameApp/$versionName $dalvikUserAgent Android/$os"

            val client = OkHttpClient.Builder()
                .addInterceptor(UserAgentInterceptor(userAgent))
                .build()

            // The base URL can be overridden with the stats.url system property; Retrofit requires
            // it to end with a slash.
            this.httpClient = Retrofit.Builder()
                .baseUrl(System.getProperty("stats.url", "https://www.wysistat.com/"))
                .client(client)
                .build()

            this.api = httpClient?.create(StatsApi::class.java)
        }

        // Runs last so that securePrefs already exists; a non-numeric count in the legacy cookie
        // makes toInt throw out of the constructor.
        migrateLegacyCookie()
    }

    /**
     * Takes its collaborators from the caller; a supplied httpClient keeps the supplied statsApi
     * as is, while a null httpClient causes both to be rebuilt as in the other constructor,
     * replacing statsApi.
     */
    constructor(
        context: Context, compte: String,
        cookieStore: CookieStore,
        securePreferences: SecurePreferences,
        httpClient: Retrofit?,
        statsApi: StatsApi?
    ) {
        this.context = context
        this.account = compte
        this.cookieStore = cookieStore
        this.securePrefs = securePreferences
        this.httpClient = httpClient
        this.api = statsApi
        screenWidth = readScreenWidth()

        if (httpClient == null) {
            val versionName = try {
                context.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: "N/A"
            } catch (_: Exception) {
                "N/A"
            }

            val nameApp = try {
                stripAccents(context.applicationInfo?.loadLabel(context.packageManager).toString())
            } catch (e: Exception) {
                "app"
            }

            val dalvikUserAgent = System.getProperty("http.agent")
            val os = DeviceInfo.getAndroidVersion(context)

            val userAgent = "$nameApp/$versionName $dalvikUserAgent Android/$os"

            val client = OkHttpClient.Builder()
                .addInterceptor(UserAgentInterceptor(userAgent))
                .build()

            this.httpClient = Retrofit.Builder()
                .baseUrl(System.getProperty("stats.url", "https://www.wysistat.com/"))
                .client(client)
                .build()

            this.api = this.httpClient?.create(StatsApi::class.java)
        }

        migrateLegacyCookie()
    }

    /**
     * Uses the system Resources, so the width comes from the device display metrics rather than
     * app-specific configuration; any exception is logged and gives 0.
     */
    private fun readScreenWidth(): Int {
        try {
            return Resources.getSystem().displayMetrics.widthPixels
        } catch (_: Exception) {
            Log.d("Wysistat", "Erreur taille \uFFFDcran")
            return 0
        }
    }

    /**
     * Each valueN is copied into the CookieEvent unchanged and defaults to "0"; network failures
     * and exceptions from the request end in saveEvent rather than propagating.
     */
    internal suspend fun send(
        value1 : String = "0",
        value2 : String = "0",
        value3 : String = "0",
        value4 : String = "0",
        value5 : String = "0",
        value6 : String = "0",
        value7 : String = "0"
    ) {
        // The cookie is read once, changed step by step below, and written back before the
        // request, so counters advance even when the send fails.
        val cookie = securePrefs.getCookie()

        // 1 Date d'aujourd'hui
        val now = Calendar.getInstance().timeInMillis
        var nowStr = now.toString()

        // 1 ou 2 mettre la date de début à aujourd'hui
        cookie.start = if (cookie.start.equals("", ignoreCase = true)) nowStr else cookie.start

        // 3 Mettre la dernière visité à aujourd'hui
        var firstViewTrue = false
        // An empty last means no earlier hit: it becomes now and firstViewTrue marks it, which
        // keeps newVisit at 0 below because now is then never past now plus 30 minutes.
        cookie.last = if (cookie.last.equals("", ignoreCase = true)) {
            firstViewTrue = true
            nowStr
        } else {
            cookie.last
        }

        // 4 Créer un UID
        cookie.uid =
            if (cookie.uid.equals("", ignoreCase = true)) Math.random()
                .toString() + "_" + nowStr else cookie.uid

        // 5 Mettre le visitorId la même que l'uid
        cookie.visitorId =
            if (cookie.visitorId.equals("", ignoreCase = true)) cookie.uid else cookie.visitorId

        // 6 ajouter au compteur mensuel
        var c = Calendar.getInstance()
        // c is set to now here, so the lastCookie values below hold today's month, day and year.
        c.timeInMillis = now

        val lastCookieMonth = c.get(Calendar.MONTH)
        val lastCookieDay = c.get(Calendar.DAY_OF_MONTH)
        val lastCookieYear = c.get(Calendar.YEAR)

        val seconds = c.get(Calendar.SECOND)
        val minutes = c.get(Calendar.MINUTE)

        // 30 minutes is 1,800,000 ms; a hit at 10:45 after a last hit at 10:00 passes 10:30 and
        // gets a new uid, while one at 10:20 keeps it.
        val lastTime = cookie.last.toLong() + (1000 * 60 * 30) // get last time (+ 30min)
        cookie.uid =
            if (now > lastTime) Math.random().toString() + "_" + nowStr else cookie.uid // Si ça fait plus de 30mn, un nouvel uid

        // c is then moved to the previous hit so today's fields can be compared with it.
        c.timeInMillis = cookie.last.toLong() // Get dernière visite (milis)
        val lastMonth = c.get(Calendar.MONTH)
        val lastDay = c.get(Calendar.DAY_OF_MONTH)

        var newVisit = 0

        // Worked example within one month: last hit at 09:00 on the 5th and now 09:50 on the 5th
        // gives visitCount+1 and dailyCount+1; now on the 6th gives visitCount+1 and dailyCount
        // back to 1; now 09:20 on the 5th leaves both and sets newVisit to 1.
        if (lastCookieYear == c.get(Calendar.YEAR) && lastCookieMonth == lastMonth) { // Même année, même mois
            if (now > lastTime) { // Plus de 30 min depuis la dernière visite
                cookie.visitCount++ // MAJ cookie
                if (lastCookieDay == lastDay) // Même jour
                    cookie.dailyCount++ // MAJ daily
                else
                    cookie.dailyCount = 1
            } else {
                if (!firstViewTrue)
                    newVisit = 1
            }
        } else {
            // A new month or year resets both counts and the start date, so days since start
            // restarts at 0.
            cookie.visitCount = 1
            cookie.dailyCount = 1
            cookie.start = nowStr
        }

        // These guards lift counts of 0 to 1, which covers a first hit in the same month where no
        // branch above increments them.
        if (cookie.dailyCount == 0)
            cookie.dailyCount = 1

        if (cookie.visitCount == 0)
            cookie.visitCount = 1

        // last is overwritten only after the comparisons above, which need the previous value.
        cookie.last = nowStr

        // Nombre de jour depuis le début
        var days = Math.round(((now - cookie.start.toLong()) / (1000 * 60 * 60 * 24)).toDouble())
            .toInt()

        // (now - start) is divided as a Long into whole days before rounding, so 36 hours gives 1;
        // a start later than now would give a negative value, clamped to 0 here.
        if (days < 0)
            days = 0

        // Saved before the network call so the updated counters persist whatever the outcome.
        securePrefs.saveCookie(cookie)

        // Seconds and minutes of now are joined as text, for example 7 seconds and 42 minutes give
        // 742.
        val cookieEvent =
            CookieEvent(account, screenWidth, cookie, value1, value2, value3, value4, value5, value6, value7, "" + seconds + minutes, newVisit, days)

        withContext(Dispatchers.IO) {
            try {
                // sendStoredEvents repeats this exact argument list, including the fixed ints and
                // empty strings, so both calls must be changed together.
                val call = api?.sendEvent(
                    cookieEvent.appName,
                    "http://www.mobile-wysistat.com",
                    cookieEvent.appName,
                    cookieEvent.pageUrl,
                    cookieEvent.width.toString(),
                    "",
                    "",
                    cookieEvent.language,
                    cookieEvent.os,
                    cookieEvent.osVersion,
                    cookieEvent.label,
                    cookieEvent.deviceId,
                    cookieEvent.title,
                    cookieEvent.referrer,
                    2,
                    1,
                    1,
                    3,
                    cookieEvent.cookie.uid,
                    cookieEvent.cookie.visitorId,
                    cookieEvent.cookie.visitCount,
                    cookieEvent.cookie.dailyCount,
                    cookieEvent.isNewVisit,
                    cookieEvent.daysSinceStart,
                    cookieEvent.cookie.start,
                    "http://www.mobile-wysistat.com",
                    cookieEvent.ref
                )

                Log.d("Wysistat", "Envoie donnée -> " + cookieEvent.time + " : " + cookieEvent.label)

                // A null call (no api) or a non-success response counts as failure; on success the
                // stored queue is drained through sendStoredEvents.
                if (call != null && call.isSuccessful) {
                    Log.d("Wysistat", "Envoie donnée -> OK")
                    val hasPending = true

                    if (hasPending) {
                        Log.d("Wysistat", "Envoie donnée -> Handle pending events")
                        sendStoredEvents()
                    } else {
                        Log.d("Wysistat", "Envoie donnée -> No pending events")
                    }

                } else {
                    Log.d("Wysistat", "Envoie donnée -> " + "FAIL")
                    // Si aucune réponse → enregistrement dans les préférences
                    saveEvent(cookieEvent)
                }
            } catch (e: Exception) {
                // Exceptions from the call, including network errors, are logged and the event is
                // queued for a later retry.
                Log.e("Wysistat", "Envoie donnée -> " + "FAIL : " + (e.message ?: "Unknown"))
                saveEvent(cookieEvent)
            }
        }
        Result.success(true)
    }


    /**
     * Sends one stored event per call and recurses while events remain and each send succeeds, so
     * one failure stops the drain.
     */
    private suspend fun sendStoredEvents() {
        Log.d("Wysistat","Send stock")
        val now = System.currentTimeMillis()
        val currentStore = securePrefs.getEvents()
        val newStoredEvents =
            currentStore.filter { now - (it.time ?: 0L) < (1000 * 60 * 60 * 24 * 7) }

        val toStore = newStoredEvents.toMutableList()
        Log.d("Wysistat", "Send stock :Nb event = " + toStore.size)
        // The first remaining event is removed and the rest saved before sending, so on failure
        // saveEvent appends it at the end of the queue instead of leaving a duplicate at the
        // front.
        val cookieEvent = toStore.removeFirstOrNull()

        // Sauvegarde avant les envois avec les préférences
        securePrefs.saveEvents(toStore)

        if (cookieEvent != null) {

            withContext(Dispatchers.IO) {
                try {
                    val call = api?.sendEvent(
                        cookieEvent.appName,
                        "http://www.mobile-wysistat.com",
                        cookieEvent.appName,
                        cookieEvent.pageUrl,
                        cookieEvent.width.toString(),
                        "",
                        "",
                        cookieEvent.language,
                        cookieEvent.os,
                        cookieEvent.osVersion,
                        cookieEvent.label,
                        cookieEvent.deviceId,
                        cookieEvent.title,
                        cookieEvent.referrer,
                        2,
                        1,
                        1,
                        3,
                        cookieEvent.cookie.uid,
                        cookieEvent.cookie.visitorId,
                        cookieEvent.cookie.visitCount,
                        cookieEvent.cookie.dailyCount,
                        cookieEvent.isNewVisit,
                        cookieEvent.daysSinceStart,
                        cookieEvent.cookie.start,
                        "http://www.mobile-wysistat.com",
                        cookieEvent.ref
                    )

                    Log.d("Wysistat", "Envoie donnée -> " + cookieEvent.time + " : " + cookieEvent.label)

                    if (call != null && call.isSuccessful) {
                        Log.d("Wysistat", "Envoie donnée -> OK")
                        // Recursion continues only if toStore still held events after this one was
                        // removed.
                        val hasPending = toStore.isNotEmpty()

                        if (hasPending) {
                            Log.d("Wysistat", "Envoie donnée -> Handle pending events")
                            sendStoredEvents()
                        } else {
                            Log.d("Wysistat", "Envoie donnée -> No pending events")
                        }

                    } else {
                        Log.d("Wysistat", "Envoie donnée -> " + "FAIL")
                        // Si aucune réponse → enregistrement dans les préférences
                        saveEvent(cookieEvent)
                    }
                } catch (e: Exception) {
                    Log.e("Wysistat", "Envoie donnée -> " + "FAIL : " + (e.message ?: "Unknown"))
                    saveEvent(cookieEvent)
                }
            }
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, which the first regex
     * removes; the second drops any remaining non-ASCII, so Café becomes Cafe and a label of only
     * non-Latin letters becomes empty.
     */
    fun stripAccents(input: String): String {
        val temp = java.text.Normalizer.normalize(input, java.text.Normalizer.Form.NFD)
        val regex = "\\p{InCombiningDiacriticalMarks}+".toRegex()
        val withoutDiacritics = regex.replace(temp, "")
        val regex2 = "[^\\p{ASCII}]".toRegex()
        return regex2.replace(withoutDiacritics, "")
    }

    /**
     * Stamps the event with the current time only if it has none, so a retried stored event keeps
     * its first time and still ages out seven days after that.
     */
    private fun saveEvent(evt: CookieEvent) {
        evt.time = evt.time ?: Calendar.getInstance().timeInMillis
        val store = securePrefs.getEvents().toMutableList()

        store.add(evt)

        // Au plus 500 évènements stockés
        if (store.size < 500) {
            // The new event is kept only when the list including it stays under 500 entries;
            // otherwise nothing is written and the event is lost.
            Log.d("Wysistat", "Sauvegarde -> ${evt.time} : ${evt.label}")
            securePrefs.saveEvents(store)
        } else {
            Log.d("Wysistat","Sauvegarde -> limite atteinte")
        }
    }

    /**
     * Reads the legacy cookie strings, parses only the first, and saves it as the encrypted cookie
     * when it has five or six semicolon-separated fields.
     */
    fun migrateLegacyCookie() {
        val cookies = cookieStore.readLegacy(context)
        val iterator = cookies.iterator()

        var cookieUid: String? = ""
        var cookieVisitCount = 0
        var cookieDailyCount = 0
        var cookieLast: String? = ""
        var cookieStart: String? = ""
        var cookieVisitorId: String? = ""
        var migrate = false

        if (iterator.hasNext()) { // Seul le premier cookie est lu
            val cookieData = iterator.next().split(";")
            // Five fields are uid;visitCount;dailyCount;last;start with no visitor id, which
            // leaves visitorId empty so send later sets it to the uid.
            if (cookieData.size == 5) {
                cookieUid = cookieData[0]
                cookieVisitCount = cookieData[1].toInt()
                cookieDailyCount = cookieData[2].toInt()
                cookieLast = cookieData[3]
                cookieStart = cookieData[4]
                cookieVisitorId = ""
                migrate = true
            }
            else if (cookieData.size == 6) {
                // Six fields put the visitor id first and the uid last.
                cookieUid = cookieData[5]
                cookieVisitCount = cookieData[1].toInt()
                cookieDailyCount = cookieData[2].toInt()
                cookieLast = cookieData[3]
                cookieStart = cookieData[4]
                cookieVisitorId = cookieData[0]
                migrate = true
            }
        }

        if (migrate) {
            Log.d("Wysistat", "Found cookie to migrate")

            val cookie = Cookie(cookieVisitorId.toString(), cookieVisitCount, cookieDailyCount, cookieLast.toString(), cookieStart.toString(), cookieUid.toString())

            securePrefs.saveCookie(cookie)
        } else {
            Log.d("Wysistat", "Nothing to migrate")
        }

        // Clearing runs even when nothing was migrated, so a legacy cookie with any other field
        // count is discarded.
        cookieStore.clear(context)
    }
}
