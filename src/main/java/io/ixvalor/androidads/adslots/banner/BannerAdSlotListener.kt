package io.ixvalor.androidads.adslots.banner

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

import timber.log.Timber

class BannerAdSlotListener(var adSlot: BannerAdSlot): AdListener() {

    override fun onAdLoaded() {
       Timber.i("BannerAdSlot loaded")

        // A 1x1 ad is treated as a placeholder, not a real ad. Listeners get onAdEmpty instead
        // of onAdLoaded.
        if(adSlot.adView.adSize?.width == 1 && adSlot.adView.adSize?.height == 1) {
            //wholeAdView is no ad
            for (l in adSlot.adSlotListeners) l.onAdEmpty()
        } else {
            for (l in adSlot.adSlotListeners) l.onAdLoaded()
        }

    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
       Timber.e("BannerAdSlot failed to load: %s", adError)
        // Listeners receive the error only in its string form.
        for(l in adSlot.adSlotListeners) l.onAdFailedToLoad(adError.toString())
    }

    override fun onAdOpened() {
        for(l in adSlot.adSlotListeners) l.onAdOpened()
    }

    override fun onAdClicked() {
        for(l in adSlot.adSlotListeners) l.onAdClicked()
    }

    override fun onAdClosed() {
        for(l in adSlot.adSlotListeners) l.onAdClosed()
    }

}
