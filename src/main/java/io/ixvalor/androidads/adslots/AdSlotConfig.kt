/*
 * Holds the settings for one ad slot and works out which ad sizes it may request. Each instance
 * starts with its own copy of the full size list. The init block drops sizes that don't fit the
 * device type and, unless the instance is an AutonativeConfig, those in the NOT_AUTONATIVE group.
 * Later calls to excludeAdSizes, or setting isAutonative, remove more. getAdManagerAdSizes turns
 * whatever is left into AdSize objects, so exclusions must be made before it is called.
 */
package io.ixvalor.androidads.adslots

import com.google.android.gms.ads.AdSize
import io.ixvalor.androidads.adslots.autonative.AutonativeConfig
import io.ixvalor.androidads.util.AdaUtil
import timber.log.Timber

open class AdSlotConfig (position: Int, isIndexPage: Boolean, waitForHeaderBidder: Boolean = false, deviceType: DeviceType = DeviceType.PHONE) {

    val keywords: MutableList<String> = mutableListOf()
    var targetings: Map<String, String> = mapOf()
    var position = position
    var waitForHeaderBidder = waitForHeaderBidder
    var load = true
    /**
     * Read from AdSlotManager once, when the instance is built, so reassigning that value later
     * doesn't reach this slot; only the init block here may replace it.
     */
    var contentUrl: String = AdSlotManager.contentUrl
        private set
    /**
     * The setter keeps the previous value when AdaUtil.isValidAdUnit rejects the new one, so an
     * invalid unit only logs and never clears the field.
     */
    var adUnit: String = AdaUtil.AD_UNIT_ID
        set(value) {
            if(AdaUtil.isValidAdUnit(value))
                field = value
            else
                Timber.i("not a valid AdUnit supplied")
        }
    val isIndexPage = isIndexPage
    val deviceType = deviceType
    /**
     * Setting true removes every entry in the AUTONATIVE group, which in the default list leaves
     * at most the 200x200 entry; setting it back to false doesn't restore them.
     */
    var isAutonative = false
    protected set(value) {
        field = value
        if(value)
            excludeAdSizes(arrayOf(AdSizeGroup.AUTONATIVE))
    }

    /**
     * Each entry lists the device types it may serve and the groups whose exclusion removes it;
     * for a PHONE slot, init drops 728x90, 768x90 and 800x250 because they list only TABLET.
     */
    val adSizeConfigs = arrayListOf<AdSizeConfig>(AdSizeConfig(200,200,arrayOf(DeviceType.PHONE,DeviceType.TABLET), arrayOf(AdSizeGroup.NOT_AUTONATIVE)),
    AdSizeConfig(1,1,arrayOf(DeviceType.PHONE,DeviceType.TABLET), arrayOf(AdSizeGroup.AUTONATIVE)),
        AdSizeConfig(300,50,arrayOf(DeviceType.PHONE), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.ADDITIONAL, AdSizeGroup.MOBILE)),
        AdSizeConfig(300,75,arrayOf(DeviceType.PHONE), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.ADDITIONAL, AdSizeGroup.MOBILE)),
        AdSizeConfig(300,100,arrayOf(DeviceType.PHONE), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.THREE_TO_ONE, AdSizeGroup.MOBILE)),
        AdSizeConfig(300,150,arrayOf(DeviceType.PHONE), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.TWO_TO_ONE, AdSizeGroup.MOBILE)),
        AdSizeConfig(300,250,arrayOf(DeviceType.PHONE, DeviceType.TABLET), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.RECTANGLE, AdSizeGroup.MOBILE)),
        AdSizeConfig(300,600,arrayOf(DeviceType.PHONE, DeviceType.TABLET), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.MOBILE_HALFPAGEAD)),
        AdSizeConfig(320,50,arrayOf(DeviceType.PHONE), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.ADDITIONAL, AdSizeGroup.MOBILE)),
            AdSizeConfig(320,75,arrayOf(DeviceType.PHONE), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.ADDITIONAL, AdSizeGroup.MOBILE)),
        AdSizeConfig(320,100,arrayOf(DeviceType.PHONE), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.THREE_TO_ONE, AdSizeGroup.MOBILE)),
        AdSizeConfig(320,150,arrayOf(DeviceType.PHONE), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.TWO_TO_ONE, AdSizeGroup.MOBILE)),
        AdSizeConfig(320,160,arrayOf(DeviceType.PHONE), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.TWO_TO_ONE, AdSizeGroup.MOBILE)),
        AdSizeConfig(320,250,arrayOf(DeviceType.PHONE), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.RECTANGLE, AdSizeGroup.MOBILE)),
        AdSizeConfig(320,320,arrayOf(DeviceType.PHONE), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.RECTANGLE, AdSizeGroup.MOBILE)),
        AdSizeConfig(728, 90, arrayOf(DeviceType.TABLET), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.LEADERBOARD, AdSizeGroup.TABLET)),
        AdSizeConfig(768, 90, arrayOf(DeviceType.TABLET), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.LEADERBOARD, AdSizeGroup.TABLET)),
        AdSizeConfig(800, 250, arrayOf(DeviceType.TABLET), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.DESKTOP_BILLBOARD, AdSizeGroup.TABLET)),
        AdSizeConfig(400, 301, arrayOf(DeviceType.PHONE, DeviceType.TABLET), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.OUTSTREAM)),
        AdSizeConfig(300, 300, arrayOf(DeviceType.PHONE, DeviceType.TABLET), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.ONE_TO_ONE, AdSizeGroup.MOBILE)),
        AdSizeConfig(320, 416, arrayOf(DeviceType.PHONE, DeviceType.TABLET), arrayOf(AdSizeGroup.AUTONATIVE, AdSizeGroup.MOBILE_PREMIUM_RECTANGLE, AdSizeGroup.RECTANGLE, AdSizeGroup.MOBILE)))

    init {
        // Over 512 characters the URL is emptied rather than cut short.
        if(contentUrl.length > 512) {
            contentUrl = ""
            Timber.w("content url longer than 512 chars - changed to empty string")
        }
        excludeAdSizesByDeviceType()

        // AutonativeConfig instances skip this step; for every other instance the 200x200 entry,
        // the only one in NOT_AUTONATIVE, is gone after init.
        if(this !is AutonativeConfig) {
            excludeAdSizes(arrayOf(AdSizeGroup.NOT_AUTONATIVE))
        }
    }

    /**
     * Appends in the given order; duplicates are kept.
     */
    fun addKeywords(vararg kws: String) {
        keywords.addAll(kws)
    }

    /**
     * Converts the sizes left after all exclusions, in list order; if every size was excluded the
     * result is an empty array.
     */
    fun getAdManagerAdSizes(): Array<AdSize> {
        var res = arrayListOf<AdSize>()

        for (a in adSizeConfigs) {
            res.add(AdSize(a.width, a.height))
        }

        return res.toTypedArray()
    }

    /**
     * Removes each entry whose excludeGroups holds any of the given groups, and never removes
     * entries whose excludeGroups is null. The break ends the inner loop after one removal,
     * because a second it.remove() on the same element would throw IllegalStateException.
     */
    fun excludeAdSizes(adSizeGroups: Array<AdSizeGroup>) {
        val it = adSizeConfigs.iterator()

        while (it.hasNext()) {
            val config = it.next()
            for(group in adSizeGroups) {
                if(config.excludeGroups != null && config.excludeGroups.contains(group)) {
                    it.remove()
                    break
                }
            }
        }
    }

    private fun excludeAdSizesByDeviceType() {
        val it = adSizeConfigs.iterator()

        while (it.hasNext()) {
            val config = it.next()
            if(!config.deviceTypes.contains(deviceType)) {
                it.remove()
            }
        }
    }



    /**
     * set the custom targets
     *
     * @param map Map with Strings as keys as well as content.
     */
    fun setCustomTargetings( map: Map<String, String>) {

        // Replaces the whole map; earlier targetings are dropped, not merged.
        targetings = map
    }
}
