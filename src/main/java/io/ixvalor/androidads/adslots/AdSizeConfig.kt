/*
 * Describes one ad size, the device types it suits and the groups that exclude it.
 */
package io.ixvalor.androidads.adslots

data class AdSizeConfig (val width: Int, val height: Int, val deviceTypes: Array<DeviceType>, val excludeGroups: Array<AdSizeGroup>?)
