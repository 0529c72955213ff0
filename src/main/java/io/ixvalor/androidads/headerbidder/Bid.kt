/*
 * Holds one bid's fields, all read-only with empty or zero defaults; @Keep stops shrinking from
 * removing them.
 */
package io.ixvalor.androidads.headerbidder

import androidx.annotation.Keep

@Keep
class Bid {

    val id = ""

    val impid = ""

    val price = 0.0

    val adid = ""

    val adm = ""

    val adomain: Array<String>? = null

    val cid = ""

    val crid = ""

    val h = ""

    val w = ""

}
