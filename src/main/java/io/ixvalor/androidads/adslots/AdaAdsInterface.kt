package io.ixvalor.androidads.adslots

import android.content.Context
import android.view.View
import io.ixvalor.androidads.AdaAdsListener
import io.ixvalor.androidads.adslots.autonative.AutonativeAdSlot
import io.ixvalor.androidads.adslots.autonative.AutonativeConfig
import io.ixvalor.androidads.adslots.banner.BannerAdSlot
import io.ixvalor.androidads.adslots.interstitial.InterstitialAdSlot
import io.ixvalor.androidads.adslots.interstitial.InterstitialConfig

/**
 * Contract for the ad slot manager, covering setup, slot creation and loading, consent and user
 * identifiers.
 */
interface AdaAdsInterface {

    /**
     * Initial setup function.
     */
    fun setup(config: AdSlotManagerConfig)

    /**
     * Sets the content url that will be used to improve ad request targeting.
     * @param contentUrl The content url to target
     */
    fun setContentUrl(contentUrl: String)

    /**
     * Adds a listener to know when your current pages slots have loaded.
     *
     * @param listener AdaAdsListener to execute callback methods
     */
    fun addListener(listener: AdaAdsListener)

    /**
     * Loads the given ad slot.
     *
     * @param adSlot The ad slot to load
     */
    fun loadAdSlot(adSlot: BaseAdSlot)

    /**
     * Reloads the ads for your Ad Slots. This will trigger a new ad request.
     */
    fun reloadAds()

    /**
     * Reloads the header bidder and their prebids.
     */
    fun reloadHeaderBidder()

    /**
     * Reloads one ad slot. reloadAds() reloads all of them, and this method takes a single slot.
     */
    fun reloadAdSlot(adSlot: BaseAdSlot)

    /**
     * Enables the consent manager.
     */
    fun enableConsentManager()
    
    /**
     * Disables the consent manager. It is the counterpart of enableConsentManager().
     */
    fun disableConsentManager()

    /**
     * Sets a new page impression for the given ad unit.
     */
    fun setNewPageImpression(adUnit: String, activityContext: Context)

    /**
     * Check and set the non-personalized ads status of the current user.
     */
    fun setNonPersonalizedAdsStatus(presentNonPersonalizedAds: Boolean, isChild: Boolean)

    /**
     * Creates a banner ad slot on the given Context, with an AdSlotConfig. Important to note
     * that the AdSlots will only appear after having added it to your layout and having called
     * the loadAdSlot() method.
     */
    fun createBannerAdSlot(context: Context, config: AdSlotConfig): BannerAdSlot

    /**
     * Creates an autonative ad slot on the given Context, with an AutonativeConfig. Important to note
     * that the AdSlots will only appear after having added it to your layout and having called
     * the loadAdSlot() method.
     */
    fun createAutonativeAdSlot(
        context: Context,
        config: AutonativeConfig,
        view: View
    ): AutonativeAdSlot

    /**
     * Creates an interstitial ad slot on the given Context, with an InterstitialConfig. Important to note
     * that the AdSlots will only appear after having added it to your layout and having called
     * the loadAdSlot() method.
     */
    fun createInterstitialAdSlot(
        context: Context,
        config: InterstitialConfig,
        showInterstitial: Boolean
    ): InterstitialAdSlot

    /**
     * Sets the isChild value which is used for the child directed treatment.
     */
    fun setIsChild(isChild: Boolean)

    /**
     * Sets the netID identifier.
     */
    fun setNetId(domain: String, interaction: String, appId: String, netId: String, url: String)

    /**
     * Sets the HEM identifier
     */
    fun setHEM(hashedEmail: String)
    
    /**
     * Deletes the HEM identifier
     */
    fun deleteHEM(hashedEmail: String)
}
