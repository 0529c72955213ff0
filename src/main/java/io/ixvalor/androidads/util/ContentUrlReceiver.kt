/*
 * Callback contract for objects that accept a content URL string.
 */
package io.ixvalor.androidads.util

interface ContentUrlReceiver {
    fun setContentUrl(url: String)

}
