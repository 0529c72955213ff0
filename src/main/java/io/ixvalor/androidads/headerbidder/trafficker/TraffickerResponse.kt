/*
 * Gson-mapped trafficker reply; reading a list whose JSON key was absent throws, as lateinit stays
 * unset.
 */
package io.ixvalor.androidads.headerbidder.trafficker

import com.google.gson.annotations.SerializedName

class TraffickerResponse {
    @SerializedName("allowed_placements")
    lateinit var allowedPlacements: List<String>

    @SerializedName("allowed_separated_campaigns")
    lateinit var allowedSeparatedCampaigns: List<String>
}
