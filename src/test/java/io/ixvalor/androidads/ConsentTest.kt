/*
 * Tests how the consent manager gates ad requests and bidders on the IAB TCF values stored in the
 * default shared preferences. consent() writes the purpose, vendor, legitimate-interest and TC
 * strings. Once enabled, the manager turns these into a purpose map for AdaAdsListener and
 * PurposeListener, and holds back slot requests until the ad server may be called. It also sets
 * npa when the personalised-ads purposes are denied. Before runs setup again with Amazon
 * configured, so the first test can check that this bidder stays idle without consent.
 */
package io.ixvalor.androidads

import androidx.preference.PreferenceManager
import com.google.ads.mediation.admob.AdMobAdapter
import io.ixvalor.androidads.adslots.AdSlotConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.ConsentManager
import io.ixvalor.androidads.consent.Purpose
import io.ixvalor.androidads.consent.PurposeListener
import io.ixvalor.androidads.headerbidder.amazon.Amazon
import io.ixvalor.androidads.TestServer.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * A vendor bit string with only the 755th character set, meaning consent for vendor 755 alone.
     */
    private val vendor755 = "0".repeat(754) + "1"

    private fun consent(tcString: String, purposes: String, vendors: String, legitimate: String = "") {
        // commit rather than apply writes synchronously, so the values are in place before the
        // next call reads them.
        prefs.edit().putString("IABTCF_PurposeConsents", purposes).putString("IABTCF_VendorConsents", vendors)
            .putString("IABTCF_VendorLegitimateInterests", legitimate).putString("IABTCF_TCString", tcString).commit()
    }

    @Before
    fun start() {
        AdaAds.adsInterface.setup(AdSlotManagerConfig(context, "/6499/example/banner").setAmazon("amazon-app", "amazon-slot"))
        // the singletons outlive a test: point the consent manager at this test's preferences
        ConsentManager.init(context)
    }

    @Test
    fun slotWaitsForConsentAndDeniedAdPurposesGiveNonPersonalisedAds() {
        val maps = mutableListOf<Map<Purpose, Boolean>>()
        AdaAds.adsInterface.addListener(object : AdaAdsListener {
            override fun onInitialised() {}
            override fun onConsentReceived(purposeMap: Map<Purpose, Boolean>) { maps.add(HashMap(purposeMap)) }
        })
        ConsentManager.enable()
        val slot = AdaAds.adsInterface.createBannerAdSlot(context, AdSlotConfig(1, false))
        waitFor { maps.size == 1 }
        // With no strings stored yet, every purpose comes out false and the slot holds back its
        // request.
        assertFalse(maps[0].values.any { it })
        assertNull(slot.adView.request)
        assertFalse("no Amazon bid without consent", Amazon.running || Amazon.answerReceived)

        // All ten purposes plus vendor 755: the held slot now loads, and the listener gets a
        // second, all-true map.
        consent("tc1", "1111111111", vendor755)
        waitFor { slot.adView.request != null }
        assertTrue(maps.last().values.all { it })
        var lateVerdict: Boolean? = null
        ConsentManager.addPurposeListener(object : PurposeListener {
            override fun onPurposeReceived(granted: Boolean) { lateVerdict = granted }
            override fun getRequiredPurposes() = listOf(Purpose.BASIC_ADS)
            override fun getRequiredVendor(): Int? = null
            override fun onConsentStringReceived(consentString: String?) {}
        })
        assertEquals("a listener added later is answered at once", true, lateVerdict)
        val personalised = AdaAds.adsInterface.createBannerAdSlot(context, AdSlotConfig(2, false))
        // All purposes are granted, so there is no npa extras bundle.
        assertNull(personalised.adView.request!!.getNetworkExtrasBundle(AdMobAdapter::class.java))

        // purpose 1 and vendor 755 allow the ad server; the personalised-ads purposes are denied
        consent("tc2", "1000000000", vendor755)
        // A third map arrives: the listener is told again after the strings change.
        waitFor { maps.size == 3 }
        val npaSlot = AdaAds.adsInterface.createBannerAdSlot(context, AdSlotConfig(2, false))
        assertEquals("1", npaSlot.adView.request!!.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
    }

    @Test
    fun adServerRulesAndDisabledManager() {
        ConsentManager.enable()
        // Purpose 1 is consented, and vendor 755 appears only through legitimate interest, passed
        // as the fourth argument.
        consent("tc", "1", "", vendor755)
        assertTrue("vendor by legitimate interest", ConsentManager.callAdServer())
        consent("tc", "0", vendor755)
        assertFalse("purpose 1 denied", ConsentManager.callAdServer())
        // With empty strings, the answer turns on IABTCF_gdprApplies, which is unset here.
        consent("tc", "", "")
        assertFalse("no strings, gdpr unknown", ConsentManager.callAdServer())
        prefs.edit().putInt("IABTCF_gdprApplies", 0).commit()
        assertTrue("no strings, gdpr does not apply", ConsentManager.callAdServer())
        prefs.edit().putInt("IABTCF_gdprApplies", 1).commit()
        assertFalse(ConsentManager.callAdServer())

        AdaAds.adsInterface.disableConsentManager()
        // Once the manager is disabled, a slot sends its request without any consent strings.
        assertNotNull(AdaAds.adsInterface.createBannerAdSlot(context, AdSlotConfig(1, false)).adView.request)
    }
}
