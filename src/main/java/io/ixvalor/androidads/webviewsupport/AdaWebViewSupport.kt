package io.ixvalor.androidads.webviewsupport

import android.content.Context
import android.content.SharedPreferences
import android.webkit.CookieManager
import android.webkit.WebView

import com.google.android.gms.ads.MobileAds

import io.ixvalor.androidads.util.AndroidIdRetriever

import java.util.UUID

class AdaWebViewSupport(
    val webView: WebView, val baseUrl: String, context: Context
) {
    private val javaScriptInterface = AdAWebViewSupportInterface( webView)

    private var sharedPreferences: SharedPreferences =
        context.getSharedPreferences("gamwebtest", Context.MODE_PRIVATE)

    init {
        AndroidIdRetriever.execute(context)
    }

    /**
     * Returns the stored auth ID, generating a new one if none exists, and applies it via [setAuthId].
     */
    fun createAuthId(): String {
        var ret = sharedPreferences.getString("authId", null)

        if (ret == null) {
            // A new ID is made only when none is stored, so the same uppercase 36-character UUID
            // is kept across launches.
            ret = UUID.randomUUID().toString().uppercase()
        }

        // The cookie is set again even when the ID came from storage.
        setAuthId(ret)

        return ret
    }

    fun setAuthId(authId: String) {
        sharedPreferences.edit()?.putString("authId", authId)?.apply()

        CookieManager.getInstance().setCookie(baseUrl, "authId=$authId")
    }

    /**
     * Exposes the JavaScript interface to the web view, enables JavaScript and registers the web view with the Mobile Ads SDK.
     */
    fun finishRegistration() {
        // Page scripts call this object under this name. A newly added interface only becomes
        // visible after the next page load.
        webView.addJavascriptInterface(javaScriptInterface, "AdAWebViewSupport")
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        MobileAds.registerWebView(webView)
    }

}
