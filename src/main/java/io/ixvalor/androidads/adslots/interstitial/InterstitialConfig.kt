/*
 * Interstitial settings passed to AdSlotConfig with a fixed first argument of 1; by default there
 * is no header-bidder wait and the device is a phone.
 */
package io.ixvalor.androidads.adslots.interstitial

import io.ixvalor.androidads.adslots.AdSlotConfig
import io.ixvalor.androidads.adslots.DeviceType

@Suppress("CanBeParameter")
class InterstitialConfig(
    isIndexPage: Boolean,
    waitForHeaderBidder: Boolean = false,
    deviceType: DeviceType = DeviceType.PHONE
) : AdSlotConfig(1, isIndexPage, waitForHeaderBidder, deviceType)
