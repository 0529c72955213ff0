/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members that the library calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static final List<WebView> registeredWebViews = new ArrayList<>();

    /**
     * This stub does nothing here, unlike the Google Mobile Ads SDK, which starts initialising the
     * SDK.
     */
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void registerWebView(WebView webView) {
        registeredWebViews.add(webView);
    }

    public static List<WebView> getRegisteredWebViews() {
        return registeredWebViews;
    }
}
