/*
 * Fetches bids for a set of Yieldlab ids with one HTTP call and adds them as custom targeting to
 * later ad requests, one ad position at a time. init takes the id map from the config. request
 * builds the URL on the calling thread and runs executeRequest on an IO coroutine, which parses
 * the JSON list, derives ylpb and a position key for each bid, and replaces the stored list.
 * appendToAdCall then passes each unused bid whose position matches currentAdPosition to the
 * builder and marks it used, so each bid is sent at most once.
 */
package io.ixvalor.androidads.headerbidder.yieldlab

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.Purpose
import io.ixvalor.androidads.headerbidder.HeaderBidderWithConsent
import io.ixvalor.androidads.util.AdaUtil
import io.ixvalor.androidads.util.AndroidIdRetriever
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Wrapper for the Yieldlab header bidder.
 */
object Yieldlab : HeaderBidderWithConsent() {

	private var netId: String = ""

	/**
	 * Maps the position keys from idList to the numbers compared with currentAdPosition. A key not
	 * listed here gives null and never matches.
	 */
	private val keyPosMap = hashMapOf(
		"moop" to 0,
		"mca" to 1,
		"btfmmr2" to 2,
		"btfmmr3" to 3,
		"btfmmr4" to 4,
		"btfmmr5" to 5,
		"btfmmr6" to 6,
		"btfmmr7" to 7,
		"btfmmr8" to 8,
		"btfmmr9" to 9,
		"btfmmr10" to 10,
	)

	override fun init(config: AdSlotManagerConfig) {
		// An empty map turns the bidder off and leaves idList and deviceType unchanged.
		if(config.yieldlabKeyValues.size == 0) {
			active = false
			return
		}
		active = true
		idList = config.yieldlabKeyValues;
		deviceType = 4;
	}

	override val nameOfHeaderBidder: String
		get() = "Yieldlab"

	override fun request() {
		val url = getRequestUrl()

		CoroutineScope(Dispatchers.IO).launch {
			executeRequest(url)
		}
	}

    /**
     * This is a reverse lookup that returns the first key whose value equals keyId, or "" if there
     * is none. "" is not in keyPosMap, so such a bid is never appended.
     */
    private fun findMapByKeyId(keyId: String): String {
        var res = ""
        for ((key, value) in idList!!) {
            if (value == keyId) {
                res = key
				break
            }
        }
        return res
    }

	internal fun executeRequest(url: String) {
		try {
			//Execute the request
			val resAsText = URL(url).readText(Charsets.UTF_8)
			// Parse response with gson
			val gson = Gson()
			val response = gson.fromJson<List<YieldlabResponse>>(resAsText, object : TypeToken<List<YieldlabResponse>>() {}.type)

			// ToDo: Check for errors

			// store the response in memory
			for (e in response) {
				var ylp = ""
				try {
					// ylp is a comma list: "3" keeps the first two fields ("a,b,c" gives "a,b")
					// and "6" keeps the third ("c"). Too few fields throw here, and ylpb stays "".
					// Other ylidc values also give "".
					if(e.ylp != "" && (e.ylidc == "3" || e.ylidc == "6")) {
						if(e.ylidc == "3") {
							ylp = "${e.ylp.split(",")[0]},${e.ylp.split(",")[1]}"
						} else {
							ylp = e.ylp.split(",")[2]
						}
					}
				} catch (e: Exception) {
					Timber.e(e)
				}
				e.ylpb = ylp
                e.yieldlabPos = findMapByKeyId(e.ylyp)
			}
			// A new answer replaces the bids of the previous one.
			elements.clear()
			elements.addAll(response)
		} catch (exception: Exception) {
			Timber.e(exception)
		} finally {
			this.answerReceived = true
			requestFinished()
		}
	}

	/**
	 * This is where the actual appending of the data to the request takes place.
	 * All the results for the current ad position are added. Others are not changed.
	 * @param builder
	 * @param adSizeConfigs
	 */
	override fun appendToAdCall(builder: AdManagerAdRequest.Builder, adSizeConfigs: ArrayList<AdSizeConfig>) {
		// addedToAdCall becomes true whenever bids are stored, even if none matched this position.
		if (elements.size > 0) {
			for (e in elements) {
				val pos = keyPosMap[e.yieldlabPos]
				if(e.used == false && pos == currentAdPosition) {
					e.used = true;
					for (entry in yieldlabResponseToMap(e)) {
						Timber.i("append to adcall. key: ${entry.key} value: ${entry.value}")
						builder.addCustomTargeting(entry.key, entry.value)
					}
				}
			}
			addedToAdCall = true
		} else {
			addedToAdCall = false
			Timber.i("Yieldlab elements list is empty - nothing to append")
		}
	}

	private fun yieldlabResponseToMap(yieldlabResponse: YieldlabResponse) : Map<String, String> {
		val res = HashMap<String, String>()
		// A null yieldlabPos yields an empty map, so nothing is added for that bid. ylpv carries
		// the position key.
		if(yieldlabResponse.yieldlabPos != null) {
			res["ylyp"] = yieldlabResponse.ylyp
			res["ylidc"] = yieldlabResponse.ylidc
			res["ylpac"] = yieldlabResponse.ylpac
			res["ylpb"] = yieldlabResponse.ylpb
			res["yladc"] = yieldlabResponse.yladc
			res["ylsz"] = yieldlabResponse.ylsz
			res["ylpv"] = yieldlabResponse.yieldlabPos
		}
		return res;
	}

	private fun getRequestUrl() : String{
		var url: String = "https://ad.yieldlab.net"
		// With values "111" and "222" the path becomes "/yp/111,222".
		val adUnitIdSubstring: String? = idList?.values?.joinToString(",")
		var urlParams: String = "/yp/%s?ts=%s&json=true&pvid=true&yl_rtb_ifa=%s&yl_rtb_devicetype=%d&ylid=6&yl_rtb_connectiontype=2&gdpr_consent=%s"

		// ts takes the value of AdaUtil.getCorrelator(). deviceType is 4 after init and 0 before.
		urlParams = java.lang.String.format(urlParams, adUnitIdSubstring, AdaUtil.getCorrelator(), AndroidIdRetriever.androidId, deviceType, consentString)
		url +=urlParams

		// The ids parameter is left out while netId is empty; it is set through setNetId.
		if(netId != ""){
			// Only the value is encoded, so the server reads it as the ids parameter.
			val netIdParam = "&ids=" + URLEncoder.encode("netid.de:$netId", Charsets.UTF_8.name())

			url += netIdParam
		}

		return url
	}

	/**
	 * This must be set by the caller before appendToAdCall, and is compared with the keyPosMap
	 * values 0 to 10.
	 */
	var currentAdPosition: Int = 0
	// Filled on the IO thread while ad calls read it on the main thread.
	private val elements = CopyOnWriteArrayList<YieldlabResponse>()
	private var deviceType = 0
	private var addedToAdCall = false
	private var idList: HashMap<String, String>? = null
	override fun getRequiredPurposes(): List<Purpose> =
		mutableListOf(Purpose.BASIC_ADS, Purpose.MEASURE_AD_PERFORMANCE, Purpose.CREATE_A_PERSONALISED_ADS_PROFILE, Purpose.SELECT_PERSONALISED_ADS)
        override fun getRequiredVendor(): Int? = null

	private var consentString = ""
	/**
	 * A null string keeps the previous one. This only stores the string and starts no request.
	 */
	override fun onConsentStringReceived(consentString: String?) {
		if (consentString != null) {
			this.consentString = consentString
		}
	}

	fun setNetId(netId: String){
		this.netId = netId
	}

}
