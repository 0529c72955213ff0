/*
 * Fetches a JSON list of allowed placements and separated campaigns for the current ad unit,
 * caches it in response, and adds it to ad requests as the "trafficker" custom targeting key. init
 * marks the bidder active and derives the ad unit. request refetches on the IO dispatcher only
 * when the ad unit changed since the last request; otherwise it finishes at once. response,
 * currentAdUnit and previousAdUnit are state shared across these calls.
 */
package io.ixvalor.androidads.headerbidder.trafficker

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.gson.Gson
import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.Purpose
import io.ixvalor.androidads.headerbidder.HeaderBidderWithConsent
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

object Trafficker: HeaderBidderWithConsent() {
    private var response: TraffickerResponse? = null
    override fun appendToAdCall(builder: AdManagerAdRequest.Builder, adSizeConfigs: ArrayList<AdSizeConfig>) {
        if(response != null) {
            // Placements come first, then campaigns: ["a","b"] and ["c"] give "a,b,c", while empty
            // placements give ",c".
            var allowedString = response!!.allowedPlacements.joinToString(",")
            allowedString += "," + response!!.allowedSeparatedCampaigns.joinToString(",")
            builder.addCustomTargeting("trafficker", allowedString)
        }
    }

    private var currentAdUnit: String = ""

    private var previousAdUnit: String = ""

    /**
     * Clearing response before the fetch means appendToAdCall adds no targeting until the new
     * reply is parsed; an unchanged unit reuses the cached one.
     */
    override fun request(){
        if(currentAdUnit != previousAdUnit) {
            previousAdUnit = currentAdUnit
            response = null
            CoroutineScope(Dispatchers.IO).launch {
                executeRequest()
            }
        } else {
            requestFinished()
        }
    }

    override fun onConsentStringReceived(consentString: String?) {/*not needed for this method*/}

    override fun init(config: AdSlotManagerConfig) {
        active = true
        setAdUnit(config.getAdUnitId())
    }

    override val nameOfHeaderBidder: String
        get() = "Trafficker"

    private fun setAdUnit(adUnitInput: String) {
        var adUnit = adUnitInput
        // Keeps the first non-blank segment that is not the excluded one, so "/6032/home/top"
        // gives "home"; if no segment qualifies, the whole input is used.
        val split = adUnitInput.split("/")
        for (subUnit in split) {
            //Getting rid of the accountId
            if(subUnit != "6032" && subUnit.trim().isNotEmpty()) {
                adUnit = subUnit
                break
            }
        }
        previousAdUnit = currentAdUnit
        currentAdUnit = adUnit
    }

    /**
     * On failure response keeps its prior value, but finally still sets answerReceived and calls
     * requestFinished in every case.
     */
    internal fun executeRequest() {
        try {
            val jsonString = URL("https://placements.example/${currentAdUnit}/top.json").readText()
            val gson = Gson()
            response = gson.fromJson(jsonString, TraffickerResponse::class.java)
            Timber.d("Trafficker request successful")
        } catch (e: Exception) {
            Timber.e(e)
        }
        finally {
            answerReceived = true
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

    override fun getRequiredVendor() : Int? {
        return null
    }

}
