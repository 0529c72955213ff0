/*
 * Fetches the advertising ID on an IO coroutine and stores it both raw and as an MD5 hex string.
 * It then posts both values to the default EventBus in an AndroidIdEvent. Until that finishes,
 * both fields stay empty, so readers such as AdaNetId see an empty ID.
 */
package io.ixvalor.androidads.util

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.ixvalor.androidads.events.AndroidIdEvent
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

object AndroidIdRetriever {

    var androidId: String = ""
    var androidIdHashed: String = ""

    fun execute(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            getAndroidId(context)
        }
    }

    private fun getAndroidId(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val digest = MessageDigest.getInstance("MD5")
                digest.update(adInfo.id!!.toByteArray())
                val messageDigest = digest.digest()
                val hexString = StringBuffer()
                // two hex digits per byte
                for (digestByte in messageDigest) hexString.append("%02x".format(0xFF and digestByte.toInt()))
                androidIdHashed = hexString.toString()
                androidId = adInfo.id!!
                EventBus.getDefault().post(AndroidIdEvent(androidId, androidIdHashed))
                Timber.d("androidId hashed: %s", androidIdHashed)
            } catch (exception: Exception) {
                Timber.e(exception, "error getting android id")
            }
        }
    }
}
