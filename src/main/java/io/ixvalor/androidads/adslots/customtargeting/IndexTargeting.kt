/*
 * Sends whether the page is an index page under key ind, with yes for true and no for false.
 */
package io.ixvalor.androidads.adslots.customtargeting

import com.google.android.gms.ads.admanager.AdManagerAdRequest

class IndexTargeting(val isIndexPage: Boolean): CustomTargeting {

    override fun addCustomTargeting(builder: AdManagerAdRequest.Builder) {
        val targetingEntry = if (isIndexPage) "yes" else "no"
        builder.addCustomTargeting("ind", targetingEntry)
    }
}
