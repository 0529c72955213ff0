package io.ixvalor.androidads.adslots.autonative

/**
 * Image ratios of an autonative teaser; value is what AutoNativeImage.ratio holds.
 */
enum class AutonativeRatio(val value: String) {
    ONE_TO_ONE("1:1"),
    TWO_TO_ONE("2:1"),
    THREE_TO_TWO("3:2")
}
