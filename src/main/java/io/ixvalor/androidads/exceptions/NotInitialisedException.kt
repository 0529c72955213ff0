package io.ixvalor.androidads.exceptions

/**
 * Thrown when an ad slot is created before AdSlotManager.setup has finished.
 */
class NotInitialisedException : Exception("AdaAds is not initialised: call setup first")
