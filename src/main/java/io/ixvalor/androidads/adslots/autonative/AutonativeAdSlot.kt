/*
 * Extends BannerAdSlot so that one app event, handovertoautonative2 in any letter case, is handled
 * here, and every other event goes on to the banner handling. The event's info is parsed into a
 * teaser whose id and target url are stored on the shared AutonativeConfig. If the app's view
 * implements AutoNativeTeaserListener, it is told the id and the base url. The view then gets a
 * click listener that opens the stored url through customBrowser or, without one, through an
 * ACTION_VIEW activity.
 */
package io.ixvalor.androidads.adslots.autonative

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import com.google.gson.Gson

import io.ixvalor.androidads.adslots.banner.BannerAdSlot

import java.util.Locale

import timber.log.Timber

/**
 * A banner slot whose creative hands over an autonative teaser; the app's view shows it and opens
 * its target url on a click.
 */
@SuppressLint("ViewConstructor")
class AutonativeAdSlot(context: Context, val autonativeConfig: AutonativeConfig, val view: View): BannerAdSlot(context, autonativeConfig) {

    override fun handleAppEvent(name: String, info: String?) {
        // Locale.ROOT keeps the match the same whatever the device locale is.
        if (name.lowercase(Locale.ROOT) != "handovertoautonative2") {
            super.handleAppEvent(name, info)
            return
        }
        try {
            // The event's info is the teaser as JSON.
            val teaser = Gson().fromJson(info ?: "", AutoNativeTeaserObject::class.java) ?: return
            autonativeConfig.teaserId = teaser.id
            // A teaser without a target url leaves an empty string rather than null.
            autonativeConfig.targetUrl = teaser.targetUrl ?: ""
            if (view is AutoNativeTeaserListener) {
                view.onAutoNativeTeaserIdFound(teaser.id, autonativeConfig.baseUrl)
            }
            view.setOnClickListener { openTargetUrl() }
        } catch (e: Exception) {
            // Any exception is only logged and never reaches the caller.
            Timber.e(e)
        }
    }

    private fun openTargetUrl() {
        val browser = autonativeConfig.customBrowser
        if (browser != null) {
            browser.openUrl(autonativeConfig.targetUrl)
        } else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(autonativeConfig.targetUrl))
            // NEW_TASK is needed because the context need not be an Activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
