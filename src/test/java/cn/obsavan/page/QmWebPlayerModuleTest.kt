package cn.obsavan.page

import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.data.AppData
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
import java.io.File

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
}
