/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members that the library calls.
 */
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdManagerAdRequest {
    private final Map<String, String> customTargeting;
    private final String contentUrl;
    private final Map<Class<?>, Bundle> networkExtras;
    private final String publisherProvidedId;

    private AdManagerAdRequest(Builder builder) {
        customTargeting = new LinkedHashMap<>(builder.customTargeting);
        contentUrl = builder.contentUrl;
        networkExtras = new HashMap<>(builder.networkExtras);
        publisherProvidedId = builder.publisherProvidedId;
    }

    /**
     * This stub returns a map of strings, unlike the Google Mobile Ads SDK, whose request returns
     * its custom targeting as a Bundle.
     */
    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public static class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();
        private String contentUrl;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private String publisherProvidedId;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setPublisherProvidedId(String id) {
            publisherProvidedId = id;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
