package io.ixvalor.androidads

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLStreamHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Answers the code's https URLs from 127.0.0.1: https://host/path goes to http://127.0.0.1:port/host/path.
 * Each host answers the JSON that a test sets; every call is recorded.
 */
object TestServer {
    class Call(val method: String, val host: String, val url: String, val body: String)

    val calls = CopyOnWriteArrayList<Call>()
    private val answers = ConcurrentHashMap<String, String>()

    /** A host whose answer waits until release() (for at most ten seconds). */
    @Volatile var held: String? = null
    private val released = CountDownLatch(1)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val host = exchange.requestURI.rawPath.split("/")[1]
            val url = "https:/" + exchange.requestURI.toString()
            calls.add(Call(exchange.requestMethod, host, url, exchange.requestBody.readBytes().toString(Charsets.UTF_8)))
            if (host == held) released.await(10, TimeUnit.SECONDS)
            val answer = answers[host]
            val bytes = (answer ?: "{}").toByteArray()
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        executor = Executors.newCachedThreadPool()
        start()
    }

    init {
        System.setProperty("test.server.port", server.address.port.toString())
        try {
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(u: URL) =
                        URL("http", "127.0.0.1", System.getProperty("test.server.port").toInt(), "/" + u.host + u.file).openConnection()
                }
            }
        } catch (e: Error) {
            // already installed in this JVM; it reads the port set above
        }
    }

    fun answer(host: String, json: String) {
        answers[host] = json
    }

    fun release() = released.countDown()

    fun callsTo(host: String) = calls.filter { it.host == host }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within 10 s")
            Thread.sleep(20)
        }
    }
}
