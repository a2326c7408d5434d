/*
 * setup() brings the activity to resumed, a marker queued behind its hit is awaited, then pause,
 * stop and destroy finish the lifecycle.
 */
package app

import app.operation.Operation
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import keystore.AndroidKeyStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The host's part of the app's start, run by start.sh and left out of the test run: installs the
 * AndroidKeyStore stand-in, takes the main activity through its lifecycle as the host does, waits
 * for its queue and prints the app's log.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityLauncher {
    @Test
    fun launch() {
        ShadowLog.stream = System.out
        // Installed before setup, since onCreate already builds the stats client and its encrypted
        // store.
        AndroidKeyStoreProvider.install()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val drained = CountDownLatch(1)
        // The await's result is ignored, so after 30 s teardown goes ahead either way.
        controller.get().queue.enqueue(Operation(before = { drained.countDown() }))
        drained.await(30, TimeUnit.SECONDS)
        controller.pause().stop().destroy()
    }
}
