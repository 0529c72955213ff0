/*
 * Builds an HTTPS tracking request from the device ID, app package name, current content URL and
 * consent string, and sends it off the main thread. The singleton collects these values into
 * shared mutable fields from an EventBus Android ID event, content-URL callbacks and consent
 * callbacks. submitToServer sends only when every gate passes. init should run first, because it
 * registers the subscriber and sets appId.
 */
package io.ixvalor.androidads.util

import android.net.Uri
import io.ixvalor.androidads.consent.Purpose
import io.ixvalor.androidads.consent.PurposeListener
import io.ixvalor.androidads.events.AndroidIdEvent
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

internal object Emetriq : ContentUrlReceiver, PurposeListener {

	private var androidId = ""
	private var contentUrl = ""
	private var previousContentUrl = ""
	private var appId = ""
	private var consentAllowed = false
	private var isSubmitted = false
	private var consentString = ""

	fun init() {
		appId = AdaUtil.APP_PACKAGE_NAME
		EventBus.getDefault().register(this)
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	fun onAndroidIdEvent(event: AndroidIdEvent) {
		androidId = event.androidId

		executeAfterAndroidIdRetriever()
	}

	private fun executeAfterAndroidIdRetriever() {
		submitToServer()
	}

	fun request() {
		// A new submission is attempted only when the URL changed since the last request. Clearing
		// isSubmitted lets submitToServer send again.
		if (contentUrl != previousContentUrl) {
			previousContentUrl = contentUrl
			isSubmitted = false
			submitToServer()
		}
	}

	override fun setContentUrl(url: String) {
		// Saving the old URL as previous makes the next request call see a change.
		if (url != contentUrl) previousContentUrl = contentUrl
		contentUrl = url
	}

	private fun submitToServer() {
		if (contentUrl == "" ||
			androidId == "" ||
			!consentAllowed ||
			isSubmitted) {
			return
		}

		// The flag is set before launching, so a second call made before the coroutine runs cannot
		// send twice.
		isSubmitted = true
		CoroutineScope(Dispatchers.IO).launch {
			sendRequest()
		}
	}

	internal fun sendRequest() {
		try {
			val url = Uri.Builder()
				.scheme("https")
				.authority("aps.xplosion.de")
				.appendQueryParameter("sid", "YOUR_SITE_ID")
				.appendQueryParameter("device_id", androidId)
				.appendQueryParameter("app_id", appId)
				.appendQueryParameter("link", contentUrl)
				.appendQueryParameter("os", "android")
				.appendQueryParameter("gdpr", "1")
				.appendQueryParameter("gdpr_consent", consentString)
				.build().toString()

			// This read blocks, which is why it runs on Dispatchers.IO. Any failure is only
			// logged.
			val res = URL(url).readText()

			Timber.i(res)
		} catch (e: Exception) {
			Timber.e(e)
		}
	}

	override fun getRequiredPurposes(): List<Purpose> = mutableListOf()

	override fun onPurposeReceived(allowed: Boolean) {
	}

	override fun onConsentStringReceived(consentString: String?) {
		// A null consent string leaves the stored one unchanged.
		consentString?.let { this.consentString = it }
	}

	override fun getRequiredVendor(): Int? = null
}
