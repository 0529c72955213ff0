/*
 * Data holder for one Yieldlab bid response that Gson fills; SerializedName maps dotted JSON keys
 * such as c.ylid to fields, and the mutable used, ylpb and yieldlabPos fields are set later.
 */
package io.ixvalor.androidads.headerbidder.yieldlab

import com.google.gson.annotations.SerializedName

data class YieldlabResponse(
    val ylp: String = "",
    @SerializedName("c.ylid")
    val ylidc: String = "",
    @SerializedName("c.partner")
    val ylpac: String = "",
    var ylpb: String = "",
    @SerializedName("c.ad")
    val yladc: String = "",
    @SerializedName("adsize")
    val ylsz: String = "",
    @SerializedName("id")
    val ylyp: String = "",
    var used: Boolean = false,
    var yieldlabPos: String = ""
)
