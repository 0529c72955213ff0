package io.ixvalor.androidads

import io.ixvalor.androidads.adslots.AdSlotManager
import io.ixvalor.androidads.adslots.AdaAdsInterface

class AdaAds {

    companion object {

        /**
         * entry point for the library. to access the public api
         */
        @JvmStatic
        val adsInterface: AdaAdsInterface = AdSlotManager

    }
}
