/*
 * One content category parsed by Gson; @SerializedName maps the JSON keys category and v2-parent.
 */
package io.ixvalor.androidads.headerbidder.contextual

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class Category {

    @SerializedName("category")
    val name = ""
    val v1 = ""
    val v2 = 0.0
    @SerializedName("v2-parent")
    val v2Parent = 0.0
    val code = ""

}
