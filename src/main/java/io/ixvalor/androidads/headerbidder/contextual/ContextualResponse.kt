/*
 * Gson parse target holding the category list read by Contextual.
 */
package io.ixvalor.androidads.headerbidder.contextual

import androidx.annotation.Keep

@Keep
data class ContextualResponse(
    val categories : List<Category> = emptyList()
)
