package io.ixvalor.androidads

import io.ixvalor.androidads.consent.Purpose

/**
 * Implemented by the app; purposeMap pairs each supported Purpose with its consent flag.
 */
interface AdaAdsListener {

    /**
     * triggered when initialisation was successful
     */
    fun onInitialised()


    /**
     * triggered when consent was retrieved from the consent library
     * @param purposeMap map that contains all supported id-purpose-keys as parameters and a boolean if consent was retrieved for it
     */
    fun onConsentReceived(purposeMap: Map<Purpose, Boolean>)

}
