/*
 * Checks that a banner slot created with waitForHeaderBidder holds back its ad request until the
 * placements host answers. TestServer holds that host's reply, and the test sees the call arrive
 * while the ad view still has no request. The test then releases the reply and finds the
 * placements and campaigns joined into the trafficker targeting.
 */
package io.ixvalor.androidads

import androidx.preference.PreferenceManager
import io.ixvalor.androidads.TestServer.waitFor
import io.ixvalor.androidads.adslots.AdSlotConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.headerbidder.amazon.Amazon
import io.ixvalor.androidads.headerbidder.criteo.Criteo
import io.ixvalor.androidads.headerbidder.ottoorbidder.OttoOrbidder
import io.ixvalor.androidads.headerbidder.yieldlab.Yieldlab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WaitingTest {

    @Test
    fun slotWaitsForEveryActiveBidder() {
        val context = RuntimeEnvironment.getApplication()
        TestServer.answer("placements.example", """{"allowed_placements":["p1"],"allowed_separated_campaigns":["c1"]}""")
        // The reply is held before setup, so the placements answer cannot arrive before the first
        // assertions.
        TestServer.held = "placements.example"
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_TCString", "tcstring")
            .putString("IABTCF_PurposeConsents", "1111111111").putString("IABTCF_VendorConsents", "0".repeat(754) + "1").commit()
        // no Amazon, Criteo, OttoOrbidder or Yieldlab config: those are not waited for
        AdaAds.adsInterface.setup(AdSlotManagerConfig(context, "/6499/example/banner"))
        val slot = AdaAds.adsInterface.createBannerAdSlot(context, AdSlotConfig(1, false, waitForHeaderBidder = true))
        waitFor { TestServer.callsTo("placements.example").isNotEmpty() }
        // The call has reached the server but its answer is still held, so the slot has not asked
        // its ad view to load.
        assertNull(slot.adView.request)
        // No header bidder became active, so the only thing the slot waits for is the placements
        // call.
        assertFalse(listOf(Amazon, Criteo, OttoOrbidder, Yieldlab).any { it.active })

        TestServer.release()
        waitFor { slot.adView.request != null }
        // The allowed placement p1 and allowed campaign c1 are joined with a comma into the single
        // trafficker value.
        assertEquals("p1,c1", slot.adView.request!!.customTargeting["trafficker"])
    }
}
