package io.ixvalor.androidads.util

import java.util.Random

/**
 * Values shared by the ad slots and header bidders: the ad unit, the app's identity and the
 * correlator of the current session.
 */
object AdaUtil {
    var AD_UNIT_ID = ""
    var APP_PACKAGE_NAME = ""
    var APP_NAME = ""

    private var correlator = 0L

    fun init() {
        correlator = Random().nextInt(Int.MAX_VALUE).toLong() + 1
    }

    /**
     * An Ad Manager ad unit path: the network code, then one or more units, e.g. "/6499/example/interstitial".
     */
    fun isValidAdUnit(adUnit: String): Boolean {
        return Regex("^/\\d+(/[^/\\s]+)+$").matches(adUnit)
    }

    fun getCorrelator(): Long {
        return correlator
    }
}
