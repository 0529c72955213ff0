/*
 * Bundles an Ad Manager ad view, an info string and a WebView into one immutable event.
 */
package io.ixvalor.androidads.events

import android.webkit.WebView
import com.google.android.gms.ads.admanager.AdManagerAdView

data class HandOverAdViewEvent(
        val adView: AdManagerAdView,
        val info: String,
        val webView: WebView)
