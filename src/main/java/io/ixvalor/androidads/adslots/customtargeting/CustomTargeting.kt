/*
 * Implementations add their own targeting or extras to a request builder.
 */
package io.ixvalor.androidads.adslots.customtargeting

import com.google.android.gms.ads.admanager.AdManagerAdRequest

interface CustomTargeting {
    fun addCustomTargeting(builder: AdManagerAdRequest.Builder);

}
