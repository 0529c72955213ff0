/*
 * Describes one autonative teaser through its text, presenter details, tracking strings, ids,
 * target URL and image URLs. All of these can be read publicly but only set privately. Images are
 * kept in an array and are picked by aspect ratio through getTeaserImage.
 */
package io.ixvalor.androidads.adslots.autonative

class AutoNativeTeaserObject {
    var roofline: String? = null
        private set
    var headline: String? = null
        private set
    var text: String? = null
        private set
    var presenterImgUrl: String? = null
        private set
    var presenterName: String? = null
        private set
    var presenterText: String? = null
        private set
    var adLabel = 0
        private set
    var position = 0
        private set
    private var images: Array<AutoNativeImage?>? = null
    var countingPixel: String? = null
        private set
    var clickCommand: String? = null
        private set
    var specialAdUnit: String? = null
        private set
    var articleId = 0
        private set
    var id = 0
        private set
    var oneToOneImgUrl: String? = null
        private set
    var twoToOneImgUrl: String? = null
        private set
    var threeToTwoImgUrl: String? = null
        private set
    var targetUrl: String? = null
        private set

    /**
     * Returns the first image whose ratio string equals the requested ratio's value, or null if
     * none does. The images array and each entry it checks must be non-null, or the !! throws
     * NullPointerException.
     */
    fun getTeaserImage(ratio: AutonativeRatio): AutoNativeImage? {
        for (teaserImage in images!!) {
            // The nullable-safe equals means an image with a null ratio simply doesn't match.
            if (teaserImage!!.ratio.equals(ratio.value)) {
                return teaserImage
            }
        }
        return null
    }
}
