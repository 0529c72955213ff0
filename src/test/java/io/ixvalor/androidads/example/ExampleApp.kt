/*
 * Calls the library's public API in sequence: listener, setup, consent switch-off, slot config
 * with keywords and targeting, slot listener, and an explicit load. It then idles the main looper,
 * on which the stubbed ad view reports its load. Finally it prints the ad unit, sizes, targeting
 * and AdMob network extras taken from the stored request.
 */
package io.ixvalor.androidads.example

import android.os.Looper
import io.ixvalor.androidads.AdaAds
import io.ixvalor.androidads.AdaAdsListener
import io.ixvalor.androidads.adslots.AdSlotConfig
import io.ixvalor.androidads.adslots.AdSlotListener
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.Purpose
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The example: an app's part under Robolectric. It sets the library up, disables the consent
 * manager, loads one banner slot and prints the listener calls and the slot's ad request.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val ads = AdaAds.adsInterface
        // The listener is added before setup, so the onInitialised call made during setup is
        // printed.
        ads.addListener(object : AdaAdsListener {
            override fun onInitialised() = println("AdaAdsListener.onInitialised")
            override fun onConsentReceived(purposeMap: Map<Purpose, Boolean>) = println("AdaAdsListener.onConsentReceived $purposeMap")
        })
        ads.setup(AdSlotManagerConfig(context, "/6499/example/banner"))
        ads.disableConsentManager()

        val config = AdSlotConfig(1, true)
        // With load set to false, the slot is loaded only by the explicit loadAdSlot call below,
        // after its listener is attached.
        config.load = false
        config.addKeywords("news", "sport")
        config.setCustomTargetings(mapOf("section" to "home"))
        val slot = ads.createBannerAdSlot(context, config)
        slot.addListener(object : AdSlotListener {
            override fun onAdLoaded() = println("AdSlotListener.onAdLoaded")
            override fun onAdFailedToLoad(error: String) = println("AdSlotListener.onAdFailedToLoad $error")
            override fun onAdClicked() = println("AdSlotListener.onAdClicked")
            override fun onAdClosed() = println("AdSlotListener.onAdClosed")
            override fun onAdOpened() = println("AdSlotListener.onAdOpened")
            override fun onAdEmpty() = println("AdSlotListener.onAdEmpty")
        })
        ads.loadAdSlot(slot)
        // Runs callbacks posted to the main looper. Without this step, the slot listener's output
        // would not appear before the prints below.
        shadowOf(Looper.getMainLooper()).idle()

        // The !! fails the run if the slot never passed a request to its ad view.
        val request = slot.adView.request!!
        println("ad unit: ${slot.adView.adUnitId}")
        println("sizes: ${slot.adView.adSizes.joinToString()}")
        println("targeting:")
        request.customTargeting.forEach { (key, value) -> println("  $key = $value") }
        // Prints the bundle stored under the AdMob adapter class, or null if the library added
        // none.
        println("npa extras: ${request.getNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter::class.java)}")
    }
}
