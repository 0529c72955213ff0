/*
 * Holds one teaser image's ratio label, full URL and compressed URL.
 */
package io.ixvalor.androidads.adslots.autonative

class AutoNativeImage {
    var ratio: String? = null
        private set
    var url: String? = null
        private set
    var compressedUrl: String? = null
        private set
}
