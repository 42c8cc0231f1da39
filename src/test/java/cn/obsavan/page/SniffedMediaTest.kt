package cn.obsavan.page

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.ivue.dlna.DeviceRegistry
import cn.obsavan.page.ivue.dlna.DlnaDialog
import cn.obsavan.page.local.LocalPage
import cn.obsavan.page.settings.FvLogcat
import cn.obsavan.page.settings.find
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.page.web.webPageOf
import com.sun.net.httpserver.HttpServer
import com.tugoubutu.liulanqi.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

// A media address a page loaded (a video, an HLS stream) shows in its resource log under 媒体; 播放 opens it in the player, 投屏 in the cast dialog.
@RunWith(RobolectricTestRunner::class)
class SniffedMediaTest {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val mp4 = ex.requestURI.path.endsWith(".mp4")
            val body = (if (mp4) "...." else "<video src=\"a.mp4\"></video>").toByteArray()
            ex.responseHeaders.add("Content-Type", if (mp4) "video/mp4" else "text/html")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    /** Opens a page that loads [res] and its resource log's 媒体 tab, once that lists one row. */
    private fun mediaLog(activity: MainActivity, res: String): FvLogcat {
        Mg.load("$base/page.html")
        val page = webPageOf(activity, "$base/page.html")
        // The WebView asks its client for the page's media, as a loading page does.
        val web = page.mWeb as WebView
        shadowOf(web).webViewClient.shouldInterceptRequest(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("$base/$res")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        idleUntil { page.mWeb!!.webData!!.resList.any { it.url == "$base/$res" } }

        Mg.load("m:logcat?type=1&lp=" + page.PAGE_SIGN)
        idleUntil { (activity.currentFp?.getCurrentPage() as? LocalPage)?.view?.let { find(it, FvLogcat::class.java) } != null }
        val log = find((activity.currentFp!!.getCurrentPage() as LocalPage).requireView(), FvLogcat::class.java)!!
        idleUntil { log.listView.childCount == 1 }
        return log
    }

    /** Opens a page that loads a video, its resource log's 媒体 tab, and taps [entry] in the video row's menu. */
    private fun dlnaOf(activity: MainActivity): DlnaDialog {
        idleUntil { activity.supportFragmentManager.fragments.any { it is DlnaDialog } }
        val dlna = activity.supportFragmentManager.fragments.first { it is DlnaDialog } as DlnaDialog
        idleUntil { dlna.urlInput != null }
        return dlna
    }

    private fun sniffAndPick(entry: String): MainActivity {
        val activity = startAtHome()
        val log = mediaLog(activity, "a.mp4")
        log.listView.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        val menu = find(ShadowDialog.getLatestDialog().window!!.decorView, EdListView::class.java)!!
        menu.nAdapter!!.onItemClickListener.onItemClick(menu.nAdapter!!, menu, menu.list.indexOfFirst { it.name == entry })
        return activity
    }

    // An HLS stream (live.m3u8) is sniffed as media too: 媒体 lists it.
    @Test
    fun aStreamsM3u8IsListedUnderMedia() {
        val log = mediaLog(startAtHome(), "live.m3u8")
        assertEquals(listOf("$base/live.m3u8"), log.listView.list.map { (it as FvLogcat.LogcatItem).url })
    }

    @Test
    fun aSniffedVideoOpensInThePlayer() {
        val activity = sniffAndPick("播放")
        idleUntil { (activity.currentFp?.getCurrentPage() as? VideoPage)?.mRoot?.dkPlayer != null }
        val video = activity.currentFp!!.getCurrentPage() as VideoPage
        assertEquals("$base/a.mp4", video.mRoot!!.dkPlayer!!.nUrl)
    }

    // 投屏 opens the DLNA dialog with the address; its device search ends finding none.
    @Test
    fun aSniffedVideoIsOfferedForCasting() {
        val activity = sniffAndPick("投屏")
        val dlna = dlnaOf(activity)
        assertEquals("$base/a.mp4", dlna.urlInput!!.text.toString())
        // The search window passes; the dialog reads the wall clock too (a search ending within 1 s of
        // the last refresh starts another one), so a second of real time passes as well.
        Thread.sleep(1100)
        ShadowLooper.idleMainLooper(DeviceRegistry.SEARCH_TIME + 100, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, dlna.mRoot.findViewById<View>(R.id.refreshdevice).visibility)
        assertEquals("没有发现设备", ShadowToast.getTextOfLatestToast())
    }

    // 暂停 before any device is chosen says no device was found.
    @Test
    fun pauseBeforeADeviceIsChosenSaysNoneWasFound() {
        val activity = sniffAndPick("投屏")
        val dlna = dlnaOf(activity)
        dlna.mRoot.findViewById<View>(R.id.pause).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.未发现设备), ShadowToast.getTextOfLatestToast())
    }
}
