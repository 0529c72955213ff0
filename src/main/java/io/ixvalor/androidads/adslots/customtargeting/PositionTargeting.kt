/*
 * Adds the slot's position under the pos key; for example, position 3 gives pos=3.
 */
package io.ixvalor.androidads.adslots.customtargeting

import com.google.android.gms.ads.admanager.AdManagerAdRequest

class PositionTargeting(val position: Int): CustomTargeting {

    override fun addCustomTargeting(builder: AdManagerAdRequest.Builder) {
        builder.addCustomTargeting("pos", position.toString())
    }
}
