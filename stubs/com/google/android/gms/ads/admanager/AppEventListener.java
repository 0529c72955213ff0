/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members that the library calls.
 */
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
