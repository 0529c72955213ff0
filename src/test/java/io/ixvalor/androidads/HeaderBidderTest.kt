/*
 * Tests each header bidder end to end. TestServer gives canned JSON per host; Before stores full
 * consent, runs setup with the bidders configured, then waits until all nine bidders are active
 * and have answered. Each test reads the custom targeting that a newly created banner slot's
 * request gets, so a bidder's answer must be in place before the slot is created. reload asks all
 * bidders again and waits for the given bidder's new call; tests use it after changing inputs such
 * as the content url or net id.
 */
package io.ixvalor.androidads

import androidx.preference.PreferenceManager
import io.ixvalor.androidads.TestServer.callsTo
import io.ixvalor.androidads.TestServer.waitFor
import io.ixvalor.androidads.adslots.AdSlotConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.ConsentManager
import io.ixvalor.androidads.headerbidder.HeaderBidder
import io.ixvalor.androidads.headerbidder.amazon.Amazon
import io.ixvalor.androidads.headerbidder.contextual.Contextual
import io.ixvalor.androidads.headerbidder.criteo.Criteo
import io.ixvalor.androidads.headerbidder.metatron.Metatron
import io.ixvalor.androidads.headerbidder.oneplusx.OnePlusX
import io.ixvalor.androidads.headerbidder.ottoorbidder.OttoOrbidder
import io.ixvalor.androidads.headerbidder.theadex.TheAdex
import io.ixvalor.androidads.headerbidder.trafficker.Trafficker
import io.ixvalor.androidads.headerbidder.yieldlab.Yieldlab
import io.ixvalor.androidads.util.AndroidIdRetriever
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HeaderBidderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val ads = AdaAds.adsInterface
    /**
     * All bidders that the Before step waits on; one left inactive by its config would keep that
     * wait from finishing.
     */
    private val bidders = listOf(Amazon, Contextual, Criteo, OnePlusX, OttoOrbidder, Yieldlab, Metatron, Trafficker, TheAdex)

    @Before
    fun start() {
        // Canned answers keyed by host; they must be in place before setup starts the bidders'
        // first requests.
        TestServer.answer("static.adcontext.example", """{"categories":[{"category":"Sport","code":"IAB1-2"},{"code":"IAB9"}]}""")
        TestServer.answer("ixvalor.profiles.tagger.opecloud.com", """{"s":["s1","s2"],"t":[1,2]}""")
        TestServer.answer("orbidder.example", """{"id":"1","cur":"EUR","seatbid":[{"w":"300","h":"250","price":1.5,"crid":"cr1"},{"w":"970","h":"250","price":2.0,"crid":"cr2"}]}""")
        TestServer.answer("ad.yieldlab.net", """[{"id":"111","c.ylid":"3","ylp":"a,b,c","c.partner":"p1","c.ad":"ad1","adsize":"300x250"}]""")
        TestServer.answer("te.technical-service.net", """{"seg":"a:b","tthc":"t1","j4":"x:y","j5":"z","dp4":"d4","dp5a":"d5a"}""")
        TestServer.answer("placements.example", """{"allowed_placements":["p1","p2"],"allowed_separated_campaigns":["c1"]}""")
        TestServer.answer("api.theadex.com", "{}")
        // All ten purposes and vendor 755 are consented, and the TC string is what bidders put
        // into their urls.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_TCString", "tcstring")
            .putString("IABTCF_PurposeConsents", "1111111111").putString("IABTCF_VendorConsents", "0".repeat(754) + "1").commit()
        ConsentManager.init(context)
        ads.setup(AdSlotManagerConfig(context, "/6499/example/banner").setAmazon("amazon-app", "amazon-slot")
            .setCriteo("criteo-unit", context).setOttoOrbidder("placement-1").setYieldlab(hashMapOf("mca" to "111")))
        // Every bidder must have answered before any test creates a slot.
        waitFor { bidders.all { it.active && it.answerReceived } }
    }

    private fun targeting(position: Int = 1) =
        ads.createBannerAdSlot(context, AdSlotConfig(position, false)).adView.request!!.customTargeting

    /** Asks the bidders again and waits until the bidder has called its host with the given part of a url and is done. */
    private fun reload(bidder: HeaderBidder, host: String, part: String) {
        ads.reloadHeaderBidder()
        // Waiting for running to drop ensures the bidder has stored its new answer, not just sent
        // the call.
        waitFor { callsTo(host).any { it.url.contains(part) } && !bidder.running }
    }

    @Test
    fun amazonBid() {
        val targeting = targeting()
        // Amazon's bid adds the slot id and the 300x250 size.
        assertEquals("amazon-slot", targeting["amzn_b"])
        assertEquals("300x250", targeting["amznslots"])
    }

    @Test
    fun contextualCategoriesOfTheContentUrl() {
        ads.setContentUrl("https://news.example/contextual")
        // The content url changes which categories file is requested, so the bidder must be asked
        // again.
        reload(Contextual, "static.adcontext.example", ".json")
        assertTrue(callsTo("static.adcontext.example").last().url.endsWith("/20a6341f9c6f47e056dcd0a6b26501ff5856589d6bc06c7e301625f2cdb8f97d.json"))
        // The answer's codes IAB1-2 and IAB9 appear as IAB1,IAB9: the part after the dash is
        // dropped and the category names are not used.
        waitFor { targeting()["ctc"] == "IAB1,IAB9" }
    }

    @Test
    fun criteoBid() {
        val targeting = targeting()
        assertEquals("criteo-unit", targeting["crt_adunit"])
        // The SDK's enrichment adds the ad unit and the 300x250 size of the unit given to
        // setCriteo.
        assertEquals("300x250", targeting["crt_size"])
    }

    @Test
    fun onePlusXSegmentsForContentUrlAndConsent() {
        ads.setContentUrl("https://news.example/oneplusx")
        reload(OnePlusX, "ixvalor.profiles.tagger.opecloud.com", "oneplusx")
        // The TC string from the preferences goes into the request as consent_string.
        assertTrue(callsTo("ixvalor.profiles.tagger.opecloud.com").last().url.contains("consent_string=tcstring"))
        val targeting = targeting()
        // The s and t arrays are each joined with commas.
        assertEquals("s1,s2", targeting["clientseg"])
        assertEquals("1,2", targeting["clienttc"])
    }

    @Test
    fun ottoOrbidderBidsThatFitTheSlot() {
        val targeting = targeting()
        // The 300x250 bid matches one of the banner's sizes and is appended; 970x250 does not, so
        // its bid is skipped.
        assertEquals("1.5", targeting["orb_300x250_price"])
        assertEquals("cr1", targeting["orb_300x250_crid"])
        assertFalse(targeting.containsKey("orb_970x250_price"))
    }

    @Test
    fun yieldlabAnswerForThePositionUsedOnce() {
        // The net id given here is added, url-encoded, to the ids of the Yieldlab call.
        ads.setNetId("example.com", "CONSENT", "app-1", "net-42", "https://example.com")
        reload(Yieldlab, "ad.yieldlab.net", "net-42")
        // 111 is the value of the mca entry passed to setYieldlab.
        assertTrue(callsTo("ad.yieldlab.net").last().url.contains("/yp/111?"))
        assertTrue(callsTo("ad.yieldlab.net").last().url.contains("&ids=netid.de%3Anet-42"))
        // Position 2 gets no Yieldlab keys; the bid goes to position 1.
        assertNull(targeting(2)["ylyp"])
        val targeting = targeting(1)
        assertEquals("111", targeting["ylyp"])
        // ylp a,b,c arrives as a,b, and ylpv holds the config key mca rather than its value.
        assertEquals("a,b", targeting["ylpb"])
        assertEquals("mca", targeting["ylpv"])
        assertEquals("300x250", targeting["ylsz"])
        // A second slot at position 1 gets nothing: each answer is used only once.
        assertNull(targeting(1)["ylyp"])
        reload(Yieldlab, "ad.yieldlab.net", "net-42")
        // After an empty answer, the next reload leaves no bids for position 1.
        TestServer.answer("ad.yieldlab.net", "[]")
        reload(Yieldlab, "ad.yieldlab.net", "net-42")
        assertNull("a new answer replaces the earlier bids", targeting(1)["ylyp"])
    }

    @Test
    fun metatronOnceConsentAndAndroidIdAreKnown() {
        waitFor { AndroidIdRetriever.androidId != "" }
        reload(Metatron, "te.technical-service.net", AndroidIdRetriever.androidId)
        val targeting = targeting()
        // The seg and j4 values have their colons turned into commas.
        assertEquals("a,b", targeting["ipte"])
        assertEquals("t1", targeting["ipteid"])
        assertEquals("x,y", targeting["j4"])
        assertEquals("z", targeting["j5"])
        assertEquals("d5a", targeting["dp5a"])
        // dp5b is missing from the answer, so no key is added for it.
        assertFalse(targeting.containsKey("dp5b"))
    }

    @Test
    fun traffickerAllowedPlacements() {
        // Trafficker calls its host once during setup; the file path starts with the network code
        // 6499 from the ad unit.
        assertEquals("https://placements.example/6499/top.json", callsTo("placements.example").single().url)
        // The allowed placements, then the allowed separated campaigns, joined into one value.
        assertEquals("p1,p2,c1", targeting()["trafficker"])
        ads.reloadHeaderBidder()
        assertFalse("an unchanged ad unit finishes the request", Trafficker.running)
    }

    @Test
    fun theAdexSendsTheAndroidId() {
        waitFor { AndroidIdRetriever.androidId != "" }
        // The android id is sent as ifa and the TC string as gdpr_consent.
        reload(TheAdex, "api.theadex.com", "ifa=" + AndroidIdRetriever.androidId)
        assertTrue(callsTo("api.theadex.com").last().url.contains("gdpr_consent=tcstring"))
    }
}
