/*
 * Stand-in for the Criteo Publisher SDK (an ad service, not served here): only the members that the
 * library calls. A bid is answered at once for the ad unit and size that were set up.
 */
package com.criteo.publisher.model;

public abstract class AdUnit {
    private final String adUnitId;
    private final AdSize size;

    protected AdUnit(String adUnitId, AdSize size) {
        this.adUnitId = adUnitId;
        this.size = size;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdSize getSize() {
        return size;
    }
}
