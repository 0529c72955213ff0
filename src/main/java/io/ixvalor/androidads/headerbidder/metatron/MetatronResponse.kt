/*
 * Holds the fields parsed from the JSON reply. Each one defaults to an empty string, which
 * appendToAdCall treats as absent.
 */
package io.ixvalor.androidads.headerbidder.metatron

class MetatronResponse {
    val seg: String = ""
    val tthc: String = ""
    val j4: String = ""
    val j5: String = ""
    val dp4: String = ""
    val dp5a: String = ""
    val dp5b: String = ""
    val dp5c: String = ""
    val dp5d: String = ""
}
