/*
 * Two tests each store a light site with one .mk page, open it through openModule and inspect the
 * module built. The browser module's web view is read through Robolectric's WebView shadow, and
 * the player module through its player and labels. The player test serves its episode from a local
 * HttpServer, stopped in finally.
 */
package cn.obsavan.page

import cn.obsavan.apps.extend.mk.BoFangQi.QvBoFangQi
import cn.obsavan.apps.extend.mk.LiuLanKuang.QvLiuLanKuang
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.settings.find
import cn.obsavan.page.web.mvue.MWebKt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

// A light site's .mk of kind 浏览框 shows a web view that loads the page its 地址 names; one of
// kind 播放器 plays the episode its data lists.
@RunWith(RobolectricTestRunner::class)
class QmWebPlayerModuleTest {

    private lateinit var activity: MainActivity

    /**
     * Starts the activity before writing the site, since open() reads the current page from it.
     */
    private fun site(vararg files: Pair<String, String>): Long {
        activity = startAtHome()
        return lightSite(*files)
    }

    private fun open(id: Long, file: String) = openModule(activity, id, file)

    @Test
    fun aBrowserModuleLoadsItsAddress() {
        // The check compares the URL handed to the web view, not any response from it.
        val id = site("web.mk" to "{类型:\"浏览框\",属性:{地址:\"http://127.0.0.1:9/page.html\"}}")
        val module = open(id, "web.mk") as QvLiuLanKuang
        val web = find(module, MWebKt::class.java)!!
        // lastLoadedUrl stays null until the module calls loadUrl.
        idleUntil { shadowOf(web).lastLoadedUrl != null }
        assertEquals("http://127.0.0.1:9/page.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aPlayerModulePlaysTheEpisodeItsDataLists() {
        // Port 0 lets the system pick a free port, read back below from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Answers with four zero bytes, matching the length of 4 sent in the header.
            createContext("/e1.mp4") { it.sendResponseHeaders(200, 4); it.responseBody.use { b -> b.write(ByteArray(4)) } }
            start()
        }
        try {
            val address = "http://127.0.0.1:${server.address.port}/e1.mp4"
            // 数据 holds script lines: 源项 lists one line, 线路, with one episode at the served
            // address, and 简介 holds the description text.
            val id = site("player.mk" to "{类型:\"播放器\",数据:['变量 源项=[{标题:\"线路\",表项:[{标题:\"第1集\",地址:\"$address\"}]}]','变量 简介=\"一段简介\"']}")
            val module = open(id, "player.mk") as QvBoFangQi
            // The player and the description are both set after the module shows, so the wait
            // covers both.
            idleUntil { module.dkPlayer != null && module.ttInfo.text.isNotEmpty() }
            assertEquals(address, module.dkPlayer!!.nUrl)
            assertEquals("第1集", module.ttTitle.text.toString())
            assertEquals("一段简介", module.ttInfo.text.toString())
        } finally {
            server.stop(0)
        }
    }
}
