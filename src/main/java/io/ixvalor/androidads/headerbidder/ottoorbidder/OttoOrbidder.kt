/*
 * Reads the placement id at init and stays inactive when it is empty. request runs execute on an
 * IO coroutine, which fetches the bid url for the placement and parses the JSON into
 * OttoOrbidderResult. If the fetch or parse throws, the previous result stays. appendToAdCall
 * later adds a price and a crid key for each seat bid whose width and height, compared as strings,
 * match one of the slot's AdSizeConfigs.
 */
package io.ixvalor.androidads.headerbidder.ottoorbidder

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.gson.Gson
import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.headerbidder.HeaderBidder
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Bids of the configured orbidder placement, appended for the sizes that the slot asks for.
 */
object OttoOrbidder : HeaderBidder() {

    private var placementId = ""

    private var result: OttoOrbidderResult? = null

    override val nameOfHeaderBidder = "OttoOrbidder"

    override fun init(config: AdSlotManagerConfig) {
        placementId = config.ottoOrbidderPlacementId
        active = placementId != ""
    }

    override fun request() {
        CoroutineScope(Dispatchers.IO).launch {
            execute()
        }
    }

    internal fun execute() {
        try {
            val res = URL("https://orbidder.example/bid?placement=$placementId").readText()
            result = Gson().fromJson(res, OttoOrbidderResult::class.java)
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            // In finally, so the wait for this bidder ends even after a network or parse error.
            answerReceived = true
            requestFinished()
        }
    }

    override fun appendToAdCall(builder: AdManagerAdRequest.Builder, adSizeConfigs: ArrayList<AdSizeConfig>) {
        result?.seatbid?.forEach { bid ->
            // Only bids whose size the slot asks for, e.g. 300x250 gives orb_300x250_price and orb_300x250_crid.
            if (adSizeConfigs.any { it.width.toString() == bid.w && it.height.toString() == bid.h }) {
                builder.addCustomTargeting("orb_${bid.w}x${bid.h}_price", bid.price.toString())
                builder.addCustomTargeting("orb_${bid.w}x${bid.h}_crid", bid.crid)
            }
        }
    }
}
