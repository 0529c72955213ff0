/*
 * Loads an Ad Manager interstitial for one ad unit and shows it at most once per load cycle.
 * loadAd adds custom targeting and requests the ad. On success it stores the ad, attaches a
 * full-screen callback and notifies every listener, then shows the ad at once when
 * showInterstitial is set. Listener events follow the ad's lifecycle, and show failures are
 * reported through onAdFailedToLoad. reloadAd clears the shown flag before loading again, so
 * showAd can act once more.
 */
package io.ixvalor.androidads.adslots.interstitial

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

import io.ixvalor.androidads.adslots.BaseAdSlot
import io.ixvalor.androidads.adslots.customtargeting.CustomTargeting

import timber.log.Timber

@SuppressLint("ViewConstructor")
class InterstitialAdSlot(
    context: Context,
    adSlotConfig: InterstitialConfig,
    val showInterstitial: Boolean
) : BaseAdSlot(context, adSlotConfig) {

    /**
     * Holds the loaded ad until it is shown. It is cleared on load failure and again once
     * full-screen content appears, so a shown ad is not kept.
     */
    private var adManagerInterstitialAd: AdManagerInterstitialAd? = null
    /**
     * The first showAd call sets this whether or not an ad was ready. A call made before loading
     * finishes therefore uses up the chance until reloadAd resets it.
     */
    private var showed = false

    fun showAd() {
        if (!showed) {
            showed = true
            if (adManagerInterstitialAd != null) {
                // The slot's context must be an Activity here; any other Context makes this cast
                // throw ClassCastException.
                adManagerInterstitialAd?.show(context as Activity)
            } else {
                Timber.d("The interstitial ad wasn't ready yet.")
            }
        }
    }

    override fun loadAd() {
        appendCustomTargetings()
        AdManagerInterstitialAd.load(context, adSlotConfig.adUnit, adRequest.build(),
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Timber.e(adError.message)
                    for (l in adSlotListeners) l.onAdFailedToLoad(adError.toString())
                    adManagerInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    Timber.i("InterstitialAd was loaded.")
                    adManagerInterstitialAd = interstitialAd
                    adManagerInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Timber.d("Ad was dismissed.")
                            for (l in adSlotListeners) l.onAdClosed()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Timber.d("Ad failed to show.")
                            for (l in adSlotListeners) l.onAdFailedToLoad(adError.toString())
                        }

                        override fun onAdShowedFullScreenContent() {
                            Timber.d("Ad showed fullscreen content.")
                            adManagerInterstitialAd = null
                            for (l in adSlotListeners) l.onAdOpened()
                        }
                    }
                    for (l in adSlotListeners) l.onAdLoaded()
                    if (showInterstitial) {
                        showAd()
                    }
                }

            })
    }

    override fun reloadAd() {
        showed = false
        loadAd()
    }

    override fun getAdSlotSpecificTargetings(): List<CustomTargeting> {
        return emptyList()
    }
}
