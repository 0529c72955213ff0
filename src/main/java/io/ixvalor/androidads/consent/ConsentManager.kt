/*
 * Tracks IAB TCF consent read from the default SharedPreferences and tells listeners whether their
 * required purposes and vendor are allowed. init must run first: it stores the context, registers
 * for preference changes and fills the purpose map with a default status. populateConsentState
 * runs from enable, or from a TC string change while enabled. It reloads every purpose from the
 * stored bits, answers each listener and posts the map on EventBus. Changes to the TC string or to
 * the consent bit keys also post whether the ad server may be called.
 */
package io.ixvalor.androidads.consent

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import io.ixvalor.androidads.adslots.AdSlotManager
import io.ixvalor.androidads.events.AdServerConsentEvent
import io.ixvalor.androidads.events.PurposeMapEvent

import java.util.Collections
import java.util.EnumMap

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

@SuppressLint("StaticFieldLeak")
object ConsentManager : PurposeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Keyed by Purpose and filled with the init default, then replaced by the stored bits in
     * updatePurposeMap; callListener reads it to decide each listener's answer.
     */
    private val purposeMap: MutableMap<Purpose, Boolean> = EnumMap(Purpose::class.java)
    private val purposeListeners: MutableList<PurposeListener> = ArrayList()
    /**
     * Once true, addPurposeListener answers new listeners at once and setPurposeMapDefault stops
     * overwriting the map.
     */
    private var initFinalized = false
    /**
     * Calling any preference-reading method before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    @Suppress("MemberVisibilityCanBePrivate")
    var isEnabled = true
        private set

    fun init(context: Context) {
        this.context = context
        setupStorageListener()
        val initialStatus = try {
            context.getSharedPreferences("ConsentDefaultValue", Context.MODE_PRIVATE)
                .getBoolean("status", false)
        } catch (e: Exception) {
            Timber.e(e)
            // A missing or unreadable default counts as no consent.
            false
        }
        setPurposeMapDefault(initialStatus)
        // A true default lets listeners added later be answered at once. Otherwise they wait
        // for populateConsentState.
        if (initialStatus) initFinalized = true
    }

    /**
     * Returns whether consent is given at the desired position of the stored binary string for the key.
     * Without such an entry, it is allowed only if GDPR is stored as not applying.
     * @param key: Should be either PurposeConsents for purpose, or VendorConsents and VendorLegitimateInterests for vendor
     * @param position: Zero-based index of a purposeId or a vendorId
     */
    private fun interpretElementAtPosition(key: String, position: Int): Boolean {
        val mPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // This is the fallback for when the key has no bit at this position: allowed only if
        // gdprApplies is stored and is not 1. Example: with gdprApplies 0 and the string "10",
        // position 5 gives true through the fallback, position 1 gives false from its '0', and any
        // character other than '1' is denied.
        var isAllowed = mPreferences.contains("IABTCF_gdprApplies")
                && mPreferences.getInt("IABTCF_gdprApplies", 0) != 1
        val binaryString = mPreferences.getString(key, "")
        if (binaryString != null && binaryString.length > position) {
            isAllowed = when (binaryString[position].toString()) {
                "0" -> false
                "1" -> true
                else -> false
            }
        }
        return isAllowed
    }

    private fun isAllowedPurpose(purposeId: Int): Boolean {
        // Purpose ids start at 1, so purpose 1 reads index 0.
        return interpretElementAtPosition("IABTCF_PurposeConsents", purposeId - 1)
    }

    private fun isAllowedVendor(vendorId: Int): Boolean {
        // Either consent or legitimate interest is enough; the second key is read only when the
        // first gives false.
        return interpretElementAtPosition("IABTCF_VendorConsents", vendorId - 1)
                || interpretElementAtPosition("IABTCF_VendorLegitimateInterests", vendorId - 1)
    }

    fun callAdServer(): Boolean {
        // && binds tighter than ||, so this reads as !isEnabled || (vendor && purpose).
        return (!isEnabled || isAllowedVendor(755) && isAllowedPurpose(1)).also {
            Timber.i("allowed to call adserver: %s", it)
        }
    }

    fun enable(): ConsentManager {
        this.isEnabled = true
        onConsentReady()
        return this
    }

    @Suppress("unused")
    fun disable() {
        this.isEnabled = false
    }

    @Suppress("unused")
    fun addPurposeListener(purposeListener: PurposeListener) {
        purposeListeners.add(purposeListener)
        if (initFinalized) callListener(purposeListener)
    }

    private fun setupStorageListener() {
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreference.registerOnSharedPreferenceChangeListener(this)
    }

    private fun onConsentReady() {
        if (isEnabled) populateConsentState()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun populateConsentState() {
        try {
            // If reading throws, the catch below skips finalizing, the listeners and the event.
            updatePurposeMap()
            // From now on, listeners added later are answered at once.
            initFinalized = true
            callListeners()
            EventBus.getDefault()
                .post(PurposeMapEvent(Collections.unmodifiableMap(purposeMap)))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun callListeners() {
        for (i in purposeListeners.indices) {
            // Each listener gets the current stored TC string before its allowed decision.
            purposeListeners[i].onConsentStringReceived(consentString)
            callListener(purposeListeners[i])
        }
    }

    private fun callListener(listener: PurposeListener) {
        var allowed = true
        for (requiredPurpose in listener.getRequiredPurposes()) {
            // A purpose absent from the map counts as denied; a listener with no required purposes
            // and no vendor is allowed.
            if (purposeMap[requiredPurpose] == null || purposeMap[requiredPurpose] == false) {
                allowed = false
            }
        }
        val requiredVendor = listener.getRequiredVendor()
        // The vendor bits are read only if every required purpose passed.
        if (allowed && requiredVendor != null && !isAllowedVendor(requiredVendor)) {
            allowed = false
        }
        listener.onPurposeReceived(allowed)
    }

    // Reading always returns the stored TC string, not the assigned value.
    @Suppress("MemberVisibilityCanBePrivate")
    var consentString: String = ""
        get() = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", "") ?: ""

    private fun updatePurposeMap() {
        for (purpose in Purpose.values()) {
            // Purposes are mapped by enum order, so Purpose's declaration order must match the TCF
            // purpose ids; reordering the enum reads the wrong bits.
            purposeMap[purpose] = isAllowedPurpose(purpose.ordinal + 1)
        }
    }

    private fun setPurposeMapDefault(status: Boolean) {
        if (!initFinalized) {
            for (purpose in Purpose.values()) {
                purposeMap[purpose] = status
            }
        }
    }

    override fun onPurposeReceived(allowed: Boolean) {
        // Denied consent switches ads to non-personalized and keeps the current child status.
        AdSlotManager.setNonPersonalizedAdsStatus(!allowed, AdSlotManager.isChildStatus)
    }

    override fun getRequiredPurposes(): MutableList<Purpose> {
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
        Timber.i("consentstring: %s", consentString)
        this.consentString = consentString
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        Timber.i(key)
        // The string is forwarded before repopulating; when isEnabled is false, only the
        // forwarding happens.
        if (key == "IABTCF_TCString") {
            sharedPreferences?.getString(
                "IABTCF_TCString", ""
            )?.let { onConsentStringReceived(it) }
            onConsentReady()
        }
        // A TC string change also reaches this check; any other key, or null, posts nothing.
        if (listOf(
                "IABTCF_TCString",
                "IABTCF_PurposeConsents",
                "IABTCF_VendorConsents",
                "IABTCF_VendorLegitimateInterests"
            ).contains(key)
        ) {
            EventBus.getDefault().post(AdServerConsentEvent(callAdServer()))
        }
    }
}
