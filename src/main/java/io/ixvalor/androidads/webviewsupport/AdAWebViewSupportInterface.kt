/*
 * Pushes the device's Android ID into a web page's ad script as its IDFA value. Construction
 * registers on the default EventBus; the main-thread AndroidIdEvent stores the ID, unregisters and
 * calls sendIDFA. That method, also callable from page JavaScript, returns until an ID is stored,
 * then builds a script and posts its loading to the main looper.
 */
package io.ixvalor.androidads.webviewsupport

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView

import io.ixvalor.androidads.events.AndroidIdEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AdAWebViewSupportInterface(webview: WebView) {
    /**
     * The empty string marks "no ID yet", and sendIDFA checks for exactly this value.
     */
    private var androidId = ""
    private val webView: WebView = webview

    init {
        EventBus.getDefault().register(this)
    }

    @JavascriptInterface
    fun sendIDFA() {
        if (androidId == "") {
            // No Android ID yet; the script is sent once the ID event arrives.
            return
        }

        // If the document is already interactive or complete, the page calls sendIDFA after a 1 ms
        // timeout, otherwise on DOMContentLoaded.
        val script = "javascript:" +
                "function executeIDFA() {" +
                "if (document.readyState === \"complete\" || document.readyState === \"interactive\") {" +
                "setTimeout(function() { sendIDFA('$androidId'); }, 1);" +
                "} else {" +
                "        document.addEventListener(\"DOMContentLoaded\", function() { sendIDFA('${androidId}'); });" +
                "}" +
                "}" +
                "" +
                "function sendIDFA(idfa) {" +
                    "GujAd.cmd.push(function(){ GujAd.getClient().setIDFA(idfa); });" +
                "} " +
                "" +
                "executeIDFA();"

        // JavaScript interface calls arrive off the UI thread, while WebView.loadUrl must run on
        // it.
        val mainHandler = Handler(Looper.getMainLooper())

        mainHandler.post{
            webView.loadUrl(script)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAndroidIdEvent(event: AndroidIdEvent) {
        androidId = event.androidId
        // The ID is known now: no more events are needed, and the bus no longer holds the web view.
        EventBus.getDefault().unregister(this)
        sendIDFA()
    }

}
