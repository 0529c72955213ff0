/*
 * Holds an id, a currency and an optional seat-bid array that only this class can assign.
 */
package io.ixvalor.androidads.headerbidder

class OttoOrbidderResult {

    val id: String =  ""
    val cur: String = ""

    var seatbid: Array<Bid>? = null
        private set
}
