/*
 * Asks Yieldlab in one HTTP call for bids on every configured id and turns each returned bid into
 * custom targeting keys on ad requests. init activates the bidder only when the config has
 * Yieldlab key-values and keeps them as a position-to-id map. request builds the URL from that map
 * and fetches on an IO coroutine, with a running flag that skips new fetches while one is in
 * progress. The parsed bids replace the shared element list, which appendToAdCall reads and maps
 * back to positions through a reverse lookup in the same map.
 */
package io.ixvalor.androidads.headerbidder

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.Purpose
import io.ixvalor.androidads.util.AdaUtil
import io.ixvalor.androidads.util.AndroidIdRetriever

import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

object Yieldlab : HeaderBidderWithConsent() {

    override fun getRequiredPurposes(): List<Purpose> {
        return mutableListOf(
                Purpose.BASIC_ADS,
                Purpose.MEASURE_AD_PERFORMANCE,
                Purpose.CREATE_A_PERSONALISED_ADS_PROFILE,
                Purpose.SELECT_PERSONALISED_ADS
        )
    }

    override fun getRequiredVendor(): Int? = null

    override fun onConsentStringReceived(consentString: String?) {}

    override val nameOfHeaderBidder = "Yieldlab"

    // Filled on the IO thread while ad calls read it on another thread.
    private val elements = CopyOnWriteArrayList<YieldlabResponse>()
    private var deviceType: Int = 0
    /**
     * Records whether the latest appendToAdCall added any keys.
     */
    private var addedToAdCall = false
    /**
     * Position key to Yieldlab id; its values form the URL path, and it is reverse-looked-up per
     * bid, so it must be set by init first.
     */
    private var idList: HashMap<String, String>? = null
    /**
     * Set when a fetch starts and cleared once it ends, whatever the outcome.
     */
    private var running = false

    private var consentAllowed = true

    override fun init(config: AdSlotManagerConfig) {
        if (config.yieldlabKeyValues.size == 0) {
            setActive(false)
            return
        }
        setActive(true)
        idList = config.yieldlabKeyValues
        // device type reported as yl_rtb_devicetype
        deviceType = 4
    }

    override fun request() {
        if (consentAllowed) {
            if (running) {
                return
            }
            running = true
            val url = getRequestUrl()
            CoroutineScope(Dispatchers.IO).launch {
                executeRequest(url)
            }
        } else {
            Timber.i("Yieldlab consent not given - dont append to adcall")
        }
    }

    /**
     * The body must be a JSON array of bids; if reading or parsing fails, the bids from the
     * previous answer are kept.
     */
    fun executeRequest(url: String) {
        try {
            val res = URL(url).readText()
            val gson = Gson()
            val yieldlabResponses: List<YieldlabResponse> =
                gson.fromJson(res, object: TypeToken<List<YieldlabResponse>>() {}.type)
            // A new answer replaces the bids of the previous one.
            elements.clear()
            elements.addAll(yieldlabResponses)
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            setAnswerReceived(true)
        }
        // Reached after success or failure because every exception is caught above.
        running = false
    }

    override fun appendToAdCall(builder: AdManagerAdRequest.Builder, adSizeConfigs: ArrayList<AdSizeConfig>) {
        if (elements.size > 0) {
            elements.forEach {
                val map = yieldlabResponseToMap(it)
                map.forEach { (key, value) ->
                    Timber.i("append to adcall. key: $key value: $value")
                    builder.addCustomTargeting(key, value)
                }
            }
            addedToAdCall = true
        } else {
            addedToAdCall = false
            Timber.i("Yieldlab elements list is empty - nothing to append")
        }
    }

    /**
     * Example: idList {"1":"123"}, bid id 123, ylId "456", price "50" gives ylid1c=456, ylp1=50,
     * yl1=123, ylid1pa and ylpvid1; with ylId "0" it gives ylid1=123 and no price key. A bid whose
     * id matches no configured id yields an empty map.
     */
    private fun yieldlabResponseToMap(response: YieldlabResponse): Map<String, String> {
        val map = HashMap<String, String>()
        var position: String? = null

        // first position whose configured id matches the response
        for ((key, value) in idList!!) {
            if (value == response.id.toString()) {
                position = key
                break
            }
        }

        position?.let {
            if (response.ylId.toLong() != 0L) {
                map["ylid${position}c"] = response.ylId
                map["ylp${position}"] = response.price
            } else {
                map["ylid${position}"] = response.id.toString()
            }
            map["yl${position}"] = response.id.toString()
            map["ylid${position}pa"] = response.cPartner
            map["ylpvid${position}"] = response.pvid
        }
        return map
    }

    private fun getRequestUrl(): String {
        var baseURL = "https://ad.yieldlab.net"
        val list = idList?.values?.joinToString(",")
        baseURL += "/yp/$list?ts=${AdaUtil.getCorrelator()}&json=true&pvid=true&yl_rtb_ifa=${AndroidIdRetriever.getAndroidId()}&yl_rtb_devicetype=${deviceType}"
        return baseURL
    }
}
