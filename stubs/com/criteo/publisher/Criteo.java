/*
 * Stand-in for the Criteo Publisher SDK (an ad service, not served here): only the members that the
 * library calls. A bid is answered at once for the ad unit and size that were set up.
 */
package com.criteo.publisher;

import android.app.Application;

import com.criteo.publisher.model.AdUnit;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.ArrayList;
import java.util.List;

public class Criteo {
    private static Criteo instance;
    private final List<AdUnit> adUnits;

    private Criteo(List<AdUnit> adUnits) {
        this.adUnits = adUnits;
    }

    public static Criteo getInstance() {
        if (instance == null) throw new IllegalStateException("Criteo is not initialised");
        return instance;
    }

    public void loadBid(AdUnit adUnit, BidResponseListener listener) {
        listener.onResponse(adUnits.contains(adUnit) ? new Bid(adUnit) : null);
    }

    /**
     * Writes the bid's key-values into an Ad Manager request builder.
     */
    public void enrichAdObjectWithBid(Object adObject, Bid bid) {
        if (adObject instanceof AdManagerAdRequest.Builder && bid != null) {
            AdManagerAdRequest.Builder builder = (AdManagerAdRequest.Builder) adObject;
            builder.addCustomTargeting("crt_adunit", bid.getAdUnit().getAdUnitId());
            builder.addCustomTargeting("crt_size", bid.getAdUnit().getSize().toString());
        }
    }

    public static class Builder {
        private final List<AdUnit> adUnits = new ArrayList<>();

        public Builder(Application application, String criteoPublisherId) {
        }

        public Builder adUnits(List<? extends AdUnit> units) {
            adUnits.addAll(units);
            return this;
        }

        public Criteo init() {
            instance = new Criteo(adUnits);
            return instance;
        }
    }
}
