/*
 * Holds the id, cur and seatbid of a bid answer; seatbid can only be set inside the class.
 */
package io.ixvalor.androidads.headerbidder.ottoorbidder

import io.ixvalor.androidads.headerbidder.Bid

class OttoOrbidderResult {

	val id: String = ""

	val cur: String = ""

	var seatbid: Array<Bid>? = null
		private set
	
}
