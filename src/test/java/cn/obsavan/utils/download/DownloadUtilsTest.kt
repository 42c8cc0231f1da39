package cn.obsavan.utils.download

import android.os.Looper
import cn.obsavan.apps.sql.DownloadSql
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.After
import com.blankj.utilcode.util.NetworkUtils
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

// A task made and started the way the download dialog does it (getOrCreateTaskId, startTask) ends
// as done (8) with the served file in its folder; a task whose address answers 404 ends as failed (16),
// and started again once the address serves, it ends as done.
@RunWith(RobolectricTestRunner::class)
class DownloadUtilsTest {

    // startTask leaves the app's network listener registered until the app exits; the next test's app is another one.
    @After
    fun exit() {
        NetworkUtils.unregisterNetworkStatusChangedListener(DownloadUtils.networkListener)
        DownloadUtils.current = null
    }

    @Test
    fun servedFileEndsDoneAndFailedOneRetries() {
        val app = RuntimeEnvironment.getApplication()
        val body = "hello download".toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/a.txt") { ex -> ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
        var up = false
        server.createContext("/b.txt") { ex ->
            if (up) { ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
            else { ex.sendResponseHeaders(404, -1); ex.close() }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:" + server.address.port
            val dir = File(app.cacheDir, "dl").path + "/"

            val ok = DownloadUtils.getOrCreateTaskId("a.txt", dir, "$base/a.txt", null)
            DownloadUtils.startTask(ok)
            waitForState(ok, 8)
            assertEquals("hello download", File(dir + "a.txt").readText())

            val bad = DownloadUtils.getOrCreateTaskId("b.txt", dir, "$base/b.txt", null)
            DownloadUtils.startTask(bad)
            waitForState(bad, 16)
            up = true
            DownloadUtils.startTask(bad)
            waitForState(bad, 8)
            assertEquals("hello download", File(dir + "b.txt").readText())
        } finally {
            server.stop(0)
        }
    }

    private fun waitForState(id: Long, state: Int) {
        val end = System.currentTimeMillis() + 20000
        while (LitePal.find(DownloadSql::class.java, id).state != state) {
            check(System.currentTimeMillis() < end) { "task $id is at " + LitePal.find(DownloadSql::class.java, id).state }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
