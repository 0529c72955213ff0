package io.ixvalor.androidads.adslots.customtargeting

import com.google.android.gms.ads.admanager.AdManagerAdRequest

import io.ixvalor.androidads.adslots.AdSlotManager

class ContentUrlTargeting: CustomTargeting {

    override fun addCustomTargeting(builder: AdManagerAdRequest.Builder) {
        // An empty content url leaves the request without this key.
        if(AdSlotManager.contentUrl != "") builder.addCustomTargeting("content_url", AdSlotManager.contentUrl)
    }
}
