/*
 * Gates the inherited request flow on consent: the first allowed purpose callback latches
 * consentGiven and calls evaluateRequest, which starts request() only while idle, consented and
 * active.
 */
package io.ixvalor.androidads.headerbidder

import io.ixvalor.androidads.consent.PurposeListener
import timber.log.Timber

/**
 * Headerbidder blueprint with built-in consent awareness: request() only runs once consent was received via onPurposeReceived
 * @see HeaderBidder
 */
abstract class HeaderBidderWithConsent : HeaderBidder(), PurposeListener {
    var consentGiven = false
        private set

    override fun onPurposeReceived(allowed: Boolean) {
        Timber.i("onPurposeReceived - headerbidder: %s - allowed: %s", nameOfHeaderBidder, allowed)
        // Latches once: a later false never revokes consent, and repeated true callbacks don't
        // re-run evaluateRequest.
        if (!consentGiven && allowed) {
            consentGiven = allowed
            evaluateRequest()
        }
    }

    override fun evaluateRequest() {
        Timber.i("runRequest called on %s. Running: %s. Consent: %s. Active: %s", nameOfHeaderBidder, running, consentGiven, active)
        if (!running && consentGiven) {
            if (active) {
                running = true
                request()
            }
        }
    }
}
