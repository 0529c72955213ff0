/*
 * Holds one request queue that setUp creates from a Context; both request methods throw if called
 * before setUp, because the queue is lateinit.
 */
package io.ixvalor.androidads.util

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

object AdaNetworkClient {
    private lateinit var queue: RequestQueue

    fun setUp(context: Context) {
        queue = Volley.newRequestQueue(context)
    }

    fun doJSONRequest(request: JsonObjectRequest) {
        queue.add(request)
    }

    fun doStringRequest(request: StringRequest) {
        queue.add(request)
    }
}
