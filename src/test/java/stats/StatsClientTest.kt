/*
 * Drives StatsClient against a mock stats server and reads its cookie and offline events through a
 * second EncryptedCookieStore on the same preferences. Each test queues the server's answers
 * before sending, then takes the recorded hits in order and checks their query parameters.
 */
package stats

import android.content.Context
import android.os.Build
import app.cookie.EncryptedCookieStore
import java.util.Calendar
import java.util.concurrent.TimeUnit
import keystore.AndroidKeyStoreProvider
import kotlinx.coroutines.runBlocking
import model.Cookie
import model.CookieEvent
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatsClientTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Opened on the preferences StatsClient writes, to seed and inspect them.
     */
    private lateinit var store: EncryptedCookieStore

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        server.start()
        System.setProperty("stats.url", server.url("/").toString())
        store = EncryptedCookieStore(context)
    }

    @After
    fun tearDown() {
        System.clearProperty("stats.url")
        server.shutdown()
    }

    private fun ok() = server.enqueue(MockResponse())

    private fun fail() = server.enqueue(MockResponse().setResponseCode(500))

    private fun hit(): RecordedRequest = server.takeRequest(5, TimeUnit.SECONDS)!!

    private fun RecordedRequest.param(name: String) = requestUrl!!.queryParameter(name)

    /**
     * A stored event whose uid carries its time, so a resent hit shows which event it was.
     */
    private fun event(time: Long) =
        CookieEvent("account", 320, Cookie("v", 1, 1, "1", "1", "u-$time"), "stored", "", "", "", "", "", "", "", 0, 0)
            .also { it.time = time }

    @Test
    fun firstHitThenRepeatViewWithin30Minutes() = runBlocking<Unit> {
        ok(); ok()
        val client = StatsClient(context, "account")
        client.send(value1 = "home")
        val first = hit()
        assertEquals("/hit", first.requestUrl!!.encodedPath)
        assertEquals("account", first.param("account"))
        assertEquals("home", first.param("page"))
        // With no cookie yet, the new uid doubles as the visitor id; counts start at 1 and
        // newVisit at 0.
        assertEquals(first.param("uid"), first.param("visitorId"))
        assertEquals(listOf("1", "1", "0"), listOf(first.param("visitCount"), first.param("dailyCount"), first.param("newVisit")))
        val agent = first.getHeader("User-Agent")!!
        assertTrue(agent, agent.startsWith("Cafe Stats/1.0 ") && agent.endsWith(" Android/" + Build.VERSION.RELEASE))

        // Sent at once, well within 30 minutes: the uid stays, counts stay 1 and 1, and newVisit
        // becomes 1.
        client.send()
        val second = hit()
        assertEquals(first.param("uid"), second.param("uid"))
        assertEquals(listOf("1", "1", "1"), listOf(second.param("visitCount"), second.param("dailyCount"), second.param("newVisit")))
    }

    @Test
    fun visitRulesAfter30MinutesAndInAnotherMonthOrYear() = runBlocking<Unit> {
        ok()
        // 31 minutes back, just past the 30-minute window, so a new uid is expected with the same
        // visitor id.
        val last = Calendar.getInstance().apply { add(Calendar.MINUTE, -31) }
        val now = Calendar.getInstance()
        // Counts 3 and 2 become 4 and 3 if the last view was the same day, 4 and 1 if only the
        // same month, else 1 and 1.
        store.saveCookie(Cookie("visitor", 3, 2, last.timeInMillis.toString(), "1000", "old-uid"))
        StatsClient(context, "account").send()
        val later = hit()
        assertNotEquals("old-uid", later.param("uid"))
        assertEquals("visitor", later.param("visitorId"))
        // The counts follow the calendar of the last view, which may fall before midnight.
        val sameMonth = last.get(Calendar.YEAR) == now.get(Calendar.YEAR) && last.get(Calendar.MONTH) == now.get(Calendar.MONTH)
        val sameDay = sameMonth && last.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)
        assertEquals(if (sameMonth) "4" else "1", later.param("visitCount"))
        assertEquals(if (sameDay) "3" else "1", later.param("dailyCount"))

        // Day 15 is set first so that no 29th to 31st rolls over; the month chosen always differs
        // from the current one.
        val otherMonth = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 15)
            set(Calendar.MONTH, if (get(Calendar.MONTH) == Calendar.JANUARY) Calendar.FEBRUARY else Calendar.JANUARY)
        }
        // December of last year, which differs in year even when now is December.
        val lastDecember = Calendar.getInstance().apply {
            add(Calendar.YEAR, -1)
            set(Calendar.MONTH, Calendar.DECEMBER)
        }
        for (lastVisit in listOf(otherMonth, lastDecember)) {
            ok()
            store.saveCookie(Cookie("visitor", 7, 3, lastVisit.timeInMillis.toString(), "1000", "uid"))
            val before = System.currentTimeMillis()
            StatsClient(context, "account").send()
            val monthly = hit()
            // Counts 7 and 3 reset to 1 and 1 and the start date restarts, so daysSinceStart is 0.
            assertEquals(listOf("1", "1", "0"), listOf(monthly.param("visitCount"), monthly.param("dailyCount"), monthly.param("daysSinceStart")))
            assertTrue(monthly.param("start")!!.toLong() >= before)
        }
    }

    @Test
    fun failedHitIsStoredAndResentAfterTheNextSuccess() = runBlocking<Unit> {
        // The only answer is a 500, so this hit fails.
        fail()
        val client = StatsClient(context, "account")
        client.send(value1 = "offline")
        val failed = hit()
        // The cookie advances despite the failure, and the hit is kept once with its first-stored
        // time.
        assertEquals(1, store.cookie.visitCount)
        assertEquals(1, store.events.size)
        assertNotNull(store.events[0].time)

        ok(); ok()
        client.send(value1 = "online")
        assertEquals("online", hit().param("page"))
        val resent = hit()
        assertEquals("offline", resent.param("page"))
        // Same URL as the first try: the hit is resent as stored, not rebuilt from the current
        // cookie.
        assertEquals(failed.requestUrl, resent.requestUrl)
        assertEquals(0, store.events.size)
    }

    @Test
    fun drainDropsOldHitsAndStopsAtAFailure() = runBlocking<Unit> {
        val now = System.currentTimeMillis()
        store.saveEvents(listOf(event(now - TimeUnit.DAYS.toMillis(8)), event(now - 1000), event(now - 500)))
        // Trace: the new hit takes the 200. Of the events 8 days, 1 s and 0.5 s old, the first is
        // dropped unsent, the second gets the 500, and the drain stops there.
        ok(); fail()
        StatsClient(context, "account").send()
        hit()
        assertEquals("u-${now - 1000}", hit().param("uid"))
        assertEquals(2, server.requestCount)
        // The failed hit is put back behind the one left, with its first time.
        assertEquals(listOf(now - 500, now - 1000), store.events.map { it.time })
    }

    @Test
    fun storeStopsAtItsCap() = runBlocking<Unit> {
        val now = System.currentTimeMillis()
        store.saveEvents((1..499).map { event(now) })
        fail()
        StatsClient(context, "account").send()
        // With 499 already stored, the failed hit is not kept.
        assertEquals(499, store.events.size)
    }

    private fun legacy() = context.getSharedPreferences("cookies", Context.MODE_PRIVATE)

    @Test
    fun legacyEntriesOfFiveAndSixFieldsMigrate() = runBlocking<Unit> {
        // Five fields, read as uid;visitCount;dailyCount;last;start with an empty visitor id.
        legacy().edit().putString("cookie", "uid5;4;2;1000;900").commit()
        StatsClient(context, "account")
        assertEquals(Cookie("", 4, 2, "1000", "900", "uid5"), store.cookie)
        assertEquals(0, legacy().all.size)

        val now = System.currentTimeMillis()
        val start = now - TimeUnit.DAYS.toMillis(2) - 1000
        // Six fields, read as visitorId;visitCount;dailyCount;last;start;uid.
        legacy().edit().putString("cookie", "visitor6;4;2;$now;$start;uid6").commit()
        ok()
        val client = StatsClient(context, "account")
        assertEquals(Cookie("visitor6", 4, 2, "$now", "$start", "uid6"), store.cookie)
        assertEquals(0, legacy().all.size)
        client.send()
        val migrated = hit()
        // Sent within 30 minutes of last: the uid and counts 4 and 2 are kept, newVisit is 1, and
        // daysSinceStart is 2 from a start 2 days 1 s back.
        assertEquals(listOf("uid6", "visitor6", "4", "2", "1", "2"), listOf("uid", "visitorId", "visitCount", "dailyCount", "newVisit", "daysSinceStart").map { migrated.param(it) })
    }

    @Test
    fun legacyEntryOfAnotherLengthOrBadCountIsNotMigrated() {
        // Three fields fit neither layout: the store keeps its empty default cookie, yet the
        // legacy file is still emptied.
        legacy().edit().putString("cookie", "a;b;c").commit()
        StatsClient(context, "account")
        assertEquals(Cookie("", 0, 0, "", "", ""), store.cookie)
        assertEquals(0, legacy().all.size)

        // A count that is not a number throws out of the constructor, and the entry stays.
        legacy().edit().putString("cookie", "uid;many;2;1000;900").commit()
        assertThrows(NumberFormatException::class.java) { StatsClient(context, "account") }
        assertEquals(1, legacy().all.size)
    }
}
