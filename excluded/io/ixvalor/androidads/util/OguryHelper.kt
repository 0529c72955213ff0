package io.ixvalor.androidads.util

import android.content.Context
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration

/**
 * Singleton holding the Ogury key for the whole application;
 * the Ogury SDK is started with it on every new page impression.
 */
internal object OguryHelper {
    private var key: String? = null

    /**
     * A later call replaces the key, and null disables starting.
     */
    fun init(key: String?) {
        this.key = key
    }

    fun setNewPageImpression(context: Context) {
        // With no key set, a page impression never starts Ogury.
        key?.let {
            val configuration = OguryConfiguration.Builder(context, it).build()
            Ogury.start(configuration)
        }
    }
}
