/*
 * onCreate builds the stats client for the app's account and loads a G-rated native ad with every
 * other request setting left out; each onResume then queues a hit for page "main".
 */
package app

import android.app.Activity
import android.os.Bundle
import app.ads.AdContentRating
import app.ads.NativeAdPresenter
import app.operation.Operation
import app.operation.OperationQueue
import app.stats.R
import stats.StatsClient

class MainActivity : Activity() {
    /**
     * Public so tests can queue a marker behind the hit and wait on it.
     */
    val queue = OperationQueue()
    private lateinit var stats: StatsClient
    private lateinit var adPresenter: NativeAdPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        stats = StatsClient(this, getString(R.string.stats_account))
        adPresenter = NativeAdPresenter(findViewById(R.id.ad), null, null, AdContentRating.G, null, null, null)
        adPresenter.load()
    }

    override fun onResume() {
        super.onResume()
        queue.enqueue(Operation(before = { stats.send(value1 = "main") }))
    }
}
