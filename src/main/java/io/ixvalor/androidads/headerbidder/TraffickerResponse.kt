/*
 * Maps the JSON keys allowed_placements and allowed_separated_campaigns to the two lists that
 * Trafficker joins into its targeting value.
 */
package io.ixvalor.androidads.headerbidder

import com.google.gson.annotations.SerializedName

class TraffickerResponse  {

    @SerializedName("allowed_placements")
    lateinit var allowedPlacements: List<String>

    @SerializedName("allowed_separated_campaigns")
    lateinit var allowedSeparatedCampaigns: List<String>

}
