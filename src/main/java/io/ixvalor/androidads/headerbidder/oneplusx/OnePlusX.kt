/*
 * Looks up two string arrays, "s" and "t", for the current content URL and consent string. It
 * joins each array into a comma-separated string, and appendToAdCall adds them as clientseg and
 * clienttc. The content URL arrives through setContentUrl and the consent string through
 * onConsentStringReceived. request submits only once both are non-empty. sendRequest runs on an IO
 * coroutine and clears running whatever the outcome.
 */
package io.ixvalor.androidads.headerbidder.oneplusx

import android.net.Uri

import com.google.android.gms.ads.admanager.AdManagerAdRequest

import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.Purpose
import io.ixvalor.androidads.headerbidder.HeaderBidderWithConsent
import io.ixvalor.androidads.util.ContentUrlReceiver

import java.net.URL

import kotlin.io.readBytes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

object OnePlusX : HeaderBidderWithConsent(), ContentUrlReceiver {

    private var contentUrl = ""
    private var consentAllowed = false
    /**
     * Blocks a second launch until request resets it.
     */
    private var isSubmitted = false
    private var consentString = ""
    private var clientSeg = ""

    private var clientTc = ""

    override fun request() {
        isSubmitted = false
        submitToServer()
    }

    override fun init(config: AdSlotManagerConfig) {
        active = true
    }

    override val nameOfHeaderBidder: String
        get() = "OnePlusX"

    override fun setContentUrl(url: String) {
        contentUrl = url
    }

    private fun submitToServer() {
        // For example, if a URL is set but the consent string is still "", nothing is sent and
        // running is cleared.
        if (contentUrl != "" && consentString != "" && !isSubmitted) {
            isSubmitted = true
            CoroutineScope(Dispatchers.IO).launch {
                sendRequest()
            }
        } else {
            running = false
        }

        // With no content URL the answer counts as received at once. When only the consent string
        // is missing, answerReceived is left as it was.
        if (contentUrl == "") {
            answerReceived = true
        }
    }

    internal fun sendRequest() {
        try {
            val builder = Uri.Builder()
            builder
                .scheme("https")
                .authority("ixvalor.profiles.tagger.opecloud.com")
                .appendPath("v1")
                .appendPath("targeting")
                .appendQueryParameter("gdpr_applies","1")
                .appendQueryParameter("consent_string", consentString)
                .appendQueryParameter("url", contentUrl)

            val myURL = builder.build().toString()

            val bytes = URL(myURL).readBytes()
            val res = String(bytes, Charsets.UTF_8)

            val js = JSONObject(res)
            // getJSONArray throws when a key is missing, and the catch below handles it. If "s"
            // parses but "t" does not, clientSeg is updated while clientTc keeps its old value.
            clientSeg = jsonArrayToCommaSeperatedString(js.getJSONArray("s"))

            clientTc = jsonArrayToCommaSeperatedString(js.getJSONArray("t"))

            Timber.i(res)

        } catch (e:Exception) {
            Timber.e(e)
        }
        // Sits outside the try, so it runs after both success and failure.
        answerReceived = true
        running = false
    }

    /**
     * [12, "a", 3] becomes "12,a,3". An empty array gives "".
     */
    fun jsonArrayToCommaSeperatedString(jsonArray: JSONArray) :String {
        var res = ""
        for (i in 0 until jsonArray.length() ) {
            res += jsonArray.get(i)
            if (i < jsonArray.length() - 1) {
                res +=','
            }
        }
        return res
    }

    override fun appendToAdCall(
        builder: AdManagerAdRequest.Builder,
        adSizeConfigs: ArrayList<AdSizeConfig>
    ) {
        // Unlike Metatron, both keys are added even when their values are empty strings.
        builder.addCustomTargeting("clientseg", clientSeg)
        Timber.i("append to adcall key: %s - value: %s", "clientseg", clientSeg)

        builder.addCustomTargeting("clienttc", clientTc)
        Timber.i("append to adcall key: %s - value: %s", "clienttc", clientTc)
    }

    override fun getRequiredPurposes(): List<Purpose> {
        // No purposes are listed as required.
        return ArrayList<Purpose>()
    }

    override fun getRequiredVendor(): Int? {
        return null
    }

    /**
     * A null is ignored and the previous consent string is kept. Unlike Metatron, receiving a
     * string does not start a request here.
     */
    override fun onConsentStringReceived(consentString: String?) {
        consentString?.let {
            this.consentString = it
        }
    }
}
