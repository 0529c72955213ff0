/*
 * Fetches content categories for the current content URL and passes their codes to Ad Manager as
 * the ctc targeting key. init and setContentUrl record the URL; request fetches only when it
 * changed since the last fetch, hashing the URL into a JSON file name, reading it on an IO
 * coroutine and parsing it with Gson. Each path through request ends by marking the answer
 * received and calling requestFinished; a failed fetch leaves the response null, so no targeting
 * is added.
 */
package io.ixvalor.androidads.headerbidder.contextual

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.gson.Gson
import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.headerbidder.HeaderBidder
import io.ixvalor.androidads.util.ContentUrlReceiver
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

object Contextual : HeaderBidder(), ContentUrlReceiver {

    override val nameOfHeaderBidder = "Contextual"

    /**
     * Null while a fetch is pending or after one failed; appendToAdCall then adds nothing.
     */
    private var response : ContextualResponse? = null

    override fun appendToAdCall(builder: AdManagerAdRequest.Builder, adSizeConfigs: ArrayList<AdSizeConfig>) {
        if (response != null) {
            if (response!!.categories.size > 0) {
                val result = response!!.categories.map {
                    // Keeps each code up to its first hyphen, so "ab-cd" and "ef" give "ab,ef".
                    it.code.split("-")[0]
                }
                builder.addCustomTargeting("ctc", result.joinToString(separator = ","))
            }
        }
    }

    override fun request() {
        // After a fetch previousUrl equals url, so repeated requests for one URL reuse the stored
        // response.
        if (url != previousUrl) {
            previousUrl = url
            // Cleared before the fetch starts, so an ad call made meanwhile carries no categories
            // of the old URL.
            response = null
            CoroutineScope(Dispatchers.IO).launch {
                execute()
            }
        } else {
            // Nothing new to fetch: the current response stands as the answer.
            answerReceived = true
            requestFinished()
        }
    }

    private var previousUrl = ""

    private var url = ""

    override fun init(config: AdSlotManagerConfig) {
        active = true
        setContentUrl(config.contentUrl)
    }

    override fun setContentUrl(url: String) {
        // previousUrl takes the old value only on a change, so setting the same URL again triggers
        // no fetch, and setting a new URL twice still fetches it.
        if (url != Contextual.url) previousUrl = Contextual.url
        Contextual.url = url
    }

    private fun execute() {
        try {
            val url = URL(getRequestUrl())
            val result = url.readText()
            val gson = Gson()
            response = gson.fromJson(result, ContextualResponse::class.java)
            // The body is logged only after it parsed; network and parse errors go to the catch
            // instead.
            Timber.i(result)
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            // Runs on success and failure alike, so the request always reports an answer.
            answerReceived = true
            requestFinished()
        }


    }

    // The SHA-256 hex of the content URL names the categories file.
    private fun getRequestUrl(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        val byteData = digest.digest(url.toByteArray())
        val sb = StringBuilder(byteData.size * 2)
        // Each byte becomes two lowercase hex digits, 64 characters for the 32-byte digest.
        for (i in byteData.indices) sb.append(("%02x").format(byteData[i]))
        return "https://static.adcontext.example/context/url/$sb.json"
    }
}
