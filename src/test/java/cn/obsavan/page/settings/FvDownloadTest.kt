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
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowEnvironment
import android.os.Environment
import java.io.File
import java.net.InetSocketAddress

// Downloads from the start: a file a page offers (served on this machine) is named from its
// Content-Disposition in the download dialog, lands in the download folder and shows as done on
// m:download; one whose address fails shows as failed there, and its row's button retries it.
@RunWith(RobolectricTestRunner::class)
class FvDownloadTest {

    private fun state(name: String) = LitePal.where("name=?", name).findFirst(DownloadSql::class.java)?.state

    private fun rowTexts(row: View) = viewsUnder(row).filterIsInstance<TextView>().map { it.text.toString() }

    /** The page's web view is offered a download; the dialog that asks is confirmed. */
    private fun offer(activity: MainActivity, url: String, disposition: String?) {
        Mg.load("http://127.0.0.1/files.html")
        idleUntil { (activity.currentFp?.getCurrentPage() as? WebPage)?.mWeb != null }
        val web = (activity.currentFp!!.getCurrentPage() as WebPage).mWeb as WebView
        shadowOf(web).downloadListener.onDownloadStart(url, "UA", disposition, "text/plain", 14)
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.downStart)!!.performClick()
    }

    @Test
    fun aServedFileDownloadsAndShowsDoneAFailedOneRetries() {
        val body = "hello download".toByteArray()
        var up = false
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/get") { ex -> ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
        server.createContext("/late.txt") { ex ->
            if (up) { ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
            else { ex.sendResponseHeaders(404, -1); ex.close() }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:" + server.address.port
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            val activity = startAtHome()

            offer(activity, "$base/get?id=1", "attachment; filename=\"hello.txt\"")
            idleUntil { state("hello.txt") == 8 }
            assertEquals("hello download", File(AppData.downloadPath + "hello.txt").readText())

            offer(activity, "$base/late.txt", null)
            idleUntil { state("late.txt") == 16 }

            Mg.load("m:download")
            idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == "m:download" }
            val page = viewsUnder(activity.currentFp!!.getCurrentPage()!!.requireView()).first { it is FvDownload } as FvDownload
            idleUntil { page.listDownloadComplete.childCount == 1 && page.listDownloadIng.childCount == 1 }
            assertEquals("hello.txt", rowTexts(page.listDownloadComplete.getChildAt(0)).first())
            val failed = page.listDownloadIng.getChildAt(0)
            assertEquals(listOf("late.txt", "失败"), rowTexts(failed).take(2))

            up = true
            failed.findViewById<View>(R.id.button)!!.performClick()
            idleUntil { state("late.txt") == 8 }
            assertEquals("hello download", File(AppData.downloadPath + "late.txt").readText())
        } finally {
            server.stop(0)
        }
    }
}
