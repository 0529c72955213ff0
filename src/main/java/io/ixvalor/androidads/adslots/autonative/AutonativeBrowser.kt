package io.ixvalor.androidads.adslots.autonative

/**
 * Handed in by the app through AutonativeConfig.customBrowser to open a teaser's target url.
 */
interface AutonativeBrowser {
    fun openUrl(url: String)
}
