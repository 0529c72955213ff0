package io.ixvalor.androidads.adslots

/**
 * onAdEmpty is separate from onAdFailedToLoad: the call completed but returned no ad.
 */
interface AdSlotListener {

    /**
     * triggered when an ad is loaded
     */
    fun onAdLoaded()

    /**
     * triggered when an error occurs
     * @param error error message
     */
    fun onAdFailedToLoad(error: String)

    /**
     * triggered when an ad loaded in the slot was clicked
     */
    fun onAdClicked()

    /**
     * might be triggered when an ad was closed due to certain circumstances
     */
    fun onAdClosed()

    /**
     * triggered when an ad slot gets opened, might get triggered when a new ad gets loaded
     */
    fun onAdOpened()

    /**
     * triggered when an ad call was performed but no ad was available
     */
    fun onAdEmpty()



}
