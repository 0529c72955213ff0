/*
 * Tags every request with the app's package name under bundle_id and its app name under app_name,
 * both taken from AdaUtil.
 */
package io.ixvalor.androidads.adslots.customtargeting

import com.google.android.gms.ads.admanager.AdManagerAdRequest

import io.ixvalor.androidads.util.AdaUtil

class AppTargeting: CustomTargeting {

    override fun addCustomTargeting(builder: AdManagerAdRequest.Builder) {
        builder.addCustomTargeting("bundle_id", AdaUtil.APP_PACKAGE_NAME)
        builder.addCustomTargeting("app_name",  AdaUtil.APP_NAME)
    }
}
