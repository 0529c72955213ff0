/*
 * Wraps an Ad Manager banner view in a slot. Construction wires the view's ad and app-event
 * listeners and copies the ad unit and sizes from the config. Then loadAd attaches the view,
 * appends custom targetings and sends the request. App events sent by the creative drive logging,
 * hiding the view, telling listeners the slot is empty, or handing the view over. reloadAd only
 * builds a fresh request from the same adRequest builder.
 */
package io.ixvalor.androidads.adslots.banner

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.JavascriptInterface

import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AppEventListener

import io.ixvalor.androidads.adslots.AdSlotConfig
import io.ixvalor.androidads.adslots.AdSlotManager
import io.ixvalor.androidads.adslots.BaseAdSlot
import io.ixvalor.androidads.adslots.customtargeting.CustomTargeting
import io.ixvalor.androidads.adslots.customtargeting.PositionTargeting

import java.util.Locale

import timber.log.Timber

@SuppressLint("ViewConstructor")
open class BannerAdSlot(context: Context, adSlotConfig: AdSlotConfig): BaseAdSlot(context, adSlotConfig) {

    var adView: AdManagerAdView

    init {
        adView = AdManagerAdView(context)
        adView.adListener = BannerAdSlotListener(this)
        adView.appEventListener = AppEventListener { name, info -> handleAppEvent(name,info) }


        // Runs after both listeners are attached, so the view is fully configured before any
        // loadAd call.
        loadConfig()

    }

    private fun loadConfig() {
        adView.adUnitId = adSlotConfig.adUnit
        adView.setAdSizes(*adSlotConfig.getAdManagerAdSizes())
    }

    override fun loadAd() {

        Timber.i("loadad for adslot: %s called with adunit: %s", slotId, adView.adUnitId)
        addView(adView)
        // reloadAd skips this and the addView above, so it only re-requests into the view already
        // attached.
        appendCustomTargetings()
        adView.loadAd(adRequest.build())
    }

    override fun reloadAd() {
        adView.loadAd(adRequest.build())
    }

    override fun getAdSlotSpecificTargetings(): List<CustomTargeting> {
        // Each banner request is tagged with this slot's configured position.
        return listOf(PositionTargeting(adSlotConfig.position))
    }

    /**
     * Callable from WebView JavaScript as well as from app events; GONE frees the layout space but
     * keeps the view in the hierarchy.
     */
    @JavascriptInterface
    fun hideAdView() {
        adView.visibility = View.GONE
        Timber.i("hideAdView")
    }

    open fun handleAppEvent(name: String, info: String?) {
        Timber.i("doAppEvent from ad received: ${name} ; ${info}")
        // A null info is logged as empty text.
        val mInfo = info ?: ""

        // Event names match case-insensitively, e.g. "NoAd" lowers to "noad" and hides the view;
        // names not listed do nothing.
        when(name.toLowerCase(Locale.ROOT)) {
            "log" -> Timber.i("Custom log message from ad received:${"\n"}${mInfo}")
            "slot" -> Timber.i("AdRequest Info slot: ${mInfo}")
            "adunit" -> Timber.i("AdRequest Info adunit: ${mInfo}")
            "creativeid" -> Timber.i("AdRequest Info creativeId: ${mInfo}")
            "lineitemid" -> Timber.i("AdRequest Info lineItemId: ${mInfo}")
            "requestedadsizes" -> Timber.i("AdRequest Info requestedAdSizes: ${mInfo}")

            "hideadview",
            "handoveradviewtofacebook",
            "noad" -> {
                //no adview to be added
                hideAdView()
            }

            "sitedefault" -> for (l in adSlotListeners) l.onAdEmpty()

            "handoveradviewtotargeting" -> AdSlotManager.handOverAdView(adView, info)

            "handovertoautonative2"-> Timber.e("Autonative2 app event in BannerAdSlot: ${mInfo}")


            }
    }
}
