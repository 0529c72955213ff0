/*
 * Sets the publisher-provided id from AdSlotManager.hem, skipping it when hem is empty so no blank
 * id is sent.
 */
package io.ixvalor.androidads.adslots.customtargeting

import com.google.android.gms.ads.admanager.AdManagerAdRequest

import io.ixvalor.androidads.adslots.AdSlotManager

class PPIdTargeting: CustomTargeting {

    override fun addCustomTargeting(builder: AdManagerAdRequest.Builder) {
            if(AdSlotManager.hem != "") builder.setPublisherProvidedId(AdSlotManager.hem)
        }
}
