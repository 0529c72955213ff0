/*
 * Stand-in for the Criteo Publisher SDK (an ad service, not served here): only the members that the
 * library calls. A bid is answered at once for the ad unit and size that were set up.
 */
package com.criteo.publisher;

import com.criteo.publisher.model.AdUnit;

public class Bid {
    private final AdUnit adUnit;

    Bid(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }
}
