/*
 * Tests the user identifiers the library sends and reuses: the hashed email (HEM), the net id, the
 * android id with its test-device hash, and a WebView bridge. Before stores an advertising id and
 * a TC string, runs setup in test mode with consent disabled, then waits until AndroidIdRetriever
 * has read the id, since several urls below include it. The tests then wait on TestServer for
 * outgoing calls and check their method, url and body.
 */
package io.ixvalor.androidads

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.MobileAds
import io.ixvalor.androidads.TestServer.callsTo
import io.ixvalor.androidads.TestServer.waitFor
import io.ixvalor.androidads.adslots.AdSlotConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.ConsentManager
import io.ixvalor.androidads.util.AndroidIdRetriever
import io.ixvalor.androidads.webviewsupport.AdaWebViewSupport
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IdentifierTest {
    private val context = RuntimeEnvironment.getApplication()
    private val ads = AdaAds.adsInterface

    @Before
    fun start() {
        // The android id the library reads comes from this preference; the hash test relies on the
        // value ad-id-1.
        context.getSharedPreferences("advertising_id", 0).edit().putString("id", "ad-id-1").commit()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_TCString", "tc-id").commit()
        ConsentManager.init(context)
        ads.setup(AdSlotManagerConfig(context, "/6499/example/banner").setTestMode(true))
        ads.disableConsentManager()
        waitFor { AndroidIdRetriever.androidId != "" }
    }

    @Test
    fun hemIsSentOnceThenCarriedAsPpidAndDeleted() {
        ads.setHEM("hem1")
        // A repeat of the same HEM is not sent again; the single() below checks that hem1 went out
        // only once.
        ads.setHEM("hem1")
        ads.setHEM("hem2")
        // Volley sends on several threads, so the two requests may arrive in either order.
        waitFor { listOf("hem=hem1", "hem=hem2").all { hem -> callsTo("tr.tracking.example").any { it.url.contains(hem) } } }
        val sent = callsTo("tr.tracking.example").filter { it.url.contains("hem=hem1") }.single()
        assertEquals("POST", sent.method)
        assertTrue(sent.url.contains("gdpr_consent=tc-id&gdpr=1&url=${context.packageName}&fptthc=${AndroidIdRetriever.androidId}&hem=hem1"))
        // The last HEM set becomes the publisher provided id of new requests.
        assertEquals("hem2", ads.createBannerAdSlot(context, AdSlotConfig(1, false)).adView.request!!.publisherProvidedId)

        // An empty HEM sends no deletion call; the single() below checks that only the hem2
        // deletion went out.
        ads.deleteHEM("")
        ads.deleteHEM("hem2")
        waitFor { callsTo("securepubads.g.doubleclick.net").isNotEmpty() }
        assertTrue(callsTo("securepubads.g.doubleclick.net").single().url.endsWith("/user_data_deletion?ppid=hem2&iu=NETWORK_CODE"))
        // After deletion, the same HEM is sent again, giving a second hem2 call.
        ads.setHEM("hem2")
        waitFor { callsTo("tr.tracking.example").count { it.url.contains("hem=hem2") } == 2 }
    }

    @Test
    fun netIdIsPostedOnce() {
        ads.setNetId("example.com", "CONSENT", "app-1", "net-7", "https://example.com/page")
        // A second net id is not posted; only net-7 appears in the body below.
        ads.setNetId("example.com", "CONSENT", "app-1", "net-8", "https://example.com/page")
        ads.setHEM("after-netid")
        waitFor { callsTo("tr.technical-service.net").isNotEmpty() && callsTo("tr.tracking.example").any { it.url.contains("hem=after-netid") } }
        val call = callsTo("tr.technical-service.net").single()
        // The consent and domain go in the url, and the net id data in a JSON body.
        assertTrue(call.url.contains("/netid?gdpr_consent=tc-id&gdpr=1&domain=example.com&device_id="))
        val body = JSONObject(call.body)
        assertEquals("ACCEPT", body.getString("message"))
        assertEquals("CONSENT", body.getString("interaction"))
        assertEquals("app-1", body.getString("appid"))
        assertEquals("net-7", body.getString("tpid"))
        assertEquals("https://example.com/page", body.getString("url"))
    }

    @Test
    fun androidIdHashBecomesTheTestDevice() {
        // The test device list is filled asynchronously, so the test waits before comparing.
        waitFor { MobileAds.getRequestConfiguration().testDeviceIds.isNotEmpty() }
        val hash = "f001b3fa3e9bf1cf0885b31fc7c32e94" // MD5 of ad-id-1
        assertEquals(hash, AndroidIdRetriever.androidIdHashed)
        assertEquals(listOf(hash), MobileAds.getRequestConfiguration().testDeviceIds)
    }

    @Test
    fun webViewSupportKeepsAuthIdAndSendsTheAndroidId() {
        val webView = WebView(context)
        val support = AdaWebViewSupport(webView, "https://site.example", context)
        // The auth id is kept: a second support object for the same url returns the same id, and
        // the id is set as an authId cookie.
        val authId = support.createAuthId()
        assertEquals(authId, AdaWebViewSupport(WebView(context), "https://site.example", context).createAuthId())
        assertEquals("authId=$authId", CookieManager.getInstance().getCookie("https://site.example"))

        // finishRegistration adds the AdAWebViewSupport JavaScript interface, enables JavaScript,
        // registers the view with MobileAds and loads a script that passes the android id to
        // sendIDFA.
        support.finishRegistration()
        assertNotEquals(null, shadowOf(webView).getJavascriptInterface("AdAWebViewSupport"))
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(MobileAds.getRegisteredWebViews().contains(webView))
        waitFor { shadowOf(webView).lastLoadedUrl?.contains("sendIDFA('${AndroidIdRetriever.androidId}')") == true }
        // The interface object is not registered on the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(shadowOf(webView).getJavascriptInterface("AdAWebViewSupport")))
    }
}
