/*
 * Checks what reaches the request configuration and that a loaded ad is shown.
 */
package app.ads

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeAdPresenterTest {
    @Test
    fun onlyGivenSettingsReachTheConfiguration() {
        // Given underAge 1, rating MA and nonPersonalized true, the three settings passed as null
        // must stay null rather than default to 0 or false.
        val config = RequestConfigBuilder(null, 1, AdContentRating.MA, null, true, null).buildRequestConfiguration()
        assertEquals(1, config.underAgeTag)
        assertEquals("MA", config.maxAdContentRating)
        assertEquals(true, config.nonPersonalizedAds)
        assertNull(config.childDirectedTag)
        assertNull(config.personalizedAds)
        assertNull(config.debugMode)
    }

    @Test
    fun loadedAdReachesThePresenterAndIsShown() {
        val adView = TextView(RuntimeEnvironment.getApplication())
        // Hidden first, so VISIBLE afterwards proves the ad was shown.
        adView.visibility = View.GONE
        // No waiting: the loader calls back before load returns.
        NativeAdPresenter(adView, null, null, AdContentRating.PG, null, null, null).load()
        assertEquals(View.VISIBLE, adView.visibility)
        assertEquals("Ad", adView.text.toString())
    }
}
