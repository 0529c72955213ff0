/*
 * Adds AdMob network extras only while AdSlotManager requests non-personalized ads: npa set to
 * "1", plus the under-age-of-consent tag when the child status is also set; otherwise the builder
 * is left unchanged.
 */
package io.ixvalor.androidads.adslots.customtargeting

import android.os.Bundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.admanager.AdManagerAdRequest

import io.ixvalor.androidads.adslots.AdSlotManager

class NPATargeting: CustomTargeting {

    override fun addCustomTargeting(builder: AdManagerAdRequest.Builder) {
        if(AdSlotManager.nonPersonalizedAdsStatus) {
            val extras = Bundle()
            extras.putString("npa", "1")
            if (AdSlotManager.isChildStatus) {
                extras.putBoolean("tag_for_under_age_of_consent", true)
            }
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
    }

}
