/*
 * A throwaway HTTP server runs on a free loopback port before each test and is stopped after it.
 * Both forms of NetUtils.get are checked against it. The blocking form returns the body or null,
 * and the callback form reports the body through onSuccess or the status line through onFailure.
 * The server echoes the request's User-Agent, which shows what the client sent.
 */
package cn.obsavan.apps.luyou.net

import com.sun.net.httpserver.HttpServer
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Fetching an address's text, as rule updates and script downloads do, from a local server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetUtilsTest {

    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Only /rules.txt has a context, so any other path, such as /missing below, gets the
        // server's 404. The body's second line echoes the client's User-Agent header, so it can be
        // compared with NetUtils.DEFAULT_UA.
        server.createContext("/rules.txt") { ex ->
            val body = "||ads.example.com^\nua=${ex.requestHeaders.getFirst("User-Agent")}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun getReturnsTheBodyOrNull() {
        val text = NetUtils.get("$base/rules.txt")!!
        assertTrue(text.startsWith("||ads.example.com^\n"))
        assertEquals("ua=" + NetUtils.DEFAULT_UA, text.lines()[1])
        assertNull(NetUtils.get("$base/missing"))
    }

    @Test
    fun callbackGetsTheBodyOrTheFailure() {
        // The count is 2, one for each request, because the callbacks come on other threads. If
        // either is missing after 10 s, await returns false and the test fails.
        val latch = CountDownLatch(2)
        var code: String? = null
        var err: String? = null
        val cb = object : NetCallback {
            override fun onSuccess(code2: String, time: Long, response: Response?) { code = code2; latch.countDown() }
            override fun onFailure(errmsg: String) { err = errmsg; latch.countDown() }
        }
        NetUtils.get("$base/rules.txt", cb)
        NetUtils.get("$base/missing", cb)
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        assertTrue(code!!.startsWith("||ads.example.com^"))
        assertEquals("HTTP 404 Not Found", err)
    }
}
