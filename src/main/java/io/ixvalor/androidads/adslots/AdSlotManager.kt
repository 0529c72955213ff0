/*
 * Initialises the mobile ads SDK, the consent manager and a fixed set of header bidders once, then
 * decides when each ad slot may call the ad server. setup must run first, because every create
 * method throws NotInitialisedException until it has finished. A slot passed to loadAdSlot is
 * loaded at once if doLoadAdSlot allows it, with every active bidder's parameters appended to its
 * request, and it then moves into activeAdSlots; otherwise it waits in waitingAdSlots. Waiting
 * slots are retried when EventBus delivers a bidder-ready event or a consent event with consent
 * given. setNewPageImpression drops both lists and asks the bidders again.
 */
package io.ixvalor.androidads.adslots

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdView
import io.ixvalor.androidads.AdaAdsListener
import io.ixvalor.androidads.adslots.autonative.AutonativeAdSlot
import io.ixvalor.androidads.adslots.autonative.AutonativeConfig
import io.ixvalor.androidads.adslots.banner.BannerAdSlot
import io.ixvalor.androidads.adslots.interstitial.InterstitialAdSlot
import io.ixvalor.androidads.adslots.interstitial.InterstitialConfig
import io.ixvalor.androidads.consent.ConsentManager
import io.ixvalor.androidads.events.AdServerConsentEvent
import io.ixvalor.androidads.events.AndroidIdEvent
import io.ixvalor.androidads.events.HandOverAdViewEvent
import io.ixvalor.androidads.events.HeaderBidderReadyEvent
import io.ixvalor.androidads.events.PurposeMapEvent
import io.ixvalor.androidads.exceptions.NotInitialisedException
import io.ixvalor.androidads.headerbidder.HeaderBidder
import io.ixvalor.androidads.headerbidder.HeaderBidderWithConsent
import io.ixvalor.androidads.headerbidder.amazon.Amazon
import io.ixvalor.androidads.headerbidder.contextual.Contextual
import io.ixvalor.androidads.headerbidder.criteo.Criteo
import io.ixvalor.androidads.headerbidder.metatron.Metatron
import io.ixvalor.androidads.headerbidder.oneplusx.OnePlusX
import io.ixvalor.androidads.headerbidder.ottoorbidder.OttoOrbidder
import io.ixvalor.androidads.headerbidder.theadex.TheAdex
import io.ixvalor.androidads.headerbidder.trafficker.Trafficker
import io.ixvalor.androidads.headerbidder.yieldlab.Yieldlab
import io.ixvalor.androidads.hem.Hem
import io.ixvalor.androidads.netid.AdaNetId
import io.ixvalor.androidads.util.AdaNetworkClient
import io.ixvalor.androidads.util.AdaUtil
import io.ixvalor.androidads.util.AndroidIdRetriever
import io.ixvalor.androidads.util.ContentUrlReceiver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import java.util.Collections

/**
 * The singleton keeps a Context in currentActivityContext for the life of the process, which is
 * what this lint check would flag.
 */
@SuppressLint("StaticFieldLeak")
object AdSlotManager: AdaAdsInterface {
    /**
     * Declared as var because filterInActiveHeaderBidder replaces it with a new synchronized list
     * that holds only the active bidders.
     */
    private var headerBidderList = Collections.synchronizedList(mutableListOf<HeaderBidder>())
    /**
     * Slots that have already called loadAd; reloadAds works over this list, and a new page
     * impression empties it.
     */
    private val activeAdSlots = Collections.synchronizedList(mutableListOf<BaseAdSlot>())
    /**
     * Slots held back until doLoadAdSlot returns true; loadWaitingAdSlots removes each slot from
     * here as it loads it.
     */
    private val waitingAdSlots = Collections.synchronizedList(mutableListOf<BaseAdSlot>())
    /**
     * Filled only inside setup, so setContentUrl reaches no receivers before setup has run.
     */
    private val contentUrlReceiverList = Collections.synchronizedList(mutableListOf<ContentUrlReceiver>())
    private val adaAdsListener = Collections.synchronizedList(mutableListOf<AdaAdsListener>())
    /**
     * Set at the end of the first setup call; it keeps initialisation to one run and guards the
     * create methods.
     */
    private var initialized: Boolean = false
    private var presentNonPersonalizedAds: Boolean = false
    /**
     * Read by setup to skip fetching the Android ID, so setIsChild must be called before setup for
     * it to affect that step.
     */
    private var isChild: Boolean = false

    internal var currentActivityContext: Context? = null
    var contentUrl: String = ""
        private set
    /**
     * The last hashed email sent; setHEM compares against it so the same value is sent only once.
     */
    var hem: String = ""

    @SuppressLint("StaticFieldLeak")
    lateinit var config: AdSlotManagerConfig

    /**
     * The config is replaced on every call, but the block below runs only the first time, so later
     * calls change what is read afterwards, such as testMode, without initialising again.
     */
    override fun setup(config: AdSlotManagerConfig){
        this.config = config
        if(!initialized) {
            Timber.i("setup called for first time")
            MobileAds.initialize(config.getContext())
            initAdaUtil(config)
            // Registration comes before the calls below, so events they post reach this object's
            // subscribers and are not lost.
            EventBus.getDefault().register(this)
            AdaNetworkClient.setUp(config.getContext())
            ConsentManager.init(config.getContext())
            OnePlusX.setContentUrl(config.contentUrl)
            if (!isChild) {
                AndroidIdRetriever.execute(config.getContext())
            }
            // OnePlusX and Contextual are also header bidders, so they receive both content URLs
            // and bid requests.
            contentUrlReceiverList.addAll(listOf(OnePlusX, Contextual))
            registerAllHeaderBidder()
            // Runs before filtering, so bidders that turn out inactive are still added as purpose
            // listeners.
            registerPurposeListener()
            initAllHeaderBidder(config)
            // Must follow initAllHeaderBidder, because the active flag it reads is checked only
            // after each bidder has seen the config.
            filterInActiveHeaderBidder()
            requestHeaderBidder()
            ConsentManager.enable()
            initialized = true
            // Listeners added after setup never receive this callback.
            adaAdsListener.forEach { l -> l.onInitialised() }
        }
    }

    override fun setNetId(domain: String,interaction: String,appId: String,netId: String,url: String){
        Yieldlab.setNetId(netId)
        AdaNetId.request(domain, interaction, appId, netId, url)
    }

    override fun setHEM(hashedEmail: String) {
        // Example: calling with the same hash twice sends one request, because the second call
        // matches the cached hem.
        if (hashedEmail != hem){
            hem = hashedEmail
            Hem.send(hem, ConsentManager.consentString, AdaUtil.APP_PACKAGE_NAME, AndroidIdRetriever.androidId)
        }
    }

    override fun deleteHEM(hashedEmail: String) {
        // An empty hash is ignored, so nothing is deleted for it.
        if (hashedEmail != ""){
            Hem.delete(hashedEmail)
            // A deleted hash is no longer cached, so setting it again sends it again.
            if (hashedEmail == hem) hem = ""
        }
    }

    private fun registerAllHeaderBidder(){
        headerBidderList.clear()
        headerBidderList.addAll(listOf(Amazon, Contextual, Criteo, OnePlusX, OttoOrbidder, Yieldlab, Metatron, Trafficker, TheAdex))
    }

    private fun initAllHeaderBidder(config: AdSlotManagerConfig){
        headerBidderList.forEach { hb -> hb.init(config) }
        Timber.i("HeaderBidder initialized")
    }

    private fun filterInActiveHeaderBidder(){
        headerBidderList = Collections.synchronizedList(headerBidderList.filter { hb -> hb.active })
        Timber.i("Not configured HeaderBidder removed. Active HeaderBidder: %s", headerBidderList.size)
    }

    private fun registerPurposeListener() {
        // ConsentManager is registered as its own purpose listener before any bidder.
        ConsentManager.addPurposeListener(ConsentManager)
        headerBidderList.forEach { hb->
            if (hb is HeaderBidderWithConsent) {
                ConsentManager.addPurposeListener(hb)
            }
        }
    }

    /**
     * Waiting slots from the previous page are dropped without loading, and active ones stop
     * taking part in reloadAds; the bidders are then asked again for the new ad unit.
     */
    override fun setNewPageImpression(adUnit: String, activityContext: Context){
        Timber.i("setNewPageImpression called")
        AdaUtil.AD_UNIT_ID = adUnit
        if(ConsentManager.isEnabled){
            ConsentManager.populateConsentState()
        }
        currentActivityContext = activityContext
        waitingAdSlots.clear()
        activeAdSlots.clear()
        requestHeaderBidder()
    }

    private fun requestHeaderBidder(){
        headerBidderList.forEach { hb-> hb.evaluateRequest() }
    }

    private fun initAdaUtil(config: AdSlotManagerConfig) {
        AdaUtil.init()
        AdaUtil.AD_UNIT_ID = config.getAdUnitId()
        AdaUtil.APP_PACKAGE_NAME = config.getContext().packageName
        AdaUtil.APP_NAME = config.getContext().applicationInfo.loadLabel(config.getContext().packageManager).toString()
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onAndroidIdEvent(event: AndroidIdEvent){
        if(config.testMode) {
            val testDeviceIds: List<String> = listOf(event.androidIdHashed)
            val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            MobileAds.setRequestConfiguration(configuration)
            Timber.i("device set as testdevice")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHeaderBidderReadyEvent(event: HeaderBidderReadyEvent) {
        Timber.i("headerBidder ready event for %s", event.headerBidder.nameOfHeaderBidder)
        if(allHeaderBidderReady()){
            Timber.i("all headerBidder received answer")
        } else {
            Timber.i("not all headerBidder received a answer yet")
            headerBidderList.forEach {
                Timber.i("%s received answer: %s", it.nameOfHeaderBidder, it.answerReceived)
            }
        }
        loadWaitingAdSlots()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdServerConsentEvent(event: AdServerConsentEvent){
        Timber.i("adServerConsentEvent received. consentGiven: %s", event.consentGiven)
        if(event.consentGiven){
            loadWaitingAdSlots()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurposeMapEvent(event: PurposeMapEvent) {
        adaAdsListener.forEach { l -> l.onConsentReceived(event.purposeMap) }
    }

    /**
     * Each slot is checked on its own. Example: with consent given and one bidder still pending, a
     * slot with waitForHeaderBidder false loads and is removed, while a slot with true stays
     * queued.
     */
    private fun loadWaitingAdSlots() {
        Timber.i("load waiting adSlots")
        // Removal goes through the iterator, so loaded slots can leave the list during the loop
        // without breaking it.
        val iterator = waitingAdSlots.iterator()
        while(iterator.hasNext()) {
            val adSlot = iterator.next()
            if(doLoadAdSlot(adSlot.adSlotConfig.waitForHeaderBidder)) {
                Timber.i("append headerbidder to adslot and loadad. AdSlotId: %s", adSlot.slotId)
                appendHeaderBidderToAdSlot(adSlot)
                adSlot.loadAd()
                activeAdSlots.add(adSlot)
                iterator.remove()
            } else {
                Timber.i("adslot with AdSlotId: %s still waiting", adSlot.slotId)
            }
        }
    }

    /**
     * Non-personalised ads are presented when either flag is true, so a child always gets them.
     */
    val nonPersonalizedAdsStatus: Boolean
        get() = this.presentNonPersonalizedAds || this.isChild

    val isChildStatus: Boolean
        get() = this.isChild

    /**
     * Overwrites both flags at once; setIsChild changes only the second.
     */
    override fun setNonPersonalizedAdsStatus(presentNonPersonalizedAds: Boolean, isChild: Boolean) {
        this.presentNonPersonalizedAds = presentNonPersonalizedAds
        this.isChild = isChild
        Timber.i("setNonPersonalizedAdsStatus to presentNonPersonalizedAds: %s, isChild: %s", this.presentNonPersonalizedAds, this.isChild)
    }

    override fun setIsChild(isChild: Boolean) {
        this.isChild = isChild
        Timber.i("setIsChild to: %s", this.isChild)
    }

    override fun setContentUrl(contentUrl: String) {
        Timber.i("setContentUrl called")
        this.contentUrl = contentUrl
        contentUrlReceiverList.forEach { urlReceiver -> urlReceiver.setContentUrl(contentUrl)  }
    }

    override fun enableConsentManager() {
        // Does nothing but log, since setup already enables the consent manager.
        Timber.i("depcrecated enableConsentManager called")
    }

    override fun disableConsentManager() {
        ConsentManager.disable()
    }

    /**
     * An empty bidder list returns false, so with no active bidders a slot that waits for bidders
     * never passes. Example: three bidders with two answers also returns false.
     */
    private fun allHeaderBidderReady(): Boolean {
        val headerBidderWithoutAnswer = headerBidderList.filter { hb -> !hb.answerReceived }
        return headerBidderWithoutAnswer.isEmpty() && headerBidderList.size > 0
    }

    private fun appendHeaderBidderToAdSlot(adSlot: BaseAdSlot) {
        Timber.i("appendHeaderBidderToAdSlot with slotId: %s for %s headerbidder", adSlot.slotId, headerBidderList.size)
        // Yieldlab holds one shared position, set before each append, so it reflects the slot
        // currently being prepared.
        Yieldlab.currentAdPosition = adSlot.adSlotConfig.position
        headerBidderList.forEach { hb -> hb.appendToAdCall(adSlot.adRequest, adSlot.adSlotConfig.adSizeConfigs) }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun handOverAdView(adView: AdManagerAdView, info: String?) {
        val webView = WebView(adView.context)
        webView.layoutParams = adView.layoutParams
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        webView.webViewClient = object : WebViewClient() {}
        // consume move gestures so the web view itself does not scroll
        webView.setOnTouchListener { _, motionEvent -> motionEvent.action == MotionEvent.ACTION_MOVE }
        EventBus.getDefault().post(HandOverAdViewEvent(adView, info ?: "", webView))
    }

    override fun createBannerAdSlot(context: Context, config: AdSlotConfig): BannerAdSlot {
        Timber.i("createBannerAdSlot called")
        if(!initialized){
            throw NotInitialisedException()
        }
        val slot = BannerAdSlot(context, config)
        Timber.i("new BannerAdSlot created with slotId: %s", slot.slotId)
        // When load is false, the slot is returned unloaded and the caller must pass it to
        // loadAdSlot later.
        if (config.load) {
            loadAdSlot(slot)
        }
        return slot
    }

    override fun createInterstitialAdSlot(
        context: Context,
        config: InterstitialConfig,
        showInterstitial: Boolean
    ): InterstitialAdSlot {
        Timber.i("createInterstitialAdSlot called")
        if(!initialized){
            throw NotInitialisedException()
        }
        val slot = InterstitialAdSlot(context, config, showInterstitial)
        // Interstitial and autonative slots are always passed to loadAdSlot on creation; there is
        // no load flag for them.
        loadAdSlot(slot)
        Timber.i("new InterstitialAdSlot created with slotId: %s", slot.slotId)
        return slot
    }

    override fun createAutonativeAdSlot(
        context: Context,
        config: AutonativeConfig,
        view: View
    ): AutonativeAdSlot {
        Timber.i("createAutonativeAdSlot called")
        if(!initialized){
            throw NotInitialisedException()
        }
        val slot = AutonativeAdSlot(context, config, view)
        loadAdSlot(slot)
        return slot
    }

    private fun doLoadAdSlot(waitForHeaderBidder: Boolean): Boolean {
        // Consent to call the ad server is always required, while bidder readiness is required
        // only when the slot waits for bidders. Example: waitForHeaderBidder false and consent
        // given returns true even if no bidder has answered.
        return (!waitForHeaderBidder || allHeaderBidderReady()) && ConsentManager.callAdServer()
    }

    /**
     * The slot either loads now and becomes active, or joins the waiting list to be retried on the
     * next bidder or consent event.
     */
    override fun loadAdSlot(slot: BaseAdSlot) {
        Timber.i("loadAdSlot for slotId: %s - waitForHeaderBidder: %s", slot.slotId, slot.adSlotConfig.waitForHeaderBidder)
        if(doLoadAdSlot(slot.adSlotConfig.waitForHeaderBidder)) {
            Timber.i("append hb to adslot and call loadAd")
            appendHeaderBidderToAdSlot(slot)
            slot.loadAd()
            activeAdSlots.add(slot)
        } else {
            Timber.i("headerbidder not rdy yet - add adSlot to waitingList")
            waitingAdSlots.add(slot)
        }
    }

    override fun reloadAdSlot(adSlot: BaseAdSlot) {
        // Reloads directly, without checking consent or appending bidder parameters again.
        adSlot.reloadAd()
    }

    override fun reloadAds() {
        // Only loaded slots are reloaded; waiting slots are left in their queue.
        activeAdSlots.forEach { slot -> slot.reloadAd() }
    }

    override fun reloadHeaderBidder() {
        // Asks the bidders again without clearing either slot list, unlike setNewPageImpression.
        requestHeaderBidder()
    }

    override fun addListener(listener: AdaAdsListener) {
        adaAdsListener.add(listener)
    }
}
