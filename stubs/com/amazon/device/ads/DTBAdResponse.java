/*
 * Stand-in for the Amazon Publisher Services SDK (an ad service, not served here): only the members
 * that the library calls. Bids are answered at once, from the requested size and slot id.
 */
package com.amazon.device.ads;

import java.util.List;
import java.util.Map;

public class DTBAdResponse {
    private final Map<String, List<String>> customParams;

    DTBAdResponse(Map<String, List<String>> customParams) {
        this.customParams = customParams;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return customParams;
    }
}
