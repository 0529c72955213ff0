/*
 * Extends the base slot configuration with an autonative ratio, an optional browser and a base
 * URL, plus a teaser id and target URL that start empty.
 */
package io.ixvalor.androidads.adslots.autonative

import io.ixvalor.androidads.adslots.AdSlotConfig
import io.ixvalor.androidads.adslots.DeviceType

class AutonativeConfig(position:Int,
                       isIndexPage:Boolean,
                       var baseUrl: String,
                       val ratio: AutonativeRatio,
                       val customBrowser: AutonativeBrowser?,
                       deviceType: DeviceType = DeviceType.PHONE):  AdSlotConfig(position,isIndexPage, false,  deviceType) {
    var teaserId:Int = 0
    var targetUrl:String = ""

    init {
        // Set in init, so the config is flagged autonative from construction on.
        isAutonative = true
    }


}
