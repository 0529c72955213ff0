/*
 * Init needs a non-empty criteoAdUnit and a criteoApplication. It builds one 300x250 BannerAdUnit,
 * starts the Criteo SDK with it and marks the bidder active, or inactive when a value is missing
 * or an exception is thrown. request asks the SDK for a bid on that unit; the callback stores the
 * bid, sets answerReceived and calls requestFinished. request therefore relies on a successful
 * init having set adUnit. appendToAdCall lets the SDK add the latest bid to the Ad Manager request
 * and ignores the slot's sizes.
 */
package io.ixvalor.androidads.headerbidder.criteo

import com.criteo.publisher.Bid
import com.criteo.publisher.Criteo as CriteoSdk
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.BannerAdUnit
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.headerbidder.HeaderBidder
import timber.log.Timber

/**
 * Criteo bid for one 300x250 banner ad unit, configured by AdSlotManagerConfig.setCriteo.
 */
object Criteo : HeaderBidder() {

    private var adUnit: BannerAdUnit? = null

    private var bid: Bid? = null

    override val nameOfHeaderBidder = "Criteo"

    override fun init(config: AdSlotManagerConfig) {
        val application = config.criteoApplication
        // Without an ad unit and an application the bidder stays inactive.
        if (config.criteoAdUnit == "" || application == null) {
            active = false
            return
        }
        val unit = BannerAdUnit(config.criteoAdUnit, AdSize(300, 250))
        try {
            // If the SDK throws here, adUnit stays unset and the bidder is inactive.
            CriteoSdk.Builder(application, config.criteoAdUnit).adUnits(listOf(unit)).init()
            adUnit = unit
            active = true
        } catch (e: Exception) {
            Timber.e(e)
            active = false
        }
    }

    override fun request() {
        CriteoSdk.getInstance().loadBid(adUnit!!) { result ->
            bid = result
            answerReceived = true
            requestFinished()
        }
    }

    override fun appendToAdCall(builder: AdManagerAdRequest.Builder, adSizeConfigs: ArrayList<AdSizeConfig>) {
        // Before any bid has arrived, the request is left unchanged.
        bid?.let { CriteoSdk.getInstance().enrichAdObjectWithBid(builder, it) }
    }
}
