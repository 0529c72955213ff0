/*
 * Holds the app-wide ad settings: a context and ad unit id fixed at construction, plus optional
 * header-bidder values set through chainable setters that each return this same instance. Until
 * the matching setter runs, fields keep their defaults of empty strings, a null application, an
 * empty map and false.
 */
package io.ixvalor.androidads.adslots

import android.app.Application
import android.content.Context

class AdSlotManagerConfig(
    private var context: Context,
    private var adUnitId: String
) {
    var contentUrl = ""
        private set
    var criteoAdUnit = ""
        private set
    var criteoApplication: Application? = null
        private set
    var yieldlabKeyValues = HashMap<String, String>()
        private set
    var amazonSlotId = ""
        private set
    var amazonAppId = ""
        private set
    var ottoOrbidderPlacementId = ""
        private set
    var testMode = false
        private set

    /**
     * The unit id and application are set together, so they stay paired.
     */
    fun setCriteo(criteoAdUnitId: String, application: Application): AdSlotManagerConfig {
        criteoAdUnit = criteoAdUnitId
        criteoApplication = application
        return this
    }

    fun getContext(): Context {
        return context
    }

    fun getAdUnitId(): String {
        return adUnitId
    }

    /**
     * Keeps the caller's map object rather than a copy, so the caller's later changes to that map
     * show up here.
     */
    fun setYieldlab(yieldlabKeyValues: HashMap<String, String>): AdSlotManagerConfig {
        this.yieldlabKeyValues = yieldlabKeyValues
        return this
    }

    fun setAmazon(appId: String, slotId: String): AdSlotManagerConfig {
        amazonAppId = appId
        amazonSlotId = slotId
        return this
    }

    fun setOttoOrbidder(placementId: String): AdSlotManagerConfig {
        ottoOrbidderPlacementId = placementId
        return this
    }

    fun setTestMode(mode: Boolean): AdSlotManagerConfig {
        this.testMode = mode

        return this
    }
}
