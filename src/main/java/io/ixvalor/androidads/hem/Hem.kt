/*
 * Reports a HEM to a tracking endpoint and asks an ad server to delete data for it. send puts
 * every value into the query string and sends it as a Volley POST through AdaNetworkClient, and
 * the reply is only logged. delete starts a coroutine on the IO dispatcher so that the blocking
 * read in sendDelete runs off the calling thread. Errors on either path are logged and never reach
 * callers. The object keeps no state between calls.
 */
package io.ixvalor.androidads.hem

import android.net.Uri
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import io.ixvalor.androidads.util.AdaNetworkClient
import java.net.URL
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

object Hem {

    /**
     * Sends the HEM together with consent, bundle identifier and user id to the tracking endpoint
      */
    fun send(hem: String, consentString: String, bundleIdentifier: String, userId: String) {

        val requestUrl = "https://tr.tracking.example/hashed_email?gdpr_consent=$consentString&gdpr=1&url=$bundleIdentifier&fptthc=$userId&hem=$hem"

        // The request body is always the two bytes of an empty JSON object, "{}".
        val mRequestBody = JSONObject().toString()

        val listener = Response.Listener<String> { response ->
            Timber.i("HemSender response: $response")
        }
        val errorListener = Response.ErrorListener { error ->
            Timber.e("HemSender Error", "error => $error")
        }
        val stringReq: StringRequest = object : StringRequest(Method.POST, requestUrl, listener, errorListener) {
            override fun getBody(): ByteArray {
                return mRequestBody.toByteArray(Charset.defaultCharset())
            }
        }
        AdaNetworkClient.doStringRequest(stringReq)

    }


    /**
     * Server side call to delete HEM
     *
     */
    fun delete(hem: String){

        CoroutineScope(Dispatchers.IO).launch{
            sendDelete(hem)
        }

    }

    private fun sendDelete(hem: String) {
        try {

            val uri = Uri.Builder()
                .scheme("https")
                .authority("securepubads.g.doubleclick.net")
                .appendPath("user_data_deletion")
                .appendQueryParameter("ppid", hem)
                .appendQueryParameter("iu", "NETWORK_CODE")
                .build()

            val url =  URL(uri.toString())
            // readText sends the GET and reads the whole reply, then discards it, because only the
            // request itself matters.
            url.readText(Charsets.UTF_8)

        } catch (e: Exception) {
            // The catch covers errors from both the URL parsing and the network read.
            Timber.e(e, "Hem delete Error")
        }

    }

}
