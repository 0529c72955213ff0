/*
 * Runs a single-slot display bid through the DTB ad SDK and passes its targeting keys into Ad
 * Manager requests. init stores the application context and IDs from the config and calls load,
 * which registers the SDK only when context, app ID and slot ID are all set. Until then request
 * does nothing; after it, request sets explicit consent and loads a bid off the main thread. The
 * SDK answers through onSuccess or onFailure, which mark the answer received and finish the
 * request, and appendToAdCall copies the stored response's custom parameters into the builder as
 * targeting.
 */
package io.ixvalor.androidads.headerbidder.amazon

import android.annotation.SuppressLint
import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.Purpose
import io.ixvalor.androidads.headerbidder.HeaderBidderWithConsent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
object Amazon : HeaderBidderWithConsent(), DTBAdCallback {

    private var appId = ""

    private var slotId = ""

    /**
     * Taken from the application context in init, not from the config's own context.
     */
    private var currentContext: Context? = null

    private var testMode = false

    private var currentInstance: DTBAdRequest? = null

    private var initialized = false

    /**
     * True once the current response was copied into an ad call; request then drops it so it is
     * not reused, while a response never appended is kept until a new answer replaces it.
     */
    private var hasBeenAppended = false

    private var currentResponse: DTBAdResponse? = null

    override val nameOfHeaderBidder = "Amazon"

    private fun load() {
        // All three must be set; otherwise initialized stays false and request never calls the
        // SDK.
        if (currentContext != null && appId != "" && slotId != "") {
            initialized = true
            active = true
            AdRegistration.getInstance(appId, currentContext!!)
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            AdRegistration.enableTesting(testMode)
        }
    }

    override fun request() {
        if (initialized) {
            // request() runs only once consent was given (HeaderBidderWithConsent).
            AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES);
            if (hasBeenAppended) {
                currentResponse = null
            }
            CoroutineScope(Dispatchers.IO).launch {
                loadAmazon()
            }
        }
    }

    private fun loadAmazon() {
        currentInstance = DTBAdRequest()
        // One 300 by 250 size tied to the configured slot ID; the SDK reports back through this
        // object's callbacks.
        currentInstance!!.setSizes(DTBAdSize(300, 250, slotId))
        currentInstance!!.loadAd(this)
    }

    override fun init(config: AdSlotManagerConfig) {
        currentContext = config.getContext().applicationContext
        appId = config.amazonAppId
        slotId = config.amazonSlotId
        testMode = false
        load()
    }

    override fun appendToAdCall(builder: AdManagerAdRequest.Builder, adSizeConfigs: ArrayList<AdSizeConfig>) {
        if (currentResponse != null) {
            hasBeenAppended = true
            // Only the first value of each key's list is sent as targeting.
            val keywords: MutableMap<String, List<String>> = currentResponse!!.defaultDisplayAdsRequestCustomParams
            for ((key, value) in keywords) {
                builder.addCustomTargeting(key, value[0])
            }
        }
    }

    override fun onFailure(adError: AdError) {
        // A failed answer still counts as received, so the wait on this bidder ends, and the
        // previous response is dropped.
        answerReceived = true
        requestFinished()
        currentResponse = null
    }

    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
        answerReceived = true
        requestFinished()
        // A fresh response has not been used yet, so the next request keeps it unless an ad call
        // appends it first.
        hasBeenAppended = false
        currentResponse = dtbAdResponse
    }

    /**
     * The four consent purposes this bidder declares; it names no vendor ID and ignores the
     * consent string.
     */
    override fun getRequiredPurposes(): List<Purpose> =
        mutableListOf(Purpose.BASIC_ADS, Purpose.MEASURE_AD_PERFORMANCE, Purpose.CREATE_A_PERSONALISED_ADS_PROFILE, Purpose.SELECT_PERSONALISED_ADS)

    override fun getRequiredVendor(): Int? = null

    override fun onConsentStringReceived(consentString: String?) {}
}
