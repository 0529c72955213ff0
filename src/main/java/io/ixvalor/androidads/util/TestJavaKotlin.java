/*
 * Builds an ad slot config and an interstitial config from Java, setting a header-bidder wait
 * flag, two excluded size groups and an ad unit path.
 */
package io.ixvalor.androidads.util;

import io.ixvalor.androidads.adslots.AdSizeGroup;
import io.ixvalor.androidads.adslots.AdSlotConfig;
import io.ixvalor.androidads.adslots.DeviceType;
import io.ixvalor.androidads.adslots.interstitial.InterstitialConfig;

/**
 * This class is just here to test if Kotlin code is callable from java
 */
public class TestJavaKotlin {

    /**
     * The configs built here are local variables, so nothing outlives this constructor.
     */
    TestJavaKotlin() {
        AdSlotConfig adSlotConfig = new AdSlotConfig(1, true, true, DeviceType.PHONE);
        adSlotConfig.setWaitForHeaderBidder(true);
        // Both billboard groups go in one array, so a single call excludes them.
        adSlotConfig.excludeAdSizes(new AdSizeGroup[]{AdSizeGroup.BILLBOARD, AdSizeGroup.DESKTOP_BILLBOARD});
        InterstitialConfig interstitialConfig = new InterstitialConfig(false, false, DeviceType.PHONE);
        interstitialConfig.setAdUnit("/6499/example/interstitial");
    }
}
