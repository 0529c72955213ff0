/*
 * Carries a single flag stating whether ad server consent was given.
 */
package io.ixvalor.androidads.events

data class AdServerConsentEvent(val consentGiven: Boolean)
