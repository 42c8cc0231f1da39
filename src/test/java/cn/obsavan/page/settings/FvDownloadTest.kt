/*
 * Exercises the download path against a com.sun HttpServer bound to an ephemeral port on
 * 127.0.0.1. offer hands a URL to the current web page's download listener and confirms the
 * dialog. The tests then poll the DownloadSql row's state by file name and inspect the rows in the
 * in-progress and done lists of the m:download page through their TextViews. The second test uses
 * a handler that stalls halfway, so a download can be paused, resumed with a Range request, and
 * then deleted together with its file.
 */
package cn.obsavan.page.settings

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.ativitity.viewsUnder
import cn.wellalix.page.web.WebPage
import com.sun.net.httpserver.HttpServer
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.After
import com.blankj.utilcode.util.NetworkUtils
import cn.obsavan.utils.download.DownloadUtils
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import android.app.AlertDialog
import cn.obsavan.apps.App
import cn.obsavan.ativitity.tapInDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowAlertDialog

// Downloads from the start: a file a page offers (served on this machine) is named from its
// Content-Disposition in the download dialog, lands in the download folder and shows as done on
// m:download; one whose address fails shows as failed there, and its row's button retries it.
@RunWith(RobolectricTestRunner::class)
class FvDownloadTest {

    // The app leaves its network listener registered until it exits; the next test's app is another one.
    @After
    fun exit() {
        NetworkUtils.unregisterNetworkStatusChangedListener(DownloadUtils.networkListener)
        DownloadUtils.current = null
    }

    /**
     * Returns null when no row has that name, which the delete check at the end relies on.
     */
    private fun state(name: String) = LitePal.where("name=?", name).findFirst(DownloadSql::class.java)?.state

    /**
     * Texts come in the order viewsUnder yields them; callers take the first ones as the name and
     * the status.
     */
    private fun rowTexts(row: View) = viewsUnder(row).filterIsInstance<TextView>().map { it.text.toString() }

    /** The page's web view is offered a download; the dialog that asks is confirmed. */
    private fun offer(activity: MainActivity, url: String, disposition: String?, mime: String = "text/plain") {
        // Only a WebPage with a web view is needed here; the download itself is started by calling
        // the listener directly below.
        Mg.load("http://127.0.0.1/files.html")
        idleUntil { (activity.currentFp?.getCurrentPage() as? WebPage)?.mWeb != null }
        val web = (activity.currentFp!!.getCurrentPage() as WebPage).mWeb as WebView
        // 14 is the content length passed to the listener, the same as the byte size of "hello
        // download".
        shadowOf(web).downloadListener.onDownloadStart(url, "UA", disposition, mime, 14)
        ShadowLooper.idleMainLooper()
        // downStart in the download dialog confirms the download; the name it uses comes from the
        // disposition or, when that is null, from the URL.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.downStart)!!.performClick()
    }

    @Test
    fun aServedFileDownloadsAndShowsDoneAFailedOneRetries() {
        val body = "hello download".toByteArray()
        var up = false
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        var agent: String? = null
        // The handler records the User-Agent header, then replies with the 14-byte body.
        server.createContext("/get") { ex -> agent = ex.requestHeaders.getFirst("User-Agent"); ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
        // Answers 404 with no body (-1) until up is set, so the first attempt fails and the retry
        // succeeds.
        server.createContext("/late.txt") { ex ->
            if (up) { ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
            else { ex.sendResponseHeaders(404, -1); ex.close() }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:" + server.address.port
            val activity = startAtHome()

            offer(activity, "$base/get?id=1", "attachment; filename=\"hello.txt\"")
            // The state is polled until it reaches 8, and only then is the file read.
            idleUntil { state("hello.txt") == 8 }
            assertEquals("hello download", File(AppData.downloadPath + "hello.txt").readText())
            // The web view's user agent goes with the request.
            assertEquals("UA", agent)

            // With a null disposition the name comes from the path, late.txt.
            offer(activity, "$base/late.txt", null)
            idleUntil { state("late.txt") == 16 }

            Mg.load("m:download")
            idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == "m:download" }
            val page = viewsUnder(activity.currentFp!!.getCurrentPage()!!.requireView()).first { it is FvDownload } as FvDownload
            // Expects one row in each list: hello.txt among the done rows and late.txt among the
            // others.
            idleUntil { page.listDownloadComplete.childCount == 1 && page.listDownloadIng.childCount == 1 }
            assertEquals("hello.txt", rowTexts(page.listDownloadComplete.getChildAt(0)).first())
            val failed = page.listDownloadIng.getChildAt(0)
            assertEquals(listOf("late.txt", "失败"), rowTexts(failed).take(2))

            // up is flipped before the retry, so the next request to /late.txt gets the body.
            up = true
            failed.findViewById<View>(R.id.button)!!.performClick()
            idleUntil { state("late.txt") == 8 }
            assertEquals("hello download", File(AppData.downloadPath + "late.txt").readText())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aRunningDownloadPausesAndResumesFromItsRowAndDeleteRemovesItWithItsFile() {
        // Each half is 32 768 bytes, so the whole file is 65 536 bytes.
        val part = ByteArray(32 * 1024) { 7 }
        val release = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/big.bin") { ex ->
            // the first half, then the rest once released; a resumed request asks for the rest (Range)
            val from = ex.requestHeaders.getFirst("Range")?.substringAfter("bytes=")?.substringBefore("-")?.toIntOrNull() ?: 0
            // runCatching keeps a failed write, for instance one after the client drops the
            // connection, from escaping the handler.
            runCatching {
                if (from > 0) {
                    // For from = 32768 this sends "bytes 32768-65535/65536" with status 206 and a
                    // body of 32 768 bytes.
                    ex.responseHeaders.add("Content-Range", "bytes $from-${part.size * 2 - 1}/${part.size * 2}")
                    ex.sendResponseHeaders(206, part.size * 2L - from)
                    ex.responseBody.write(ByteArray(part.size * 2 - from) { 7 }); ex.close()
                } else {
                    ex.sendResponseHeaders(200, part.size * 2L)
                    ex.responseBody.write(part); ex.responseBody.flush()
                    // The first request blocks here until release, so the download has started but
                    // cannot finish.
                    release.await(20, TimeUnit.SECONDS)
                    ex.responseBody.write(part); ex.close()
                }
            }
        }
        // With the default executor the server dispatches all requests on its single thread, so
        // the resumed request would queue behind the blocked first one; a cached pool gives each
        // request its own thread.
        server.executor = Executors.newCachedThreadPool()
        server.start()
        try {
            val activity = startAtHome()
            offer(activity, "http://127.0.0.1:${server.address.port}/big.bin", null, "application/octet-stream")
            Mg.load("m:download")
            idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == "m:download" }
            val page = viewsUnder(activity.currentFp!!.getCurrentPage()!!.requireView()).first { it is FvDownload } as FvDownload
            // cur above 0 means part of the first half has been stored, so the pause reaches a
            // running download.
            idleUntil { page.listDownloadIng.childCount == 1 && (LitePal.where("name=?", "big.bin").findFirst(DownloadSql::class.java)?.cur ?: 0) > 0 }

            // The row's button pauses the running download, and the wait below is for state 5.
            page.listDownloadIng.getChildAt(0).findViewById<View>(R.id.button)!!.performClick()
            idleUntil { state("big.bin") == 5 }
            assertEquals(5, state("big.bin"))
            // Releasing the latch lets the first handler finish before the download is resumed.
            release.countDown()
            // The same button resumes the paused download.
            page.listDownloadIng.getChildAt(0).findViewById<View>(R.id.button)!!.performClick()
            idleUntil { state("big.bin") == 8 && page.listDownloadComplete.childCount == 1 }
            val file = File(AppData.downloadPath + "big.bin")
            assertTrue(file.isFile)

            // the done row: 删除, then 同时删除文件
            page.listDownloadComplete.getChildAt(0).performClick()
            tapInDialog(App.getString2(R.string.删除))
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            // After the delete there is no row, so state returns null, and the file on disk is
            // gone too.
            assertEquals(null, state("big.bin"))
            assertFalse(file.exists())
        } finally {
            server.stop(0)
        }
    }
}
