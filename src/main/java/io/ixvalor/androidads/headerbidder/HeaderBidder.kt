package io.ixvalor.androidads.headerbidder

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.events.HeaderBidderReadyEvent
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import java.util.ArrayList

/**
 * Abstract class providing basic HeaderBidder functionality
 *
 * The headerbidder adds its metadata to an AdManagerAdRequest in the appendToAdCall(builder, adSizeConfigs) call.
 * Setting answerReceived posts a HeaderBidderReadyEvent on the EventBus.
 *
 * Additionaly this class allows the headerbidder to be toggled "active == true/false" (default: "false"). If "active" is false, evaluateRequest() does not trigger the "request()" method
 *
 * @see appendToAdCall for the appending method
 * @see init required initialisation method
 */
abstract class HeaderBidder {
    var running = false
    var active = false

    var answerReceived: Boolean = false
        set(value) {
            // Posts on every assignment, even when the value is unchanged, so listeners may
            // receive repeated events.
            field = value;
            EventBus.getDefault().post(HeaderBidderReadyEvent(this))
        }

    /**
     * Ignored while a request is in flight or the bidder is inactive. Subclasses must call
     * requestFinished(), or no later request will ever start.
     */
    open fun evaluateRequest() {
        Timber.i("runRequest called on %s. Running: %s", nameOfHeaderBidder, running)
        if (!running) {
            if (active){
                // Set before request() so that a nested call from inside request() is ignored.
                running = true
                request()
            }
        }
    }

    abstract fun request()

    fun requestFinished() {
        running = false
    }

    /**
     * Apply a vendor-specific headerbid to an adcall
     * @param adSizeConfigs the adSizes the headerbid is appended for
     */
    abstract fun appendToAdCall(builder: AdManagerAdRequest.Builder, adSizeConfigs: ArrayList<AdSizeConfig>)

    /**
     * Initialise the headerbidder with config information.
     */
    abstract fun init(config: AdSlotManagerConfig)

    abstract val nameOfHeaderBidder: String

}
