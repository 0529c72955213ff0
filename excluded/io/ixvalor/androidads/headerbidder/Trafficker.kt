/*
 * Fetches a per-ad-unit JSON list of allowed placements and campaigns over HTTP and adds it to ad
 * requests as one "trafficker" custom targeting value. init activates the bidder and picks an
 * ad-unit segment from the configured unit id. request fetches again on a background IO coroutine
 * only when that segment differs from the one last fetched; otherwise it reports the request
 * finished at once. The parsed answer sits in a shared field that appendToAdCall reads, and it is
 * cleared before a new fetch so the previous unit's answer is not appended.
 */
package io.ixvalor.androidads.headerbidder

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.gson.Gson

import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.Purpose

import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

object Trafficker : HeaderBidderWithConsent() {

    private var response: TraffickerResponse? = null

    override val nameOfHeaderBidder = "Trafficker"

    override fun appendToAdCall(builder: AdManagerAdRequest.Builder, adSizeConfigs: ArrayList<AdSizeConfig>) {
        response?.let {
            // Example: placements ["a","b"] and campaigns ["c"] give "a,b,c"; with no campaigns
            // the value keeps a trailing comma, "a,b,".
            var allowed = "${it.allowedPlacements.joinToString(",")},"
            allowed += it.allowedSeparatedCampaigns.joinToString(",")

            builder.addCustomTargeting("trafficker", allowed)
        }
    }

    private var currentAdUnit = ""
    private var previousAdUnit = ""

    override fun request() {
        // overwrite response if adUnit has changed
        if (currentAdUnit != previousAdUnit) {
            // Marking the unit as fetched before the coroutine starts means a repeated call during
            // the fetch takes the else branch while response is still null.
            previousAdUnit = currentAdUnit
            response = null
            CoroutineScope(Dispatchers.IO).launch {
                executeRequest()
            }
        } else {
            requestFinished()
        }
    }

    override fun init(config: AdSlotManagerConfig) {
        setActive(true)
        setAdUnit(config.adUnitId)
    }

    /**
     * Example: "/6032/news/home" splits into "", "6032", "news", "home"; the blank part and "6032"
     * are skipped, so "news" is used. If no part qualifies, the whole input is kept.
     */
    private fun setAdUnit(adUnitInput: String) {
        var adUnit = adUnitInput

        // iterate all parts of the input, ignore 6032, take the first non-blank part
        val split = adUnitInput.split("/")
        for (subUnit in split) {
            if (subUnit == "6032") {
                continue
            }

            // Blank parts fall through to continue, so the loop only breaks on a usable part.
            adUnit = subUnit.takeIf { it.trim() != "" } ?: continue
            break
        }

        // Shifting current into previous means calling init again with the same unit leaves the
        // two equal, so request does not fetch again.
        previousAdUnit = currentAdUnit
        currentAdUnit = adUnit
    }

    /**
     * Reads the whole body synchronously, which is why request runs it on Dispatchers.IO. On any
     * exception response stays null, and finally still signals an answer and completion so the
     * request cycle is not left waiting.
     */
    fun executeRequest() {
        try {
            val url = "https://traffic.adhost.example/$currentAdUnit/top.json"
            val res = URL(url).readText()
            val gson = Gson()
            response = gson.fromJson(res, TraffickerResponse::class.java)
            Timber.d("Trafficker request successful")
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            setAnswerReceived(true)
            requestFinished()
        }

    }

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
}
