/*
 * Launches the main activity with a mock stats server. It checks that onResume's hit carries page
 * "main" and the app's account, and that the ad view shows the loaded ad.
 */
package app

import android.view.View
import android.widget.TextView
import app.operation.Operation
import app.stats.R
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import keystore.AndroidKeyStoreProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchSendsTheScreenHitAndShowsTheAd() {
        val server = MockWebServer()
        server.enqueue(MockResponse())
        // Sends the stats client's hits to the mock server; cleared in finally so later tests
        // don't inherit it.
        System.setProperty("stats.url", server.url("/").toString())
        try {
            AndroidKeyStoreProvider.install()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val sent = CountDownLatch(1)
            // Its countdown within 10 s shows the queue got past onResume's hit.
            activity.queue.enqueue(Operation(before = { sent.countDown() }))
            assertTrue(sent.await(10, TimeUnit.SECONDS))

            val hit = server.takeRequest(1, TimeUnit.SECONDS)!!
            assertEquals("main", hit.requestUrl!!.queryParameter("page"))
            assertEquals(activity.getString(R.string.stats_account), hit.requestUrl!!.queryParameter("account"))
            val ad = activity.findViewById<TextView>(R.id.ad)!!
            assertEquals(View.VISIBLE, ad.visibility)
            // NativeAdLoader calls back at once with headline "Ad", so the view is set by the end
            // of setup.
            assertEquals("Ad", ad.text.toString())
        } finally {
            System.clearProperty("stats.url")
            server.shutdown()
        }
    }
}
