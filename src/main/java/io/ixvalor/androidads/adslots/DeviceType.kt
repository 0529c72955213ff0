/*
 * Two device kinds, phone and tablet, with no fields or behaviour.
 */
package io.ixvalor.androidads.adslots

enum class DeviceType {
    PHONE,
    TABLET
}
