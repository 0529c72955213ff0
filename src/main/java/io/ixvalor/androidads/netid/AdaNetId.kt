/*
 * Sends a single POST reporting an accepted net ID interaction. The query string carries the
 * consent string, the domain and the advertising ID from AndroidIdRetriever. The JSON body carries
 * the interaction, app ID, net ID and URL. The request goes through AdaNetworkClient, so its setUp
 * must run first.
 */
package io.ixvalor.androidads.netid

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import io.ixvalor.androidads.consent.ConsentManager
import io.ixvalor.androidads.util.AdaNetworkClient
import io.ixvalor.androidads.util.AndroidIdRetriever
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object AdaNetId {

    /**
     * Set before the request is built, so every later call does nothing for the life of the
     * process, even if the first request fails.
     */
    var submitted : Boolean = false

    fun request(domain: String, interaction:String, appId: String, netId: String, url: String){
        if(!submitted){
            submitted = true

            val consent = ConsentManager.consentString
            val requestUrl = "https://tr.technical-service.net/netid?gdpr_consent=" + consent + "&gdpr=1&domain=" + domain + "&device_id=" + AndroidIdRetriever.androidId

            val jsonBody = JSONObject()
            try {
                jsonBody.put("message", "ACCEPT")
                jsonBody.put("interaction", interaction)
                jsonBody.put("appid", appId)
                jsonBody.put("tpid", netId)
                jsonBody.put("url", url)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val requestBody = jsonBody.toString()

            val stringReq: StringRequest =
                object : StringRequest(Request.Method.POST, requestUrl,
                    Response.Listener { response ->
                        Timber.i("netid response: $response")
                    },
                    Response.ErrorListener { error ->
                        Timber.e("NetId Error", "error => $error")
                    }
                ) {
                    // Overridden so the JSON string becomes the POST payload, encoded with the
                    // platform default charset.
                    override fun getBody(): ByteArray {
                        return requestBody.toByteArray(Charset.defaultCharset())
                    }
                }

            AdaNetworkClient.doStringRequest(stringReq)

        }
    }
}
