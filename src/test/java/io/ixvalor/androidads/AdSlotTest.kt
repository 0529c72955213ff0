/*
 * Robolectric tests that drive the library only through AdaAds.adsInterface. They check what each
 * slot's Ad Manager view ends up with: ad unit, sizes, request targeting, network extras,
 * visibility and listener calls. The Before step resets shared singleton state that another test
 * may have changed. Each test therefore starts with consent disabled, personalised adult ads, no
 * content url and the banner ad unit. Asynchronous loads are awaited with TestServer.waitFor on
 * the recorded calls; the remaining assertions then read the view and its last request directly.
 */
package io.ixvalor.androidads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import io.ixvalor.androidads.TestServer.waitFor
import io.ixvalor.androidads.adslots.AdSizeGroup
import io.ixvalor.androidads.adslots.AdSlotConfig
import io.ixvalor.androidads.adslots.AdSlotListener
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.adslots.BaseAdSlot
import io.ixvalor.androidads.adslots.autonative.AutoNativeTeaserListener
import io.ixvalor.androidads.adslots.autonative.AutonativeBrowser
import io.ixvalor.androidads.adslots.autonative.AutonativeConfig
import io.ixvalor.androidads.adslots.autonative.AutonativeRatio
import io.ixvalor.androidads.adslots.interstitial.InterstitialConfig
import io.ixvalor.androidads.events.HandOverAdViewEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdSlotTest {
    private val context = RuntimeEnvironment.getApplication()
    private val ads = AdaAds.adsInterface

    /** Records the listener calls of a slot, in order. */
    class Events : AdSlotListener {
        /**
         * Comparing this list with an exact list checks both the order and that no extra callback
         * fired, such as a second opened.
         */
        val calls = mutableListOf<String>()
        override fun onAdLoaded() { calls.add("loaded") }
        override fun onAdFailedToLoad(error: String) { calls.add("failed") }
        override fun onAdClicked() { calls.add("clicked") }
        override fun onAdClosed() { calls.add("closed") }
        override fun onAdOpened() { calls.add("opened") }
        override fun onAdEmpty() { calls.add("empty") }
    }

    /**
     * Adds a fresh recorder to the slot and returns it, so the calls of each slot are kept apart.
     */
    private fun events(slot: BaseAdSlot) = Events().also { slot.addListener(it) }

    @Before
    fun start() {
        // Runs before every test; together with the calls below, it undoes settings that other
        // tests change on the shared singleton.
        ads.setup(AdSlotManagerConfig(context, "/6499/example/banner"))
        // Without this, slots would wait for consent and send no request, as ConsentTest shows.
        ads.disableConsentManager()
        ads.setNonPersonalizedAdsStatus(false, false)
        ads.setContentUrl("")
        // A new page impression on the default unit means slots from earlier tests are no longer
        // reloaded by reloadAds, and new slots use this unit.
        ads.setNewPageImpression("/6499/example/banner", context)
    }

    @Test
    fun bannerSlotLoadsWithItsSizesAndTargeting() {
        // The second argument true shows up as ind=yes in the targeting below; position 3 becomes
        // pos=3.
        val config = AdSlotConfig(3, true)
        config.addKeywords("sport", "news")
        config.setCustomTargetings(mapOf("section" to "home"))
        val slot = ads.createBannerAdSlot(context, config)
        val events = events(slot)
        waitFor { events.calls == listOf("loaded") }

        assertEquals("/6499/example/banner", slot.adView.adUnitId)
        val sizes = slot.adView.adSizes.map { it.toString() }
        // The banner size list without the autonative 200x200 and without 728x90, which the next
        // line checks are absent.
        assertEquals(17, sizes.size)
        assertFalse(sizes.contains("200x200") || sizes.contains("728x90"))
        // request is the last AdManagerAdRequest the view loaded; it is set once loaded has fired.
        val targeting = slot.adView.request!!.customTargeting
        assertEquals("3", targeting["pos"])
        assertEquals("yes", targeting["ind"])
        // Keywords are joined with commas in the order they were added.
        assertEquals("sport,news", targeting["kw"])
        assertEquals(context.packageName, targeting["bundle_id"])
        assertEquals("Back end", targeting["app_name"])
        assertEquals(android.os.Build.VERSION.RELEASE, targeting["os_version"])
        assertEquals("home", targeting["section"])
        // The slot is itself the parent view group of its AdManagerAdView.
        assertTrue(slot.adView.parent === slot)
    }

    class HandOvers {
        val events = mutableListOf<HandOverAdViewEvent>()
        @Subscribe
        fun on(event: HandOverAdViewEvent) { events.add(event) }
    }

    @Test
    fun bannerAppEventsAndEmptyAds() {
        val slot = ads.createBannerAdSlot(context, AdSlotConfig(1, false))
        val events = events(slot)
        // A 1x1 size makes the load end in onAdEmpty rather than onAdLoaded.
        slot.adView.adSize = AdSize(1, 1)
        waitFor { events.calls == listOf("empty") }

        val appEvents = slot.adView.appEventListener
        // siteDefault is handled as another empty ad, so a second empty call is recorded.
        appEvents.onAppEvent("siteDefault", null)
        assertEquals(listOf("empty", "empty"), events.calls)
        val handOvers = HandOvers()
        // HandOverAdViewEvent is posted on the default EventBus; the subscriber is registered only
        // around this one event, so exactly one is captured.
        EventBus.getDefault().register(handOvers)
        appEvents.onAppEvent("handoveradviewtotargeting", "info")
        EventBus.getDefault().unregister(handOvers)
        assertSame(slot.adView, handOvers.events.single().adView)
        assertEquals("info", handOvers.events.single().info)
        // The hand-over leaves the view visible; only noad hides it.
        assertEquals(View.VISIBLE, slot.adView.visibility)
        appEvents.onAppEvent("noad", null)
        assertEquals(View.GONE, slot.adView.visibility)
    }

    @Test
    fun interstitialShowsOncePerLoad() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The third argument true shows the interstitial as soon as it loads, so opened follows
        // loaded without any showAd call.
        val shown = ads.createInterstitialAdSlot(activity, InterstitialConfig(false), true)
        val shownEvents = events(shown)
        waitFor { shownEvents.calls == listOf("loaded", "opened") }
        // showAd on an ad that is already shown adds no second opened; the exact four-call list
        // below proves it.
        shown.showAd()
        // A reload loads the ad again and, with auto-show, opens it again.
        ads.reloadAdSlot(shown)
        waitFor { shownEvents.calls.size == 4 }
        assertEquals(listOf("loaded", "opened", "loaded", "opened"), shownEvents.calls)

        val onDemand = ads.createInterstitialAdSlot(activity, InterstitialConfig(false), false)
        val onDemandEvents = events(onDemand)
        waitFor { onDemandEvents.calls == listOf("loaded") }
        // Two showAd calls on one load give a single opened: each load can be shown only once.
        onDemand.showAd()
        onDemand.showAd()
        assertEquals(listOf("loaded", "opened"), onDemandEvents.calls)
    }

    class TeaserView(context: Context) : View(context), AutoNativeTeaserListener {
        var found = ""
        /**
         * Stores the id and base url in one string, so a single assertion checks both arguments.
         */
        override fun onAutoNativeTeaserIdFound(teaserId: Int, clickUrlServer: String) { found = "$teaserId $clickUrlServer" }
    }

    @Test
    fun autonativeTeaserOpensItsTargetUrl() {
        val opened = mutableListOf<String>()
        val browser = object : AutonativeBrowser { override fun openUrl(url: String) { opened.add(url) } }
        // The third argument is the base url passed to onAutoNativeTeaserIdFound, and the last is
        // the custom browser used on click.
        val config = AutonativeConfig(1, false, "https://click.example", AutonativeRatio.TWO_TO_ONE, browser)
        val view = TeaserView(context)
        val slot = ads.createAutonativeAdSlot(context, config, view)
        // An autonative slot asks only for the 200x200 size that the banner excludes.
        assertEquals(listOf("200x200"), slot.adView.adSizes.map { it.toString() })

        // Calls the slot's app event listener directly with the hand-over event; no ad load is
        // awaited.
        slot.adView.appEventListener.onAppEvent("handovertoautonative2", """{"id":42,"targetUrl":"https://shop.example/a"}""")
        assertEquals(42, config.teaserId)
        assertEquals("42 https://click.example", view.found)
        // The click listener set by the hand-over sends the target url to the custom browser
        // instead of starting an activity.
        view.performClick()
        assertEquals(listOf("https://shop.example/a"), opened)

        // without a custom browser the url opens in an ACTION_VIEW activity
        val plainView = View(context)
        val plain = ads.createAutonativeAdSlot(context, AutonativeConfig(2, false, "", AutonativeRatio.ONE_TO_ONE, null), plainView)
        plain.adView.appEventListener.onAppEvent("handovertoautonative2", """{"id":7,"targetUrl":"https://shop.example/b"}""")
        plainView.performClick()
        // Robolectric records activities started from the application context; the slot adds
        // FLAG_ACTIVITY_NEW_TASK for this case.
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://shop.example/b", intent.dataString)
    }

    @Test
    fun pageImpressionDropsOldSlotsFromReloads() {
        val old = ads.createBannerAdSlot(context, AdSlotConfig(1, false))
        // Changes the ad unit and starts a new page impression after old was created.
        ads.setNewPageImpression("/6499/example/article", context)
        val current = ads.createBannerAdSlot(context, AdSlotConfig(1, false))
        assertEquals("/6499/example/article", current.adView.adUnitId)

        val oldRequest = old.adView.request
        val currentRequest = current.adView.request
        // reloadAds reloads only slots of the current page impression: old keeps its request
        // object, while current gets a new one.
        ads.reloadAds()
        assertSame(oldRequest, old.adView.request)
        assertNotSame(currentRequest, current.adView.request)
        // An explicit reloadAdSlot still reloads a slot from an earlier impression.
        ads.reloadAdSlot(old)
        assertNotSame(oldRequest, old.adView.request)
    }

    @Test
    fun contentUrlReachesNewSlots() {
        // Set before the slot is created; the request carries it both as its content url and under
        // the content_url key.
        ads.setContentUrl("https://news.example/article")
        val request = ads.createBannerAdSlot(context, AdSlotConfig(1, false)).adView.request!!
        assertEquals("https://news.example/article", request.contentUrl)
        assertEquals("https://news.example/article", request.customTargeting["content_url"])
    }

    @Test
    fun nonPersonalisedAndChildExtras() {
        // Builds a new slot on each call so every check sees the current flags; the extras are the
        // AdMob adapter's network extras bundle.
        fun extras() = ads.createBannerAdSlot(context, AdSlotConfig(1, false)).adView.request!!.getNetworkExtrasBundle(AdMobAdapter::class.java)
        // Personalised requests for adults carry no extras bundle at all.
        assertNull(extras())
        ads.setNonPersonalizedAdsStatus(true, false)
        assertEquals("1", extras()!!.getString("npa"))
        assertFalse(extras()!!.containsKey("tag_for_under_age_of_consent"))
        ads.setNonPersonalizedAdsStatus(false, false)
        // A child gets npa=1 even with non-personalised ads off, plus the under-age flag.
        ads.setIsChild(true)
        assertEquals("1", extras()!!.getString("npa"))
        assertTrue(extras()!!.getBoolean("tag_for_under_age_of_consent"))
        // Reset here because AdaAds outlives the test and the Before step does not clear the child
        // flag.
        ads.setIsChild(false)
    }

    @Test
    fun adSlotConfigRules() {
        val config = AdSlotConfig(1, false)
        // A valid unit is accepted; the next value, which does not match the /network/unit form,
        // is ignored and the earlier value is kept.
        config.adUnit = "/6499/example/other"
        config.adUnit = "not an ad unit"
        assertEquals("/6499/example/other", config.adUnit)

        config.addKeywords("a")
        // addKeywords appends and keeps duplicates.
        config.addKeywords("a", "b")
        assertEquals(listOf("a", "a", "b"), config.keywords)
        config.setCustomTargetings(mapOf("x" to "1"))
        // setCustomTargetings replaces the whole map rather than merging into it.
        config.setCustomTargetings(mapOf("y" to "2"))
        assertEquals(mapOf("y" to "2"), config.targetings)
        config.excludeAdSizes(arrayOf(AdSizeGroup.RECTANGLE, AdSizeGroup.ADDITIONAL))
        // The sizes left after removing the rectangle and additional groups, in list order.
        assertEquals(listOf("1x1", "300x100", "300x150", "300x600", "320x100", "320x150", "320x160", "400x301", "300x300"),
            config.getAdManagerAdSizes().map { it.toString() })

        // A content url this long, 521 characters, is dropped: new configs get an empty one.
        ads.setContentUrl("https://news.example/" + "a".repeat(500))
        assertEquals("", AdSlotConfig(1, false).contentUrl)
    }
}
