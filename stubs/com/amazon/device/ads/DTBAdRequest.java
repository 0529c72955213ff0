/*
 * Stand-in for the Amazon Publisher Services SDK (an ad service, not served here): only the members
 * that the library calls. Bids are answered at once, from the requested size and slot id.
 */
package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        sizes.addAll(Arrays.asList(adSizes));
    }

    public void loadAd(DTBAdCallback callback) {
        if (!AdRegistration.isInitialized() || sizes.isEmpty()) {
            callback.onFailure(new AdError("AdRegistration is not set up or no size was requested"));
            return;
        }
        Map<String, List<String>> params = new HashMap<>();
        DTBAdSize size = sizes.get(0);
        params.put("amzn_b", Collections.singletonList(size.getSlotUUID()));
        params.put("amznslots", Collections.singletonList(size.getWidth() + "x" + size.getHeight()));
        callback.onSuccess(new DTBAdResponse(params));
    }
}
