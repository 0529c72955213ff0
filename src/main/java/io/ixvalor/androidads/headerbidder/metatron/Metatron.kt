/*
 * Fetches a targeting profile over HTTP and turns its fields into Ad Manager custom targeting.
 * init stores the app package name and marks the bidder active. onConsentStringReceived keeps the
 * consent string and calls evaluateRequest when consent is given. request runs execute on an IO
 * coroutine, and execute parses the JSON with Gson into the shared response. appendToAdCall later
 * copies every non-empty field of that response into the ad request builder.
 */
package io.ixvalor.androidads.headerbidder.metatron

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.gson.Gson

import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.Purpose
import io.ixvalor.androidads.headerbidder.HeaderBidderWithConsent
import io.ixvalor.androidads.util.AndroidIdRetriever

import java.net.URL

import kotlin.io.readBytes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

object Metatron : HeaderBidderWithConsent() {

    /**
     * Null until the first successful parse. When the download fails, the previous value stays in
     * place.
     */
    var response: MetatronResponse? = null

    private var consentString: String = ""
    private var packageName: String = ""

    override fun appendToAdCall(
        builder: AdManagerAdRequest.Builder,
        adSizeConfigs: ArrayList<AdSizeConfig>
    ) {

        // Each field is added only when it is non-empty. An empty string is the default for a
        // field the server did not send.
        if (response != null) {
            if (response!!.seg != "") {
                // Colons become commas, so "a:b:c" is sent as "a,b,c". Only ipte, j4 and j5 get
                // this rewrite; the other keys pass through unchanged.
                builder.addCustomTargeting("ipte", response!!.seg.replace(':',','))
            }
            if (response!!.tthc != "") {
                builder.addCustomTargeting("ipteid", response!!.tthc)
            }
            if (response!!.j4 != "") {
                builder.addCustomTargeting("j4", response!!.j4.replace(':',','))
            }
            if (response!!.j5 != "") {
                builder.addCustomTargeting("j5", response!!.j5.replace(':',','))
            }
            if (response!!.dp4 != "") {
                builder.addCustomTargeting("dp4", response!!.dp4)
            }
            if (response!!.dp5a != "") {
                builder.addCustomTargeting("dp5a", response!!.dp5a)
            }
            if (response!!.dp5b != "") {
                builder.addCustomTargeting("dp5b", response!!.dp5b)
            }
            if (response!!.dp5c != "") {
                builder.addCustomTargeting("dp5c", response!!.dp5c)
            }
            if (response!!.dp5d != "") {
                builder.addCustomTargeting("dp5d", response!!.dp5d)
            }
        }
    }

    override fun request() {
        CoroutineScope(Dispatchers.IO).launch {
            execute()
        }
    }

    override fun init(config: AdSlotManagerConfig) {
        active = true
        packageName = config.getContext().packageName
    }

    override val nameOfHeaderBidder: String
        get() = "Metatron"

    override fun getRequiredPurposes(): List<Purpose> {
        return mutableListOf(
            Purpose.BASIC_ADS,
            Purpose.MEASURE_AD_PERFORMANCE,
            Purpose.CREATE_A_PERSONALISED_ADS_PROFILE,
            Purpose.SELECT_PERSONALISED_ADS
        )
    }

    override fun getRequiredVendor(): Int? {
        return null
    }

    override fun onConsentStringReceived(consentString: String) {
        this.consentString = consentString

        // The consent string is stored either way, so a later request still uses it. Only
        // evaluateRequest depends on consentGiven.
        if (this.consentGiven) {
            evaluateRequest()
        }
    }

    internal fun execute() {
        try {
            // Without an Android ID no call is made, but the finally block still reports the
            // answer.
            if (AndroidIdRetriever.androidId != "") {
                val url = getRequestUrl()
                val bytes = URL(url).readBytes()
                val result = String(bytes, Charsets.UTF_8)
                val gs = Gson()
                // Gson fills the fields by name. Keys missing from the JSON keep the "" set by the
                // no-arg constructor.
                this.response = gs.fromJson(result, MetatronResponse::class.java)

                Timber.i(result)

            } else {
                Timber.i("No Android ID - dont request metatron");
            }
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            // Runs on success, when the Android ID is missing and after an exception alike, so
            // requestFinished is always reached.
            answerReceived = true
            requestFinished()
        }
    }

    private fun getRequestUrl(): String {
        // The values are interpolated as they are. The package name serves as both url and app_id.
        return "https://te.technical-service.net/api?pa=29&gdpr=1&os=android&gdpr_consent=$consentString&device_id=${AndroidIdRetriever.androidId}&url=$packageName&app_id=$packageName"
    }
}
