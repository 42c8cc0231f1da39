package cn.obsavan.page

import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.mk.BoFangQi.QvBoFangQi
import cn.obsavan.apps.extend.mk.LiuLanKuang.QvLiuLanKuang
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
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
import java.io.File
import java.net.InetSocketAddress

// A light site's .mk of kind 浏览框 shows a web view that loads the page its 地址 names; one of
// kind 播放器 plays the episode its data lists.
@RunWith(RobolectricTestRunner::class)
class QmWebPlayerModuleTest {

    private lateinit var activity: MainActivity

    private fun site(vararg files: Pair<String, String>): Long {
        activity = startAtHome()
        val sql = KuoZhanSql().apply { name = "模块"; sign = "webplayer"; type = 1; save() }
        File(AppData.getExtendPath2(sql.id)).apply {
            mkdirs()
            File(this, "main.eon").writeText("{名称:\"模块\",类型:\"轻站\",轻站:{主页:\"${files[0].first}\"}}")
            files.forEach { File(this, it.first).writeText(it.second) }
        }
        return sql.id
    }

    private fun open(id: Long, file: String): View {
        Mg.load("qm:$id?file=$file")
        var child: View? = null
        idleUntil {
            val page = activity.currentFp?.getCurrentPage() as? QmPage
            child = ((page?.contentView as? MKView)?.child as? View)?.takeIf { page?.PAGE_URL?.endsWith(file) == true }
            child != null && (child as? ViewGroup)?.childCount != 0
        }
        return child!!
    }

    @Test
    fun aBrowserModuleLoadsItsAddress() {
        val id = site("web.mk" to "{类型:\"浏览框\",属性:{地址:\"http://127.0.0.1:9/page.html\"}}")
        val module = open(id, "web.mk") as QvLiuLanKuang
        val web = find(module, MWebKt::class.java)!!
        idleUntil { shadowOf(web).lastLoadedUrl != null }
        assertEquals("http://127.0.0.1:9/page.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aPlayerModulePlaysTheEpisodeItsDataLists() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/e1.mp4") { it.sendResponseHeaders(200, 4); it.responseBody.use { b -> b.write(ByteArray(4)) } }
            start()
        }
        try {
            val address = "http://127.0.0.1:${server.address.port}/e1.mp4"
            val id = site("player.mk" to "{类型:\"播放器\",数据:['变量 源项=[{标题:\"线路\",表项:[{标题:\"第1集\",地址:\"$address\"}]}]','变量 简介=\"一段简介\"']}")
            val module = open(id, "player.mk") as QvBoFangQi
            idleUntil { module.dkPlayer != null && module.ttInfo.text.isNotEmpty() }
            assertEquals(address, module.dkPlayer!!.nUrl)
            assertEquals("第1集", module.ttTitle.text.toString())
            assertEquals("一段简介", module.ttInfo.text.toString())
        } finally {
            server.stop(0)
        }
    }
}
