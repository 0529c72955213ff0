/*
 * Stand-in for the Amazon Publisher Services SDK (an ad service, not served here): only the members
 * that the library calls. Bids are answered at once, from the requested size and slot id.
 */
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    public enum ConsentStatus { EXPLICIT_YES }

    private static String appId;

    public static void getInstance(String applicationId, Context context) {
        appId = applicationId;
    }

    static boolean isInitialized() {
        return appId != null && !appId.isEmpty();
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void enableTesting(boolean enabled) {
    }

    public static void setConsentStatus(ConsentStatus status) {
    }
}
