package cn.obsavan.apps.utils

import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.utils.DimenUtils
import cn.wellalix.page.web.WebPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

// A plugin extension's background script starts with the app, and its 加载完毕 handler runs when a
// web page reports it has finished loading.
@RunWith(RobolectricTestRunner::class)
class PluginUtilsTest {

    @Test
    fun aPluginHandlerRunsWhenAPageFinishesLoading() {
        val sql = KuoZhanSql().apply { name = "计数"; sign = "count"; type = 4; enable = true; save() }
        File(RuntimeEnvironment.getApplication().filesDir, "qm/kuozhan/" + DimenUtils.getMd5("Q${sql.id}")).apply {
            mkdirs()
            File(this, "main.eon").writeText("{名称:\"计数\",类型:\"插件\",插件:{后台常驻脚本:\"bg.e3\"}}")
            File(this, "bg.e3").writeText("变量 次数 = 0\n事件 加载完毕(页) {\n  次数 = 次数 + 1\n}")
        }
        val activity = startAtHome()
        idleUntil { PluginUtils.plugins.any { it.runTime == sql.id } }
        val plugin = PluginUtils.plugins.first { it.runTime == sql.id }

        Mg.load("http://127.0.0.1:9/p.html")
        idleUntil { (activity.currentFp?.getCurrentPage() as? WebPage)?.mWeb?.webData?.mx != null }
        val page = activity.currentFp!!.getCurrentPage() as WebPage
        assertEquals(0, plugin.variables["次数"])
        page.mWeb!!.webData!!.mx!!.readyState("complete")
        // the handler runs on the shared coroutine pool, where each earlier start in the run queued
        // VersionFactory.checkUpdate's 3 s sleep
        repeat(60) { idleUntil { plugin.variables["次数"] != 0 } }
        // WebPage sends 加载完毕 on load complete, and Page.initViewFinished (run from onFinished) sends it again
        assertTrue("${plugin.variables["次数"]}", (plugin.variables["次数"] as Number).toInt() >= 1)
    }
}
