/*
 * Callback that receives a teaser's numeric id and its click URL server.
 */
package io.ixvalor.androidads.adslots.autonative

interface AutoNativeTeaserListener {
    fun onAutoNativeTeaserIdFound(teaserId: Int, clickUrlServer: String)
}
