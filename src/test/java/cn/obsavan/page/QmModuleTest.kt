package cn.obsavan.page

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.extend.mk._function.h5reader.MkvH5Reader
import cn.obsavan.apps.extend.mk._manban.drawer.MkvDrawer
import cn.obsavan.apps.extend.mk._theme.nav.QvNav
import cn.obsavan.apps.extend.mk._theme.nav.QvNavBtn
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.read.H5ReaderView
import cn.obsavan.page.settings.find
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

// A light site's .mk pages open in MKView, which builds the module its "类型" names and sets it up:
// an H5 reader showing its body, a nav bar with its button, a drawer with its main view and its
// drawer (a nav module, set up in turn).
/** A new light site whose home is the first of [files] (file name to text), written to its folder; its id. */
fun lightSite(vararg files: Pair<String, String>): Long {
    val sql = KuoZhanSql().apply { name = "模块"; sign = "mods"; type = 1; save() }
    File(AppData.getExtendPath2(sql.id)).apply {
        mkdirs()
        File(this, "main.eon").writeText("{名称:\"模块\",类型:\"轻站\",轻站:{主页:\"${files[0].first}\"}}")
        files.forEach { File(this, it.first).writeText(it.second) }
    }
    return sql.id
}

/** Opens [file] of light site [id] and waits for the module MKView builds to show with its children. */
fun openModule(activity: MainActivity, id: Long, file: String): View {
    Mg.load("qm:$id?file=$file")
    var child: View? = null
    idleUntil {
        val page = activity.currentFp?.getCurrentPage() as? QmPage
        child = ((page?.contentView as? MKView)?.child as? View)?.takeIf { page?.PAGE_URL?.endsWith(file) == true }
        child != null && (child as? ViewGroup)?.childCount != 0
    }
    return child!!
}

@RunWith(RobolectricTestRunner::class)
class QmModuleTest {

    private lateinit var activity: MainActivity

    private fun open(id: Long, file: String) = openModule(activity, id, file)

    @Test
    fun aLightSiteShowsEachKindOfModule() {
        activity = startAtHome()
        val id = lightSite(
            "reader.mk" to "{类型:\"H5阅读框\",属性:{body:\"<p>阅读正文</p>\"}}",
            "nav.mk" to "{类型:\"导航\",属性:{高度:40},数据:[{类型:\"按钮\",图标:\"\"}]}",
            "drawer.mk" to "{类型:\"抽屉布局\",属性:{主视图:\"main.e3v\",抽屉视图:\"nav.mk\"}}",
            "main.e3v" to "界面 = <布局>线性面板\n>文本框.文本(\"抽屉主视图\")</布局>")

        val reader = open(id, "reader.mk") as MkvH5Reader
        val web = find(reader, H5ReaderView::class.java)!!.mWeb
        idleUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<p>阅读正文</p>"))

        val nav = open(id, "nav.mk") as QvNav
        assertEquals(1, nav.childCount)
        assertTrue(nav.getChildAt(0) is QvNavBtn)

        val drawer = open(id, "drawer.mk") as MkvDrawer
        assertEquals("抽屉主视图", find(drawer.getChildAt(1), TextView::class.java)!!.text.toString())
        assertEquals(1, find(drawer, QvNav::class.java)!!.childCount)
    }

    // The drawer takes the share of the width its 抽屉宽度 sets (45 percent when unset).
    @Test
    fun aDrawerTakesTheWidthItsSettingGives() {
        activity = startAtHome()
        val id = lightSite(
            "drawer.mk" to "{类型:\"抽屉布局\",属性:{主视图:\"main.e3v\",抽屉视图:\"nav.mk\",抽屉宽度:80}}",
            "nav.mk" to "{类型:\"导航\",属性:{高度:40},数据:[{类型:\"按钮\",图标:\"\"}]}",
            "main.e3v" to "界面 = <布局>线性面板\n>文本框.文本(\"抽屉主视图\")</布局>")
        val drawer = open(id, "drawer.mk") as MkvDrawer
        idleUntil { drawer.measuredWidth > 100 }
        assertEquals(drawer.measuredWidth * 80 / 100, drawer.getChildAt(0).layoutParams.width)
    }
}
