/*
 * Plain enum of size group labels with no fields or methods; each constant names one excludable
 * group.
 */
package io.ixvalor.androidads.adslots

/**
 * Groups by which AdSlotConfig.excludeAdSizes removes ad sizes.
 */
enum class AdSizeGroup {
    AUTONATIVE,
    NOT_AUTONATIVE,
    ADDITIONAL,
    MOBILE,
    TABLET,
    ONE_TO_ONE,
    TWO_TO_ONE,
    THREE_TO_ONE,
    RECTANGLE,
    MOBILE_PREMIUM_RECTANGLE,
    MOBILE_HALFPAGEAD,
    LEADERBOARD,
    BILLBOARD,
    DESKTOP_BILLBOARD,
    OUTSTREAM
}
