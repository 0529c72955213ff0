/*
 * Base view for ad slots: a centered LinearLayout that owns one Ad Manager request builder and a
 * thread-safe listener list. Construction numbers the slot from a process-wide counter and puts
 * the config's content URL on the request. appendCustomTargetings then layers slot-specific and
 * default targetings, followed by the config's raw key-values, onto that same builder. Loading and
 * reloading are left to subclasses.
 */
package io.ixvalor.androidads.adslots

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import io.ixvalor.androidads.adslots.customtargeting.AppTargeting
import io.ixvalor.androidads.adslots.customtargeting.ContentUrlTargeting
import io.ixvalor.androidads.adslots.customtargeting.CustomTargeting
import io.ixvalor.androidads.adslots.customtargeting.IndexTargeting
import io.ixvalor.androidads.adslots.customtargeting.KeywordTargeting
import io.ixvalor.androidads.adslots.customtargeting.NPATargeting
import io.ixvalor.androidads.adslots.customtargeting.PPIdTargeting
import io.ixvalor.androidads.adslots.customtargeting.VersionTargeting
import java.util.Collections

abstract class BaseAdSlot(context: Context, adSlotConfig: AdSlotConfig) : LinearLayout(
    context
) {
    companion object {
        /**
         * Shared by all slots and never reset here. Each new slot takes the next value as its id,
         * so the first slot gets 1.
         */
        var NUMBER_OF_SLOTS = 0
    }

    val slotId: Int
    val adRequest = AdManagerAdRequest.Builder()
    /**
     * Wrapped as a synchronized list so that adds and removes coming from different threads stay
     * consistent.
     */
    val adSlotListeners: MutableList<AdSlotListener> = Collections.synchronizedList(
        mutableListOf<AdSlotListener>()
    )
    var adSlotConfig: AdSlotConfig

    init {
        this.adSlotConfig = adSlotConfig
        // Pre-increment: if the counter is at 2, it becomes 3 and this slot's id is 3.
        slotId = ++NUMBER_OF_SLOTS
        // An empty string means there is no content URL, so the request is left without one.
        if (this.adSlotConfig.contentUrl != "") {
            adRequest.setContentUrl(this.adSlotConfig.contentUrl)
        }

        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.CENTER }
    }

    fun appendCustomTargetings() {
        val npaTargeting = NPATargeting()
        val versionTargeting = VersionTargeting()
        val indexTargeting = IndexTargeting(adSlotConfig.isIndexPage)
        val appTargeting = AppTargeting()
        val contentUrlTargeting = ContentUrlTargeting()
        val keywordTargeting = KeywordTargeting(adSlotConfig.keywords)
        val ppidTargeting = PPIdTargeting()

        val defaultTargetings = listOf<CustomTargeting>(
            npaTargeting,
            versionTargeting,
            indexTargeting,
            appTargeting,
            contentUrlTargeting,
            keywordTargeting,
            ppidTargeting
        )

        // union returns a set, so targetings that compare equal are applied only once, and
        // slot-specific ones come first.
        val allTargetings = getAdSlotSpecificTargetings().union(defaultTargetings)

        for (customTargeting in allTargetings) {
            customTargeting.addCustomTargeting(adRequest)
        }

        // Raw config key-values are written after every targeting object, so a matching key here
        // is added last.
        for ((key, value) in adSlotConfig.targetings) {
            adRequest.addCustomTargeting(key, value)
        }
    }

    fun addListener(adSlotListener: AdSlotListener) {
        adSlotListeners.add(adSlotListener)
    }

    fun removeListener(adSlotListener: AdSlotListener) {
        adSlotListeners.remove(adSlotListener)
    }

    internal abstract fun loadAd()
    abstract fun reloadAd()
    abstract fun getAdSlotSpecificTargetings(): List<CustomTargeting>
}
