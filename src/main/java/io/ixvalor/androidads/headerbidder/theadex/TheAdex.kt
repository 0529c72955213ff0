/*
 * Sends one tracking call to a collector service carrying the ad unit id and Metatron segments,
 * and adds nothing to the ad request itself. init stores a trimmed ad unit id. request refreshes
 * the segments, then runs executeRequest on an IO coroutine. executeRequest marks the answer
 * received and calls requestFinished in a finally block, even when the call fails. The consent
 * string arrives through onConsentStringReceived, which calls evaluateRequest when consent is
 * given.
 */
package io.ixvalor.androidads.headerbidder.theadex

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.gson.Gson
import io.ixvalor.androidads.adslots.AdSizeConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.Purpose
import io.ixvalor.androidads.headerbidder.HeaderBidderWithConsent
import io.ixvalor.androidads.headerbidder.metatron.Metatron
import io.ixvalor.androidads.util.AndroidIdRetriever
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

object TheAdex : HeaderBidderWithConsent() {

	private var consentString = ""
	private var adUnitId = "";
	private var metatronSegments = "";

	override fun appendToAdCall(builder: AdManagerAdRequest.Builder, adSizeConfigs: ArrayList<AdSizeConfig>) { }

	override fun request() {
		// Segments are refreshed from the current Metatron response before the background call
		// builds its URL.
		setKvQueryParam()
		CoroutineScope(Dispatchers.IO).launch {
			executeRequest()
		}
	}

	internal fun executeRequest() {
		try {
			// As Metatron: without an Android ID there is no call, but the answer is still given.
			if (AndroidIdRetriever.androidId != "") {
				Timber.i(URL(getRequestUrl()).readText())
			}
		} catch (e: Exception) {
			Timber.e(e)
		} finally {
			answerReceived = true
			requestFinished()
		}
	}

	/**
	 * For example "/6032/news/home" becomes "news/home" and then "news_home".
	 */
	private fun modifyAdUnitId(){
		adUnitId = adUnitId.replace("/6032/", "")
		adUnitId = adUnitId.replace("/6499/", "")
		adUnitId = adUnitId.replace("/", "_")
	}

	override fun init(config: AdSlotManagerConfig) {
		active = true
		adUnitId = config.getAdUnitId()
		modifyAdUnitId()
	}

	override val nameOfHeaderBidder: String
		get() = "TheAdex"

	override fun getRequiredPurposes(): List<Purpose> =
		mutableListOf(Purpose.BASIC_ADS, Purpose.MEASURE_AD_PERFORMANCE, Purpose.CREATE_A_PERSONALISED_ADS_PROFILE, Purpose.SELECT_PERSONALISED_ADS)

	override fun getRequiredVendor(): Int? = null

	override fun onConsentStringReceived(consentString: String) {
		this.consentString = consentString
		if (this.consentGiven) {
			evaluateRequest()
		}
	}

	private fun setKvQueryParam(){
		// A seg of "a:b" becomes {"a":1,"b":1} as URL-encoded JSON, and repeated segments collapse
		// into one key. A null or empty seg keeps the previous value.
		if(Metatron.response?.seg  != null && Metatron.response?.seg != "") {
			val map: Map<String, Int> = Metatron.response!!.seg.split(':')
				.associateWith { 1 }
			val json = Gson().toJson(map)
			metatronSegments = URLEncoder.encode(json, StandardCharsets.UTF_8.toString());
		}
	}

	private fun getRequestUrl() : String{

		val kv: String = String.format(
			"{\"adz\":\"%s\",\"tes\":\"%s\"}",
			adUnitId,
			metatronSegments
		);
		// The whole kv is encoded, and the segments inside it were already encoded, so they are
		// encoded twice.
		val finalKV = URLEncoder.encode(kv, "utf-8");

		val adex_pubid = 1990;
		val adex_site_id = 7879;

		// Only kv is encoded here; consentString and the Android ID are inserted as they are.
		return String.format(
			"https://api.theadex.com/collector/v1/ifa/c/%s/t/%s/request?gdpr_consent=%s&ifa=%s&ifa_type=aaid&kv=%s",
			adex_pubid,
			adex_site_id,
			consentString,
			AndroidIdRetriever.androidId,
			finalKV
		)
	}

}
