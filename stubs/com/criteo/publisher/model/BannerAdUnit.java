/*
 * Stand-in for the Criteo Publisher SDK (an ad service, not served here): only the members that the
 * library calls. A bid is answered at once for the ad unit and size that were set up.
 */
package com.criteo.publisher.model;

public class BannerAdUnit extends AdUnit {
    public BannerAdUnit(String adUnitId, AdSize size) {
        super(adUnitId, size);
    }
}
