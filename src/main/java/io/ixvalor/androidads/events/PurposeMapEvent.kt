package io.ixvalor.androidads.events

import io.ixvalor.androidads.consent.Purpose

/**
 * carries the allowed state for each purpose
 */
data class PurposeMapEvent(
        val purposeMap: Map<Purpose, Boolean>)
