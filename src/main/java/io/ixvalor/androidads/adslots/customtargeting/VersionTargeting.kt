package io.ixvalor.androidads.adslots.customtargeting

import android.os.Build

import com.google.android.gms.ads.admanager.AdManagerAdRequest

/**
 * Adds the Android version the app runs on.
 */
class VersionTargeting: CustomTargeting {

    override fun addCustomTargeting(builder: AdManagerAdRequest.Builder) {
        builder.addCustomTargeting("os_version", Build.VERSION.RELEASE)
    }
}
